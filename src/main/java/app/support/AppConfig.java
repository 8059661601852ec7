/*
 * Exposes fixed build settings as static getters that return constants: build type, server base
 * address, package id, version code and name, and two flags that are both off.
 */
package app.support;

public final class AppConfig {

    public static String getBuildType() {
        return "release";
    }

    public static String getBaseUrl() {
        return "https://www.baidu.com/";
    }

    public static String getPackageName() {
        return "com.dorvotro.yuxin";
    }

    public static int getVersionCode() {
        return 206;
    }

    public static String getVersionName() {
        return "1.6.1";
    }

    /**
     * Always false, so CrashHandler never opens CrashActivity.
     */
    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isLoggingEnabled() {
        return false;
    }
}
