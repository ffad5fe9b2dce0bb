/*
 * Two public constructors share a private one that builds a hidden header (avatar, name and follow
 * button) and an empty container for menu rows. The guid constructor first reads the user with
 * GetUser and shows a placeholder if the read fails; the entity constructor fills the page at
 * once. setUser fills the header, starts loading the avatar and adds the Followers and Following
 * rows. After those, the own profile gets a Settings row; any other profile gets a message row
 * plus a follow button that tracks the user's RelationshipStatus through a change observer.
 * onDestroy unregisters that observer.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AvatarView;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.operations.GetUser;
import com.peldelix.sdk.operations.GetUserList;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.RelationshipStatus;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Authenticator;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.TypefaceManager;

/**
 * A user's profile: avatar and name, follow or unfollow, the followers and following lists and a
 * message to the user. The own profile has no follow or message, but leads to the settings.
 */
@SuppressLint("ViewConstructor")
public class UserProfile extends ContentView {

    /**
     * Set by setUser; the follow button reads it on click, and the button only becomes visible
     * inside setUser, after this field is set.
     */
    private Entity user;
    /**
     * Assigned only when showing someone else's profile; on the own profile or before a user is
     * set it stays null.
     */
    private RelationshipStatus relationshipStatus;
    /**
     * The field initializer runs after super(context) has returned, so getContext already gives
     * the page's context here.
     */
    private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
    /**
     * Stays hidden until setUser fills it, so a failed read in the guid constructor never shows an
     * empty header.
     */
    private LinearLayout header;
    private AvatarView avatar;
    private TextView name;
    private TextView follow;
    /**
     * Receives a menu row and a divider for every addRow call, in call order.
     */
    private LinearLayout rows;

