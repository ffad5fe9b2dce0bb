package com.peldelix.sdk;

/**
 * Build settings of the SDK, in the manner of a generated BuildConfig. ENVIRONMENT chooses the API
 * host and the analytics token.
 */
public final class PeldelixBuildConfig {
    public static final String VERSION_NAME = "1.0.0";
    public static final String ENVIRONMENT = "master";
    public static final String API_PREFIX = "v1";

    public static boolean isMasterEnvironment() {
        return "master".equals(ENVIRONMENT);
    }
}
