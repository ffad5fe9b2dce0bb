/*
 * A list view that notices an upward drag while its last rows are visible and asks its listener
 * for newer content, once per load. The scroll callbacks keep two fields current: whether the end
 * of the list is showing and the latest scroll state. The touch listener combines those with the
 * drag direction. isLoading stays set until requestComplete is called, so each load must end with
 * that call before the next can start. The listener has to be set before a drag can reach the end.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {
	private boolean isLoading = false;
	/**
	 * Display density, read once in the constructor and used by scale().
	 */
	private float scale;
	private boolean isBottom;
	private int currentScrollState;
	private float lastY;

	private OnRefreshListener onRefreshListener;

	public LoadMoreListView(Context context) {
		super(context);
		scale = context.getResources().getDisplayMetrics().density;
		// A zero height with weight 1 makes the list fill whatever vertical space is left in a
		// vertical LinearLayout parent.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		this.setCacheColorHint(0);
		this.setDividerHeight(0);
		this.setOnTouchListener(this);
		this.setOnScrollListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final float currentY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				final float dy = currentY - lastY;
				// A negative dy means the finger moved up. The scroll-state check ignores moves
				// while the list is idle.
				if (!isLoading && isBottom && dy < 0 && currentScrollState != SCROLL_STATE_IDLE) {
					isLoading = true;
					onRefreshListener.onLoadNewer();
				}
			}
		}
		// Updated on every event, including ACTION_DOWN, so the first move is measured from where
		// the touch began.
		lastY = currentY;
		// Returning false leaves the event to the list itself, so normal scrolling still happens.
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
		// Example: first 10, visible 5, total 15 gives 15 >= 15, so the list is at the bottom. An
		// empty list (0 + 0 >= 0) also counts as the bottom.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
	}

	protected int scale(final int i) {
		// Rounds to the nearest pixel. Example: 3 at density 1.5 gives 4.5 + 0.5, which truncates
		// to 5.
		return (int) (i * scale + 0.5);
	}

	/**
	 * Of these callbacks, this class only calls onLoadNewer.
	 */
	public static interface OnRefreshListener {
		public void onLoadNewer();

		public void onLoadOlder();

		public void onLoadMoreClicked();

		public void onLoadMoreFinished();

		public void onRequestComplete();
	}

	public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
}
