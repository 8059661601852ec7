package app.core.prefs;

import com.tencent.mmkv.MMKV;

/**
 * The app's one key-value store. The code reaches it under four accessor names; all return the
 * same MMKV instance, so a value written through one is read through the others.
 */
public final class AppPrefs {

    private static final AppPrefs INSTANCE = new AppPrefs();

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    public MMKV getPrefs() {
        // MMKV must be initialized before the first call here.
        return MMKV.defaultMMKV();
    }

    /**
     * The three names below are aliases of getPrefs, kept so that existing callers work.
     */
    public MMKV getPreferences() {
        return getPrefs();
    }

    public MMKV getStore() {
        return getPrefs();
    }

    public MMKV getStorage() {
        return getPrefs();
    }
}
