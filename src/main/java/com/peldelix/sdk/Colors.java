/*
 * Holds the SDK's fixed styling values as public static final constants, grouped by the section
 * comments into one set per UI element and state. The values are ARGB color ints, font
 * identifiers, font sizes, Typeface style flags, Gravity alignment flags, corner radii, and border
 * widths and styles. The class has no methods, so nothing here reads, combines or checks these
 * values. Every initializer is a constant expression, so javac copies each value into every class
 * that reads it, and a changed value only reaches callers that are recompiled. Each per-element
 * *_FONT field is bound to SDK_DEFAULT_FONT, but none of the other SDK_DEFAULT_* values is
 * referenced; the element sets repeat those literals instead.
 */
package com.peldelix.sdk;

import android.graphics.Typeface;
import android.view.Gravity;

/**
 * Declared final, so it cannot be subclassed. It holds no instance state, so all access goes
 * through the static fields.
 */
public final class Colors {

	/**
	 * Color ints here are read as ARGB, as Android color ints are. The top byte 0xBF is 191 of
	 * 255, which gives black at about 75% opacity. Because the top bit is set, the literal is the
	 * negative int -1090519040. Comparing such colors with < or > therefore says nothing about
	 * brightness or alpha. To get the alpha, use >>> 24, which yields 191; a signed >> 24 yields
	 * -65.
	 */
	public static final int INTERSTITIAL_BG_COLOR = 0xBF000000;
	/**
	 * 0xFFFFFFFF is opaque white, and as an int it equals -1. Any check that treats -1 as "unset"
	 * cannot tell this color apart from that marker.
	 */
	public static final int LOADER_INDICATOR_COLOR = 0xFFFFFFFF;

	// SDK-wide Defaults
	public static final String SDK_DEFAULT_FONT = "DEFAULT_FONT";
	/**
	 * No field in this class refers to this default size of 16; element sizes such as
	 * TXT_LINK_FONT_SIZE repeat 16 as a literal. Changing this value therefore moves none of them.
	 * The unit is not stated here, only the number.
	 */
	public static final int SDK_DEFAULT_FONT_SIZE = 16;
	/**
	 * The RGB channels are all 0x33 (51 of 255), which makes a neutral gray, fully opaque. The
	 * same literal is written out again in TXT_LIST_CONTENT_FONT_COLOR,
	 * TXT_COUNTER_AMOUNT_FONT_COLOR and others, so editing this field alone leaves those
	 * unchanged.
	 */
	public static final int SDK_DEFAULT_FONT_COLOR = 0xFF333333;
	/**
	 * Gravity.LEFT is 0x03 and sets only the horizontal axis. It is an absolute side, so it stays
	 * on the left whatever the layout direction, unlike Gravity.START. Element alignments that use
	 * LEFT name Gravity.LEFT directly rather than this field.
	 */
	public static final int SDK_DEFAULT_ALIGNMENT = Gravity.LEFT;
	/**
	 * Zero means alpha 0, which is fully transparent; the bit pattern is the same as
	 * Color.TRANSPARENT. The same zero literal reappears in ELEMENT_ACTIONBAR_BG_COLOR, the
	 * call-to-action backgrounds and ELEMENT_LIST_ITEM_NORMAL_BG_COLOR.
	 */
	public static final int SDK_DEFAULT_BG_COLOR = 0x00000000;

	// Title
	public static final String TXT_TITLE_FONT = SDK_DEFAULT_FONT;
	/**
	 * At 27, this is the largest font size in the class; the next largest are the 22 used by the
	 * welcome and top-bar text.
	 */
	public static final int TXT_TITLE_FONT_SIZE = 27;
	public static final int TXT_TITLE_FONT_COLOR = 0xFFFFC000;
	/**
	 * Together with style "SOLID" and width 4, this gives the title text a border color. A width
	 * of 4 is the widest in the class; the other widths are 1, 1.5 or 2.
	 */
	public static final int TXT_TITLE_BORDER_COLOR = 0xFF371C00;
	/**
	 * Border styles are plain strings, so any comparison against them depends on exact spelling
	 * and case. "SOLID" is the only style value the class declares.
	 */
	public static final String TXT_TITLE_BORDER_STYLE = "SOLID";
	public static final int TXT_TITLE_BORDER_WIDTH = 4;
	/**
	 * Gravity.CENTER is 0x11, which is CENTER_HORIZONTAL (0x01) combined with CENTER_VERTICAL
	 * (0x10). It therefore centers on both axes, whereas LEFT positions only horizontally.
	 */
	public static final int TXT_TITLE_ALIGNMENT = Gravity.CENTER;

	// Element:Actionbar
	public static final int ELEMENT_ACTIONBAR_BG_COLOR = 0x00000000;

	// Text:Welcome
	public static final String TXT_WELCOME_TITLE_FONT = SDK_DEFAULT_FONT;
	/**
	 * The welcome title and welcome content below share size 22, style and alignment, and differ
	 * only in font color.
	 */
	public static final int TXT_WELCOME_TITLE_FONT_SIZE = 22;
	/**
	 * Typeface.NORMAL is the style flag 0, not a numeric weight such as 400, so it fits APIs that
	 * take a Typeface style. Every *_FONT_WEIGHT field in the class is set to this same flag.
	 */
	public static final int TXT_WELCOME_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_WELCOME_TITLE_FONT_COLOR = 0xFF323945;
	public static final int TXT_WELCOME_TITLE_ALIGNMENT = Gravity.CENTER;

	// Text:Welcome
	public static final String TXT_WELCOME_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_WELCOME_CONTENT_FONT_SIZE = 22;
	public static final int TXT_WELCOME_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * This ARGB value is written again as ELEMENT_NOTIFICATION_DIVIDER_SAVE_GAME_BG_COLOR. The two
	 * are separate literals, so changing one does not change the other.
	 */
	public static final int TXT_WELCOME_CONTENT_FONT_COLOR = 0xFF488EE7;
	public static final int TXT_WELCOME_CONTENT_ALIGNMENT = Gravity.CENTER;

	// Text:Placeholder
	public static final String TXT_PLACEHOLDER_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_PLACEHOLDER_TITLE_FONT_SIZE = 18;
	public static final int TXT_PLACEHOLDER_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The placeholder title pairs white text with a border 2 wide in 0xFF492600. That border color
	 * is repeated as a literal for the entity text border and the input-field border.
	 */
	public static final int TXT_PLACEHOLDER_TITLE_FONT_COLOR = 0xFFFFFFFF;
	public static final String TXT_PLACEHOLDER_TITLE_BORDER_STYLE = "SOLID";
	public static final int TXT_PLACEHOLDER_TITLE_BORDER_WIDTH = 2;
	public static final int TXT_PLACEHOLDER_TITLE_BORDER_COLOR = 0xFF492600;
	public static final int TXT_PLACEHOLDER_TITLE_ALIGNMENT = Gravity.CENTER;

