// Stand-in for the permission library's settings (obfuscated name, not on Maven Central).
package d.h.d;

public final class m0 {

    public static boolean debugMode;

    /** Turns the library's debug checks on or off. */
    public static void a(boolean debug) {
        debugMode = debug;
    }
}
