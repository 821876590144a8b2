/*
 * Wraps a ScrollOverListView in a vertical LinearLayout and adds a footer for loading further
 * pages. Reaching the bottom with auto-load on, or tapping the footer, sets isLoadingMore and
 * calls onMore. Lifting the finger after the list has set its refresh flag calls onRefresh.
 * Callers end each load with a notify method, which posts a message to mUIHandler so the footer or
 * header is reset on the handler's thread. Header visibility is held in static fields of
 * ScrollOverListView, so it is shared by every instance.
 */
package com.rentano.xiaomaolv.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;

public class PullDownView extends LinearLayout implements
		ScrollOverListView.OnScrollOverListener {

	/**
	 * Message codes for mUIHandler; the three values only need to differ from one another.
	 */
	private final static int WHAT_DID_MORE = 6008;
	private final static int LAST_WHAT_DID_MORE = 6009;
	private final static int WHAT_DID_REFRESH = 6010;

	private ScrollOverListView mListView;
	private OnPullDownListener mOnPullDownListener;
	// variable for footer loading more
	private boolean isLoadingMore = false;

	private RelativeLayout mFooterView;
	private boolean enableAutoLoadMore = false;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;

	// pull distance threshold in px, measured from the last motion down
	private static final int START_PULL_DEVIATION = 50;
	private boolean mIsPullUpDone;
	private float mMotionDownLastY;

	/**
	 * Handles the notify messages. Clearing isLoadingMore here is what allows the next load-more
	 * to start, whether it comes from a tap or from reaching the bottom.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_MORE:
				isLoadingMore = false;
				mFooterTextView.setText("更多");
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			case LAST_WHAT_DID_MORE:
				isLoadingMore = false;
				mFooterTextView.setText("没有更多了");
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			case WHAT_DID_REFRESH:
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	public PullDownView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);

	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);

	}

	public PullDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public interface OnPullDownListener {

		public void onRefresh();

		public void onMore();
	}

	/**
	 * Call after a page loads and more remain; the footer goes back to its "更多" label.
	 */
	public void notifyGetMoreSucc() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	/**
	 * Call after the last page. The footer then says nothing more is available, but
	 * enableAutoLoadMore is left unchanged, so a later pull-up can still call onMore.
	 */
	public void notifyGetLastPageSucc() {
		mUIHandler.sendEmptyMessage(LAST_WHAT_DID_MORE);
	}

	public void notifyHeaderRefreshFinish() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * When enabling, num is passed to the list's setBottomPosition. When disabling, the footer
	 * label is reset so loading happens only on a tap.
	 */
	public void enableAutoFetchMore(boolean enable, int num) {
		if (enable) {
			mListView.setBottomPosition(num);
			mFooterLoadingView.setVisibility(View.GONE);
		} else {
			mFooterTextView.setText("获取更多");
			mFooterLoadingView.setVisibility(View.GONE);
		}
		this.enableAutoLoadMore = enable;
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		mFooterView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.list_pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);

		// Tap-to-load is guarded by isLoadingMore, so repeated taps start only one load until a
		// notify method clears the flag.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isLoadingMore) {
					isLoadingMore = true;
					mFooterTextView.setText("加载中...");
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);

		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(null);
		mListView.setSelector(R.color.transparent);
		mListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		mListView.addFooterView(mFooterView);
		// A no-op listener keeps the onMore and onRefresh calls valid before setOnPullDownListener
		// is called.
		mOnPullDownListener = new OnPullDownListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onMore() {

			}
		};
	}

	/**
	 * Counts the visible data rows, excluding footers, and compares them with the total data rows,
	 * so auto-load fires only when the list is longer than the screen. For example, with positions
	 * 0 to 10 visible, one footer and 10 items, count is 10 and total is 10, which gives false;
	 * with 25 items the result is true.
	 */
	private boolean isFillScreenItem() {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		last -= mListView.getFooterViewsCount();
		int count = last - first + 1;

		int total = mListView.getCount();
		total -= mListView.getFooterViewsCount();
		return count < total;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		return true;
	}

	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		// If auto-load is off or a load is already running, false is returned and nothing starts.
		if (!enableAutoLoadMore || isLoadingMore) {
			return false;
		}
		if (isFillScreenItem()) {
			isLoadingMore = true;
			mFooterTextView.setText("加载更多中...");
			mFooterLoadingView.setVisibility(View.VISIBLE);
			mOnPullDownListener.onMore();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		// Returns true for moves within START_PULL_DEVIATION of the touch-down point and false
		// beyond it. For example, a touch-down at 300 followed by a move to 340 is 40 px and
		// returns true, while a move to 360 is 60 px and returns false.
		if (mIsPullUpDone
				|| (int) Math.abs(ev.getRawY() - mMotionDownLastY) < START_PULL_DEVIATION) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		// canRefleash is a static flag on ScrollOverListView. It is cleared before onRefresh, so
		// one release triggers at most one refresh.
		if (ScrollOverListView.canRefleash == true) {
			ScrollOverListView.canRefleash = false;

			mOnPullDownListener.onRefresh();
		}
		return false;
	}

	/**
	 * 隐藏头部
	 */
	public void setHideHeader() {
		// The field is static, so this hides the header for every ScrollOverListView.
		ScrollOverListView.showRefresh = false;
	}

	/**
	 * 显示头部
	 */
	public void setShowHeader() {
		ScrollOverListView.showRefresh = true;
	}

	/**
	 * 隐藏脚部
	 */
	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		// Hiding the footer also turns auto-load off; the 1 has no effect when disabling.
		enableAutoFetchMore(false, 1);
	}

	public void removeFooter() {
		// Removes the footer from the list entirely; setShowFooter only changes visibility and
		// does not add it back.
		mListView.removeFooterView(mFooterView);
		enableAutoFetchMore(false, 1);
	}

	/**
	 * 显示脚部
	 */
	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		// Turns auto-load back on with a bottom position of 1.
		enableAutoFetchMore(true, 1);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

}