	// Text:Placeholder
	public static final String TXT_PLACEHOLDER_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_PLACEHOLDER_CONTENT_FONT_SIZE = 16;
	public static final int TXT_PLACEHOLDER_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The color 0xFF786950 is shared, as separate literals, by link, overscroll, timestamp,
	 * notification timestamp, chat-list timestamp and input-hint text.
	 */
	public static final int TXT_PLACEHOLDER_CONTENT_FONT_COLOR = 0xFF786950;
	public static final int TXT_PLACEHOLDER_CONTENT_ALIGNMENT = Gravity.CENTER;

	// Text:Entity
	public static final String TXT_ENTITY_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_ENTITY_FONT_SIZE = 18;
	public static final int TXT_ENTITY_FONT_COLOR = 0xFFFFFFFF;
	public static final String TXT_ENTITY_BORDER_STYLE = "SOLID";
	/**
	 * This is the only float in the class; the other border widths are ints, and one is a string.
	 * A caller that casts it to int gets 1, because (int) 1.5f truncates.
	 */
	public static final float TXT_ENTITY_BORDER_WIDTH = 1.5f;
	public static final int TXT_ENTITY_BORDER_COLOR = 0xFF492600;
	/**
	 * Entity text is left-aligned, while the title and placeholder sets above are centered.
	 */
	public static final int TXT_ENTITY_ALIGNMENT = Gravity.LEFT;

	// Text:Link
	public static final String TXT_LINK_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LINK_FONT_SIZE = 16;
	public static final int TXT_LINK_FONT_COLOR = 0xFF786950;
	public static final int TXT_LINK_ALIGNMENT = Gravity.LEFT;

	// Text:Overscroll
	public static final String TXT_OVERSCROLL_FONT = SDK_DEFAULT_FONT;
	/**
	 * Size 12 is the smallest font size in the class. It is shared by overscroll, leaderboard
	 * rank, notification, terms-and-conditions, indicator and input-error text.
	 */
	public static final int TXT_OVERSCROLL_FONT_SIZE = 12;
	public static final int TXT_OVERSCROLL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_OVERSCROLL_FONT_COLOR = 0xFF786950;
	public static final int TXT_OVERSCROLL_ALIGNMENT = Gravity.CENTER;
	
	// Text:Leaderboards
	public static final String TXT_LEADERBOARD_RANK_FONT = SDK_DEFAULT_FONT;
	/**
	 * The leaderboard rank, content and title sets use sizes 12, 16 and 16, all left-aligned. Rank
	 * and content use the gray 0xFF333333, while the title uses 0xFF323945.
	 */
	public static final int TXT_LEADERBOARD_RANK_FONT_SIZE = 12;
	public static final int TXT_LEADERBOARD_RANK_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LEADERBOARD_RANK_FONT_COLOR = 0xFF333333;
	public static final int TXT_LEADERBOARD_RANK_ALIGNMENT = Gravity.LEFT;
	public static final String TXT_LEADERBOARD_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LEADERBOARD_CONTENT_FONT_SIZE = 16;
	public static final int TXT_LEADERBOARD_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LEADERBOARD_CONTENT_FONT_COLOR = 0xFF333333;
	public static final int TXT_LEADERBOARD_CONTENT_ALIGNMENT = Gravity.LEFT;
	public static final String TXT_LEADERBOARD_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LEADERBOARD_TITLE_FONT_SIZE = 16;
	public static final int TXT_LEADERBOARD_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LEADERBOARD_TITLE_FONT_COLOR = 0xFF323945;
	public static final int TXT_LEADERBOARD_TITLE_ALIGNMENT = Gravity.LEFT;
	/**
	 * The own-position rank, content and title sets repeat the plain leaderboard sizes, style and
	 * alignment exactly; only the font color changes, to opaque white. Any size edit to one group
	 * has to be made in the other group as well to keep the rows matched.
	 */
	public static final String TXT_LEADERBOARD_OWN_POSITION_RANK_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LEADERBOARD_OWN_POSITION_RANK_FONT_SIZE = 12;
	public static final int TXT_LEADERBOARD_OWN_POSITION_RANK_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LEADERBOARD_OWN_POSITION_RANK_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_LEADERBOARD_OWN_POSITION_RANK_ALIGNMENT = Gravity.LEFT;
	public static final String TXT_LEADERBOARD_OWN_POSITION_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LEADERBOARD_OWN_POSITION_CONTENT_FONT_SIZE = 16;
	public static final int TXT_LEADERBOARD_OWN_POSITION_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LEADERBOARD_OWN_POSITION_CONTENT_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_LEADERBOARD_OWN_POSITION_CONTENT_ALIGNMENT = Gravity.LEFT;
	public static final String TXT_LEADERBOARD_OWN_POSITION_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LEADERBOARD_OWN_POSITION_TITLE_FONT_SIZE = 16;
	public static final int TXT_LEADERBOARD_OWN_POSITION_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LEADERBOARD_OWN_POSITION_TITLE_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_LEADERBOARD_OWN_POSITION_TITLE_ALIGNMENT = Gravity.LEFT;
	
	// Text:Link:Menu
	public static final String TXT_LINK_MENU_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LINK_MENU_FONT_SIZE = 16;
	public static final int TXT_LINK_MENU_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The menu link text is opaque white at size 16.
	 */
	public static final int TXT_LINK_MENU_FONT_COLOR = 0xFFFFFFFF;

	// Text:List:Title
	public static final String TXT_LIST_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LIST_TITLE_FONT_SIZE = 16;
	public static final int TXT_LIST_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * List titles use 0xFF323945 and list content uses 0xFF333333. The two values differ only in
	 * the blue byte and the low green nibble.
	 */
	public static final int TXT_LIST_TITLE_FONT_COLOR = 0xFF323945;
	public static final int TXT_LIST_TITLE_ALIGNMENT = Gravity.LEFT;

	// Text:List:Content
	public static final String TXT_LIST_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_LIST_CONTENT_FONT_SIZE = 16;
	public static final int TXT_LIST_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_LIST_CONTENT_FONT_COLOR = 0xFF333333;
	public static final int TXT_LIST_CONTENT_ALIGNMENT = Gravity.LEFT;

	// Text:List:Timestamp
	public static final String TXT_TIMESTAMP_FONT = SDK_DEFAULT_FONT;
	/**
	 * The list, notification and chat-list timestamp sets hold identical values (size 14,
	 * 0xFF786950, LEFT) as three independent groups of literals.
	 */
	public static final int TXT_TIMESTAMP_FONT_SIZE = 14;
	public static final int TXT_TIMESTAMP_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_TIMESTAMP_FONT_COLOR = 0xFF786950;
	public static final int TXT_TIMESTAMP_ALIGNMENT = Gravity.LEFT;

	// Text:Counter:Amount
	public static final String TXT_COUNTER_AMOUNT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_COUNTER_AMOUNT_FONT_SIZE = 16;
	public static final int TXT_COUNTER_AMOUNT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_COUNTER_AMOUNT_FONT_COLOR = 0xFF333333;
	public static final int TXT_COUNTER_AMOUNT_ALIGNMENT = Gravity.LEFT;

