package com.vellavik.commonsdk;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * 通过资源ID添加图片
 * 
 *
 */
public class KZResSplash extends KZBaseImageSplash {

	private int resourceId;

	public KZResSplash(View parent, ImageView image, int resourceId) {
		super(parent, image);
		this.resourceId=resourceId;
	}

	@Override
	void loadImage(Activity activity, ImageView image, LoadSplashCallback callback) {
		image.setImageResource(resourceId);
		callback.onLoadSuccess();
	}


}
