/*
 * Unwraps the nested "user" JSON object into a UserBasicForLists built by ResourceFactory, keeping
 * element 0. getJSONObject throws when "user" is missing.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONObject;

/**
 * A user as the origin or subject of a notification.
 */
public class UserForLists extends Resource {

    private UserBasicForLists user;

    public UserBasicForLists getUser() {
        return user;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws Exception {
        user = new ResourceFactory<UserBasicForLists>(UserBasicForLists.class, jsonObject.getJSONObject("user")).get(0);
    }
}
