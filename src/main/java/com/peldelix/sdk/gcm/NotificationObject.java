/*
 * Holds one push notification's id, message, user guid and raw action string, filled from a JSON
 * payload, from intent extras or from a Parcel. The action string stays raw; getActions parses it
 * again on every call, and performActions runs each resulting action. Parcel reads and writes use
 * the same order, so an instance can travel as an intent extra.
 */
package com.peldelix.sdk.gcm;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class NotificationObject implements Parcelable {

    private String guid;
    private String message;
    private String userGuid;
    private String actions;

    public NotificationObject(String payload) {
        super();
        try {
            // Expected shape: {"g_nid":..., "aps":{"alert":...}, "uid":..., "a":...}, where only
            // "a" is optional.
            JSONObject jsonPayload = new JSONObject(payload);
            this.guid = jsonPayload.getString("g_nid");
            this.message = jsonPayload.getJSONObject("aps").getString("alert");
            this.userGuid = jsonPayload.getString("uid");
            // optString gives "" when "a" is absent; parse then fails to read "" as an array and
            // returns no actions.
            this.actions = jsonPayload.optString("a");

        } catch (JSONException e) {
            // Nothing should happen, the object will be invalid.
        }
    }

    public NotificationObject(Intent extras) {
        super();
        this.guid = extras.getStringExtra("g_nid");
        // The message comes from a flat "message" extra here, whereas a payload nests it under
        // aps.alert.
        this.message = extras.getStringExtra("message");
        this.userGuid = extras.getStringExtra("uid");
        this.actions = extras.getStringExtra("a");
    }

    // Parcelable Constructor
    public NotificationObject(Parcel in) {
        // The read order must match writeToParcel exactly, or the fields will be swapped.
        this.guid = in.readString();
        this.message = in.readString();
        this.userGuid = in.readString();
        this.actions = in.readString();
    }

    public boolean isValid() {
        // actions is not required; a notification with no actions is still valid.
        return guid != null && message != null && userGuid != null;
    }

    public String getGuid() {
        return guid;
    }

    public String getMessage() {
        return message;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public List<NotificationAction> getActions() {
        return NotificationAction.parse(userGuid, this.actions);
    }

    public void performActions() {
        for (NotificationAction action : getActions()) {
            action.perform();
        }
    }

    @Override
    public int describeContents() {
        // Zero is returned because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.guid);
        out.writeString(this.message);
        out.writeString(this.userGuid);
        out.writeString(this.actions);
    }

    // The raw Creator type is why the class suppresses rawtypes and unchecked warnings.
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NotificationObject createFromParcel(Parcel in) {
            return new NotificationObject(in);
        }

        @Override
        public NotificationObject[] newArray(int size) {
            return new NotificationObject[size];
        }
    };
}
