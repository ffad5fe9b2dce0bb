/*
 * A chat screen for one conversation, showing its messages in a bottom-stacked list with an input
 * bar beneath and a tooltip label that appears when there is nothing to show. The three public
 * constructors differ only in how they obtain the Conversation: it is passed in, fetched for an
 * Entity through QuickBlox, or fetched after a GetUser operation turns a guid into an Entity.
 * Every path ends in setConversation, which binds the conversation as the list adapter, sets the
 * title and change listener, and reveals the input, or shows a message with a disabled input when
 * no conversation arrived. Pulling past the top of the list loads older messages, long-pressing a
 * row offers to copy its text, and onDestroy detaches the conversation listener.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelix.sdk.Colors;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetDrawable;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.components.LoadingIndicator;
import com.peldelix.sdk.UI.components.OverscrollingListView;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetUser;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.SimpleStringAdapter;
import com.peldelix.sdk.util.TypefaceManager;

@SuppressLint("ViewConstructor")
public class Chat extends ContentView implements AdapterView.OnItemLongClickListener  {
	private QuickBlox quickBlox = QuickBlox.getInstance();
	/**
	 * Set whenever any title is applied; setConversation(null) falls back to the chat list title
	 * only while this is still false.
	 */
	private boolean hasTitle;
	/**
	 * Null until retrieval finishes, and stays null after a failed lookup; submitted text is
	 * ignored while it is null.
	 */
	private Conversation conversation;
	private Input input;
	private OverscrollingListView overscrollingListView;
	private TextView emptyView;

	/**
	 * Turns design units into device pixels for the sizes, margins and text sizes below.
	 */
	private Utilities.Scaler scaler = new Utilities.Scaler(getContext());

	/**
	 * The conversation may be null, which leads to the failure message and a disabled input.
	 */
	public Chat(Context context, Conversation conversation) {
		this(context);
		setConversation(conversation);
	}

	/**
	 * The other user's name is shown as the title at once, so the screen is labelled while the
	 * conversation is still loading.
	 */
	public Chat(Context context, Entity other) {
		this(context);
		setTitle(other.getEntityBasic().getDisplayName());
		hasTitle = true;
		setLoading(true);
		quickBlox.retrieveConversation(other, new QuickBlox.OnConversationListener() {
			@Override
			public void onConversation(Conversation conversation) {
				setConversation(conversation);
				setLoading(false);
			}
		});
	}

	/**
	 * Two asynchronous steps: GetUser resolves the guid into an Entity, then the conversation is
	 * retrieved for it; loading stays on across both, and a failed lookup ends in
	 * setConversation(null).
	 */
	public Chat(Context context, String providerGuid) {
		this(context);
		
		setLoading(true);
		
	    GetUser operation = new GetUser();
	    operation.guid = providerGuid;
	    operation.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operationBase) {
				final Entity other = ((GetUser) operationBase).user;
				setTitle(other.getEntityBasic().getDisplayName());
				hasTitle = true;
				
				setLoading(true);

				quickBlox.retrieveConversation(other, new QuickBlox.OnConversationListener() {
					@Override
					public void onConversation(Conversation conversation) {
						setLoading(false);
						setConversation(conversation);
					}
				});
			}
			
			@Override
			protected void onFailure(OperationBase operationBase) {
				setLoading(false);
				setConversation(null);
			}
		});
	    
	    OperationHandler.getInstance().sendOperation(operation);
	}

	/**
	 * Builds only the layout; each public constructor calls this first, so emptyView, input and
	 * the list exist before setConversation can run.
	 */
	private Chat(Context context) {
		super(context);

		// Zero height with weight 1 lets the container take whatever height the input bar leaves
		// over.
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1);

		FrameLayout container = new FrameLayout(context);
		container.setLayoutParams(containerParams);
		addStaticView(container);

		// The tooltip is anchored bottom-centre inside the container, just above the input bar.
		FrameLayout.LayoutParams emptyViewParams = new FrameLayout.LayoutParams(scaler.scale(213), scaler.scale(85), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		emptyViewParams.bottomMargin = scaler.scale(10);

		emptyView = new TextView(context);
		emptyView.setLayoutParams(emptyViewParams);
		emptyView.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(20));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(16));
		emptyView.setTextColor(0xFF333333);
		// Hidden until setConversation or the older-message callback decides a message is needed.
		emptyView.setVisibility(View.GONE);
		emptyView.setBackgroundDrawable(new AssetDrawable("/com/peldelix/sdk/assets/tooltip.png"));
		container.addView(emptyView);

		FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		// The OverscrollView given here receives the overscroll callbacks that load older
		// messages.
		overscrollingListView = new OverscrollingListView(context, new OverscrollView(context), null);
		overscrollingListView.setLayoutParams(listViewParams);
    	// Together these keep the newest message at the bottom and scroll to it as messages arrive
    	// while the user is at the end of the list.
    	overscrollingListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
    	overscrollingListView.setStackFromBottom(true);
    	overscrollingListView.setDivider(null);
    	overscrollingListView.setOnItemLongClickListener(this);
    	overscrollingListView.setCacheColorHint(Color.TRANSPARENT);
    	container.addView(overscrollingListView);

		// A blank 16-unit header row; list positions are used with an offset of 2 elsewhere
		// (position - 2 when copying, numberRetrieved + 2 after loading older messages) to skip
		// the rows ahead of the first message.
		AbsListView.LayoutParams spacerParams = new AbsListView.LayoutParams(0, scale(16));
		View spacerView = new View(context);
		spacerView.setLayoutParams(spacerParams);
		overscrollingListView.addHeaderView(spacerView);

		input = new Input(getContext(), Localisation.getStrings().ChatInputFieldPlaceholder, new Input.OnSubmitListener() {
			@Override
			public void onSubmit(Input textInput, String text) {
				// Without a conversation the text is neither sent nor cleared.
				if (conversation != null) {
					quickBlox.sendMessage(1, text, conversation);

					textInput.clear();

					// The tooltip is showing only for an empty or failed chat, so the first sent
					// message animates it away.
					if (emptyView.getVisibility() == View.VISIBLE) {
						// false lets each child animation keep its own interpolator instead of
						// sharing one.
						AnimationSet set = new AnimationSet(false);

						set.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Hiding only at the end keeps the view present until the fade and
								// shrink have played out.
								emptyView.setVisibility(View.GONE);
							}
						});

						AlphaAnimation alpha = new AlphaAnimation(1, 0);
						alpha.setDuration(400);
						alpha.setInterpolator(new LinearInterpolator());
						set.addAnimation(alpha);

						// Shrinks from 1 to 0 around the view's centre over 500 ms with an
						// overshoot, running alongside the 400 ms linear fade.
						ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scale.setDuration(500);
						scale.setInterpolator(new OvershootInterpolator());
						set.addAnimation(scale);

						emptyView.startAnimation(set);
					}
				}
			}
		});
		// Hidden until setConversation, which shows it in both branches.
		input.setVisibility(View.GONE);
		input.setContentDescription("Post Text Field");
		input.setKeepKeyBoardOpen(true);
		input.setLimit(1000);
		input.showTopDivider();
		addStaticView(input);
	}

	/**
	 * Recording hasTitle here means a title set on any path, including the Entity and GetUser
	 * constructors, blocks the fallback title.
	 */
	@Override
	public void setTitle(String title) {
		hasTitle = true;
		super.setTitle(title);
	}
	
	/**
	 * Called once the conversation lookup ends, with null when no conversation is available.
	 */
	private void setConversation(final Conversation conversation) {
		this.conversation = conversation;
		
		if (conversation == null) {
			// The Entity and GetUser paths already set the other user's name, so only the direct
			// constructor given null reaches this fallback.
			if (!hasTitle) {
				setTitle(Localisation.getStrings().ChatListTitle);
			}
			
			emptyView.setText(Localisation.getStrings().ChatMessageUpdateGame);
			emptyView.setVisibility(View.VISIBLE);
			// Pops the message in: alpha 0 to 1 over 400 ms and scale 0 to 1 about the centre over
			// 500 ms with overshoot.
			AnimationSet set = new AnimationSet(false);
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(400);
			alpha.setInterpolator(new LinearInterpolator());
			set.addAnimation(alpha);
			
			ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(500);
			scale.setInterpolator(new OvershootInterpolator());
			set.addAnimation(scale);
	
			emptyView.startAnimation(set);
			
			input.setVisibility(View.VISIBLE);
			// The bar is shown but disabled, so the layout matches a normal chat while typing is
			// not possible.
			input.setEnabled(false);
		} else {
			// The Conversation itself is the list adapter, so its items are the message rows.
			overscrollingListView.setAdapter(conversation);
			setTitle(conversation.getName());
			hasTitle = true;
			
			// An empty local conversation first asks for older messages; the new-chat tooltip
			// appears only if that also returns none.
			if (conversation.getCount() == 0) {
				conversation.retrieveOlder(new Conversation.OnOlderRetrievedListener() {
					@Override
					public void onOlderRetrieved(int numberRetrieved) {
						if (numberRetrieved == 0) {
							// The placeholder in the localised text is replaced with the other
							// user's display name.
							emptyView.setText(Localisation.getStrings().NewChatToolTip.replace("[OTHER_USER_DISPLAY_NAME]", conversation.getOther().getEntityBasic().getDisplayName()));
							emptyView.setVisibility(View.VISIBLE);
							AnimationSet set = new AnimationSet(false);
							AlphaAnimation alpha = new AlphaAnimation(0, 1);
							alpha.setDuration(400);
							alpha.setInterpolator(new LinearInterpolator());
							set.addAnimation(alpha);
							
							ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scale.setDuration(500);
							scale.setInterpolator(new OvershootInterpolator());
							set.addAnimation(scale);
	
							emptyView.startAnimation(set);
						}
					}
				});
				
			}
			
			// Removal shows a toast and leaves the screen through previous(); other changes
			// refresh the title from the current conversation field.
			conversation.setOnConversationChangedListener(new Conversation.OnConversationChangedListener() {
				@Override
				public void onRemovedFromConversation() {
					Toast.makeText(getContext(), "You we're removed from this conversation.", Toast.LENGTH_LONG).show();
					
					previous();
				}

				@Override
				public void onConversationChanged() {
					setTitle(Chat.this.conversation.getName());
					hasTitle = true;
				}
			});
			
			input.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the listener stops the conversation from calling back into this screen after it
		// is destroyed.
		if (conversation != null) {
			conversation.setOnConversationChangedListener(null);
		}
	}
	
	/**
	 * Header that turns a pull past the top of the list into a request for older messages; point,
	 * 64 scaled units, is both the trigger distance and the height of its text and spinner rows.
	 */
	private class OverscrollView extends LinearLayout implements OverscrollingListView.OnOverscrollListener {
		private int point = scaler.scale(64);
		private TextView textView;
		private LoadingIndicator progressBar;
		
		public OverscrollView(Context context) {
			super(context);
			
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.BOTTOM);
			
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, point);
			textView = new TextView(context);
			textView.setLayoutParams(textParams);
			textView.setTypeface(TypefaceManager.getTypeface("DEFAULT_FONT"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaler.scaleText(Colors.TXT_OVERSCROLL_FONT_SIZE));
			textView.setTextColor(Colors.TXT_OVERSCROLL_FONT_COLOR);
			textView.setGravity(Gravity.CENTER);
			addView(textView);
			
			LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, point);
			progressBar = new LoadingIndicator(getContext());
			progressBar.setLayoutParams(progressBarParams);
			progressBar.setPadding(scale(8), scale(8), scale(8), scale(8));
			progressBar.setVisibility(View.GONE);
			addView(progressBar);
		}
		
		/**
		 * Any pull resets to the text row; the prompt switches at the threshold, so with point 64
		 * px a 40 px pull asks to pull further and a 64 px pull asks to release.
		 */
		@Override
		public void onVisiblePixelsChanged(int pixels) {
			textView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			
			if (pixels < point) {
				textView.setText(Localisation.getStrings().PullDownToRefresh);
			} else {
				textView.setText(Localisation.getStrings().ReleaseToRefresh);
			}
		}

		/**
		 * Returns how many pixels to keep open: point while older messages load, or 0 to snap back
		 * when released short of the threshold.
		 */
		@Override
		public int onReleasedAt(int pixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
			if (pixels >= point) {
				textView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				
				conversation.retrieveOlder(new Conversation.OnOlderRetrievedListener() {
					@Override
					public void onOlderRetrieved(int numberRetrieved) {
						progressBar.setVisibility(View.GONE);
						// Keeps the reading position after loading: with 20 older messages the row
						// that was first is now at position 22, placed point plus 16 scaled units
						// from the top, below the header and spacer.
						overscrollingListView.setSelectionFromTop(numberRetrieved + 2, point + scale(16));
						// Posting lets the list apply the new selection before the overscroll view
						// is told the action is done.
						overscrollingListView.post(new Runnable() {
							@Override
							public void run() {
								listener.onOverscrollActionDone();
							}
						});
					}
				});
				
				return point;
			} else {
				return 0;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
		new AlertDialog.Builder(getContext()).setAdapter(new SimpleStringAdapter(getContext(), new String[] {"Copy"}), new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int item) {
				// Before Honeycomb only android.text.ClipboardManager exists; later versions take
				// the text as plain ClipData.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(conversation.getItem(position - 2).getMessage().getBody());
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", conversation.getItem(position - 2).getMessage().getBody());
					clipboard.setPrimaryClip(clip);
				}
			}
		}).create().show();

		return true;
	}
}
