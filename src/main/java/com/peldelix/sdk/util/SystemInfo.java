/*
 * Static readers of device and system facts, taken from Build, the context's Resources and
 * TelephonyManager. None of them caches, so each call reads the value again. The methods that take
 * a Context need one only for resources or system services.
 */
package com.peldelix.sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the device and its system, sent when the game is authenticated.
 */
public class SystemInfo {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static DisplayMetrics getScreenDisplay(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOSBuildVersion() {
        // The API level as a number, for example 16 for Jelly Bean, while getOSVersion gives the
        // release string such as "4.1".
        return Build.VERSION.SDK_INT;
    }

    /**
     * Null when the device has no telephony.
     */
    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }
}
