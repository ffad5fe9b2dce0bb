package com.facebook;

/**
 * Stand-in for the Facebook SDK's error that reports a dialog the user cancelled.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
