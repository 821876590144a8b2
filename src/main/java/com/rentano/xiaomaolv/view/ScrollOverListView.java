/*
 * A header view is added above the list and hidden by a negative top padding equal to its measured
 * height, and moving that padding toward 0 reveals it. onTouchEvent offers each move delta first
 * to the listener's onMotionMove, then to the pull-down logic (only at the top, when showRefresh
 * is set and not refreshing), then to the bottom pull-up check, and otherwise lets ListView
 * scroll. While dragging, the state moves DONE to PULL_TO_REFRESH to RELEASE_TO_REFRESH. Releasing
 * past the header height gives REFRESHING, which returns to DONE through onRefreshComplete.
 * canRefleash and showRefresh are static, so all instances share them.
 */
package com.rentano.xiaomaolv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentano.xiaomaolv.R;

/**
 * 带下拉刷新头部的 ListView：触摸到顶继续下拉时拉出头部，
 * 拉过头部高度后松手即置 canRefleash，并把触摸交给 OnScrollOverListener
 */
public class ScrollOverListView extends ListView {

	/** 头部被拉过自身高度后松手时置为 true，由 PullDownView 读取并清除 */
	public static boolean canRefleash = false;
	/** 头部是否可以拉出 */
	public static boolean showRefresh = true;

	// 手指移动距离与头部拉出距离之比
	private static final int RATIO = 2;

	/**
	 * These are the header states, and updateHead maps each one to the arrow, spinner and tip
	 * text.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private TextView mTipsTextView;
	private ProgressBar mProgressBar;
	/**
	 * Measured once in init, before layout, with unspecified specs, so it is the header's natural
	 * height.
	 */
	private int mHeadHeight;
	private int mState = DONE;
	// 下拉的累计距离
	private int mPullDistance;

	/**
	 * Raw screen Y of the last handled event, from which each delta is measured, so every path
	 * that consumes a move updates it.
	 */
	private int mLastY;
	/**
	 * Number of trailing items that may stay off screen when deciding the list has reached its
	 * end, where 0 means the last item must be visible.
	 */
	private int mBottomPosition;
	private OnScrollOverListener mOnScrollOverListener;

	public interface OnScrollOverListener {

		/** 到顶后继续下拉，返回 true 表示已处理 */
		boolean onListViewTopAndPullDown(int delta);

		/** 到底后继续上拉，返回 true 表示已处理 */
		boolean onListViewBottomAndPullUp(int delta);

		boolean onMotionDown(MotionEvent ev);

		/** 返回 true 时这次移动不再交给列表 */
		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	public ScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.list_pulldown_head, null);
		mArrowImageView = (ImageView) mHeadView
				.findViewById(R.id.head_arrowImageView);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mProgressBar = (ProgressBar) mHeadView
				.findViewById(R.id.head_progressBar);

		// The header is not attached yet, so it is measured by hand; without this
		// getMeasuredHeight would be 0 and the padding could not hide it.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		setHeadPadding(0);
		// isSelectable false keeps the header from being clicked as an item, though it still
		// counts in getCount at position 0.
		addHeaderView(mHeadView, null, false);
	}

	/**
	 * Must be set before the first touch reaches the view, since onTouchEvent calls it for every
	 * down, move and up.
	 */
	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	/**
	 * 最后 bottomPosition 项（如底部的加载更多）可见时即算到底
	 */
	public void setBottomPosition(int bottomPosition) {
		mBottomPosition = bottomPosition;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		// Also used when a short pull is released, so it resets everything a drag may have
		// changed.
		mState = DONE;
		mPullDistance = 0;
		setHeadPadding(0);
		updateHead();
	}

	// 头部拉出 pulled 像素：未拉时顶部内边距为负的头部高度，整个头部藏在列表上方
	private void setHeadPadding(int pulled) {
		mHeadView.setPadding(0, pulled - mHeadHeight, 0, 0);
	}

	private void updateHead() {
		mProgressBar.setVisibility(mState == REFRESHING ? View.VISIBLE : View.GONE);
		mArrowImageView.setVisibility(mState == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow flips 180 degrees once releasing would start a refresh.
		mArrowImageView.setRotation(mState == RELEASE_TO_REFRESH ? 180 : 0);
		if (mState == RELEASE_TO_REFRESH) {
			mTipsTextView.setText("松开刷新");
		} else if (mState == REFRESHING) {
			mTipsTextView.setText("正在刷新...");
		} else {
			mTipsTextView.setText("下拉刷新");
		}
	}

	private boolean isAtTop() {
		// The first child's top at or below the list's top padding means the list cannot scroll
		// further up, and an empty list counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private boolean isAtBottom() {
		int childCount = getChildCount();
		// Example: 20 items, mBottomPosition 1, first visible 12 and 7 children give 19 >= 19, and
		// the last child's bottom must also be inside the padded height.
		return childCount > 0
				&& getFirstVisiblePosition() + childCount >= getCount() - mBottomPosition
				&& getChildAt(childCount - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen Y, so the deltas do not depend on where the view itself sits.
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			if (mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta is a downward move.
			int delta = y - mLastY;
			if (mOnScrollOverListener.onMotionMove(ev, delta)) {
				mLastY = y;
				return true;
			}
			// 到顶下拉，或头部已拉出时往回推：由头部跟着手指走
			if (showRefresh && mState != REFRESHING && isAtTop()
					&& (delta > 0 || mPullDistance > 0)
					&& mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
				// Clamped at 0, so pushing back past the start hides the header and returns to
				// DONE instead of going negative.
				mPullDistance = Math.max(mPullDistance + delta, 0);
				// Example: with a 120 px header, a 300 px drag gives pulled 150 >= 120 and
				// RELEASE_TO_REFRESH, while a 200 px drag gives 100 and PULL_TO_REFRESH.
				int pulled = mPullDistance / RATIO;
				setHeadPadding(pulled);
				mState = mPullDistance == 0 ? DONE
						: pulled >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				updateHead();
				mLastY = y;
				return true;
			}
			// Upward moves at the end of the list go to the listener, which returns true if it
			// handled them.
			if (delta < 0 && isAtBottom()
					&& mOnScrollOverListener.onListViewBottomAndPullUp(delta)) {
				mLastY = y;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Captured before the branches below change the state.
			boolean pulled = mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH;
			if (mState == RELEASE_TO_REFRESH) {
				// 拉过了头部高度：停在完整露出的头部上刷新，直到 onRefreshComplete
				mState = REFRESHING;
				canRefleash = true;
				// A pull of exactly mHeadHeight makes the top padding 0, so the whole header
				// shows.
				setHeadPadding(mHeadHeight);
				updateHead();
			} else if (mState == PULL_TO_REFRESH) {
				// A short pull just collapses the header without refreshing.
				onRefreshComplete();
			}
			// Cleared on every up or cancel so that the next drag starts from 0.
			mPullDistance = 0;
			if (mOnScrollOverListener.onMotionUp(ev)) {
				mLastY = y;
				return true;
			}
			if (pulled) {
				// 拉头部的手势不算点击列表项
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Keeps the last Y current even when the event falls through to ListView.
		mLastY = y;
		return super.onTouchEvent(ev);
	}
}
