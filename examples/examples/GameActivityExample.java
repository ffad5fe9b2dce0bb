package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.AssetButton;
import com.peldelix.sdk.UI.components.UserRow;
import com.peldelix.sdk.UI.content.Activities;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.content.AuthenticateWithEmailRegister;
import com.peldelix.sdk.UI.content.AuthenticateWithFacebook;
import com.peldelix.sdk.UI.content.Chat;
import com.peldelix.sdk.UI.content.ChatList;
import com.peldelix.sdk.UI.content.FloatingWebView;
import com.peldelix.sdk.UI.content.FriendList;
import com.peldelix.sdk.UI.content.Notifications;
import com.peldelix.sdk.UI.content.PostView;
import com.peldelix.sdk.UI.content.Settings;
import com.peldelix.sdk.UI.content.SmartInvite;
import com.peldelix.sdk.UI.content.UserList;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.plugins.utils.AuthPluginUtils;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;
import com.quickblox.internal.core.LocalServer;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.QBPrivateChat;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import apiserver.ApiServer;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowView;

/**
 * A game's Activity using the SDK: it starts the SDK on itself, authenticates the game, calls the
 * API jobs and opens every page of the social bar, where its player presses and types; it prints
 * what came back and what each page shows. The API stand-in plays the game's server, and with the
 * QuickBlox stand-in the other players, who post, follow, like, comment and chat. Each step of
 * run() is one job; stop() is the game's onPause and comes last. Graphics are drawn for real, so
 * that the hit mask sees the layer's pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityExample {

    private static final String GAME = TestSupport.GAME_KEY.substring(20);

    private ApiServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private Peldelix peldelix;
    /** A Facebook friend of the player who has the game and chats. */
    private Friend friend;
    /** The player's status post, and the conversation with the friend. */
    private String status, conversationId;
    /** The unread counts the game was told last: notifications and chats. */
    private final int[] unread = new int[2];

    @Test
    public void run() {
        start();
        authenticateGame();
        language();
        socialBar();
        invite();
        emailAccount();
        facebookAccount();
        logIn();
        post();
        save();
        guid();
        screenshot();
        feed();
        likes();
        comments();
        openProfile();
        profile();
        notifications();
        chat();
        olderMessages();
        chatList();
        friendList();
        analytics();
        push();
        settings();
        hitMask();
        popupWindow();
        stop();
    }

    /**
     * S1: the API stand-in knows the game's key and the SDK is pointed at it before Peldelix loads;
     * the game starts the SDK in its onCreate and onResume. The game's server offers invites
     * through a messenger app; the device has it, and can send SMS.
     */
    private void start() {
        server = TestSupport.server();
        server.addInviteProvider(GAME, "messenger", "Messenger", new JSONObject(Map.of("action", Intent.ACTION_SEND,
                "packageName", "org.example.messenger", "contentType", "text/plain", "availableFields", new JSONArray(List.of("EXTRA_TEXT")))));
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "org.example.messenger";
        shadowOf(packageManager).installPackage(messenger);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.example.sms");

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
     * S19: the player opens the feed and the invite page over it, closes the panel with its close
     * button and has it back as it was (VIEW_CURRENT); back takes the top page away. Once the game
     * itself closes the panel, nothing is restored and back is the game's again.
     */
    private void socialBar() {
        peldelix.setOnLayerStateChangedListener((previous, current) -> System.out.println("  layer state " + previous + " -> " + current));
        System.out.println("back, layer closed: taken by the SDK " + peldelix.handleBackButtonPressed());
        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        show(page(Activities.class));
        peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
        show(page(SmartInvite.class));
        tap(activity.getWindow().getDecorView(), "Close Button");
        TestSupport.waitFor(() -> top() == null);
        peldelix.openSocialBarView(Peldelix.VIEW_CURRENT);
        page(SmartInvite.class);
        System.out.println("restored: " + pages());
        System.out.println("back: taken by the SDK " + peldelix.handleBackButtonPressed());
        page(Activities.class);
        System.out.println("  left: " + pages());
        close();
        peldelix.openSocialBarView(Peldelix.VIEW_CURRENT);
        settle();
        System.out.println("restored after closeSocialBarView: " + pages() + ", back taken by the SDK " + peldelix.handleBackButtonPressed());
    }

    /**
     * S17: the invite page lists the ways to invite; the player sends the game's invite by email.
     * The game invites by SMS, through the server's messenger and through a plugin of its own,
     * whose sent invite is tracked on the server; a provider nobody offers does nothing.
     */
    private void invite() {
        peldelix.setInviteFriendsListener(new Peldelix.InviteFriendsListener() {
            @Override
            public void onInvitedFriends(int amount) {
                System.out.println("  game heard: " + amount + " friends invited");
            }

            @Override
            public void onInviteFriendsIntent() {
                System.out.println("  game heard: an app to invite with opened");
            }
        });
        peldelix.registerPlugin("pigeon", new InvitePlugin() {
            {
                setTitle("Pigeon post");
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }

            @Override
            public void inviteFriends(Context context, String subject, String text, Bitmap image, InviteFriendsObserver observer) {
                observer.onComplete("invite-7", Arrays.asList("friend-a", "friend-b"));
            }
        });
        TestSupport.waitFor(() -> Arrays.asList(peldelix.getSupportedInviteProviders()).containsAll(Arrays.asList("messenger", "pigeon")));
        System.out.println("invite providers: " + Arrays.toString(peldelix.getSupportedInviteProviders()));

        peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
        SmartInvite smartInvite = page(SmartInvite.class);
        ListView list = views(smartInvite, ListView.class).get(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Plugin) list.getAdapter().getItem(i)).getTitle());
        }
        System.out.println("  " + smartInvite.getTitle() + ": " + titles);
        list.performItemClick(null, titles.indexOf("Email"), 0);
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("  Email: " + email.getType() + " \"" + email.getStringExtra(Intent.EXTRA_SUBJECT) + "\" \"" + email.getStringExtra(Intent.EXTRA_TEXT) + "\"");
        close();

        peldelix.inviteFriendsUsingProvider("sms", "Hi", "Come and play", null);
        System.out.println("sms: \"" + started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra("sms_body") + "\"");
        peldelix.inviteFriendsUsingProvider("messenger", "Hi", "Come and play", null);
        Intent message = started();
        System.out.println("messenger: " + message.getPackage() + " \"" + message.getStringExtra(Intent.EXTRA_TEXT) + "\"");
        peldelix.inviteFriendsUsingProvider("pigeon", "Hi", "Come and play", null);
        TestSupport.waitFor(() -> !server.invites().isEmpty());
        System.out.println("pigeon: invites on the server " + server.invites());
        peldelix.inviteFriendsUsingProvider("fax", "Hi", "Come and play", null);
        settle();
        System.out.println("fax (offered by no one): started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * S4: signed out, the player opens the notifications and gets the login page; signs up there,
     * and the notifications open. Signed out again, a wrong password is refused with the server's
     * reason; the right one logs in.
     */
    private void emailAccount() {
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        ContentView login = page(Authenticate.class);
        show(login);
        tap(login, "Sign Up");
        ContentView signUp = page(AuthenticateWithEmailRegister.class);
        show(signUp);
        fill(signUp, "erin", "erin@example.com", "hunter2", "hunter2");
        tap(signUp, "Sign Up");
        show(page(Notifications.class));
        System.out.println("signed up, user authenticated: " + peldelix.isUserAuthenticated());
        close();
        logOut();

        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        login = page(Authenticate.class);
        fill(login, "erin@example.com", "hunter3");
        tap(login, "Log In");
        TextView error = (TextView) byDesc(login, "Error");
        TestSupport.waitFor(() -> error.isShown());
        System.out.println("wrong password: \"" + error.getText() + "\", user authenticated: " + peldelix.isUserAuthenticated());
        fill(login, "erin", "hunter2");
        tap(login, "Log In");
        show(page(Notifications.class));
        System.out.println("logged in by username, user authenticated: " + peldelix.isUserAuthenticated());
        close();
        logOut();
    }

    /**
     * S5: the login page's Facebook button leads to Facebook's login; the player first refuses
     * there and is back on the login page, then logs in and the notifications open. The game
     * hears of each identity. Back leaves the notifications and the login pages go with them.
     */
    private void facebookAccount() {
        peldelix.setUserIdentityObserver(identity -> System.out.println("  game heard: identity "
                + (identity == null ? null : "\"" + identity.getDisplayName() + "\" " + identity.getGuid())));
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        tap(page(Authenticate.class), "Facebook Login");
        AuthenticateWithFacebook facebook = page(AuthenticateWithFacebook.class);
        show(facebook);
        facebook.handleRedirect(AuthenticateWithFacebook.REDIRECT_URI + "?error=access_denied&error_description=Denied");
        settle();
        System.out.println("refused at Facebook: on top " + pages().get(pages().size() - 1) + ", user authenticated: " + peldelix.isUserAuthenticated());
        tap(page(Authenticate.class), "Facebook Login");
        facebook = page(AuthenticateWithFacebook.class);
        String payload = Base64.encodeToString("{\"user_id\":\"4711\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        facebook.handleRedirect(AuthenticateWithFacebook.REDIRECT_URI + "#access_token=T4711&expires_in=3600&signed_request=sig." + payload);
        show(page(Notifications.class));
        System.out.println("back: taken by the SDK " + peldelix.handleBackButtonPressed());
        TestSupport.waitFor(() -> {
            settle();
            return top() == null;
        });
        final boolean[] cleared = new boolean[1];
        peldelix.clearUserIdentity("facebook", null, () -> cleared[0] = true);
        TestSupport.waitFor(() -> cleared[0] && !peldelix.isUserAuthenticated());
        System.out.println("facebook identity cleared, user authenticated: " + peldelix.isUserAuthenticated());
    }

    /**
     * S24: from now on the game signs its player in itself. A page that needs a user asks the game
     * through its OnLoginRequestListener; the game logs in with the player's identity at a
     * provider, and the page opens. The game also keeps the unread counts, for its own button.
     */
    private void logIn() {
        peldelix.setOnLoginRequestListener(() -> {
            System.out.println("  game asked to log in");
            peldelix.verifyUserIdentity("facebook", AuthPluginUtils.createMap("1001", "token-1001", "player-1001", 0), null);
        });
        peldelix.setOnNotificationsChangedListener((notifications, chats) -> {
            unread[0] = notifications;
            unread[1] = chats;
        });
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        show(page(Notifications.class));
        System.out.println("user authenticated: " + peldelix.isUserAuthenticated());
        close();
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
     * S7: the player's own identity, a friend's, and one nobody has.
     */
    private void guid() {
        friend = new Friend(server, "2002");
        for (String userId : new String[]{"1001", "2002", "3003"}) {
            TestSupport.Result guid = new TestSupport.Result();
            peldelix.getGuid("facebook", userId, guid);
            System.out.println("guid of facebook " + userId + ": " + await(guid) + ("2002".equals(userId) ? " (friend " + friend.player.guid + ")" : ""));
        }
    }

    /**
     * S9: the game takes a screenshot, or sets one it drew; posting it opens the post page over
     * the boss fights' feed, where the player adds a caption. Twice.
     */
    private void screenshot() {
        peldelix.takeScreenshot(bitmap -> System.out.println("screenshot taken: " + bitmap.getWidth() + "x" + bitmap.getHeight()));
        for (String caption : new String[]{"Got him", "And his brother"}) {
            Bitmap screenshot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            screenshot.eraseColor(Color.RED);
            peldelix.setScreenshotImage(screenshot);
            peldelix.postScreenshot(properties("boss", "Boss fights"));
            PostView postView = page(PostView.class);
            Drawable shown = ((ImageView) byDesc(postView, "Screenshot")).getDrawable();
            System.out.println("  " + pages() + ": screenshot " + shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
            ((TextView) byDesc(postView, "Post Text Field")).setText(caption);
            tap(postView, "Post");
            Activities feed = page(Activities.class);
            TestSupport.waitFor(() -> rows(feed).contains(caption));
            System.out.println("  " + feed.getTitle() + ": " + rows(feed) + ", image " + items(feed).get(0).getActivityBasic().getImageList());
            close();
        }
    }

    /**
     * S10: the cave runs' feed with its title; pulled up at its end it shows older runs, pulled
     * down at its start newer ones. The player posts a status (blanks are not sent).
     */
    private void feed() {
        TestSupport.Result[] posts = new TestSupport.Result[16];
        for (int i = 0; i < posts.length; i++) {
            peldelix.postActivity("Run " + (i + 1), null, "cave", posts[i] = new TestSupport.Result());
        }
        for (TestSupport.Result post : posts) {
            post.await();
        }
        friend.player.post(GAME, "Not in the cave");
        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES, properties("cave", "Cave runs"));
        Activities feed = page(Activities.class);
        TestSupport.waitFor(() -> rows(feed).size() == 15);
        System.out.println("  " + feed.getTitle() + ": " + rows(feed).size() + " rows " + rows(feed));
        ListView list = views(feed, ListView.class).get(0);
        scroll(list, 1);
        drag(list, 400, -300);
        TestSupport.waitFor(() -> rows(feed).size() == 16);
        System.out.println("  pulled up at the end: " + rows(feed).size() + " rows, last \"" + rows(feed).get(15) + "\"");
        peldelix.postActivity("Run 17", null, "cave", posts[0] = new TestSupport.Result());
        posts[0].await();
        scroll(list, -1);
        drag(list, 10, 300);
        TestSupport.waitFor(() -> rows(feed).size() == 17);
        System.out.println("  pulled down at the start: " + rows(feed).size() + " rows, first \"" + rows(feed).get(0) + "\"");
        scroll(list, -1);

        type(feed, "Input Field", "   ");
        System.out.println("  blank status: Post enabled " + byDesc(feed, "Post Button").isEnabled());
        type(feed, "Input Field", "Out of the cave");
        tap(feed, "Post Button");
        TestSupport.waitFor(() -> rows(feed).size() == 18);
        status = items(feed).get(0).getActivityBasic().getGuid();
        System.out.println("  status posted: " + rows(feed).size() + " rows, first \"" + rows(feed).get(0) + "\"");
        close();
    }

    /**
     * S10: back in the feed later, the friend has liked the status; the player likes it too,
     * sees who did (and goes back with the page's back button), and takes the like back.
     */
    private void likes() {
        friend.player.like(status);
        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES, properties("cave", "Cave runs"));
        Activities again = page(Activities.class);
        TestSupport.waitFor(() -> rows(again).contains("Out of the cave"));
        System.out.println("  likes of \"Out of the cave\": " + likes(again));
        tap(row(again, "Out of the cave"), "Activity Like");
        System.out.println("  liked: " + likes(again));
        tap(row(again, "Out of the cave"), "Likes");
        UserList likers = page(UserList.class);
        TestSupport.waitFor(() -> views(likers, UserRow.class).size() == 2);
        show(likers);
        tap(activity.getWindow().getDecorView(), "Navigation Button");
        page(Activities.class);
        tap(row(again, "Out of the cave"), "Activity Like");
        System.out.println("  unliked: " + likes(again));
        close();
    }

    /**
     * S11: the friend's post has eleven comments; a tap on its row shows the post and the last ten,
     * the button above them the one before. The player comments twice (not with nothing).
     */
    private void comments() {
        String post = friend.player.post(GAME, "Boss beaten");
        for (int i = 1; i <= 11; i++) {
            friend.player.comment(post, "Comment " + i);
        }
        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        Activities feed = page(Activities.class);
        TestSupport.waitFor(() -> rows(feed).contains("Boss beaten"));
        row(feed, "Boss beaten").performClick();
        com.peldelix.sdk.UI.content.Activity comments = page(com.peldelix.sdk.UI.content.Activity.class);
        TestSupport.waitFor(() -> rows(comments).size() == 11);
        System.out.println("  " + comments.getTitle() + ": " + rows(comments).size() + " rows " + rows(comments).subList(0, 3) + "...");
        for (AssetButton button : views(comments, AssetButton.class)) {
            if (button.isShown()) {
                button.performClick();
                break;
            }
        }
        TestSupport.waitFor(() -> rows(comments).size() == 12);
        System.out.println("  more comments: " + rows(comments).size() + " rows " + rows(comments).subList(0, 3) + "...");
        type(comments, "Input Field", "");
        System.out.println("  empty comment: Post enabled " + byDesc(comments, "Post Button").isEnabled());
        for (String comment : new String[]{"Well played", "Rematch?"}) {
            type(comments, "Input Field", comment);
            tap(comments, "Post Button");
            TestSupport.waitFor(() -> rows(comments).contains(comment));
        }
        System.out.println("  commented: " + rows(comments).size() + " rows, last " + rows(comments).subList(11, 14));
        close();
    }

    /**
     * S25: an avatar tap opens a profile if the game lets it; the first time it does not.
     */
    private void openProfile() {
        friend.player.post(GAME, "Level 9 done");
        boolean[] open = new boolean[1];
        peldelix.setOnOpenProfileListener(userId -> {
            System.out.println("  game asked to open the profile of " + userId + ": " + open[0]);
            return open[0];
        });
        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        Activities feed = page(Activities.class);
        TestSupport.waitFor(() -> rows(feed).contains("Level 9 done"));
        tap(row(feed, "Level 9 done"), "User Avatar");
        settle();
        System.out.println("  shown: " + pages());
        open[0] = true;
        tap(row(feed, "Level 9 done"), "User Avatar");
        page(UserProfile.class);
        System.out.println("  shown: " + pages());
        close();
    }

    /**
     * S12: the game opens the friend's profile; the player follows, looks at both lists,
     * unfollows and goes on to send a message.
     */
    private void profile() {
        ApiServer.Player hal = server.newPlayer("hal", "hal@example.com", "secret");
        hal.follow(friend.player.guid);
        friend.player.follow(hal.guid);
        peldelix.openSocialBarView(Peldelix.VIEW_PROFILE, Collections.singletonMap(Peldelix.PROPERTY_USER_ID, friend.player.guid));
        UserProfile profile = page(UserProfile.class);
        TextView follow = (TextView) byDesc(profile, "Follow");
        TestSupport.waitFor(() -> Localisation.getStrings().ProfileFollowButton.equals(follow.getText().toString()));
        show(profile);
        follow.performClick();
        TestSupport.waitFor(() -> Localisation.getStrings().ProfileUnfollowButton.equals(follow.getText().toString()));
        System.out.println("  followed: button \"" + follow.getText() + "\"");
        users(profile, Localisation.getStrings().Followers, 2);
        users(profile, Localisation.getStrings().Following, 1);
        follow.performClick();
        TestSupport.waitFor(() -> Localisation.getStrings().ProfileFollowButton.equals(follow.getText().toString()));
        System.out.println("  unfollowed: button \"" + follow.getText() + "\"");
        users(profile, Localisation.getStrings().Followers, 1);
        tapText(profile, Localisation.getStrings().ProfileSendChatMessageButton);
        show(page(Chat.class));
        close();
    }

    /**
     * The profile's row opens that list of users; back to the profile.
     */
    private void users(UserProfile profile, String row, int count) {
        tapText(profile, row);
        UserList list = page(UserList.class);
        TestSupport.waitFor(() -> views(list, UserRow.class).size() == count);
        show(list);
        peldelix.handleBackButtonPressed();
        page(UserProfile.class);
    }

    /**
     * S13: the friend follows the player and comments on the status, another player likes it; the
     * game hears the unread count when it comes back to the front. A tap on the comment opens it
     * and marks it read.
     */
    private void notifications() {
        ApiServer.Player ivy = server.newPlayer("ivy", "ivy@example.com", "secret");
        friend.player.follow(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        friend.player.comment(status, "Welcome back");
        ivy.like(status);
        peldelix.onPause();
        peldelix.onResume();
        TestSupport.waitFor(() -> unread[0] == 4);
        System.out.println("unread notifications: " + unread[0]);
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        Notifications page = page(Notifications.class);
        ListView list = views(page, ListView.class).get(0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        List<String> rows = notifications(page);
        System.out.println("  " + page.getTitle() + ": " + texts(page) + " " + rows);
        views(page, com.peldelix.sdk.UI.components.Notification.class).get(rows.indexOf("facebook 2002 comment (unread)")).performClick();
        com.peldelix.sdk.UI.content.Activity comments = page(com.peldelix.sdk.UI.content.Activity.class);
        TestSupport.waitFor(() -> rows(comments).contains("Welcome back") && unread[0] == 3);
        System.out.println("  " + comments.getTitle() + ": " + rows(comments) + ", unread notifications " + unread[0]);
        peldelix.handleBackButtonPressed();
        System.out.println("  back: " + notifications(page(Notifications.class)));
        close();
    }

    /**
     * The notifications listed: who, what, and whether read.
     */
    private static List<String> notifications(Notifications page) {
        List<String> rows = new ArrayList<>();
        ListView list = views(page, ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.peldelix.sdk.resources.Notification notification = (com.peldelix.sdk.resources.Notification) list.getAdapter().getItem(i);
            rows.add(notification.getOrigin().getUser().getDisplayName() + " " + notification.getNotificationBasic().getType()
                    + (notification.getNotificationBasic().isRead() ? "" : " (unread)"));
        }
        return rows;
    }

    /**
     * S15: the player opens a chat with the friend, sends two messages and gets two answers; opens
     * it again by Facebook id; tries one with a player whose game has no chat yet.
     */
    private void chat() {
        TestSupport.waitFor(() -> QuickBlox.getInstance().up);
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, Collections.singletonMap(Peldelix.PROPERTY_USER_ID, friend.player.guid));
        Chat chat = page(Chat.class);
        show(chat);
        EditText input = views(chat, EditText.class).get(0);
        for (String text : new String[]{"Hello", "Ready for level 10?"}) {
            input.setText(text);
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        }
        TestSupport.waitFor(() -> friend.received.size() == 2);
        System.out.println("  friend received: \"" + friend.received.get(0).getBody() + "\", \"" + friend.received.get(1).getBody() + "\"");
        conversationId = ((DefaultPacketExtension) friend.received.get(0).getExtension("")).getValue("conversationId");
        friend.say(conversationId, "Hello back");
        friend.say(conversationId, "Sure, tonight");
        TestSupport.waitFor(() -> texts(chat).contains("Sure, tonight"));
        show(chat);
        close();

        Map<String, String> properties = new HashMap<>();
        properties.put(Peldelix.PROVIDER_ID, "facebook");
        properties.put(Peldelix.PROPERTY_USER_ID, "2002");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, properties);
        Chat again = page(Chat.class);
        TestSupport.waitFor(() -> texts(again).contains("Sure, tonight"));
        show(again);
        close();
        server.newProviderPlayer("facebook", "4004");
        properties.put(Peldelix.PROPERTY_USER_ID, "4004");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, properties);
        Chat none = page(Chat.class);
        TestSupport.waitFor(() -> texts(none).contains("Chat is not available. Please update the game."));
        show(none);
        System.out.println("  input enabled " + views(none, EditText.class).get(0).isEnabled());
        close();
    }

    /**
     * S15: the friend's group has a long history; opened by its id, the chat shows the last
     * message, and pulled down the older ones.
     */
    private void olderMessages() {
        String crew = friend.startConversation("Crew", myChatId());
        for (int i = 1; i <= 24; i++) {
            friend.store(crew, "Crew log " + i);
        }
        friend.say(crew, "Welcome to the crew");
        TestSupport.waitFor(() -> QuickBlox.getInstance().getItem(crew) != null);
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT, Collections.singletonMap(Peldelix.PROPERTY_CONVERSATION_ID, crew));
        Chat group = page(Chat.class);
        show(group);
        Conversation conversation = QuickBlox.getInstance().getItem(crew);
        ListView messages = views(group, ListView.class).get(0);
        drag(messages, 100, 300);
        TestSupport.waitFor(() -> conversation.getCount() == 21);
        System.out.println("  pulled down: " + conversation.getCount() + " messages, first \"" + conversation.getItem(0).getMessage().getBody() + "\"");
        close();
    }

    /**
     * S14: the chat list shows the conversations with their unread counts. With no Facebook friend
     * playing, its button invites. A stranger's conversation is blocked (what he writes then is
     * dropped), and the player leaves the friend's group, which the friend hears of.
     */
    private void chatList() {
        Friend stranger = new Friend(server, "6006");
        String spam = stranger.startConversation(null, myChatId());
        stranger.say(spam, "Buy gold!");
        TestSupport.waitFor(() -> QuickBlox.getInstance().getItem(spam) != null);
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT);
        ChatList chatList = page(ChatList.class);
        ListView list = views(chatList, ListView.class).get(0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        settle();
        show(chatList);
        System.out.println("  unread chats: " + unread[1]);
        views(chatList, AssetButton.class).get(0).performClick();
        show(page(SmartInvite.class));
        peldelix.handleBackButtonPressed();
        page(ChatList.class);

        int friends = QuickBlox.getInstance().getItem(conversationId).getCount();
        longPress(list, spam, "Block");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        stranger.say(spam, "Still there?");
        friend.say(conversationId, "Who was that?");
        TestSupport.waitFor(() -> QuickBlox.getInstance().getItem(conversationId).getCount() == friends + 1);
        System.out.println("  blocked the stranger; messages of his conversation: " + QuickBlox.getInstance().getItem(spam).getCount());

        int received = friend.received.size();
        longPress(list, "Crew", "Leave");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && friend.received.size() > received);
        Message left = friend.received.get(friend.received.size() - 1);
        System.out.println("  left the group; the friend got a message of type " + ((DefaultPacketExtension) left.getExtension("")).getValue("type"));
        settle();
        show(chatList);
        close();
    }

    /**
     * Long-presses the conversation of that name (or id) and picks that choice of those offered.
     */
    private void longPress(ListView list, String conversation, String choice) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Conversation item = (Conversation) list.getAdapter().getItem(i);
            if (conversation.equals(item.getName()) || conversation.equals(item.getCustomObjectId())) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
                ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
                List<Object> offered = new ArrayList<>();
                for (int j = 0; j < choices.getCount(); j++) {
                    offered.add(choices.getAdapter().getItem(j));
                }
                System.out.println("  long-pressed \"" + item.getName() + "\": " + offered + ", picked " + choice);
                choices.performItemClick(null, offered.indexOf(choice), 0);
                return;
            }
        }
    }

    /**
     * S16: two Facebook friends of the player, one of whom plays; the chat list's button now
     * lists the one who plays, and a tap starts a chat with him.
     */
    private void friendList() {
        server.addProviderFriends("facebook", "1001", "2002");
        server.addProviderFriends("facebook", "1001", "7007");
        peldelix.openSocialBarView(Peldelix.VIEW_CHAT);
        ChatList chatList = page(ChatList.class);
        TestSupport.waitFor(() -> !views(chatList, AssetButton.class).isEmpty());
        views(chatList, AssetButton.class).get(0).performClick();
        FriendList friendList = page(FriendList.class);
        ListView list = views(friendList, ListView.class).get(0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && texts(friendList).contains("facebook 2002"));
        show(friendList);
        list.performItemClick(null, 0, 0);
        Chat chat = page(Chat.class);
        TestSupport.waitFor(() -> texts(chat).contains("Who was that?"));
        show(chat);
        close();
    }

    /**
     * S23: the SDK's own events (here an invite's) go to Mixpanel with the game, the user and the
     * external id the game gave; once the player logs out (settings) they go under a new id.
     */
    private void analytics() {
        String me = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        TestSupport.waitFor(() -> me.equals(AnalyticsProvider.getInstance().getDistinctId()));
        peldelix.inviteFriendsUsingProvider("pigeon", "Hi", "Come and play", null);
        List<String> names = new ArrayList<>();
        JSONObject[] last = new JSONObject[1];
        TestSupport.waitFor(() -> {
            names.clear();
            try (SQLiteDatabase database = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = database.rawQuery("SELECT data FROM events", null)) {
                while (cursor.moveToNext()) {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    names.add(event.getString("event"));
                    last[0] = event.getJSONObject("properties");
                }
            } catch (Exception e) {
                return false;
            }
            return last[0] != null && me.equals(last[0].optString("distinct_id"));
        });
        System.out.println("Mixpanel events: " + names);
        System.out.println("  last: distinct_id " + last[0].optString("distinct_id") + ", app_name " + last[0].optString("app_name")
                + ", app_developer_name " + last[0].optString("app_developer_name") + ", user_external_id " + last[0].optString("user_external_id")
                + ", peldelix_sdk " + last[0].optString("peldelix_sdk") + ", provider " + last[0].optString("provider"));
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

        notification(application, me, "n1", "facebook 2002 is following you", "[\"1\",\"" + friend.player.guid + "\"]");
        notification(application, me, "n2", "facebook 2002 commented: Welcome back", "[\"2\",\"" + status + "\"]");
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
        Intent intent = started();
        System.out.println("  tapped: " + intent.getComponent().getShortClassName() + " started with " + intent.getData());
        controller.newIntent(intent).resume().windowFocusChanged(true);
        peldelix.onResume(intent);
        TestSupport.waitFor(() -> top() != null && top().getTitle() != null);
        System.out.println("  opened: " + pages());
        close();
    }

    /**
     * S12 and S18: the player's own profile (nothing to follow) leads to the settings, which show
     * the terms and the privacy policy, and log the player out.
     */
    private void settings() {
        peldelix.openSocialBarView(Peldelix.VIEW_PROFILE);
        UserProfile own = page(UserProfile.class);
        System.out.println("  own profile \"" + own.getTitle() + "\", Follow shown " + byDesc(own, "Follow").isShown());
        tapText(own, Localisation.getStrings().SettingsTitle);
        Settings settings = page(Settings.class);
        show(settings);
        ListView list = views(settings, ListView.class).get(0);
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, 0);
            FloatingWebView page = page(FloatingWebView.class);
            System.out.println("  " + page.getTitle() + ": " + shadowOf(views(page, WebView.class).get(0)).getLastLoadedUrl());
            peldelix.handleBackButtonPressed();
            page(Settings.class);
        }
        String before = AnalyticsProvider.getInstance().getDistinctId();
        list.performItemClick(null, 2, 0);
        TestSupport.waitFor(() -> !peldelix.isUserAuthenticated() && !before.equals(AnalyticsProvider.getInstance().getDistinctId()));
        System.out.println("  logged out: user authenticated " + peldelix.isUserAuthenticated() + ", Mixpanel distinct id now " + AnalyticsProvider.getInstance().getDistinctId());
        close();
    }

    /**
     * S20: the game's activity is made anew (as after a rotation) and takes the layer, now with
     * its hit mask: the game asks whether a touch falls on the layer.
     */
    private void hitMask() {
        ShadowView.setUseRealDrawTraversals(true);
        peldelix.enableHitMask();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        peldelix.addLayerToActivity(activity);
        View window = activity.getWindow().getDecorView();
        int x = window.getWidth() / 2, y = window.getHeight() / 2;
        System.out.println("hits layer at " + x + "," + y + ", closed: " + peldelix.hitsLayer(x, y));
        peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
        TestSupport.waitFor(() -> peldelix.hitsLayer(x, y));
        System.out.println("  open: " + peldelix.hitsLayer(x, y) + ", at " + x + ",1 (the action bar) " + peldelix.hitsLayer(x, 1));
        peldelix.closeSocialBarView();
        TestSupport.waitFor(() -> !peldelix.hitsLayer(x, y));
        System.out.println("  closed again: " + peldelix.hitsLayer(x, y));
        ShadowView.setUseRealDrawTraversals(false);
    }

    /**
     * S19: with the popup window layer, the pages of activities the layer is added to afterwards
     * are shown in a popup window over the game.
     */
    private void popupWindow() {
        peldelix.enablePopupWindowLayer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        peldelix.addLayerToActivity(activity);
        peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
        Application application = RuntimeEnvironment.getApplication();
        TestSupport.waitFor(() -> shadowOf(application).getLatestPopupWindow() != null && shadowOf(application).getLatestPopupWindow().isShowing());
        PopupWindow popupWindow = shadowOf(application).getLatestPopupWindow();
        TestSupport.waitFor(() -> !views(popupWindow.getContentView(), SmartInvite.class).isEmpty());
        System.out.println("popup window showing " + popupWindow.isShowing() + " with " + views(popupWindow.getContentView(), SmartInvite.class).get(0).getTitle()
                + ", pages in the game's window " + pages());
        peldelix.closeSocialBarView();
        TestSupport.waitFor(() -> !popupWindow.isShowing());
        System.out.println("  closed: popup window showing " + popupWindow.isShowing());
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

    private static Map<String, String> properties(String group, String title) {
        Map<String, String> properties = new HashMap<>();
        properties.put(Peldelix.PROPERTY_GROUP, group);
        properties.put(Peldelix.PROPERTY_TAGS, group);
        properties.put(Peldelix.PROPERTY_TITLE, title);
        return properties;
    }

    private void logOut() {
        final boolean[] out = new boolean[1];
        peldelix.clearUserIdentity(null, null, () -> out[0] = true);
        TestSupport.waitFor(() -> out[0] && !peldelix.isUserAuthenticated());
    }

    private static String myChatId() {
        return QuickBlox.getInstance().getQuickBloxIdNow(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
    }

    /**
     * The activity Android was asked to start last.
     */
    private static Intent started() {
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The player's eyes and fingers

    /**
     * Waits for a page of that type on top of the social bar and for its slide to end.
     */
    private <T extends ContentView> T page(Class<T> type) {
        TestSupport.waitFor(() -> type.isInstance(top()) && ((View) top().getParent()).getAnimation() == null);
        settle();
        return type.cast(top());
    }

    /**
     * The page on top: the last one in the layer, not counting pages shown inside pages.
     */
    private ContentView top() {
        List<ContentView> pages = pageViews();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    private List<ContentView> pageViews() {
        List<ContentView> pages = new ArrayList<>();
        for (ContentView page : views(activity.getWindow().getDecorView(), ContentView.class)) {
            ViewParent parent = page.getParent();
            while (parent != null && !(parent instanceof ContentView)) {
                parent = parent.getParent();
            }
            if (parent == null) {
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * The pages of the social bar, bottom to top, with their titles.
     */
    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (ContentView page : pageViews()) {
            pages.add(page.getClass().getSimpleName() + " \"" + page.getTitle() + "\"");
        }
        return pages;
    }

    /**
     * The game closes the panel; the player then plays a while.
     */
    private void close() {
        peldelix.closeSocialBarView();
        TestSupport.waitFor(() -> top() == null);
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void show(ContentView page) {
        System.out.println("  " + page.getClass().getSimpleName() + " \"" + page.getTitle() + "\": " + texts(page));
    }

    /**
     * The texts a view shows, top to bottom; an empty field shows its hint.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            } else if (view.isShown() && view instanceof EditText && view.getHint() != null) {
                texts.add("[" + view.getHint() + "]");
            }
        }
        return texts;
    }

    /**
     * The activities a feed or comment list holds, in list order.
     */
    private static List<com.peldelix.sdk.resources.Activity> items(ContentView page) {
        List<com.peldelix.sdk.resources.Activity> items = new ArrayList<>();
        ListView list = views(page, ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.peldelix.sdk.resources.Activity) {
                items.add((com.peldelix.sdk.resources.Activity) list.getAdapter().getItem(i));
            }
        }
        return items;
    }

    private static List<String> rows(ContentView page) {
        List<String> rows = new ArrayList<>();
        for (com.peldelix.sdk.resources.Activity item : items(page)) {
            rows.add(item.getActivityBasic().getText());
        }
        return rows;
    }

    /**
     * The shown feed row of the activity with that text.
     */
    private static View row(View root, String text) {
        for (com.peldelix.sdk.UI.components.Activity row : views(root, com.peldelix.sdk.UI.components.Activity.class)) {
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new IllegalStateException("No row " + text);
    }

    private static String likes(ContentView feed) {
        View row = row(feed, "Out of the cave");
        return byDesc(row, "Likes").isShown() ? ((TextView) byDesc(row, "Like Count")).getText().toString() : "none";
    }

    private static View byDesc(View root, String description) {
        for (View view : views(root, View.class)) {
            if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
                return view;
            }
        }
        throw new IllegalStateException("No view " + description);
    }

    private static void tap(View root, String description) {
        byDesc(root, description).performClick();
    }

    /**
     * Taps what shows that text.
     */
    private static void tapText(View root, String text) {
        View view = null;
        for (TextView textView : views(root, TextView.class)) {
            if (text.contentEquals(textView.getText())) {
                view = textView;
            }
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void type(View root, String description, String text) {
        ((TextView) byDesc(root, description)).setText(text);
    }

    /**
     * Types into the page's fields, top to bottom.
     */
    private static void fill(View page, String... texts) {
        List<EditText> fields = views(page, EditText.class);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
    }

    /**
     * Scrolls a list to its end (1) or start (-1) as a fling does.
     */
    private static void scroll(ListView list, int direction) {
        for (int i = 0; i < 50; i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        settle();
    }

    /**
     * A finger put down at y and moved by dy in steps, then lifted.
     */
    private static void drag(View view, int y, int dy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= Math.abs(dy) / 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y + Integer.signum(dy) * 20 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Another player on a device of his own: an account on the API stand-in, and a QuickBlox
     * account and chat connection of his own on the chat stand-in.
     */
    private static class Friend {
        final ApiServer.Player player;
        final String chatId;
        final QBPrivateChat chat;
        final List<Message> received = new CopyOnWriteArrayList<>();

        Friend(ApiServer server, String facebookId) {
            player = server.newProviderPlayer("facebook", facebookId);
            QBUser user = ((QBUserResult) LocalServer.signUp(new QBUser(player.guid, player.guid))).getUser();
            user.setPassword(player.guid);
            chatId = String.valueOf(user.getId());
            QBChatService connection = new QBChatService();
            connection.loginWithUser(user, new SessionCallback() {
                @Override
                public void onLoginSuccess() {
                }

                @Override
                public void onLoginError(String error) {
                }
            });
            chat = connection.createPrivateChat();
            chat.addChatMessageListener(received::add);
            connection.startAutoSendPresence(60);
        }

        /**
         * A conversation with the player, a group when named, with one message unread for the player.
         */
        String startConversation(String name, String player) {
            QBCustomObject conversation = new QBCustomObject("Conversation");
            conversation.put("name", name);
            conversation.put("participants", new ArrayList<>(Arrays.asList(chatId, player)));
            conversation.put("permissions", new ArrayList<>(Arrays.asList(chatId, player)));
            conversation.put("acceptedValues", "{}");
            conversation.put("unreadCounts", "{\"" + player + "\":1}");
            return ((QBCustomObjectResult) LocalServer.createObject(conversation)).getCustomObject().getCustomObjectId();
        }

        /**
         * Keeps a message in the conversation's history, as his SDK does with each one it sends.
         */
        void store(String conversationId, String body) {
            QBCustomObject message = new QBCustomObject("Message");
            message.put("conversationId", conversationId);
            message.put("messageId", body);
            message.put("type", 1);
            message.put("body", body);
            message.put("sender", chatId);
            LocalServer.createObject(message);
        }

        /**
         * Writes to the player in that conversation.
         */
        void say(String conversationId, String body) {
            store(conversationId, body);
            Message message = new Message();
            message.setPacketID(body);
            message.setBody(body);
            DefaultPacketExtension extension = new DefaultPacketExtension("extraParams", "");
            extension.setValue("conversationId", conversationId);
            extension.setValue("type", "1");
            message.addExtension(extension);
            try {
                chat.sendMessage(Integer.valueOf(myChatId()), message);
            } catch (XMPPException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
