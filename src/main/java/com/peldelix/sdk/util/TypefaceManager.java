/*
 * Resolves font names to Typeface objects, loading bundled TrueType fonts from classpath resources
 * once and caching them in a SparseArray keyed by an integer id. The public lookup picks an id
 * from the user's language code for the DEFAULT_FONT name, and returns the platform default for
 * any other name. The private lookup fills the cache on first request. It copies the font bytes to
 * a temporary file, because Typeface.createFromFile reads from a file path, and then deletes that
 * file.
 */
package com.peldelix.sdk.util;

import android.graphics.Typeface;
import android.util.SparseArray;

import com.peldelix.sdk.strings.Localisation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TypefaceManager {

    public static final String DEFAULT_FONT = "DEFAULT_FONT";

    private static final int TYPEFACE_DEFAULT = 1;
    private static final int TYPEFACE_PALAMECIA = 2;
    private static final int TYPEFACE_OPENSANS = 3;

    private static SparseArray<Typeface> cache = new SparseArray<>();

    /**
     * Only the exact DEFAULT_FONT name gets a bundled font: "ru" maps to the Open Sans id and
     * every other language code to the Palamecia id. Any other name returns Typeface.DEFAULT
     * without touching the cache.
     */
    public static Typeface getTypeface(String fontname) {
        if(fontname.equals(DEFAULT_FONT)) {
            // The default font depends on the user's language
            return (Localisation.getUserLanguageCode().equals("ru")) ? getTypeface(TYPEFACE_OPENSANS) : getTypeface(TYPEFACE_PALAMECIA);
        } else {
            return Typeface.DEFAULT;
        }
    }

    private static Typeface getTypeface(int typeface) {
        if(cache.get(typeface) == null) {
            switch (typeface) {
                case TYPEFACE_DEFAULT:
                    cache.put(typeface, Typeface.DEFAULT);
                    break;
                case TYPEFACE_PALAMECIA:
                    loadFontFromAsset(typeface, "Palamecia-Regular.ttf");
                    break;
                case TYPEFACE_OPENSANS:
                    loadFontFromAsset(typeface, "OpenSans-ExtraBold.ttf");
                    break;
            }
        }

        return cache.get(typeface);
    }

    /**
     * On an IOException the error is logged and nothing is cached, so the caller gets null from
     * the cache and the next lookup for that id tries the load again.
     */
    private static void loadFontFromAsset(int typeface, String assetName) {
        try (InputStream in = TypefaceManager.class.getResourceAsStream("/com/peldelix/sdk/assets/" + assetName)) {
            File f = File.createTempFile(assetName, null);
            FileOutputStream out = new FileOutputStream(f);
            // Copies in 16 KiB chunks; read returns -1 at end of stream, which ends the loop.
            byte buf[] = new byte[1024 * 16];
            int count;
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }

            cache.put(typeface, Typeface.createFromFile(f));
            out.close();
            f.delete();
        } catch (IOException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
    }
}