    /**
     * Reads the user first. Until then the page shows only the loading state; a failed read shows
     * the connection placeholder.
     */
    public UserProfile(Context context, String userGuid) {
        // The empty layout is built first, so the operation's observer always finds header, avatar
        // and rows in place.
        this(context);

        setLoading(true);
        GetUser operation = new GetUser();
        operation.guid = userGuid;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                // setUser does all the filling, exactly as the entity constructor does once the
                // user has arrived.
                setUser(((GetUser) operation).user);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                // Without a user, the header stays hidden and no rows are added, so this
                // placeholder is the only content shown.
                EmptyView emptyView = new EmptyView(getContext());
                emptyView.setEmptyImage("/com/peldelix/sdk/assets/connectionPlaceholder.png");
                emptyView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
                emptyView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
                addView(emptyView);
            }
        });
        operationHandler.sendOperation(operation);
    }

    /**
     * No read of the user is made here; only the avatar image is requested, inside setUser.
     */
    public UserProfile(Context context, Entity user) {
        this(context);
        setUser(user);
    }

    private UserProfile(Context context) {
        super(context);

        header = new LinearLayout(context);
        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(scale(10), scale(10), scale(10), scale(10));
        header.setBackgroundColor(Colors.ELEMENT_PROFILE_HEADER_BG_COLOR);
        // Made visible in setUser once there is a name to show.
        header.setVisibility(GONE);
        addStaticView(header);

        // A scaled 64 by 64 avatar, the same size loadAvatar requests, with a scaled gap of 10
        // before the name column.
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(scale(64), scale(64));
        avatarParams.setMargins(0, 0, scale(10), 0);
        avatar = new AvatarView(context);
        avatar.setLayoutParams(avatarParams);
        // The default avatar shows until loadAvatar delivers an image, and it stays if that load
        // fails.
        avatar.setBitmap(Utilities.getBitmapFromAsset("/com/peldelix/sdk/assets/defaultAvatar.png"));
        avatar.setContentDescription("User Avatar");
        header.addView(avatar);

        // Width 0 with weight 1 gives the name and the follow button the width the avatar leaves.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        columnParams.weight = 1;
        LinearLayout column = new LinearLayout(context);
        column.setLayoutParams(columnParams);
        column.setOrientation(LinearLayout.VERTICAL);
        header.addView(column);

        name = new TextView(context);
        name.setTextColor(Colors.TXT_USER_BOX_TITLE_FONT_COLOR);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_ENTITY_FONT_SIZE));
        name.setTypeface(TypefaceManager.getTypeface(Colors.TXT_USER_BOX_TITLE_FONT));
        name.setSingleLine(true);
        name.setContentDescription("User Name");
        column.addView(name);

        // A fixed scaled height of 32 with a width that wraps the text, so the button widens for
        // the longer unfollow label.
        LinearLayout.LayoutParams followParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, scale(32));
        followParams.setMargins(0, scale(8), 0, 0);
        follow = new TextView(context);
        follow.setLayoutParams(followParams);
        follow.setGravity(Gravity.CENTER);
        follow.setPadding(scale(12), 0, scale(12), 0);
        follow.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.BTN_FOLLOW_FOLLOW_FONT_SIZE));
        follow.setTypeface(TypefaceManager.getTypeface(Colors.BTN_FOLLOW_FOLLOW_FONT));
        follow.setContentDescription("Follow");
        // Shown only by setUser, and only for a profile other than the logged-in user's.
        follow.setVisibility(GONE);
        follow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button changes when the relationship status does.
                user.toggleFollow(getContext());
            }
        });
        column.addView(follow);

        rows = new LinearLayout(context);
        rows.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows.setOrientation(LinearLayout.VERTICAL);
        addStaticView(rows);
    }

    private void setUser(final Entity user) {
        this.user = user;
        final String guid = user.getEntityBasic().getGuid();
        // The profile counts as the user's own only when the session holds a user with the same
        // guid; with no logged-in user, e.g. a guest, own is false and the message row and follow
        // button appear.
        boolean own = session.has(Session.Entity.Type.USER) && guid.equals(session.get(Session.Entity.Type.USER).getGuid());

        // The display name serves both as the page title and as the header text.
        setTitle(user.getEntityBasic().getDisplayName());
        name.setText(user.getEntityBasic().getDisplayName());
        header.setVisibility(VISIBLE);
        loadAvatar(user.getEntityBasic().getAvatar());

        // The guid captured here is what the followers and following lists load; the Entity itself
        // is not passed to them.
        addRow(Localisation.getStrings().Followers, new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserList followers = new UserList(getContext());
                followers.setGuid(guid);
                followers.setListType(GetUserList.UserListType.FOLLOWERS, true);
                next(followers);
            }
        });
        addRow(Localisation.getStrings().Following, new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserList following = new UserList(getContext());
                following.setGuid(guid);
                following.setListType(GetUserList.UserListType.FOLLOWING, true);
                next(following);
            }
        });

        // Menu order is always Followers, Following, then Settings or the message row.
        if (own) {
            addRow(Localisation.getStrings().SettingsTitle, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    next(new Settings(getContext()));
                }
            });
        } else {
            addRow(Localisation.getStrings().ProfileSendChatMessageButton, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chats need a user of our own, as when the chat is opened from the game.
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                        @Override
                        public void onAuthenticatedUser() {
                            next(new Chat(getContext(), user));
                        }
                    });
                }
            });

            // The status object is kept so that onDestroy can unregister the same observer it
            // registered here.
            relationshipStatus = user.getRelationshipStatus();
            relationshipStatus.addResourceChangedObserver(relationshipStatusChangedObserver);
            // Calling it once right away styles the button from the current status before any
            // change arrives.
            relationshipStatusChangedObserver.callOnResourceChanged();
            // The button becomes visible only after it has its text and background.
            follow.setVisibility(VISIBLE);
        }
    }

    /**
     * Each call adds two views, a row and a one-pixel divider, so the own profile with three rows
     * leaves six children in rows.
     */
    private void addRow(String title, OnClickListener onClickListener) {
        MenuRow row = new MenuRow(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setTitle(title);
        ((TextView) row.findViewById(MenuRow.TITLE_ID)).setTextColor(0xFF9EA6B2);
        // Profile rows show no icon, so the title starts at the left edge.
        row.findViewById(MenuRow.ICON_ID).setVisibility(GONE);
        // A scaled left padding of 16 only, since the hidden icon leaves the title at the row's
        // edge.
        row.setPadding(scale(16), 0, 0, 0);
        // A scaled minimum height of 48 keeps each row tall enough to tap.
        row.setMinimumHeight(scale(48));
        row.setOnClickListener(onClickListener);
        rows.addView(row);

        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(1)));
        divider.setBackgroundColor(Colors.ELEMENT_DIVIDERS_BG_COLOR);
        rows.addView(divider);
    }

    private void loadAvatar(String url) {
        // The image is requested at the avatar view's scaled 64 by 64 size.
        GetImage getImage = new GetImage(url, scale(64), scale(64));
        getImage.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // The round-square shape is switched on only for a loaded image, not for the
                // default avatar.
                avatar.setRoundSquare(true);
                avatar.setBitmap(((GetImage) operation).bitmap);
            }

            // A failed load is ignored and the default avatar remains.
            @Override
            protected void onFailure(OperationBase operation) {
            }
        });
        operationHandler.sendOperation(getImage);
    }

    /**
     * Follow in the follow style while not following; unfollow in the following style otherwise.
     */
    private ResourceChangedObserver relationshipStatusChangedObserver = new ResourceChangedObserver(true) {
        @Override
        protected void onResourceChanged() {
            // Read fresh on every change, so the button always reflects the latest follow state.
            boolean following = relationshipStatus.isFollowing();
            GradientDrawable background = new GradientDrawable();
            // A new drawable is built on each change, with its corner radius scaled from the
            // colour constants.
            background.setCornerRadius(scale(Colors.BTN_FOLLOW_FOLLOW_RADIUS));
            if (following) {
                background.setColor(Colors.BTN_FOLLOW_FOLLOWING_BG_COLOR);
                // Only the following style has a border; the follow style is a filled shape
                // without a stroke.
                background.setStroke(scale(1), Colors.BTN_FOLLOW_FOLLOWING_BORDER_COLOR);
                follow.setTextColor(Colors.BTN_FOLLOW_FOLLOWING_FONT_COLOR);
                follow.setText(Localisation.getStrings().ProfileUnfollowButton);
            } else {
                background.setColor(Colors.BTN_FOLLOW_FOLLOW_BG_COLOR);
                follow.setTextColor(Colors.BTN_FOLLOW_FOLLOW_FONT_COLOR);
                follow.setText(Localisation.getStrings().ProfileFollowButton);
            }
            CompatibilityManager.viewSetBackground(follow, background);
        }
    };

    @Override
    public void onDestroy() {
        // The null check covers the own profile, a user that never loaded and a page closed before
        // the read finished, since none of these registered the observer.
        if (relationshipStatus != null) {
            relationshipStatus.removeResourceChangedObserver(relationshipStatusChangedObserver);
        }
    }

    @Override
    protected String getNameForAnalytics() {
        // A fixed name, so every profile, whether own or another user's, is reported under the
        // same page name.
        return "profile";
    }
}
