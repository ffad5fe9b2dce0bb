package com.peldelix.sdk;

import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The mask only sees pixels when drawing is real: native graphics, and the window drawn as a
 * device draws its frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HitMaskTest {

    @Test
    public void hitsLayerFollowsWhatTheLayerDrew() {
        ShadowView.setUseRealDrawTraversals(true);
        TestSupport.server();
        // As a Unity game does: the mask is asked for before the layer is added.
        Peldelix peldelix = Peldelix.getInstance(RuntimeEnvironment.getApplication());
        peldelix.enableHitMask();
        View window = TestSupport.startGame().getWindow().getDecorView();
        int x = window.getWidth() / 2, y = window.getHeight() / 2;
        assertFalse(peldelix.hitsLayer(x, y));

        peldelix.openSocialBarView(Peldelix.VIEW_INVITE);
        TestSupport.waitFor(() -> peldelix.hitsLayer(x, y));
        // The game's last row, below the page, is not the layer's.
        assertFalse(peldelix.hitsLayer(x, window.getHeight() - 1));

        peldelix.closeSocialBarView();
        TestSupport.waitFor(() -> !peldelix.hitsLayer(x, y));
    }
}
