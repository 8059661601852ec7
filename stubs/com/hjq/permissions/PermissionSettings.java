// Stand-in for the permission library's settings (com.hjq.permissions, not on Maven Central).
package com.hjq.permissions;

public final class PermissionSettings {

    public static boolean debugMode;

    /** Turns the library's debug checks on or off. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
