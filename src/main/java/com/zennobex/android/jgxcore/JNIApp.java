/*
 * Bridges an Android activity to a native engine: the host activity forwards lifecycle, focus,
 * key, touch and result callbacks here, and native code calls the public methods back for files,
 * HTTP, audio, music, dialogs, ads, payments, notifications and decryption, most of them thin
 * delegations to helper objects. onCreate must run first, since it stores the activity, builds the
 * view tree and creates most helpers. initApp then sends device properties to native code, reads
 * the bundled config and unpacks the cache archive once per version code before calling
 * nativeInit. Each update tick pumps the helpers, delivers a pending file-open result and runs
 * native logic; after exitApp sets bQuit, that tick tears down and finishes the activity.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JNIApp {

	public Activity mMainActivity = null;
	public AssetManager mAssetManager = null;
	/**
	 * Helpers are created in onCreate, except the HTTP hub, graph utils and file loader, which
	 * initApp creates; later methods dereference them without null checks, so they rely on that
	 * order.
	 */
	public JNIAdSystem mAdSystem = null;
	public JNIEvent mEvent = null;
	public JNIAudio mAudio = null;
	public JNIMusicPlayer mMusicPlayer = null;
	public JNIDialog mDialog = null;
	public JNIGraphUtils mGraphUtils = null;
	public JNIHttpHub mHttpHub = null;
	public JNIFileLoader mFileLoader = null;
	public PayPalPurchase mPayPalPurchase = null;
	public KZPurchase mKZPurchase = null;
	public GPPurchase mGPPurchase = null;
	public JNIFaceBook mFaceBook = null;
	public MO9Purchase mMO9Purchase = null;
	public LocalPushNotification mLocalPushNotification = null;

	private PowerManager mPowerManager = null;
	/**
	 * Held only while the window has focus; see enableDimWakeLock.
	 */
	private WakeLock mWakeLock = null;
	public RelativeLayout mMainLayout = null;
	/**
	 * Holds the GL view at index 0 and, during first-run extraction, the background image.
	 */
	public FrameLayout mGameFrame = null;
	public ImageView mBackGround = null;
	public HyperView mGLView = null;

	/**
	 * Set at the end of initApp and cleared by freeApp; update, draw and the input forwarders do
	 * nothing while it is false.
	 */
	public boolean bInited = false;
	/**
	 * Raised by exitApp and acted on at the end of the next update, so quitting never happens in
	 * the middle of a tick.
	 */
	public boolean bQuit = false;

	/**
	 * Read from the package info in initApp; it names the v<code>.dat marker that records a
	 * finished extraction, so a new version code triggers a fresh extraction and cookie seeding.
	 */
	public int mVersionCode = 0;

	/**
	 * Java-side strings filled only through setProperty; the extraction code looks up Preparing,
	 * Extracting and ExtractError here to replace its default texts. This is a different store
	 * from the properties sent to native code.
	 */
	private Hashtable<String, String> mProperties = new Hashtable<String, String>();

	public static final int ACTIVETY_CODE_MO9PURCHASE = 100;

	// open file.
	private String mFilePath = "";
	/**
	 * Set with mFilePath by onOpenOrTakeDone and consumed by update on its next tick.
	 */
	private boolean mReceiveFileOpened = false;
	
	/**
	 * Last battery fraction from 0 to 1, kept by the receiver below while it is registered between
	 * onResume and onPause; reads 0 until the first broadcast arrives.
	 */
	private float mBatteryLevel = 0.0f;
	private BroadcastReceiver mBatteryInfoRecver = new BroadcastReceiver(){  
		  
        public void onReceive(Context context, Intent intent) {  
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){  
            	int level = intent.getIntExtra("level", 0);  
            	int scale = intent.getIntExtra("scale", 0);  
            	// A scale of 0 would divide by zero, so the previous value is kept; e.g. level 45
            	// and scale 100 give 0.45.
            	if(scale != 0) { 
            		mBatteryLevel = (float)level / scale;  
            	}  
            }  
        }  
    }; 
	
	public String getProperty(String name) {
		return mProperties.get(name);
	}

	/**
	 * Hashtable rejects a null name or value with NullPointerException.
	 */
	public void setProperty(String name, String value) {
		mProperties.put(name, value);
	}

	private native void nativeAddProperty(String name, String value);

	/**
	 * Runs once until freeApp resets bInited. The order matters: mFileLoader must exist before
	 * TempPath and readConfig, mVersionCode before readConfig and extractCacheFile, and readConfig
	 * before extractCacheFile, because cookie seeding is skipped once the version marker exists.
	 */
	public void initApp(int width, int height) {
		if (!bInited) {

			mHttpHub = new JNIHttpHub(this);
			mHttpHub.initThread(3);
			mGraphUtils = new JNIGraphUtils();
			mFileLoader = new JNIFileLoader(this);
			// These two objects come from onCreate, so initApp must follow it.
			mPayPalPurchase.initPayPal();
			mKZPurchase.initPurchase();

			// IMEI
			String imei = null;
			// The IMEI property falls back in turn from the telephony device id to the Wi-Fi MAC
			// address to a fixed string, so each branch sends some value under that key.
			TelephonyManager tel = (TelephonyManager) (mMainActivity.getSystemService(Context.TELEPHONY_SERVICE));
			if (tel != null) {
				imei = tel.getDeviceId();
			}
			if (imei != null) {
				nativeAddProperty("IMEI", imei);
			} else {
				WifiManager wm = (WifiManager) (mMainActivity
						.getSystemService(Context.WIFI_SERVICE));
				if (wm != null) {
					if (wm.getConnectionInfo().getMacAddress() != null) {
						nativeAddProperty("IMEI", wm.getConnectionInfo()
								.getMacAddress());
					} else {
						nativeAddProperty("IMEI", "1234567890");
					}
				} else {
					nativeAddProperty("IMEI", "1234567890");
				}
			}

			// device id
			nativeAddProperty("DeviceID",
					String.format("%d", Integer.parseInt(Build.VERSION.SDK)));

			// package name
			Package pk = mMainActivity.getClass().getPackage();
			// The identifier is the Java package of the activity class, and the same name is used
			// to look up the package info for AppVersion and mVersionCode.
			String packagename = pk.getName();
			nativeAddProperty("Identifier", packagename);

			// If the package lookup throws, AppVersion is sent as "0".
			try {
				PackageInfo pi = mMainActivity.getPackageManager()
						.getPackageInfo(packagename, 0);
				nativeAddProperty("AppVersion", pi.versionName);
			} catch (Exception ex) {
				nativeAddProperty("AppVersion", "0");
			}
			nativeAddProperty("TempPath", mFileLoader.mTempDir.getAbsolutePath());
			nativeAddProperty("HasCamera", "yes");

			// Reads the package info again for versionCode; on failure mVersionCode stays 0, so
			// the marker becomes v0.dat.
			try {
				PackageInfo pi = mMainActivity.getPackageManager()
						.getPackageInfo(packagename, 0);
				mVersionCode = pi.versionCode;

			} catch (Exception ex) {
			}

			// get properties.
			readConfig("/com/res/config.xml");

			// extract cache files.
			extractCacheFile();

			// The requested orientation selects the last nativeInit argument: 1 for portrait, 2
			// for landscape.
			if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == mMainActivity.getRequestedOrientation()) {
				nativeInit(width, height, 1);
			}
			else if(mMainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				nativeInit(width, height, 2);
			}
			bInited = true;
		}
	}

	private native void nativeInit(int width, int height, int landscape);

	/**
	 * Native state is freed before the HTTP threads and the payment helper; clearing both flags
	 * stops update and the forwarders from reaching native code and lets a later initApp run
	 * again.
	 */
	public void freeApp() {
		nativeFree();

		mHttpHub.freeThreads();
		mPayPalPurchase.freePayPal();

		bQuit = false;
		bInited = false;
	}

	private native void nativeFree();

	/**
	 * Events are dispatched and helpers pumped before nativeUpdate, so native code sees their
	 * results in the same tick; the quit check comes last, so the frame finishes before teardown.
	 */
	public void update() {
		if (bInited) {
			mEvent.DispatchEvent();
			mPayPalPurchase.update();
			mKZPurchase.update();
			mGPPurchase.update();
			mHttpHub.Update();
			mFileLoader.update();
			mFaceBook.update();
			mMO9Purchase.update();
			mMusicPlayer.checkDone();
			// The flag is cleared before the native call, so each file-open result is delivered
			// once even if that call throws.
			if (mReceiveFileOpened) {
				mReceiveFileOpened = false;
				try {
					File file = new File(mFilePath);
					// A path that does not exist gives 0, since File.length returns 0 there.
					nativeOnFileOpened(mFilePath, (int) file.length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nativeUpdate();
			if (bQuit) {
				freeApp();
				mMainActivity.finish();
			}
		}
	}

	private native void nativeUpdate();

	public void draw() {
		if (bInited) {
			nativeDraw();
		}
	}

	private native void nativeDraw();

	/**
	 * Input forwarders drop events until initApp has finished and after freeApp.
	 */
	public void onKeyEvent(int type, int code) {
		if (bInited) {
			nativeKeyEvent(type, code);
		}
	}

	private native void nativeKeyEvent(int type, int code);

	public void onPenEvent(int id, int type, int x, int y, int size) {
		if (bInited) {
			nativePenEvent(id, type, x, y, size);
		}
	}

	private native void nativePenEvent(int id, int type, int x, int y,
			int size);

	public void onAccEvent(double ax, double ay, double az) {
		if (bInited) {
			nativeAccEvent(ax, ay, az);
		}
	}

	private native void nativeAccEvent(double ax, double ay, double az);

	// Entry points for JNI
	public native void nativeOnResume();

	public native void nativeOnPause();

	public native void nativeOnLineInput(int result, String linestring);

	public native void nativeOnFileOpened(String filepath, int sizeLimit);

	/**
	 * These forward to native code without the bInited check used by the input forwarders.
	 */
	public void onEGLResume() {
		nativeOnResume();
	}

	public void onEGLPause() {
		nativeOnPause();
	}

	public void onLineInput(int result, String linestring) {
		nativeOnLineInput(result, linestring);
	}

	/**
	 * Only records the path; native code receives it from the next update tick. A second call
	 * before that tick replaces the path, so only the latest is delivered.
	 */
	public void onOpenOrTakeDone(String filepath) {
		mReceiveFileOpened = true;
		mFilePath = filepath;
	}

	/**
	 * Stores the activity and asset manager, builds a RelativeLayout holding a FrameLayout as the
	 * content view, and creates the helpers that every later method uses.
	 */
	public void onCreate(Activity act) {
		mMainActivity = act;
		mAssetManager = mMainActivity.getAssets();

		// create main layout
		mMainLayout = new RelativeLayout(mMainActivity);
		mMainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		mGameFrame = new FrameLayout(mMainActivity);
		mGameFrame.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mMainLayout.addView(mGameFrame);

		mEvent = new JNIEvent(this);
		mAdSystem = new JNIAdSystem(this);
		mAudio = new JNIAudio();
		mMusicPlayer = new JNIMusicPlayer(this);
		mDialog = new JNIDialog(this);
		// add layout.
		mMainActivity.setContentView(mMainLayout);
		// create billing system.
		mKZPurchase = new KZPurchase(this);
		mPayPalPurchase = new PayPalPurchase(this);
		mGPPurchase = new GPPurchase(mMainActivity);
		mFaceBook = new JNIFaceBook(this);
		mMO9Purchase = new MO9Purchase(mMainActivity, this);
		// The MO9 helper is initialised here, while the KZ and PayPal helpers are initialised
		// later in initApp.
		mMO9Purchase.initPurchase();
		mLocalPushNotification = new LocalPushNotification(mMainActivity);
	}

	/**
	 * Native state is not freed here; that happens through freeApp.
	 */
	public void onDestroy() {

		mKZPurchase.freePurchase();
		mGPPurchase.free();
		mAdSystem.freeAd();
		mMO9Purchase.freePurchase();
		AlarmReceiver.mAppRunning = false;
	}

	/**
	 * A fresh HyperView is made on every resume, and any previous one is removed first so the
	 * frame never holds two; index 0 keeps it below other children such as the background image.
	 */
	public void onResume() {

		mDialog.onResume();
		if (mGLView != null) {
			mGameFrame.removeView(mGLView);
		}
		mGLView = new HyperView(this);
		mGLView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		mGameFrame.addView(mGLView, 0);
		mGLView.onResume();
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
		// Each registration is paired with the unregister in onPause, which throws
		// IllegalArgumentException for a receiver not registered, so onPause must follow a
		// matching onResume.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);  
		mMainActivity.registerReceiver(mBatteryInfoRecver, filter);

	}

	public void onPause() {
		mDialog.onPause();
		if (mGLView != null) {
			mGLView.onPause();
		}
		mMainActivity.unregisterReceiver(mBatteryInfoRecver);

	}

	public Dialog onCreateDialog(int id) {
		return mDialog.onCreateDialog(id);
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		mDialog.onPrepareDialog(id, dialog);
	}

	/**
	 * Focus, not resume, drives audio, music, the dim wake lock and AlarmReceiver.mAppRunning:
	 * gaining focus resumes them and takes the lock, losing it pauses them and releases it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// playbackthread
			if (mAudio != null) {
				mAudio.onResume();
			}

			if (mMusicPlayer != null) {
				mMusicPlayer.onResume();
			}

			// keep awake
			enableDimWakeLock();

			AlarmReceiver.mAppRunning = true;

		} else {
			if (mAudio != null) {
				mAudio.onPause();
			}

			if (mMusicPlayer != null) {
				mMusicPlayer.onPause();
			}
			disableDimWakeLock();

			AlarmReceiver.mAppRunning = false;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mDialog.onActivityResult(requestCode, resultCode, data);
		mFaceBook.onActivityResult(requestCode, resultCode, data);
		mMO9Purchase.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The KZ helper sees keys first and can consume them; otherwise they go to the event
		// helper.
		if (mKZPurchase.onKeyDown(keyCode, event)) {
			return true;
		}
		return mEvent.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mKZPurchase.onKeyUp(keyCode, event)) {
			return true;
		}
		return mEvent.onKeyUp(keyCode, event);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return mEvent.onKeyLongPress(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mEvent.onTouchEvent(event);
	}

	public void exitApp() {
		// Teardown happens at the end of the next update, and only while bInited is true.
		bQuit = true;
	}

	public void shellExec(String address) {
		// startActivity throws ActivityNotFoundException if no app handles the URI.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
		mMainActivity.startActivity(i);

	}

	public void setUpdateSpeed(int interval) {
		if (mGLView != null) {
			mGLView.setUpdateSpeed(interval);
		}
	}

	// message 1 requests portrait, message 2 requests landscape
	private Handler mOrientationHandler = new Handler() {

		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 1:
				mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
		}
	};

	/**
	 * Does nothing if the requested orientation already matches; otherwise the change is posted to
	 * mOrientationHandler and applied later, while the GL view is told at once, so mGLView must
	 * exist from onResume.
	 */
	public void setOrientation(int orientation) {
		if(1 == orientation && ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == mMainActivity.getRequestedOrientation()) {
			return ;
		}
		if(2 == orientation && mMainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return ;
		}
		mOrientationHandler.sendEmptyMessage(orientation);
		mGLView.onOrientationChanged();
	}
	
	// share functions
	public Object loadFile(String url, int htflag, int httimeout, int async,
			int cacheflag, int CObj) {
		return mFileLoader
				.loadFile(url, htflag, httimeout, async, cacheflag, CObj);
	}

	public Object loadFileWithPost(String url, int htflag, int httimeout,
			int async, int cacheflag, int CObj, byte[] postData) {
		return mFileLoader.loadFileWithPost(url, htflag, httimeout, async,
				cacheflag, CObj, postData);
	}

	public void cancelFile(Object obj) {
		mFileLoader.cancel(obj);
	}

	public void setHttpBatch(String name, String domain) {
		mFileLoader.setHttpBatch(name, domain);
	}

	public void setAppCache(String path) {
		mFileLoader.setAppCache(path);
	}

	public void closeAppCache() {
		mFileLoader.closeAppCache();
	}

	public void clearAppCache(String path) {
		mFileLoader.clearAppCache(path);
	}

	public void clearSystemCache(String path) {
		mFileLoader.clearSystemCache(path);
	}

	public Object openFileStream(String path, int type) {
		return new JNIStream(this, path);
	}

	public Object getGraphUtils() {
		return mGraphUtils;
	}

	public Object getFaceBook() {
		return mFaceBook;
	}

	public Object getMO9Purchase() {
		return mMO9Purchase;
	}

	// audio device.
	public void startAudioDevice() {
		mAudio.startDevice();
	}

	public void stopAudioDevice() {
		mAudio.stopDevice();
	}

	public void resetAudioDevice(int samplerate, int sampleprebuffer,
			int isstereo) {
		mAudio.reset(samplerate, sampleprebuffer, isstereo);
	}

	// music player.
	public int playMusic(String url, int loop) {
		return mMusicPlayer.play(url, loop);
	}

	public void pauseMusic() {
		mMusicPlayer.pause();
	}

	public void resumeMusic() {
		mMusicPlayer.resume();
	}

	public void stopMusic() {
		mMusicPlayer.stop();
	}

	public void setMusicVolume(int vol) {
		mMusicPlayer.setVolume(vol);
	}

	// cookie domains.
	private Vector<JNIDomain> mDomains = new Vector<JNIDomain>();

	public Object createDomain(String domain) {
		// Each domain gets a cookie file in the cache dir named cookie_ plus
		// SHACode.getCode(domain) plus .ck; if building that name throws, the JNIDomain gets a
		// null file. The domain stays in mDomains until releaseDomain removes it.
		File cookiefile = null;
		try {
			cookiefile = new File(mFileLoader.mCacheDir, "cookie_"
					+ SHACode.getCode(domain) + ".ck");
		} catch (Exception e) {
		}
		JNIDomain dm = new JNIDomain(cookiefile);
		mDomains.addElement(dm);
		return dm;
	}

	public void releaseDomain(Object domain) {
		// Vector.removeElement matches by equals and removes only the first match; an unknown
		// object is ignored.
		mDomains.removeElement(domain);
	}

	public void deleteDomains() {
		// Deletes every cookie_ file in the cache dir, including files of live domains, and leaves
		// mDomains unchanged; listFiles returns null for a missing or unreadable directory, hence
		// the early return.
		File[] files = mFileLoader.mCacheDir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			try {
				if (files[i].getName().startsWith("cookie_")) {
					files[i].delete();
				}
			} catch (Exception e) {
			}
		}
	}

	// scceuled load function
	public Object httpRequest(String url, int htflag, int httimeout, int async,
			int cacheflag) {
		return mHttpHub.request(url, htflag, async, httimeout, cacheflag);
	}

	public void setHttpProxy(String proxy) {
		mHttpHub.setProxy(proxy);
	}

	public void startAcc() {
		mEvent.startAcc();
	}

	public void stopAcc() {
		mEvent.stopAcc();
	}

	public float getBatteryLevel() {
		return mBatteryLevel;
	}
	
	// ad callback.
	public void initAd() {
		mAdSystem.initAd();
	}

	public void freeAd() {
		mAdSystem.freeAd();
	}

	public void showAd(int headOrtail) {
		mAdSystem.showAd(headOrtail);
	}

	public void hideAd() {
		mAdSystem.hideAd();
	}
	public void setAdType(int adtype) {
		mAdSystem.setAdType(adtype);
	}
	// dialog callback
	public void startLineInput(int title, String prompt, String ok, String canel) {
		mDialog.startLineInput(title, prompt, ok, canel);
	}

	public void stopLineInput() {
		this.mDialog.stopLineInput();
	}

	public void showAlertDialog(String text) {
		this.mDialog.alert(text);
	}

	public int showPromptDialog(String text) {
		return mDialog.prompt(text);
	}

	public String showGetTextDialog(String prompt, int maxlen, int emptyflag,
			String button) {
		return mDialog.getText(prompt, maxlen, emptyflag, button);
	}

	public String showGetPasswordDialog(String prompt, int emptyflag) {
		return mDialog.getPassword(prompt, emptyflag);
	}

	public int sendSMS(String num, String text) {
		// No sent or delivery intents are given, so the result is not tracked and 0 is returned in
		// every case.
		SmsManager smsMgr = SmsManager.getDefault();
		smsMgr.sendTextMessage(num, null, text, null, null);
		return 0;
	}

	public void takePhoto() {
		mDialog.takePhoto();
	}

	public void openFile() {
		mDialog.openFile();
	}

	public int login(String prompt, String usr, String pwd, Object[] outparam) {
		return mDialog.login(prompt, usr, pwd, outparam);
	}

	public void openWebDialog(String url) {
		mDialog.openWebDialog(url);
	}

	// misc
	public Object createDataChannel(int CObj) {
		return new JNIDataChannel(CObj);
	}

	// PayPal.
	public void PayPalStartPurchase(String gameName) {
		mPayPalPurchase.start(gameName);
	}

	public void PayPalPayPurchase(String appID, int env, String recipient,
			String custId, String price, String currency, String items) {
		mPayPalPurchase.purchase(appID, env, recipient, custId, price,
				currency, items);
	}

	public void PayPalFinishPurchase(String appID, String recipient,
			String custID, String payKey) {
		mPayPalPurchase.finishPurchase(appID, recipient, custID, payKey);
	}

	public void PayPalStopPurchase() {
		mPayPalPurchase.stop();
	}

	// KZ
	public void KZStartPurchase(int orienation, int reconnect) {
		mKZPurchase.startPurchase(orienation, reconnect);
	}

	public void KZPayPurchase(String gameid, String areaid, String serverid,
			String accountid, String roleid, String payprice,
			String paymemo, String cburl, String channel,
			String userdata, String paytype) {
		mKZPurchase.payPurchase(gameid, areaid, serverid, accountid,
				roleid, payprice, paymemo, cburl, channel,
				userdata, paytype);
	}

	public void KZFinishPurchase(String transId) {
		mKZPurchase.finishPurchase(transId);
	}

	public void KZStopPurchase() {
		mKZPurchase.stopPurchase();
	}

	// Google Play
	public void gpStartPurchase(String key) {
		mGPPurchase.startPurchase(key);
	}

	public void gpPayPurchase(String orderId, String productID,
			String productType, String payLoad) {
		mGPPurchase.payPurchase(orderId, productID, productType, payLoad);
	}

	public void gpFinishPurchase(String orderId) {
		mGPPurchase.finishPurchase(orderId);
	}

	public void gpStopPurchase() {
		mGPPurchase.stopPurchase();
	}

	// decrypt
	public byte[] decryptFile(byte[] content, byte[] key, byte[] iv) {
		// DES in CBC mode with PKCS5 padding: DESKeySpec needs at least 8 key bytes and CBC needs
		// an 8-byte iv. Any failure, such as a short key, wrong iv length or bad padding, is
		// swallowed and null returned, so callers must check for null.
		byte[] plainBlob = null;
		try {
			DESKeySpec keySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			IvParameterSpec vec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, vec);
			plainBlob = cipher.doFinal(content);
		} catch (Exception e) {
		}
		return plainBlob;

	}

	// localpush notification
	public void scheduleLocalByDate(int year, int month, int day, int hour,
			int min, int sec, String todoKey, String message, String desc,
			String attach) {
		mLocalPushNotification.scheduleLocal(year, month, day, hour, min, sec,
				todoKey, message, desc, attach);
	}

	public void scheduleLocalByInterval(int secs, String todoKey,
			String message, String desc, String attach) {
		mLocalPushNotification.scheduleLocal(secs, todoKey, message, desc,
				attach);
	}

	public void cancelLocal(String todoKey) {
		mLocalPushNotification.cancelLocal(todoKey);
	}

	public void cancelAllLocal() {
		mLocalPushNotification.cancelAllLocal();
	}

	// local functions
	private Handler extractfile = new Handler() {
		// Runs the UI steps queued by extractCacheFile: 0 shows the background and the preparing
		// dialog with value -1, 1 shows the extracting dialog with the file total in arg1, 2 sets
		// progress to arg1, 3 dismisses the dialog, 4 removes the background. Labels use built-in
		// texts unless setProperty supplied Preparing or Extracting.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					setupBackGround();
					String prepare = mProperties.get("Preparing");
					if(prepare != null) {
						mDialog.showProgressDialog(prepare, -1);
					}
					else {
						mDialog.showProgressDialog("Preparing files...", -1);
					}
				}
					break;
				case 1: {
					String extract = mProperties.get("Extracting");
					if(extract != null) {
						mDialog.showProgressDialog(extract, msg.arg1);
					}
					else {
						mDialog.showProgressDialog("Extracting files...", msg.arg1);
					}
				}
					break;
				case 2: {
					mDialog.setProgressValue(msg.arg1);
				}
					break;
				case 3: {
					mDialog.dimissProgressDialog();
				}
					break;
				case 4: {
				  // The check covers setupBackGround finding no image, and clearing the field
				  // makes a repeated message do nothing.
				  if(mBackGround != null) {
					  mGameFrame.removeView(mBackGround);
					  mBackGround = null;
				  }
				}
					break;
				default:
					break;
			}
		}

	};

	
	/**
	 * Loads res/logo/bg.png from assets and, only if it decodes, adds it stretched over the whole
	 * game frame; a missing or undecodable image leaves no background, and the finally block
	 * closes the stream in every path.
	 */
	private void setupBackGround() {
		Drawable backgroundimage = null;
		AssetManager am = mMainActivity.getAssets();
		InputStream is = null;
		try {
			is = am.open("res/logo/bg.png");
			backgroundimage = Drawable.createFromStream(is, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(backgroundimage != null) {
			mBackGround = new ImageView(mMainActivity);
			mBackGround.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			mBackGround.setImageDrawable(backgroundimage);
			mBackGround.setScaleType(ImageView.ScaleType.FIT_XY);
			mGameFrame.addView(mBackGround);
		}
	}
	
	private void enableDimWakeLock() {
		// Releases any held lock first, so at most one wake lock is held however often focus
		// returns; any exception while taking it is ignored.
		disableDimWakeLock();
		try {
			mPowerManager = (PowerManager) (mMainActivity
					.getSystemService(Context.POWER_SERVICE));
			// prepare wakelock.
			mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, mMainActivity.getPackageName());
			mWakeLock.acquire();
		} catch (Exception ex) {
		}
	}

	private void disableDimWakeLock() {
		// The field is cleared only after a successful release; a release that throws is ignored.
		if (mWakeLock != null) {
			try {
				mWakeLock.release();
				mWakeLock = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads an XML config from the classpath, not from assets; a missing resource does nothing and
	 * any exception silently stops the remaining parsing. Property attributes go to native code,
	 * with dktpath also set on the file loader; each httpbatches child passes mask and url to
	 * setHttpBatch; each hosts child maps url to ip in the HTTP hub's host table.
	 */
	private void readConfig(String configName) {

		try {

			InputStream cis = JNIApp.class.getResourceAsStream(configName);
			if (cis != null) {
				XMLElement xmlRoot = XMLElement.parseStream(cis, "UTF-8");
				cis.close();
				// properties
				XMLElement propertiesNode = xmlRoot.findNode("properties");
				if (propertiesNode != null) {
					Enumeration em = propertiesNode.enumerateAttributeNames();
					while (em.hasMoreElements()) { 
						String name = (String) em.nextElement();
						String value = propertiesNode.getStringAttribute(name);
						nativeAddProperty(name, value);
						if (name.compareTo("dktpath") == 0) {
							mFileLoader.mDKTPath = value;
						}
					}
				}
				// http batches
				XMLElement batchesNode = xmlRoot.findNode("httpbatches");
				if (batchesNode != null) {
					Enumeration em = batchesNode.enumerateChildren();
					while (em.hasMoreElements()) {
						XMLElement batchNode = (XMLElement) em.nextElement();
						String mask = batchNode.getStringAttribute("mask");
						String url = batchNode.getStringAttribute("url");
						mFileLoader.setHttpBatch(mask, url);
					}
				}
				XMLElement hosts = xmlRoot.findNode("hosts");
				if (hosts != null) {
					Enumeration em = hosts.enumerateChildren();
					while (em.hasMoreElements()) {
						XMLElement node = (XMLElement) em.nextElement();
						String key = node.getStringAttribute("url");
						String val = node.getStringAttribute("ip");
						mHttpHub.htHostTable.put(key, val);
					}
				}
				// cookies.
				File vf = new File(mFileLoader.mCacheDir, String.format(
						"v%d.dat", mVersionCode));
				// Cookies are seeded only while the marker for this version code is absent, that
				// is before the first successful extraction; each child's element name is the
				// domain and each attribute becomes one cookie.
				if (!vf.exists()) {
					XMLElement cookies = xmlRoot.findNode("cookies");
					if (cookies != null) {
						Enumeration em = cookies.enumerateChildren();
						while (em.hasMoreElements()) {
							XMLElement node = (XMLElement) em.nextElement();
							// Seeded domains stay registered in mDomains, since nothing releases
							// them here.
							JNIDomain domain = (JNIDomain) createDomain(node
									.getName());
							Enumeration<String> ems = node
									.enumerateAttributeNames();
							while (ems.hasMoreElements()) {
								String key = ems.nextElement();
								String val = node.getStringAttribute(key);
								domain.setCookie(key, val, 0, false);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Unpacks /com/cache.zip from the classpath into the cache dir once per version code, in two
	 * passes: the first counts non-directory entries for the progress total, the second writes
	 * each file and reports a running count. The marker is created only after both passes finish,
	 * so any exception leaves it absent and the next launch retries; a missing archive skips both
	 * passes and still writes the marker.
	 */
	private void extractCacheFile() {
		boolean needExtract = false;
		boolean allComplete = true;
		File vf = new File(mFileLoader.mCacheDir, String.format("v%d.dat",
				mVersionCode));
		if (!vf.exists()) {
			try {
				// count files.
				int fcount = 0;
				{
					extractfile.sendEmptyMessage(0);

					InputStream is = JNIApp.class.getResourceAsStream(
							"/com/cache.zip");
					if (is != null) {
						ZipInputStream zis = new ZipInputStream(is);
						ZipEntry ze;
						// Counting pass; e.g. an archive with two folders and 40 files gives
						// fcount 40.
						while ((ze = zis.getNextEntry()) != null) {
							if (!ze.isDirectory()) {
								fcount++;
							}
						}
						zis.close();
						is.close();
					}
					// Dismisses the preparing dialog, then shows the extracting one with the total
					// in arg1.
					extractfile.sendEmptyMessage(3);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = fcount;
					extractfile.sendMessage(msg);
					// Reset so the second pass reports a running count from 1.
					fcount = 0;
					is = JNIApp.class.getResourceAsStream("/com/cache.zip");
					if (is != null) {
						ZipInputStream zis = new ZipInputStream(is);
						ZipEntry ze;
						byte[] readContent = new byte[1024];
						while ((ze = zis.getNextEntry()) != null) {
							String entryName = ze.getName();
							File cacheFile = new File(mFileLoader.mCacheDir,
									entryName);
							if (ze.isDirectory()) {
								if (!cacheFile.exists()) {
									cacheFile.mkdirs();
								}
								continue;
							}
							// Existing files are replaced, while archive directories are created
							// only if missing.
							if (cacheFile.exists()) {
								cacheFile.delete();
							}
							FileOutputStream fos = new FileOutputStream(
									cacheFile);
							// Copies in 1024-byte chunks until read returns -1 at the end of the
							// entry.
							int bytesRead = zis.read(readContent, 0, 1024);
							while (bytesRead > -1) {
								fos.write(readContent, 0, bytesRead);
								bytesRead = zis.read(readContent, 0, 1024);
							}
							fos.close();
							Message msg1 = new Message();
							msg1.what = 2;
							// Each finished file sends its running count, e.g. 1, 2 up to 40 for
							// the archive above.
							fcount++;
							msg1.arg1 = fcount;
							extractfile.sendMessage(msg1);
						}
						zis.close();
						is.close();
					}
				}
				vf.createNewFile();
			} catch (Exception ex) {
				// needExtract set here means the extraction failed.
				needExtract = true; 
			}
			// Dismissal and background removal are queued whether or not extraction succeeded.
			extractfile.sendEmptyMessage(3);
			allComplete = !needExtract;
			extractfile.sendEmptyMessage(4);
		}
		// On failure the user is alerted, with ExtractError from setProperty replacing the default
		// text, and exitApp makes the next update free the app and finish the activity.
		if (!allComplete) {
			String failLabel = this.mProperties.get("ExtractError");
			if(failLabel != null) {
				this.mDialog.alert(failLabel);
			}
			else {
				this.mDialog.alert("Extracting failed, please release some storage space and try again."); 
			}
			exitApp();
		}
	}

}
