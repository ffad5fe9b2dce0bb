/*
 * Checks that one INSTALL_REFERRER broadcast from the store reaches both the Peldelix receiver,
 * which keeps the referrer for later reads, and Adjust.
 */
package se.galvolin.ruzzleadventure;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void referrerReachesTheSdkAndAdjust() {
        Adjust.sent.clear();
        Context context = RuntimeEnvironment.getApplication();
        // Delivered as the store sends it, to the receiver the manifest declares
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // Idling the main looper delivers the broadcast before the reads below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=ad", com.peldelix.sdk.gms.InstallReferrerReceiver.getReferrer(context));
        // Adjust gets exactly one referrer entry, so the broadcast was passed on once.
        assertEquals(asList("referrer utm_source=ad"), Adjust.sent);
    }
}
