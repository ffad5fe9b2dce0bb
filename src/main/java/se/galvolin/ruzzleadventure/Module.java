/*
 * Base class for bridge modules: init is required and the lifecycle hooks default to no-ops.
 * invoke calls a method declared on the concrete class by name, and any failure, whether a missing
 * method, denied access or an exception thrown by the target, is rethrown wrapped in
 * RuntimeException.
 */
package se.galvolin.ruzzleadventure;

public abstract class Module {
  AndroidBridge bridge;

  public abstract void init();

  public AndroidBridge getBridge() {
    return bridge;
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  void invoke(String method) {
    try {
      getClass().getDeclaredMethod(method).invoke(this);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  void invoke(String method, String arg) {
    try {
      getClass().getDeclaredMethod(method, String.class).invoke(this, arg);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }
}