	// Text:Target-Box:Title
	public static final String TXT_TARGET_BOX_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_TARGET_BOX_TITLE_FONT_SIZE = 16;
	public static final int TXT_TARGET_BOX_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_TARGET_BOX_TITLE_FONT_COLOR = 0xFF323945;
	public static final int TXT_TARGET_BOX_TITLE_ALIGNMENT = Gravity.LEFT;

	// Text:Target-Box:Content
	public static final String TXT_TARGET_BOX_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_TARGET_BOX_CONTENT_FONT_SIZE = 16;
	public static final int TXT_TARGET_BOX_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_TARGET_BOX_CONTENT_FONT_COLOR = 0xFF333333;
	public static final int TXT_TARGET_BOX_CONTENT_ALIGNMENT = Gravity.LEFT;

	// Text:Notification:Title
	public static final String TXT_NOTIFICATIONS_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_NOTIFICATIONS_TITLE_FONT_SIZE = 12;
	public static final int TXT_NOTIFICATIONS_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * Notification title and content are identical: size 12, white and centered on both axes.
	 */
	public static final int TXT_NOTIFICATIONS_TITLE_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_NOTIFICATIONS_TITLE_ALIGNMENT = Gravity.CENTER;

	// Text:Notification:Content
	public static final String TXT_NOTIFICATIONS_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_NOTIFICATIONS_CONTENT_FONT_SIZE = 12;
	public static final int TXT_NOTIFICATIONS_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_NOTIFICATIONS_CONTENT_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_NOTIFICATIONS_CONTENT_ALIGNMENT = Gravity.CENTER;

	// Text:Notification:Timestamp
	public static final String TXT_NOTIFICATION_TIMESTAMP_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_NOTIFICATION_TIMESTAMP_FONT_SIZE = 14;
	public static final int TXT_NOTIFICATION_TIMESTAMP_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_NOTIFICATION_TIMESTAMP_FONT_COLOR = 0xFF786950;
	public static final int TXT_NOTIFICATION_TIMESTAMP_ALIGNMENT = Gravity.LEFT;

	// Text:Chat:Timestamp
	public static final String TXT_CHATLIST_TIMESTAMP_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_CHATLIST_TIMESTAMP_FONT_SIZE = 14;
	public static final int TXT_CHATLIST_TIMESTAMP_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_CHATLIST_TIMESTAMP_FONT_COLOR = 0xFF786950;
	public static final int TXT_CHATLIST_TIMESTAMP_ALIGNMENT = Gravity.LEFT;

	// Text:Termsandconditions:Content
	public static final String TXT_TERMS_AND_CONDITIONS_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_TERMS_AND_CONDITIONS_CONTENT_FONT_SIZE = 12;
	public static final int TXT_TERMS_AND_CONDITIONS_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_TERMS_AND_CONDITIONS_CONTENT_FONT_COLOR = 0xFF333333;
	/**
	 * Terms-and-conditions content is centered at size 12. The link set that follows uses the same
	 * size and color.
	 */
	public static final int TXT_TERMS_AND_CONDITIONS_CONTENT_ALIGNMENT = Gravity.CENTER;

	// Text:Termsandconditions:Link
	public static final String TXT_TERMS_AND_CONDITIONS_LINK_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_TERMS_AND_CONDITIONS_LINK_FONT_SIZE = 12;
	public static final int TXT_TERMS_AND_CONDITIONS_LINK_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_TERMS_AND_CONDITIONS_LINK_FONT_COLOR = 0xFF333333;

	// Text:Dashboard:Title
	public static final String TXT_DASHBOARD_TITLE_FONT = SDK_DEFAULT_FONT;
	/**
	 * The dashboard title, entity-title and amount sets all use size 14, centered. They differ
	 * only in font color: the title uses 0xFF333333 and the other two use 0xFF323945.
	 */
	public static final int TXT_DASHBOARD_TITLE_FONT_SIZE = 14;
	public static final int TXT_DASHBOARD_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_DASHBOARD_TITLE_FONT_COLOR = 0xFF333333;
	public static final int TXT_DASHBOARD_TITLE_ALIGNMENT = Gravity.CENTER;

	// Text:Dashboard:Entity-Title
	public static final String TXT_DASHBOARD_ENTITY_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_DASHBOARD_ENTITY_TITLE_FONT_SIZE = 14;
	public static final int TXT_DASHBOARD_ENTITY_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_DASHBOARD_ENTITY_TITLE_FONT_COLOR = 0xFF323945;
	public static final int TXT_DASHBOARD_ENTITY_TITLE_ALIGNMENT = Gravity.CENTER;

	// Text:Dashboard:Amount
	public static final String TXT_DASHBOARD_AMOUNT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_DASHBOARD_AMOUNT_FONT_SIZE = 14;
	public static final int TXT_DASHBOARD_AMOUNT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_DASHBOARD_AMOUNT_FONT_COLOR = 0xFF323945;
	public static final int TXT_DASHBOARD_AMOUNT_ALIGNMENT = Gravity.CENTER;

	// Button:Normal:Cancel
	public static final String BTN_CANCEL_NORMAL_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_CANCEL_NORMAL_FONT_SIZE = 16;
	public static final int BTN_CANCEL_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_CANCEL_NORMAL_FONT_COLOR = 0xFFFFFFFF;
	public static final int BTN_CANCEL_NORMAL_ALIGNMENT = Gravity.CENTER;
	/**
	 * 0x01 is just the int 1 written in hex; the hex form does not change the value. The same
	 * applies to the radii 0x03 and 0x06.
	 */
	public static final int BTN_CANCEL_NORMAL_BORDER_WIDTH = 0x01;
	public static final String BTN_CANCEL_NORMAL_BORDER_STYLE = "SOLID";
	/**
	 * In 0x66000000, the alpha byte 0x66 is 102 of 255, which gives black at 40% opacity. This
	 * border color is shared by the cancel, call-to-action, post and chat-block sets.
	 */
	public static final int BTN_CANCEL_NORMAL_BORDER_COLOR = 0x66000000;

	// Button:Active:Cancel
	public static final String BTN_CANCEL_ACTIVE_FONT = SDK_DEFAULT_FONT;
	/**
	 * The active cancel set repeats every value of the normal cancel set, so switching between the
	 * two states changes nothing that these fields describe.
	 */
	public static final int BTN_CANCEL_ACTIVE_FONT_SIZE = 16;
	public static final int BTN_CANCEL_ACTIVE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_CANCEL_ACTIVE_FONT_COLOR = 0xFFFFFFFF;
	public static final int BTN_CANCEL_ACTIVE_ALIGNMENT = Gravity.CENTER;
	public static final int BTN_CANCEL_ACTIVE_BORDER_WIDTH = 0x01;
	public static final String BTN_CANCEL_ACTIVE_BORDER_STYLE = "SOLID";
	public static final int BTN_CANCEL_ACTIVE_BORDER_COLOR = 0x66000000;

