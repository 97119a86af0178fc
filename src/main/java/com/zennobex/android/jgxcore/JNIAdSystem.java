package com.zennobex.android.jgxcore;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

// the ad slot of the main layout. Ads are a service that is not rebuilt here:
// the slot shows a plain coloured placeholder of a banner's size.
public class JNIAdSystem {
	private final String TAG = "AdSystem";
	private final int AD_INIT = 1;
	private final int AD_SHOW = 2;
	private final int AD_HIDE = 3;
	private final int AD_FREE = 4;
	private final int AD_HEAD = 0;

	private JNIApp mMainApp = null;
	private View mAdView = null;
	private int mAdType = 0;

	public JNIAdSystem(JNIApp app) {
		mMainApp = app;
	}

	public void initAd() {
		mAdHandler.sendEmptyMessage(AD_INIT);
	}

	// headOrtail: 0 shows the slot at the head of the screen, else at the tail.
	public void showAd(int headOrtail) {
		Message msg = new Message();
		msg.what = AD_SHOW;
		msg.arg1 = headOrtail;
		mAdHandler.sendMessage(msg);
	}

	public void hideAd() {
		mAdHandler.sendEmptyMessage(AD_HIDE);
	}

	public void setAdType(int adtype) {
		mAdType = adtype;
	}

	public void freeAd() {
		mAdHandler.sendEmptyMessage(AD_FREE);
	}

	private void createAdView() {
		if (mAdView == null) {
			float density = mMainApp.mMainActivity.getResources().getDisplayMetrics().density;
			mAdView = new View(mMainApp.mMainActivity);
			mAdView.setBackgroundColor(0xFFF2C14E);
			mAdView.setLayoutParams(new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
		}
	}

	private Handler mAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AD_INIT:
				createAdView();
				break;
			case AD_SHOW:
				createAdView();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, msg.arg1 == AD_HEAD ? RelativeLayout.TRUE : 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, msg.arg1 == AD_HEAD ? 0 : RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mMainApp.mMainLayout.removeView(mAdView);
				mMainApp.mMainLayout.addView(mAdView, lp);
				Log.i(TAG, String.format("show ad, type %d, %s", mAdType, msg.arg1 == AD_HEAD ? "head" : "tail"));
				break;
			case AD_HIDE:
			case AD_FREE:
				if (mAdView != null) {
					mMainApp.mMainLayout.removeView(mAdView);
				}
				if (msg.what == AD_FREE) {
					mAdView = null;
				}
				break;
			}
		}
	};
}
