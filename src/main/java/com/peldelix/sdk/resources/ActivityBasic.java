/*
 * Holds the core fields of an activity, namely its guid, creation time, comment flag and optional
 * text and image URLs, all parsed from the activity JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBasic extends Resource {

    private String guid;
    private Long date;
    private String isComment;

    private JSONObject properties;

    private String text;
    private ArrayList<String> imageList;

    public String getGuid() {
        return guid;
    }

    public Long getDate() {
        return date;
    }

    /**
     * is_comment is kept as text, and only "1" counts as a comment.
     */
    public Boolean getIsComment() {
        return isComment.contentEquals("1");
    }

    public boolean hasText() {
        return text!=null;
    }

    public String getText() {
        return text;
    }

    public boolean hasImageList() {
        return imageList!=null && imageList.size()>0;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        guid = jsonObject.getString("guid");
        // guid, created_date and is_comment are required; a missing one makes getString or getLong
        // throw JSONException.
        date = jsonObject.getLong("created_date");
        isComment = jsonObject.getString("is_comment");
        properties = jsonObject.optJSONObject("properties");

        if(properties != null) {
            // Without a text property, text is null and hasText is false.
            text = properties.optString("text", null);
            JSONArray imageListJsonArray = properties.optJSONArray("image_list");
            if(imageListJsonArray != null) {
                imageList = new ArrayList<String>();
                int length = imageListJsonArray.length();
                for(int i=0; i<length; i++) {
                    // Entries that are absent or read as the text "null" are skipped, so a list
                    // holding only such entries ends up empty and hasImageList returns false.
                    String url = imageListJsonArray.optString(i, null);
                    if(url != null && !url.equals("null")) {
                        imageList.add(url);
                    }
                }
            }
        }
    }
}
