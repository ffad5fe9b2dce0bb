/*
 * Posts a discussion entry with an image to the feed of the session's game: the bitmap is
 * compressed to JPEG and base64 encoded into the JSON body next to the text and tags, then sent to
 * discussions/<game guid> with a CREATE request and 201 Created handed to send. A session without
 * a game fails at once, just like a null bitmap.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.util.Base64;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivityWithImage extends Operation {

    public String text;
    public Bitmap bitmap;

    /**
     * Null or comma separated tags.
     */
    public String tags;

    /**
     * Posts the text with the bitmap, sent as base64 JPEG, to the feed of the session's game. A
     * null bitmap fails at once.
     */
    @Override
    public void execute() {
        if (bitmap != null && session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication("discussions/" + session.get(Session.Entity.Type.GAME).getGuid());
            communication.setOperation(PeldelixCommunication.Operation.CREATE);
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 90 of 100; the compressed bytes collect in memory before they are
                // encoded.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("comment", text);
                jsonObject.put("tags", tags);
                // NO_WRAP keeps the base64 on one line, with no newlines inside the JSON string.
                jsonObject.put("image", Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
                communication.setRequestBody(jsonObject.toString());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            send(communication, HttpURLConnection.HTTP_CREATED);
        } else {
            callObserversOnFailure();
        }
    }
}
