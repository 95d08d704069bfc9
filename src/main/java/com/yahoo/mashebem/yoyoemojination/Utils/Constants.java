/*
 * Holds shared string and int constants for the app: link bases, request and notification keys,
 * regex patterns for colon-delimited tokens, SQL fragments that are joined into SQLite statements,
 * permission request codes and ad unit ids.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public class Constants {

    public static final String PAGE_LINK = "https://links.example";
    public static final String DOMAIN_LINK = "https://site.example";
    public static final String LINK = "https://play.google.com/store/apps/details?id=com.yahoo.mashebem.yoyoemojination";
    public static final String LOGO_REQ = "request_logo";
    public static final String TALKEY_REQ = "request_talkey";
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    /**
     * Used as a regex, the group captures one or two digits just before a colon, so in "7:" it
     * captures 7; a search in "123:" matches only "23:".
     */
    public static final String COMPILE_EMOJI = "(\\d\\d?):";
    public static final String COMPILE_BIT = ":bit_(\\d\\d?):";
    /**
     * In ":temp_5:" the group captures 5; three-digit numbers never match because of the leading
     * colon.
     */
    public static final String COMPILE_TALKEY = ":temp_(\\d\\d?):";
    /**
     * Unlike COMPILE_MAP_FULL this needs no closing colon, so it also matches the start of
     * ":map_12:".
     */
    public static final String COMPILE_MAP = ":map_(\\d\\d?)";
    public static final String COMPILE_MAP_FULL = ":map_(\\d\\d?):";
    public static final String CONTACT = "contact";
    /**
     * The leading comma lets a scheme be found where it follows a comma in comma-joined text.
     */
    public static final String HTTPS_COMA = ",https://";
    public static final String HTTP_COMA = ",http://";
    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";
    public static final String REPORT_COMMENT = "report_comment";
    public static final String REPORT_POST = "report_post";
    public static final String REFERRAL = "referral";
    public static final int STICKER_BTN_HALF_SIZE = 30;
    public static final String REYOYO = "reyoyo";
    public static final String CHALLENGE_POST = "challenger";
    public static final String SPONSOR_POST = "add challenge";
    /**
     * Android passes the request code back with the permission result, so this and
     * VERIFY_PERMISSIONS_REQUEST must differ to tell the two results apart.
     */
    public static final int RequestPermissionsCode = 1;
    public static final String WALKEY = "walkey";
    public static final String TALKEY = "talkey";
    public static final String REQ_NULL = "Request not valid";
    public static final String REQ = "Request";
    public static final String AD = "Ad";
    public static final String NOTETARGET = "NOTETARGET";
    /**
     * Numbers kept as strings so they can be compared or stored as text without conversion.
     */
    public final static String NUM_0 = "0";
    public final static String NUM_8 = "8";
    public final static String NUM_5 = "5";
    public final static String NUM_11 = "11";
    public final static String NUM_1 = "1";
    public final static String NUM_2 = "2";
    public final static String NUM_3 = "3";
    public final static String NUM_4 = "4";
    public final static String NUM_6 = "6";
    public final static String NUM_7 = "7";
    public static final String DOUBLE_LIKES = "double_likes";
    public static final String SINGLE_LIKES = "single_likes";
    /**
     * A code point near the top of the Basic Multilingual Plane's private use area, so a prefix
     * followed by it sorts after most strings that begin with that prefix.
     */
    public static final String FIRE_SEARCH = "\uF8FF";
    public static final String DEFAULT_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/toons%2Ftoon_heads%2Ftoon_head_default_icon.png?alt=media&token=YOUR_STORAGE_TOKEN";
    public static final String TALKEY_YOYO = "talkey yoyo";
    public final static String COMMENT_NOTE = "comment_notifications";
    public final static String MEN_NOTE = "mentioned_notifications";
    public final static String RATE_NOTE = "emoji_rating_notifications";
    public final static String VIO_NOTE = "violation_notifications";
    public final static String NON_VIO_NOTE = "non_violation_notifications";
    public final static String COMMENT_LIKE_NOTE = "comment_like_notifications";
    public final static String COMMENT_DOUBLE_LIKE_NOTE = "comment_double_like_notifications";
    public final static String REPIED_COMMENT_NOTE = "replied_comment_notifications";
    public final static String OTHER_COMMENT_NOTE = "others_comment_notifications";
    public final static String MEN_COMMENT_NOTE = "mentioned_comment_notifications";
    public final static String NON_VIO_COMMENT_NOTE = "non_violation_comment_notifications";

    /**
     * As a split regex it drops whitespace around each comma: "a , b,c" gives "a", "b" and "c".
     */
    public static final String SPLIT_ATOM = "\\s*,\\s*";
    public static final String SPACE_JAM = " ";
    public static final String BLANKO = "";
    public static final String COMMENT = "comment";
    /**
     * Closes a statement after a final column name; TEXT below is for columns that have more after
     * them.
     */
    public static final String TEXT_CLOSE = " TEXT);";
    public static final String ENTER = "\n";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * Joined with the fragments around it, CREATE_TABLE + "t" + OPEN_BLACKET + "_id" + INT_AUTO +
     * "c" + TEXT_CLOSE gives "CREATE TABLE IF NOT EXISTS t ( _id INTEGER PRIMARY KEY
     * AUTOINCREMENT, c TEXT);".
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    public static final String TEXT = " TEXT , ";
    /**
     * Ends a statement, so the blob column it follows must be the last one.
     */
    public static final String BLOB = " BLOB NOT NULL );";
    public static final String SEL_FROM = "SELECT * FROM ";
    public static final String DEL_FULL = "DELETE FROM ";
    public static final String FULL_FULL = ";";
    public static final String SAVED_RECYCLER_VIEW_STATUS_ID = "_id";
    public static final String PRIMARY_KEY = " INTEGER PRIMARY KEY, ";
    public static final String INT_AUTO = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    public static final String OPEN_BLACKET = " ( ";
    public static final String CLOSE_BLACKET = " ) ";
    /**
     * The "?" is bound from selection arguments rather than pasted into the SQL text.
     */
    public static final String EQUAL_TO = " = ?";
    public static final int VERIFY_PERMISSIONS_REQUEST = 33;
    public static final String RewardCode = "YOUR_REWARD_AD_UNIT_ID";
    public static final String FullCode = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String tempreward = "ca-app-pub-3940256099942544/5224354917";
    public static final String tempCode = "ca-app-pub-3940256099942544~3347511713";
    public static final String tempbanner = "ca-app-pub-3940256099942544/6300978111";
    public static final String livebanner = "YOUR_BANNER_AD_UNIT_ID";
    public static final String adCode = "YOUR_ADMOB_APP_ID";

}
