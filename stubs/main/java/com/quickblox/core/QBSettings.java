package com.quickblox.core;

/**
 * Stand-in for the QuickBlox 1.x SDK's application settings: the application id and keys the
 * requests of this process are made with.
 */
public class QBSettings {

    private static final QBSettings instance = new QBSettings();

    private String applicationId;
    private String authorizationKey;
    private String authorizationSecret;

    public static QBSettings getInstance() {
        return instance;
    }

    public void fastConfigInit(String applicationId, String authorizationKey, String authorizationSecret) {
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * A session can only be made once the application id and both keys are set.
     */
    public boolean isConfigured() {
        return applicationId != null && authorizationKey != null && authorizationSecret != null;
    }
}
