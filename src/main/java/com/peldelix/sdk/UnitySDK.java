/*
 * Exposes Peldelix to Unity through one static UnitySDK instance. Host activities forward
 * lifecycle events through the static methods, and Unity calls the instance methods.
 * setupPeldelixInstance obtains the Peldelix object synchronously during onCreate. After that,
 * nearly every call is wrapped in a Runnable and posted to the main looper, converting Unity byte
 * arrays to Bitmaps and Unity observers to Peldelix listeners on the way. The first
 * authenticateGame adds the layer, authenticates and replays the launch intent, and later resumes
 * re-add the layer. Plugin registration, getSupportedInviteProviders and hitsLayer run directly on
 * the calling thread.
 */
package com.peldelix.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Bridge between Unity and Peldelix. The static lifecycle methods forward to the single instance.
 * Most calls are posted to the main looper, so they run on the UI thread in the order they were
 * posted.
 */
public class UnitySDK {

    static String TAG = "Peldelix";

    /**
     * Created when the class loads, so getInstance never returns null. The Peldelix instance inside
     * it is only assigned by _onCreate.
     */
    private static UnitySDK instance = new UnitySDK();

    public static UnitySDK getInstance() {
        return instance;
    }

    public static void main(String[] args) {

    }

    /**
     * The host activity must call this before anything that dereferences peldelixInstance directly:
     * authenticateGame, registerAuthPlugin, getSupportedInviteProviders and the other posted
     * calls.
     */
    public static void onCreate(Bundle savedInstance) {
        UnitySDK.getInstance()._onCreate(savedInstance);
    }

    public static void onPause() {
        UnitySDK.getInstance()._onPause();
    }

    public static void onResume() {
        UnitySDK.getInstance()._onResume();
    }

    public static void onNewIntent(Intent intent) {
        UnitySDK.getInstance()._onNewIntent(intent);
    }

