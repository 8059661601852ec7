// Stand-in for the analytics SDK's start (obfuscated name, not on Maven Central). Sends nothing.
package d.h.f;

import android.app.Application;

public final class b_2 {

    public static Application application;

    /** Starts the SDK for the application. */
    public static void c(Application app) {
        application = app;
    }
}
