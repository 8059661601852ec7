package app.liveness.support.util;

import android.content.Context;
import android.provider.Settings;

/** Device id for the face detector, and the best face image of the last face check. */
public class LivenessUtil {

    /** JPEG of the best frame, set when a face check succeeds. */
    public static byte[] bestImage;

    public static String getDeviceId(Context context) {
        // On Android 8 and later the value differs per app signing key and per user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
