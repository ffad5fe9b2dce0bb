/*
 * Shows a parent activity followed by its comments in a scrolling list that can load newer or
 * older pages of comments. All rows share one ResourceFactory: the parent always sits at index 0
 * and comments fill indices 1 and up in order, oldest first. loadMore sends a GetComments
 * operation keyed on the newest or oldest comment GUID seen so far, and its success callback
 * merges the results and updates both cursors. The refresh listener callbacks and the
 * LOAD_MORE_COMMENTS bus event both route into loadMore, and onDestroy must be called to detach
 * the bus observer.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;

import com.peldelix.sdk.UI.content.ActivitiesAdapter;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetComments;
import com.peldelix.sdk.resource.ResourceFactory;

@SuppressLint("ViewConstructor")
public class CommentList extends LoadMoreListView implements LoadMoreListView.OnRefreshListener {

    /**
     * Adapter backed by the activities factory below, so changes to the factory show up after
     * notifyDataSetChanged.
     */
    private ActivitiesAdapter adapter;
    private com.peldelix.sdk.resources.Activity activity;
    /**
     * Parent activity at index 0, comments from index 1 on; the index 1 and size - 1 lookups in
     * loadMore rely on this layout.
     */
    private ResourceFactory<com.peldelix.sdk.resources.Activity> activities;
    /**
     * GUID of the last row, used as the cursor for fetching newer comments; stays null until the
     * first successful load returns at least one comment.
     */
    private String newestID;
    /**
     * GUID of the row at index 1, used as the cursor for fetching older comments.
     */
    private String oldestID;
    /**
     * Set while a GetComments request is out, so overlapping calls to loadMore are ignored rather
     * than queued.
     */
    private boolean loading = false;

    /**
     * Bus observer that fetches older comments whenever a LOAD_MORE_COMMENTS event is posted.
     */
    private EventObserver loadMoreCommentsObserver = new EventObserver(true) {
        @Override
        public void onReceive(Event.Type event, Object data) {
            loadMore(false, false);
        }
    };

    public CommentList(Context context, com.peldelix.sdk.UI.content.Activity parent, com.peldelix.sdk.resources.Activity activity, boolean scrollToBottom) {
        super(context);

        this.activity = activity;

        //append parent activity to a list
        activities = new ResourceFactory<>(com.peldelix.sdk.resources.Activity.class);
        // Seeds the list with the parent so it renders as the first row before any comments
        // arrive.
        activities.add(activity);

        setOnRefreshListener(this);

        //load newer comments
        adapter = new ActivitiesAdapter(parent, activities);
        adapter.setCommentViewBehaviour(true);
        setAdapter(adapter);
        // First load asks for newer comments with a null newestID cursor.
        loadMore(true, scrollToBottom);

        Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.LOAD_MORE_COMMENTS}, loadMoreCommentsObserver);
    }

    /**
     * Fetches a page of newer or older comments; if a request is already running, the call does
     * nothing.
     */
    public void loadMore(final boolean newer, final boolean scrollToBottom) {
        if (!loading) {
            loading = true;

            final GetComments operation;
            if (newer) {
                operation = new GetComments(activity.getActivityBasic().getGuid(), newestID, true);
            } else {
                operation = new GetComments(activity.getActivityBasic().getGuid(), oldestID, false);
            }

            //load comments into the list
            operation.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase op) {
                    loading = false;
                    if (newer) {
                        activities.append(operation.comments);
                    } else {
                        // Older comments go in just after the parent. For example, [parent, c1,
                        // c2] plus [a, b] becomes [parent, a, b, c1, c2], giving oldestID a and
                        // newestID c2.
                        activities.addAll(1, operation.comments);
                    }
                    // Only recompute the cursors when at least one comment is present, so a
                    // parent-only list keeps its previous IDs.
                    if (activities.size() > 1) {
                        newestID = activities.get(activities.size() - 1).getActivityBasic().getGuid();
                        oldestID = activities.get(1).getActivityBasic().getGuid();
                    }
                    loading = false;
                    requestComplete();
                    // Refreshing and scrolling are posted so they run after the current callback
                    // finishes.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    if (scrollToBottom) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setSelection(getAdapter().getCount() - 1);
                            }
                        });
                    }
                }

                @Override
                protected void onFailure(OperationBase op) {
                    // Clearing the flag on failure lets the next loadMore call try again.
                    loading = false;
                }
            });
            OperationHandler.getInstance().sendOperation(operation);
        }
    }

    /**
     * Called when the screen is destroyed, so a later LOAD_MORE_COMMENTS no longer reaches this
     * list.
     */
    public void onDestroy() {
        Bus.getInstance().removeObserver(loadMoreCommentsObserver);
    }

    @Override
    public void onLoadMoreClicked() {
        loadMore(false, false);
    }

    @Override
    public void onLoadNewer() {
        loadMore(true, false);
    }

    @Override
    public void onRequestComplete() {
    }

    @Override
    public void onLoadOlder() {
    }

    @Override
    public void onLoadMoreFinished() {
    }

}
