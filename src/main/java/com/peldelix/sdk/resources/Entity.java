/*
 * Wraps a feed entity whose kind is set by which known type key its JSON holds: user, game,
 * developer, charity or cause. parse builds the EntityBasic (a UserBasic for users) through
 * ResourceFactory and, except for developers, a RelationshipStatus. toggleFollow sends a
 * ToggleFollow operation for an authenticated user and changes no local state, so a failure only
 * shows an error.
 */
package com.peldelix.sdk.resources;

import android.content.Context;

import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.ToggleFollow;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.util.Authenticator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Entity extends Resource {

    private static final List<String> entityTypes = Arrays.asList("user","game","developer","charity","cause");

    private String toString;
    private String entityType;
    private EntityBasic entityBasic;
    private RelationshipStatus relationshipStatus;

    public String getEntityType() {
        return entityType;
    }

    public EntityBasic getEntityBasic() {
        return entityBasic;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws Exception {
        toString = jsonObject.toString();
        // The first key from the JSON key iterator that names a known type wins, so an object with
        // two such keys depends on that iteration order.
        entityType = findEntityKey(jsonObject.keys());

        if (entityType.equals("user")) {
            entityBasic = new ResourceFactory<UserBasic>(UserBasic.class, jsonObject.getJSONObject(entityType)).get(0);
            relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, jsonObject.getJSONObject("relationshipStatus")).get(0);
        }
        else if (entityType.equals("developer")) {
            // Developer data sits one level deeper, under data, and has no relationship status, so
            // relationshipStatus is not set on this path.
            entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, jsonObject.getJSONObject(entityType).getJSONObject("data")).get(0);
        }
        else {
            entityBasic = new ResourceFactory<EntityBasic>(EntityBasic.class, jsonObject.getJSONObject(entityType)).get(0);
            relationshipStatus = new ResourceFactory<RelationshipStatus>(RelationshipStatus.class, jsonObject.getJSONObject("relationshipStatus")).get(0);
        }
    }

    @Override
    public String toString() {
        return toString;
    }

    /**
     * Returns null when no key matches.
     */
    private String findEntityKey(Iterator<?> keys) {
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if(entityTypes.contains(key)) return key;
        }
        return null;
    }

    public void toggleFollow(final Context context) {

        // Offline calls return without any change or error message.
        if(!OperationHandler.connectivity) return;

        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {

                ToggleFollow toggleFollow = new ToggleFollow();
                toggleFollow.entity = entityBasic.getGuid();
                // isFollowed carries the state from before the toggle; an entity without a
                // relationship status, such as a developer, counts as not followed.
                toggleFollow.isFollowed = relationshipStatus != null && relationshipStatus.isFollowing(); //toggle

                toggleFollow.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {

                    }

                    @Override
                    protected void onFailure(OperationBase operation) {

                        ErrorManager.error(context, OperationHandler.connectivity ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
                    }
                });
                // Unlike Activity.toggleLike there is no local change here, so nothing has to be
                // undone on failure.
                OperationHandler.getInstance().sendOperation(toggleFollow);
            }
        });
    }
}
