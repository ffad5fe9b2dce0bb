/*
 * Shows a scrolling feed of activity items, with a post box at the start of the list, and loads
 * pages of up to 15 items through GetDiscussions. It keeps guid cursors for the newest and oldest
 * loaded item. The first onResume, a pull past either edge, a REFRESH_ACTIVITIES bus event and a
 * successful post all end in loadMore, which the loading flag limits to one request at a time.
 * Results are prepended or appended to the ResourceFactory that ActivitiesAdapter also reads, and
 * an empty view shows a placeholder when no items are loaded. onDestroy must run to unregister the
 * bus observer added in the constructor.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.components.LoadingIndicator;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Authenticator;
import com.peldelix.sdk.util.TypefaceManager;

@SuppressLint("ViewConstructor")
public class Activities extends ContentView {

    /**
     * Reports how many items one loadMore call added; the count is 0 when the request failed or
     * was skipped because another load was running.
     */
    private interface OnLoadMoreCompleteListener {

        public void onLoadMoreComplete(int added);

    }

    /**
     * Header or footer shown while the list is pulled past an edge: before=true serves the top
     * edge and loads newer items, false serves the bottom edge and loads older ones.
     */
    private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {

        private TextView textView;
        private LoadingIndicator progressBar;
        /**
         * Trigger distance in pixels (64 scaled). It is also the height of the text row and the
         * progress row, and the value onReleasedAt returns when it starts a load.
         */
        private int point;
        private boolean before;

        public OverscrollView(Context context, boolean before) {
            super(context);
            this.before = before;
            point = scale(64);
            setOrientation(LinearLayout.VERTICAL);
            // Bottom gravity for the top view and top gravity for the bottom view keep the rows
            // against the edge of the list that is being pulled.
            setGravity(before ? Gravity.BOTTOM : Gravity.TOP);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, point);
            textView = new TextView(context);
            textView.setLayoutParams(layoutParams);
            textView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_OVERSCROLL_FONT_SIZE));
            textView.setTextColor(Colors.TXT_OVERSCROLL_FONT_COLOR);
            textView.setGravity(Gravity.CENTER);
            addView(textView);
            layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, point);
            progressBar = new LoadingIndicator(getContext());
            progressBar.setLayoutParams(layoutParams);
            progressBar.setPadding(scale(16), scale(16), scale(16), scale(16));
            progressBar.setVisibility(View.GONE);
            addView(progressBar);
        }

        @Override
        public void onVisiblePixelsChanged(int pixels) {
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (pixels < point) {
                textView.setText(before ? Localisation.getStrings().PullDownToRefresh : Localisation.getStrings().PullUpToLoadMore);
            } else {
                textView.setText(before ? Localisation.getStrings().ReleaseToRefresh : Localisation.getStrings().ReleaseToLoadMore);
            }
        }

        @Override
        public int onReleasedAt(int pixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
            if (pixels >= point) {
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadMore(before, 15, new OnLoadMoreCompleteListener() {

                    @Override
                    public void onLoadMoreComplete(int added) {
                        progressBar.setVisibility(View.GONE);
                        // Only after newer items arrive at the top edge: moves the list to
                        // position added + 1 at point pixels from the top. For example, with 15
                        // added it moves to position 16, so the rows already shown stay in view.
                        if (added > 0 && before) {
                            overscrollingListView.setSelectionFromTop(added + 1, point);
                        }
                        // Posting defers the done callback to the list's message queue, so it runs
                        // after the selection change.
                        overscrollingListView.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onOverscrollActionDone();
                            }

                        });
                    }

                });
                return point;
            }
            return 0;
        }

    }

    private ActivitiesAdapter discussionAdapter;
    /**
     * Loaded activities, newest first: newer pages are prepended and older pages are appended. The
     * adapter reads this same instance.
     */
    private ResourceFactory<com.peldelix.sdk.resources.Activity> activities = new ResourceFactory<com.peldelix.sdk.resources.Activity>(com.peldelix.sdk.resources.Activity.class);

    private OverscrollingListView overscrollingListView;
    /**
     * Makes only the first onResume trigger a refresh.
     */
    private boolean initialized;
    /**
     * True while a GetDiscussions request is out. It blocks overlapping loads. The post flow does
     * not set it; it only uses the setLoading indicator.
     */
    private boolean loading;
    /**
     * Guid cursors of the last and first items. Null means the list has nothing yet, and the
     * request is then sent with a null cursor.
     */
    private String oldestID;
    private String newestID;
    private String group;
    private Discuss postActivity;
    /**
     * Tags go only on posted activities, while group only filters GetDiscussions.
     */
    private String tags;
    /**
     * Field initializers run after super(), so getContext() is usable here, and this is set before
     * the constructor builds the OverscrollView instances that read it.
     */
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    private EmptyView emptyView;
    private Input input;

    public Activities(Context context) {
        // Neither a group filter nor tags are used.
        this(context, null, null);
    }

    public Activities(Context context, String group, String tags) {
        super(context);

        setTitle(Localisation.getStrings().ActivityTitle);
        this.group = group;
        this.tags = tags;

        discussionAdapter = new ActivitiesAdapter(this, activities);

        // Height 0 with weight 1 makes the frame take all vertical space left in the static
        // layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        FrameLayout discussionsLayout = new FrameLayout(context);
        discussionsLayout.setLayoutParams(layoutParams);
        addStaticView(discussionsLayout);

        // Added before the list, so it sits beneath the list in the same FrameLayout.
        emptyView = new EmptyView(context);
        emptyView.setVisibility(View.GONE);
        discussionsLayout.addView(emptyView);

        FrameLayout.LayoutParams listLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overscrollingListView = new OverscrollingListView(context, new OverscrollView(context, true), new OverscrollView(context, false));
        overscrollingListView.setLayoutParams(listLayoutParams);
        overscrollingListView.setCacheColorHint(0);
        overscrollingListView.setDivider(null);
        overscrollingListView.setAdapter(discussionAdapter);
        discussionsLayout.addView(overscrollingListView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        input = new Input(getContext(), Localisation.getStrings().ActivityPostPlaceholder, new Input.OnSubmitListener() {

            @Override
            public void onSubmit(final Input input, String text) {
                // Offline submissions show an error and post nothing. When isPostEnabled() is
                // false, the submit is ignored silently.
                if (!OperationHandler.connectivity) {
                    ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                } else if (input.isPostEnabled()) {
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {

                        @Override
                        public void onAuthenticatedUser() {
                            // Disabling the input blocks a second submit until success or failure
                            // enables it again.
                            input.setEnabled(false);
                            postActivity = new Discuss();
                            postActivity.comment = input.getText().trim();
                            // The post targets the game entity held in the session.
                            postActivity.target = session.get(Session.Entity.Type.GAME).getGuid();
                            postActivity.tags = tags;
                            postActivity.setObserver(new OperationObserver(true) {

                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    setLoading(false);
                                    input.clear();
                                    input.setEnabled(true);
                                    // Fetches newer items so the new post appears at the top. This
                                    // goes through loadMore, so it does nothing if a load is
                                    // already running.
                                    loadMore(true, 15, null);
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                    setLoading(false);
                                    input.setEnabled(true);
                                    if (!OperationHandler.connectivity) {
                                        ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                                    } else {
                                        ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                    }
                                }

                            });
                            operationHandler.sendOperation(postActivity);
                            setLoading(true);
                        }

                    });

                }
            }

        });

        input.setLayoutParams(params);
        input.showBottomDivider();
        overscrollingListView.addFloatingViewAtStart(input);
        // The observer is removed in onDestroy.
        Bus.getInstance().addObserverFor(Event.Type.REFRESH_ACTIVITIES, refreshActivitiesObserver);
    }

    @Override
    public void onResume() {
        // Later resumes keep the list as it is.
        if (!initialized) {
            initialized = true;
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        Bus.getInstance().removeObserver(refreshActivitiesObserver);
    }

    public void refresh() {
        // Clearing the list and both cursors first makes loadMore send a null cursor and take both
        // cursors from the fresh result. If a load is already running, the list is still cleared
        // but no new request starts.
        activities.clear();
        discussionAdapter.notifyDataSetChanged();
        newestID = null;
        oldestID = null;
        setLoading(true);
        loadMore(true, 15, null);
    }

    /**
     * Loads up to limit items that are newer or older than the matching cursor. While a load is
     * running, further calls load nothing and their listener is told at once that none were added.
     */
    public void loadMore(final boolean newer, int limit, final OnLoadMoreCompleteListener onLoadMoreCompleteListener) {
        if (!loading) {
            loading = true;
            
            // A newer load uses newestID as its cursor and an older load uses oldestID.
            GetDiscussions operation = new GetDiscussions(newer ? newestID : oldestID, newer, limit, group);
            operation.setObserver(new OperationObserver(true) {

                @Override
                protected void onSuccess(OperationBase operation) {
                    loading = false;
                    setLoading(false);
                    if (newer) {
                        activities.prepend(((GetDiscussions) operation).activities);
                    } else {
                        activities.append(((GetDiscussions) operation).activities);
                    }
                    discussionAdapter.notifyDataSetChanged();
                    // A newer load always moves newestID to index 0, and an older load always
                    // moves oldestID to the last item. Each sets the other cursor only if it is
                    // still null. For example, a first load of 15 into an empty list sets both
                    // cursors, and a later pull-up that adds 10 moves oldestID to item 25.
                    if (activities.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (newer || newestID == null) {
                            newestID = activities.get(0).getActivityBasic().getGuid();
                        }
                        if (!newer || oldestID == null) {
                            oldestID = activities.get(activities.size() - 1).getActivityBasic().getGuid();
                        }
                    } else {
                        emptyView.setEmptyImage("/com/peldelix/sdk/assets/activityPlaceholder.png");
                        emptyView.setEmptyTitle(Localisation.getStrings().ActivityAllNoActivitiesPlaceholderTitle);
                        emptyView.setEmptyText(Localisation.getStrings().ActivityAllNoActivitiesPlaceholderMessage);
                        // Top padding equal to the input's height keeps the placeholder from
                        // sitting under the input at the top of the list.
                        emptyView.setPadding(0, input.getHeight(), 0, 0);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (onLoadMoreCompleteListener != null) {
                        // Passes the size of this response, not the total list size.
                        onLoadMoreCompleteListener.onLoadMoreComplete(((GetDiscussions) operation).activities.size());
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    loading = false;
                    setLoading(false);
                    // The connection placeholder appears only when nothing is loaded, so a failed
                    // page load leaves existing items as they are.
                    if (activities.size() == 0) {
                        emptyView.setEmptyImage("/com/peldelix/sdk/assets/connectionPlaceholder.png");
                        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
                        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
                        emptyView.setPadding(0, input.getHeight(), 0, 0);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (onLoadMoreCompleteListener != null) {
                        onLoadMoreCompleteListener.onLoadMoreComplete(0);
                    }
                }

            });
            OperationHandler.getInstance().sendOperation(operation);
        } else if (onLoadMoreCompleteListener != null) {
            onLoadMoreCompleteListener.onLoadMoreComplete(0);
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor registers it. The event data is ignored.
     */
    private EventObserver refreshActivitiesObserver = new EventObserver(true) {

        @Override
        public void onReceive(Event.Type type, Object data) {
            loadMore(true, 15, null);
        }

    };

}
