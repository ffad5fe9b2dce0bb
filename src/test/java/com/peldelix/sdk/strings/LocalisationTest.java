/*
 * Checks two things. First, that setLanguage switches the strings Localisation serves and posts
 * USER_LANGUAGE_CHANGED. Second, that Localisation gives English strings for unknown codes and the
 * device language for null. The observer adds each event's data to changes in order, so changes
 * records the sequence of codes set.
 */
package com.peldelix.sdk.strings;

import static org.junit.Assert.assertEquals;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.TestSupport;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalisationTest {

    @Test
    public void stringsFollowTheGamesLanguage() {
        TestSupport.server();
        Peldelix peldelix = Peldelix.getInstance(RuntimeEnvironment.getApplication());
        final List<Object> changes = new ArrayList<>();
        EventObserver observer = new EventObserver(false) {
            @Override
            public void onReceive(Event.Type type, Object data) {
                changes.add(data);
            }
        };
        Bus.getInstance().addObserverFor(Event.Type.USER_LANGUAGE_CHANGED, observer);

        // Going through the SDK both changes Localisation's strings and posts the event; each of
        // the two calls adds one entry to changes.
        peldelix.setLanguage("ru");
        assertEquals("ru", peldelix.getLanguage());
        assertEquals("Лента", Localisation.getStrings().ActivityTitle);
        peldelix.setLanguage("en");
        assertEquals("Activity", Localisation.getStrings().ActivityTitle);
        assertEquals("[ru, en]", changes.toString());
    }

    @Test
    public void otherLanguagesGetEnglish() {
        Localisation.setUserLanguageCode("ru");
        assertEquals("Лента", Localisation.getLocalisedString("ActivityTitle"));
        // A key with no translation comes back unchanged as the string itself.
        assertEquals("Play with me", Localisation.getLocalisedString("Play with me"));

        // An unknown code is kept exactly as given, while the strings served fall back to English.
        Localisation.setUserLanguageCode("xx");
        assertEquals("xx", Localisation.getUserLanguageCode());
        assertEquals("Activity", Localisation.getStrings().ActivityTitle);
        // Null clears the chosen code, so the user code reverts to the device's.
        Localisation.setUserLanguageCode(null);
        assertEquals(Localisation.getDeviceLanguageCode(), Localisation.getUserLanguageCode());
    }
}
