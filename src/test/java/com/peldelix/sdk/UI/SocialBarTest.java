/*
 * Exercises the social bar's page stack on a game Activity. Opening pages stacks them, and the
 * user's close button hides them while VIEW_CURRENT brings them back. The back button pops the top
 * page, and closeSocialBarView drops the pages, so a later VIEW_CURRENT shows nothing. Layer state
 * changes are recorded as "previous>current" strings in states. A second test runs the layer in a
 * PopupWindow, and a third draws the background asset to check its alpha. views() walks the live
 * view tree, and showing() compares the ContentView pages it finds with the expected types.
 */
package com.peldelix.sdk.UI;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.UI.components.AssetDrawable;
import com.peldelix.sdk.UI.content.Activities;
import com.peldelix.sdk.UI.content.SmartInvite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialBarTest {
    /**
     * Filled by the listener set in the first test; JUnit builds a new instance for each test, so
     * it starts empty.
     */
    private final List<String> states = new ArrayList<>();

    @Test
    public void socialBarRestoresClosesAndHandsBackTheBackButton() {
        Activity activity = TestSupport.startGame();
        Peldelix peldelix = Peldelix.getInstance();
        peldelix.setOnLayerStateChangedListener((previous, current) -> states.add(previous + ">" + current));
        // Nothing is open yet, so the SDK does not take the back press and false leaves it to the
        // game.
        assertFalse(peldelix.handleBackButtonPressed());

        peldelix.openSocialBarView(Peldelix.VIEW_ACTIVITIES);
        // Two opens in a row stack the invite page above the activities page, bottom to top as
        // showing() checks.
        peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
        TestSupport.waitFor(() -> showing(activity, Activities.class, SmartInvite.class));
        // The user closes the panel with its close button.
        ArrayList<View> close = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the content description, so the button is
        // found by its accessibility label rather than by visible text.
        activity.getWindow().getDecorView().findViewsWithText(close, "Close Button", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The game runs fullscreen: the page's header lies in the window's visible content.
        Rect content = new Rect();
        activity.findViewById(android.R.id.content).getGlobalVisibleRect(content);
        int[] at = new int[2];
        close.get(0).getLocationInWindow(at);
        // The button's top-left corner must lie inside the content area's visible rectangle.
        assertTrue(content.contains(at[0], at[1]));
        close.get(0).performClick();
        TestSupport.waitFor(() -> showing(activity));
        // Two opens and one close gave only two entries, so opening a second page while one
        // already shows fires no change.
        assertEquals(asList("1>4", "4>1"), states);

        // Both pages come back, and back takes the top one away.
        peldelix.openSocialBarView(Peldelix.VIEW_CURRENT);
        TestSupport.waitFor(() -> showing(activity, Activities.class, SmartInvite.class));
        // True means the SDK used the back press to remove the top page.
        assertTrue(peldelix.handleBackButtonPressed());
        TestSupport.waitFor(() -> showing(activity, Activities.class));

        // Closed by the game, the pages are gone for good.
        peldelix.closeSocialBarView();
        TestSupport.waitFor(() -> showing(activity));
        peldelix.openSocialBarView(Peldelix.VIEW_CURRENT);
        // A single idle instead of waitFor: the expected empty screen already holds, so waitFor
        // would return at once and could not catch a page that appears late.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(activity));
        assertFalse(peldelix.handleBackButtonPressed());
        // The list is unchanged since the second pair, so the VIEW_CURRENT with no pages left
        // fired no change.
        assertEquals(asList("1>4", "4>1", "1>4", "4>1"), states);
    }

    @Test
    public void popupWindowLayerHoldsTheScreenUntilClosed() {
        Activity activity = TestSupport.startGame();
        Peldelix peldelix = Peldelix.getInstance();
        try {
            // The option applies to the activities the layer is added to afterwards.
            peldelix.enablePopupWindowLayer();
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            peldelix.addLayerToActivity(game);

            peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
            // The shadow application keeps the latest PopupWindow shown, so a non-null value
            // proves the layer used one.
            TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow popupWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            TestSupport.waitFor(() -> popupWindow.isShowing() && !views(popupWindow.getContentView(), SmartInvite.class).isEmpty());
            // The game Activity's own window shows no page, because the pages live in the popup's
            // content view.
            assertTrue(showing(game));

            peldelix.closeSocialBarView();
            TestSupport.waitFor(() -> !popupWindow.isShowing());
        } finally {
            // Resets the shared Configuration singleton so the option does not carry into later
            // tests.
            Configuration.getInstance().setUsePopupWindowLayer(false);
        }
    }

    /**
     * Whether the activity shows exactly these pages, bottom to top, and the screen is not sliding.
     */
    private static boolean showing(Activity activity, Class<?>... types) {
        // views() lists earlier-added children first, so the pages come out bottom to top.
        List<ContentView> pages = views(activity.getWindow().getDecorView(), ContentView.class);
        for (int i = 0; i < pages.size() && i < types.length; i++) {
            // An animation still set on a page's parent means the screen is sliding, which counts
            // as not showing yet.
            if (!types[i].isInstance(pages.get(i)) || ((View) pages.get(i).getParent()).getAnimation() != null) {
                return false;
            }
        }
        // The loop only compares the shared prefix; the size check rejects extra or missing pages,
        // and with no types it means nothing is shown.
        return pages.size() == types.length;
    }

    /** The screen's background is drawn with the alpha it is given. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundTakesItsAlpha() {
        // NATIVE graphics mode draws real pixels, so the bitmap can be read back.
        AssetDrawable background = new AssetDrawable("/com/peldelix/sdk/assets/background.png");
        background.setBounds(0, 0, 40, 40);
        background.setAlpha(128);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(drawn));
        // Alpha 128 of 255 must come out as 128 at the centre, within 1 for rounding.
        assertEquals(128, Color.alpha(drawn.getPixel(20, 20)), 1);
    }

    /**
     * Preorder walk: root first if it matches, then each child's matches in child order.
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
