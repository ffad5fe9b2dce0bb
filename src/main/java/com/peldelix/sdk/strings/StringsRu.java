/*
 * The Russian set. The constructor runs after the English field initialisers of Strings, so each
 * assignment replaces an English default on this instance, and any field left out keeps its
 * English text. Localisation registers one instance under "ru". getStrings returns it when the
 * user language code is "ru", or when that code was set from a "ru" device locale.
 */
package com.peldelix.sdk.strings;

/**
 * The Russian UI strings. Every field of Strings is set here.
 */
public class StringsRu extends Strings {
    /**
     * The implicit super() runs first and fills every field with English, which this body then
     * overwrites.
     */
    public StringsRu() {
        ActivityAllNoActivitiesPlaceholderMessage = "Опубликуйте что-нибудь первым!";
        ActivityAllNoActivitiesPlaceholderTitle = "Пока нет записей";
        ActivityNewStatusButton = "Написать статус";
        ActivityPostPlaceholder = "Что у вас нового?";
        ActivityTitle = "Лента";
        ChatInputFieldPlaceholder = "Напишите сообщение...";
        ChatListBlockUser = "Заблокировать";
        ChatListPlaceholderMessage = "Начните чат с друзьями.";
        ChatListPlaceholderTitle = "Пока нет чатов";
        ChatListTitle = "Чаты";
        ChatMessageUpdateGame = "Чат недоступен. Пожалуйста, обновите игру.";
        ChatViewTimestampYesterday = "Вчера";
        CommentsMoreCommentsButton = "Ещё комментарии";
        CommentsPostPlaceholder = "Напишите комментарий...";
        CommentsTitle = "Комментарии";
        ConnectionLostMessage = "Проверьте подключение к интернету и попробуйте снова.";
        ConnectionLostTitle = "Нет соединения";
        ErrorAlertMessageTitle = "Ошибка";
        Followers = "Подписчики";
        Following = "Подписки";
        GroupChatCreateNoFollowingsAlertMessage = "Подпишитесь на других игроков, чтобы начать групповой чат.";
        InviteFriends = "Пригласить друзей";
        LeaveButton = "Покинуть";
        LikesTitle = "Лайки";
        LogInConnectWithFacebook = "Войти через Facebook";
        LogInTitle = "Вход";
        LogInWithEmail = "Войти по email";
        // The placeholder is copied exactly, untranslated and without asterisks, as in the English
        // text, so that the name can still be put in.
        NewChatToolTip = "Поздоровайтесь с [OTHER_USER_DISPLAY_NAME]!";
        NoInternetConnection = "Нет подключения к интернету.";
        // The **[OTHER_USER_DISPLAY_NAME]** marker must stay verbatim so the notification row can
        // replace it. One text serves both genders, with the feminine ending in brackets.
        NotificationCommentedOnActivity = "**[OTHER_USER_DISPLAY_NAME]** прокомментировал(а) вашу запись.";
        NotificationFollowUser = "**[OTHER_USER_DISPLAY_NAME]** подписался(-ась) на вас.";
        NotificationLikedActivity = "**[OTHER_USER_DISPLAY_NAME]** оценил(а) вашу запись.";
        NotificationLikedComment = "**[OTHER_USER_DISPLAY_NAME]** оценил(а) ваш комментарий.";
        NotificationPlaceholderMessage = "Здесь появятся лайки, комментарии и новые подписчики.";
        NotificationPlaceholderTitle = "Пока нет уведомлений";
        NotificationTitle = "Уведомления";
        OkButton = "ОК";
        ProfileSendChatMessageButton = "Отправить сообщение";
        PullDownToRefresh = "Потяните вниз, чтобы обновить";
        PullUpToLoadMore = "Потяните вверх, чтобы загрузить ещё";
        ReleaseToLoadMore = "Отпустите, чтобы загрузить ещё";
        ReleaseToRefresh = "Отпустите, чтобы обновить";
        SaveButton = "Сохранить";
        SettingsItemLogOut = "Выйти";
        SettingsItemPrivacyPolicy = "Политика конфиденциальности";
        SettingsTitle = "Настройки";
        SignUpGenericErrorMessage = "Что-то пошло не так. Попробуйте снова.";
        SignUpTitle = "Регистрация";
        TermsAndConditions = "Условия использования";
        ViewCommentLink = "комментарий";
        // This is the genitive plural, which Russian uses with counts such as 5 or 11. There is
        // only one plural field, so counts such as 2 to 4 get this form too.
        ViewCommentsLink = "комментариев";
        ViewLikeLink = "лайк";
        ViewLikesLink = "лайков";
        PostButton = "Опубликовать";
        LogInOr = "или";
        LogInUsernameOrEmailPlaceholder = "Имя пользователя или e-mail";
        LogInPasswordPlaceholder = "Пароль";
        SignUpUsernamePlaceholder = "Имя пользователя";
        SignUpEmailPlaceholder = "E-mail";
        SignUpRepeatPasswordPlaceholder = "Повторите пароль";
        SignUpPasswordsDoNotMatch = "Пароли не совпадают.";
        ProfileFollowButton = "Подписаться";
        ProfileUnfollowButton = "Отписаться";
    }
}
