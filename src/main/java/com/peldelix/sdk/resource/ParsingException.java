package com.peldelix.sdk.resource;

/**
 * A resource could not be read from its JSON. Checked, and kept apart from JSONException so
 * callers can catch the two separately.
 */
public class ParsingException extends Exception {
    public ParsingException(Exception cause) {
        super(cause);
    }
}
