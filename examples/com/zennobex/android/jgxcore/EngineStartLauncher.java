package com.zennobex.android.jgxcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.vellavik.android.d61mc.JGXActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import engine.Engine;
import loopback.LoopbackServer;

/** Starts JGXActivity and does the native engine's part: properties, initApp, update() as the GL thread, file loads. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartLauncher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// the game's file server
		LoopbackServer.handle("/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().add("Cache-Control", "max-age=60");
				LoopbackServer.reply(ex, 200, "file " + ex.getRequestURI().getPath());
			}
		});

		JGXActivity activity = Robolectric.setupActivity(JGXActivity.class);
		JNIApp app = activity.mApp;
		// Android applies the manifest's screenOrientation; under Robolectric that is the host's part
		activity.setRequestedOrientation(activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
		app.setProperty("Preparing", "正在准备文件...");
		app.initApp(800, 480);
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		System.out.println("progress dialog: " + (progress == null ? null : shadowOf(progress).getMessage()) + ", showing: " + (progress != null && progress.isShowing()));
		File cache = app.mFileLoader.mCacheDir;
		System.out.println("cache dir: " + Arrays.toString(cache.list((d, n) -> !n.matches("\\d\\d"))));

		app.loadFile("res://logo/bg.png", 0, 0, 1, 0, 1);
		app.loadFile("file://" + new File(cache, "preload.txt").getPath(), 0, 0, 1, 0, 2);
		app.loadFile("http://127.0.0.1:18080/files/hello.txt", 0, 0, 1, 0, 3);
		app.loadFile("dkt://hello.txt", 0, 0, 1, 0, 4);
		app.loadFile("res://missing.png", 0, 0, 1, 0, 5);
		for (int i = 0; i < 100 && Engine.calls("nativeOnFileDone").size() + Engine.calls("nativeOnFileError").size() < 5; i++) {
			app.update();
			app.draw();
			Thread.sleep(20);
		}
		for (Engine.Call c : Engine.calls("nativeOnFileDone")) {
			System.out.println("file " + c.args[0] + ": \"" + new String((byte[]) c.args[1], "UTF-8").replaceAll("[^ -~]", ".") + "\"");
		}
		JNIHttpStub req = (JNIHttpStub) app.httpRequest("http://res.jgxcore.local/files/news.txt", 0, 5, 0, 0);
		System.out.println("httpRequest (hosts table): " + req.getStatusCode() + " \"" + new String(req.getRespondContent()) + "\"");
	}
}
