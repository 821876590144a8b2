/*
 * A ViewPager over caller-supplied ImageViews with one indicator dot per page; setData must run
 * after onCreateView because it uses the inflated pager and dot layout. Auto-play posts a runnable
 * on a Handler every 4 s that advances one page and wraps to the first only when cycling is on.
 * Any page change restarts that delay in onPageSelected. Clicks and page changes reach the
 * CycleBannerItemListener with the page index, and onDestroyView removes the runnable so it stops
 * using the pager.
 */
package com.talrinor.cyclebanner.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrinor.cyclebanner.R;
import com.talrinor.cyclebanner.adapter.CycleBannerItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：放在布局里的 Fragment，一个 ViewPager 加一排指示点
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	// 自动轮播的间隔
	private static final int TIME = 4000;

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Replaced as a whole by setData, and the adapter reads this field each time it is called.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> indicators = new ArrayList<ImageView>();
	private CycleBannerItemListener mListener;
	/**
	 * Drawable ids for the unselected and selected dots, which setIndicatorPointStyle can change.
	 */
	private int pointOff = R.drawable.icon_point;
	private int pointOn = R.drawable.icon_point_pre;
	private boolean isCycle = false;
	private boolean isAutoRunning = false;
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the loop, and setAutoRunning(true) or a page change
			// starts it again.
			if (!isAutoRunning || imageViews.size() < 2) {
				return;
			}
			int next = viewPager.getCurrentItem() + 1;
			// Without isCycle the last page stays put, but the runnable keeps reposting and
			// checking every 4 s.
			if (next < imageViews.size()) {
				viewPager.setCurrentItem(next);
			} else if (isCycle) {
				// 最后一页之后回到第一页
				viewPager.setCurrentItem(0);
			}
			handler.postDelayed(this, TIME);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_content,
				container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view
				.findViewById(R.id.layout_viewpager_indicator);
		viewPager.setOnPageChangeListener(this);
		return view;
	}

	/**
	 * 设置轮播的图片，从第 showPosition 页开始显示
	 */
	public void setData(List<ImageView> views, int showPosition) {
		// The list is kept by reference, and its views become the pages themselves.
		imageViews = views;
		indicators.clear();
		indicatorLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			// Copied into a final local so that each click listener reports its own index.
			final int position = i;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(v, position);
					}
				}
			});
			// Inflated against the parent for its layout params, but attached by hand on the next
			// line.
			ImageView point = (ImageView) LayoutInflater.from(getActivity())
					.inflate(R.layout.view_cycle_viewpager_indicator,
							indicatorLayout, false);
			indicatorLayout.addView(point);
			indicators.add(point);
		}
		// A new adapter on each call makes the pager drop the old pages.
		viewPager.setAdapter(new BannerAdapter());
		viewPager.setCurrentItem(showPosition);
		// Updates the dots directly, whether or not setCurrentItem triggered onPageSelected.
		setIndicator(showPosition);
	}

	/** 自动轮播到最后一页后是否回到第一页 */
	public void setCycle(boolean cycle) {
		isCycle = cycle;
	}

	/** 是否每隔几秒自动翻页 */
	public void setAutoRunning(boolean autoRunning) {
		isAutoRunning = autoRunning;
		handler.removeCallbacks(runnable);
		if (autoRunning) {
			handler.postDelayed(runnable, TIME);
		}
	}

	/** 指示点未选中和选中时的图片 */
	public void setIndicatorPointStyle(int off, int on) {
		pointOff = off;
		pointOn = on;
		// Repaints the dots at once for the current page.
		setIndicator(viewPager.getCurrentItem());
	}

	/** 指示点的对齐方式，取 android.view.Gravity 的值，如 1 为水平居中 */
	public void setIndicatorGravity(int gravity) {
		indicatorLayout.setGravity(gravity);
	}

	public void setOnCycleBannerItemListener(CycleBannerItemListener listener) {
		mListener = listener;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.size(); i++) {
			// Exactly one dot shows pointOn for an index in range, and an index out of range
			// leaves all dots off.
			indicators.get(i).setImageResource(i == selected ? pointOn : pointOff);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setIndicator(position);
		if (isAutoRunning) {
			// 翻页后重新计时
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, TIME);
		}
		if (mListener != null) {
			// This lookup relies on the adapter's page count matching the list size.
			mListener.onImageSelected(imageViews.get(position), position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onDestroyView() {
		// Stops the auto-play loop before the views go away, while isAutoRunning keeps its value.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages are the ImageViews themselves, so comparing identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = imageViews.get(position);
			// A view can have only one parent, so destroyItem removes it and it can be added again
			// later.
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
