package com.peldelix.sdk;

/**
 * Implemented on the Unity side; receives the invite friends events.
 */
public interface UnityInviteFriendsObserver {
    public void onInvitedFriends(int amount);

    public void onInviteFriendsIntent();
}
