package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.vellavik.commonsdk.KZChannelProxy;
import com.zennobex.android.kzsdkjava.KZJAVAPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThirdSDK.context = this;
		// 初始化SDK
		KZJAVAPlatform.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KZChannelProxy.getInstance().onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登陆/支付结果交给SDK
		KZChannelProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
