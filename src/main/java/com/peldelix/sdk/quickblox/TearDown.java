/*
 * Shuts down the QuickBlox connection in stages: detaches the shared chat message listener from
 * the private chat, stops presence and logs out of chat, signs the user out and deletes the
 * session. It then posts a final step through the controller that marks QuickBlox as down,
 * notifies listeners and reports success.
 */
package com.peldelix.sdk.quickblox;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.util.Blocker;
import com.peldelix.sdk.util.Log;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.users.QBUsers;

public class TearDown extends Blocker.BlockerRunnable {
    @Override
    public void run() {

        // Each stage has its own try, so a failure is only logged and the later stages still run.
        try {
            if (QuickBlox.getInstance().quickBloxPrivateChat != null) {
                QuickBlox.getInstance().quickBloxPrivateChat.removeChatMessageListener(ChatMessageListener.getInstance());
                QuickBlox.getInstance().quickBloxPrivateChat = null;
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage(), e);
        }

        try {
            QBChatService service = QBChatService.getInstance();
            service.stopAutoSendPresence();
            service.logout();
        } catch (Exception e) {
            Log.i(logTag, e.getMessage(), e);
        }

        try {
            QBUsers.signOut(null);
        } catch (Exception e) {
            Log.i(logTag, e.getMessage(), e);
        }

        try {
            QBAuth.deleteSession(null);
        } catch (Exception e) {
            Log.i(logTag, e.getMessage(), e);
        }

        // Success is reported from this posted runnable whether or not the stages above failed,
        // and only after the down flag is cleared and listeners are notified.
        Peldelix.getController().post(new Runnable() {
            @Override
            public void run() {

                QuickBlox.getInstance().up = false;
                QuickBlox.getInstance().notifyDataSetChanged();

                success("QuickBlox connection torn down");
            }
        });
    }
}
