package com.talrinor.adapter;

import android.view.View;

/**
 * 列表中一行的视图：由 CommonAdapter 为每个行视图创建一次
 */
public interface AdapterItem<T> {

	/** 这一行的布局 */
	int getLayoutResId();

	/** 布局刚创建时找出其中的控件 */
	void onBindViews(View root);

	/** 布局刚创建时设置一次监听等 */
	void onSetViews();

	/** 每次显示数据时调用 */
	void onUpdateViews(T model, int position);
}
