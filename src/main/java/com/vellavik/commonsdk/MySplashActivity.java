package com.vellavik.commonsdk;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

/**
 * 闪屏Activity
 * 
 *
 */
public class MySplashActivity extends KZSplashActivity {



	@Override
	public int getBackgroundColor() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("MySplashActivity","获取背景颜色失败:::"+e.toString());
			e.printStackTrace();
		}
		String bgcolor = appInfo.metaData.getString("KZGAME_SPLASH_BG_COLOR");
		String[] tempbgcolor = bgcolor.split("is");
		Log.d("MySplashActivity", "use bgcolor is :" + tempbgcolor[tempbgcolor.length-1]);
		return Color.parseColor(tempbgcolor[tempbgcolor.length-1]);
	}

	@Override
	public void onSplashStop() {
		Intent intent = new Intent();
		intent.setAction("KZ.Main");
		startActivity(intent);
		finish();
	}

}
