package cn.jiguang.commons.device;

import java.lang.reflect.Method;

/** Reads system properties through android.os.SystemProperties. */
public final class SystemProperties {

    /** The property's value, or "" when it is absent or cannot be read. */
    public static String getProperty(String key) {
        try {
            // The class is not public API, so it is reached by reflection.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }
}
