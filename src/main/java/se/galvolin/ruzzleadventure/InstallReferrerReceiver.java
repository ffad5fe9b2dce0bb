package se.galvolin.ruzzleadventure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * The one referrer broadcast is handed to both the Peldelix and Adjust receivers, so both see
     * the same install referrer.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        com.peldelix.sdk.gms.InstallReferrerReceiver.onReceive_(context, intent);
        new ReferrerReceiver().onReceive(context, intent);
    }
}
