package com.peldelix.sdk;

/**
 * An error reported by the Peldelix API, with the API's error code.
 */
public class PeldelixApiException extends Exception {
    private final int errorCode;

    public PeldelixApiException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
