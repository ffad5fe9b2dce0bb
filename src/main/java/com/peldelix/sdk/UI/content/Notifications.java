package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.components.BorderedSegmentedControl;
import com.peldelix.sdk.UI.components.NotificationList;
import com.peldelix.sdk.UI.notification.NotificationCenter;
import com.peldelix.sdk.strings.Localisation;

/**
 * Screen with a two-tab segmented control that switches between the notification list and the chat
 * list, each tab header showing its unread count. The counts are read once from NotificationCenter
 * in the constructor, then kept current by a listener that is registered in onResume and removed
 * in onPause. Screen assignment, resume, pause, destroy and network changes are passed on to both
 * lists.
 */
public class Notifications extends ContentView {
    private NotificationList notificationList;
    private ChatList chatList;
    private BorderedSegmentedControl borderedSegmentedControl;

    /**
     * Kept in a field so that onPause removes the same instance onResume registered.
     */
    private NotificationCenter.OnNumbersChangedListener onNumbersChangedListener = new NotificationCenter.OnNumbersChangedListener() {
        @Override
        public void onNumbersChanged(int numberOfUnreadNotifications, int numberOfUnreadConversations) {
            borderedSegmentedControl.setCount1(numberOfUnreadNotifications);
            borderedSegmentedControl.setCount2(numberOfUnreadConversations);
        }
    };

    public Notifications(Context context) {
        super(context);
        setTitle(Localisation.getStrings().NotificationTitle);

        borderedSegmentedControl = new BorderedSegmentedControl(getContext());
        // One params object is shared by both lists, so both get full width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        notificationList = new NotificationList(getContext());
        notificationList.setLayoutParams(layoutParams);
        chatList = new ChatList(getContext());
        chatList.setLayoutParams(layoutParams);
        borderedSegmentedControl.setHeader1(Localisation.getStrings().ActivityTitle);
        borderedSegmentedControl.setContentView1(notificationList);
        borderedSegmentedControl.setHeader2(Localisation.getStrings().ChatListTitle);
        borderedSegmentedControl.setContentView2(chatList);
        addStaticView(borderedSegmentedControl);
        // The two lists are added next to the control as well as handed to it through
        // setContentView1 and setContentView2.
        addStaticView(notificationList);
        addStaticView(chatList);

        // Sets the starting counts, because the listener is not attached until onResume.
        borderedSegmentedControl.setCount1(NotificationCenter.getInstance().getNumberOfUnreadNotifications());
        borderedSegmentedControl.setCount2(NotificationCenter.getInstance().getNumberOfUnreadConversations());
    }

    @Override
    protected String getNameForAnalytics() {
        // Name reported to analytics for this screen.
        return "allnotifications";
    }

    @Override
    public void setScreen(Screen screen) {
        super.setScreen(screen);
        // The child lists get the same screen as this view.
        notificationList.setScreen(screen);
        chatList.setScreen(screen);
    }

    @Override
    public void onResume() {
        // Registers for count changes only while visible; onPause removes it.
        NotificationCenter.getInstance().addOnNumbersChangedListener(onNumbersChangedListener);
        notificationList.onResume();
        chatList.onResume();
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        notificationList.onNetworkStateChanged(connected);
        chatList.onNetworkStateChanged(connected);
    }

    @Override
    public void onPause() {
        // Unregisters before pausing the children, so hidden tabs get no count updates.
        NotificationCenter.getInstance().removeOnNumbersChangedListener(onNumbersChangedListener);
        notificationList.onPause();
        chatList.onPause();
    }

    @Override
    public void onDestroy() {
        // Only the two lists receive the destroy call.
        notificationList.onDestroy();
        chatList.onDestroy();
    }
}
