/*
 * Pairs one kind of event from a fixed list with an untyped details object; both fields are
 * package-private and have no accessors.
 */
package com.peldelix.sdk.events;

public class Event {

    public enum Type {
        TEST_1,
        TEST_2,
        TEST_3,
        SOCIAL_BAR_OPEN,
        SOCIAL_BAR_CLOSE,
        CONTENT_OPEN,
        CONTENT_CLOSE,
        ACTIVITY_ON_RESUME,
        ACTIVITY_ON_PAUSE,
        USER_EXTERNAL_ID_CHANGED,
        USER_LANGUAGE_CHANGED,
        ERROR_OCCURRED,
        CHAT,
        REFRESH_ACTIVITIES,
        LOAD_MORE_COMMENTS
    }

    Type type;
    Object details;
}
