package com.peldelix.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.UI.Configuration;
import com.peldelix.sdk.UI.Controller;
import com.peldelix.sdk.UI.content.Activities;
import com.peldelix.sdk.UI.content.Chat;
import com.peldelix.sdk.UI.content.ChatList;
import com.peldelix.sdk.UI.content.Notifications;
import com.peldelix.sdk.UI.content.PostView;
import com.peldelix.sdk.UI.content.SmartInvite;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.UI.notification.NotificationCenter;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.gcm.GcmRegistrar;
import com.peldelix.sdk.gcm.PeldelixGcmBroadcastObserver;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operations.AuthenticateUserWithProvider;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.operations.GetGuid;
import com.peldelix.sdk.operations.GetSave;
import com.peldelix.sdk.operations.ManageGameCache;
import com.peldelix.sdk.operations.ManageUserCache;
import com.peldelix.sdk.operations.Save;
import com.peldelix.sdk.operations.UpdateAuthenticationInfo;
import com.peldelix.sdk.operations.UploadActivityWithImage;
import com.peldelix.sdk.plugins.AuthPlugin;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.Plugin;
import com.peldelix.sdk.plugins.PluginManager;
import com.peldelix.sdk.plugins.utils.InvitePluginUtils;
import com.peldelix.sdk.plugins.utils.PluginUtils;
import com.peldelix.sdk.quickblox.Conversation;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.AdvertisingIdClient;
import com.peldelix.sdk.util.Authenticator;
import com.peldelix.sdk.util.ConfigurationHelper;
import com.peldelix.sdk.util.Log;

import java.util.Map;

import org.json.JSONException;

/**
 * Peldelix's main Social SDK class. Developers use this class mostly for accessing
 * Peldelix's social features.
 */
public class Peldelix {
    private Controller controller;

    protected OnLayerStateChangedListener onLayerStateChangedListener;

    private Context applicationContext;
    private OnNotificationsChangedListener onNotificationsChangedListener;

    private OperationHandler operationHandler;
    private BroadcastReceiver broadcastReceiver;

    private Intent lastIntent;
    private boolean isGameAuthenticated = false;
    private InviteFriendsListener inviteFriendsListener;
    protected UserIdentityObserver userIdentityObserver;
    private OnOpenProfileListener onOpenProfileListener;
    private OnGameAuthenticationListener onGameAuthenticationListener;
    private OnTakeScreenshotListener onTakeScreenShotListener;

    /**
     * SDK Version
     */
    public static final String VERSION = PeldelixBuildConfig.VERSION_NAME;

    /**
     * Endpoint is for internal use.
     */
    public static final String API = System.getProperty("peldelix.api", "https://api2." + (PeldelixBuildConfig.isMasterEnvironment() ? "" : PeldelixBuildConfig.ENVIRONMENT + ".") + "peldelix.com/api/" + PeldelixBuildConfig.API_PREFIX + "/");

    public static final int LAYER_STATE_MINIMAL = 1;
    public static final int LAYER_STATE_NOTIFICATION = 2;
    public static final int LAYER_STATE_SLIDING_WINDOW = 3;
    public static final int LAYER_STATE_FULL_SCREEN = 4;

    public static final int POSITION_DEFAULT = 1;
    public static final int POSITION_LEFT = 2;
    public static final int POSITION_RIGHT = 3;

    public static final int VIEW_CURRENT = 1;
    public static final int VIEW_ACTIVITIES = 2;
    public static final int VIEW_CHAT = 3;
    public static final int VIEW_LEADERBOARD = 4;
    public static final int VIEW_ACHIEVEMENTS = 5;
    public static final int VIEW_NOTIFICATIONS = 6;
    public static final int VIEW_PROFILE = 7;
    public static final int VIEW_INVITE = 8;

    /**
     * Property key for the user ID
     */
    public static final String PROPERTY_USER_ID = "userId";

    /**
     * Property key for the provider of the user ID
     */
    public static final String PROVIDER_ID = "providerId";

    /**
     * Property key for the conversation ID
     */
    public static final String PROPERTY_CONVERSATION_ID = "conversationId";

    /**
     * Property key for the group
     */
    public static final String PROPERTY_GROUP = "group";

    /**
     * Property key for the tags
     */
    public static final String PROPERTY_TAGS = "tags";

    /**
     * Property key for the title
     */
    public static final String PROPERTY_TITLE = "title";

    /**
     * Property key for the leaderboard id
     */
    public static final String PROPERTY_LEADERBOARD_ID = "leaderboardId";

    private String gameKey;
    private static Peldelix singleton;
    private Bitmap screenshotBitmap;

    private static final String PELDELIX_MAIN_THREAD = "Peldelix Main";

