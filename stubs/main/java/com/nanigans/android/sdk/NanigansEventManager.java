// Stand-in for the Nanigans ad-tracking SDK: it sends nothing and keeps each call it gets in `sent`.
package com.nanigans.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NanigansEventManager {
    /** Event types; the stand-in's own names for the kinds of event NanigansModule sends. */
    public enum TYPE {
        INSTALL, VISIT, USER, PURCHASE
    }

    private static final NanigansEventManager instance = new NanigansEventManager();

    /** Every call received, in order, e.g. "trackUserLogin user42". */
    public final List<String> sent = new ArrayList<String>();

    public static NanigansEventManager getInstance() {
        return instance;
    }

    public void onApplicationCreate(Context context, String appToken, int appId) {
        sent.add("onApplicationCreate " + appToken + " " + appId);
    }

    public void setDebug(boolean debug) {
        sent.add("setDebug " + debug);
    }

    public void trackAppLaunch(String userId) {
        sent.add("trackAppLaunch " + userId);
    }

    public void trackPurchase(Float quantity, String productId, Double price) {
        sent.add("trackPurchase " + quantity + " " + productId + " " + price);
    }

    public void trackUserRegistration(String userId) {
        sent.add("trackUserRegistration " + userId);
    }

    public void trackUserLogin(String userId) {
        sent.add("trackUserLogin " + userId);
    }

    public void trackNanigansEvent(TYPE type, String name, NanigansEventParameter... parameters) {
        sent.add("trackNanigansEvent " + type + " " + name + " " + Arrays.toString(parameters));
    }

    public void onDestroy() {
        sent.add("onDestroy");
    }
}
