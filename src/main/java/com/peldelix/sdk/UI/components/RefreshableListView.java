package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks its listener for newer items when the user drags down at the top of the list, and for
 * older items when the user drags up at its bottom. Only one request is made at a time, until
 * requestComplete() is called.
 */
public class RefreshableListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
	private boolean isLoading = false;
	private boolean isTop;
	private boolean isBottom;
	private int currentScrollState;
	private float lastY;

	private OnRefreshListener onRefreshListener;

	public RefreshableListView(Context context) {
		super(context);
		// It is added to its parent without layout params, so it brings its own.
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setCacheColorHint(0);
		this.setDividerHeight(0);
		this.setOnTouchListener(this);
		this.setOnScrollListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float currentY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_MOVE && !isLoading && onRefreshListener != null && currentScrollState != SCROLL_STATE_IDLE) {
			final float dy = currentY - lastY;
			// A finger moving down at the top asks for newer items, moving up at the bottom for
			// older ones. A list short enough to show whole is at both ends.
			if (isTop && dy > 0) {
				isLoading = true;
				onRefreshListener.onLoadNewer();
			} else if (isBottom && dy < 0) {
				isLoading = true;
				onRefreshListener.onLoadOlder();
			}
		}
		lastY = currentY;
		// Returning false lets ListView still handle the touch and scroll.
		return false;
	}

	public void requestComplete() {
		isLoading = false;
	}

	@Override
	public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
		this.currentScrollState = scrollState;
	}

	@Override
	public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		isTop = firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		isBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	public static interface OnRefreshListener {
		public void onLoadNewer();

		public void onLoadOlder();

		public void onAutoRefreshComplete(int count);

		public void isStart();
	}

	public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
}
