package com.peldelix.sdk.resources;

/**
 * The short form of a user shown in feed rows and notifications: guid, display_name and avatar.
 * Its uri differs from the UserBasic one, so the two never share an instance.
 */
public class UserBasicForLists extends EntityBasic {
}
