package com.peldelix.sdk;

/**
 * Passes Peldelix's invite friends events on to the Unity listener, which may be null.
 */
public class UnityInviteFriendsWrapper implements Peldelix.InviteFriendsListener {
    private final UnityInviteFriendsObserver listener;

    public UnityInviteFriendsWrapper(UnityInviteFriendsObserver listener) {
        this.listener = listener;
    }

    @Override
    public void onInvitedFriends(int amount) {
        if (listener != null) {
            listener.onInvitedFriends(amount);
        }
    }

    @Override
    public void onInviteFriendsIntent() {
        if (listener != null) {
            listener.onInviteFriendsIntent();
        }
    }
}