	// Button:Call-To-Action:Normal
	public static final String BTN_CALL_TO_ACTION_NORMAL_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_CALL_TO_ACTION_NORMAL_FONT_SIZE = 19;
	public static final int BTN_CALL_TO_ACTION_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_CALL_TO_ACTION_NORMAL_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * The normal call-to-action background is 0, which is fully transparent.
	 */
	public static final int BTN_CALL_TO_ACTION_NORMAL_BG_COLOR = 0x00000000;
	/**
	 * Radius 3 is the corner radius used by most rounded sets here; only the segmented buttons use
	 * 6.
	 */
	public static final int BTN_CALL_TO_ACTION_NORMAL_RADIUS = 0x03;
	public static final int BTN_CALL_TO_ACTION_NORMAL_ALIGNMENT = Gravity.CENTER;
	public static final String BTN_CALL_TO_ACTION_NORMAL_BORDER_STYLE = "SOLID";
	public static final int BTN_CALL_TO_ACTION_NORMAL_BORDER_WIDTH = 0x01;
	public static final int BTN_CALL_TO_ACTION_NORMAL_BORDER_COLOR = 0x66000000;

	// Button:Call-To-Action:Disabled
	public static final String BTN_CALL_TO_ACTION_DISABLED_FONT = SDK_DEFAULT_FONT;
	/**
	 * The disabled call-to-action size is 16, whereas the normal and selected states use 19. A
	 * view switching between these states therefore changes its text size by 3 units.
	 */
	public static final int BTN_CALL_TO_ACTION_DISABLED_FONT_SIZE = 16;
	/**
	 * The disabled text color 0xFFA4C6F2 differs from the white used by the normal and selected
	 * states.
	 */
	public static final int BTN_CALL_TO_ACTION_DISABLED_FONT_COLOR = 0xFFA4C6F2;
	public static final int BTN_CALL_TO_ACTION_DISABLED_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_CALL_TO_ACTION_DISABLED_ALIGNMENT = Gravity.CENTER;

	// Button:Call-To-Action:Selected
	public static final String BTN_CALL_TO_ACTION_SELECTED_FONT = SDK_DEFAULT_FONT;
	/**
	 * The selected call-to-action set repeats the normal set value for value, including the
	 * transparent background and the 40% black border.
	 */
	public static final int BTN_CALL_TO_ACTION_SELECTED_FONT_SIZE = 19;
	public static final int BTN_CALL_TO_ACTION_SELECTED_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_CALL_TO_ACTION_SELECTED_FONT_COLOR = 0xFFFFFFFF;
	public static final int BTN_CALL_TO_ACTION_SELECTED_BG_COLOR = 0x00000000;
	public static final int BTN_CALL_TO_ACTION_SELECTED_RADIUS = 0x03;
	public static final int BTN_CALL_TO_ACTION_SELECTED_ALIGNMENT = Gravity.CENTER;
	public static final String BTN_CALL_TO_ACTION_SELECTED_BORDER_STYLE = "SOLID";
	public static final int BTN_CALL_TO_ACTION_SELECTED_BORDER_WIDTH = 0x01;
	public static final int BTN_CALL_TO_ACTION_SELECTED_BORDER_COLOR = 0x66000000;

	// Button:Post:Normal
	public static final String BTN_POST_NORMAL_FONT = SDK_DEFAULT_FONT;
	/**
	 * The normal and active post-button sets below are identical: size 19, white, radius 3, and
	 * the same border.
	 */
	public static final int BTN_POST_NORMAL_FONT_SIZE = 19;
	public static final int BTN_POST_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_POST_NORMAL_FONT_COLOR = 0xFFFFFFFF;
	public static final int BTN_POST_NORMAL_RADIUS = 0x03;
	public static final int BTN_POST_NORMAL_ALIGNMENT = Gravity.CENTER;
	public static final String BTN_POST_NORMAL_BORDER_STYLE = "SOLID";
	public static final int BTN_POST_NORMAL_BORDER_WIDTH = 0x01;
	public static final int BTN_POST_NORMAL_BORDER_COLOR = 0x66000000;

	// Button:Post:Active
	public static final String BTN_POST_ACTIVE_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_POST_ACTIVE_FONT_SIZE = 19;
	public static final int BTN_POST_ACTIVE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_POST_ACTIVE_FONT_COLOR = 0xFFFFFFFF;
	public static final int BTN_POST_ACTIVE_RADIUS = 0x03;
	public static final int BTN_POST_ACTIVE_ALIGNMENT = Gravity.CENTER;
	public static final String BTN_POST_ACTIVE_BORDER_STYLE = "SOLID";
	public static final int BTN_POST_ACTIVE_BORDER_WIDTH = 0x01;
	public static final int BTN_POST_ACTIVE_BORDER_COLOR = 0x66000000;

	// Button:Invite:Normal
	public static final String BTN_INVITE_NORMAL_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_INVITE_NORMAL_FONT_SIZE = 16;
	public static final int BTN_INVITE_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_INVITE_NORMAL_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * Normal invite background; the active set below darkens each channel.
	 */
	public static final int BTN_INVITE_NORMAL_BG_COLOR = 0xFF40439F;
	public static final int BTN_INVITE_NORMAL_RADIUS = 0x03;
	public static final int BTN_INVITE_NORMAL_ALIGNMENT = Gravity.CENTER;

	// Button:Invite:Active
	public static final String BTN_INVITE_ACTIVE_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_INVITE_ACTIVE_FONT_SIZE = 16;
	public static final int BTN_INVITE_ACTIVE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_INVITE_ACTIVE_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * Compared with normal invite, each channel is lower: 0x40→0x3A (64→58), 0x43→0x3D (67→61) and
	 * 0x9F→0x91 (159→145). Font, size and radius stay the same.
	 */
	public static final int BTN_INVITE_ACTIVE_BG_COLOR = 0xFF3A3D91;
	public static final int BTN_INVITE_ACTIVE_RADIUS = 0x03;
	public static final int BTN_INVITE_ACTIVE_ALIGNMENT = Gravity.CENTER;

	// Button:Invite:Bar
	public static final String BTN_INVITE_BAR_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_INVITE_BAR_FONT_SIZE = 16;
	public static final int BTN_INVITE_BAR_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_INVITE_BAR_FONT_COLOR = 0xFF323945;
	/**
	 * The invite bar reverses the usual invite scheme, using dark 0xFF323945 text on an opaque
	 * white background, and it declares no radius.
	 */
	public static final int BTN_INVITE_BAR_BG_COLOR = 0xFFFFFFFF;
	public static final int BTN_INVITE_BAR_ALIGNMENT = Gravity.CENTER;

	// Button:Facebook:Normal
	public static final String BTN_FACEBOOK_NORMAL_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_FACEBOOK_NORMAL_FONT_SIZE = 16;
	public static final int BTN_FACEBOOK_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_FACEBOOK_NORMAL_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * The BTN_FACEBOOK_* normal background. Moving to the active set shifts the channels as
	 * 0x3B→0x40 (59→64), 0x59→0x58 (89→88) and 0x98→0x8B (152→139).
	 */
	public static final int BTN_FACEBOOK_NORMAL_BG_COLOR = 0xFF3B5998;
	public static final int BTN_FACEBOOK_NORMAL_RADIUS = 0x03;
	public static final int BTN_FACEBOOK_NORMAL_ALIGNMENT = Gravity.CENTER;

