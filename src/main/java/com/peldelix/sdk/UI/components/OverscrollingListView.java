package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list that can be dragged past its start and its end. The view given for that end (before or
 * after, either may be null) is revealed by the drag and told how many pixels show; on release it
 * decides how many stay open while its action runs, until it calls onOverscrollActionDone.
 *
 * The before view and any floating views share one header row, so with a before view the adapter's
 * items start at position 1, and without one at position 0.
 */
public class OverscrollingListView extends ListView {

    public interface OnOverscrollListener {
        void onVisiblePixelsChanged(int pixels);

        /**
         * Returns the height to keep open while the action runs; 0 closes the view at once.
         */
        int onReleasedAt(int pixels, OnOverscrollActionDoneListener listener);
    }

    public interface OnOverscrollActionDoneListener {
        void onOverscrollActionDone();
    }

    private Edge start;
    private Edge end;
    private LinearLayout startContainer;
    private float lastY;
    /**
     * True once a drag of this gesture moved an overscroll view instead of the list.
     */
    private boolean pulling;

    public OverscrollingListView(Context context, View before, View after) {
        super(context);

        setOverScrollMode(OVER_SCROLL_NEVER);

        if (before != null) {
            start = new Edge(before);
            getStartContainer().addView(before);
        }
        if (after != null) {
            end = new Edge(after);
            // The footer is a container too: a list row with height 0 would be measured at its
            // content's height, a child of a LinearLayout is not.
            LinearLayout endContainer = new LinearLayout(context);
            endContainer.setOrientation(LinearLayout.VERTICAL);
            endContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            endContainer.addView(after);
            addFooterView(endContainer, null, false);
        }
    }

    /**
     * Adds a view that scrolls with the start of the list, below the before view. It takes no list
     * position of its own.
     */
    public void addFloatingViewAtStart(View view) {
        getStartContainer().addView(view);
    }

    private LinearLayout getStartContainer() {
        if (startContainer == null) {
            startContainer = new LinearLayout(getContext());
            startContainer.setOrientation(LinearLayout.VERTICAL);
            startContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            addHeaderView(startContainer, null, false);
        }
        return startContainer;
    }

    /**
     * Rows take the touch down when they are clickable, so the list sees it only here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        lastY = event.getY();
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Half the finger's distance, so the view resists the drag.
                float delta = (y - lastY) / 2;
                lastY = y;

                if (start != null && start.pull(delta, isAtStart())) {
                    pulling = true;
                    return true;
                }
                if (end != null && end.pull(-delta, isAtEnd())) {
                    // The footer grows downwards, so the list follows it to keep it in sight.
                    setSelectionFromTop(getCount() - 1, getHeight() - end.pixels);
                    pulling = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (start != null) {
                    start.release();
                }
                if (end != null) {
                    end.release();
                }
                if (pulling) {
                    // The list never saw the drag, so it would take the release for a tap on a
                    // row. It gets a cancel instead.
                    pulling = false;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
            }
            default:
                lastY = y;
        }

        return super.onTouchEvent(event);
    }

    private boolean isAtStart() {
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop();
    }

    private boolean isAtEnd() {
        return getLastVisiblePosition() == getCount() - 1 && getChildCount() > 0 && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    /**
     * One overscroll view and its visible height. While its action runs (held) it ignores drags.
     */
    private class Edge implements OnOverscrollActionDoneListener {
        private View view;
        private OnOverscrollListener listener;
        private int pixels;
        private float pulled;
        private boolean held;

        Edge(View view) {
            this.view = view;
            listener = (OnOverscrollListener) view;
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }

        /**
         * Grows or shrinks the view by the drag. A drag starts only at the list's edge and moving
         * outwards; once open, the view takes every move until it is closed again.
         */
        boolean pull(float delta, boolean atEdge) {
            if (held || (pixels == 0 && (!atEdge || delta <= 0))) {
                return false;
            }

            pulled = Math.max(0, pulled + delta);
            setPixels((int) pulled);
            listener.onVisiblePixelsChanged(pixels);
            return true;
        }

        void release() {
            if (held || pixels == 0) {
                return;
            }

            // The listener may finish its action before it returns, which closes the view.
            held = true;
            int open = listener.onReleasedAt(pixels, this);
            if (held) {
                if (open > 0) {
                    setPixels(open);
                } else {
                    onOverscrollActionDone();
                }
            }
        }

        @Override
        public void onOverscrollActionDone() {
            held = false;
            pulled = 0;
            setPixels(0);
        }

        private void setPixels(int pixels) {
            this.pixels = pixels;
            view.getLayoutParams().height = pixels;
            view.requestLayout();
        }
    }
}
