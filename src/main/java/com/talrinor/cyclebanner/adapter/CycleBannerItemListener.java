package com.talrinor.cyclebanner.adapter;

import android.view.View;

/**
 * 轮播图的点击和翻页回调
 */
public interface CycleBannerItemListener {

	/** 点击了第 position 页 */
	void onImageClick(View imageView, int position);

	/** 翻到了第 position 页 */
	void onImageSelected(View imageView, int position);
}
