package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONObject;

/**
 * A notification with the user it came from (origin) and what it is about (subject): the
 * user who followed for "follow", the liked or commented activity otherwise.
 */
public class Notification extends Resource {

    private NotificationBasic notificationBasic;
    private UserForLists origin;
    private Resource subject;

    public NotificationBasic getNotificationBasic() {
        return notificationBasic;
    }

    public UserForLists getOrigin() {
        return origin;
    }

    /**
     * A UserForLists for a "follow" notification, an Activity otherwise.
     */
    public Resource getSubject() {
        return subject;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws Exception {
        notificationBasic = new ResourceFactory<NotificationBasic>(NotificationBasic.class, jsonObject.getJSONObject("notification")).get(0);
        JSONObject relationsJSON = jsonObject.getJSONObject("relations").getJSONObject("data");
        origin = new ResourceFactory<UserForLists>(UserForLists.class, relationsJSON.getJSONObject("origin")).get(0);
        if (notificationBasic.getType().equals("follow")) {
            subject = new ResourceFactory<UserForLists>(UserForLists.class, relationsJSON.getJSONObject("subject")).get(0);
        } else {
            subject = new ResourceFactory<Activity>(Activity.class, relationsJSON.getJSONObject("subject")).get(0);
        }
    }
}
