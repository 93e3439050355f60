/*
 * Collects the app's shared constants in one class: intent and preference keys, connection state
 * labels, date-time patterns, request and action codes, the integer command codes exchanged with
 * CoreService, sort orders, broadcast names and user-command values. All are compile-time
 * constants, so code that uses them gets the value copied in when it compiles.
 */
package org.ZALVEZA.ScrubDC.Utils;

public class Constants {
    public static final String QUICK_CONNECT_ADDRESS = "QUICK_CONNECT_ADDRESS";
    public static final String ID_OF_HUB_TO_CONNECT_TO = "ID_OF_HUB_TO_CONNECT_TO";

    /**
     * State labels are plain strings, so any check against them compares text and is
     * case-sensitive under String.equals.
     */
    public static final String STATE_CONNECTING = "Connecting";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_DISCONNECTED = "Disconnected";

    /**
     * Read as SimpleDateFormat patterns, HH is the hour from 00 to 23, mm the minutes and ss the
     * seconds. The long form adds day, month and four-digit year in dd/MM/yyyy order.
     */
    public static final String DATE_TIME_DEFAULT_LONG_DISPLAY = "HH:mm:ss dd/MM/yyyy";
    public static final String DATE_TIME_DEFAULT_SHORT_DISPLAY = "HH:mm:ss";
    public static final int CHAT_VIEW_MAX_CHAT_LINES = 250;

    /**
     * Every preference key here starts with general_. Note that SETTINGS_SHARE_SIZE_FINAL holds
     * general_fake_share_size, while general_share_size belongs to SETTINGS_GENERAL_SHARE.
     */
    public static final String SETTINGS_DESCRIPTION = "general_description";
    public static final String SETTINGS_USERNAME = "general_nick";
    public static final String SETTINGS_EMAIL = "general_email";
    public static final String SETTINGS_GENERAL_SHARE = "general_share_size";
    public static final String SETTINGS_DARK_THEME = "general_dark_theme";
    public static final String SETTINGS_FAKE_SHARE = "general_fake_share";
    public static final String SETTINGS_SHARE_SIZE_FINAL = "general_fake_share_size";
    public static final String SETTINGS_TAG = "general_tag";
    public static final String SETTINGS_VAL_1 = "general_val1";
    public static final String SETTINGS_VAL_2 = "general_val2";
    public static final String SETTINGS_JOINS = "general_joins";
    public static final String SETTINGS_PARTS = "general_parts";
    public static final String SETTINGS_SHOW_TIMESTAMP = "general_show_timestamp";
    public static final String SETTINGS_IGNORE = "general_ignore";
    public static final String SETTINGS_TIMESTAMP_FORMAT = "general_timestamp_format";
    public static final String SETTINGS_IS_ME = "general_is_me";
    public static final String SETTINGS_IP = "general_ip";
    public static final String SETTINGS_HUB_NAME = "general_hub_name";
    public static final String SETTINGS_HUB_ID = "general_hub_id";
    public static final String SETTINGS_ACTIVITY_PREFIX = "settings_";
    public static final String TIMESTAMP_ACTIVITY_PREFIX = "timestamp_";

    /**
     * The timestamp option keys are short lowercase strings without a shared prefix, unlike the
     * general_ settings keys.
     */
    public static final String TIMESTAMP_INCLUDE_DATE = "include_date";
    public static final String TIMESTAMP_INCLUDE_TIME = "include_time";
    public static final String TIMESTAMP_INCLUDE_AMPM = "include_am_pm";
    public static final String TIMESTAMP_USE_24_HR = "use_24hr";
    public static final String TIMESTAMP_INCLUDE_IP = "include_ip";
    public static final String TIMESTAMP_EXAMPLE = "example";
    public static final String TIMESTAMP_DATE_FORMAT = "date_format";
    public static final String TIMESTAMP_TIME_FORMAT = "time_format";

    public static final String REQUEST_CODE = "REQUEST_CODE";

    /**
     * Request codes and action codes are separate groups that reuse the values 1 and 2. A value
     * therefore has meaning only together with the key it is stored under.
     */
    public static final int INTENT_FAVOURITE_ACTIVITY_REQUEST_START = 1;
    public static final int INTENT_FAVOURITE_ACTIVITY_REQUEST_MAIN = 2;
    public static final int INTENT_KEY_ACTION_NEW_HUB = 1;
    public static final int INTENT_KEY_ACTION_EDIT_HUB = 2;
    public static final String INTENT_KEY_HUB_ID = "HUB_ID";
    public static final String INTENT_KEY_ACTION = "ACTION";

    public static final String FAVOURITES_FIRST_TIME = "FIRST_TIME";

    public static final String INTENT_PM = "INTENT_FOR_PM";

    public static final String INTENT_HUBS_UPDATE = "HUBS_UPDATE";