    /**
     * Static getter for the singleton Peldelix object.
     *
     * @param context Activity or Service from which a Peldelix instance is created.
     * @return The Peldelix singleton object.
     */
    public static Peldelix getInstance(Context context) {
        // The instance is created on the first call only. The context passed on later calls is
        // ignored.
        if (singleton == null) {
            singleton = new Peldelix(context);
        }

        return singleton;
    }

    /**
     * Static getter for the singleton Peldelix object.
     *
     * @return The Peldelix singleton object.
     */
    public static Peldelix getInstance() {
        if (singleton == null) {
            // Throws until getInstance(Context) has run once. getController() depends on that
            // order.
            throw new NullPointerException();
        }

        return singleton;
    }


    /**
     * Static getter for Controller object.
     *
     * @return An instance of Peldelix controller object.
     */
    public static Controller getController() {
        return getInstance().controller;
    }

    private Peldelix(Context context) {
        controller = new Controller();

        Log.i("Peldelix", "Peldelix SDK version " + VERSION + " initialized");
        Log.i("Peldelix", "Peldelix API endpoint: " + API);
        // Only the application context is kept, so the singleton holds no reference to the
        // Activity passed in.
        this.applicationContext = context.getApplicationContext();

        // These singletons are created here with the application context. Later code in this class
        // calls Session.getInstance() and Authenticator.getInstance() without one.
        Session.getInstance(applicationContext);
        AdvertisingIdClient.getReady(applicationContext);
        NotificationCenter.getInstance();
        QuickBlox.getInstance();
        AnalyticsProvider.getInstance(applicationContext);
        Authenticator.getInstance(applicationContext);

        // The thread is started before getLooper(), which returns null for a thread that has not
        // been started. Operations are handled on this thread's looper.
        HandlerThread thread = new HandlerThread(PELDELIX_MAIN_THREAD);
        thread.start();
        operationHandler = OperationHandler.getInstance(thread.getLooper(), applicationContext);

        /*
         * When the user session is updated, GCM is registered if the session is verified.
         */
        UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
            @Override
            public void onUserSessionUpdated(UserSession session) {
                UserSession.State state = session.getState();

                UserIdentityObserver.UserIdentity userIdentity = null;

                if (state == UserSession.State.verified) {
                    GcmRegistrar.registerAsync(applicationContext);

                    userIdentity = new UserIdentityObserver.UserIdentity();
                    userIdentity.guid = session.getUser().getEntityBasic().getGuid();
                    userIdentity.displayName = session.getUser().getEntityBasic().getDisplayName();
                }

                // Don't inform when we are in the middle of changing user identity
                if (state != UserSession.State.verifying && state != UserSession.State.cleaning && userIdentityObserver != null) {
                    userIdentityObserver.onUserIdentityUpdated(userIdentity);
                }
            }
        });

        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
                switch (type) {
                    case USER: {
                        // USER changes refresh the user cache.
                        OperationHandler.getInstance().sendOperation(new ManageUserCache());
                        break;
                    }
                    case GAME: {
                        // A GAME change that happens before authenticateGame has supplied a key
                        // skips the info check.
                        if(gameKey != null) {
                            CheckGameInfo operation = new CheckGameInfo(isGameAuthenticated);
                            operation.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    CheckGameInfo checkInfo = (CheckGameInfo) operation;
                                    // A disabled game leaves isGameAuthenticated unchanged and
                                    // skips plugin registration and the game cache update.
                                    if (checkInfo.game.isSdkDisabled()) {
                                        Log.e("Peldelix", "This app was disabled.");
                                    } else {
                                        // Only the first successful check sets the flag and fires
                                        // onGameAuthenticated. Nothing in this class sets it back
                                        // to false, so later GAME changes do not fire the listener
                                        // again.
                                        if (!isGameAuthenticated) {
                                            isGameAuthenticated = true;
                                            if (onGameAuthenticationListener != null) {
                                                onGameAuthenticationListener.onGameAuthenticated();
                                            }
                                        }
                                        try {
                                            PluginManager.getInstance().registerInvitePlugins(checkInfo);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        OperationHandler.getInstance().sendOperation(new ManageGameCache());
                                    }
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {

                                }
                            });
                            OperationHandler.getInstance().sendOperation(operation);
                        }
                        break;
                    }
                }
                // Runs after every entity change, whatever its type.
                Queue.getInstance().flush();
            }
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is read before handleConnectivityBroadcast updates it. Comparing the
                // old and new values below flushes the queue only on a change from offline to
                // online, not on every broadcast.
                boolean previousConnectivity = OperationHandler.connectivity;
                operationHandler.handleConnectivityBroadcast(intent);

                // While online and not yet game-authenticated, an existing GAME entity is put
                // again with its own guid and secret. The stored game key is used only when no
                // GAME entity exists.
                if (OperationHandler.connectivity && !isGameAuthenticated) {
                    Session session = Session.getInstance();

                    if (session.has(Session.Entity.Type.GAME)) {
                        session.put(Session.Entity.Type.GAME, session.get(Session.Entity.Type.GAME).getGuid(), session.get(Session.Entity.Type.GAME).getSecret());
                    } else if (gameKey != null) {
                        authenticateGame(gameKey);
                    }
                }

                if (OperationHandler.connectivity && !previousConnectivity) {
                    Queue.getInstance().flush();
                }

                QuickBlox.getInstance().onConnectivityChanged(OperationHandler.connectivity);
                getController().onNetworkStateChanged(OperationHandler.connectivity);
            }
        };

        NotificationCenter.getInstance().addOnNumbersChangedListener(new NotificationCenter.OnNumbersChangedListener() {
            @Override
            public void onNumbersChanged(int numberOfUnreadUserNotifications, int numberOfUnreadChats) {
                if (onNotificationsChangedListener != null) {
                    onNotificationsChangedListener.onNotificationsChanged(numberOfUnreadUserNotifications, numberOfUnreadChats);
                }
            }
        });

        ConfigurationHelper.checkPushConfiguration(applicationContext);
        ConfigurationHelper.checkProxyActivityConfiguration(applicationContext);
    }

    /**
     * This should be called in the onResume() method of your MainActivity
     */
    public void onResume() {
        onResume(null);
    }

    /**
     * This should be called in the onResume() method of your MainActivity with the activity's intent.
     *
     * @param intent The activity's current intent.
     */
    public void onResume(Intent intent) {
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onPause, so the two calls must stay paired.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        applicationContext.registerReceiver(broadcastReceiver, filter);

        onNewIntent(intent);
    }

    /**
     * For custom handling of the Activity onNewIntent
     *
     * @param intent The intent to process once the game is authenticated.
     */
    protected void onNewIntent(Intent intent) {
        // Intents are compared by reference. Repeated onResume calls with the same Intent object
        // process it once, and a null intent following a null last intent is ignored.
        if (lastIntent != intent) {
            lastIntent = intent;

            // An intent is processed at once when a GAME entity exists, as the observer below does
            // when the game arrives; waiting for a GAME that was put already would never end.
            if (Session.getInstance().has(Session.Entity.Type.GAME)) {
                PeldelixGcmBroadcastObserver.processReceivedIntent(applicationContext, lastIntent);
            } else {
                // Otherwise wait for the first non-null GAME entity, then detach and process
                // lastIntent. The field is read when the game arrives, so it may hold a later
                // intent than the one that registered this observer.
                Session.addEntityChangedObserver(new EntityChangedObserver(true) {
                    @Override
                    protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
                        if (type == Session.Entity.Type.GAME) {
                            if(newEntity != null) {
                                Session.removeOnEntityChangedObserver(this);
                                PeldelixGcmBroadcastObserver.processReceivedIntent(applicationContext, lastIntent);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Invalidates a session. Should be called when session is invalid (authentication fails).
     */
    public void onInvalidSession() {
        Session session = Session.getInstance();

        // Clearing, recreating the session and the re-authentication request all happen while the
        // session lock is held.
        session.getLock().lock("onInvalidSession");
        session.clear();
        session.ensureSession();

        // Re-authenticates only if the game had been authenticated before and a key is known.
        if (isGameAuthenticated && gameKey != null) {
            authenticateGame(gameKey);
        }
        session.getLock().unlock("onInvalidSession");
    }

    /**
     * This should be called in the onPause() method of your MainActivity
     */
    public void onPause() {
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE);

        applicationContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * This method must be called by the developer if onBackPressed method is overriden in the class that extends Activity
     */
    public boolean handleBackButtonPressed() {
        return getController().removeContentView();
    }

    /**
     * Authenticates the user's device to completely enable all of the Social SDK's features.
     *
     * @param gameKey The 40 character game key.
     */
    public void authenticateGame(final String gameKey) {
        // The key is stored before it is checked. Connectivity broadcasts and onInvalidSession
        // reuse this field to authenticate again.
        this.gameKey = gameKey;

        AdvertisingIdClient.callWhenReady(new AdvertisingIdClient.OnReadyListener() {
            @Override
            public void onReady(AdvertisingIdClient.Info info) {
                // The length is checked only when the advertising-id callback runs. An invalid key
                // therefore throws from inside that callback, not from authenticateGame.
                if (gameKey.length() != 40) {
                    throw new IllegalArgumentException("Your GetSocial key must be 40 characters long.");
                } else {
                    // The 40-character key is split in half: characters 20 to 39 become the game
                    // guid and characters 0 to 19 the game secret. For a key of twenty 'a'
                    // followed by twenty 'b', the guid is the twenty 'b' and the secret is the
                    // twenty 'a'.
                    String gameGuid = gameKey.substring(20, 40);
                    String gameSecret = gameKey.substring(0, 20);

                    Session session = Session.getInstance();
                    session.ensureSession();

                    session.ensureGame(gameGuid, gameSecret);

                    UserSession.getInstance().restore();
                }
            }
        });
    }

    /**
     * Sets the language for the SDK explicitly.
     *
     * @param languageCode The language code for the language used.
     */
    public void setLanguage(String languageCode) {
        Localisation.setUserLanguageCode(languageCode);
    }

    /**
     * Gets the language currently used by the SDK.
     *
     * @return the language currently used by the SDK.
     */
    public String getLanguage() {
        return Localisation.getUserLanguageCode();
    }

    /**
     * Checks if user is authenticated.
     *
     * @return boolean.
     */
    public boolean isUserAuthenticated() {
        return UserSession.getInstance().getState() == UserSession.State.verified;
    }

    /**
     * Saves game state
     *
     * @param data json string with the game state
     */
    public void save(String data) {
        save("", data);
    }

    /**
     * Saves game state under an id, read back by getSave with the same id.
     */
    void save(String id, String data) {
        Save operation = new Save();
        operation.id = id;
        operation.data = data;

        operationHandler.sendOperation(operation);
    }

    /**
     * retrieves the last saved game state
     *
     * @param operationObserver Operation observer with received json string containing
     *                          the saved state
     */
    public void getLastSave(OperationObserver operationObserver) {
        // Reads with the same id that save writes with.
        getSave("", operationObserver);
    }

    void getSave(String id, final OperationObserver observer) {
        GetSave operation = new GetSave();
        operation.id = id;

        operation.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (observer != null) {
                    try {
                        // The output is the "data" string of the response body. On a JSONException
                        // the error is logged, and the observer receives onFailure.
                        observer.onSuccess(((GetSave) operation).communication.getResponseBodyAsJSONObject().getString("data"));
                    } catch (JSONException e) {
                        Log.e("Peldelix Exception", "", e);
                        observer.onFailure();
                    }
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (observer != null) {
                    observer.onFailure();
                }
            }
        });

        operationHandler.sendOperation(operation);
    }

    /**
     * Returns user guid from its id and provider
     *
     * @param provider name of the provider
     * @param userId   user id at the provider
     * @param operationObserver called when result is received with guid
     */
    public void getGuid(String provider, String userId, final OperationObserver operationObserver) {
        GetGuid getGuid = new GetGuid();
        getGuid.provider = provider;
        getGuid.id = userId;

        // With a null observer the request is still sent, just without a result callback.
        if(operationObserver != null) {
            getGuid.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    operationObserver.onSuccess(((GetGuid)operation).guid);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    operationObserver.onFailure();
                }
            });
        }
        OperationHandler.getInstance().sendOperation(getGuid);
    }


    public void enableHitMask() {
        Configuration.getInstance().setUseHitMask(true);
    }


    public void enablePopupWindowLayer() {
        Configuration.getInstance().setUsePopupWindowLayer(true);
    }



    /**
     * Adds the Peldelix UI layer to an Activity.
     *
     * @param activity The Activity to which the layer is added.
     */
    public void addLayerToActivity(Activity activity) {
        // Calculate scale
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        // Example: widthPixels 1080 and density 3.0 give 1080 × 0.92 = 993.6, divided by 3.0 × 294
        // + 0.5 = 882.5, for a scale factor of about 1.126. The sum is computed in double and
        // narrowed to float. It is set here, before the controller adds the layer.
        Utilities.Scaler.scaleFactor = (float) ((metrics.widthPixels * .92f) / (metrics.density * 294.0f + 0.5));
        // End scale calculation
        controller.addToActivity(activity);
    }

    /**
     * Sets a listener for when the user interacts with the Peldelix view.
     *
     * @param listener
     * An OnLayerStateChangedListener.
     *
     * @see OnLayerStateChangedListener
     */
    public void setOnLayerStateChangedListener(OnLayerStateChangedListener listener) {
        // Only one listener set through this method is registered with the controller at a time.
        // The previous one is removed first.
        if (onLayerStateChangedListener != null) {
            controller.removeOnLayerStateChangedListener(onLayerStateChangedListener);
        }

        controller.addOnLayerStateChangedListener(listener);

        onLayerStateChangedListener = listener;
    }

    public interface OnLayerStateChangedListener {
        public void onLayerStateChanged(int previousState, int currentState);
    }

    /**
     * Sets a listener for the screenshot event.
     *
     * @param listener
     * An OnTakeScreenshotListener.
     */
    public void setOnTakeScreenshotListener(OnTakeScreenshotListener listener) {
        onTakeScreenShotListener = listener;
    }

    /**
     * Gets the listener for the screenshot event.
     * @return listener
     */
    public OnTakeScreenshotListener getOnTakeScreenShotListener() {
        return onTakeScreenShotListener;
    }

    public interface OnTakeScreenshotListener {
        public void onTakescreenshot(OnScreenshotTakenListener listener);
    }

    /**
     * Takes a screenshot that can later be posted.
     */
    public void takeScreenshot() {
        takeScreenshot(new OnScreenshotTakenListener() {
            @Override
            public void onScreenshotTaken(Bitmap bitmap) {
                Log.d("Peldelix", "Screenshot taken");
            }
        });
    }

    /**
     * Takes screenshot that can then be manipulated and then posted.
     * @param onScreenShotTakenListener called when screenshot taken
     */
    public void takeScreenshot(final OnScreenshotTakenListener onScreenShotTakenListener) {
        // Without a custom listener, the screenshot is drawn synchronously from the decor view's
        // children, leaving out the SDK's own layer, and the callback runs on the calling thread.
        // With a custom listener, the final callback is posted through the controller instead.
        if (onTakeScreenShotListener == null) {
            ViewGroup rootView = (ViewGroup) controller.getActivity().getWindow().getDecorView();
            // Bitmap.createBitmap throws IllegalArgumentException if the decor view has zero width
            // or height, for example before layout.
            screenshotBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshotBitmap);

            int childCount = rootView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View childAt = rootView.getChildAt(i);

                if (!controller.isOurLayerView(childAt)) {
                    childAt.draw(canvas);
                }
            }

            onScreenShotTakenListener.onScreenshotTaken(screenshotBitmap);
        }
        else {
            onTakeScreenShotListener.onTakescreenshot(
                    new OnScreenshotTakenListener() {
                        @Override
                        public void onScreenshotTaken(Bitmap bitmap) {
                            // The supplied bitmap is drawn into a new bitmap of the same size and
                            // config, so screenshotBitmap is a different object from the one the
                            // listener passed.
                            screenshotBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                            Canvas canvas = new Canvas(screenshotBitmap);

                            canvas.drawBitmap(bitmap, 0, 0, null);

                            controller.post(new Runnable() {
                                @Override
                                public void run() {
                                    onScreenShotTakenListener.onScreenshotTaken(screenshotBitmap);
                                }
                            });
                        }
                    });
        }

    }

    /**
     * Posts an activity to the feed.
     *
     * @param text              Text of the activity.
     * @param image             Image of the activity as byte array (can be null).
     * @param tags              tags of the activity. Null or comma separated tags
     * @param operationObserver receives events when feed is posted
     */
    public void postActivity(String text, byte[] image, String tags, final OperationObserver operationObserver) {
        Session session = Session.getInstance();

        // Without a USER entity, nothing is sent and onFailure is called at once.
        if (session.has(Session.Entity.Type.USER)) {
            Operation operation;

            if (image != null) {
                UploadActivityWithImage uploadActivityWithImage = new UploadActivityWithImage();
                uploadActivityWithImage.text = text;
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
                uploadActivityWithImage.bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                uploadActivityWithImage.tags = tags;
                operation = uploadActivityWithImage;
            } else {
                Discuss discuss = new Discuss();
                // A text-only post is a discussion targeted at the current GAME entity's guid.
                discuss.target = Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
                discuss.comment = text;
                discuss.tags = tags;
                operation = discuss;
            }

            if(operationObserver != null) {
                operation.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // Success carries no output string.
                        operationObserver.onSuccess(null);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        operationObserver.onFailure();
                    }
                });
            }
            OperationHandler.getInstance().sendOperation(operation);
        } else {
            if(operationObserver != null) {
                operationObserver.onFailure();
            }
        }
    }

    /**
     * Posts a screenshot to the feed.
     */
    public void postScreenshot() {
        postScreenshot(screenshotBitmap, null);
    }


    /**
     * Posts a screenshot to the feed.
     *
     * @param properties can decide if posting goes to the top-level feed or to a scoped feed
     */
    public void postScreenshot(Map<String, String> properties) {
        postScreenshot(screenshotBitmap, properties);
    }

    private void postScreenshot(final Bitmap bitmap, final Map<String, String> properties) {
        // screenshotBitmap stays null until a screenshot is taken or set. In that case the
        // overloads without a bitmap argument only log.
        if (bitmap == null) {
            Log.e("Peldelix Exception", "Failed to post Screenshot because Screenshot was null");
        } else {
            // This runnable is posted after the one queued by openSocialBarView(VIEW_CURRENT).
            openSocialBarView(Peldelix.VIEW_CURRENT);
            this.controller.post(new Runnable() {
                @Override
                public void run() {
                    String group = null;
                    String title = null;
                    String tags = null;
                    if (properties != null && !properties.isEmpty()) {
                        title = properties.get(PROPERTY_TITLE);
                        group = properties.get(PROPERTY_GROUP);
                        tags = properties.get(PROPERTY_TAGS);
                    }

                    // The feed is shown first and the post view second, both using the same tags.
                    Activities activities = new Activities(controller.getActivity(), group, tags);
                    if (title != null) {
                        activities.setTitle(title);
                    }

                    controller.showContentView(activities);

                    PostView postView = new PostView(controller.getActivity(), tags);
                    postView.setImageBitmap(bitmap);
                    controller.showContentView(postView);
                }
            });
        }
    }

    /**
     * Sets a screenshot so it can be posted later.
     *
     * @param bitmap The screenshot to be stored.
     */
    public void setScreenshotImage(Bitmap bitmap) {
        screenshotBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Registers a plugin to be used by the SDK.
     *
     * @param pluginProvidersString Name of a provider
     * @param plugin                An instance of the plugin class
     */
    public void registerPlugin(String pluginProvidersString, Plugin plugin) {
        PluginManager.getInstance().registerPlugin(pluginProvidersString, plugin);
    }

    /**
     * Gets a list of providers which can be used to invite friends
     *
     * @return array containing provider ids
     */
    public String[] getSupportedInviteProviders() {
        return PluginManager.getInstance().getPluginProvidersForType(applicationContext, InvitePlugin.class);
    }

    /**
     * Invites friends using the provider.
     *
     * @param provider Name of the provider
     * @param subject  Title of the message
     * @param message  Message to be sent
     * @param image    Image to be shared (can be null)
     */
    public void inviteFriendsUsingProvider(String provider, String subject, String message, Bitmap image) {
        InvitePlugin plugin = PluginManager.getInstance().findPluginForProvider(provider, InvitePlugin.class);
        // An unknown provider does nothing and calls no observer.
        if (plugin != null) {
            InvitePlugin.InviteFriendsObserver inviteFriendsObserver = InvitePluginUtils.createInviteFriendsObserverForProvider(plugin, PluginUtils.Source.Developer);
            // The game's activity, as the invite screen uses: the application context cannot start
            // the invite's activity outside a new task.
            PluginManager.getInstance().sendInvite(controller.getActivity(), plugin, subject, message, image, inviteFriendsObserver);
        }
    }

    /**
     * Verifies the user identity to be later used with Peldelix
     *
     * @param provider Name of the provider
     * @param info     Authentication info for the provider
     * @param callback Notified when verification completes or fails
     */
    public void verifyUserIdentity(final String provider, final Map<String, String> info, final AuthPlugin.VerifyIdentityObserver callback) {
        final AuthenticateUserWithProvider authenticateUserWithProvider = new AuthenticateUserWithProvider(provider, info);
        authenticateUserWithProvider.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Update in app user info
                UserSession.getInstance().saveAuthenticationInfoForProvider(provider, info);

                if(callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if(callback != null) {
                    callback.onError(new PeldelixApiException(((AuthenticateUserWithProvider)operation).getErrorMessage(), ((AuthenticateUserWithProvider)operation).getErrorCode()));
                }
            }
        });

        UserSession userSession = UserSession.getInstance();
        UserSession.State state = userSession.getState();

        // verifying and cleaning mean an identity change is already in progress. The request is
        // rejected at once and nothing is sent.
        if (state == UserSession.State.verifying || state == UserSession.State.cleaning) {
            // User identity is being changed, invalid states
            if(callback != null) {
                callback.onError(new Exception("Illegal state exception"));
            }
        } else if (state == UserSession.State.verified) {
            // User is already verified
            if (userSession.hasAuthenticationInfoForProvider(provider, info)) {
                // Same identity, only update the authentication information
                UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(provider, info);
                OperationHandler.getInstance().sendOperation(updateAuthenticationInfo);

                UserSession.getInstance().saveAuthenticationInfoForProvider(provider, info);

                if(callback != null) {
                    callback.onComplete();
                }
            } else {
                // Create new user session by ID
                DeleteSession deleteSession = new DeleteSession();
                deleteSession.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        OperationHandler.getInstance().sendOperation(authenticateUserWithProvider);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        OperationHandler.getInstance().sendOperation(authenticateUserWithProvider);
                    }
                });
                OperationHandler.getInstance().sendOperation(deleteSession);

                UserSession.getInstance().saveAuthenticationInfoForProvider(provider, info);
            }
        } else if (state == UserSession.State.unidentified) {
            // Normal flow, just verify
            OperationHandler.getInstance().sendOperation(authenticateUserWithProvider);
        }
    }

    /**
     * Clears the user identity so a new identity can be verified
     *
     * @param provider Name of the provider
     * @param info     Authentication info for the provider
     * @param callback Notified when the identity has been cleared
     */
    public void clearUserIdentity(String provider, Map<String, String> info, final AuthPlugin.ClearIdentityObserver callback) {
        DeleteSession deleteSession = new DeleteSession();
        // The callback receives onComplete on failure as well as on success.
        deleteSession.setObserver(new com.peldelix.sdk.observers.OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if(callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if(callback != null) {
                    callback.onComplete();
                }
            }
        });
        OperationHandler.getInstance().sendOperation(deleteSession);
    }

    public void setUserIdentityObserver(UserIdentityObserver userIdentityObserver) {
        this.userIdentityObserver = userIdentityObserver;
    }

    /**
     * Opens one of the In-Game social feature views from the Social Bar menu.
     *
     * @param socialBarView one of the VIEW_ constants
     */
    public void openSocialBarView(int socialBarView) {
        openSocialBarView(socialBarView, null);
    }

    /**
     * Checks if point x,y hits layer.
     * @param x
     * @param y
     * @return true if the x,y point hits the layer.
     */
    public boolean hitsLayer(int x, int y) {
        return controller.hitTest(x, y);
    }

    /**
     * Opens one of the In-Game social feature views from the Social Bar menu.
     *
     * @param socialBarView    one of the VIEW_ constants
     * @param customProperties For activities: group, tags, title.
     * 						   For chat: user ID (with optional provider ID), conversation ID and/or title.
     * 						   For profile: user ID.
     */
    public void openSocialBarView(final int socialBarView, final Map<String, String> customProperties) {
        // Every view change is posted through the controller and runs later. The context is the
        // controller's activity at that time.
        this.controller.post(new Runnable() {
            @Override
            public void run() {
                final Context context = controller.getActivity();

                switch (socialBarView) {
                    case VIEW_CURRENT: {
                        if (controller.canRestore()) {
                        	controller.restoreScreen();
                        }
                        break;
                    }
                    case VIEW_ACTIVITIES: {
                    	Activities activities;
                    	if (customProperties != null && !customProperties.isEmpty()) {
                    		activities = new Activities(context, customProperties.get(PROPERTY_GROUP), customProperties.get(PROPERTY_TAGS));
                    	} else {
                    		activities = new Activities(context);
                    	}
                    	// The title is applied whenever its key is present, independent of group
                    	// and tags.
                    	if (customProperties != null && customProperties.containsKey(PROPERTY_TITLE)) {
                    		activities.setTitle(customProperties.get(PROPERTY_TITLE));
                    	}
                        controller.showContentView(activities);
                        break;
                    }
                    case VIEW_CHAT: {
                        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                            @Override
                            public void onAuthenticatedUser() {
                                // Null or empty properties open the chat list.
                                if (customProperties == null || customProperties.isEmpty()) {
                                    controller.showContentView(new ChatList(context));
                                } else {
                                	if (customProperties.containsKey(PROPERTY_USER_ID)) {
                                		// With a provider ID, the user ID is resolved to a guid
                                		// first. A null guid opens a chat with no conversation,
                                		// titled from PROPERTY_TITLE if given. A failed lookup
                                		// shows nothing.
                                		if (customProperties.containsKey(PROVIDER_ID)) {
                                            getGuid(customProperties.get(PROVIDER_ID), customProperties.get(PROPERTY_USER_ID), new OperationObserver() {
												@Override
												public void onSuccess(String userGuid) {
                                                    if(userGuid != null) {
														controller.showContentView(new Chat(context, userGuid));
                                                    } else {
                                                        Chat chat = new Chat(context, (Conversation)null);
                                                        if(customProperties != null && customProperties.containsKey(PROPERTY_TITLE)) {
                                                            chat.setTitle(customProperties.get(PROPERTY_TITLE));
                                                        }
                                                        controller.showContentView(chat);
                                                    }
												}

												@Override
												public void onFailure() {
												}
											});
                                		} else {
                                            Session session = Session.getInstance();
                                			// Without a provider ID, the user ID is used as a
                                			// guid. No chat opens when it matches the current
                                			// user's guid, compared case-insensitively.
                                			String userGuid = customProperties.get(PROPERTY_USER_ID);
                                			if (!session.has(Session.Entity.Type.USER) || !userGuid.equalsIgnoreCase(session.get(Session.Entity.Type.USER).getGuid())) {
                                				controller.showContentView(new Chat(context, userGuid));
                                			}
                                		}
                                	} else if (customProperties.containsKey(PROPERTY_CONVERSATION_ID)) {
	                                    Conversation item = QuickBlox.getInstance().getItem(customProperties.get(PROPERTY_CONVERSATION_ID));
	                                    if (item != null) {
	                                        // If conversations are loaded but none has this id,
	                                        // nothing is shown.
	                                        controller.showContentView(new Chat(context, item));
	                                    } else if (QuickBlox.getInstance().getCount() == 0) {
	                                        // Conversations not loaded yet, wait for them
	                                        QuickBlox.getInstance().registerDataSetObserver(new DataSetObserver() {
	                                            @Override
	                                            public void onChanged() {
	                                                // Unregistered first, so only the first change is
	                                                // handled. If the conversation is still missing
	                                                // then, nothing is shown.
	                                                QuickBlox.getInstance().unregisterDataSetObserver(this);
	                                                Conversation item = QuickBlox.getInstance().getItem(customProperties.get(PROPERTY_CONVERSATION_ID));
	                                                if (item != null) {
	                                                    controller.showContentView(new Chat(context, item));
	                                                }
	                                            }
	                                        });
	                                    }
                                	}
                                }
                            }
                        });
                        break;
                    }
                    case VIEW_NOTIFICATIONS: {
                        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                            @Override
                            public void onAuthenticatedUser() {
                                controller.showContentView(new Notifications(context));
                            }
                        });
                        break;
                    }
                    case VIEW_PROFILE: {
                        // Without a user ID, the current user's profile opens, and only if the
                        // session has a USER entity.
                        if (customProperties != null && customProperties.containsKey(PROPERTY_USER_ID)) {
                            controller.showContentView(new UserProfile(context, customProperties.get(PROPERTY_USER_ID)));
                        } else {
							Session session = Session.getInstance();
							if(session.has(Session.Entity.Type.USER)) {
								controller.showContentView(new UserProfile(context, UserSession.getInstance().getUser()));
							}
                        }
                        break;
                    }
                    case VIEW_INVITE: {
                        controller.showContentView(new SmartInvite(context, PluginUtils.Source.Developer));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Closes Social Bar
     */
    public void closeSocialBarView() {
        controller.close(false);
    }

    /**
     * Registers a listener for invite friends events.
     * @param listener
     *	An InviteFriendsListener implemented by the developer.
     */
    public void setInviteFriendsListener(InviteFriendsListener listener) {
        inviteFriendsListener = listener;
    }

    /**
     * Gets the InviteFriendsListener.
     *
     * @return InviteFriendsListener instance.
     */
    public InviteFriendsListener getInviteFriendsListener() {
        return inviteFriendsListener;
    }

    public void setOnOpenProfileListener(OnOpenProfileListener listener) {
        onOpenProfileListener = listener;
    }

    public boolean onOpenProfileIntent(String profileId) {
        if (onOpenProfileListener != null) {
            return onOpenProfileListener.onOpenProfile(profileId);
        } else {
            // With no listener set, true is returned.
            return true;
        }
    }

    public void setOnLoginRequestListener(OnLoginRequestListener listener) {
        Authenticator.getInstance().setOnLoginRequestListener(listener);
    }

    public OnLoginRequestListener getOnLoginRequestListener() {
        return Authenticator.getInstance().getOnLoginRequestListener();
    }

    public void setOnNotificationsChangedListener(OnNotificationsChangedListener listener) {
        onNotificationsChangedListener = listener;
    }

    public void setOnGameAuthenticationListener(OnGameAuthenticationListener listener) {
        onGameAuthenticationListener = listener;
    }

    public boolean isGameAuthenticated() {
        return isGameAuthenticated;
    }

    /**
     * Callbacks for authentication completed
     */
    public interface OnGameAuthenticationListener {
        public void onGameAuthenticated();
    }

    /**
     * Interface for a listener who is subscribed for user identity updates.
     */
    public interface UserIdentityObserver {
        public void onUserIdentityUpdated(UserIdentity userIdentity);

        static public class UserIdentity {
            /**
             * Set only within this package, from the verified user's basic entity.
             */
            String guid;
            String displayName;

            public String getGuid() {
                return guid;
            }

            public String getDisplayName() {
                return displayName;
            }
        }
    }

    /**
     * Interface for a <code>setListener</code> method for invite friend processes.
     */
    public interface InviteFriendsListener {
        /**
         * This is called when friends have been invited.
         */
        public void onInvitedFriends(int amount);

        /**
         * This is called when Invite Friends view is about to be shown.
         */
        public void onInviteFriendsIntent();
    }

    public interface InterstitialAdListener {
        public void onInterstitialAdFailed();

        public void onInterstitialAdShown();
    }

    /**
     * Interface for a <code>setListener</code> method for action result.
     */
    public interface OperationObserver {
        public void onSuccess(String output);

        public void onFailure();
    }

    public interface OnOpenProfileListener {
        public boolean onOpenProfile(String userId);
    }

    public interface OnLoginRequestListener {
        public void onLoginRequest();
    }

    public interface OnNotificationsChangedListener {
        public void onNotificationsChanged(int newNotifications, int newChatMessages);
    }

    /**
     * Interface for a <code>setListener</code> method for the screenshot event.
     */
    public interface OnScreenshotTakenListener {
        public void onScreenshotTaken(Bitmap screenshot);
    }
}
