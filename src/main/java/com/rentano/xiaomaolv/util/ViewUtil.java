/*
 * Stops the frame animation on the loading view's loadingIV image, and leaves any drawable that is
 * not an AnimationDrawable alone, so a static image is unaffected.
 */
package com.rentano.xiaomaolv.util;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.rentano.xiaomaolv.R;

/**
 * View帮助类
 */
public class ViewUtil {

	/** 停止加载页(include_loading_view)的帧动画 */
	public static void stopLoadingAnim(View loadingView) {
		ImageView loadingIV = (ImageView) loadingView.findViewById(R.id.loadingIV);
		Drawable d = loadingIV.getDrawable();
		if (d instanceof AnimationDrawable)
			((AnimationDrawable) d).stop();
	}
}
