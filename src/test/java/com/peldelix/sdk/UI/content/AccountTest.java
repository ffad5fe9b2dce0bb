package com.peldelix.sdk.UI.content;

import static com.peldelix.sdk.UI.content.Pages.all;
import static com.peldelix.sdk.UI.content.Pages.byDesc;
import static com.peldelix.sdk.UI.content.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.components.Or;
import com.peldelix.sdk.strings.Localisation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing up, logging in and provider identities, from the login page a player is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** S4: a page that needs a user opens the login page; sign up there, later log in by email. */
    @Test
    public void emailAccount() {
        Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        Authenticate login = page(Authenticate.class);
        assertEquals(Localisation.getStrings().LogInTitle, login.getTitle());
        byDesc(login, "Sign Up").performClick();
        AuthenticateWithEmailRegister signUp = page(AuthenticateWithEmailRegister.class);
        fill(signUp, "erin", "erin@example.com", "hunter2", "hunter2");
        byDesc(signUp, "Sign Up").performClick();
        // The page asked for opens once the account exists and is logged in.
        page(Notifications.class);
        assertTrue(peldelix.isUserAuthenticated());

        final boolean[] out = {false};
        peldelix.clearUserIdentity(null, null, () -> out[0] = true);
        TestSupport.waitFor(() -> out[0] && !peldelix.isUserAuthenticated());
        peldelix.closeSocialBarView();
        Pages.settle();
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        login = page(Authenticate.class);
        fill(login, "erin@example.com", "hunter2");
        byDesc(login, "Log In").performClick();
        page(Notifications.class);
        assertTrue(peldelix.isUserAuthenticated());
    }

    /** S5: the Facebook login page ends in the redirect with the token; the game hears of the identity, then of its clearing. */
    @Test
    public void facebookIdentity() {
        Pages.start();
        Peldelix peldelix = Peldelix.getInstance();
        List<String> identities = new ArrayList<>();
        peldelix.setUserIdentityObserver(identity -> identities.add(identity == null ? null : identity.getDisplayName()));
        peldelix.openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        byDesc(page(Authenticate.class), "Facebook Login").performClick();
        AuthenticateWithFacebook facebook = page(AuthenticateWithFacebook.class);
        String payload = Base64.encodeToString("{\"user_id\":\"4711\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        assertTrue(facebook.handleRedirect(AuthenticateWithFacebook.REDIRECT_URI + "#access_token=T4711&expires_in=3600&signed_request=sig." + payload));
        page(Notifications.class);
        assertTrue(peldelix.isUserAuthenticated());
        assertEquals("facebook 4711", identities.get(identities.size() - 1));
        // Back leaves the page asked for; the login pages below it then leave by themselves.
        peldelix.handleBackButtonPressed();
        TestSupport.waitFor(() -> { Pages.settle(); return Pages.top() == null; });

        final boolean[] cleared = {false};
        peldelix.clearUserIdentity("facebook", null, () -> cleared[0] = true);
        TestSupport.waitFor(() -> cleared[0] && !peldelix.isUserAuthenticated());
        assertNull(identities.get(identities.size() - 1));
    }

    /** A refused password leaves the login page up with the server's reason. */
    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Pages.start();
        TestSupport.server().newPlayer("fay", "fay@example.com", "right");
        Peldelix.getInstance().openSocialBarView(Peldelix.VIEW_NOTIFICATIONS);
        Authenticate login = page(Authenticate.class);
        fill(login, "fay", "wrong");
        byDesc(login, "Log In").performClick();
        TextView error = (TextView) byDesc(login, "Error");
        TestSupport.waitFor(() -> error.getVisibility() == TextView.VISIBLE);
        assertEquals("Wrong username, email or password", error.getText().toString());
        assertFalse(Peldelix.getInstance().isUserAuthenticated());
    }

    /** Types into the page's fields, top to bottom. */
    /** The "or" between the log-in ways hides the line behind it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orHidesTheLineBehindIt() {
        Or or = new Or(RuntimeEnvironment.getApplication());
        or.setText("or");
        or.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
        or.layout(0, 0, 300, 32);
        Bitmap drawn = Bitmap.createBitmap(300, 32, Bitmap.Config.ARGB_8888);
        or.draw(new Canvas(drawn));
        View line = or.getChildAt(0), label = or.getChildAt(1);
        assertEquals(0xFFBDA987, drawn.getPixel(label.getLeft() - 1, line.getTop()));
        assertTrue(drawn.getPixel(label.getLeft() + 1, line.getTop()) != 0xFFBDA987);
    }

    private static void fill(View page, String... texts) {
        List<EditText> fields = all(page, EditText.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
    }
}
