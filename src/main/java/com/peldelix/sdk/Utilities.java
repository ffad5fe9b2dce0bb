package com.peldelix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.peldelix.sdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the SDK: design-unit scaling, bitmaps, hashing, encoding and streams.
 */
public class Utilities {

    private static final String TAG = "Utilities";

    /**
     * Converts design units into pixels. The layer is designed 294 units wide, and scaleFactor
     * makes those units fill the share of the screen chosen in Peldelix.addLayerToActivity.
     */
    public static class Scaler {
        /**
         * Set in Peldelix.addLayerToActivity. Views built before that scale by density alone.
         */
        public static float scaleFactor = 1f;

        private final float density;
        private final float scaledDensity;

        public Scaler(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
            scaledDensity = metrics.scaledDensity;
        }

        public int scale(float units) {
            return Math.round(units * density * scaleFactor);
        }

        /**
         * The result is in pixels, ready for setTextSize(TypedValue.COMPLEX_UNIT_PX, ...).
         */
        public int scaleText(float units) {
            return Math.round(units * scaledDensity * scaleFactor);
        }
    }

    private static final Map<String, Bitmap> assetCache = new HashMap<String, Bitmap>();

    /**
     * Loads a class-path resource such as "/com/peldelix/sdk/assets/defaultAvatar.png" once per
     * path. A resource that is absent or unreadable gives a transparent 1x1 bitmap, never null.
     */
    public static synchronized Bitmap getBitmapFromAsset(String path) {
        Bitmap bitmap = assetCache.get(path);
        if (bitmap == null) {
            InputStream in = Utilities.class.getResourceAsStream(path);
            if (in != null) {
                bitmap = BitmapFactory.decodeStream(in);
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "Could not close " + path);
                }
            }
            if (bitmap == null) {
                Log.w(TAG, "Missing asset " + path);
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            assetCache.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * Decodes encoded image bytes. An image larger than maxWidth x maxHeight is scaled down to fit,
     * keeping its aspect ratio; filter is passed to Bitmap.createScaledBitmap. Null or empty bytes
     * give null.
     */
    public static Bitmap getBitmapFromBlob(byte[] blob, int maxWidth, int maxHeight, boolean filter) {
        if (blob == null || blob.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), filter);
    }

    /**
     * Writes the bitmap as a PNG into the external cache (the internal one when there is none), for
     * share intents. Each call replaces the previous file. A null bitmap or a failed write gives
     * null.
     */
    public static Uri getUriForBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File directory = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(directory, "peldelix_share.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + file, e);
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Percent-encodes the value for use inside a URI; spaces become %20. Null gives "".
     */
    public static String urlEncode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    /**
     * Lowercase hex SHA-1 of the UTF-8 bytes.
     */
    public static String sha1(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the stream to its end. The stream is left open.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Writes the text in chunks of bufferSize bytes, then flushes and closes the stream. The bytes
     * use the default charset, as the caller's length does.
     */
    public static void writeStream(OutputStream out, String data, int bufferSize) throws IOException {
        byte[] bytes = data.getBytes();
        for (int offset = 0; offset < bytes.length; offset += bufferSize) {
            out.write(bytes, offset, Math.min(bufferSize, bytes.length - offset));
        }
        out.flush();
        out.close();
    }

    /**
     * Writes the data, then flushes and closes the stream.
     */
    public static void writeStream(OutputStream out, byte[] data) throws IOException {
        out.write(data);
        out.flush();
        out.close();
    }

    /**
     * A text such as "5 minutes ago" for a time in milliseconds, relative to now in milliseconds.
     */
    public static String getRelativeTime(long time, long now) {
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
