package com.peldelix.sdk.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import com.peldelix.sdk.strings.Localisation;

import java.util.List;

/**
 * A plugin for inviting friends through an external service
 */
public abstract class InvitePlugin extends Plugin {
    /**
     * The subject and text are stored as given, usually as localisation keys. They are resolved
     * only when read.
     */
    private String inviteSubject;
    private String inviteText;
    private String inviteImageUrl;

    /**
     * Resolved through Localisation on every call, so a language change takes effect without
     * setting the value again.
     */
    public String getInviteSubject() {
        return Localisation.getLocalisedString(inviteSubject);
    }

    public void setInviteSubject(String inviteSubject) {
        this.inviteSubject = inviteSubject;
    }

    public String getInviteText() {
        return Localisation.getLocalisedString(inviteText);
    }

    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
    }

    /**
     * Unlike the subject and text, the image URL is returned exactly as stored and is not
     * localised.
     */
    public String getInviteImageUrl() {
        return inviteImageUrl;
    }

    public void setInviteImageUrl(String inviteImageUrl) {
        this.inviteImageUrl = inviteImageUrl;
    }

    /**
     * Send a message with an image via this invite provider.
     *
     * To notify a {@link PluginManager} when an invite has started, invoke
     * {@link InviteFriendsObserver#onClicked()}.
     *
     * To notify a {@link PluginManager} when an invite has failed, invoke
     * {@link InviteFriendsObserver#onError(Exception)}.
     *
     * To notify a {@link PluginManager} when an invite is cancelled and no
     * message was sent, invoke {@link InviteFriendsObserver#onCancel()}.
     *
     * @param context
     * @param subject may be null if no subject is applicable
     * @param text message
     * @param image picture to be sent along with the message
     * @param observer
     */
    public abstract void inviteFriends(Context context, String subject, String text, Bitmap image, InviteFriendsObserver observer);

    /**
     * A callback interface for reporting the success/failure when inviting a friend
     */
    public interface InviteFriendsObserver {

        /**
         * Callback for an invite triggered by the user, even before the message is sent.
         */
        void onClicked();

        /**
         * Callback for successful invites
         * @param token returned
         * @param recipients
         */
        void onComplete(String token, List<String> recipients);

        /**
         * Callback for when the user cancels the invite before sending it.
         */
        void onCancel();

        /**
         * Callback for any errors that prevent the invite from being sent
         * @param error
         */
        void onError(Exception error);
    }
}
