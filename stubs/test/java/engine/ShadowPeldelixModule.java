// Stand-in for the native game engine's side of PeldelixModule: the engine's handlers of the
// module's native callbacks, which keep each call they get for a run to read.
package engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import se.galvolin.ruzzleadventure.module.PeldelixModule;

@Implements(PeldelixModule.class)
public class ShadowPeldelixModule {
    /** Each native call as its name followed by its arguments, e.g. "nativeOnGameAuthenticatedHandler 1". */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    @Implementation
    protected void nativeOnNotificationsChangedHandler(int unreadNotifications, int readNotifications) {
        calls.add("nativeOnNotificationsChangedHandler " + unreadNotifications + " " + readNotifications);
    }

    @Implementation
    protected void nativeOnGameAuthenticatedHandler(int success) {
        calls.add("nativeOnGameAuthenticatedHandler " + success);
    }

    @Implementation
    protected void nativeLoginRequestHandler() {
        calls.add("nativeLoginRequestHandler");
    }

    @Implementation
    protected void nativeOnVerifyUserSuccess() {
        calls.add("nativeOnVerifyUserSuccess");
    }

    @Implementation
    protected void nativeOnVerifyUserFailure() {
        calls.add("nativeOnVerifyUserFailure");
    }

    @Implementation
    protected void nativeOnFBRequestDialogResult(int success, String result) {
        calls.add("nativeOnFBRequestDialogResult " + success + " " + result);
    }

    @Implementation
    protected void nativeOnLayerClose() {
        calls.add("nativeOnLayerClose");
    }
}
