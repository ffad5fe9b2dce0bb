package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.module.users.model.QBUser;

import apiserver.ApiServer;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A game's Activity using the SDK: it starts the SDK on itself, authenticates the game and then
 * calls the API jobs, printing what came back. The API stand-in plays the game's server. Each step
 * of run() is one job; stop() is the game's onPause and comes last.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample {

    private ApiServer server;
    private ActivityController<Activity> controller;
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
        push();
        stop();
    }

    /**
     * S1: the API stand-in knows the game's key and the SDK is pointed at it before Peldelix loads;
     * the game starts the SDK in its onCreate and onResume.
     */
    private void start() {
        server = TestSupport.server();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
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
     * S21: the example plays GCM. The SDK asked for a registration when the player signed in; the
     * answer's registration id goes to the server. Then a push of each kind arrives while the game
     * is in the background, and tapping its notification brings the game back with the
     * notification's intent, which the game hands to the SDK as it resumes.
     */
    private void push() {
        Application application = RuntimeEnvironment.getApplication();
        TestSupport.waitFor(() -> shadowOf(application).peekNextStartedService() != null);
        Intent register = shadowOf(application).getNextStartedService();
        System.out.println("GCM asked: " + register.getAction() + ", sender " + register.getStringExtra("sender"));
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(application.getPackageName())
                .putExtra("registration_id", "gcm-token-1"));
        String me = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        TestSupport.waitFor(() -> !server.pushTokens(me).isEmpty());
        System.out.println("push tokens of " + me + " on the server: " + server.pushTokens(me));

        // A friend who has the game, and so a chat account too, posts; the player opens a chat with him
        ApiServer.Player friend = server.newProviderPlayer("facebook", "2002");
        LocalServer.signUp(new QBUser(friend.guid, friend.guid));
        String activityGuid = friend.post(TestSupport.GAME_KEY.substring(20), "Beat level 5!");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, Collections.singletonMap(Peldelix.PROPERTY_USER_ID, friend.guid));
        TestSupport.waitFor(() -> QuickBlox.getInstance().getCount() > 0);
        String conversationId = QuickBlox.getInstance().getItem(0).getCustomObjectId();
        peldelix.closeSocialBarView();

        notification(application, me, "n1", "facebook 2002 is following you", "[\"1\",\"" + friend.guid + "\"]");
        notification(application, me, "n2", "facebook 2002: Beat level 5!", "[\"2\",\"" + activityGuid + "\"]");
        notification(application, me, "n3", "facebook 2002 sent you a message", "[\"3\",\"" + conversationId + "\"]");
    }

    /**
     * GCM delivers a push while the game is in the background; the player taps its notification.
     */
    private void notification(Application application, String me, String id, String message, String actions) {
        // The player leaves the game
        controller.pause().windowFocusChanged(false);
        peldelix.onPause();
        application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(application.getPackageName())
                .putExtra("g_nid", id).putExtra("message", message).putExtra("uid", me).putExtra("a", actions));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification notification = shown.get(shown.size() - 1);
        System.out.println("notification: \"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\" \"" + notification.extras.getString(Notification.EXTRA_TEXT) + "\"");

        // The player taps it: Android starts the activity that takes the notification's action with
        // its intent; here that is the game's, which comes back and hands the intent to the SDK
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = shadowOf(application).getNextStartedActivity();
        System.out.println("  tapped: " + intent.getComponent().getShortClassName() + " started with " + intent.getData());
        controller.newIntent(intent).resume().windowFocusChanged(true);
        peldelix.onResume(intent);
        View[] top = new View[1];
        TestSupport.waitFor(() -> (top[0] = topContentView(activity.getWindow().getDecorView())) != null && ((ContentView) top[0]).getTitle() != null);
        System.out.println("  opened: " + top[0].getClass().getSimpleName() + " \"" + ((ContentView) top[0]).getTitle() + "\"");
        peldelix.closeSocialBarView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last shown content view on the layer, the one on top.
     */
    private static View topContentView(View view) {
        View top = view.isShown() && view instanceof ContentView ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = topContentView(((ViewGroup) view).getChildAt(i));
            top = found != null ? found : top;
        }
        return top;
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
