package com.vellavik.commonsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellavik.android.d61mc.R;

/**
 * 闪屏Activity基类：全屏显示背景色和闪屏图片，播放完毕后调用onSplashStop()
 *
 */
public abstract class KZSplashActivity extends Activity {

	/**
	 * 闪屏的背景颜色
	 */
	public abstract int getBackgroundColor();

	/**
	 * 闪屏播放完毕
	 */
	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(getBackgroundColor());
		ImageView image = new ImageView(this);
		layout.addView(image);
		setContentView(layout);

		KZSplashSequence sequence = new KZSplashSequence();
		sequence.addSplash(new KZResSplash(layout, image, R.drawable.splash));
		sequence.play(this, new KZSplashListener() {

			@Override
			public void onFinish() {
				onSplashStop();
			}
		});
	}

}
