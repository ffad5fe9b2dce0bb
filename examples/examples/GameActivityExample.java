package examples;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.content.Activities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's Activity using the SDK: it starts the SDK on itself, authenticates the game, makes a
 * few of the calls a game makes and opens the feed. Prints what came back and what the feed shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityExample {

    @Test
    public void run() {
        // The SDK's API server, set before Peldelix loads
        TestSupport.server();

        // The game's onCreate and onResume
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Peldelix peldelix = Peldelix.getInstance(activity);
        peldelix.addLayerToActivity(activity);
        peldelix.onResume();
        System.out.println("started: SDK " + Peldelix.VERSION + " at " + Peldelix.API);

        final boolean[] authenticated = new boolean[1];
        peldelix.setOnGameAuthenticationListener(new Peldelix.OnGameAuthenticationListener() {
            @Override
            public void onGameAuthenticated() {
                authenticated[0] = true;
            }
        });
        peldelix.authenticateGame(TestSupport.GAME_KEY);
        TestSupport.waitFor(() -> authenticated[0]);
        System.out.println("authenticateGame: game authenticated " + peldelix.isGameAuthenticated());

        // The player signed in with the game's own Facebook login
        peldelix.verifyUserIdentity("facebook", Collections.singletonMap("user_id", "1001"), null);
        TestSupport.waitFor(peldelix::isUserAuthenticated);
        System.out.println("verifyUserIdentity: user authenticated " + peldelix.isUserAuthenticated());

        TestSupport.Result post = new TestSupport.Result();
        peldelix.postActivity("Reached level 3!", null, "levels", post);
        System.out.println("postActivity: " + await(post));

        peldelix.save("{\"level\":3,\"stars\":7}");
        TestSupport.Result save = new TestSupport.Result();
        peldelix.getLastSave(save);
        System.out.println("getLastSave: " + await(save));

        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        View window = activity.getWindow().getDecorView();
        TestSupport.waitFor(() -> !views(window, Activities.class).isEmpty() && texts(window).contains("Reached level 3!"));
        Activities feed = views(window, Activities.class).get(0);
        System.out.println("openSocialBarView(VIEW_ACTIVITIES): \"" + feed.getTitle() + "\" shows " + texts(feed));

        // The game's onPause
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

    /**
     * The texts a view shows, top to bottom.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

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
