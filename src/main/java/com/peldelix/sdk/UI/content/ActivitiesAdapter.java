/*
 * Turns the ResourceFactory it shares with its owner into list rows, each a components.Activity
 * view that is reused through convertView. Items with an image list use a different view type from
 * those without. In comment-view mode, set through setCommentViewBehaviour, the first row is
 * configured apart from the rest, and a more-comments bar is chosen from the first item's comment
 * count.
 */
package com.peldelix.sdk.UI.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.resource.ResourceFactory;

public class ActivitiesAdapter extends BaseAdapter {

    private ResourceFactory<com.peldelix.sdk.resources.Activity> activities;
    private ContentView contentView;
    /**
     * False by default. Activities never sets it, so the feed always takes the else branch in
     * getView.
     */
    private boolean commentViewBehaviour;

    public ActivitiesAdapter(ContentView contentView, ResourceFactory<com.peldelix.sdk.resources.Activity> activities) {
        this.contentView = contentView;
        this.activities = activities;
    }

    public void setCommentViewBehaviour(boolean enableBehaviour) {
        commentViewBehaviour = enableBehaviour;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public com.peldelix.sdk.resources.Activity getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which is 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks items with an image list. Because the list recycles rows only within one
        // type, a reused row always matches its item's layout kind.
        return activities.get(position) instanceof com.peldelix.sdk.resources.Activity ? (activities.get(position).getActivityBasic().hasImageList() ? 1 : 0) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.peldelix.sdk.UI.components.Activity activity;
        if (convertView == null) {
            activity = new com.peldelix.sdk.UI.components.Activity(parent.getContext(), contentView);
        } else {
            // The cast relies on every recycled view having been built by this method.
            activity = (com.peldelix.sdk.UI.components.Activity) convertView;
        }
        activity.setResource(activities.get(position));
        if (commentViewBehaviour) {
            activity.disableClick();
            // Row 0 gets the second flag set and every other row gets the first flag set.
            activity.setCommentsViewBehaviour(position != 0, position == 0);
            activity.setMaxLinesLimit(false);
            // The bar is considered only when the first item reports more than 4 comments. For
            // example, with 10 reported and 6 items loaded, 5 < 10 gives showMore true, and the
            // bar shows unless the row's getCommentsViewBehaviour() returns true.
            if (activities.get(0).getCommentsSummary().getNumberOfComments() > 4) {
                boolean showMore = (activities.size() - 1 < activities.get(0).getCommentsSummary().getNumberOfComments());
                activity.showMoreCommentsBar(showMore && !activity.getCommentsViewBehaviour());
            }
        } else {
            // Resets the mode on recycled rows that may have been set up in comment mode.
            activity.setCommentsViewBehaviour(false, false);
            activity.setMaxLinesLimit(true);
        }
        return activity;
    }

}
