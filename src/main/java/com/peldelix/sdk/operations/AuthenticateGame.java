/*
 * Registers the game with the existing server session. execute builds a JSON body from the game
 * id, the secret signed by the session, and device, OS, package, referrer and advertising details,
 * then sends it as an UPDATE to the session's path. The observer reads the game guid from the
 * nested reply and stores it with the secret in the shared session before notifying observers.
 * When no SESSION entity exists, nothing is sent and failure is reported at once, so a session
 * must already be established before this operation runs.
 */
package com.peldelix.sdk.operations;

import android.content.Context;
import android.text.TextUtils;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.gms.InstallReferrerReceiver;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.AdvertisingIdClient;
import com.peldelix.sdk.util.Log;
import com.peldelix.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateGame extends Operation {

    /**
     * Both values are fixed at construction; gameSecret is used twice, once signed for the request
     * and once raw for the session entry.
     */
    private String gameId;
    private String gameSecret;

    /**
     * Authenticates the game against the current session using its secret.
     *
     * @param gameId     Identifier of the game
     * @param gameSecret Secret of the game
     */
    public AuthenticateGame(String gameId, String gameSecret) {
        super();
        this.gameId = gameId;
        this.gameSecret = gameSecret;
    }

    /**
     * Sends the game and device details to the current session. On success the returned game guid is stored in the
     * session together with the game secret.
     */
    public void execute() {
        if (session.has(Session.Entity.Type.SESSION)) {
            // The session guid forms the path, e.g. guid abc gives sessions/abc, so the update
            // targets the session rather than a game resource.
            String sessionPath = "sessions/" + session.get(Session.Entity.Type.SESSION).getGuid();
            final Context appContext = OperationHandler.getInstance().getApplicationContext();
            PeldelixCommunication communication = new PeldelixCommunication(sessionPath);
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("entity", "game");
                jsonObject.put("gameId", gameId);
                // Only the value returned by signString goes into the body; the raw secret stays
                // in the field for the session entry written on completion.
                jsonObject.put("signature", session.signString(gameSecret));
                jsonObject.put("device_model", SystemInfo.getDeviceModel());
                jsonObject.put("device_language", Localisation.getDeviceLanguageCode());
                jsonObject.put("device_brand", SystemInfo.getDeviceBrand());
                // Width and height come from two separate getScreenDisplay calls on the
                // application context.
                jsonObject.put("device_screen_width", SystemInfo.getScreenDisplay(appContext).widthPixels);
                jsonObject.put("device_screen_height", SystemInfo.getScreenDisplay(appContext).heightPixels);
                jsonObject.put("os_name", SystemInfo.getOSName());
                jsonObject.put("os_version", SystemInfo.getOSVersion());
                jsonObject.put("os_build_version", SystemInfo.getOSBuildVersion());
                jsonObject.put("carrier", SystemInfo.getCarrier(appContext));
                jsonObject.put("game_package_name", appContext.getPackageName());

                String referrer = InstallReferrerReceiver.getReferrer(appContext);
                // The referrer key is left out of the body entirely when the stored referrer is
                // null or empty.
                if (!TextUtils.isEmpty(referrer)) {
                    jsonObject.put("referrer", referrer);
                }

                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo();
                // The advertising id is sent under idfa only when the user has not limited ad
                // tracking.
                if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                    jsonObject.put("idfa", advertisingIdInfo.getId());
                }
                communication.setRequestBody(jsonObject.toString());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // The guid sits four levels deep (data, game, data, guid); any missing
                        // level throws JSONException and the result becomes a failure.
                        String guid = communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("game").getJSONObject("data").getString("guid");
                        // Stores the GAME entry that CheckGameInfo later requires through
                        // session.has and get.
                        AuthenticateGame.this.session.put(Session.Entity.Type.GAME, guid, AuthenticateGame.this.gameSecret);
                        AuthenticateGame.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
                        AuthenticateGame.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    AuthenticateGame.this.callObserversOnFailure();
                }
            });
            // The request is run directly here, unlike CheckGameInfo, which submits it to the
            // communicator.
            communication.run();
        } else {
            // Without a session there is no path to update, so failure is reported without any
            // request.
            callObserversOnFailure();
        }
    }
}
