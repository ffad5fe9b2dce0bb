package com.peldelix.sdk.plugins;

import android.content.Context;

/**
 * Base of the auth and invite plugins. The title, description, image, order and enabled flag
 * are usually set from the server's provider list.
 */
public abstract class Plugin {
    /**
     * Never null, since plugins of equal order are sorted by title.
     */
    private String title = "";
    private String description;
    private String imageUrl;
    /**
     * False until the server enables the plugin.
     */
    private boolean enabled;
    private int displayOrder;

    public abstract boolean isAvailableForDevice(Context context);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
