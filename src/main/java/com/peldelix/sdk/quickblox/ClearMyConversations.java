/*
 * Deletes, as a Blocker task, the Conversation custom objects for every conversation held in the
 * QuickBlox singleton's conversations map. It does this in a single deleteObjects call, then
 * reports success or failure through the Blocker callbacks once the result arrives.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.util.Blocker;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.helper.StringifyArrayList;
import com.quickblox.module.custom.QBCustomObjects;

import java.util.ArrayList;

public class ClearMyConversations extends Blocker.BlockerRunnable {

    @Override
    public void run() {
        ArrayList<String> customObjectIds = new ArrayList<String>();
        for (Conversation conversation : QuickBlox.getInstance().conversations.values()) {
            customObjectIds.add(conversation.getCustomObjectId());
        }
        QBCustomObjects.deleteObjects("Conversation", new StringifyArrayList<String>(customObjectIds),
                new QBCallback(){
                    @Override
                    public void onComplete(Result result, Object o) {
                        // The two-argument callback forwards to the one-argument form, so both
                        // variants report the same way.
                        onComplete(result);
                    }

                    @Override
                    public void onComplete(Result result) {
                        // An empty conversations map still sends a delete with no ids, and only
                        // the returned result decides between success and failure.
                        if (result.isSuccess()) {
                            success("Cleared conversations");
                        } else {
                            failure("Unable to clear conversations");
                        }
                    }
                });
    }

}
