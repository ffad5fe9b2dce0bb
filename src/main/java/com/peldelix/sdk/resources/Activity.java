/*
 * Models a feed activity built from nested JSON parts, each through its own ResourceFactory, and
 * lets the user toggle a like. toggleLike waits for an authenticated user, sends a ToggleLike
 * operation and at once flips the like state and count locally. If the operation fails, the same
 * local flip runs again to undo it, and an error matching the connectivity state is shown.
 */
package com.peldelix.sdk.resources;

import android.content.Context;

import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.ToggleLike;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.util.Authenticator;

import org.json.JSONObject;

public class Activity extends Resource {

    private ActivityBasic activityBasic;
    private Resource owner;
    private CommentsSummary commentsSummary;
    private LikesSummary likesSummary;
    private LikeStatus likeStatus;

    public ActivityBasic getActivityBasic() {
        return activityBasic;
    }

    public Resource getOwner() {
        return owner;
    }

    public CommentsSummary getCommentsSummary() {
        return commentsSummary;
    }

    public LikesSummary getLikesSummary() {
        return likesSummary;
    }

    public LikeStatus getLikeStatus() {
        return likeStatus;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws Exception {
        // Each nested object must carry its own uri and data, as ResourceFactory expects, and
        // get(0) takes the single element built.
        activityBasic = new ResourceFactory<ActivityBasic>(ActivityBasic.class, jsonObject.getJSONObject("activity")).get(0);
        // The owner is read as a user when the owner data has a user key and as a game otherwise,
        // so getOwner returns a UserBasicForLists or a GameBasic.
        JSONObject ownerJSON = jsonObject.getJSONObject("relations").getJSONObject("data").getJSONObject("owner").getJSONObject("data");
        if (ownerJSON.has("user")) {
            owner = new ResourceFactory<UserBasicForLists>(UserBasicForLists.class, ownerJSON.getJSONObject("user")).get(0);
        }
        else {
            owner = new ResourceFactory<GameBasic>(GameBasic.class, ownerJSON.getJSONObject("game")).get(0);
        }
        // Only the comment count is optional; without it commentsSummary keeps any earlier value
        // or stays null, while a missing likesCount or likeStatus makes parse throw.
        if (jsonObject.has("commentsCount"))
            commentsSummary = new ResourceFactory<CommentsSummary>(CommentsSummary.class, jsonObject.getJSONObject("commentsCount")).get(0);

        likesSummary = new ResourceFactory<LikesSummary>(LikesSummary.class, jsonObject.getJSONObject("likesCount")).get(0);

        likeStatus = new ResourceFactory<LikeStatus>(LikeStatus.class, jsonObject.getJSONObject("likeStatus")).get(0);
    }

    public void toggleLike(final Context context) {

        // Offline calls return without any change or error message.
        if(!OperationHandler.connectivity) return;

        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {

                ToggleLike toggleLike = new ToggleLike();
                toggleLike.id = activityBasic.getGuid();
                // liked carries the state from before the local flip below.
                toggleLike.liked = likeStatus.isLiked(); //toggle
                toggleLike.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {

                    }

                    @Override
                    protected void onFailure(OperationBase operation) {

                        //undo local change

                        toggleLikeLocaly();

                        ErrorManager.error(context, OperationHandler.connectivity ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
                    }
                });
                OperationHandler.getInstance().sendOperation(toggleLike);

                //propagate the change locally

                toggleLikeLocaly();
            }
        });
    }

    /**
     * Flipping twice restores the original: liked with 10 likes becomes unliked with 9, and a
     * second call returns to liked with 10.
     */
    private void toggleLikeLocaly() {
        if (likeStatus.isLiked()) {
            likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes()-1);
        }
        else {
            likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes()+1);
        }
        likeStatus.setLiked(!likeStatus.isLiked());
    }
}
