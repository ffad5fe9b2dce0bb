/*
 * Drives the Peldelix invite flow end to end against the ApiServer. The first test opens the
 * invite screen, reads the provider titles from its list, clicks Email and inspects the email
 * intent. The second installs an SMS app and a messenger, registers a plugin of its own and
 * invites through each provider name in turn. listen appends what the game hears to heard, and the
 * tests poll it to know when each step is done.
 */
package com.peldelix.sdk.plugins;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.content.SmartInvite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * Static, so it outlives the instance JUnit creates for each test, and the providers are added
     * at most once per JVM.
     */
    private static boolean messengerOffered;
    /**
     * Events from the invite listener, in arrival order: "intent" for each invite handed to
     * another app, and "invited N" when N friends are reported invited.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void inviteScreenSendsTheGamesInviteByEmail() throws Exception {
        Activity activity = startGame();
        listen();

        Peldelix.getInstance().openSocialBarView(Peldelix.VIEW_INVITE);
        // The view tree is searched again on each poll until a SmartInvite appears, since the
        // screen does not open within the call.
        TestSupport.waitFor(() -> !views(activity.getWindow().getDecorView(), SmartInvite.class).isEmpty());
        SmartInvite smartInvite = views(activity.getWindow().getDecorView(), SmartInvite.class).get(0);
        assertEquals("Invite friends", smartInvite.getTitle());
        ListView list = views(smartInvite, ListView.class).get(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Plugin) list.getAdapter().getItem(i)).getTitle());
        }
        // Without telephony there is no SMS, and the messenger is not installed.
        assertTrue(titles.contains("Email") && !titles.contains("SMS") && !titles.contains("Messenger"));

        list.performItemClick(null, titles.indexOf("Email"), 0);
        TestSupport.waitFor(() -> heard.contains("intent"));
        // The started activity carries the actual email intent in its EXTRA_INTENT extra, so that
        // inner intent is the one inspected.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Play Word Quest with me", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is the API base URL with "api/v1/" replaced by "invite/", followed by the key
        // from character 20 on. That is the same substring startGame passes to addInviteProvider.
        assertEquals(" invites you to Word Quest: " + TestSupport.server().baseUrl().replace("api/v1/", "invite/") + TestSupport.GAME_KEY.substring(20),
                email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void invitesGoThroughEverySupportedProvider() throws Exception {
        // An SMS app and a messenger the server names are installed.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Telephony plus a default SMS package make "sms" supported, and the installed package
        // matches the packageName the server gives "messenger".
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.example.sms");
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "org.example.messenger";
        shadowOf(packageManager).installPackage(messenger);
        startGame();
        Peldelix peldelix = Peldelix.getInstance();
        listen();
        // A plugin that is available on any device and reports, as soon as it is asked, one invite
        // "invite-7" sent to two friends.
        peldelix.registerPlugin("pigeon", new InvitePlugin() {
            @Override
            public boolean isAvailableForDevice(Context context) {
                return true;
            }

            @Override
            public void inviteFriends(Context context, String subject, String text, Bitmap image, InviteFriendsObserver observer) {
                observer.onComplete("invite-7", asList("friend-a", "friend-b"));
            }
        });
        // The supported list must hold the built-in providers, the server's messenger and the
        // registered plugin; it is polled because it may fill in later.
        TestSupport.waitFor(() -> asList(peldelix.getSupportedInviteProviders()).containsAll(asList("email", "sms", "messenger", "pigeon")));

        peldelix.inviteFriendsUsingProvider("sms", "Hi", "Come and play", null);
        // Each provider that hands off an intent adds one "intent" to heard, so its size tells
        // which step has finished.
        TestSupport.waitFor(() -> heard.size() == 1);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The SMS text goes in the "sms_body" extra.
        assertEquals("Come and play", sms.getStringExtra("sms_body"));

        peldelix.inviteFriendsUsingProvider("messenger", "Hi", "Come and play", null);
        TestSupport.waitFor(() -> heard.size() == 2);
        // Unlike email and SMS, the messenger intent is started as it is, aimed at its
        // packageName, with the text in EXTRA_TEXT, its one available field.
        Intent message = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.messenger", message.getPackage());
        assertEquals("Come and play", message.getStringExtra(Intent.EXTRA_TEXT));

        // One that puts the text into a link keeps all of it
        peldelix.inviteFriendsUsingProvider("chat", "Hi", "Tom & Jerry #1", null);
        TestSupport.waitFor(() -> heard.size() == 3);
        // The text replaces [APP_INVITE_TEXT] in the data URI. getQueryParameter returns all of
        // "Tom & Jerry #1" only if the ampersand and hash were encoded; unencoded, the & would end
        // the parameter at "Tom " and the # would start a fragment.
        assertEquals("Tom & Jerry #1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getQueryParameter("text"));

        // A plugin that reports the invite sent is heard by the game and tracked on the server.
        peldelix.inviteFriendsUsingProvider("pigeon", "Hi", "Come and play", null);
        // The invite counts as done once the server has recorded it.
        TestSupport.waitFor(() -> !TestSupport.server().invites().isEmpty());
        assertTrue(heard.contains("invited 2"));
        JSONObject invite = TestSupport.server().invites().get(0);
        assertEquals("pigeon", invite.getString("provider"));
        assertEquals("invite-7", invite.getString("invite_id"));
        // The friend ids from onComplete arrive as a JSON array, in the order reported.
        assertEquals("[\"friend-a\",\"friend-b\"]", invite.get("user_provider_ids").toString());
    }

    /**
     * The server also offers a messenger app's invites, by text and by link, from before the game
     * is authenticated.
     */
    private static Activity startGame() throws JSONException {
        if (!messengerOffered) {
            // Messenger: an ACTION_SEND of text/plain to its package that fills only EXTRA_TEXT.
            TestSupport.server().addInviteProvider(TestSupport.GAME_KEY.substring(20), "messenger", "Messenger", new JSONObject()
                    .put("action", Intent.ACTION_SEND).put("packageName", "org.example.messenger").put("contentType", "text/plain")
                    .put("availableFields", new JSONArray().put("EXTRA_TEXT")));
            // Chat: an ACTION_VIEW whose data URI holds the placeholder that the invite text
            // replaces.
            TestSupport.server().addInviteProvider(TestSupport.GAME_KEY.substring(20), "chat", "Chat", new JSONObject()
                    .put("action", Intent.ACTION_VIEW).put("packageName", "org.example.messenger").put("contentType", "text/plain")
                    .put("data", "messenger://send?text=[APP_INVITE_TEXT]"));
            messengerOffered = true;
        }
        return TestSupport.startGame();
    }

    private void listen() {
        Peldelix.getInstance().setInviteFriendsListener(new Peldelix.InviteFriendsListener() {
            @Override
            public void onInvitedFriends(int amount) {
                heard.add("invited " + amount);
            }

            @Override
            public void onInviteFriendsIntent() {
                heard.add("intent");
            }
        });
    }

    /**
     * Walks the tree depth first, root before children and children in index order, collecting
     * every view of the given type, so get(0) is the first match in that order.
     */
    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
