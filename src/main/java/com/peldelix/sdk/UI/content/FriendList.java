/*
 * Lists the friends found on one provider, with an invite button at the bottom and a thin divider
 * above it. The constructor sends a GetFriendsOnProvider operation with the loading indicator on.
 * On success the returned friends are appended to the shared resource factory and the list adapter
 * is refreshed. On failure a connection-lost view is shown instead, padded so the button does not
 * cover it. A tapped row hands the friend at that position to the registered listener, and the
 * invite button opens a SmartInvite only between onResume and onPause.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetFriendsOnProvider;
import com.peldelix.sdk.plugins.utils.PluginUtils;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Friend;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.TypefaceManager;

@SuppressLint("ViewConstructor")
public class FriendList extends ContentView {

    /**
     * Sibling ids that the RelativeLayout rules refer to: the list sits above the divider, and the
     * divider sits above the button.
     */
    private static final int ID_LIST_VIEW = 100;
    private static final int ID_ASSET_BUTTON = 101;
    private static final int ID_DIVIDER = 102;
    private ChatStartListAdapter chatStartListAdapter;
    /**
     * Backing store for the rows; the adapter and the row click handler both index it by list
     * position.
     */
    private ResourceFactory<Friend> friends;
    private OnFriendSelectedListener onFriendSelectedListener;
    /**
     * Starts false and is only set in onResume, so invite taps before the first resume or after a
     * pause are ignored.
     */
    private boolean active;
    private EmptyView noConnectionView;


    public FriendList(Context context, String provider) {
        super(context);
        friends = new ResourceFactory<Friend>(Friend.class);
        chatStartListAdapter = new ChatStartListAdapter();
        setTitle(Localisation.getStrings().ProfileSendChatMessageButton);
        final Utilities.Scaler scaler = new Utilities.Scaler(getContext());

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);

        noConnectionView = new EmptyView(getContext());
        noConnectionView.setEmptyImage("/com/peldelix/sdk/assets/connectionPlaceholder.png");
        noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);

        // Hidden until the friends request fails.
        noConnectionView.setVisibility(View.GONE);

        addView(noConnectionView);

        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(1));
        // Pins the one-unit divider directly on top of the bottom button.
        dividerParams.addRule(RelativeLayout.ABOVE, ID_ASSET_BUTTON);
        View bottomDivider = new View(getContext());
        bottomDivider.setId(ID_DIVIDER);
        bottomDivider.setLayoutParams(dividerParams);
        bottomDivider.setBackgroundColor(0xffbda987);
        addView(bottomDivider);


        RelativeLayout.LayoutParams assetButtonReLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(68));
        assetButtonReLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        AssetButton assetButton = new AssetButton(getContext(), "/com/peldelix/sdk/assets/inviteFriendsButtonNormal.png", "/com/peldelix/sdk/assets/inviteFriendsButtonPressed.png");
        assetButton.setId(ID_ASSET_BUTTON);
        assetButton.setLayoutParams(assetButtonReLayoutParams);
        assetButton.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        assetButton.setBackgroundColor(0xccc5b08d);
        assetButton.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
        assetButton.setText(Localisation.getStrings().InviteFriends);
        assetButton.setTextSize(scaler.scaleText(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_SIZE));
        assetButton.setTextColor(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_COLOR);
        // Moves the button text up by 1.5 scaled units.
        assetButton.setTextYOffsets(-scaler.scale(1.5f), 0);
        assetButton.setStrokeSize(scaler.scale(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_WIDTH));
        assetButton.setStrokeColor(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_COLOR);
        assetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the view is paused.
                if (active) {
                    next(new SmartInvite(getContext(), PluginUtils.Source.FriendList));
                }
            }
        });
        addView(assetButton);

        // ABOVE fixes the list's bottom at the divider, so a long list scrolls above the button
        // instead of running under it.
        RelativeLayout.LayoutParams listLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listLayout.addRule(RelativeLayout.ABOVE, ID_DIVIDER);
        ListView listView = new ListView(getContext());
        listView.setId(ID_LIST_VIEW);
        listView.setLayoutParams(listLayout);
        // A cache colour hint of 0 keeps rows transparent while scrolling, so the background shows
        // through.
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0xffbda987));
        listView.setAdapter(chatStartListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position matches the index in friends because the adapter serves rows in that
                // order; the tap is dropped when no listener is set.
                if (onFriendSelectedListener != null) {
                    onFriendSelectedListener.onFriendSelected(friends.get(position));
                }
            }
        });
        addView(listView);

        setLoading(true);
        GetFriendsOnProvider getFriendsOperation = new GetFriendsOnProvider();
        getFriendsOperation.provider =  provider;
        getFriendsOperation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                // Appends to whatever the factory already holds; the notify call is needed because
                // the adapter reads its count straight from friends.
                FriendList.this.friends.append(((GetFriendsOnProvider) operation).friends);
                chatStartListAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                // Bottom padding of 68 scaled units matches the button height, so the placeholder
                // content sits above the button.
                noConnectionView.setPadding(0, 0, 0, scaler.scale(68));
                noConnectionView.setVisibility(VISIBLE);
            }
        });
        OperationHandler.getInstance().sendOperation(getFriendsOperation);
    }

    public void setOnFriendSelectedListener(OnFriendSelectedListener onFriendSelectedListener) {
        this.onFriendSelectedListener = onFriendSelectedListener;
    }

    @Override
    public void onResume() {
        // Enables the invite button once the view is visible.
        active = true;
    }

    @Override
    public void onPause() {
        // Disables the invite button while the view is hidden.
        active = false;
    }

    /**
     * Binds rows to friends by reading the outer factory directly, with no copy of its own.
     */
    private class ChatStartListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Friend friend = friends.get(position);
            // The list only hands back rows this adapter made, so the cast to UserRow holds.
            final UserRow userRow = (UserRow) convertView;

            UserRow userView;

            if (userRow == null) {
                userView = new UserRow(getContext());
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
                userView.setLayoutParams(lp);
            } else {
                userView = userRow;
            }
            // Even rows get the tint and odd rows get 0; both branches are set because a recycled
            // row may still carry the other colour.
            userView.setBackgroundColor(position % 2 == 0 ? 0x3fb49978 : 0);
            userView.setTag(friend.getDisplayName());
            userView.setAvatar(friend.getAvatar());
            return userView;
        }
    }

    /**
     * Callback for a tapped row, given the Friend at that position.
     */
    public interface OnFriendSelectedListener {
        public void onFriendSelected(Friend friend);
    }
}