	// Button:Facebook:Active
	public static final String BTN_FACEBOOK_ACTIVE_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_FACEBOOK_ACTIVE_FONT_SIZE = 16;
	public static final int BTN_FACEBOOK_ACTIVE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_FACEBOOK_ACTIVE_FONT_COLOR = 0xFFFFFFFF;
	public static final int BTN_FACEBOOK_ACTIVE_BG_COLOR = 0xFF40588B;
	public static final int BTN_FACEBOOK_ACTIVE_RADIUS = 0x03;
	public static final int BTN_FACEBOOK_ACTIVE_ALIGNMENT = Gravity.CENTER;

	// Button:Follow:Follow
	public static final String BTN_FOLLOW_FOLLOW_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_FOLLOW_FOLLOW_FONT_SIZE = 16;
	public static final int BTN_FOLLOW_FOLLOW_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_FOLLOW_FOLLOW_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * The follow state is white text on 0xFF2D77A7. The following state below swaps to a white
	 * background with 0xFFE7B419 text and adds a border.
	 */
	public static final int BTN_FOLLOW_FOLLOW_BG_COLOR = 0xFF2D77A7;
	public static final int BTN_FOLLOW_FOLLOW_RADIUS = 0x03;
	public static final int BTN_FOLLOW_FOLLOW_ALIGNMENT = Gravity.CENTER;

	// Button:Follow:Following
	public static final String BTN_FOLLOW_FOLLOWING_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_FOLLOW_FOLLOWING_FONT_SIZE = 16;
	public static final int BTN_FOLLOW_FOLLOWING_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_FOLLOW_FOLLOWING_FONT_COLOR = 0xFFE7B419;
	public static final int BTN_FOLLOW_FOLLOWING_BG_COLOR = 0xFFFFFFFF;
	/**
	 * Only the following state of the follow button carries border fields; the follow state
	 * declares none.
	 */
	public static final int BTN_FOLLOW_FOLLOWING_BORDER_COLOR = 0xFFD7D7D7;
	public static final String BTN_FOLLOW_FOLLOWING_BORDER_STYLE = "SOLID";
	/**
	 * Unlike the int and float widths elsewhere, this width is the string "1,1,1,1" holding four
	 * comma-separated numbers. A reader has to split and parse it, because Integer.parseInt on the
	 * whole string throws NumberFormatException.
	 */
	public static final String BTN_FOLLOW_FOLLOWING_BORDER_WIDTH = "1,1,1,1";

	/**
	 * Radius 3, the same as the follow state.
	 */
	public static final int BTN_FOLLOW_FOLLOWING_RADIUS = 0x03;
	public static final int BTN_FOLLOW_FOLLOWING_ALIGNMENT = Gravity.CENTER;

	// Button:Segmented:Normal
	public static final String BTN_SEGMENTED_NORMAL_FONT = SDK_DEFAULT_FONT;
	/**
	 * The segmented normal set uses 0xFFB59B72 for both its text and its border, over a
	 * transparent background.
	 */
	public static final int BTN_SEGMENTED_NORMAL_FONT_SIZE = 15;
	public static final int BTN_SEGMENTED_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int BTN_SEGMENTED_NORMAL_FONT_COLOR = 0xFFB59B72;
	public static final int BTN_SEGMENTED_NORMAL_BG_COLOR = 0x00000000;
	public static final int BTN_SEGMENTED_NORMAL_BORDER_COLOR = 0xFFB59B72;
	/**
	 * Radius 6 is the largest corner radius in the class, and the selected segmented state uses it
	 * as well.
	 */
	public static final int BTN_SEGMENTED_NORMAL_RADIUS = 0x06;
	public static final int BTN_SEGMENTED_NORMAL_ALIGNMENT = Gravity.CENTER;
	public static final String BTN_SEGMENTED_NORMAL_BORDER_STYLE = "SOLID";
	public static final int BTN_SEGMENTED_NORMAL_BORDER_WIDTH = 0x01;

	// Button:Segmented:Selected
	public static final String BTN_SEGMENTED_SELECTED_FONT = SDK_DEFAULT_FONT;
	public static final int BTN_SEGMENTED_SELECTED_FONT_SIZE = 15;
	public static final int BTN_SEGMENTED_SELECTED_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The selected state fills the background with 0xFFB59B72, the normal state's text and border
	 * color, and switches its text to 0xFFEBD7B5.
	 */
	public static final int BTN_SEGMENTED_SELECTED_FONT_COLOR = 0xFFEBD7B5;
	public static final int BTN_SEGMENTED_SELECTED_BG_COLOR = 0xFFB59B72;
	public static final int BTN_SEGMENTED_SELECTED_BORDER_COLOR = 0xFFB59B72;
	public static final int BTN_SEGMENTED_SELECTED_RADIUS = 0x06;
	public static final int BTN_SEGMENTED_SELECTED_ALIGNMENT = Gravity.CENTER;
	public static final String BTN_SEGMENTED_SELECTED_BORDER_STYLE = "SOLID";
	public static final int BTN_SEGMENTED_SELECTED_BORDER_WIDTH = 0x01;

	// Element:Loading-Image
	public static final int ELEMENT_LOADING_IMAGE_BG_COLOR = 0x33CFA358;

	// Element:Avatar
	public static final int ELEMENT_AVATAR_RADIUS = 0x03;
	/**
	 * The avatar border is 1 wide and opaque black with radius 3. ELEMENT_USER_BOX_AVATAR_*
	 * repeats these four values as separate literals.
	 */
	public static final String ELEMENT_AVATAR_BORDER_STYLE = "SOLID";
	public static final int ELEMENT_AVATAR_BORDER_WIDTH = 0x01;
	public static final int ELEMENT_AVATAR_BORDER_COLOR = 0xFF000000;

	// Element:Notification:Light-Box
	public static final String ELEMENT_NOTIFICATION_LIGHT_BOX_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_NOTIFICATION_LIGHT_BOX_FONT_SIZE = 14;
	public static final int ELEMENT_NOTIFICATION_LIGHT_BOX_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_NOTIFICATION_LIGHT_BOX_FONT_COLOR = 0xFF323945;
	/**
	 * The alpha byte 0xD9 is 217 of 255, about 85% opacity. The dark box uses the same alpha over
	 * RGB 0x252525.
	 */
	public static final int ELEMENT_NOTIFICATION_LIGHT_BOX_BG_COLOR = 0xD9FFFFFF;
	public static final int ELEMENT_NOTIFICATION_LIGHT_BOX_ALIGNMENT = Gravity.CENTER;

	// Element:Lightbox
	public static final int ELEMENT_LIGHTBOX_BG_COLOR = 0xCC000000;

