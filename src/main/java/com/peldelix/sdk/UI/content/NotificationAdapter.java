/*
 * Binds notification resources to notification row views and handles taps on them. Each row gets
 * text and an icon chosen from the notification type, the sender's avatar, a relative time and a
 * tint while unread. Tapping an unread row marks it read on the spot, lowers the unread count in
 * NotificationCenter and sends a ToggleRead operation whose failure handler applies the same
 * toggle again. The tap then opens the notification's subject: a user profile for follows, if the
 * host accepts it, and an activity view for every other type.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.notification.NotificationCenter;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.ToggleRead;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.resources.NotificationBasic;
import com.peldelix.sdk.resources.UserForLists;
import com.peldelix.sdk.strings.Localisation;

public class NotificationAdapter extends BaseAdapter {

    /**
     * Loaded once in the static block and shared by every adapter instance; the follow icon comes
     * from embedded Base64 image data, the others from bundled assets.
     */
    private static final Bitmap commentIcon;
    private static final Bitmap likeIcon;
    private static final Bitmap followIcon;
    private ResourceFactory<Notification> notifications;
    private Context context;
    static {
        commentIcon = Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/commentsSelectedNotifications.png");
        likeIcon = Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/likeSelectedNotifications.png");
        byte[] followIconBytes = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAYAAACbU/80AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABV0RVh0Q3JlYXRpb24gVGltZQAzLzE4LzE0ziXM0AAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAACfSURBVEiJY2QgEsxbtimcgYFhKpSbnRTlt5IYff///8crz0SsAxgYGGYyMDAIQ/FMEvRRzQH8ONh0cwBNwKgDRh0w6gBGpBJOmMpmv2VgYMhOjPTFW2IyMSBKOGoDokrMAY8CJgYGhnQGSHBRG7yFmo0XMBJr2rxlm1CqtaQoP6L0UrM2pAkYdcCoA0YdQIoDPuJg080BsBKTqBKOWAAAwucfJfLTKv8AAAAASUVORK5CYII=",
            Base64.DEFAULT);
        followIcon = BitmapFactory.decodeByteArray(followIconBytes, 0, followIconBytes.length);
    }

    public NotificationAdapter(Context context, ResourceFactory<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        final com.peldelix.sdk.UI.components.Notification notificationView;
        // Reuses the recycled row when the list supplies one.
        if (convert == null) {
            notificationView = new com.peldelix.sdk.UI.components.Notification(context);
        } else {
            notificationView = (com.peldelix.sdk.UI.components.Notification) convert;
        }
        final Notification notification = notifications.get(position);
        final NotificationBasic notificationBasic = notification.getNotificationBasic();
        final String notificationType = notificationBasic.getType();
        final UserForLists origin = notification.getOrigin();
        String displayName = origin.getUser().getDisplayName();

        // Only these four types set text and icon; any other type leaves both untouched.
        if (notificationType.contentEquals("comment")) {
            notificationView.setText(Localisation.getStrings().NotificationCommentedOnActivity, displayName);
            notificationView.setIcon(commentIcon);
        } else if (notificationType.contentEquals("like")) {
            notificationView.setText(Localisation.getStrings().NotificationLikedActivity, displayName);
            notificationView.setIcon(likeIcon);
        } else if (notificationType.contentEquals("like_comment")) {
            notificationView.setText(Localisation.getStrings().NotificationLikedComment, displayName);
            notificationView.setIcon(likeIcon);
        } else if (notificationType.contentEquals("follow")) {
            notificationView.setText(Localisation.getStrings().NotificationFollowUser, displayName);
            notificationView.setIcon(followIcon);
        }
        notificationView.setAvatar(context , origin);

        // Created dates are in seconds; the long literal keeps the product from overflowing, since
        // a date of 1,700,000,000 s becomes 1,700,000,000,000 ms, far above the int limit of about
        // 2.1 billion.
        notificationView.setTime(Utilities.getRelativeTime(notificationBasic.getCreated_date() * 1000L, System.currentTimeMillis()));
        // Unread rows get the tint, read rows none.
        notificationView.setBackgroundColor(notification.getNotificationBasic().isRead() ?
            0 :
            0x3fb49978);

        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only unread notifications are toggled; a tap on a read one just opens its
                // subject.
                if (!notificationBasic.isRead()) {
                    // With isRead false at this point, the ternaries give a delta of -1 and status
                    // "1", so the count drops and the row redraws as read before the server
                    // answers.
                    NotificationCenter.getInstance().changeNumberOfUnreadNotifications(notificationBasic.isRead() ? 1 : -1);
                    notificationBasic.setStatus(notificationBasic.isRead() ? "0" : "1");
                    notifyDataSetChanged();
                    ToggleRead toggleRead = new ToggleRead();
                    toggleRead.id = notificationBasic.getGuid();
                    // Sends the status just set locally, not the one the row had before the tap.
                    toggleRead.status = notificationBasic.getStatus();
                    toggleRead.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operation) {

                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            // Runs the same toggle again to undo the local change: with the status
                            // now reading as read, it gives +1 and "0".
                            NotificationCenter.getInstance().changeNumberOfUnreadNotifications(notificationBasic.isRead() ? 1 : -1);
                            notificationBasic.setStatus(notificationBasic.isRead() ? "0" : "1");
                            notifyDataSetChanged();
                        }
                    });
                    OperationHandler.getInstance().sendOperation(toggleRead);
                }
                final ContentView contentView;
                // For follows the subject is cast to UserForLists; every other type is cast to an
                // Activity resource.
                if (notificationType.contentEquals("follow")) {
                    String guid = ((UserForLists) notification.getSubject()).getUser().getGuid();
                    contentView = new UserProfile(context, guid);
                    // The profile view is built before asking the host; if the host returns false
                    // nothing is shown, but the read toggle above has already been applied.
                    if (!Peldelix.getInstance().onOpenProfileIntent(guid)) {
                        return;
                    }
                } else {

                    contentView = new com.peldelix.sdk.UI.content.Activity(
                        context,
                        (com.peldelix.sdk.resources.Activity) notification.getSubject(), false);
                }

                Peldelix.getController().showContentView(contentView);
            }
        });
        return notificationView;
    }
}
