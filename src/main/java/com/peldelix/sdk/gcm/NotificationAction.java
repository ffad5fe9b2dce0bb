/*
 * Turns a notification's action string into action objects that can later run through perform. The
 * string is a flat JSON array of alternating id and argument entries; ids "1", "2" and "3" become
 * OpenProfile, OpenActivity and OpenConversation. Each action gets the receiving user's guid and
 * reads its own arguments while it is constructed.
 */
package com.peldelix.sdk.gcm;

import com.peldelix.sdk.gcm.actions.OpenActivity;
import com.peldelix.sdk.gcm.actions.OpenConversation;
import com.peldelix.sdk.gcm.actions.OpenProfile;
import com.peldelix.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class NotificationAction {

    protected static final String TAG = NotificationAction.class.getSimpleName();

    protected static final String ACTION_ID_OPEN_PROFILE = "1";
    protected static final String ACTION_ID_OPEN_ACTIVITY = "2";
    protected static final String ACTION_ID_OPEN_CONVERSATION = "3";

    protected String userGuid;

    /**
     * readArgs runs inside this constructor, before subclass field initializers, so a subclass
     * must not rely on its own initialized fields there.
     */
    protected NotificationAction(String userGuid, String... args) throws IllegalArgumentException {
        this.userGuid = userGuid;
        readArgs(args);
    }

    /**
     * Throwing IllegalArgumentException rejects bad arguments; parse catches it and stops building
     * actions.
     */
    protected abstract void readArgs(String... args) throws IllegalArgumentException;

    public abstract void perform();

    protected static List<NotificationAction> parse(String userGuid, String stringActions) {
        List<NotificationAction> actionsList = new ArrayList<NotificationAction>();

        if (stringActions != null) {
            try {
                JSONArray objectActions = new JSONArray(stringActions);
                // Entries are read in pairs. For example, ["1","abc","3",["x","y"]] gives
                // OpenProfile with {"abc"} and OpenConversation with {"x","y"}. An odd-length
                // array makes get(i + 1) throw a JSONException on the last id.
                for (int i = 0; i < objectActions.length(); i = i + 2) {
                    // Ids must be JSON strings such as "1" for this cast to succeed.
                    String actionId = (String) objectActions.get(i);

                    String[] args;
                    if (objectActions.get(i + 1) instanceof JSONArray) {
                        JSONArray actionParams = (JSONArray) objectActions.get(i + 1);
                        args = new String[actionParams.length()];
                        for (int j = 0; j < actionParams.length(); j++) {
                            args[j] = (String) actionParams.get(j);
                        }
                    } else {
                        // Here we have case when we have [ 1 , Profile_guid ]
                        String argument = String.valueOf(objectActions.get(i + 1));
                        // An empty string stands for no arguments; a number such as 42 becomes the
                        // single argument "42" through String.valueOf.
                        if ("".equalsIgnoreCase(argument)) {
                            args = new String[0];
                        } else {
                            args = new String[1];
                            args[0] = argument;
                        }
                    }

                    // An unknown id is skipped, and its argument entry is consumed with it.
                    if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_PROFILE)) {
                        actionsList.add(new OpenProfile(userGuid, args));
                    } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_ACTIVITY)) {
                        actionsList.add(new OpenActivity(userGuid, args));
                    } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_CONVERSATION)) {
                        actionsList.add(new OpenConversation(userGuid, args));
                    }
                }

            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Error occurred while creating an action: wrong arguments.");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.d(TAG, "Error occurred while parsing the actions list.");
                e.printStackTrace();
            }
        }

        // The result is never null; it is empty when stringActions is null.
        return actionsList;
    }
}