	// Element:Notification:Dark-Box
	public static final String ELEMENT_NOTIFICATION_DARK_BOX_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_NOTIFICATION_DARK_BOX_FONT_SIZE = 14;
	public static final int ELEMENT_NOTIFICATION_DARK_BOX_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_NOTIFICATION_DARK_BOX_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * The dark box's RGB 0x252525 also appears fully opaque as ELEMENT_USER_BOX_BG_COLOR.
	 */
	public static final int ELEMENT_NOTIFICATION_DARK_BOX_BG_COLOR = 0xD9252525;
	public static final int ELEMENT_NOTIFICATION_DARK_BOX_ALIGNMENT = Gravity.CENTER;

	// Element:Input-Field
	public static final int ELEMENT_INPUTFIELD_RADIUS = 0x03;
	public static final String ELEMENT_INPUTFIELD_BORDER_STYLE = "SOLID";
	public static final int ELEMENT_INPUTFIELD_BORDER_WIDTH = 0x01;
	/**
	 * The border color 0xFF492600 here matches the placeholder-title and entity borders; it is
	 * repeated as a literal, not shared.
	 */
	public static final int ELEMENT_INPUTFIELD_BORDER_COLOR = 0xFF492600;
	public static final int ELEMENT_INPUTFIELD_BG_COLOR = 0xFFFFFFFF;

	// Element:Input-Field:Post
	public static final int ELEMENT_POST_NORMAL_BG_COLOR = 0xCCC5B08D;

	// Element:User-Box
	public static final int ELEMENT_USER_BOX_BG_COLOR = 0xFF252525;
	/**
	 * The user-box avatar repeats the ELEMENT_AVATAR_* radius, style, width and color exactly.
	 */
	public static final int ELEMENT_USER_BOX_AVATAR_RADIUS = 0x03;
	public static final String ELEMENT_USER_BOX_AVATAR_BORDER_STYLE = "SOLID";
	public static final int ELEMENT_USER_BOX_AVATAR_BORDER_WIDTH = 0x01;
	public static final int ELEMENT_USER_BOX_AVATAR_BORDER_COLOR = 0xFF000000;

	// Text:Overlay:Title
	public static final String TXT_USER_BOX_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_USER_BOX_TITLE_FONT_SIZE = 16;
	public static final int TXT_USER_BOX_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The user-box title is opaque white, while the user-box amount and content sets use
	 * 0xFFCFD3D9. That gray is also used by menu items, the post-field hint and the divider "or"
	 * text.
	 */
	public static final int TXT_USER_BOX_TITLE_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_USER_BOX_TITLE_ALIGNMENT = Gravity.LEFT;

	// Text:Overlay:Amount
	public static final String TXT_USER_BOX_AMOUNT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_USER_BOX_AMOUNT_FONT_SIZE = 16;
	public static final int TXT_USER_BOX_AMOUNT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_USER_BOX_AMOUNT_FONT_COLOR = 0xFFCFD3D9;
	public static final int TXT_USER_BOX_AMOUNT_ALIGNMENT = Gravity.LEFT;

	// Text:Overlay:Content
	public static final String TXT_USER_BOX_CONTENT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_USER_BOX_CONTENT_FONT_SIZE = 16;
	public static final int TXT_USER_BOX_CONTENT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_USER_BOX_CONTENT_FONT_COLOR = 0xFFCFD3D9;
	public static final int TXT_USER_BOX_CONTENT_ALIGNMENT = Gravity.LEFT;

	// Text:Indicator
	public static final String TXT_INDICATOR_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INDICATOR_FONT_SIZE = 12;
	public static final int TXT_INDICATOR_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INDICATOR_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * Indicator text is white at size 12, centered, with a 1-wide opaque black border.
	 */
	public static final int TXT_INDICATOR_ALIGNMENT = Gravity.CENTER;
	public static final String TXT_INDICATOR_BORDER_STYLE = "SOLID";
	public static final int TXT_INDICATOR_BORDER_WIDTH = 0x01;
	public static final int TXT_INDICATOR_BORDER_COLOR = 0xFF000000;

	// Element:Chat:User
	public static final String ELEMENT_CHAT_USER_FONT = SDK_DEFAULT_FONT;
	/**
	 * Chat user and chat own text differ only in font color, 0xFF333333 versus opaque white.
	 */
	public static final int ELEMENT_CHAT_USER_FONT_SIZE = 16;
	public static final int ELEMENT_CHAT_USER_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_CHAT_USER_FONT_COLOR = 0xFF333333;
	public static final int ELEMENT_CHAT_USER_ALIGNMENT = Gravity.LEFT;

	// Element:Chat:Own
	public static final String ELEMENT_CHAT_OWN_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_CHAT_OWN_FONT_SIZE = 16;
	public static final int ELEMENT_CHAT_OWN_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_CHAT_OWN_FONT_COLOR = 0xFFFFFFFF;
	public static final int ELEMENT_CHAT_OWN_ALIGNMENT = Gravity.LEFT;

	// Element:Chat:Block
	public static final String ELEMENT_CHAT_BLOCK_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_CHAT_BLOCK_FONT_SIZE = 16;
	public static final int ELEMENT_CHAT_BLOCK_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_CHAT_BLOCK_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * The chat block places white centered text on an opaque 0xFF8D1B00 background, with the
	 * shared 40% black border.
	 */
	public static final int ELEMENT_CHAT_BLOCK_BG_COLOR = 0xFF8D1B00;
	public static final int ELEMENT_CHAT_BLOCK_ALIGNMENT = Gravity.CENTER;
	public static final String ELEMENT_CHAT_BLOCK_BORDER_STYLE = "SOLID";
	public static final int ELEMENT_CHAT_BLOCK_BORDER_WIDTH = 0x01;
	public static final int ELEMENT_CHAT_BLOCK_BORDER_COLOR = 0x66000000;

	// Text:Start-Chat
	public static final String TXT_START_CHAT_FONT = SDK_DEFAULT_FONT;
	/**
	 * Size 20 for the start-chat text falls between the 19 of the buttons and the 22 of the
	 * welcome and top-bar text.
	 */
	public static final int TXT_START_CHAT_FONT_SIZE = 20;
	public static final int TXT_START_CHAT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_START_CHAT_FONT_COLOR = 0xFF323945;
	public static final int TXT_START_CHAT_ALIGNMENT = Gravity.CENTER;

	// Text:Load-More
	public static final String ELEMENT_LOAD_MORE_FONT = SDK_DEFAULT_FONT;
	/**
	 * Load-more text carries the ELEMENT_ prefix, although its section comment says Text; it is
	 * white at size 19, centered.
	 */
	public static final int ELEMENT_LOAD_MORE_FONT_SIZE = 19;
	public static final int ELEMENT_LOAD_MORE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_LOAD_MORE_FONT_COLOR = 0xFFFFFFFF;
	public static final int ELEMENT_LOAD_MORE_ALIGNMENT = Gravity.CENTER;

	// Element:Social-Bar-Handle
	public static final int ELEMENT_SOCIALBAR_HANDLE_BG_COLOR = 0xFF41A5EF;

