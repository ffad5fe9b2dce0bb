/*
 * Describes an invite channel, with its id, name, description, image, display order, invite texts
 * and properties parsed from JSON into public fields.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteProvider extends Resource {

    public String provider;
    public String title;
    public String description;
    public String imageUrl;
    public int displayOrder;
    public String inviteSubject;
    public String inviteText;
    public String inviteImageUrl;
    public JSONObject properties;

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {

        // The JSON id becomes provider and name becomes title; these keys and description,
        // image_url and display_order are required.
        provider = jsonObject.getString("id");
        title = jsonObject.getString("name");
        description = jsonObject.getString("description");
        imageUrl = jsonObject.getString("image_url");
        displayOrder = jsonObject.getInt("display_order");
        // A missing or JSON null invite subject or text becomes an empty string, and properties is
        // null when absent.
        inviteSubject = jsonObject.isNull("invite_subject") ? "" : jsonObject.optString("invite_subject", "");
        inviteText = jsonObject.isNull("invite_text") ? "" : jsonObject.optString("invite_text", "");
        inviteImageUrl = jsonObject.optString("invite_image_url", "");
        properties = jsonObject.optJSONObject("properties");
    }
}
