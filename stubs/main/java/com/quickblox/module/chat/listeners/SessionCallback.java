package com.quickblox.module.chat.listeners;

/**
 * Stand-in for the QuickBlox 1.x SDK's answer to a chat login, given on a background thread.
 */
public interface SessionCallback {

    void onLoginSuccess();

    void onLoginError(String error);
}
