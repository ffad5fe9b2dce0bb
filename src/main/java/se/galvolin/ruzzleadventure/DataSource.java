/*
 * Gives a typed Java view over game values held on the native side: each Key's name is passed to
 * native getters, and a per-key flag decides whether the value is read as a number or as an
 * object. Listeners register for a set of keys. valueChanged calls them when native code reports a
 * change to one of those keys.
 */
package se.galvolin.ruzzleadventure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSource {
  public interface ValueListener {
    void valueChanged(DataSource source, Key key);
  }

  /**
   * All three keys are flagged as numbers, so for every current key get and getString throw, and
   * only getInt and getDouble return a value.
   */
  public enum Key {
    CURRENT_LEVEL(true),
    COLLECTED_STARS(true),
    MAX_TOTAL_STARS(true);

    // Non public API.
    private final boolean number;

    private Key(boolean number) {
      this.number = number;
    }
  }

  private class RegisteredValueListener {
    List<String> keys;
    ValueListener listener;
  }

  private List<RegisteredValueListener> listeners = new ArrayList<RegisteredValueListener>();

  public Object get(Key key) {
    if (key.number) {
      throw new IllegalArgumentException("Key is a number.");
    }
    return getObject(key.name());
  }

  public String getString(Key key) {
    if (key.number) {
      throw new IllegalArgumentException("Key is a number.");
    }
    return (String) get(key);
  }

  public int getInt(Key key) {
    if (!key.number) {
      throw new IllegalArgumentException("Key is not a number.");
    }
    // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
    return (int) getDouble(key);
  }

  public double getDouble(Key key) {
    if (!key.number) {
      throw new IllegalArgumentException("Key is not a number.");
    }
    return getNumber(key.name());
  }

  /**
   * Keys are stored by name. Registering the same listener twice gives two entries, so it is
   * called twice per change, and registering with no keys never fires.
   */
  public void registerListener(ValueListener listener, Key... keys) {
    RegisteredValueListener registration = new RegisteredValueListener();
    List<String> keyList = new ArrayList<String>();
    for (Key key : keys) {
      keyList.add(key.name());
    }
    registration.keys = keyList;
    registration.listener = listener;
    listeners.add(registration);
  }

  /**
   * Removes every registration of this listener, compared by identity rather than equals.
   */
  public void unregisterListener(ValueListener listener) {
    Iterator<RegisteredValueListener> it = listeners.iterator();
    while (it.hasNext()) {
      RegisteredValueListener registration = it.next();
      if (registration.listener == listener) {
        it.remove();
      }
    }
  }

  // Called from native code when a value changes
  private void valueChanged(String key) {
    // Key.valueOf cannot fail here, because a key only matches if it is in a list built from
    // Key.name().
    for (RegisteredValueListener listener : listeners) {
      if (listener.keys.contains(key)) {
        listener.listener.valueChanged(this, Key.valueOf(key));
      }
    }
  }

  private native Object getObject(String name);
  private native double getNumber(String name);

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    for (Key key : Key.values()) {
      // Numeric keys are read through getDouble, so each value prints as a double, for example
      // CURRENT_LEVEL=3.0.
      sb.append(key.name()).append("=").append(key.number ? getDouble(key) : get(key)).append(",");
    }
    sb.append("}");
    return sb.toString();
  }
}