	// Element:Leaderboard:Own-Position
	public static final int ELEMENT_LEADERBOARD_OWN_POSITION_BG_COLOR = 0xFFFF7F2A;

	// Element:Chat:Group-Header
	public static final int ELEMENT_GROUP_HEADER_BG_COLOR = 0xE61A1A1A;

	// Element:Profile-Header
	public static final int ELEMENT_PROFILE_HEADER_BG_COLOR = 0xE640439F;

	// Text:Menu-Item:Normal
	public static final String TXT_MENU_ITEM_NORMAL_FONT = SDK_DEFAULT_FONT;
	/**
	 * Normal and tapped menu items share font, size, style, color and alignment. Only the tapped
	 * state adds a background, 0xFF2B2B2B.
	 */
	public static final int TXT_MENU_ITEM_NORMAL_FONT_SIZE = 16;
	public static final int TXT_MENU_ITEM_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_MENU_ITEM_NORMAL_FONT_COLOR = 0xFFCFD3D9;
	public static final int TXT_MENU_ITEM_NORMAL_ALIGNMENT = Gravity.LEFT;

	// Text:Menu-Item:Tapped
	public static final String TXT_MENU_ITEM_TAPPED_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_MENU_ITEM_TAPPED_FONT_SIZE = 16;
	public static final int TXT_MENU_ITEM_TAPPED_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_MENU_ITEM_TAPPED_FONT_COLOR = 0xFFCFD3D9;
	public static final int TXT_MENU_ITEM_TAPPED_ALIGNMENT = Gravity.LEFT;
	public static final int TXT_MENU_ITEM_TAPPED_BG_COLOR = 0xFF2B2B2B;

	// Text:Menu-Item:Selected
	public static final String TXT_MENU_ITEM_SELECTED_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_MENU_ITEM_SELECTED_FONT_SIZE = 16;
	public static final int TXT_MENU_ITEM_SELECTED_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The selected menu item changes only the font color, to opaque white, and declares no
	 * background.
	 */
	public static final int TXT_MENU_ITEM_SELECTED_FONT_COLOR = 0xFFFFFFFF;
	public static final int TXT_MENU_ITEM_SELECTED_ALIGNMENT = Gravity.LEFT;

	// Element:Menu
	public static final int ELEMENT_MENU_BG_COLOR = 0xFFFFFFFF;

	// Element:Notification
	public static final int ELEMENT_NOTIFICATION_DIVIDER_CONFIRMATION_BG_COLOR = 0xFF25C86A;
	/**
	 * Each notification-divider color is fully opaque. The highscore divider's value equals
	 * ELEMENT_LEADERBOARD_OWN_POSITION_BG_COLOR, written as a separate literal.
	 */
	public static final int ELEMENT_NOTIFICATION_DIVIDER_ACHIEVEMENT_BG_COLOR = 0xFFFFC04C;
	public static final int ELEMENT_NOTIFICATION_DIVIDER_SAVE_GAME_BG_COLOR = 0xFF488EE7;
	public static final int ELEMENT_NOTIFICATION_DIVIDER_HIGHSCORE_BG_COLOR = 0xFFFF7F2A;
	/**
	 * This notification background equals ELEMENT_TOPBAR_MENU_BG_COLOR;
	 * ELEMENT_GROUP_HEADER_BG_COLOR uses the same RGB at alpha 0xE6 (230 of 255, about 90%).
	 */
	public static final int ELEMENT_NOTIFICATION_BG_COLOR = 0xFF1A1A1A;

	// Element:Topbar
	public static final String ELEMENT_TOPBAR_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_TOPBAR_FONT_SIZE = 22;
	public static final int ELEMENT_TOPBAR_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_TOPBAR_FONT_COLOR = 0xFFFFFFFF;
	public static final int ELEMENT_TOPBAR_ALIGNMENT = Gravity.CENTER;
	/**
	 * The top-bar background equals ELEMENT_SEGMENTED_DIVIDER_BG_COLOR.
	 * ELEMENT_PROFILE_HEADER_BG_COLOR is the invite-normal RGB at alpha 0xE6 (about 90%).
	 */
	public static final int ELEMENT_TOPBAR_BG_COLOR = 0xFF2A3B45;

	// Element:Topbar:Menu
	public static final String ELEMENT_TOPBAR_MENU_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_TOPBAR_MENU_FONT_SIZE = 22;
	public static final int ELEMENT_TOPBAR_MENU_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_TOPBAR_MENU_FONT_COLOR = 0xFFFFFFFF;
	/**
	 * The top-bar menu keeps the top bar's size 22 and white text, but uses the darker 0xFF1A1A1A
	 * background and declares no alignment.
	 */
	public static final int ELEMENT_TOPBAR_MENU_BG_COLOR = 0xFF1A1A1A;

	// Element:Settings
	public static final int ELEMENT_SETTINGS_BG_COLOR = 0xFFFFFFFF;

	// Text:Settings:Item:Normal
	public static final String TXT_SETTINGS_ITEM_NORMAL_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_SETTINGS_ITEM_NORMAL_FONT_SIZE = 14;
	public static final int TXT_SETTINGS_ITEM_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * Settings item text uses 0xFF9EA6B2 at size 14. The post-field normal text uses the same
	 * color at size 18.
	 */
	public static final int TXT_SETTINGS_ITEM_NORMAL_FONT_COLOR = 0xFF9EA6B2;
	public static final int TXT_SETTINGS_ITEM_NORMAL_ALIGNMENT = Gravity.LEFT;

	// Element:Settings:Box
	public static final int ELEMENT_SETTING_BOX_BG_COLOR = 0xFFFFFFFF;

	// Element:Welcome
	public static final int ELEMENT_WELCOME_BG_COLOR = 0xFFF6F6F6;

	// Element:Target-Box
	public static final int ELEMENT_TARGET_BOX_BG_COLOR = 0xFFF6F6F6;

	// Text:InputField:Normal
	public static final String TXT_INPUTFIELD_NORMAL_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_NORMAL_FONT_SIZE = 16;
	public static final int TXT_INPUTFIELD_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INPUTFIELD_NORMAL_FONT_COLOR = 0xFF333333;
	public static final int TXT_INPUTFIELD_NORMAL_ALIGNMENT = Gravity.LEFT;

	// Text:InputField:Hint
	public static final String TXT_INPUTFIELD_HINT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_HINT_FONT_SIZE = 16;
	public static final int TXT_INPUTFIELD_HINT_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * Hint text uses the same 0xFF786950 as link and timestamp text.
	 */
	public static final int TXT_INPUTFIELD_HINT_FONT_COLOR = 0xFF786950;
	public static final int TXT_INPUTFIELD_HINT_ALIGNMENT = Gravity.LEFT;

