/*
 * Builds a notification list row in code. A fixed-size avatar sits on the left, with a header
 * holding the multi-styled message text to its right. A footer below holds a type icon and a
 * timestamp, with a spacer under it and a hairline separator pinned to the bottom. Callers fill
 * the row through setText, setIcon, setTime and setAvatar. setAvatar loads the picture
 * asynchronously through OperationHandler and uses the avatar's tag to ignore answers from earlier
 * requests, so a row can be refilled for another user. All pixel sizes pass through one Scaler.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.UserForLists;
import com.peldelix.sdk.util.TypefaceManager;

public class Notification extends RelativeLayout {

    /**
     * View ids used by the RelativeLayout rules below. The rules resolve ids among siblings in one
     * row, so every row can reuse the same numbers.
     */
    public static int HEADER_ID = 99;
    public static int NOTIFICATION_ID = 100;
    public static int AVATAR_ID = 101;
    public static int CONTENT_ID = 104;
    public static int TIME_ID = 105;
    public static int STATUS_ID = 106;
    public static int NOTIFICATION_TYPE = 107;
    public static int FOOTER_ID = 108;

    private MultiTextView time;
    private MultiTextView content;
    private ImageView icon;
    private AvatarView avatar;

    /**
     * Field initializers run after super(context) returns, so getContext() already holds the
     * constructor's context here.
     */
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    @SuppressWarnings("deprecation")
    public Notification(Context context) {
        super(context);

        setId(NOTIFICATION_ID);
        // Uses list-row layout params because the row is meant to sit in an AbsListView: full
        // width, as tall as its content.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A square of 36 scaled units with 10 on every side, so the avatar column takes 10 + 36 +
        // 10 = 56 units of width before scaling.
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
                scaler.scale(36), scaler.scale(36));
        avatarParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10),
                scaler.scale(10));

        avatar = new AvatarView(getContext());
        avatar.setId(AVATAR_ID);
        avatar.setLayoutParams(avatarParams);
        // Placeholder shown until setAvatar delivers a real picture.
        avatar.setBitmap(Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png"));
        addView(avatar);

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        // The 10-unit top margin matches the avatar's, so the first text line starts level with
        // the avatar's top edge.
        headerParams.setMargins(0, scaler.scale(10), scaler.scale(8), 0);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setLayoutParams(headerParams);
        header.setId(HEADER_ID);
        addView(header);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        content = new MultiTextView(getContext());
        content.setLayoutParams(contentParams);
        content.setId(CONTENT_ID);
        header.addView(content);

        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.BELOW, HEADER_ID);
        // Below the header and right of the avatar, so the icon and time line up under the message
        // text.
        footerParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        footerParams.setMargins(0,scaler.scale(2),0,0);

        LinearLayout footer = new LinearLayout(getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(RelativeLayout.CENTER_VERTICAL);
        footer.setLayoutParams(footerParams);
        footer.setId(FOOTER_ID);
        addView(footer);

        // 16 units wide with a 4-unit gap before the timestamp, vertically centred within the
        // footer.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                scaler.scale(16), LayoutParams.MATCH_PARENT);
        iconParams.gravity = RelativeLayout.CENTER_VERTICAL;
        iconParams.setMargins(0, 0, scaler.scale(4), 0);

        icon = new ImageView(getContext());
        icon.setId(NOTIFICATION_TYPE);
        icon.setLayoutParams(iconParams);
        footer.addView(icon);

        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.ALIGN_BOTTOM, NOTIFICATION_TYPE);

        time = new MultiTextView(getContext());
        time.setLayoutParams(timeParams);
        time.setId(TIME_ID);
        footer.addView(time);

        // An empty 8-unit view under the footer that adds space below the footer within the row.
        RelativeLayout.LayoutParams paddingEndParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(8));
        paddingEndParams.addRule(RelativeLayout.BELOW, FOOTER_ID);
        View paddingEnd = new View(getContext());
        paddingEnd.setLayoutParams(paddingEndParams);
        addView(paddingEnd);

        // A half-unit hairline pinned to the row's bottom edge, acting as the divider between
        // rows.
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(0.5f));
        separatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View separator = new View(getContext());
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(0xFFBDA987);
        addView(separator);
    }

    /**
     * Splits the template at the first occurrence of the placeholder token and puts the name
     * between the two parts with the bordered entity style. For example, "Liked by
     * **[OTHER_USER_DISPLAY_NAME]** today" gives "Liked by", the name, then "today". The content
     * must contain the token. Otherwise indexOf returns -1 and substring(0, -1) throws. A second
     * occurrence stays literally in the end part.
     */
    public void setText(String content, String name) {
        String contentStart = content.substring(0, content.indexOf("**[OTHER_USER_DISPLAY_NAME]**")).trim();
        String contentEnd = content.substring(content.indexOf("**[OTHER_USER_DISPLAY_NAME]**") + "**[OTHER_USER_DISPLAY_NAME]**".length()).trim();

        // Cleared first so a repeated call replaces the segments instead of adding to them.
        this.content.clear();
        this.content.addText(contentStart, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(16), 0xFF333333);
        this.content.addText(name, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(Colors.TXT_ENTITY_FONT_SIZE), Colors.TXT_ENTITY_FONT_COLOR, Colors.TXT_ENTITY_BORDER_COLOR, scaler.scale(Colors.TXT_ENTITY_BORDER_WIDTH), 0, 0);
        this.content.addText(contentEnd, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(16), 0xFF333333);
    }

    public void setIcon(Bitmap icon) {
        this.icon.setImageBitmap(icon);
    }

    public void setTime(String time) {
        // Cleared first so the new timestamp replaces the old one.
        this.time.clear();
        this.time.addText(time, TypefaceManager.getTypeface("DEFAULT_FONT"), scaler.scaleText(Colors.TXT_NOTIFICATION_TIMESTAMP_FONT_SIZE), Colors.TXT_NOTIFICATION_TIMESTAMP_FONT_COLOR);
    }

    public void setAvatar(Context context, final UserForLists entity) {

        // Replaced on every call, so a click always opens the profile of the entity passed most
        // recently.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String userID = entity.getUser().getGuid();
                // The profile view opens only when onOpenProfileIntent returns true; otherwise the
                // click does nothing here.
                if (Peldelix.getInstance().onOpenProfileIntent(userID)) {
                    Peldelix.getController().showContentView(new UserProfile(getContext(), userID));
                }
            }
        });

        // Reset so the previous user's avatar isn't left showing while this one loads.
        avatar.setBitmap(Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png"));
        // The size requested is the avatar's fixed size, known before the row is laid out.
        GetImage getImage = new GetImage(entity.getUser().getAvatar(), avatar.getLayoutParams().width, avatar.getLayoutParams().height);
        // This observer object is the identity of the request. A later setAvatar call tags a new
        // observer, and this one's result is then dropped.
        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase op) {
                // Only apply the image if this is still the latest request for the avatar
                if (avatar.getTag() == this) {
                    avatar.setRoundSquare(true);
                    avatar.setBitmap(((GetImage) op).bitmap);
                }
            }

            // On failure the default avatar set above stays in place.
            @Override
            protected void onFailure(OperationBase op) {
            }
        };
        getImage.setObserver(observer);
        // Tagged before the request is sent, so the check in onSuccess already sees this observer
        // as the latest.
        avatar.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImage);
    }

}
