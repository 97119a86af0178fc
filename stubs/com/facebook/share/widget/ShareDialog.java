/* Stand-in for Facebook's share dialog: keeps and prints the content it was shown. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	/** the content last shown */
	public static ShareLinkContent shown;

	public ShareDialog(Activity activity) {
	}

	/** the stand-in's dialog gives no share result back */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
	}

	public static void show(Activity activity, ShareLinkContent content) {
		shown = content;
		Log.i("ShareDialog", "share: " + content);
	}
}
