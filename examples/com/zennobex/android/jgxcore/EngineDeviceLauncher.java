package com.zennobex.android.jgxcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.vellavik.android.d61mc.JGXActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/** Starts JGXActivity and does the native engine's part for dialogs, input, device, sound, ads and local notifications. */
@RunWith(RobolectricTestRunner.class)
public class EngineDeviceLauncher {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <V extends View> V find(View v, Class<V> type) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(v) ? type.cast(v) : null;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		JGXActivity activity = Robolectric.setupActivity(JGXActivity.class);
		final JNIApp app = activity.mApp;
		app.initApp(480, 800);
		idle();

		// the engine thread asks, and waits for the player's answer
		FutureTask<Integer> prompt = new FutureTask<Integer>(() -> app.showPromptDialog("Quit the game?"));
		Thread engine = new Thread(prompt);
		engine.start();
		while (engine.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog: Quit the game? [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		System.out.println("showPromptDialog returned " + prompt.get());

		app.startLineInput(1, "Hi all", "Send", "Cancel");
		idle();
		ArrayList<View> send = new ArrayList<View>();
		app.mGameFrame.findViewsWithText(send, "Send", View.FIND_VIEWS_WITH_TEXT);
		System.out.println("line input: " + find(app.mGameFrame, EditText.class).getText() + " [Send] [Cancel]");
		send.get(0).performClick();
		Thread.sleep(200);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		app.update();

		app.setOrientation(2);
		idle();
		System.out.println("requested orientation: " + (activity.getRequestedOrientation() == 0 ? "landscape" : "portrait"));
		app.shellExec("http://127.0.0.1:18080/news");
		System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
		app.sendSMS("10086", "hello");
		System.out.println("SMS to 10086: " + shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File song = new File(activity.getCacheDir(), "bgm.mp3");
		new FileOutputStream(song).close();
		System.out.println("playMusic: " + app.playMusic("file://" + song.getPath(), 1));
		app.stopMusic();
		app.resetAudioDevice(22050, 1024, 1);
		app.startAudioDevice();
		Thread.sleep(250);
		app.stopAudioDevice();

		app.showAd(1);
		idle();
		System.out.println("views in main layout with ad: " + app.mMainLayout.getChildCount());
		app.hideAd();
		idle();
		System.out.println("views in main layout without ad: " + app.mMainLayout.getChildCount());

		app.openWebDialog("http://127.0.0.1:18080/notice");
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof WebDialog) {
				System.out.println("web dialog: " + shadowOf(find(d.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()
						+ ", over it: " + shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
			}
		}

		activity.onWindowFocusChanged(false);
		app.scheduleLocalByInterval(5, "energy", "Energy full", "Come back and play", "u1");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
	}
}
