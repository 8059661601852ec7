/*
 * Persists the liveness sample's settings in the app's default SharedPreferences and turns them
 * back into SDK config objects. Threshold configs are stored as Gson JSON strings. When a key is
 * missing or its JSON is malformed, the getter falls back to a freshly built default. Timeouts are
 * stored as longs, flags as booleans, and action sequences as integers joined by the separator.
 * Every accessor goes through the static preference handle, so init must run first or the calls
 * throw NullPointerException. splitWorker, splitStringWorker, join and convertIntegerListToArray
 * convert between stored strings and sequences.
 */
package com.sensetime.liveness.sample.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ColorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DefakeConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.LivenessConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.MotionConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.OnlineConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.QualityConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.SilentConfig;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceUtil {

    /**
     * Separator between integers in stored sequences; reading and writing share it. If it changed,
     * a previously saved "1;2" would reach Integer.parseInt whole and fail.
     */
    public static final char SEPARATOR = ';';

    /**
     * Each value is read and written under one key. The string values, not the constant names,
     * locate existing saved data, and some of them differ from their constant's name.
     */
    public static final String KEY_THRESHOLD_CONFIG = "key_threshold_config";
    public static final String KEY_TIMEOUT = "key_timeout";
    public static final String KEY_MOTION_TIMEOUT = "key_motion_timeout";
    public static final String KEY_SEQUENCE = "key_sequence";
    public static final String KEY_COLOR_SEQUENCE = "key_color_sequence";
    public static final String KEY_SEQUENCE_AMOUNT_INDEX = "key_random_sequence_size";
    public static final String KEY_LIMIT_SEQUENCE_AMOUNT = "key_limit_sequence_amount";
    public static final String KEY_RANDOM_SEQUENCE = "key_random_sequence";
    public static final String KEY_ROOT_FILE_PATH = "KEY_ROOT_FILE_PATH";
    public static final String KEY_ONLINE_URL = "KEY_SAVE_DEFAKE_URL";
    public static final String KEY_THRESHOLD_DEFAKE_CONFIG = "KEY_THRESHOLD_DEFAKE_CONFIG";
    public static final String KEY_THRESHOLD_ONLINE_CONFIG = "KEY_THRESHOLD_ONLINE_CONFIG";

    public static final String KEY_LIVENESS_THRESHOLD_CONFIG = "KEY_LIVENESS_THRESHOLD_CONFIG";
    public static final String KEY_SILENT_THRESHOLD_CONFIG = "KEY_SILENT_THRESHOLD_CONFIG";
    public static final String KEY_COLOR_THRESHOLD_CONFIG = "KEY_COLOR_THRESHOLD_CONFIG";

    public static final String KEY_LICENSE_PATH = "key_license_path";

    /**
     * Shared handle assigned by init; it stays null until then.
     */
    public static SharedPreferences mPreferences = null;
    /**
     * Evaluates to "1;2;4;8". The leading empty string makes every + a string concatenation;
     * without it, 1 + ';' would be int addition.
     */
    public static final String DEFAULT_SEQUENCE = "" +
            1 + SEPARATOR +
            2 + SEPARATOR +
            4 + SEPARATOR +
            8;


    public static void init(Context context) {

        // Uses the default preferences file of the given context, which any other code reading
        // default shared preferences also sees.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public static boolean setLimitSequenceAmountEnable(boolean enable) {

        // commit writes synchronously and returns whether the write succeeded; most setters below
        // use apply and return nothing.
        return mPreferences.edit().putBoolean(KEY_LIMIT_SEQUENCE_AMOUNT, enable).commit();
    }

    public static boolean setRandomSequence(boolean enable) {
        // Same synchronous commit semantics, returning the write's success.
        return mPreferences.edit().putBoolean(KEY_RANDOM_SEQUENCE, enable).commit();
    }

    public static boolean isLimitSequenceAmount() {
        // False when the flag has never been saved.
        return mPreferences.getBoolean(KEY_LIMIT_SEQUENCE_AMOUNT, false);
    }

    public static boolean isRandomSequence() {
        return mPreferences.getBoolean(KEY_RANDOM_SEQUENCE, false);
    }

    public static boolean setSequenceAmountIndex(int amountIndex) {


        // Stored as given, with no range check; the getter returns 0 when nothing is saved.
        return mPreferences.edit().putInt(KEY_SEQUENCE_AMOUNT_INDEX, amountIndex).commit();
    }

    public static int getSequenceAmountIndex() {

        return mPreferences.getInt(KEY_SEQUENCE_AMOUNT_INDEX, 0);
    }

    /**
     * 读取是否使能阈值
     */
    public static QualityConfig getQualityConfig() {
        QualityConfig qualityConfig;
        // An empty default marks a config that was never saved, so the builder path runs.
        String jsonString = mPreferences.getString(KEY_THRESHOLD_CONFIG, "");

        if (TextUtils.isEmpty(jsonString)) {
            // Default config with every allow flag set to true.
            qualityConfig = new QualityConfig.Builder().setAllowEyeClose(true).setAllowHeadTilted(true).setAllowBrowOcclusion(true).setAllowMouthOcclusion(true).setAllowEyeOcclusion(true).setAllowMultiTarget(true).setAllowMouthOpen(true).setAllowFaceMask(true).build();
        } else {

            try {
                // Malformed JSON raises JsonSyntaxException; the trace is only printed, and the
                // same all-allowed config is returned.
                qualityConfig = new Gson().fromJson(jsonString, QualityConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                qualityConfig = new QualityConfig.Builder().setAllowEyeClose(true).setAllowHeadTilted(true).setAllowBrowOcclusion(true).setAllowMouthOcclusion(true).setAllowEyeOcclusion(true).setAllowMultiTarget(true).setAllowMouthOpen(true).setAllowFaceMask(true).build();
            }
        }

        return qualityConfig;
    }

    /**
     * 配置是否使能阈值检测
     */
    public static void setQualityConfig(QualityConfig qualityInfo) {

        // apply updates the in-memory map at once, so a following get sees the new value; the disk
        // write happens in the background.
        mPreferences.edit().putString(KEY_THRESHOLD_CONFIG, new Gson().toJson(qualityInfo)).apply();
    }


    /**
     * 读取在线检测接口
     */
    public static String getOnlineUrl() {
        // The url saved by the online settings tab, without a trailing "/" before "/v2/...".
        String url = mPreferences.getString(KEY_ONLINE_URL, "https://online.example/kliveness");
        // Strips exactly one trailing slash: "host/path/" gives "host/path", while "host/path//"
        // keeps one slash.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * 读取离线检测阈值设置
     */
    public static LivenessConfig getLivenessConfig() {
        LivenessConfig livenessConfig;
        String jsonString = mPreferences.getString(KEY_LIVENESS_THRESHOLD_CONFIG, "");

        // Same empty-or-malformed fallback as getQualityConfig, but using the builder's own
        // defaults.
        if (TextUtils.isEmpty(jsonString)) {
            livenessConfig = new LivenessConfig.Builder().build();
        } else {

            try {
                livenessConfig = new Gson().fromJson(jsonString, LivenessConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                livenessConfig = new LivenessConfig.Builder().build();
            }
        }

        return livenessConfig;
    }

    /**
     * 读取静默检测阈值设置
     */
    public static SilentConfig getSilentConfig() {
        SilentConfig silentConfig;
        String jsonString = mPreferences.getString(KEY_SILENT_THRESHOLD_CONFIG, "");

        // Same fallback pattern, using SilentConfig's builder defaults.
        if (TextUtils.isEmpty(jsonString)) {
            silentConfig = new SilentConfig.Builder().build();
        } else {

            try {
                silentConfig = new Gson().fromJson(jsonString, SilentConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                silentConfig = new SilentConfig.Builder().build();
            }
        }

        return silentConfig;
    }

    /**
     * 配置在线检测阈值设置
     */
    public static void setOnlineConfig(OnlineConfig onlineConfig) {
        // Serialized with Gson and read back by getOnlineConfig under the same key.
        mPreferences.edit().putString(KEY_THRESHOLD_ONLINE_CONFIG, new Gson().toJson(onlineConfig)).apply();
    }

    public static OnlineConfig getOnlineConfig() {
        OnlineConfig onlineConfig;
        String jsonString = mPreferences.getString(KEY_THRESHOLD_ONLINE_CONFIG, "");
        // Same empty-or-malformed fallback, using OnlineConfig's builder defaults.
        if (TextUtils.isEmpty(jsonString)) {
            onlineConfig = new OnlineConfig.Builder().build();
        } else {

            try {
                onlineConfig = new Gson().fromJson(jsonString, OnlineConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                onlineConfig = new OnlineConfig.Builder().build();
            }
        }
        return onlineConfig;
    }


    /**
     * 配置离线检测阈值设置
     */
    public static void setLivenessConfig(LivenessConfig livenessConfig) {

        mPreferences.edit().putString(KEY_LIVENESS_THRESHOLD_CONFIG, new Gson().toJson(livenessConfig)).apply();
    }

    /**
     * 配置静默检测阈值设置
     */
    public static void setSilentConfig(SilentConfig silentConfig) {

        mPreferences.edit().putString(KEY_SILENT_THRESHOLD_CONFIG, new Gson().toJson(silentConfig)).apply();
    }

    /**
     * 配置动作间隔超时时间
     */
    public static void setMotionReadyTimeOutMillis(long timeout) {

        // The ready timeout is stored under KEY_TIMEOUT, so its getter must use that same key.
        mPreferences.edit().putLong(KEY_TIMEOUT, timeout).apply();
    }

    public static long getMotionReadyTimeOutMillis() {

        // The default comes from a MotionConfig built on each call, so it follows the SDK
        // builder's default rather than a constant here.
        return mPreferences.getLong(KEY_TIMEOUT, new MotionConfig.Builder().build().readyTimeoutMillis);
    }

    /**
     * 配置动作超时时间
     */
    public static void setMotionTimeOutMillis(long timeout) {

        mPreferences.edit().putLong(KEY_MOTION_TIMEOUT, timeout).apply();
    }

    public static long getMotionTimeOutMillis() {

        // Default taken from a freshly built MotionConfig, as for the ready timeout.
        return mPreferences.getLong(KEY_MOTION_TIMEOUT, new MotionConfig.Builder().build().motionTimeoutMillis);
    }


    /**
     * 读取动作序列
     */

    public static int[] getSequence() {

        // With nothing saved, this parses DEFAULT_SEQUENCE into {1, 2, 4, 8}. Passing false drops
        // empty segments.
        return splitWorker(mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE), SEPARATOR, false);
    }

    /**
     * 读取默认动作序列
     */
    public static int[] getDefaultSequences() {
            // Parses the constant on each call, so every caller gets its own new array.
            return splitWorker(DEFAULT_SEQUENCE, SEPARATOR, false);

    }
    /**
     * 保存动作序列
     */
    public static void setSequenceList(List<Integer> sequenceList) {


        // A list [1, 4, 8] is stored as "1;4;8". A null list throws NullPointerException in
        // convertIntegerListToArray, and a null element fails when unboxed.
        mPreferences.edit().putString(KEY_SEQUENCE, join(convertIntegerListToArray(sequenceList), SEPARATOR, 0, sequenceList.size())).apply();

    }

    /**
     * 保存颜色序列
     */
    public static void setColorSequenceList(List<Integer> sequenceList) {


        // Stored under its own key, apart from the motion sequence, in the same joined format.
        mPreferences.edit().putString(KEY_COLOR_SEQUENCE, join(convertIntegerListToArray(sequenceList), SEPARATOR, 0, sequenceList.size())).apply();

    }

    public static List<Integer> getSequenceList() {

        // List form of getSequence: same key, same default and same parsing.
        return splitStringWorker(mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE), SEPARATOR, false);
    }


    /**
     * Returns null for null and an empty list for "". Integer.parseInt does not trim, so a segment
     * with spaces or non-digits throws NumberFormatException.
     */
    public static List<Integer> splitStringWorker(String source, char separator, boolean isIncludeEmpty) {

        if (source == null) {
            return null;
        }

        int len = source.length();
        if (len == 0) {
            return new ArrayList<>();
        }

        List<Integer> values = new ArrayList<>();
        // match: 当前段已有非分隔符字符; lastMatch: 上一个字符是刚处理过的分隔符
        boolean match = false;
        boolean lastMatch = false;
        int start = 0;
        int i = 0;

        while (i < len) {

            // At a separator, the pending segment is emitted only if it holds characters. start
            // then moves past the separator, so "1;;2" gives [1, 2] when empties are excluded.
            if (source.charAt(i) == separator) {

                if (match || isIncludeEmpty) {
                    values.add(Integer.parseInt(source.substring(start, i)));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }

            lastMatch = false;
            match = true;
            i++;
        }

        // Emits the final segment, which has no separator after it; "1;2;4;8" adds 8 here. &&
        // binds tighter than ||, and after a trailing ';' in "1;2;" match is false, so nothing
        // more is added.
        if (match || isIncludeEmpty && lastMatch) {
            values.add(Integer.parseInt(source.substring(start, i)));
        }

        return values;
    }


    /**
     * 将分隔的字符串解析为整数数组
     */

    public static int[] splitWorker(String source, char separator, boolean isIncludeEmpty) {

        if (source == null) {
            return null;
        }

        int len = source.length();
        if (len == 0) {
            return new int[0];
        }

        // Scans exactly as splitStringWorker does. Values go into a list first because the count
        // is known only at the end, then are unboxed into an array of that exact size.
        List<Integer> values = new ArrayList<>();
        boolean match = false;
        boolean lastMatch = false;
        int start = 0;
        int i = 0;

        while (i < len) {

            if (source.charAt(i) == separator) {

                if (match || isIncludeEmpty) {
                    values.add(Integer.parseInt(source.substring(start, i)));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }

            lastMatch = false;
            match = true;
            i++;
        }

        if (match || isIncludeEmpty && lastMatch) {
            values.add(Integer.parseInt(source.substring(start, i)));
        }


        int[] array = new int[values.size()];
        for (int index = 0; index < values.size(); index++) {

            array[index] = values.get(index);
        }

        return array;
    }


    /**
     * Joins array elements from startIndex up to but not including endIndex. A null array gives
     * null, and an empty or reversed range gives "". An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String join(int[] array, char separator, int startIndex, int endIndex) {

        if (array == null) {
            return null;
        }

        int length = endIndex - startIndex;
        if (length <= 0) {
            return "";
        }


        // Capacity is estimated from the first element's digit count plus one per separator, and
        // the builder grows past it if needed. For {1, 2, 4, 8}: 4 * (1 + 1) = 8, output
        // "1;2;4;8".
        int bufferSize = length * (String.valueOf(array[startIndex]).length() + 1);
        StringBuilder buffer = new StringBuilder(bufferSize);

        for (int i = startIndex; i < endIndex; i++) {

            // Separators go only between elements, never leading or trailing.
            if (i > startIndex) {
                buffer.append(separator);
            }

            buffer.append(array[i]);
        }

        return buffer.toString();
    }

    public static int[] convertIntegerListToArray(List<Integer> intList) {
        // A null list throws NullPointerException here; a null element throws when unboxed below.
        if (intList.isEmpty()) {
            return new int[0];
        } else {
            int[] copy = new int[intList.size()];

            for (int i = 0; i < intList.size(); ++i) {
                copy[i] = intList.get(i);
            }

            return copy;
        }
    }

    public static void saveOnlineUrl(String url) {

        // Saved verbatim; getOnlineUrl removes a trailing slash only when reading.
        mPreferences.edit().putString(KEY_ONLINE_URL, url).apply();
    }

    public static String getLicensePath() {
        // Returns an empty string when no path has been saved.
        return mPreferences.getString(KEY_LICENSE_PATH, "");
    }

    /**
     * 读取伪造检测阈值设置
     */
    public static DefakeConfig getDefakeConfig() {
        DefakeConfig defakeConfig;
        String jsonString = mPreferences.getString(KEY_THRESHOLD_DEFAKE_CONFIG, "");

        // Same empty-or-malformed fallback, using DefakeConfig's builder defaults.
        if (TextUtils.isEmpty(jsonString)) {
            defakeConfig = new DefakeConfig.Builder().build();

        } else {

            try {
                defakeConfig = new Gson().fromJson(jsonString, DefakeConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                defakeConfig = new DefakeConfig.Builder().build();
            }
        }


        return defakeConfig;
    }

    public static void setDefakeConfig(DefakeConfig defakeConfig) {

        // Serialized with Gson under the key getDefakeConfig reads.
        mPreferences.edit().putString(KEY_THRESHOLD_DEFAKE_CONFIG, new Gson().toJson(defakeConfig)).apply();
    }

    /**
     * 读取颜色检测阈值设置
     */
    public static ColorConfig getColorConfig() {
        ColorConfig colorConfig;
        String jsonString = mPreferences.getString(KEY_COLOR_THRESHOLD_CONFIG, "");

        // Same empty-or-malformed fallback, using ColorConfig's builder defaults.
        if (TextUtils.isEmpty(jsonString)) {
            colorConfig = new ColorConfig.Builder().build();

        } else {

            try {
                colorConfig = new Gson().fromJson(jsonString, ColorConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                colorConfig = new ColorConfig.Builder().build();
            }
        }


        return colorConfig;
    }

    /**
     * 配置颜色检测阈值设置
     */
    public static void setColorConfig(ColorConfig colorConfig) {

        // Serialized with Gson under the key getColorConfig reads.
        mPreferences.edit().putString(KEY_COLOR_THRESHOLD_CONFIG, new Gson().toJson(colorConfig)).apply();
    }

}
