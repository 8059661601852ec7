package app.core.main.config;

/**
 * The app's mutable globals, filled at start (channel, version) and by the page (registration id).
 * The server addresses are placeholders; runs and tests point them at this machine.
 */
public final class AppConstants {

    /**
     * These stay empty, or 0 for versionCode, until start-up fills them, so earlier reads see only
     * the defaults.
     */
    public static String channel = "";
    public static String versionName = "";
    public static int versionCode;
    public static String packageName = "com.dorvotro.yuxin";
    public static String wxAppId = "wx0000000000000000";
    public static String WX_APP_SECRET = "";
    /**
     * Empty until the page supplies it.
     */
    public static String registrationId = "";
    /** The page the main screen opens. */
    public static String defaultUrl = "https://service.example/app/index.html";
    /** Signalling socket; the short user id is appended. */
    public static String WS_URL = "wss://service.example/ws/";
    public static int NOTIFICATION_ID = 1001;
    /**
     * Same text as packageName but a separate field. Changing one leaves the other as it was.
     */
    public static String PACKAGE_NAME = "com.dorvotro.yuxin";
    /** Answers {version, loadurl} for the update check. */
    public static String UPDATE_URL = "https://service.example/app/version";
    public static String STS_TOKEN_URL = "https://service.example/oss/sts";
    public static String UPLOAD_AUDIO_URL = "https://service.example/upload/audio";
    /** Order tracking: the user's terminal ({code:200,data:{sid,tid}}), an order's track, its report. */
    public static String CREATE_TERMINAL_URL = "https://service.example/track/terminal/create";
    /**
     * The terminal query pairs with the create address above. Both answer about the signed-in
     * user's terminal.
     */
    public static String QUERY_TERMINAL_URL = "https://service.example/track/terminal/query";
    public static String ORDER_TRACK_URL = "https://service.example/track/order";
    public static String SAVE_TRACK_URL = "https://service.example/track/save";
    /** The map service's track query and its key. */
    public static String TRACK_QUERY_URL = "https://track.example/v1/track/terminal/trsearch";
    public static String TRACK_SERVICE_KEY = "";
    /** Aliyun OSS endpoint and bucket of the video and audio uploads. */
    public static String OSS_ENDPOINT = "https://oss.service.example";
    public static String OSS_BUCKET = "demo-bucket";
}
