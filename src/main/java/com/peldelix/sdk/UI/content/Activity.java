/*
 * Comments screen for one activity: a CommentList fills the space above an Input fixed at the
 * bottom. Tapping the first row focuses the input and opens the keyboard. A submit posts a Discuss
 * aimed at the activity's guid, and on success the screen bumps the activity's stored comment
 * count and asks the list to load more. A reconnect reloads the list, and onDestroy is passed on
 * to it.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.CommentList;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Authenticator;

@SuppressLint("ViewConstructor")
public class Activity extends ContentView {

    private CommentList comments;
    private Input input;

    public Activity(Context context, final com.peldelix.sdk.resources.Activity activity, boolean moreCommentsButton) {
        super(context);

        setTitle(Localisation.getStrings().CommentsTitle);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final LinearLayout mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addStaticView(mainLayout);

        // Height 0 with weight 1 gives the comment area all height the input does not use.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        final LinearLayout commentsLayout = new LinearLayout(getContext());
        commentsLayout.setLayoutParams(layoutParams);
        commentsLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(commentsLayout);

        comments = new CommentList(context, this, activity, moreCommentsButton);
        comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first row moves focus to the input.
                if (position == 0) {
                    input.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput switches the keyboard's state, forcing it open when it is
                    // hidden.
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }

        });
        commentsLayout.addView(comments);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A negative scaled margin of 1 lifts the input so its top divider overlaps the bottom
        // edge of the list.
        layoutParams.topMargin = new Utilities.Scaler(context).scale(-1f);
        input = new Input(getContext(), Localisation.getStrings().CommentsPostPlaceholder, new Input.OnSubmitListener() {

            @Override
            public void onSubmit(final Input input, final String text) {
                // Offline submits are dropped with no error shown, unlike the feed's post box.
                if (OperationHandler.connectivity) {
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {

                        @Override
                        public void onAuthenticatedUser() {
                            Activity.this.setLoading(true);
                            Discuss discuss = new Discuss();
                            discuss.target = activity.getActivityBasic().getGuid();
                            // The text is sent untrimmed, and the input stays enabled while the
                            // post is in flight.
                            discuss.comment = text;
                            // If the operation is queued instead of sent, only the loading
                            // indicator is cleared, and the input keeps its text.
                            discuss.setObserver(new QueueableOperationObserver(true) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    Activity.this.setLoading(false);
                                    input.clear();
                                    // Raises the stored comment count by one so it counts the new
                                    // comment without refetching the activity.
                                    activity.getCommentsSummary().setNumberOfComments(activity.getCommentsSummary().getNumberOfComments() + 1);
                                    comments.loadMore(true, true);
                                }

                                @Override
                                protected void onQueue(OperationBase operation) {
                                    Activity.this.setLoading(false);
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                    Activity.this.setLoading(false);
                                    if (!OperationHandler.connectivity) {
                                        ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                                    } else {
                                        ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                                    }
                                }
                            });
                            operationHandler.sendOperation(discuss);
                        }
                    });
                }
            }
        });
        input.setLayoutParams(layoutParams);
        input.showTopDivider();
        mainLayout.addView(input);
    }

    @Override
    protected String getNameForAnalytics() {
        return "comments";
    }

    @Override
    public void onDestroy() {
        comments.onDestroy();
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
        // The null check guards against a network callback that arrives before the comment list
        // exists.
        if (connected && comments != null) {
            comments.loadMore(false, false);
        }
    }
}
