/*
 * Parses a JSON role report into fields and forwards them to the GooglePlayPlatform's setInfo,
 * with roleCTime appended as the last value.
 */
package com.vellavik.commonsdk.platform;

import android.app.Activity;
import android.util.Log;

import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.KZExtDataListener;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;
import com.vellavik.commonsdk.utils.PlatformFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class KZExtDataListenerImpl implements KZExtDataListener {

	private String _id;

	private String roleId;

	private String roleLevel;

	private String roleName;

	private String roleCTime;

	private String zoneId;

	private String zoneName;

	private String balance;

	private String vip;

	private String partyName;

	@Override
	public void setExtData(Activity activity, String ext) {
		Log.i(KZConfig.TAG, "doSetExtData");
		try {
			// Nine keys are read with getString, which throws if a key is missing. The exception
			// skips setInfo, but fields assigned before the failing key keep their new values.
			JSONObject jo = new JSONObject(ext);

			_id = jo.getString("_id");
			roleId = jo.getString("roleId");
			roleName = jo.getString("roleName");
			roleLevel = jo.getString("roleLevel");
			zoneId = jo.getString("zoneId");
			zoneName = jo.getString("zoneName");
			balance = jo.getString("balance");
			vip = jo.getString("vip");
			partyName = jo.getString("partyName");
			// not every caller supplies the creation time
			roleCTime = jo.optString("roleCTime");
			
			GooglePlayPlatform gpPlatform = PlatformFactory.getInstance(activity).getGooglePlayPlatform();
			Log.d("UCExtDataListenerImpl", gpPlatform.toString());
			// The ten values are passed positionally, with roleCTime last.
			gpPlatform.setInfo(
					_id,
					roleId,
					roleName,
					roleLevel,
					zoneId,
					zoneName,
					balance,
					vip,
					partyName,
					roleCTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
