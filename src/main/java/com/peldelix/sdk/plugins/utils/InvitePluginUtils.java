/*
 * Builds an InviteFriendsObserver that turns invite plugin events into analytics events. The
 * provider name from PluginManager and the lowercased source name go into one JSONObject. Every
 * callback of the same observer shares that object, so properties added later, such as total or
 * error, remain for later events. onComplete also notifies the app's invite listener and queues a
 * TrackInvitesForProvider operation. onClicked notifies the listener as well.
 */
package com.peldelix.sdk.plugins.utils;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.TrackInvitesForProvider;
import com.peldelix.sdk.plugins.InvitePlugin;
import com.peldelix.sdk.plugins.PluginManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for invite plugins
 */
public final class InvitePluginUtils {

    public static InvitePlugin.InviteFriendsObserver createInviteFriendsObserverForProvider(
            InvitePlugin plugin, PluginUtils.Source source) {
        final String providerName = PluginManager.getInstance().getProviderForPlugin(plugin);
        // Locale.ENGLISH keeps the lowercasing independent of the device locale. For example,
        // ConversationList becomes conversationlist.
        final String sourceName = source.name().toLowerCase(Locale.ENGLISH);
        final JSONObject properties = new JSONObject();
        addProperty(properties, "provider", providerName);
        addProperty(properties, "source", sourceName);
        return new InvitePlugin.InviteFriendsObserver() {
            @Override
            public void onComplete(String inviteId, List<String> providerIds) {
                // The int overload stores the count as a string, so three ids become "3". A
                // repeated onComplete overwrites the earlier total.
                addProperty(properties, "total", providerIds.size());
                AnalyticsProvider.getInstance().track("invite_sent", properties);
                if (Peldelix.getInstance().getInviteFriendsListener() != null) {
                    Peldelix.getInstance().getInviteFriendsListener().onInvitedFriends(providerIds.size());
                }
                TrackInvitesForProvider op = new TrackInvitesForProvider();
                op.provider = providerName;
                op.inviteId = inviteId;
                // The provider id list is converted into a JSON array for the operation payload
                // sent to the server handler.
                op.inviteUserProviderIds = new JSONArray(providerIds);
                OperationHandler.getInstance().sendOperation(op);
            }

            @Override
            public void onCancel() {
                AnalyticsProvider.getInstance().track("invite_canceled", properties);
            }

            @Override
            public void onClicked() {
                AnalyticsProvider.getInstance().track("invite_clicked", properties);
                if (Peldelix.getInstance().getInviteFriendsListener() != null) {
                    Peldelix.getInstance().getInviteFriendsListener().onInviteFriendsIntent();
                }
            }

            @Override
            public void onError(Exception e) {
                // A second error replaces the previous error value in the shared properties.
                addProperty(properties, "error", e.getMessage());
                AnalyticsProvider.getInstance().track("invite_failed", properties);
            }
        };
    }

    private static void addProperty(JSONObject json, String key, int value) {
        addProperty(json, key, String.valueOf(value));
    }

    private static void addProperty(JSONObject json, String key, String value) {
        try {
            // A failed put is swallowed so the analytics never interrupt the invite flow. The
            // property is simply missing from the event.
            json.put(key, value);
        } catch (JSONException e) {
            // don't do anything; simply won't be added.
        }
    }
}
