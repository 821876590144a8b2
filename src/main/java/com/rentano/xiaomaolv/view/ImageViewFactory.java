/*
 * Builds an ImageView that shows one drawable resource stretched with FIT_XY to fill its bounds,
 * ignoring the aspect ratio.
 */
package com.rentano.xiaomaolv.view;

import android.content.Context;
import android.widget.ImageView;

public class ImageViewFactory {

	/**
	 * 显示一张本地图片的 ImageView（铺满）
	 */
	public static ImageView getImageViewDrawabelSource(Context context, int drawable) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(drawable);
		return imageView;
	}
}
