/*
 * Forwards initialisation and tracking calls to the Omniata SDK. Initialisation uses the bridge's
 * current activity.
 */
package se.galvolin.ruzzleadventure.module;

import com.omniata.android.sdk.Omniata;

import java.util.Map;

import org.json.JSONObject;

import se.galvolin.ruzzleadventure.Module;

public class OmniataModule extends Module {
  @Override
  public void init() {
  }

  public void initializeTracker(String partnerId, String partnerKey, boolean releaseOptimizerNeeded) {
    Omniata.initialize(getBridge().getCurrentActivity(), partnerId, partnerKey, releaseOptimizerNeeded);
  }

  /**
   * Each raw Map of event data is copied into a JSONObject whose properties are the map's entries.
   */
  public void trackLoad(Map eventData) {
    Omniata.trackLoad(new JSONObject(eventData));
  }

  public void track(String eventName, Map eventData) {
    Omniata.track(eventName, new JSONObject(eventData));
  }

  public void trackRevenue(double revenue, String currency, Map eventData) {
    Omniata.trackRevenue(revenue, currency, new JSONObject(eventData));
  }
}
