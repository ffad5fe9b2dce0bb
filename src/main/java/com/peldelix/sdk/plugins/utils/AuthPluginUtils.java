/*
 * Packs auth plugin credentials into a string map under the shared KEY_ constants, and turns the
 * expiry long into its decimal string.
 */
package com.peldelix.sdk.plugins.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for auth plugins
 */
public final class AuthPluginUtils {

    public static String KEY_USER_ID = "user_id";
    public static String KEY_ACCESS_TOKEN = "token";
    public static String KEY_EXTERNAL_USER_ID = "external_user_id";
    public static String KEY_TOKEN_EXPIRATION_DATE = "token_expiration_date";

    public static Map<String, String> createMap(String userId, String accessToken, String externalUserId,
                                                    long tokenExpirationDate) {
        Map<String,String> params = new HashMap<String, String>(4);
        params.put(AuthPluginUtils.KEY_USER_ID, userId);
        params.put(AuthPluginUtils.KEY_ACCESS_TOKEN, accessToken);
        params.put(AuthPluginUtils.KEY_EXTERNAL_USER_ID, externalUserId);
        // For example, an expiry of 1700 is stored as "1700". A null userId, token or external id
        // is kept as a null value, since HashMap accepts null values.
        params.put(AuthPluginUtils.KEY_TOKEN_EXPIRATION_DATE, String.valueOf(tokenExpirationDate));
        return params;
    }
}
