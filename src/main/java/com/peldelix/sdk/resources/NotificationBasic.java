/*
 * A notification parsed from JSON: guid, type, creation time and read status. parse needs all four
 * keys, because getString and getLong throw a JSONException when a key is missing. setStatus is
 * the only mutator. It also calls callOnResourceChanged from Resource, so a change of read state
 * is reported to whatever listens to this resource.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBasic extends Resource {

    private String guid;
    private String type;
    private long createdDate;
    private String status;

    public String getGuid() {
        return guid;
    }

    /**
     * "comment", "like", "like_comment" or "follow".
     */
    public String getType() {
        return type;
    }

    /**
     * In seconds.
     */
    public long getCreated_date() {
        return createdDate;
    }

    /**
     * "1" for read, "0" for unread.
     */
    public String getStatus() {
        return status;
    }

    public boolean isRead() {
        // Only the exact string "1" counts as read, so "0", any other value and null all give
        // false.
        return "1".equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        guid = jsonObject.getString("guid");
        type = jsonObject.getString("type");
        createdDate = jsonObject.getLong("created_date");
        status = jsonObject.getString("status");
    }
}
