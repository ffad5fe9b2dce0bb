package examples;

import android.app.Activity;
import android.graphics.Bitmap;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.strings.Localisation;

import apiserver.ApiServer;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's Activity using the SDK: it starts the SDK on itself, authenticates the game and then
 * calls the API jobs, printing what came back. The API stand-in plays the game's server. Each step
 * of run() is one job; stop() is the game's onPause and comes last.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample {

    private ApiServer server;
    private Activity activity;
    private Peldelix peldelix;

    @Test
    public void run() {
        start();
        authenticateGame();
        language();
        logIn();
        post();
        save();
        guid();
        stop();
    }

    /**
     * S1: the API stand-in knows the game's key and the SDK is pointed at it before Peldelix loads;
     * the game starts the SDK in its onCreate and onResume.
     */
    private void start() {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        peldelix = Peldelix.getInstance(activity);
        peldelix.addLayerToActivity(activity);
        peldelix.onResume();
        System.out.println("started: SDK " + Peldelix.VERSION + " at " + Peldelix.API);
    }

    /**
     * S2
     */
    private void authenticateGame() {
        final boolean[] authenticated = new boolean[1];
        peldelix.setOnGameAuthenticationListener(new Peldelix.OnGameAuthenticationListener() {
            @Override
            public void onGameAuthenticated() {
                authenticated[0] = true;
            }
        });
        peldelix.authenticateGame(TestSupport.GAME_KEY);
        TestSupport.waitFor(() -> authenticated[0]);
        System.out.println("game authenticated: " + peldelix.isGameAuthenticated());
    }

    /**
     * S3
     */
    private void language() {
        System.out.println("language " + peldelix.getLanguage() + ": " + Localisation.getStrings().ActivityTitle);
        peldelix.setLanguage("ru");
        System.out.println("language " + peldelix.getLanguage() + ": " + Localisation.getStrings().ActivityTitle);
        peldelix.setLanguage("en");
    }

    /**
     * The jobs below need a user: the game signs its player in with an identity at a provider.
     */
    private void logIn() {
        final Peldelix.UserIdentityObserver.UserIdentity[] identity = new Peldelix.UserIdentityObserver.UserIdentity[1];
        peldelix.setUserIdentityObserver(new Peldelix.UserIdentityObserver() {
            @Override
            public void onUserIdentityUpdated(UserIdentity userIdentity) {
                identity[0] = userIdentity;
            }
        });
        peldelix.verifyUserIdentity("facebook", Collections.singletonMap("user_id", "1001"), new AuthPlugin.VerifyIdentityObserver() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Exception exception) {
                System.out.println("log in failed: " + exception);
            }
        });
        TestSupport.waitFor(() -> identity[0] != null);
        System.out.println("user authenticated: " + peldelix.isUserAuthenticated() + ", \"" + identity[0].getDisplayName() + "\" " + identity[0].getGuid());
    }

    /**
     * S8: a text post and a post with an image, then the feed as the server keeps it.
     */
    private void post() {
        TestSupport.Result text = new TestSupport.Result();
        peldelix.postActivity("Reached level 3!", null, "levels", text);
        System.out.println("text post: " + await(text));

        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSupport.Result image = new TestSupport.Result();
        peldelix.postActivity("My castle", png.toByteArray(), null, image);
        System.out.println("image post: " + await(image));

        final GetDiscussions feed = new GetDiscussions(null, false, 10, null);
        final boolean[] read = new boolean[1];
        feed.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                read[0] = true;
            }

            @Override
            protected void onFailure(OperationBase operation) {
                read[0] = true;
            }
        });
        OperationHandler.getInstance().sendOperation(feed);
        TestSupport.waitFor(() -> read[0]);
        for (com.peldelix.sdk.resources.Activity activity : feed.activities) {
            System.out.println("  feed: \"" + activity.getActivityBasic().getText() + "\"" + (activity.getActivityBasic().hasImageList() ? " image " + activity.getActivityBasic().getImageList() : ""));
        }
    }

    /**
     * S6
     */
    private void save() {
        peldelix.save("{\"level\":3,\"stars\":7}");
        TestSupport.Result save = new TestSupport.Result();
        peldelix.getLastSave(save);
        System.out.println("last save: " + await(save));
    }

    /**
     * S7: the player's own identity, another player's, and one nobody has.
     */
    private void guid() {
        ApiServer.Player friend = server.newProviderPlayer("facebook", "2002");
        for (String userId : new String[]{"1001", "2002", "3003"}) {
            TestSupport.Result guid = new TestSupport.Result();
            peldelix.getGuid("facebook", userId, guid);
            System.out.println("guid of facebook " + userId + ": " + await(guid) + ("2002".equals(userId) ? " (friend " + friend.guid + ")" : ""));
        }
    }

    /**
     * S1: the game's onPause.
     */
    private void stop() {
        peldelix.onPause();
        System.out.println("paused");
    }

    /**
     * What an SDK call gave back, once it has.
     */
    private static String await(TestSupport.Result result) {
        result.await();
        return result.success ? "success " + result.output : "failure";
    }
}
