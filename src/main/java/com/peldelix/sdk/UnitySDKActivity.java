/*
 * Forwards a Unity player activity's lifecycle to UnitySDK: onCreate, onResume and onNewIntent
 * forward after the superclass call, onPause before it.
 */
package com.peldelix.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class UnitySDKActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnitySDK.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        UnitySDK.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnitySDK.onResume();
    }

    @Override
	protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        UnitySDK.onNewIntent(intent);
    }
    
}
