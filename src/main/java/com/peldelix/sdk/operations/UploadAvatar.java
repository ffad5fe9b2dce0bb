/*
 * Uploads the session user's avatar as a queueable operation: the bitmap is turned once into a
 * base64 JPEG string, which is also the whole of its serialized form, so a queued copy can be
 * rebuilt through serialize and deserialize without the bitmap. execute either fails, sends the
 * upload with its own observer, or queues; that observer then chooses between success, failure and
 * queueing from the response.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.util.Base64;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UserSession;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatar extends QueueableOperation {

    public Bitmap bitmap;

    /**
     * URL of the new avatar, set on success.
     */
    public String url;

    /**
     * The bitmap as base64 JPEG. It is what a queued upload keeps.
     */
    private String avatar;

    /**
     * Uploads the session user's new avatar and sets it on the user. Offline, without a user or
     * when the request fails, the upload queues itself and Queue.flush sends it again later.
     */
    @Override
    public void execute() {
        // Encoding happens only once: a retried or deserialized upload already holds avatar and
        // never touches the bitmap.
        if (avatar == null && bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            avatar = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        }

        // Neither a bitmap nor a restored avatar means nothing to upload, so it fails rather than
        // queueing.
        if (avatar == null) {
            callObserversOnFailure();
        } else if (OperationHandler.connectivity && session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/avatar");
            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
            try {
                communication.setRequestBody(serialize());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
            }
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // Only an API code of 200 counts as done; any other code queues the upload
                        // for a later try.
                        if (((PeldelixCommunication) communication).getApiResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Reads data.avatar from the response; a body without it throws
                            // JSONException and ends in failure, not in the queue.
                            UploadAvatar.this.url = communication.getResponseBodyAsJSONObject().getJSONObject("data").getString("avatar");
                            // The new url is also set on the user held by UserSession, when there
                            // is one.
                            if (UserSession.getInstance().getUser() != null) {
                                UserSession.getInstance().getUser().getEntityBasic().setAvatar(UploadAvatar.this.url);
                            }
                            UploadAvatar.this.callObserversOnSuccess();
                        } else {
                            UploadAvatar.this.queue();
                        }
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        UploadAvatar.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A request that fails to complete is queued as well, not reported as a
                    // failure.
                    UploadAvatar.this.queue();
                }
            });
            communication.run();
        } else {
            queue();
        }
    }

    @Override
    public int getOperationType() {
        return UPLOAD_AVATAR;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("avatar", avatar);
        return jsonObject.toString();
    }

    @Override
    public void deserialize(String serialized) throws JSONException {
        // getString throws if the stored form has no avatar key.
        avatar = new JSONObject(serialized).getString("avatar");
    }
}