	// Text:InputField:Error-Hint
	public static final String TXT_INPUTFIELD_ERROR_HINT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_ERROR_HINT_FONT_SIZE = 12;
	public static final int TXT_INPUTFIELD_ERROR_HINT_FONT_WEIGHT = Typeface.NORMAL;
	/**
	 * The error-hint and error sets share size 12 and color 0xFFFA5A59, which also serves as
	 * ELEMENT_NO_CONNECTION_BAR_BG_COLOR.
	 */
	public static final int TXT_INPUTFIELD_ERROR_HINT_FONT_COLOR = 0xFFFA5A59;
	public static final int TXT_INPUTFIELD_ERROR_HINT_ALIGNMENT = Gravity.LEFT;
	/**
	 * Only the error-hint set gives a background; 0xFFF6F6F6 is also the welcome and target-box
	 * background.
	 */
	public static final int TXT_INPUTFIELD_ERROR_HINT_BG_COLOR = 0xFFF6F6F6;

	// Text:InputField:Error
	public static final String TXT_INPUTFIELD_ERROR_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_ERROR_FONT_SIZE = 12;
	public static final int TXT_INPUTFIELD_ERROR_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INPUTFIELD_ERROR_FONT_COLOR = 0xFFFA5A59;
	public static final int TXT_INPUTFIELD_ERROR_ALIGNMENT = Gravity.LEFT;

	// Text:InputField:Title
	public static final String TXT_INPUTFIELD_TITLE_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_TITLE_FONT_SIZE = 14;
	public static final int TXT_INPUTFIELD_TITLE_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INPUTFIELD_TITLE_FONT_COLOR = 0xFF323945;
	public static final int TXT_INPUTFIELD_TITLE_ALIGNMENT = Gravity.LEFT;

	// Text:InputField:Subject
	public static final String TXT_INPUTFIELD_SUBJECT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_SUBJECT_FONT_SIZE = 14;
	public static final int TXT_INPUTFIELD_SUBJECT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INPUTFIELD_SUBJECT_FONT_COLOR = 0xFF323945;
	public static final int TXT_INPUTFIELD_SUBJECT_ALIGNMENT = Gravity.LEFT;

	// Text:InputField:Post-Normal
	public static final String TXT_INPUTFIELD_POST_NORMAL_FONT = SDK_DEFAULT_FONT;
	/**
	 * The post field's normal and hint text share size 18. The hint uses 0xFFCFD3D9, whose
	 * channels (207, 211, 217) are each higher than the normal text's 0xFF9EA6B2 (158, 166, 178).
	 */
	public static final int TXT_INPUTFIELD_POST_NORMAL_FONT_SIZE = 18;
	public static final int TXT_INPUTFIELD_POST_NORMAL_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INPUTFIELD_POST_NORMAL_FONT_COLOR = 0xFF9EA6B2;
	public static final int TXT_INPUTFIELD_POST_NORMAL_BG_COLOR = 0xFFFFFFFF;

	// Text:InputField:Post-Hint
	public static final String TXT_INPUTFIELD_POST_HINT_FONT = SDK_DEFAULT_FONT;
	public static final int TXT_INPUTFIELD_POST_HINT_FONT_SIZE = 18;
	public static final int TXT_INPUTFIELD_POST_HINT_FONT_WEIGHT = Typeface.NORMAL;
	public static final int TXT_INPUTFIELD_POST_HINT_FONT_COLOR = 0xFFCFD3D9;
	public static final int TXT_INPUTFIELD_POST_HINT_ALIGNMENT = Gravity.LEFT;
	public static final int TXT_INPUTFIELD_POST_HINT_BG_COLOR = 0xFFFFFFFF;

	// Element:Dividers
	public static final int ELEMENT_DIVIDERS_BG_COLOR = 0xFFBDA987;

	// Element:Dividers:Or
	public static final String ELEMENT_DIVIDERS_OR_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_DIVIDERS_OR_FONT_SIZE = 16;
	public static final int ELEMENT_DIVIDERS_OR_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_DIVIDERS_OR_FONT_COLOR = 0xFFCFD3D9;
	public static final int ELEMENT_DIVIDERS_OR_ALIGNMENT = Gravity.CENTER;
	public static final int ELEMENT_DIVIDERS_OR_BG_COLOR = 0xFFCFD3D9;

	// Text:No-Connection:Bar
	public static final String ELEMENT_NO_CONNECTION_BAR_FONT = SDK_DEFAULT_FONT;
	public static final int ELEMENT_NO_CONNECTION_BAR_FONT_SIZE = 14;
	public static final int ELEMENT_NO_CONNECTION_BAR_FONT_WEIGHT = Typeface.NORMAL;
	public static final int ELEMENT_NO_CONNECTION_BAR_FONT_COLOR = 0xFFFFFFFF;
	public static final int ELEMENT_NO_CONNECTION_BAR_ALIGNMENT = Gravity.CENTER;
	/**
	 * The no-connection bar places white, centered text at size 14 on 0xFFFA5A59.
	 */
	public static final int ELEMENT_NO_CONNECTION_BAR_BG_COLOR = 0xFFFA5A59;

	// Element:Dashboard:Center-Container
	public static final int BTN_DASHBOARD_BOX_NORMAL_BG_COLOR = 0xFFFFFFFF;
	/**
	 * A selected dashboard box differs from a normal one only by its 0xFFF6F6F6 background; both
	 * center on both axes.
	 */
	public static final int BTN_DASHBOARD_BOX_SELECTED_BG_COLOR = 0xFFF6F6F6;
	public static final int BTN_DASHBOARD_BOX_NORMAL_ALIGNMENT = Gravity.CENTER;
	public static final int BTN_DASHBOARD_BOX_SELECTED_ALIGNMENT = Gravity.CENTER;

	// Element:Dashboard:Border
	public static final int BTN_DASHBOARD_DIVIDER_BG_COLOR = 0xFFCFD3D9;

	// Element:Separator
	public static final int ELEMENT_SEPARATOR_BG_COLOR = 0xFFBDA987;

	// Element:Segmented:Divider
	public static final int ELEMENT_SEGMENTED_DIVIDER_BG_COLOR = 0xFF2A3B45;

	// Element:List:Even
	public static final int ELEMENT_LIST_EVEN_BG_COLOR = 0x33CFA358;

	// Element:List-Item:Disabled
	public static final int ELEMENT_LIST_ITEM_DISABLED_BG_COLOR = 0x80EAEDF1;

	// Element:List-Item:Highlighted
	public static final int ELEMENT_LIST_ITEM_HIGHLIGHTED_BG_COLOR = 0x3FB49978;

	// Element:List-Item:Normal
	public static final int ELEMENT_LIST_ITEM_NORMAL_BG_COLOR = 0x00000000;

	// Element:Terms-And-Conditions-Box
	public static final int ELEMENT_TERMS_AND_CONDITIONS_BOX_BG_COLOR = 0xFFFFFFFF;


	/**
	 * This field's name matches the string held by SDK_DEFAULT_FONT. Every *_FONT field stores
	 * that string itself, not this field's value, and nothing in this class resolves the name to a
	 * Typeface.
	 */
	public static final String DEFAULT_FONT = "PALAMECIA";
	/**
	 * A second font name, stored as a plain string that contains spaces. No field in this class
	 * refers to it.
	 */
	public static final String RU_DEFAULT_FONT = "OPEN SANS EXTRA BOLD";

}
