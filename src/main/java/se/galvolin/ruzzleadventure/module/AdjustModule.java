/*
 * Forwards lifecycle and tracking calls to the Adjust SDK; resume passes the bridge's current
 * activity, and init does nothing.
 */
package se.galvolin.ruzzleadventure.module;

import com.adjust.sdk.Adjust;

import se.galvolin.ruzzleadventure.Module;

public class AdjustModule extends Module {
  @Override
  public void init() {
  }

  @Override
  public void onResume() {
    Adjust.onResume(getBridge().getCurrentActivity());
  }

  @Override
  public void onPause() {
    Adjust.onPause();
  }

  public void trackEvent(String eventToken) {
    Adjust.trackEvent(eventToken);
  }

  public void trackRevenue(double amountInCents) {
    Adjust.trackRevenue(amountInCents);
  }
}
