package com.quickblox.core;

import com.quickblox.core.result.Result;

/**
 * Stand-in for the QuickBlox 1.x SDK's request callback. Every request answers exactly once, on a
 * background thread: onComplete(result, context) when a context was given, else onComplete(result).
 */
public interface QBCallback {

    void onComplete(Result result);

    void onComplete(Result result, Object context);
}
