package com.vellavik.commonsdk;

import android.content.Context;

/**
 *
 * 主要用来上传角色信息
 *
 */
public interface KZRoleDataListener {
	/**
	 * 设置角色数据，用于上传渠道
	 * @param activity
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zonename
	 */
	public void setRoleData(Context activity,String roleId, String roleName, String roleLevel,
			String zoneId, String zonename); 


}
