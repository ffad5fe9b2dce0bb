/*
 * Keeps a process-wide registry of plugins keyed by provider name and runs invites and identity
 * clearing across them. At most one AuthPlugin and one InvitePlugin is kept per provider; a newer
 * registration of the same kind replaces the older one. Invite providers sent by the server in a
 * CheckGameInfo either become intent-driven InvitePlugins built from their JSON properties, or
 * just configure an already-registered plugin. Sending an invite chains two operations: game info
 * to fill in default subject and text, then the invite image, before the plugin's inviteFriends is
 * called. Text placeholders such as [APP_NAME] and [USER_NAME] are filled from the game and the
 * current user session.
 */
package com.peldelix.sdk.plugins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.CheckGameInfo;
import com.peldelix.sdk.operations.GetImage;
import com.peldelix.sdk.plugins.internal.EmailInvitePlugin;
import com.peldelix.sdk.plugins.internal.FacebookAuthPlugin;
import com.peldelix.sdk.plugins.internal.SMSInvitePlugin;
import com.peldelix.sdk.plugins.utils.PluginUtils;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.GameBasic;
import com.peldelix.sdk.resources.InviteProvider;
import com.peldelix.sdk.resources.UserBasic;
import com.peldelix.sdk.strings.Localisation;
import com.peldelix.sdk.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for registering plugins and performing generic actions on them
 */
public class PluginManager {
    /**
     * Created lazily by getInstance, so the built-in plugins are registered on first access.
     */
    private static PluginManager instance;
    /**
     * Maps provider name to that provider's plugins. It is a plain HashMap, so iteration order
     * across providers is unspecified, and clearIdentity reads it from a background thread.
     */
    protected Map<String, List<Plugin>> plugins = new HashMap<>(0);

    /**
     * Sorts by display order, lowest first. Equal orders fall back to the title, ignoring case;
     * for example, order 1 "Email" comes before order 1 "sms".
     */
    private Comparator<Plugin> comparator = new Comparator<Plugin>() {

        @Override
        public int compare(Plugin lhs, Plugin rhs) {
            if (lhs.getDisplayOrder() == rhs.getDisplayOrder()) {
                return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
            }

            return lhs.getDisplayOrder() - rhs.getDisplayOrder();
        }
    };

    /**
     * Returns a singleton instance of PluginManager
     *
     * @return
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Sets up the built-in providers; later registerPlugin calls with the same names and plugin
     * kind replace these.
     */
    protected PluginManager() {
        registerInternalPlugin("facebook", FacebookAuthPlugin.class);
        registerInternalPlugin("email", EmailInvitePlugin.class);
        registerInternalPlugin("sms", SMSInvitePlugin.class);
    }


    /**
     * Instantiates the class reflectively, which needs an accessible no-argument constructor. If
     * that fails, the stack trace is printed and registerPlugin is never reached, so no list is
     * created for that provider.
     */
    private <T extends Plugin> void registerInternalPlugin(String provider, Class<T> clazz) {
        try {
            registerPlugin(provider, clazz.newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a plugin for a specific provider
     *
     * @param provider
     * @param plugin
     */
    public void registerPlugin(String provider, Plugin plugin) {
        // Creates the provider's list on first registration so later lookups find an entry.
        List<Plugin> providerPlugins = plugins.get(provider);
        if (providerPlugins == null) {
            providerPlugins = new ArrayList<>(0);
            plugins.put(provider, providerPlugins);
        }

        // Only register one plugin per type
        for (Plugin providerPlugin : providerPlugins) {
            // Only the AuthPlugin and InvitePlugin kinds are deduplicated; a plugin of neither
            // kind is always appended.
            if ((AuthPlugin.class.isInstance(providerPlugin) && AuthPlugin.class.isInstance(plugin))
                    || (InvitePlugin.class.isInstance(providerPlugin) && InvitePlugin.class.isInstance(plugin))) {
                // The break right after removing ends the for-each loop, so the list is not
                // iterated again after it changed.
                providerPlugins.remove(providerPlugin);
                break;
            }
        }

        // The new plugin goes to the end; registering a second "email" InvitePlugin leaves one
        // entry, the newer one.
        providerPlugins.add(plugin);
    }

    /**
     * Returns a plugin of the specified type for a provider, or null if unavailable
     *
     * @param provider   the provider
     * @param pluginType superclass of the plugin, e.g. {@link InvitePlugin}.class
     * @param <T>        must be a kind of Plugin
     * @return the plugin
     */
    public <T extends Plugin> T findPluginForProvider(String provider, Class<T> pluginType) {
        // Returns the first plugin in list order that is an instance of the type, so passing
        // Plugin.class yields whichever was registered first.
        List<Plugin> plugins = this.plugins.get(provider);
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                if (pluginType.isInstance(plugin)) {
                    return pluginType.cast(plugin);
                }
            }
        }

        return null;
    }

    /**
     * Clear the user's identity for all plugins
     *
     * @param activity current activity
     * @param callback a callback for listening for success/failure
     */
    public void clearIdentity(final Context activity, final AuthPlugin.ClearIdentityObserver callback) {
        // Runs on its own thread because latch.await blocks until every provider has reported; the
        // callback is therefore invoked on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sized by the number of providers, not plugins, since each provider counts down
                // exactly once below.
                final CountDownLatch latch = new CountDownLatch(plugins.size());
                AuthPlugin.ClearIdentityObserver observer = new AuthPlugin.ClearIdentityObserver() {
                    @Override
                    public void onComplete() {
                        latch.countDown();
                    }
                };

                for (Map.Entry<String, List<Plugin>> entry : plugins.entrySet()) {
                    // With three providers of which only one holds an AuthPlugin, the latch starts
                    // at 3, drops to 1 in this loop and reaches 0 when that plugin calls
                    // onComplete.
                    AuthPlugin plugin = findPluginForProvider(entry.getKey(), AuthPlugin.class);
                    if (plugin != null) {
                        plugin.clearIdentity(activity, observer);
                    } else {
                        latch.countDown();
                    }
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                }

                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).start();
    }

