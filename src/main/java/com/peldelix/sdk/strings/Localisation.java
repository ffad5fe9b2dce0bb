package com.peldelix.sdk.strings;

import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Localised UI strings. Works without a Context, so it can be used before Peldelix exists.
 */
public class Localisation {

    private static final String DEFAULT_LANGUAGE_CODE = "en";

    private static final Map<String, Strings> languages = new HashMap<String, Strings>();
    static {
        languages.put(DEFAULT_LANGUAGE_CODE, new Strings());
        languages.put("ru", new StringsRu());
    }

    private static volatile String userLanguageCode = getDefaultLanguageCode();

    /**
     * The device language when a string set exists for it, else English.
     */
    private static String getDefaultLanguageCode() {
        return languages.containsKey(getDeviceLanguageCode()) ? getDeviceLanguageCode() : DEFAULT_LANGUAGE_CODE;
    }

    /**
     * The strings of the user language. A language without its own set gets the English one.
     */
    public static Strings getStrings() {
        Strings strings = languages.get(userLanguageCode);
        return strings != null ? strings : languages.get(DEFAULT_LANGUAGE_CODE);
    }

    /**
     * The code is kept as given, even for a language without strings, and is sent with the
     * USER_LANGUAGE_CHANGED event. Null goes back to the default language.
     */
    public static void setUserLanguageCode(String languageCode) {
        userLanguageCode = languageCode != null ? languageCode : getDefaultLanguageCode();
        Bus.getInstance().fireEvent(Event.Type.USER_LANGUAGE_CHANGED, userLanguageCode);
    }

    public static String getUserLanguageCode() {
        return userLanguageCode;
    }

    public static String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A value naming a field of Strings is resolved in the user language. Any other value,
     * null included, is returned as it is.
     */
    public static String getLocalisedString(String key) {
        if (key != null) {
            try {
                return (String) Strings.class.getField(key).get(getStrings());
            } catch (Exception e) {
                // Not a key, so the value is already the text.
            }
        }
        return key;
    }
}
