// Stand-in for the Adjust SDK's install-referrer receiver: it keeps the referrer in Adjust.sent.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Adjust.sent.add("referrer " + intent.getStringExtra("referrer"));
    }
}
