/*
 * Holds the default texts as public, non-final instance fields, set per instance, so a subclass
 * constructor can overwrite them. Localisation.getLocalisedString finds a key with
 * Strings.class.getField, which sees only public fields and matches the name exactly. A field's
 * name is therefore part of its contract: rename one, and callers passing the old key get that key
 * back as literal text. A field added here but not assigned in StringsRu keeps its English value
 * in the Russian set.
 */
package com.peldelix.sdk.strings;

/**
 * The English UI strings. Each field holds one text, named by its key, so a key can also be
 * resolved by name through Localisation.getLocalisedString. Other languages extend this class and
 * set every field in their constructor.
 *
 * Notification* texts must contain **[OTHER_USER_DISPLAY_NAME]**, which the notification row
 * replaces by the user's name. NewChatToolTip may contain [OTHER_USER_DISPLAY_NAME].
 */
public class Strings {
    public String ActivityAllNoActivitiesPlaceholderMessage = "Be the first to post something!";
    public String ActivityAllNoActivitiesPlaceholderTitle = "No activities yet";
    public String ActivityNewStatusButton = "Post a status";
    public String ActivityPostPlaceholder = "What's on your mind?";
    public String ActivityTitle = "Activity";
    public String ChatInputFieldPlaceholder = "Write a message...";
    public String ChatListBlockUser = "Block";
    public String ChatListPlaceholderMessage = "Start a chat with your friends.";
    public String ChatListPlaceholderTitle = "No chats yet";
    public String ChatListTitle = "Chats";
    public String ChatMessageUpdateGame = "Chat is not available. Please update the game.";
    public String ChatViewTimestampYesterday = "Yesterday";
    public String CommentsMoreCommentsButton = "More comments";
    public String CommentsPostPlaceholder = "Write a comment...";
    public String CommentsTitle = "Comments";
    public String ConnectionLostMessage = "Please check your internet connection and try again.";
    public String ConnectionLostTitle = "Connection lost";
    public String ErrorAlertMessageTitle = "Error";
    /**
     * Lookup is case-sensitive, so the key "Following" resolves here but "following" comes back
     * unchanged.
     */
    public String Followers = "Followers";
    public String Following = "Following";
    public String GroupChatCreateNoFollowingsAlertMessage = "Follow other players to start a group chat.";
    public String InviteFriends = "Invite friends";
    public String LeaveButton = "Leave";
    public String LikesTitle = "Likes";
    public String LogInConnectWithFacebook = "Connect with Facebook";
    public String LogInTitle = "Log in";
    public String LogInWithEmail = "Log in with email";
    /**
     * This placeholder has no asterisks, unlike the Notification* texts, so it is not set apart by
     * them.
     */
    public String NewChatToolTip = "Say hello to [OTHER_USER_DISPLAY_NAME]!";
    public String NoInternetConnection = "No internet connection.";
    public String NotificationCommentedOnActivity = "**[OTHER_USER_DISPLAY_NAME]** commented on your activity.";
    public String NotificationFollowUser = "**[OTHER_USER_DISPLAY_NAME]** started following you.";
    public String NotificationLikedActivity = "**[OTHER_USER_DISPLAY_NAME]** liked your activity.";
    public String NotificationLikedComment = "**[OTHER_USER_DISPLAY_NAME]** liked your comment.";
    public String NotificationPlaceholderMessage = "Likes, comments and new followers show up here.";
    public String NotificationPlaceholderTitle = "No notifications yet";
    public String NotificationTitle = "Notifications";
    public String OkButton = "OK";
    public String ProfileSendChatMessageButton = "Send message";
    public String PullDownToRefresh = "Pull down to refresh";
    public String PullUpToLoadMore = "Pull up to load more";
    public String ReleaseToLoadMore = "Release to load more";
    public String ReleaseToRefresh = "Release to refresh";
    public String SaveButton = "Save";
    public String SettingsItemLogOut = "Log out";
    public String SettingsItemPrivacyPolicy = "Privacy policy";
    public String SettingsTitle = "Settings";
    public String SignUpGenericErrorMessage = "Something went wrong. Please try again.";
    public String SignUpTitle = "Sign up";
    public String TermsAndConditions = "Terms and conditions";
    /**
     * Singular form, with ViewCommentsLink as its plural. The caller picks one of the two fields.
     */
    public String ViewCommentLink = "comment";
    public String ViewCommentsLink = "comments";
    /**
     * Singular form, with ViewLikesLink as its plural.
     */
    public String ViewLikeLink = "like";
    public String ViewLikesLink = "likes";
    public String PostButton = "Post";
    public String LogInOr = "or";
    public String LogInUsernameOrEmailPlaceholder = "Username or email";
    public String LogInPasswordPlaceholder = "Password";
    public String SignUpUsernamePlaceholder = "Username";
    public String SignUpEmailPlaceholder = "Email";
    public String SignUpRepeatPasswordPlaceholder = "Repeat password";
    public String SignUpPasswordsDoNotMatch = "The passwords do not match.";
    public String ProfileFollowButton = "Follow";
    public String ProfileUnfollowButton = "Unfollow";
}
