/*
 * Loads the current game's public details. execute reads games/<game guid> and fills game,
 * developer, pushNotificationsSummary and inviteProviders from the reply's data object. The
 * readFromCache flag, true by default, lets the communication answer from its cache and prefer it.
 * After parsing, a GetImage operation is sent for the game's invite image, and then observers are
 * told of success. A GAME entity must exist in the session, such as the one AuthenticateGame
 * stores.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.resources.InviteProvider;
import com.peldelix.sdk.resources.PushNotificationsSummary;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class CheckGameInfo extends Operation {

    /**
     * The public result fields are assigned only in the success path; a parse failure can leave
     * some set and others unchanged.
     */
    public GameBasic game;
    public EntityBasic developer;
    public PushNotificationsSummary pushNotificationsSummary;
    public ResourceFactory<InviteProvider> inviteProviders;
    /**
     * Drives both setUseCacheRead and setPreferCache on the request.
     */
    private boolean readFromCache;

    public CheckGameInfo() {
        // The no-argument form reads from the cache.
        this(true);
    }

    public CheckGameInfo(boolean readFromCache) {
        super();
        this.readFromCache = readFromCache;
    }

    @Override
    public void execute() {
        // Uses the singleton session directly rather than the inherited session field the other
        // operations use.
        Session session = Session.getInstance();
        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.READ);
            // Both cache flags take the same value, so passing false turns off cache reading and
            // cache preference together.
            communication.setUseCacheRead(readFromCache);
            communication.setPreferCache(readFromCache);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // game and pushNotificationsSummary are built from their objects directly,
                        // while developer is taken from the data object one level deeper.
                        CheckGameInfo.this.game = new ResourceFactory<>(GameBasic.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("game")).get(0);
                        CheckGameInfo.this.developer = new ResourceFactory<>(EntityBasic.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("developer").getJSONObject("data")).get(0);
                        CheckGameInfo.this.pushNotificationsSummary = new ResourceFactory<>(PushNotificationsSummary.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("pushNotificationsSummary")).get(0);
                        // The whole factory is kept rather than its first element, so it can hold
                        // several invite providers.
                        CheckGameInfo.this.inviteProviders = new ResourceFactory<>(InviteProvider.class, communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("inviteProviders"));

                        // The image is requested through sendOperation without waiting for it, and
                        // success is reported straight afterwards.
                        GetImage getImage = new GetImage(CheckGameInfo.this.game.getInviteImage(), 0, 0);
                        OperationHandler.getInstance().sendOperation(getImage);
                        CheckGameInfo.this.callObserversOnSuccess();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        // Failure is reported only when forceRefresh returns false; when it
                        // returns true this callback reports nothing.
                        if (!communication.forceRefresh()) {
                            CheckGameInfo.this.callObserversOnFailure();
                        }
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        if (!communication.forceRefresh()) {
                            CheckGameInfo.this.callObserversOnFailure();
                        }
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    CheckGameInfo.this.callObserversOnFailure();
                }
            });
            // The request is submitted to the inherited communicator rather than run directly, as
            // the authentication operations do.
            communicator.submit(communication);
        } else {
            // Without a GAME entity there is no game path to read, so failure is reported at once.
            CheckGameInfo.this.callObserversOnFailure();
        }
    }

}
