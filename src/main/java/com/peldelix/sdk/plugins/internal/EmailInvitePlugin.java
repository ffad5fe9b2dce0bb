/*
 * Shares an invite by email. isAvailableForDevice reports only the plugin's enabled flag.
 * inviteFriends builds an ACTION_SEND intent with the subject, the text and an optional image
 * attachment, then opens a chooser titled by getTitle(). When an observer is given, it hears
 * onError if the launch throws and onClicked after every attempt.
 */
package com.peldelix.sdk.plugins.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.plugins.InvitePlugin;

public class EmailInvitePlugin extends InvitePlugin {

    @Override
    public boolean isAvailableForDevice(Context context) { return isEnabled(); }

    @Override
    public void inviteFriends(Context context, String subject, String message, Bitmap image,
                              InviteFriendsObserver inviteFriendsObserver) {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        email.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        email.setType("message/rfc822");
        if (image != null) {
            email.putExtra(android.content.Intent.EXTRA_STREAM,
                    Utilities.getUriForBitmap(context, image));
        }
        try {
            context.startActivity(Intent.createChooser(email, getTitle()));
        } catch (Exception e) {
            if (inviteFriendsObserver !=null) {
                inviteFriendsObserver.onError(e);
            }
        } finally {
            // This runs from finally, so onClicked still follows onError when the launch throws.
            if (inviteFriendsObserver !=null) {
                inviteFriendsObserver.onClicked();
            }
        }
    }
}
