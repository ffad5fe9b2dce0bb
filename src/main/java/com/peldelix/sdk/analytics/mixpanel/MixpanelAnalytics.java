/*
 * Sends the SDK's analytics to Mixpanel and keeps Mixpanel's identity and super properties in step
 * with the session. The constructor opens the Mixpanel instance and registers first-run
 * properties. It then subscribes to session entity changes and to two bus events, whose callbacks
 * run later and reach Mixpanel only through the shared mixpanel field. A game change registers
 * game, developer and language properties. A user login switches the distinct id to the user's
 * guid, and a logout switches it to a random UUID. track, increment and getDistinctId forward
 * straight to Mixpanel.
 */
package com.peldelix.sdk.analytics.mixpanel;

import android.content.Context;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.PeldelixBuildConfig;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.analytics.Analytics;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.operations.CheckUserInfo;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAnalytics implements Analytics {
    /**
     * Project token passed to MixpanelAPI.getInstance; the static block below picks the master or
     * development value from the build environment, so it is set before any constructor runs.
     */
    public static String MIXPANEL_TOKEN;
    /**
     * Handed to MixpanelAPI.setFlushInterval, which takes milliseconds, so queued events are sent
     * about every ten seconds.
     */
    private static final long MIXPANEL_FLUSH_INTERVAL = 10000;

    private MixpanelAPI mixpanel;
    private EventObserver userExternalIdChangedObserver;
    private EventObserver userLanguageCodeChangedObserver;

    static {
        if (PeldelixBuildConfig.isMasterEnvironment()) MIXPANEL_TOKEN = "YOUR_MIXPANEL_MASTER_TOKEN";
        else MIXPANEL_TOKEN = "YOUR_MIXPANEL_DEVELOPMENT_TOKEN";
    }

    public MixpanelAnalytics(final Context context) {
        // Every later Mixpanel call in this class, including those made from the callbacks below,
        // goes through this one instance.
        mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
        // identifying people profile and registering initial super properties
        mixpanel.getPeople().identify(mixpanel.getDistinctId());
        MixpanelAPI.setFlushInterval(context, MIXPANEL_FLUSH_INTERVAL);

        registerSuperPropertiesOnce(context);


        // once the Game/User entity changes, update super properties + identity
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            public void onEntityChanged(Session.Entity.Type type,
                                        Session.Entity oldEntity,
                                        Session.Entity newEntity) {
                // Only GAME and USER changes act here; any other entity type is ignored.
                if (type == Session.Entity.Type.GAME) { // game entity changed
                    // The game properties do not come from newEntity but from a CheckGameInfo
                    // operation, and they are registered only on success, so a failed operation
                    // leaves the previous game properties in place.
                    CheckGameInfo checkGameInfoOperation = new CheckGameInfo();
                    checkGameInfoOperation.setObserver(new OperationObserver(false) {
                        @Override
                        protected void onSuccess(OperationBase operation) {
                            GameBasic game = ((CheckGameInfo) operation).game;
                            EntityBasic developer = ((CheckGameInfo) operation).developer;
                            // The game is passed where an EntityBasic is expected, so only its
                            // guid and display name are used.
                            registerSuperPropertiesForGame(game, developer);
                        }

                        @Override
                        protected void onFailure(OperationBase operation) {

                        }
                    });
                    OperationHandler.getInstance().sendOperation(checkGameInfoOperation);
                }
                else if (type == Session.Entity.Type.USER) { // user entity changed
                    // A null newEntity marks a logout. The external id is dropped and a fresh
                    // random distinct id is set, so later events are not tied to the logged-out
                    // user.
                    if (newEntity == null) { // user logged out
                        mixpanel.unregisterSuperProperty("user_external_id"); // user_external_id
                        mixpanel.identify(UUID.randomUUID().toString());
                        mixpanel.getPeople().identify(mixpanel.getDistinctId()); // need to update mixpanel people identity as well
                    }
                    else { // user logged in
                        // The distinct id becomes the user's guid only after CheckUserInfo
                        // succeeds; on failure the previous distinct id stays, which may be the
                        // random one set at an earlier logout.
                        CheckUserInfo checkUserInfoOperation = new CheckUserInfo();
                        checkUserInfoOperation.setObserver(new OperationObserver(false) {
                            @Override
                            protected void onSuccess(OperationBase operation) {
                                // The user's guid becomes the distinct id for both events and the
                                // people profile; user_external_id is a separate super property
                                // that only the bus observer below sets.
                                String internalId = ((CheckUserInfo) operation).user.getEntityBasic().getGuid();
                                mixpanel.identify(internalId);
                                mixpanel.getPeople().identify(internalId); // need to update mixpanel people identity as well
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {

                            }
                        });
                        OperationHandler.getInstance().sendOperation(checkUserInfoOperation);
                    }
                }
            }
        });

        // Kept in a field, so the observer object stays referenced for as long as this instance
        // lives.
        userExternalIdChangedObserver = new EventObserver(true) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                JSONObject props = new JSONObject();
                try {
                    // Replaces the user_external_id super property with the event data's string
                    // form; the logout branch above unregisters it again.
                    props.put("user_external_id", data.toString());
                    mixpanel.registerSuperProperties(props);
                } catch (JSONException e) {
                    Log.e("Failed to change user_external_id Super Property", e.getMessage());
                }
            }
        };
        Bus.getInstance().addObserverFor(Event.Type.USER_EXTERNAL_ID_CHANGED, userExternalIdChangedObserver);

        userLanguageCodeChangedObserver = new EventObserver(true) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                JSONObject props = new JSONObject();
                try {
                    // Overwrites the same user_language property that
                    // registerSuperPropertiesForGame also sets, so whichever of the two writes
                    // comes last wins.
                    props.put("user_language", data.toString());
                    mixpanel.registerSuperProperties(props);
                } catch (JSONException e) {
                    Log.e("Failed to change user_language Super Property", e.getMessage());
                }
            }
        };
        Bus.getInstance().addObserverFor(Event.Type.USER_LANGUAGE_CHANGED, userLanguageCodeChangedObserver);
    }

    /**
     * Uses Mixpanel's registerSuperPropertiesOnce, which sets only properties not already
     * registered, so values saved by an earlier run, such as country, are kept even if the locale
     * has changed since.
     */
    private void registerSuperPropertiesOnce(final Context context) {
        JSONObject props = new JSONObject();
        try {
            props.put("app_platform", "Android");
            props.put("peldelix_sdk", AnalyticsProvider.sdk);
            props.put("peldelix_sdk_version", Peldelix.VERSION);
            // Country comes from the resources' configuration locale, for example "DE" for a
            // German locale with a country set.
            props.put("country", context.getResources().getConfiguration().locale.getCountry());
            mixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            Log.e("Failed to add Super Property", e.getMessage());
        }
    }

    /**
     * Uses registerSuperProperties, which overwrites existing values, so each game change replaces
     * the previous game and developer properties and refreshes both language codes from
     * Localisation.
     */
    private void registerSuperPropertiesForGame(EntityBasic game, EntityBasic developer) {
        JSONObject props = new JSONObject();
        try {
            props.put("app_id", game.getGuid());
            props.put("app_name", game.getDisplayName());
            props.put("app_developer_id", developer.getGuid());
            props.put("app_developer_name", developer.getDisplayName());
            props.put("user_language", Localisation.getUserLanguageCode());
            props.put("device_language", Localisation.getDeviceLanguageCode());
            mixpanel.registerSuperProperties(props);
        } catch (JSONException e) {
            Log.e("Failed to add Super Property", e.getMessage());
        }
    }

    /**
     * Mixpanel merges the registered super properties into each tracked event.
     */
    @Override
    public void track(String eventName, JSONObject properties) {
        mixpanel.track(eventName, properties);
    }

    @Override
    public void increment(String parameterName) {
        // Adds 1 to the named numeric property on the people profile identified in the constructor
        // or by the user callbacks.
        mixpanel.getPeople().increment(parameterName, 1.);
    }

    /**
     * Reflects the latest identify call, so it changes on login and logout.
     */
    @Override
    public String getDistinctId() {
        return mixpanel.getDistinctId();
    }
}