    /**
     * Message codes for the Messenger protocol: the HUB_ codes are the commands CoreService's
     * handler switches on, and the CONNECTION_ codes form a second set. Values 1 to 18 are each
     * used once, with SEND_RAW_MESSAGE taking 18 out of order. Because the HUB_ codes are switch
     * case labels, giving two of them the same value would stop CoreService compiling.
     */
    public static final int MESSAGE_TYPE_HUB_REGISTER_HANDLER = 1;
    public static final int MESSAGE_TYPE_HUB_DEREGISTER_HANDLER = 2;
    public static final int MESSAGE_TYPE_HUB_START_CONNECTION = 3;
    public static final int MESSAGE_TYPE_HUB_SEND_MESSAGE = 4;
    public static final int MESSAGE_TYPE_HUB_SEND_RAW_MESSAGE = 18;
    public static final int MESSAGE_TYPE_CONNECTION_ADD_TEXT = 5;
    public static final int MESSAGE_TYPE_CONNECTION_NEEDS_PASSWORD = 6;
    public static final int MESSAGE_TYPE_CONNECTION_STATE_CHANGE = 7;
    public static final int MESSAGE_TYPE_CONNECTION_TITLE_CHANGE = 8;
    public static final int MESSAGE_TYPE_CONNECTION_USER_UPDATE = 9;
    public static final int MESSAGE_TYPE_CONNECTION_OP_LIST = 10;
    public static final int MESSAGE_TYPE_CONNECTION_IP_LIST = 11;
    public static final int MESSAGE_TYPE_CONNECTION_PRIVATE_MESSAGE = 12;
    public static final int MESSAGE_TYPE_HUB_STOP_CONNECTION = 13;
    public static final int MESSAGE_TYPE_HUB_RECONNECT = 14;
    public static final int MESSAGE_TYPE_HUB_SUBMIT_PASSWORD = 15;
    public static final int MESSAGE_TYPE_HUB_SEND_PRIVATE_MESSAGE = 16;
    public static final int MESSAGE_TYPE_CONNECTION_USER_COMMAND = 17;

    /**
     * Each of the two sort keys, user and share, gets an ascending and a descending code.
     */
    public static final int SORT_TYPE_USER_ASC = 1;
    public static final int SORT_TYPE_USER_DESC = 2;
    public static final int SORT_TYPE_SHARE_ASC = 3;
    public static final int SORT_TYPE_SHARE_DESC = 4;

    public static final int DEFAULT_PORT = 411;

    /**
     * Broadcast names are bare strings without a package prefix. BROADCAST_UN_IGNORE_USER's value
     * is UNIGNORE_USER, with no middle underscore.
     */
    public static final String BROADCAST_TITLE_UPDATE = "TITLE_UPDATE";
    public static final String BROADCAST_INTENT_RECEIVED = "INTENT_RECEIVED";
    public static final String BROADCAST_NEW_TITLE = "NEW_TITLE";
    public static final String BROADCAST_NEW_PM_TAB = "NEW_PM_TAB";
    public static final String BROADCAST_MENU_UPDATE = "MENU_UPDATE";
    public static final String BROADCAST_USERNAME_TAPPED = "USERNAME_TAPPED";
    public static final String BROADCAST_SEND_PM = "SEND_PM";
    public static final String BROADCAST_OPEN_PM = "OPEN_PM";
    public static final String BROADCAST_USER_UPDATE = "USER_UPDATE";
    public static final String BROADCAST_IGNORE_USER = "IGNORE_USER";
    public static final String BROADCAST_UN_IGNORE_USER = "UNIGNORE_USER";
    public static final String BROADCAST_NOTIFICATION_PRIVATE_MESSAGE = "NOTIFICATION_PM";
    public static final String BROADCAST_REQUEST_PASSWORD = "REQUEST_PASSWORD";
    public static final String BROADCAST_SUBMIT_PASSWORD = "SUBMIT_PASSWORD";
    public static final String BROADCAST_CANCEL_PASSWORD = "CANCEL_PASSWORD";
    public static final String BROADCAST_SERVER_ID = "SERVER_ID";

    /** User command contexts and types **/
    public static final int USC_CONTEXT_HUB = 1;
    /**
     * Context values are distinct powers of two, so several can be OR-ed into one int. For
     * example, hub plus user is 1 | 2 = 3, and user is present when (value & USC_CONTEXT_USER) !=
     * 0.
     */
    public static final int USC_CONTEXT_USER = 2;
    public static final int USC_CONTEXT_SEARCH = 4;
    public static final int USC_CONTEXT_FILE_LIST = 8;

    /**
     * Type codes are plain values rather than bit flags, with 255 for erase set apart from 0 to 2.
     */
    public static final int USC_TYPE_SEPARATOR = 0;
    public static final int USC_TYPE_RAW = 1;
    public static final int USC_TYPE_RAW_NICK_LIMITED = 2;
    public static final int USC_TYPE_ERASE = 255;

}
