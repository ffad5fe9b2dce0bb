/*
 * Forwards app setup and event tracking to the Nanigans event manager singleton. init does
 * nothing; onApplicationCreate is where the application context, taken from the bridge's current
 * activity, and the app token and id are handed over.
 */
package se.galvolin.ruzzleadventure.module;

import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.galvolin.ruzzleadventure.Module;

public class NanigansModule extends Module {
  @Override
  public void init() {
  }

  public void onApplicationCreate(String apptoken, int appId) {
    NanigansEventManager.getInstance().onApplicationCreate(getBridge().getCurrentActivity().getApplicationContext(), apptoken, appId);
  }

  public void setDebug(boolean debug) {
    NanigansEventManager.getInstance().setDebug(debug);
  }

  public void trackAppLaunch(String productId) {
    NanigansEventManager.getInstance().trackAppLaunch(productId);
  }

  public void trackSingleProductPurchase(String productId, int quantity, int price) {
    // The int quantity is boxed as a Float and the int price as a Double, in the order quantity,
    // product id, price that the purchase call takes.
    NanigansEventManager.getInstance().trackPurchase(Float.valueOf(quantity), productId, Double.valueOf(price));
  }

  public void trackUserRegistration(String productId) {
    NanigansEventManager.getInstance().trackUserRegistration(productId);
  }

  public void trackUserLogin(String productId) {
    NanigansEventManager.getInstance().trackUserLogin(productId);
  }

  public void trackNanigansEvent(String type, String nanigansEvent, Map<String, Object> data) {
    // The type string is upper-cased with Locale.ENGLISH so the match to an enum constant does not
    // depend on the device's locale casing rules. A name with no matching constant makes valueOf
    // throw IllegalArgumentException.
    NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.valueOf(type.toUpperCase(Locale.ENGLISH)), nanigansEvent, mapToNanigansEventParameter(data));
  }

  /**
   * Each map entry becomes one parameter, in the map's iteration order; an empty map gives an
   * empty array.
   */
  private NanigansEventParameter[] mapToNanigansEventParameter(Map<String, Object> data) {
    List<NanigansEventParameter> list = new ArrayList<>();

    for (Map.Entry<String, Object> entry : data.entrySet()) {
      list.add(new NanigansEventParameter(entry.getKey(), entry.getValue()));
    }

    return list.toArray(new NanigansEventParameter[list.size()]);
  }

  @Override
  public void onDestroy() {
    NanigansEventManager.getInstance().onDestroy();
  }
}
