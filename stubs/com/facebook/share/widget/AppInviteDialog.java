/* Stand-in for Facebook's app invite dialog: keeps and prints the content it was shown. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	/** the content last shown */
	public static AppInviteContent shown;

	public static void show(Activity activity, AppInviteContent content) {
		shown = content;
		Log.i("AppInviteDialog", "invite: " + content);
	}
}
