/*
 * Shows the notification feed in a pull-to-refresh list, paging through it with two cursors:
 * newestID, the guid of the first item, and oldestID, the guid of the last. refresh rebuilds the
 * adapter and loads the 20 newest items. onLoadNewer and onLoadOlder page in either direction
 * through loadMore. A loading flag allows one request at a time, and comparing adapters drops
 * answers to requests made before a refresh. It also refreshes when NotificationCenter reports
 * more unread notifications. onDestroy removes that listener.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.NotificationAdapter;
import com.peldelix.sdk.UI.notification.NotificationCenter;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetNotifications;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.strings.Localisation;

public class NotificationList extends ContentView implements RefreshableListView.OnRefreshListener {

    private RefreshableListView listView;

    /**
     * Shared with the adapter, so prepending or appending here and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private ResourceFactory<com.peldelix.sdk.resources.Notification> notifications;
    private NotificationAdapter adapter;

    /**
     * Paging cursors. Null means nothing has been loaded since the last refresh.
     */
    private String oldestID = null;
    private String newestID = null;

    private boolean loading = false;
    private int numberOfUnreadNotifications;

    private NotificationCenter.OnNumbersChangedListener onNumbersChangedListener =
            new NotificationCenter.OnNumbersChangedListener() {
                @Override
                public void onNumbersChanged(int notificationCount, int conversationCount) {
                    // Refreshes only when the count rises: 3 to 5 refreshes, while 5 to 2 (items
                    // read) or an unchanged count only records the value.
                    if (notificationCount > numberOfUnreadNotifications) {
                        refresh();
                    }
                    numberOfUnreadNotifications = notificationCount;
                }
            };

    private EmptyView emptyView;

    public NotificationList(Context context) {
        super(context);
        notifications = new ResourceFactory<>(com.peldelix.sdk.resources.Notification.class);

        listView = new RefreshableListView(getContext());
        emptyView = new EmptyView(getContext());
        listView.setOnRefreshListener(this);
        listView.setEmptyView(emptyView);
        setBackgroundColor(Color.TRANSPARENT);
        addView(listView);
        addView(emptyView);

        NotificationCenter instance = NotificationCenter.getInstance();
        // Seeded before the listener is registered, so only later increases trigger a refresh.
        numberOfUnreadNotifications = instance.getNumberOfUnreadNotifications();
        instance.addOnNumbersChangedListener(onNumbersChangedListener);

        refresh();
    }

    @Override
    public void onDestroy() {
        // NotificationCenter is a singleton, so without this it would keep holding the listener
        // and refreshing this view.
        NotificationCenter.getInstance().removeOnNumbersChangedListener(onNumbersChangedListener);
    }

    public void refresh() {
        Peldelix.getController().post(new Runnable() {
            @Override
            public void run() {
                notifications.clear();
                // A new adapter per refresh; its new identity is what marks older requests as
                // stale in loadMore.
                adapter = new NotificationAdapter(getContext(), notifications);
                listView.setAdapter(adapter);

                emptyView.setVisibility(View.INVISIBLE);
                setContentShown(false);

                // With both cursors reset, the next request asks for the 20 newest notifications
                // with no starting id. A request still in flight belongs to the old adapter and
                // no longer holds this one back.
                newestID = null;
                oldestID = null;
                loading = false;
                loadMore(true, 20);
            }
        });
    }

    public void loadMore(final boolean newer, int limit) {
        // Only one request runs at a time. Calls made while one is in flight are dropped. The answer
        // to a request made before the last refresh is ignored.
        if (!loading) {
            loading = true;
            final NotificationAdapter requestAdapter = adapter;
            // Newer pages start from newestID and older pages from oldestID. After a refresh both
            // are null.
            final GetNotifications op = new GetNotifications(newer ? newestID : oldestID, newer, limit);
            op.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase op) {
                    if (requestAdapter != adapter) {
                        return;
                    }
                    if (newer) {
                        // Newer items go in front and older items at the end, keeping the list
                        // newest-first.
                        notifications.prepend(((GetNotifications) op).notifications);
                    } else {
                        notifications.append(((GetNotifications) op).notifications);
                    }
                    adapter.notifyDataSetChanged();

                    if (notifications.size() > 0) {
                        // Each direction moves only its own end, and the first load fills both.
                        // For example, a first load of A..T sets newest A and oldest T. An older
                        // page U..Z then moves only oldest, to Z.
                        if (newer || newestID == null) {
                            newestID = notifications.get(0).getNotificationBasic().getGuid();
                        }
                        if (!newer || oldestID == null) {
                            oldestID = notifications.get(notifications.size() - 1).getNotificationBasic().getGuid();
                        }
                    }

                    // An empty success shows the placeholder, titled as having no notifications.
                    if (notifications.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyImage("/com/peldelix/sdk/assets/activityPlaceholder.png");
                        emptyView.setEmptyTitle(Localisation.getStrings().NotificationPlaceholderTitle);
                        emptyView.setEmptyText(Localisation.getStrings().NotificationPlaceholderMessage);
                    }
                    listView.requestComplete();
                    loading = false;
                    setContentShown(true);
                }

                @Override
                protected void onFailure(OperationBase op) {
                    if (requestAdapter != adapter) {
                        return;
                    }
                    loading = false;
                    setContentShown(true);
                    listView.requestComplete();

                    // A failure keeps the rows already shown and shows the connection-lost
                    // placeholder only when the list is empty.
                    if (notifications.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyImage("/com/peldelix/sdk/assets/activityPlaceholder.png");
                        emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
                        emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
                    }
                }
            });
            OperationHandler.getInstance().sendOperation(op);
        }
    }

    public void setContentShown(boolean value) {
        // Showing content means no longer loading, so the value is passed inverted to setLoading.
        if (value) {
            setLoading(false);
        } else {
            setLoading(true);
        }
    }

    @Override
    public void onLoadNewer() {
        // Both directions page 20 items at a time.
        loadMore(true, 20);
    }

    @Override
    public void onLoadOlder() {
        loadMore(false, 20);
    }

    /**
     * Auto-refresh completion and start need no action; loading is driven by onLoadNewer and
     * onLoadOlder.
     */
    @Override
    public void onAutoRefreshComplete(int i) {

    }

    @Override
    public void isStart() {


    }

}
