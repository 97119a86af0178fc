package com.zennobex.android.jgxcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.vellavik.android.d61mc.JGXActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import engine.Engine;
import loopback.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class EngineFilesTest {
	static final String URL = "http://127.0.0.1:18080/files/";
	static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	JNIApp app;
	File cache;

	@Before
	public void start() throws Exception {
		hits.clear();
		Engine.calls.clear();
		// the game's file server: the path decides the answer
		LoopbackServer.handle("/files/", ex -> {
			String p = ex.getRequestURI().getPath();
			boolean ims = ex.getRequestHeaders().getFirst("If-Modified-Since") != null;
			hits.add(ex.getRequestMethod() + " " + p + (ims ? " ims" : ""));
			ex.getResponseHeaders().add("Cache-Control", p.contains("nocache") ? "no-cache" : "max-age=60");
			int code = p.contains("missing") ? 404 : ims && p.contains("same") ? 304 : 200;
			LoopbackServer.reply(ex, code, code == 304 ? "" : "data " + p);
		});
		// the batch server: answers each listed url in OutputBuf's format
		LoopbackServer.handle("/batch", ex -> {
			InputBuf in = new InputBuf();
			in.SetBuf(LoopbackServer.body(ex));
			OutputBuf out = new OutputBuf();
			int n = in.ReadInt();
			for (int i = 0; i < n; i++) {
				String url = in.ReadUTF8();
				in.ReadUTF8();
				hits.add("batch " + url);
				byte[] data = ("batch " + url.substring(URL.length())).getBytes();
				out.WriteInt(200);
				out.WriteUTF8("text/plain");
				out.WriteInt(60);
				out.WriteInt(data.length);
				out.Write(data);
			}
			ex.sendResponseHeaders(200, out.Size());
			ex.getResponseBody().write(out.ToByteArray());
			ex.close();
		});
		// the device clock shows the time (the loader compares it with new Date())
		SystemClock.setCurrentTimeMillis(new Date().getTime());
		app = launch();
		cache = app.mFileLoader.mCacheDir;
	}

	JNIApp launch() throws Exception {
		JGXActivity a = Robolectric.setupActivity(JGXActivity.class);
		a.setRequestedOrientation(a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
		a.mApp.initApp(800, 480);
		shadowOf(Looper.getMainLooper()).idle();
		return a.mApp;
	}

	/** pumps update() as the GL thread does until the engine hears of cobj: the text it got, or null on error */
	String result(int cobj) throws Exception {
		for (int i = 0; i < 250; i++) {
			app.update();
			for (Engine.Call c : Engine.calls("nativeOnFileDone")) {
				if (c.args[0].equals(cobj)) {
					return new String((byte[]) c.args[1], "UTF-8");
				}
			}
			for (Engine.Call c : Engine.calls("nativeOnFileError")) {
				if (c.args[0].equals(cobj)) {
					return null;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no answer for " + cobj);
	}

	String get(String url, int cobj) throws Exception {
		app.loadFile(url, 0, 0, 1, 0, cobj);
		return result(cobj);
	}

	/** puts url in the disk cache as a copy taken long ago */
	void oldCopy(String url) {
		JNIFileLoader.CacheStub c = app.mFileLoader.new CacheStub();
		c.sURL = url;
		c.sContentType = "text/plain";
		c.iTime = System.currentTimeMillis() - 3600000;
		c.iMaxAge = 60;
		c.fileData = "old".getBytes();
		app.mFileLoader.saveCacheFile(c);
	}

	@Test
	public void startUpReadsConfigAndExtractsCacheOnce() throws Exception {
		String props = Engine.calls("nativeAddProperty").toString();
		assertTrue(props.contains("nativeAddProperty(dktpath, " + URL + ")"));
		assertTrue(props, props.contains("(Identifier, com.vellavik.android.d61mc)") && props.contains("(AppVersion, 1.0)"));
		assertTrue(new File(cache, "v1.dat").exists());
		assertEquals("[nativeInit(800, 480, 2)]", Engine.calls("nativeInit").toString());
		assertEquals("jgxcore cache\n", new String(Files.readAllBytes(new File(cache, "preload.txt").toPath())));
		Properties cookies = new Properties();
		cookies.load(new FileInputStream(new File(cache, "cookie_" + SHACode.getCode("localhost") + ".ck")));
		assertEquals("zh", cookies.getProperty("lang"));
		assertNull(app.mBackGround);
		// the next start finds v<versionCode>.dat and extracts nothing
		new File(cache, "preload.txt").delete();
		launch();
		assertFalse(new File(cache, "preload.txt").exists());
	}

	@Test
	public void filesReachTheEngineFromAssetsDiskAndServerWithCache() throws Exception {
		assertEquals("PNG", get("res://logo/bg.png", 1).substring(1, 4));
		assertEquals("jgxcore cache\n", get("file://" + cache + "/preload.txt", 2));
		assertEquals("data /files/a.txt", get(URL + "a.txt", 3));
		assertEquals("data /files/a.txt", get(URL + "a.txt", 4));
		assertEquals("data /files/d.txt", get("dkt://d.txt", 5));
		assertEquals("[GET /files/a.txt, GET /files/d.txt]", hits.toString());
		assertNull(get("res://none.png", 6));
		assertNull(get("file://" + cache + "/none", 7));
		assertNull(get(URL + "missing.txt", 8));
	}

	@Test
	public void cacheRules() throws Exception {
		// no-cache is not kept
		get(URL + "nocache.txt", 1);
		get(URL + "nocache.txt", 2);
		// an old copy is asked for with If-Modified-Since; 304 serves and refreshes it
		oldCopy(URL + "same.txt");
		assertEquals("old", get(URL + "same.txt", 3));
		assertEquals("text/plain", Engine.calls("nativeOnFileDone").get(2).args[2]);
		assertEquals("old", get(URL + "same.txt", 4));
		// an old copy stands in when the server fails
		oldCopy(URL + "missing.txt");
		assertEquals("old", get(URL + "missing.txt", 5));
		assertEquals("[GET /files/nocache.txt, GET /files/nocache.txt, GET /files/same.txt ims, GET /files/missing.txt ims]",
				hits.toString());
		// a refresh that skips the cache check still keeps what it got
		oldCopy(URL + "fresh.txt");
		app.loadFile(URL + "fresh.txt", app.mFileLoader.NO_CACHECHECK, 0, 1, 0, 6);
		assertEquals("data /files/fresh.txt", result(6));
		assertEquals("data /files/fresh.txt", new String(app.mFileLoader.getCacheFile(URL + "fresh.txt").fileData));
	}

	@Test
	public void batchPostsItsListAndSplitsTheAnswer() throws Exception {
		app.loadFile(URL + "batch/a.txt", 0, 0, 1, 0, 1);
		app.loadFile(URL + "batch/b.txt", 0, 0, 1, 0, 2);
		assertEquals("batch batch/a.txt", result(1));
		assertEquals("batch batch/b.txt", result(2));
		// a lone file goes the plain way; the answers were cached
		assertEquals("data /files/batch/c.txt", get(URL + "batch/c.txt", 3));
		assertEquals("batch batch/a.txt", get(URL + "batch/a.txt", 4));
		assertEquals("[batch " + URL + "batch/a.txt, batch " + URL + "batch/b.txt, GET /files/batch/c.txt]", hits.toString());
		// an emptied url removes the batch
		app.setHttpBatch(URL + "batch/", "");
		app.loadFile(URL + "batch/d.txt", 0, 0, 1, 0, 5);
		app.loadFile(URL + "batch/e.txt", 0, 0, 1, 0, 6);
		assertEquals("data /files/batch/e.txt", result(6));
		// dkt:// files are asked for by their translated url, alone or batched
		app.setHttpBatch(URL + "batch/", "http://127.0.0.1:18080/batch");
		assertEquals("data /files/batch/f.txt", get("dkt://batch/f.txt", 7));
		app.loadFile("dkt://batch/g.txt", 0, 0, 1, 0, 8);
		app.loadFile("dkt://batch/h.txt", 0, 0, 1, 0, 9);
		assertEquals("batch batch/h.txt", result(9));
	}

	@Test
	public void clearSystemCacheMasks() throws Exception {
		get(URL + "a.txt", 1);
		get(URL + "b.png", 2);
		get(URL + "c.txt", 3);
		app.clearSystemCache(URL + "*.txt");
		assertNull(app.mFileLoader.getCacheFile(URL + "a.txt"));
		assertNull(app.mFileLoader.getCacheFile(URL + "c.txt"));
		assertNotNull(app.mFileLoader.getCacheFile(URL + "b.png"));
		app.clearSystemCache(URL + "b.png");
		assertNull(app.mFileLoader.getCacheFile(URL + "b.png"));
		// freeCache drops what its mask names, clearCache the rest; the slot folders stay
		get(URL + "d.txt", 4);
		get(URL + "e.png", 5);
		app.mFileLoader.freeCache(URL + "*.txt");
		assertNull(app.mFileLoader.getCacheFile(URL + "d.txt"));
		assertNotNull(app.mFileLoader.getCacheFile(URL + "e.png"));
		app.mFileLoader.clearCache();
		assertNull(app.mFileLoader.getCacheFile(URL + "e.png"));
		get(URL + "f.txt", 6);
		assertNotNull(app.mFileLoader.getCacheFile(URL + "f.txt"));
	}

	@Test
	public void httpRequestsHostsProxyAndCookies() throws Exception {
		JNIHttpStub s = (JNIHttpStub) app.httpRequest(URL + "h.txt", 0, 5, 0, 0);
		assertEquals(200, s.getStatusCode());
		assertEquals("max-age=60", s.getRespondHeader("cache-control"));
		s = (JNIHttpStub) app.httpRequest("http://res.jgxcore.local/files/host.txt", 0, 5, 1, 0);
		assertEquals(0, s.getStatusCode());
		for (int i = 0; i < 250 && s.getStatusCode() == 0; i++) {
			app.update();
			Thread.sleep(20);
		}
		assertEquals("data /files/host.txt", new String(s.getRespondContent()));
		app.setHttpProxy("127.0.0.1:18080");
		s = (JNIHttpStub) app.httpRequest("http://game.invalid/files/p.txt", 0, 5, 0, 0);
		assertEquals("data /files/p.txt", new String(s.getRespondContent()));
		app.setHttpProxy("");
		assertEquals(-1, ((JNIHttpStub) app.httpRequest("http://127.0.0.1:1/", 0, 5, 0, 0)).getStatusCode());

		JNIDomain d = (JNIDomain) app.createDomain("game.test");
		d.setCookie("sid", "42", 0, false);
		File f = new File(cache, "cookie_" + SHACode.getCode("game.test") + ".ck");
		assertTrue(new String(Files.readAllBytes(f.toPath())).contains("sid=42"));
		app.deleteDomains();
		assertFalse(f.exists());
		assertTrue(new File(cache, "preload.txt").exists());
	}

	@Test
	public void streamsGraphicsAndDecrypt() throws Exception {
		JNIStream st = (JNIStream) app.openFileStream("res://logo/bg.png", 0);
		assertArrayEquals("\u0089PNG".getBytes("ISO-8859-1"), st.read(4));
		st.seek(12, 0);
		assertEquals("IHDR", new String(st.read(4)));
		st.seek(0, 2);
		assertEquals(74, st.tell());
		assertEquals(0, st.read(4).length);
		st.seek(-8, 2);
		assertEquals("IEND", new String(st.read(4)));

		JNIGraphUtils g = (JNIGraphUtils) app.getGraphUtils();
		byte[] png = ((JNIStream) app.openFileStream("res://logo/bg.png", 0)).read(1000);
		g.fillImageFileData(png.length);
		System.arraycopy(png, 0, g.aImageFileData, 0, png.length);
		assertEquals(0, g.loadImage());
		assertEquals(8, g.iImageWidth);
		assertEquals(4, g.iImageHeight);

		byte[] key = "jgx-key1".getBytes(), iv = "12345678".getBytes();
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(iv));
		byte[] sealed = c.doFinal("level data".getBytes());
		assertEquals("level data", new String(app.decryptFile(sealed, key, iv)));
		assertNull(app.decryptFile(sealed, "otherkey".getBytes(), iv));
	}
}