    /**
     * @param context    e.g. activity
     * @param pluginType superclass of the plugin, e.g. {@link InvitePlugin}.class
     * @param <T>        must be a kind of Plugin
     * @return a list of available plugins of the given type
     */
    public <T extends Plugin> List<T> getPluginsForType(Context context, Class<T> pluginType) {
        // Only plugins that report isAvailableForDevice as true for this context are included.
        List<T> result = new ArrayList<>();
        for (String provider : plugins.keySet()) {
            List<Plugin> providerPlugins = plugins.get(provider);
            for (Plugin plugin : providerPlugins) {
                if (pluginType.isInstance(plugin) && plugin.isAvailableForDevice(context)) {
                    result.add(pluginType.cast(plugin));
                }
            }
        }
        // Sorting gives a stable display order despite the HashMap iteration order.
        Collections.sort(result, comparator);
        return result;
    }

    /**
     * @param context   e.g. activity
     * @param pluginType superclass of the plugin, e.g. {@link AuthPlugin}.class
     * @param <T>        must be a kind of Plugin
     * @return an array of available providers that match the plugin type
     */
    public <T> String[] getPluginProvidersForType(Context context, Class<T> pluginType) {
        // Unlike getPluginsForType, the type here is unbounded and the result is not sorted.
        List<String> result = new ArrayList<>();

        for (String provider : plugins.keySet()) {
            List<Plugin> providerPlugins = plugins.get(provider);
            for (Plugin plugin : providerPlugins) {
                if (pluginType.isInstance(plugin) && plugin.isAvailableForDevice(context)) {
                    // A provider is added once per matching plugin, so a broad type such as
                    // Plugin.class can list a provider twice.
                    result.add(provider);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Return the provider name for this plugin. If there are multiple providers
     * for the same instance of Plugin, the first provider found is used.
     * @param plugin
     * @return the provider or empty if not found.
     */
    public String getProviderForPlugin(Plugin plugin) {
        for (String provider : plugins.keySet()) {
            List<Plugin> providerPlugins = plugins.get(provider);
            // Matches with equals on the plugin, checked provider by provider in HashMap order.
            if (providerPlugins.contains(plugin)) {
                return provider;
            }
        }

        return "";
    }

    /**
     * Walks the server's invite providers in order, creating or looking up one InvitePlugin each
     * and copying the server's display settings onto it.
     */
    public void registerInvitePlugins(CheckGameInfo operation) throws JSONException {
        final GameBasic game = operation.game;

        for (final InviteProvider provider : operation.inviteProviders) {
            InvitePlugin plugin;
            // Providers with properties become a new intent-based plugin; without properties the
            // server only configures a plugin already registered under that name.
            if (provider.properties != null) {
                JSONObject jsonObject = provider.properties;
                // optString yields an empty string for a missing key, which is why the checks
                // below test isEmpty as well as null.
                final String action = jsonObject.optString("action");
                final String packageName = jsonObject.optString("packageName");
                final String className = jsonObject.optString("className");
                final String contentType = jsonObject.optString("contentType");
                final String data = jsonObject.optString("data");
                final List<String> availableFields = new ArrayList<>();
                // Lists which intent extras to attach; a missing array leaves it empty, so no
                // extras are added.
                JSONArray fields = jsonObject.optJSONArray("availableFields");
                if (fields != null) {
                    for (int i = 0; i < fields.length(); ++i) {
                        availableFields.add(fields.getString(i));
                    }
                }

                // Every value captured here is final, so each plugin keeps the configuration of
                // the provider it was built for.
                plugin = new InvitePlugin() {
                    @Override
                    public boolean isAvailableForDevice(Context context) {
                        // Shown only when the target package is installed on the device.
                        return PluginUtils.isPackageInstalled(packageName, context);
                    }

                    @Override
                    public void inviteFriends(Context context, String subject, String text, Bitmap image, InviteFriendsObserver observer) {
                        // Reports the click before the intent is even built; this plugin otherwise
                        // reports only through onError, never onComplete.
                        if (observer != null) {
                            observer.onClicked();
                        }

                        Intent intent = new Intent(action);
                        // A class name targets one component; without it the intent is only
                        // limited to the package, letting the system choose within it.
                        if (packageName != null && !packageName.isEmpty()) {
                            if (className != null && !className.isEmpty()) {
                                intent.setClassName(packageName, className);
                            } else {
                                intent.setPackage(packageName);
                            }
                        }
                        if (data != null && !data.isEmpty()) {
                            // The whole subject and text are percent-encoded here, once their
                            // placeholders are filled, because the result becomes part of a URI.
                            String encodedSubject = Utilities.urlEncode(formatInviteString(context, game, subject));
                            String encodedText = Utilities.urlEncode(formatInviteString(context, game, text));
                            intent.setData(Uri.parse(data
                                    .replace("[APP_INVITE_SUBJECT]", encodedSubject)
                                    .replace("[APP_INVITE_TEXT]", encodedText)));
                        }
                        if (contentType != null && !contentType.isEmpty()) {
                            // setType alone would clear the data set above.
                            intent.setDataAndType(intent.getData(), contentType);
                        }
                        // Extras carry the subject and text exactly as passed in, without the
                        // placeholder filling and encoding applied to the data URI.
                        if (availableFields.contains("EXTRA_SUBJECT")) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        if (availableFields.contains("EXTRA_TEXT")) {
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        if (availableFields.contains("EXTRA_STREAM")) {
                            // Attaches the image through a URI produced by Utilities rather than
                            // the Bitmap itself.
                            intent.putExtra(Intent.EXTRA_STREAM, Utilities.getUriForBitmap(context, image));
                        }

                        // A failure to start the activity, for example no matching component, is
                        // passed to the observer instead of being thrown.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            if (observer != null) {
                                observer.onError(e);
                            }
                        }
                    }
                };

                // Register plugin
                PluginManager.getInstance().registerPlugin(provider.provider, plugin);
            } else {
                // Picks up a previously registered plugin, such as the built-in email or sms ones;
                // if none exists the provider is skipped.
                plugin = PluginManager.getInstance().findPluginForProvider(provider.provider, InvitePlugin.class);
            }

            if (plugin != null) {
                plugin.setTitle(Localisation.getLocalisedString(provider.title));
                plugin.setDescription(Localisation.getLocalisedString(provider.description));
                // Any plugin the server lists is enabled, whether newly built or reused.
                plugin.setEnabled(true);
                plugin.setImageUrl(provider.imageUrl);
                plugin.setDisplayOrder(provider.displayOrder);
                plugin.setInviteSubject(provider.inviteSubject);
                plugin.setInviteText(provider.inviteText);
                plugin.setInviteImageUrl(provider.inviteImageUrl);

                // Is there anything worth caching?
                if (!TextUtils.isEmpty(provider.inviteImageUrl)) {
                    // Starts fetching the invite image while the plugin is configured, ahead of
                    // any invite being sent.
                    GetImage getImage = new GetImage(provider.inviteImageUrl, 0, 0);
                    OperationHandler.getInstance().sendOperation(getImage);
                }
            }
        }
    }

    /**
     * Passing null subject, text and image makes sendInvite use every default.
     */
    public void sendDefaultInvite(final Context context, final InvitePlugin plugin, final InvitePlugin.InviteFriendsObserver inviteFriendsObserver) {
        sendInvite(context, plugin, null, null, null, inviteFriendsObserver);
    }

    /**
     * Fetches game info first because defaults and placeholder values come from the game;
     * caller-supplied values win over defaults wherever they are non-null.
     */
    public void sendInvite(final Context context, final InvitePlugin plugin, final String subject, final String text, final Bitmap image, final InvitePlugin.InviteFriendsObserver inviteFriendsObserver) {
        CheckGameInfo operation = new CheckGameInfo();
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                final GameBasic game = ((CheckGameInfo)operation).game;

                // Load invite data defaults
                final String defaultSubject = TextUtils.isEmpty(plugin.getInviteSubject()) ? formatInviteString(context, game, Localisation.getLocalisedString(game.getInviteSubject())) : formatInviteString(context, game, plugin.getInviteSubject());
                // The plugin's own text is preferred; an empty one falls back to the game's
                // localised text, and either is run through formatInviteString.
                final String defaultText = TextUtils.isEmpty(plugin.getInviteText()) ? formatInviteString(context, game, Localisation.getLocalisedString(game.getInviteText())) : formatInviteString(context, game, plugin.getInviteText());
                // The image URL follows the same rule: the plugin's own when non-empty, otherwise
                // the game's.
                String inviteImageUrl = TextUtils.isEmpty(plugin.getInviteImageUrl()) ? game.getInviteImage() : plugin.getInviteImageUrl();
                GetImage getImage = new GetImage(inviteImageUrl, 0, 0);
                getImage.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // A caller's image wins over the fetched bitmap, which is used only when
                        // the caller gave none.
                        plugin.inviteFriends(context, subject == null ? defaultSubject : subject, text == null ? defaultText : text, image == null ? ((GetImage) operation).bitmap : image, inviteFriendsObserver);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        // Without a fetched image the invite still goes out, with the caller's
                        // image, which may be null.
                        plugin.inviteFriends(context, subject == null ? defaultSubject : subject, text == null ? defaultText : text, image, inviteFriendsObserver);
                    }
                });
                OperationHandler.getInstance().sendOperation(getImage);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // The invite observer hears of the failure.
                Log.w("Plugin Manager", "Unable to retrieve the invitation token, please check your configuration in the developer portal.");
                if (inviteFriendsObserver != null) {
                    // The plugin's inviteFriends is not called in this case, so onError is the
                    // observer's only notification.
                    inviteFriendsObserver.onError(new Exception("Unable to retrieve the game info"));
                }
            }
        });
        OperationHandler.getInstance().sendOperation(operation);
    }

    /**
     * Fills placeholders without percent-encoding the inserted values.
     */
    private String formatInviteString(Context context, GameBasic game, String str) {
        return formatInviteString(context, game, str, false);
    }

    /**
     * Replaces each known placeholder with a game, package or user value, encoding each inserted
     * value when usePercentEncoding is set; str and the substituted values must be non-null
     * because String.replace rejects null.
     */
    private String formatInviteString(Context context, GameBasic game, String str, boolean usePercentEncoding) {
        str = str.replace("[APP_ICON_URL]", usePercentEncoding ? Utilities.urlEncode(game.getAvatar()) : game.getAvatar());
        str = str.replace("[APP_NAME]", usePercentEncoding ? Utilities.urlEncode(game.getDisplayName()) : game.getDisplayName());
        str = str.replace("[APP_PACKAGE_NAME]", usePercentEncoding ? Utilities.urlEncode(context.getPackageName()) : context.getPackageName());

        // Invite URL and user name are looked up only when their placeholder is present, avoiding
        // session reads otherwise.
        if (str.contains("[APP_INVITE_URL]")) {
            String inviteUrl;
            Entity user = UserSession.getInstance().getUser();
            // Without a signed-in user the game's invite URL is used; otherwise the user's own
            // invite URL.
            if (user == null) {
                inviteUrl = game.getInviteUrl();
            } else {
                inviteUrl = ((UserBasic) user.getEntityBasic()).getInviteUrl();
            }

            str = str.replace("[APP_INVITE_URL]", usePercentEncoding ? Utilities.urlEncode(inviteUrl) : inviteUrl);
        }

        if (str.contains("[USER_NAME]")) {
            Entity user = UserSession.getInstance().getUser();
            String userName;
            if (user == null) {
                // With no signed-in user the placeholder is removed, so "Join [USER_NAME]" becomes
                // "Join ".
                userName = "";
            } else {
                userName = user.getEntityBasic().getDisplayName();
            }

            str = str.replace("[USER_NAME]", usePercentEncoding ? Utilities.urlEncode(userName) : userName);
        }
        return str;
    }
}
