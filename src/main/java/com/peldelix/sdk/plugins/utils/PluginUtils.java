/*
 * Checks whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent. It also defines the Source values that name where an invite
 * started.
 */
package com.peldelix.sdk.plugins.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utility class for plugins
 */
public class PluginUtils {

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public enum Source { Menu, Leaderboard, Profile, Developer, ConversationList, FriendList }
}
