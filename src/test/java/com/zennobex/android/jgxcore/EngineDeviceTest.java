package com.zennobex.android.jgxcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.vellavik.android.d61mc.JGXActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class EngineDeviceTest {
	private ActivityController<JGXActivity> controller;
	private JGXActivity activity;
	private JNIApp app;

	@Before
	public void start() {
		Engine.calls.clear();
		controller = Robolectric.buildActivity(JGXActivity.class).setup();
		activity = controller.get();
		app = activity.mApp;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the engine thread calls in, and blocks until the dialog is answered.
	private <T> FutureTask<T> onEngine(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread t = new Thread(task);
		t.start();
		while (t.getState() != Thread.State.WAITING && !task.isDone()) {
			Thread.sleep(5);
		}
		idle();
		return task;
	}

	private <V extends View> List<V> views(View v, Class<V> type, List<V> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), type, found);
		}
		return found;
	}

	private List<EditText> answer(int button, String... texts) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		List<EditText> edits = views(d.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		for (int i = 0; i < texts.length; i++) {
			edits.get(i).setText(texts[i]);
		}
		d.getButton(button).performClick();
		idle();
		return edits;
	}

	private <T> T result(FutureTask<T> task) throws Exception {
		return task.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void dialogsBlockTheEngineUntilAnswered() throws Exception {
		FutureTask<Integer> alert = onEngine(() -> { app.showAlertDialog("Saved"); return 1; });
		assertFalse(alert.isDone());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, (int) result(alert));

		FutureTask<Integer> prompt = onEngine(() -> app.showPromptDialog("Quit?"));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, (int) result(prompt));

		FutureTask<String> text = onEngine(() -> app.showGetTextDialog("Name", 16, 0, "Hero"));
		answer(DialogInterface.BUTTON_POSITIVE, "Mia");
		assertEquals("Mia", result(text));

		FutureTask<String> pwd = onEngine(() -> app.showGetPasswordDialog("Password", 0));
		answer(DialogInterface.BUTTON_NEGATIVE, "secret");
		assertNull(result(pwd));
		// the password box starts empty, not with the last dialog's text
		pwd = onEngine(() -> app.showGetPasswordDialog("Password", 0));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", result(pwd));

		Object[] out = { "old", "" };
		FutureTask<Integer> login = onEngine(() -> app.login("Sign in", "user", "password", out));
		List<EditText> edits = answer(DialogInterface.BUTTON_POSITIVE, "mia", "pw1");
		assertEquals("user", edits.get(0).getHint().toString());
		assertEquals(1, (int) result(login));
		assertArrayEquals(new Object[] { "mia", "pw1" }, out);

		// BACK after an OK answers "no"
		prompt = onEngine(() -> app.showPromptDialog("Quit?"));
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertEquals(0, (int) result(prompt));
	}

	@Test
	public void lineInputOkReachesTheEngine() throws Exception {
		app.startLineInput(1, "hello", "OK", "Cancel");
		idle();
		EditText edit = views(app.mGameFrame, EditText.class, new ArrayList<EditText>()).get(0);
		assertEquals(View.VISIBLE, ((View) edit.getParent()).getVisibility());
		edit.setText("hello world");
		views(app.mGameFrame, Button.class, new ArrayList<Button>()).get(0).performClick();
		for (int i = 0; i < 200 && Engine.calls("nativeOnLineInput").isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals("[1, hello world]", java.util.Arrays.toString(Engine.calls("nativeOnLineInput").get(0).args));
	}

	@Test
	public void keyTouchAndAccReachTheEngineOnDispatch() {
		app.initApp(480, 800);
		idle();
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		app.startAcc();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 1, 2, 9 }).build());
		assertTrue(Engine.calls("nativeKeyEvent").isEmpty());

		app.update();
		assertEquals("nativeKeyEvent(0, 4)", Engine.calls("nativeKeyEvent").toString().replaceAll("[\\[\\]]", ""));
		assertEquals("nativePenEvent(0, 0, 10, 20, 0)", Engine.calls("nativePenEvent").get(0).toString());
		assertEquals("nativeAccEvent(1.0, 2.0, 9.0)", Engine.calls("nativeAccEvent").get(0).toString());
		app.stopAcc();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void orientationViewAndSms() {
		app.setOrientation(2);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// the engine's activity lives through the turn
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(app, controller.get().mApp);
		app.shellExec("http://127.0.0.1:18080/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/news", view.getDataString());
		assertEquals(0, app.sendSMS("10086", "hi"));
		assertEquals("hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void musicPlaysAndStops() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File song = new File(activity.getCacheDir(), "bgm.mp3");
		new FileOutputStream(song).close();
		assertEquals(0, app.playMusic("res://sound/missing.mp3", 1));
		assertEquals(1, app.playMusic("file://" + song.getPath(), 1));
		MediaPlayer player = ReflectionHelpers.getField(app.mMusicPlayer, "mPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		app.stopMusic();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void adSlotShowsAtHeadOrTailAndHides() {
		int views = app.mMainLayout.getChildCount();
		app.initAd();
		app.showAd(1);
		idle();
		View slot = app.mMainLayout.getChildAt(views);
		int[] rules = ((RelativeLayout.LayoutParams) slot.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		app.showAd(0);
		idle();
		assertEquals(views + 1, app.mMainLayout.getChildCount());
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		app.hideAd();
		idle();
		assertEquals(views, app.mMainLayout.getChildCount());
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void localNotificationFiresOnlyWhenNotInFront() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		app.scheduleLocalByInterval(60, "energy", "Energy full", "Come back", "u1");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());
		activity.onWindowFocusChanged(true);
		alarms().fireAlarm(alarm);
		idle();
		assertEquals(0, shadowOf(nm).size());

		activity.onWindowFocusChanged(false);
		app.scheduleLocalByInterval(60, "energy", "Energy full", "Come back", "u1");
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(JGXActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		app.scheduleLocalByInterval(60, "energy", "Energy full", "Come back", "u1");
		app.cancelLocal("energy");
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void scheduleSurvivesRestart() {
		app.scheduleLocalByInterval(60, "energy", "Energy full", "Come back", "u1");
		controller.pause().stop().destroy();
		start();
		assertNotNull(alarms().peekNextScheduledAlarm());
		app.cancelLocal("energy");
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
