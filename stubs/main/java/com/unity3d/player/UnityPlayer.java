// Stand-in for the Unity player (host engine): it only keeps the activity that hosts the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity hosting the player, set by UnityPlayerActivity and UnityPlayerNativeActivity in onCreate. */
    public static Activity currentActivity;
}
