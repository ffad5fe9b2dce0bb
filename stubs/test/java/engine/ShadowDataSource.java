// Stand-in for the native game engine's side of DataSource: the engine's values, kept in a map that
// a run sets. Other native methods of the bridge get their own Shadow* class in this package.
package engine;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import se.galvolin.ruzzleadventure.DataSource;

@Implements(DataSource.class)
public class ShadowDataSource {
    /** The engine's values by key name; numbers as Double. */
    public static final Map<String, Object> values = new HashMap<String, Object>();

    @Implementation
    protected Object getObject(String name) {
        return values.get(name);
    }

    @Implementation
    protected double getNumber(String name) {
        return (Double) values.get(name);
    }
}
