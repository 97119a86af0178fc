package com.vellavik.commonsdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片闪屏：加载图片，显示一段时间后隐藏
 *
 */
public abstract class KZBaseImageSplash implements KZSplash {

	/** 图片显示的时长 */
	private static final long SHOW_TIME = 2000;

	private View parent;

	private ImageView image;

	public KZBaseImageSplash(View parent, ImageView image) {
		this.parent = parent;
		this.image = image;
	}

	/**
	 * 加载要显示的图片，加载完毕后调用callback.onLoadSuccess()
	 */
	abstract void loadImage(Activity activity, ImageView image, LoadSplashCallback callback);

	@Override
	public void play(final Activity activity, final KZSplashListener listener) {
		loadImage(activity, image, new LoadSplashCallback() {

			@Override
			public void onLoadSuccess() {
				parent.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				new Handler(activity.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						image.setVisibility(View.INVISIBLE);
						listener.onFinish();
					}
				}, SHOW_TIME);
			}
		});
	}

}
