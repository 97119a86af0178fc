/*
 * User manager that routes login and logout to the GooglePlayPlatform from PlatformFactory and
 * reports to a single registered KZUserListener. setUserListener fetches the platform and
 * registers the listener on it. login and logout reuse that platform, or fetch it if it is unset.
 * The test methods fake a login result and notify the listener directly.
 */
package com.vellavik.commonsdk.platform;

import android.app.Activity;
import android.util.Log;

import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.KZUser;
import com.vellavik.commonsdk.KZUserListener;
import com.vellavik.commonsdk.KZUserManager;
import com.vellavik.commonsdk.Var;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;
import com.vellavik.commonsdk.utils.KZUtils;
import com.vellavik.commonsdk.utils.PlatformFactory;

public class KZUserManagerImpl implements KZUserManager {

	private KZActivityStubImpl stub;

	private static KZUserManagerImpl instance;
	
	private KZUserListener listener;
	
	private Object customParams;
	
	private GooglePlayPlatform googlePlayPlatform;
	
	private KZUserManagerImpl(KZActivityStubImpl stub) {
		this.stub = stub;
	}
	
	/**
	 * Only the stub from the first call is kept, and later arguments are ignored. The lock is
	 * taken on the KZUserManager interface class.
	 */
	public static KZUserManagerImpl getInstance(KZActivityStubImpl stub) {
		if(instance == null) {
			synchronized (KZUserManager.class) {
				if(instance == null) {
					instance = new KZUserManagerImpl(stub);
				}
			}
		}
		return instance;
	}
	
	@Override
	public void login(final Activity context, final String loginChannel,final String[] scopeArray) {
		// Both branches log in; the else branch first fetches the platform when setUserListener
		// has not run.
		if(googlePlayPlatform != null){
			Log.d(KZConfig.TAG, "LOGIN");
			Log.d(KZConfig.TAG, "LOGIN----"+googlePlayPlatform.toString());
			googlePlayPlatform.login(loginChannel,scopeArray);
		}else{
			googlePlayPlatform = PlatformFactory.getInstance(context).getGooglePlayPlatform();
			googlePlayPlatform.login(loginChannel,scopeArray);
		}
	}

	@Override
	public void logout(final Activity activity, final String extra,final Object content)
	{
		if(googlePlayPlatform != null){
			Log.d(KZConfig.TAG, "logout");
			googlePlayPlatform.logout();
		}else{
			googlePlayPlatform = PlatformFactory.getInstance(activity).getGooglePlayPlatform();
			googlePlayPlatform.logout();
		}
		// Runs after the platform logout and needs a listener from setUserListener; extra is
		// passed on as the logout message.
		listener.onLogout(extra);
	}

	@Override
	public void setUserListener(final Activity context, KZUserListener listener) {
		this.listener = listener;
		Log.d(KZConfig.TAG, "context==="+context);
		// The platform is always refetched here, replacing any one cached by login or logout.
		googlePlayPlatform = PlatformFactory.getInstance(context).getGooglePlayPlatform();
		Log.d(KZConfig.TAG, "googlePlayPlatform==="+googlePlayPlatform);
		googlePlayPlatform.setKZUserListener(listener);
	}
	
	public void onTestLoginSuccess(final Activity context) {
		// Builds a user from a fixed test token and channel user id and publishes it through
		// Var.user and KZUtils, then notifies the listener. customParams is never assigned in this
		// class, so the listener receives null.
		KZUser user = new KZUser(KZUtils.getChannel(context), "token_test", KZUtils.getProductCode(context));
		user.setChannelUserId("channel_123456");
		user.setChannelLabel(KZUtils.getChannelLabel(context));
		Var.user = user;

		KZUtils.setLoginedUser(user);
		Log.d("vellavik", "testsdk onlogin success");
		listener.onLoginSuccess(user,customParams);
	}
	
	public void onTestLoginFail(final Activity context) {
		
		listener.onLoginFailed("fail",customParams);
	}
}
