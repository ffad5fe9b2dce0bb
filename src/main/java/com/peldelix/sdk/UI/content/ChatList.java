/*
 * Lists the user's conversations, with the QuickBlox singleton serving as both data source and
 * list adapter. A frame stacks two placeholders (no chats, no connection) under a vertical layout
 * holding the list and, once a friend summary arrives, a divider and an action button. Visibility
 * of the placeholders and loading state is recomputed by onNetworkStateChanged, which runs on
 * connectivity changes and again each time the adapter data changes. refreshButton picks either an
 * invite button or a start-chat button from the friend summary count, and the active flag, true
 * only between onResume and onPause, gates their clicks.
 */
package com.peldelix.sdk.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetFriendsOnProviderSummary;
import com.peldelix.sdk.plugins.utils.PluginUtils;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.Friend;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.SimpleStringAdapter;
import com.peldelix.sdk.util.TypefaceManager;

public class ChatList extends ContentView {
	/**
	 * Button clicks open a new screen only while this is true.
	 */
	private boolean active;
	private OverscrollingListView listView;
	private QuickBlox quickBlox = QuickBlox.getInstance();
	/**
	 * Held so the same observer can be unregistered in onDestroy.
	 */
	private DataSetObserver dataSetObserver;

	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());
	private LinearLayout linearLayout;

	private EmptyView noChatsView;
	private EmptyView noConnectionView;

	public ChatList(Context context) {
		super(context);

		setTitle(Localisation.getStrings().ChatListTitle);

		// Zero height with weight 1 makes the container fill the space under the title.
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
		containerParams.weight = 1;
		FrameLayout container = new FrameLayout(getContext());
		container.setLayoutParams(containerParams);
		addStaticView(container);
		
		noChatsView = new EmptyView(getContext());
		noChatsView.setEmptyImage("/com/peldelix/sdk/assets/chatPlaceholder.png");
		noChatsView.setEmptyTitle(Localisation.getStrings().ChatListPlaceholderTitle);
		noChatsView.setEmptyText(Localisation.getStrings().ChatListPlaceholderMessage);
		noChatsView.setVisibility(View.GONE);
		container.addView(noChatsView);
		
		noConnectionView = new EmptyView(getContext());
		noConnectionView.setEmptyImage("/com/peldelix/sdk/assets/connectionPlaceholder.png");
		noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
		noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
		noConnectionView.setVisibility(View.GONE);
		container.addView(noConnectionView);
		
		// Added after the placeholders, so it is drawn above them in the frame; the list is its
		// child 0 and refreshButton appends the divider and button as children 1 and 2.
		linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		container.addView(linearLayout);
		
		listView = new OverscrollingListView(getContext(), null, null);
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(0xFFBDA987));
		listView.setAdapter(quickBlox);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The unread count is reset before the chat opens on that item.
				quickBlox.getItem(position).zeroMyUnreadCount();
				next(new Chat(getContext(), quickBlox.getItem(position)));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Group conversations offer Leave and Block; one-to-one conversations offer only
				// Block.
				final String[] items = quickBlox.getItem(position).isGroup() ? new String[] {Localisation.getStrings().LeaveButton, Localisation.getStrings().ChatListBlockUser} : new String[] {Localisation.getStrings().ChatListBlockUser};
				new AlertDialog.Builder(getContext()).setAdapter(new SimpleStringAdapter(getContext(), items), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choice is matched by its localised text, because the same index
						// means different actions in the two arrays.
						if (items[item].equals(Localisation.getStrings().LeaveButton)) {
							quickBlox.leaveConversation(quickBlox.getItem(position));
						} else if (items[item].equals(Localisation.getStrings().ChatListBlockUser)) {
							quickBlox.changeAcceptedValue(quickBlox.getItem(position), false);
						}
					}
				}).create().show();
				return true;
			}
		});
		linearLayout.addView(listView);

		// Posting defers the state refresh to the UI queue after the data change, then reuses the
		// network handler with the current connectivity.
		dataSetObserver =  new DataSetObserver() {
			@Override
			public void onChanged() {
				noChatsView.post(new Runnable() {
					@Override
					public void run() {
						onNetworkStateChanged(OperationHandler.connectivity);	
					}
				});
			}
		};

		quickBlox.registerDataSetObserver(dataSetObserver);
		// Sets the initial placeholder and loading state before any change is observed.
		onNetworkStateChanged(OperationHandler.connectivity);

		Peldelix.getController().post(new Runnable() {
			@Override
			public void run() {
				refreshButton();
			}
		});
	}

	@Override
	public void onResume() {
		active = true;
	}

	@Override
	public void onPause() {
		active = false;
	}

	@Override
	public void onNetworkStateChanged(final boolean connected) {
		Peldelix.getController().post(new Runnable() {
			@Override
			public void run() {
				// Connected but not up shows loading; disconnected shows the no-connection view;
				// the no-chats view needs connected, up and an empty list together.
				setLoading(connected && !quickBlox.up);
				noConnectionView.setVisibility(!connected ? View.VISIBLE : View.GONE);
				noChatsView.setVisibility(connected && quickBlox.up && quickBlox.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void refreshButton() {
		// Removing index 1 twice drops the old divider and then the button that shifts into its
		// place, so repeat calls do not stack buttons.
		if (linearLayout.getChildCount() > 1) {
			linearLayout.removeViewAt(1);
			linearLayout.removeViewAt(1);
		}

		final GetFriendsOnProviderSummary operation = new GetFriendsOnProviderSummary();
		operation.provider = "facebook";
		
		operation.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operationBase) {
				LinearLayout.LayoutParams divider1Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, scaler.scale(1));
				View divider1 = new View(getContext());
				divider1.setLayoutParams(divider1Params);
				divider1.setBackgroundColor(0xFFBDA987);
				linearLayout.addView(divider1);

				AssetButton button;
				
				// A summary of 0 shows an invite button; any other value shows a button that
				// starts a chat with a chosen friend.
				if (((GetFriendsOnProviderSummary) operationBase).summary == 0) {
					button = createButton(Localisation.getStrings().InviteFriends, "/com/peldelix/sdk/assets/inviteFriendsButtonNormal.png", "/com/peldelix/sdk/assets/inviteFriendsButtonPressed.png");

					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (active) {
								next(new SmartInvite(getContext(), PluginUtils.Source.Menu));
							}
						}
					});
				} else {
					button = createButton(Localisation.getStrings().ProfileSendChatMessageButton, "/com/peldelix/sdk/assets/startChatButtonNormal.png", "/com/peldelix/sdk/assets/startChatButtonPressed.png");

					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (active) {
								// Opens a friend list; picking a friend resolves their guid and
								// opens a Chat by guid, or a Chat with no conversation when the
								// guid is null, while a failed lookup opens nothing.
								FriendList friendList = new FriendList(getContext(), "facebook");
								friendList.setOnFriendSelectedListener(new FriendList.OnFriendSelectedListener() {
									@Override
									public void onFriendSelected(Friend friend) {
										Peldelix.getInstance().getGuid(friend.getProvider(), friend.getUserProviderId(), new Peldelix.OperationObserver() {
											@Override
											public void onSuccess(String guid) {
												if (guid == null) {
													next(new Chat(getContext(), (Conversation) null));
												} else {
													next(new Chat(getContext(), guid));
												}
											}

											@Override
											public void onFailure() {}
										});

									}
								});

								next(friendList);
							}
						}
					});
				}

				linearLayout.addView(button);
				
				// Bottom padding equal to the 68-unit button height keeps the placeholders clear
				// of the button.
				noChatsView.setPadding(0, 0, 0, scaler.scale(68));
				noConnectionView.setPadding(0, 0, 0, scaler.scale(68));
			}

			@Override
			protected void onFailure(OperationBase operationBase) {}
		});

		OperationHandler.getInstance().sendOperation(operation);
	}

	private AssetButton createButton(String text, String normal, String pressed) {
		// Full width and 68 scaled units high, matching the padding given to the placeholders.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, scaler.scale(68));
		AssetButton button = new AssetButton(getContext(), normal, pressed);
		button.setLayoutParams(buttonParams);
		button.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
		button.setBackgroundColor(0xCCC5B08D);
		button.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
		button.setText(text);
		button.setTextSize(scaler.scaleText(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_SIZE));
		button.setTextColor(Colors.BTN_CALL_TO_ACTION_NORMAL_FONT_COLOR);
		button.setTextYOffsets(-scaler.scale(1.5f), 0);
		button.setStrokeSize(scaler.scale(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_WIDTH));
		button.setStrokeColor(Colors.BTN_CALL_TO_ACTION_NORMAL_BORDER_COLOR);
		return button;
	}
	
	@Override
	public void onDestroy() {
		// Stops adapter changes from reposting state updates to this screen once it is destroyed.
		quickBlox.unregisterDataSetObserver(dataSetObserver);
	}
}
