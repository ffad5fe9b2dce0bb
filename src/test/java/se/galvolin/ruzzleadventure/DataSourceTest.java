/*
 * Tests how DataSource reads engine values and notifies listeners. With ShadowDataSource holding
 * the values, numbers come back as doubles: getInt truncates them, getDouble keeps them. get and
 * getString refuse number keys. A listener registered for a key hears only that key, once for
 * every registration.
 */
package se.galvolin.ruzzleadventure;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import engine.Jni;
import engine.ShadowDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.galvolin.ruzzleadventure.DataSource.Key;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDataSource.class)
public class DataSourceTest {

    @Test
    public void engineValuesAreReadAsNumbers() {
        // 2.9 makes truncation and rounding differ: getInt must give 2, not 3.
        ShadowDataSource.values.put("CURRENT_LEVEL", 2.9);
        ShadowDataSource.values.put("COLLECTED_STARS", 7.0);
        ShadowDataSource.values.put("MAX_TOTAL_STARS", 30.0);
        DataSource source = new AndroidBridge(Robolectric.buildActivity(Activity.class).get(), new DataSource()).getDataSource();

        assertEquals(2, source.getInt(Key.CURRENT_LEVEL));
        assertEquals(2.9, source.getDouble(Key.CURRENT_LEVEL), 0);
        // Each entry ends with a comma, including the last, inside the braces.
        assertEquals("{CURRENT_LEVEL=2.9,COLLECTED_STARS=7.0,MAX_TOTAL_STARS=30.0,}", source.toString());
    }

    @Test
    public void numberKeysAreRefusedByGetAndGetString() {
        DataSource source = new DataSource();
        assertThrows(IllegalArgumentException.class, () -> source.get(Key.COLLECTED_STARS));
        assertThrows(IllegalArgumentException.class, () -> source.getString(Key.COLLECTED_STARS));
    }

    @Test
    public void listenerHearsItsKeysOncePerRegistration() throws Throwable {
        DataSource source = new DataSource();
        List<Key> heard = new ArrayList<Key>();
        DataSource.ValueListener listener = (changed, key) -> heard.add(key);
        source.registerListener(listener, Key.CURRENT_LEVEL);
        // The second registration is not merged with the first, so each change of this key is
        // heard twice.
        source.registerListener(listener, Key.CURRENT_LEVEL);

        // Changes arrive by key name; COLLECTED_STARS has no listener and adds nothing to heard.
        Jni.call(source, "valueChanged", "COLLECTED_STARS");
        Jni.call(source, "valueChanged", "CURRENT_LEVEL");

        assertEquals(asList(Key.CURRENT_LEVEL, Key.CURRENT_LEVEL), heard);
    }
}