    /**
     * Null until _onCreate runs setupPeldelixInstance; only the lifecycle runnables and hitsLayer
     * test it for null before use.
     */
    private Peldelix peldelixInstance;
    /**
     * Written only inside authenticateGame's runnable, and only ever to true, so once set it stays
     * set for the life of the singleton.
     */
    public boolean isAuthenticated;
    /**
     * Handler bound to the main looper; every runOnUiThread call posts here, so posted work runs
     * on the UI thread in first-in, first-out order whatever thread calls in.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs setupPeldelixInstance directly, not posted, so peldelixInstance is assigned before
     * onCreate returns and any call queued after it can use it.
     */
    protected void _onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "UnitySDK - OnCreate");
        setupPeldelixInstance();
    }

    /**
     * Posted even though Android delivers lifecycle callbacks on the main thread, so Peldelix's
     * onPause runs after the current callback returns and after anything queued earlier.
     */
    protected void _onPause() {
        Log.d(TAG, "UnitySDK - OnPause");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the call while peldelixInstance is still null.
                if (peldelixInstance != null)
                    peldelixInstance.onPause();
            }
        });

    }

    protected void _onResume() {
        Log.d(TAG, "UnitySDK - OnResume");
        // The layer is only re-added once authenticateGame has run. Both steps are posted, so the
        // layer is added before peldelixInstance.onResume runs.
        if (isAuthenticated)
            setupPeldelixLayout();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peldelixInstance != null)
                    peldelixInstance.onResume();
            }
        });
    }

    /**
     * The intent is captured in the runnable and handed to Peldelix later; authenticateGame also
     * calls this with the activity's current intent.
     */
    protected void _onNewIntent(final Intent intent) {
        Log.d(TAG, "UnitySDK - OnNewIntent");

        runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
                if (peldelixInstance != null)
                    peldelixInstance.onNewIntent(intent);
            }
		});
    }

    /**
     * Always posts, even from the main thread, so the runnable never runs inline; this is what
     * keeps the ordering described in authenticateGame and _onResume.
     */
    private void runOnUiThread(Runnable r) {
		uiHandler.post(r);
	}

    /**
     * isAuthenticated is read on the caller's thread but only set inside the posted runnable, which
     * reads it again, so a call posted before an earlier one ran does nothing.
     */
    public void authenticateGame(final String key){
        if(!isAuthenticated) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAuthenticated)
                        return;
                    // setupPeldelixLayout and _onNewIntent both post again. The order is therefore:
                    // authenticateGame(key), then the layer is added, then the current activity's
                    // intent is delivered.
                    setupPeldelixLayout();
                    peldelixInstance.authenticateGame(key);
                    isAuthenticated = true;
                    // Replays the activity's launching intent to Peldelix once authentication has
                    // been requested.
                    _onNewIntent(UnityPlayer.currentActivity.getIntent());
                }
            });
        }
    }

    /**
     * The result arrives later through the UnityOperationWrapper built around the observer, not as
     * a return value; the wrapper is created on the UI thread when the runnable runs.
     */
    public void getSave(final String key, final UnityOperationObserver observer){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.getSave(key, new UnityOperationWrapper(observer));
            }
        });
    }

    /**
     * Same as getSave but without a key.
     */
    public void getLastSave(final UnityOperationObserver observer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.getLastSave(new UnityOperationWrapper(observer));
            }
        });
    }

    /**
     * Forwards every call; the three-argument overload forwards only when useCloudSave is true.
     */
    public void save(final String key, final String value){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.save(key, value);
            }
        });
    }

    public void save(final String key, final String value, final Boolean useCloudSave){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unity keeps the local copy; only a cloud save reaches Peldelix.
                if (useCloudSave)
                    peldelixInstance.save(key, value);
            }
        });
    }

    public void setOnLayerStateChangedListener(final Peldelix.OnLayerStateChangedListener onLayerStateChangedListener){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setOnLayerStateChangedListener(onLayerStateChangedListener);
            }
        });
    }

    /**
     * Adapts Unity's byte-array screenshot callback to Peldelix's Bitmap-based listener.
     */
    public void setOnTakeScreenshotListener(final OnTakeScreenshotListenerUnity onTakeScreenshotListenerUnity) {
        Log.d(TAG, "UnitySDK - Setting screenshot listener");
    	runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
                // Round trip: Peldelix calls onTakescreenshot with its own callback, the Unity
                // listener receives a wrapper instead, and when Unity answers with image bytes
                // they are decoded to a Bitmap and passed on to Peldelix's callback.
                Peldelix.OnTakeScreenshotListener listener = new Peldelix.OnTakeScreenshotListener() {
                    @Override
                    public void onTakescreenshot(final Peldelix.OnScreenshotTakenListener onScreenshotTakenListener) {
                        onTakeScreenshotListenerUnity.onTakescreenshot(new UnitySDK.OnScreenshotTakenListenerUnity() {
                            public void onScreenshotTaken(byte[] byteArray) {
                                // Decoded with the same getBitmapFromBlob arguments as
                                // setScreenshotImage and inviteFriendsUsingProvider; this is not
                                // posted, so it runs on whatever thread the Unity side answers on.
                                Bitmap bitmap = Utilities.getBitmapFromBlob(byteArray, 2048, 2048, false);
                                onScreenshotTakenListener.onScreenshotTaken(bitmap);
                            }
                        });

                    }
                };
                peldelixInstance.setOnTakeScreenshotListener(listener);
		    }
		});
    }

    public void setOnInviteFriendsListener(final UnityInviteFriendsObserver inviteFriendsListener) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Unity's observer is adapted through UnityInviteFriendsWrapper before Peldelix
                // sees it.
                peldelixInstance.setInviteFriendsListener(new UnityInviteFriendsWrapper(inviteFriendsListener));
            }
        });
    }

    public void setScreenshotImage(final byte[] byteArray) {
    	runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
                // The byte array is decoded inside the runnable, so decoding happens on the UI
                // thread.
                peldelixInstance.setScreenshotImage(Utilities.getBitmapFromBlob(byteArray, 2048, 2048, false));
		    }
		});
    }

    public void setUserIdentityObserver(final Peldelix.UserIdentityObserver userIdentityObserver){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setUserIdentityObserver(userIdentityObserver);
            }
        });
    }

    public void openSocialBar(final int socialBarView, final Map<String, String> customProperties){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // socialBarView and customProperties pass through unchanged to openSocialBarView.
                peldelixInstance.openSocialBarView(socialBarView, customProperties);
            }
        });
    }

    public void postActivity(final String text, final byte[] imageByteArray, final String tags, final UnityOperationObserver observer)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the screenshot methods, the image bytes go to Peldelix as they are, not
                // decoded to a Bitmap here.
                peldelixInstance.postActivity(text, imageByteArray, tags, new UnityOperationWrapper(observer));
            }
        });

    }

    public void setOnOpenProfileListener(final Peldelix.OnOpenProfileListener onOpenProfileListener)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.setOnOpenProfileListener(onOpenProfileListener);
            }
        });
    }

    public void postScreenshot(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.postScreenshot();
            }
        });
    }

    public void postScreenshot(final Map<String, String> properties){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.postScreenshot(properties);
            }
        });
    }

    public void clearSession(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the session is done by reporting it to Peldelix as an invalid session.
                peldelixInstance.onInvalidSession();
            }
        });
    }

    /**
     * Builds an adapter around the Unity plugin: verifyIdentity and clearIdentity are posted to
     * the UI thread and return at once, while the getters and isAvailableForDevice call through
     * synchronously because they must return a value. The Peldelix callbacks reach the Unity
     * plugin unchanged, so it reports results to them directly.
     */
    public void registerAuthPlugin(String authProviderKey, final AuthPlugin unityAuthPlugin) {
        AuthPlugin authPlugin = new AuthPlugin() {
            @Override
            public void verifyIdentity(final Context context, final VerifyIdentityObserver callback, final boolean forcePrompt) {
                UnitySDK.this.runOnUiThread(new Runnable() {
                    public void run() {
                        unityAuthPlugin.verifyIdentity(context, callback, forcePrompt);
                    }
                });
            }

            @Override
            public void clearIdentity(final Context context, final ClearIdentityObserver callback) {
                UnitySDK.this.runOnUiThread(new Runnable() {
                    public void run() {
                        unityAuthPlugin.clearIdentity(context, callback);
                    }
                });
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return unityAuthPlugin.isAvailableForDevice(context);
            }

            @Override
            public String getTitle() {
                return unityAuthPlugin.getTitle();
            }

            @Override
            public String getImageUrl() {
                return unityAuthPlugin.getImageUrl();
            }

            @Override
            public String getDescription() {
                return unityAuthPlugin.getDescription();
            }
        };
        // Registration itself is not posted; it happens on the calling thread as soon as the
        // adapter is built.
        peldelixInstance.registerPlugin(authProviderKey, authPlugin);
    }

    /**
     * Same pattern as registerAuthPlugin: inviteFriends is posted, the getters run inline, and
     * peldelixInstance must already be set.
     */
    public void registerInvitePlugin(String invitePluginKey, final InvitePlugin unityInvitePlugin) {
        InvitePlugin invitePlugin = new InvitePlugin() {
            @Override
            public String getTitle() {
                return unityInvitePlugin.getTitle();
            }

            @Override
            public String getImageUrl() {
                return unityInvitePlugin.getImageUrl();
            }

            @Override
            public String getDescription() {
                return unityInvitePlugin.getDescription();
            }

            @Override
            public boolean isAvailableForDevice(Context context) {
                return unityInvitePlugin.isAvailableForDevice(context);
            }

            @Override
            public void inviteFriends(final Context context, final String message, final String callToAction, final Bitmap image, final InviteFriendsObserver callback) {
                UnitySDK.this.runOnUiThread(new Runnable() {
                    public void run() {
                        unityInvitePlugin.inviteFriends(context, message, callToAction, image, callback);
                    }
                });
            }
        };
        peldelixInstance.registerPlugin(invitePluginKey, invitePlugin);
    }

    /**
     * Peldelix's inviteFriendsUsingProvider takes the title before the message, so the two are
     * passed in the opposite order to this method's parameters; the image bytes are decoded to a
     * Bitmap on the UI thread first.
     */
    public void inviteFriendsUsingProvider(final String providerKey, final String message, final String title, final byte[] image) {
        runOnUiThread(new Runnable() {
            public void run() {
                peldelixInstance.inviteFriendsUsingProvider(providerKey, title, message, Utilities.getBitmapFromBlob(image, 2048, 2048, false));
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and needs peldelixInstance to be set.
     */
    public String[] getSupportedInviteProviders() {
        return peldelixInstance.getSupportedInviteProviders();
    }

    /**
     * Forwards the provider key, auth info and callback unchanged; the outcome comes back through
     * the callback.
     */
    public void verifyUserIdentity(final String authProviderKey, final Map<String, String> authInfo, final AuthPlugin.VerifyIdentityObserver callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.verifyUserIdentity(authProviderKey, authInfo, callback);
            }
        });
    }

    /**
     * Counterpart of verifyUserIdentity for removing an identity, with the same posting and
     * pass-through.
     */
    public void clearUserIdentity(final String authProviderKey, final Map<String, String> authInfo, final AuthPlugin.ClearIdentityObserver callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                peldelixInstance.clearUserIdentity(authProviderKey, authInfo, callback);
            }
        });
    }

    /**
     * Runs synchronously because it returns a value; it reports false until _onCreate has created
     * the instance, and otherwise defers to Peldelix, whose hit mask setupPeldelixInstance
     * enabled.
     */
    public boolean hitsLayer(final int pixelScaledX, final int pixelScaledY){
    	return peldelixInstance == null ? false : peldelixInstance.hitsLayer(pixelScaledX, pixelScaledY);
    }

    /**
     * Implemented on the Unity side; each call receives a new callback, and Peldelix gets its
     * Bitmap only when that callback is answered with image bytes.
     */
    public interface OnTakeScreenshotListenerUnity {
    	
    	public void onTakescreenshot(OnScreenshotTakenListenerUnity onScreenshotTakenListener);
    }
    
    public interface OnScreenshotTakenListenerUnity {

        /**
         * Receives the screenshot as an encoded image byte array.
         */
    	public void onScreenshotTaken(byte[] pngByteArray);
    }
    
    /**
     * Obtains the Peldelix instance for the current Unity activity and enables its hit mask.
     */
    private void setupPeldelixInstance() {
        // Marks analytics as coming from Unity. It is set before the Peldelix instance is obtained.
        AnalyticsProvider.sdk = AnalyticsProvider.Sdk.Unity;
        // Reads UnityPlayer.currentActivity at this moment, so the Unity activity must already be
        // current when onCreate is forwarded.
        peldelixInstance = Peldelix.getInstance(UnityPlayer.currentActivity);
        peldelixInstance.enableHitMask();
    }
    
    /**
     * Adds the Peldelix layer to the current Activity
     */
    private void setupPeldelixLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UnityPlayer.currentActivity is read when the runnable runs, not when it was
                // posted, so the layer goes to whichever activity is current then.
                peldelixInstance.addLayerToActivity(UnityPlayer.currentActivity);
            }
        });
    }

}
