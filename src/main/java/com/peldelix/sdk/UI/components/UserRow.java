package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.RelationshipStatus;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

/**
 * List row with an avatar and a display name. On the right it shows either a follow toggle (with
 * an entity set) or a check box (in a picker), never both.
 */
public class UserRow extends LinearLayout {

    private static final int COLOR_FOLLOW = 0xFF2D77A7, COLOR_FOLLOWING = 0xFFFFFFFF;
    private static final int COLOR_CHECKED = 0xFF2D77A7, COLOR_UNCHECKED = 0xFFFFFFFF, COLOR_DISABLED = 0xFFD7D7D7;

    private Utilities.Scaler scaler;
    private AvatarView avatar;
    private TextView name;
    private TextView follow;
    private TextView check;

    private Entity entity;
    private RelationshipStatus relationshipStatus;

    public UserRow(Context context) {
        super(context);

        scaler = new Utilities.Scaler(context);

        setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams avatarParams = new LayoutParams(scaler.scale(36), scaler.scale(36));
        avatarParams.setMargins(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        avatar = new AvatarView(context);
        avatar.setLayoutParams(avatarParams);
        avatar.setRoundSquare(true);
        avatar.setContentDescription("User Avatar");
        addView(avatar);

        name = new TextView(context);
        name.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        name.setTextColor(0xFF333333);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        name.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setContentDescription("User Name");
        addView(name);

        // "+" asks to follow, a check mark shows the user is followed.
        LayoutParams followParams = new LayoutParams(scaler.scale(36), scaler.scale(28));
        followParams.setMargins(0, 0, scaler.scale(10), 0);
        follow = new TextView(context);
        follow.setLayoutParams(followParams);
        follow.setGravity(Gravity.CENTER);
        follow.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(18));
        follow.setContentDescription("Follow Toggle");
        follow.setVisibility(GONE);
        follow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle shows the new state only when the relationship status changes.
                if (entity != null) {
                    entity.toggleFollow(getContext());
                }
            }
        });
        addView(follow);

        LayoutParams checkParams = new LayoutParams(scaler.scale(24), scaler.scale(24));
        checkParams.setMargins(0, 0, scaler.scale(10), 0);
        check = new TextView(context);
        check.setLayoutParams(checkParams);
        check.setGravity(Gravity.CENTER);
        check.setTextColor(0xFFFFFFFF);
        check.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
        check.setContentDescription("Selection");
        check.setVisibility(GONE);
        addView(check);
    }

    /**
     * Shows the display name. Declared for String so the name is not stored as View's tag.
     */
    public void setTag(String displayName) {
        name.setText(displayName);
    }

    /**
     * Rows are reused, so the default avatar is shown until the latest request answers.
     */
    public void setAvatar(String url) {
        avatar.setBitmap(Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png"));
        loadAvatar(avatar, url);
    }

    /**
     * Loads the image at the URL into the avatar. The request's observer is the avatar's tag, so
     * the answer of a request superseded by a newer one is ignored. Shared with the conversation
     * rows of QuickBlox.
     */
    public static void loadAvatar(final AvatarView avatar, String url) {
        GetImage getImage = new GetImage(url, avatar.getLayoutParams().width, avatar.getLayoutParams().height);
        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (avatar.getTag() == this) {
                    avatar.setBitmap(((GetImage) operation).bitmap);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        };
        getImage.setObserver(observer);
        avatar.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImage);
    }

    public void setChecked() {
        setCheck("\u2713", COLOR_CHECKED);
    }

    public void setUnChecked() {
        setCheck("", COLOR_UNCHECKED);
    }

    /**
     * A user who cannot be toggled: shown checked and greyed.
     */
    public void setDisabled() {
        setCheck("\u2713", COLOR_DISABLED);
    }

    private void setCheck(String text, int color) {
        check.setText(text);
        CompatibilityManager.viewSetBackground(check, new RoundedDrawable(color, scaler.scale(3)));
        check.setVisibility(VISIBLE);
    }

    /**
     * With an entity the row shows its follow toggle, kept in step with its relationship status;
     * null hides it. Entities without a relationship status get no toggle.
     */
    public void setEntity(Entity entity) {
        if (relationshipStatus != null) {
            relationshipStatus.removeResourceChangedObserver(relationshipStatusChangedObserver);
        }

        this.entity = entity;
        relationshipStatus = entity == null ? null : entity.getRelationshipStatus();

        if (relationshipStatus == null) {
            follow.setVisibility(GONE);
        } else {
            check.setVisibility(GONE);
            relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver);
            relationshipStatusChangedObserver.callOnResourceChanged();
            follow.setVisibility(VISIBLE);
        }
    }

    /**
     * Held in a field because resources keep their observers only weakly.
     */
    private ResourceChangedObserver relationshipStatusChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            if (relationshipStatus != null) {
                boolean following = relationshipStatus.isFollowing();
                follow.setText(following ? "\u2713" : "+");
                follow.setTextColor(following ? 0xFFE7B419 : 0xFFFFFFFF);
                CompatibilityManager.viewSetBackground(follow, new RoundedDrawable(following ? COLOR_FOLLOWING : COLOR_FOLLOW, scaler.scale(3)));
            }
        }
    };
}
