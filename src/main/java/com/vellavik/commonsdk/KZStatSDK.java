package com.vellavik.commonsdk;

import com.vellavik.commonsdk.platform.KZStatBaseSDK;

/**
 * 
 * 统计渠道分析
 */
public class KZStatSDK extends KZStatBaseSDK{
	
	private static volatile KZStatSDK instance;
	
	
	
	public static KZStatSDK getInstance(){
		if(instance==null){
			synchronized (KZStatSDK.class) {
				if(instance==null){
					instance=new KZStatSDK();
				}
			}
		}
		return instance;
	}


}
