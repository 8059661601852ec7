/*
 * Reads device and locale details from the platform and packs brand, model, OS release and app
 * version into one JSON string. It also parses time text into epoch milliseconds.
 */
package app.support;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.main.config.AppConstants;

public class DeviceInfo {
    public static long parseTimeMillis(String timeStr, String format) {
        // Uses the default locale and time zone; text that does not match the format gives 0
        // instead of an exception.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long timeMillis;
        try {
            timeMillis = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            timeMillis = 0;
        }
        return timeMillis;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BRAND", getBrand());
            jsonObject.put("MODEL", getModel());
            jsonObject.put("RELEASE", getOsRelease());
            // The version comes from AppConstants, not from AppConfig.
            jsonObject.put("appVersion", AppConstants.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty string tells the caller the JSON could not be built.
            return "";
        }
        return jsonObject.toString();
    }
}
