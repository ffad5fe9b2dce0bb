package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import java.net.HttpURLConnection;

public class GetImage extends Operation {

    private String url;
    private int width;
    private int height;

    public Bitmap bitmap;

    /**
     * Loads the image at an absolute URL.
     *
     * @param url    URL of the image
     * @param width  Width the image is shown at, 0 when not known
     * @param height Height the image is shown at, 0 when not known
     */
    public GetImage(String url, int width, int height) {
        super();
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * The image at a URL does not change, so the cache is tried before the network. The request
     * runs on the communication pool, so many images load side by side.
     */
    @Override
    public void execute() {
        if (TextUtils.isEmpty(url)) {
            callObserversOnFailure();
        } else {
            BasicCommunication communication = new BasicCommunication(url);
            communication.setPreferCache(true);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    byte[] bytes = communication.getResponseBody();
                    if (communication.getResponseCode() == HttpURLConnection.HTTP_OK && bytes != null) {
                        GetImage.this.bitmap = decode(bytes, width, height);
                    }

                    if (GetImage.this.bitmap != null) {
                        GetImage.this.callObserversOnSuccess();
                    } else if (!communication.forceRefresh()) {
                        GetImage.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    GetImage.this.callObserversOnFailure();
                }
            });
            communicator.submit(communication);
        }
    }

    /**
     * Halves the image while it stays at least width x height, so a 1024 x 768 image shown at
     * 200 x 200 is decoded at 256 x 192. A side of 0 does not bound the image. Returns null for
     * bytes that are not an image.
     */
    private static Bitmap decode(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (width > 0 || height > 0) {
            while ((width == 0 || options.outWidth / (options.inSampleSize * 2) >= width)
                    && (height == 0 || options.outHeight / (options.inSampleSize * 2) >= height)) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
