/*
 * On every scroll change, shifts the parallax view down by part of the scroll distance so it moves
 * slower than the content, and reports how far the content has scrolled as a percentage of that
 * view's height. The view comes from the parallaxView attribute after inflation or from
 * setParallaxView, and scrolling has no side effect until one is set.
 */
package com.rentano.xiaomaolv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.rentano.xiaomaolv.R;

/**
 * 详情页的 ScrollView：内容顶部的头部视图（parallaxView）比内容滚得慢，
 * 并把内容盖过头部的程度（头部高度的百分比）告诉 OnTranslateListener
 */
public class ScrollViewDetail extends ScrollView {
	private View mParallaxView;
	private int mParallaxViewId;
	// 头部跟着内容移动的比例，0.5 即内容滚 100px 头部只移 50px
	private float mScrollFactor;
	private OnTranslateListener mOnTranslateListener;

	public interface OnTranslateListener {
		void onTranslate(int percent);
	}

	public ScrollViewDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ParallaxScrollView);
		mParallaxViewId = a.getResourceId(
				R.styleable.ParallaxScrollView_parallaxView, 0);
		// Defaults to 0.5 when the attribute is absent; 1 makes the header move with the content
		// and 0 pins it in place.
		mScrollFactor = a.getFloat(R.styleable.ParallaxScrollView_scrollFactor,
				0.5f);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mParallaxViewId != 0) {
			// Only this view's own hierarchy is searched, so the header must sit inside it.
			mParallaxView = findViewById(mParallaxViewId);
		}
	}

	public void setParallaxView(View view) {
		mParallaxView = view;
	}

	public void setOnTranslateListener(OnTranslateListener listener) {
		mOnTranslateListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mParallaxView == null) {
			return;
		}
		// 头部在内容里，往下补回一部分滚动距离，看起来就滚得慢
		mParallaxView.setTranslationY(t * (1 - mScrollFactor));
		// A height of 0, as before layout, is skipped to avoid dividing by zero.
		if (mOnTranslateListener != null && mParallaxView.getHeight() > 0) {
			// Integer percent with no upper bound, e.g. a scroll of 150 over a 300 px header gives
			// 50, and a scroll of 600 gives 200.
			mOnTranslateListener.onTranslate(t * 100 / mParallaxView.getHeight());
		}
	}
}
