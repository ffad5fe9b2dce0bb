/*
 * Sends an invite by SMS. Availability needs the plugin enabled and telephony hardware, plus a
 * default SMS app on KitKat and later. With an image, inviteFriends first launches ACTION_SEND
 * directly at the default SMS app or the stock messaging activity. If that launch throws, or there
 * is no image, it opens a text-only SMS chooser. The observer hears onClicked once on either path,
 * and hears onError only when the chooser launch fails.
 */
package com.peldelix.sdk.plugins.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.plugins.InvitePlugin;

/**
 * Invite by SMS plugin
 */
public class SMSInvitePlugin extends InvitePlugin {

    /**
     * This field is refreshed on each inviteFriends call on KitKat and later. Below KitKat it is
     * never set, so it stays null and the stock messaging activity is targeted.
     */
    private String defaultPackage;

    @Override
    public boolean isAvailableForDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isEnabled() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && Telephony.Sms.getDefaultSmsPackage(context) != null;
        } else {
            return isEnabled() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
    }

    @Override
    public void inviteFriends(Context context, String subject, String message, Bitmap image,
                              InviteFriendsObserver inviteFriendsObserver) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        }
        if (image != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            sendIntent.putExtra("sms_body", message);
            // The same text is placed under three extras, so a messaging app gets it whether it
            // reads sms_body, the HTML text or the plain text.
            sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Utilities.getUriForBitmap(context, image));
            sendIntent.setType("image/*");
            // A package from the system default takes priority. Otherwise the explicit stock
            // compose activity is used, and if that activity is absent the launch throws and the
            // code falls back.
            if (defaultPackage != null) {
                sendIntent.setPackage(defaultPackage);
            } else {
                sendIntent.setClassName("com.android.mms",
                        "com.android.mms.ui.ComposeMessageActivity");
            }
            try {
                context.startActivity(sendIntent);
                if (inviteFriendsObserver !=null) {
                    inviteFriendsObserver.onClicked();
                }
                // Returning here skips the text-only chooser after a successful direct launch, so
                // onClicked is not fired a second time.
                return;
            } catch (Exception ignore) {
                //  Fall back to vanilla sms with chooser below
            }
        }
        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", message);
        sendIntent.setType("vnd.android-dir/mms-sms");
        try {
            context.startActivity(Intent.createChooser(sendIntent, getTitle()));
        } catch (Exception e) {
            if (inviteFriendsObserver !=null) {
                inviteFriendsObserver.onError(e);
            }
        } finally {
            if (inviteFriendsObserver !=null) {
                inviteFriendsObserver.onClicked();
            }
        }
    }

}
