/*
 * Classifies the Android device as phone, tablet, watch, automotive, TV, appliance, desktop, VR,
 * IoT or embedded by gathering several kinds of evidence and ranking them. detectDeviceType calls
 * each collector in turn: system features, foldable signals, build strings, storage mounts, screen
 * metrics and UI mode. Each collector returns a JSONObject of raw data, usually with a "result"
 * code, and that object is stored under a short key in one evidence object. The per-source codes
 * and flags then go to resolveDeviceType, whose fixed order of checks picks one result plus a
 * resultDesc naming the winning rule. buildResultJson packages both codes together with the
 * evidence. Collectors get the application context from AppContext and return empty or partial
 * objects when it is null.
 */
package cn.jiguang.commons.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jiguang.commons.info.DeviceInfo;
import cn.jiguang.commons.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; the integer type codes passed between them are those named
 * in deviceTypeName, with -1 meaning no decision.
 */
public abstract class DeviceTypeUtils {

    /**
     * Read only when the manufacturer string equals "vivo" exactly; a value of "foldable" marks
     * the device foldable.
     */
    public static final String[] VIVO_DEVICE_TYPE_PROPS = new String[]{
            "ro.vivo.device.type",
    };

    /**
     * Read only when the manufacturer contains "xiaomi"; only the exact value "fold" counts as a
     * match.
     */
    public static final String[] XIAOMI_OS_PROPS = new String[]{
            "ro.mi.os.flavor",
    };

    /**
     * Each of these properties counts as fold evidence only when its value is exactly "1".
     */
    public static final String[] FOLD_FLAG_PROPS = new String[]{
            "vendor.display.foldable",
            "sys.foldphone.status",
    };

    /**
     * A value counts when it contains a comma, whatever else it holds.
     */
    public static final String[] FOLD_DISP_PROPS = new String[]{
            "ro.config.fold_disp",
    };

    /**
     * Any non-empty value counts, since checkPropsExists matches on presence alone.
     */
    public static final String[] BOOT_FOLDABLE_PROPS = new String[]{
            "ro.boot.foldable_state",
    };

    /**
     * Read by checkPropsBooleanVivo, which accepts "true" or "1"; the entry whose name contains
     * "vivo" is skipped unless the manufacturer is vivo.
     */
    public static final String[] VENDOR_FOLDABLE_PROPS = new String[]{
            "ro.vendor.foldable_state",
            "sys.foldable.state",
            "vendor.foldable.state",
            "ro.vendor.vivo.hardware.display.xdr:foldable",
    };

    /**
     * Huawei only; a value matches when its lowercase form contains "fold".
     */
    public static final String[] HUAWEI_PHONETYPE_PROPS = new String[]{
            "hw_sc.build.os.phonetype",
    };

    /**
     * Huawei only; a value matches only when it has a comma with digits both before and after it.
     */
    public static final String[] HUAWEI_FOLD_DISP_PROPS = new String[]{
            "ro.config.hw_fold_disp",
    };

    /**
     * Properties holding block-device names of mount points; collectStorageData classifies each
     * value by prefix, and since its flags are only ever set to true, the order of entries does
     * not change the outcome.
     */
    public static final String[] STORAGE_MOUNT_PROPS = new String[]{
            "dev.mnt.blk.data",
            "dev.mnt.blk.odm",
            "dev.mnt.blk.product",
            "dev.mnt.blk.vendor",
            "dev.mnt.blk.system_ext",
    };

    /**
     * Searched as substrings of the lowercased model and Build.DEVICE, so every entry must stay
     * lowercase; the first hit ends the search and marks the device foldable.
     */
    public static final String[] FOLD_KEYWORDS = new String[]{
            "fold", "flip", "foldable", "duo", "mate x", "galaxy z",
            "galaxy fold", "galaxy flip", "pixel fold", "oppo find n",
            "xiaomi mix fold", "vivo x fold"
    };

    /**
     * Compared with startsWith against the lowercased model, and only when the manufacturer
     * contains "samsung".
     */
    public static final String[] SAMSUNG_FOLD_PREFIXES = new String[]{
            "sm-f", "sm-g"
    };

    /**
     * Tried last among the keyword groups, so a name that also hits an automotive, watch, TV, VR,
     * embedded or IoT keyword is never classed as tablet by this list.
     */
    public static final String[] TABLET_KEYWORDS = new String[]{
            "tab", "pad", "tablet", "mediapad", "sm-t", "lenovo tab"
    };

    /**
     * collectBuildPropertyData tries the keyword groups in the order automotive, watch, TV, VR,
     * embedded, IoT, tablet, and the first group that matches decides; entries must be lowercase
     * because containsAny lowercases only the searched string.
     */
    public static final String[] AUTO_KEYWORDS = new String[]{
            "car", "auto", "automotive", "vehicle", "drive"
    };

    public static final String[] WATCH_KEYWORDS = new String[]{
            "watch", "wear", "gear", "wrist", "smartwatch"
    };

    public static final String[] TV_KEYWORDS = new String[]{
            "tv", "androidtv", "television", "settop", "stb", "settopbox",
            "leanback", "mi box", "nexus player"
    };

    public static final String[] VR_KEYWORDS = new String[]{
            "vr", "virtualreality", "daydream", "oculus", "gearvr", "cardboard", "pico"
    };

    public static final String[] EMBEDDED_KEYWORDS = new String[]{
            "embedded", "industrial", "medical", "panel", "hmi", "kiosk"
    };

    public static final String[] IOT_KEYWORDS = new String[]{
            "iot", "sbc", "rpi", "raspberry", "beaglebone", "orangepi", "nanopi"
    };

    /**
     * Immutable outcome of resolveDeviceType: result is the type code, resultDesc numbers the rule
     * that decided it (0 to 21 in check order), and description names the evidence source for the
     * log.
     */
    public static class DetectionResult {
        public final int result;
        public final int resultDesc;
        public final String description;

        public DetectionResult(int result, int resultDesc, String description) {
            this.result = result;
            this.resultDesc = resultDesc;
            this.description = description;
        }
    }

    /**
     * Returns value when any of the four strings contains any keyword, and -1 otherwise; null or
     * empty strings never match. Because -1 is the no-match sentinel, a caller passing -1 as value
     * could not tell a hit from a miss.
     */
    public static int matchKeywordResult(
            String product,
            String model,
            String device,
            String board,
            String[] keywords,
            int value) {
        if (containsAny(product, keywords)
                || containsAny(model, keywords)
                || containsAny(device, keywords)
                || containsAny(board, keywords)) {
            return value;
        }
        return -1;
    }

    /**
     * Turns the per-source evidence into one DetectionResult by testing sources in a fixed
     * priority order; the first test that matches returns, and resultDesc rises by one with each
     * later test, so it identifies which rule fired. Example: systemFeatureResult -1, uiModeResult
     * -1, foldable false, buildPropResult 1 and screenResult 0 give tablet with resultDesc 13,
     * because build properties are consulted before screen size. When nothing matches, the result
     * is -1 with resultDesc 21.
     */
    public static DetectionResult resolveDeviceType(
            int systemFeatureResult,
            int uiModeResult,
            boolean foldable,
            int screenResult,
            int buildPropResult,
            boolean phoneStorage,
            boolean tabletStorage
    ) {
        // Specific system features (automotive, watch, vr, tv, desktop, embedded) outrank
        // everything else, including ui mode and foldable evidence.
        if (systemFeatureResult == 3) {
            return new DetectionResult(3, 0, "system feature");
        }
        if (systemFeatureResult == 2) {
            return new DetectionResult(2, 1, "system feature");
        }
        if (systemFeatureResult == 7) {
            return new DetectionResult(7, 2, "system feature");
        }
        if (systemFeatureResult == 4) {
            return new DetectionResult(4, 3, "system feature");
        }
        if (systemFeatureResult == 6) {
            return new DetectionResult(6, 4, "system feature");
        }
        if (systemFeatureResult == 9) {
            return new DetectionResult(9, 5, "system feature");
        }

        // An appliance UI mode wins over foldable evidence and over every phone or tablet signal.
        if (uiModeResult == 5) {
            return new DetectionResult(5, 6, "ui mode");
        }

        // A foldable signal forces phone (0) ahead of the phone or tablet outcome from system
        // features, so a large foldable screen is reported as a phone rather than a tablet.
        if (foldable) {
            return new DetectionResult(0, 7, "foldable");
        }

        // Phone and tablet from system features are accepted only after the specialised types, the
        // appliance UI mode and the foldable check have all failed.
        if (systemFeatureResult == 0) {
            return new DetectionResult(0, 8, "system feature");
        }
        if (systemFeatureResult == 1) {
            return new DetectionResult(1, 9, "system feature");
        }

        // Only the build-property codes for VR, IoT, embedded, tablet and phone are handled here;
        // any other value falls through to the screen checks.
        if (buildPropResult == 7) return new DetectionResult(7, 10, "build property");
        if (buildPropResult == 8) return new DetectionResult(8, 11, "build property");
        if (buildPropResult == 9) return new DetectionResult(9, 12, "build property");
        if (buildPropResult == 1) return new DetectionResult(1, 13, "build property");
        if (buildPropResult == 0) return new DetectionResult(0, 14, "build property");

        if (screenResult == 0) return new DetectionResult(0, 15, "screen size");
        if (screenResult == 1) return new DetectionResult(1, 16, "screen size");

        if (uiModeResult == 0) return new DetectionResult(0, 17, "ui mode");
        if (uiModeResult == 1) return new DetectionResult(1, 18, "ui mode");

        // Storage mounts are the weakest signal; when both flags are set, phone wins because it is
        // tested first.
        if (phoneStorage) return new DetectionResult(0, 19, "storage mount (weak)");
        if (tabletStorage) return new DetectionResult(1, 20, "storage mount (weak)");

        return new DetectionResult(-1, 21, "unknown");
    }

    /**
     * Maps a type code to a readable name for logs; -1 and any unlisted code become "unknown".
     */
    public static String deviceTypeName(int result) {
        switch (result) {
            case 0:
                return "phone";
            case 1:
                return "tablet";
            case 2:
                return "watch";
            case 3:
                return "automotive";
            case 4:
                return "tv";
            case 5:
                return "appliance";
            case 6:
                return "desktop";
            case 7:
                return "vr";
            case 8:
                return "iot";
            case 9:
                return "embedded";
            default:
                return "unknown";
        }
    }

    /**
     * Null-safe lowercase: null or empty input yields "", so callers can concatenate and search
     * the result without null checks.
     */
    public static String toLowerOrEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value.toLowerCase();
    }

    /**
     * Builds the final payload, adding evidences only when it holds at least one entry. On a
     * JSONException the object is refilled with just result and resultDesc, and an empty object is
     * returned if even that fails.
     */
    public static JSONObject buildResultJson(int result, int resultDesc, JSONObject evidences) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("resultDesc", resultDesc);
            if (evidences.length() > 0) {
                json.put("evidences", evidences);
            }
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "build json result err: " + e.getMessage());
            try {
                json.put("result", result);
                json.put("resultDesc", resultDesc);
            } catch (JSONException ex) {
                Logger.error("DeviceTypeUtils", "build basic json result err: " + ex.getMessage());
                return new JSONObject();
            }
        }
        return json;
    }

    /**
     * Logs only real decisions; a result of -1 produces no output.
     */
    public static void logDetection(String stageName, int result) {
        if (result != -1) {
            Logger.debug("DeviceTypeUtils",
                    "detected as " + deviceTypeName(result) + " by " + stageName);
        }
    }

    /**
     * Adds a collector's output under key only when it is non-null and non-empty, so collectors
     * that returned early leave no key in the evidence.
     */
    public static void putEvidence(JSONObject target, String key, JSONObject value) {
        if (value != null && value.length() > 0) {
            try {
                target.put(key, value);
            } catch (JSONException e) {
                Logger.error("DeviceTypeUtils", "put " + key + " data err: " + e.getMessage());
            }
        }
    }

    /**
     * Late foldable check run once the screen is known to be tablet-sized: it returns at once if
     * the device is already foldable or the screen result is not 1, and otherwise marks
     * foldableRawData foldable when freeform window management is supported. It writes into the
     * object passed in, so the caller must re-read "det" afterwards; any Throwable from the
     * package manager is logged and ignored.
     */
    public static void checkMultiWindow(JSONObject foldableRawData, boolean foldable,
            int screenResult) {
        if (foldable || screenResult != 1) {
            return;
        }

        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        try {
            boolean hasMultiWindow = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT);
            if (hasMultiWindow) {
                try {
                    foldableRawData.put("det", true);
                    // "m" keeps the first detection method recorded, so a method found by an
                    // earlier check is not overwritten.
                    if (!foldableRawData.has("m")) {
                        foldableRawData.put("m", "multiwindow");
                    }
                } catch (JSONException e) {
                    Logger.error("DeviceTypeUtils", "put foldable multiwindow data err: " + e.getMessage());
                }
                Logger.debug("DeviceTypeUtils", "large screen with multiwindow support, detected as foldable phone");
            }
        } catch (Throwable e) {
            Logger.debug("DeviceTypeUtils", "check multiwindow err: " + e.getMessage());
        }
    }

    /**
     * Comma rule (checkType 3), tagged "prop_comma" when it matches.
     */
    public static void checkPropsComma(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 3, "prop_comma");
    }

    /**
     * Shared property checker: each non-empty value is copied into the "fp" map and tested by
     * checkType: 1 equals "1", 2 equals "foldable", 3 contains a comma, 4 any value, 5 contains
     * "fold" ignoring case, 6 a comma with digits on both sides, 7 equals "fold". A match sets
     * "det" true and records method under "m" if no method is set yet. An unlisted checkType
     * records the value but never matches.
     */
    public static void checkProps(JSONObject jsonObject, String[] props, int checkType,
            String method)
            throws JSONException {
        JSONObject fpData = null;
        try {
            // Reusing the existing "fp" object lets values from several calls accumulate under one
            // key; if "fp" is not an object the JSONException is swallowed and a fresh map is
            // used.
            if (jsonObject.has("fp")) {
                fpData = jsonObject.getJSONObject("fp");
            }
        } catch (JSONException e) {
            // 忽略获取已有数据的异常
        }
        if (fpData == null) {
            fpData = new JSONObject();
        }
        boolean hasValue = false;
        for (String prop : props) {
            String value = SystemProperties.getProperty(prop);
            // TextUtils.isEmpty covers both null and "", so unset properties are skipped and never
            // recorded.
            if (!TextUtils.isEmpty(value)) {
                fpData.put(prop, value);
                boolean matched = false;
                switch (checkType) {
                    case 1:
                        matched = "1".equals(value);
                        break;
                    case 2:
                        matched = "foldable".equals(value);
                        break;
                    case 3:
                        matched = value.contains(",");
                        break;
                    case 4:
                        matched = true;
                        break;
                    case 5:
                        matched = "foldphone".equals(value.toLowerCase())
                                || value.toLowerCase().contains("fold");
                        break;
                    case 6:
                        // Example: "1080,2400" matches because digits occur on both sides of a
                        // comma, while "a,b" has a comma but fails the pattern.
                        matched = value.contains(",") && value.matches(".*\\d+.*,.*\\d+.*");
                        break;
                    case 7:
                        matched = "fold".equals(value);
                        break;
                }
                if (matched) {
                    jsonObject.put("det", true);
                    if (!jsonObject.has("m")) {
                        jsonObject.put("m", method);
                    }
                }
                hasValue = true;
            }
        }
        // "fp" is written back only when at least one property had a value, so a list of unset
        // properties leaves the object untouched.
        if (hasValue) {
            jsonObject.put("fp", fpData);
        }
    }

    public static void checkPropsEqualOne(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 1, "prop_1");
    }

    /**
     * Same flow as checkProps with a true-or-one rule, except that properties whose names contain
     * "vivo" are skipped on non-vivo devices and matches are tagged "prop_true1".
     */
    public static void checkPropsBooleanVivo(JSONObject jsonObject, String[] props, boolean isVivo)
            throws JSONException {
        JSONObject fpData = null;
        try {
            if (jsonObject.has("fp")) {
                fpData = jsonObject.getJSONObject("fp");
            }
        } catch (JSONException e) {
            // 忽略获取已有数据的异常
        }
        if (fpData == null) {
            fpData = new JSONObject();
        }
        boolean hasValue = false;

        for (String prop : props) {
            if (prop.contains("vivo") && !isVivo) {
                continue;
            }
            String value = SystemProperties.getProperty(prop);
            if (!TextUtils.isEmpty(value)) {
                fpData.put(prop, value);
                if ("true".equals(value) || "1".equals(value)) {
                    jsonObject.put("det", true);
                    if (!jsonObject.has("m")) {
                        jsonObject.put("m", "prop_true1");
                    }
                }
                hasValue = true;
            }
        }
        if (hasValue) {
            jsonObject.put("fp", fpData);
        }
    }

    public static void checkFoldableProps(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 2, "prop_foldable");
    }

    public static void checkFoldDispProps(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 6, "prop_fold_disp");
    }

    public static void checkPropsExists(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 4, "prop_exists");
    }

    public static void checkPropsPhoneType(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 5, "prop_foldphone");
    }

    public static void checkXiaomiFoldProps(JSONObject jsonObject, String[] props)
            throws JSONException {
        checkProps(jsonObject, props, 7, "prop_xiaomi_fold");
    }

    /**
     * Lowercased so callers can compare with contains and equals directly; null becomes "".
     */
    public static String getManufacturer() {
        String manufacturer = DeviceInfo.getInstance().getInfo(1011, false);
        return manufacturer != null ? manufacturer.toLowerCase() : "";
    }

    /**
     * Unlike getManufacturer this keeps the original case; callers lowercase it where they compare
     * it.
     */
    public static String getModel() {
        String model = DeviceInfo.getInstance().getInfo(1013, false);
        return TextUtils.isEmpty(model) ? "" : model;
    }

    public static String getProduct() {
        String product = DeviceInfo.getInstance().getInfo(1015, false);
        return TextUtils.isEmpty(product) ? "" : product;
    }

    /**
     * Any Throwable from the package manager is treated as the feature being absent.
     */
    public static boolean hasFeature(PackageManager pm, String feature) {
        try {
            return pm.hasSystemFeature(feature);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tablet-sized means a smallest width of at least 600 dp: 600 counts, 599 does not; a failure
     * counts as not tablet-sized.
     */
    public static boolean isTabletSized(Configuration config) {
        try {
            return config.smallestScreenWidthDp >= 600;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * All comparisons are case-sensitive, so model and manufacturer are expected in lowercase. An
     * "sm-t" model prefix is a tablet for any manufacturer; the other patterns apply only when the
     * manufacturer contains lenovo, huawei or xiaomi. Example: manufacturer "huawei" with a model
     * containing "m5" returns true.
     */
    public static boolean isTabletModel(String model, String product, String manufacturer) {
        if (!TextUtils.isEmpty(model)) {
            if (model.startsWith("sm-t")) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("lenovo")) {
            if (!TextUtils.isEmpty(model) && (model.contains("tab") || model.contains("yb"))) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("huawei")) {
            if (!TextUtils.isEmpty(model) && (
                    model.contains("m2") || model.contains("m3")
                            || model.contains("m5") || model.contains("m6")
            )) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("xiaomi")) {
            if (!TextUtils.isEmpty(model) && model.contains("pad")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases value but not the keywords, so only lowercase keywords can match; null or empty
     * value returns false.
     */
    public static boolean containsAny(String value, String[] keywords) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String lower = value.toLowerCase();
        for (String keyword : keywords) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a hit, stores the code as "result" in sysFeatureJson and returns true so the caller can
     * stop at the first matching group; returns false on a miss or if the put fails.
     */
    public static boolean matchKeywordsAndPut(JSONObject sysFeatureJson, String product,
            String model, String device, String board, String packedInfo, String[] keywords,
            int value) {
        try {
            int result = matchKeywordResult(product, model, device, board, keywords, value);
            if (result != -1) {
                sysFeatureJson.put("result", result);
                return true;
            }
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "detect keyword result err: " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads platform feature flags, records each true one under a short key, and picks one result
     * by priority automotive, watch, VR, TV, embedded, desktop. Without those, telephony with a
     * screen under 600 dp is phone and no telephony with at least 600 dp is tablet; the two mixed
     * combinations leave -1. Each feature query is gated by the API level that introduced its
     * constant.
     */
    public static JSONObject collectSystemFeatureData() {
        JSONObject sysFeatureData = new JSONObject();
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return sysFeatureData;
            }
            PackageManager pm = context.getPackageManager();
            Resources res = context.getResources();
            int api = Build.VERSION.SDK_INT;

            boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            boolean isAutomotive = false;
            boolean isWatch = false;
            boolean isTv = false;
            boolean isVr = false;
            boolean isVrMode = false;
            boolean isDesktop = false;
            boolean isEmbedded = false;

            if (api >= Build.VERSION_CODES.M) {
                isAutomotive = hasFeature(pm, PackageManager.FEATURE_AUTOMOTIVE);
            }
            if (api >= Build.VERSION_CODES.LOLLIPOP) {
                isWatch = hasFeature(pm, PackageManager.FEATURE_WATCH);
                isTv = hasFeature(pm, PackageManager.FEATURE_TELEVISION);
                isEmbedded = hasFeature(pm, PackageManager.FEATURE_EMBEDDED);
                if (api >= Build.VERSION_CODES.N) {
                    isVrMode = hasFeature(pm, PackageManager.FEATURE_VR_MODE);
                    isDesktop = hasFeature(pm, PackageManager.FEATURE_PC);
                }
            }
            // Both VR feature flags end up under one "vr" key and one result code, 7.
            if (api >= Build.VERSION_CODES.N) {
                isVr = hasFeature(pm, PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE);
            }

            boolean tabletSized = isTabletSized(res.getConfiguration());

            // "tel" and "lg_s" are written whatever their value, while the type flags below appear
            // only when true.
            sysFeatureData.put("tel", hasTelephony);
            sysFeatureData.put("lg_s", tabletSized);
            if (isAutomotive) sysFeatureData.put("auto", true);
            if (isWatch) sysFeatureData.put("watch", true);
            if (isTv) sysFeatureData.put("tv", true);
            if (isVrMode || isVr) sysFeatureData.put("vr", true);
            if (isDesktop) sysFeatureData.put("desk", true);
            if (isEmbedded) sysFeatureData.put("emb", true);

            if (isAutomotive) {
                sysFeatureData.put("result", 3);
            } else if (isWatch) {
                sysFeatureData.put("result", 2);
            } else if (isVrMode || isVr) {
                sysFeatureData.put("result", 7);
            } else if (isTv) {
                sysFeatureData.put("result", 4);
            } else if (isEmbedded) {
                sysFeatureData.put("result", 9);
            } else if (isDesktop) {
                sysFeatureData.put("result", 6);
            } else if (hasTelephony && !tabletSized) {
                sysFeatureData.put("result", 0);
            } else if (!hasTelephony && tabletSized) {
                sysFeatureData.put("result", 1);
            } else {
                sysFeatureData.put("result", -1);
            }
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "collect system feature raw data err: " + e.getMessage());
        }
        return sysFeatureData;
    }

    /**
     * Gathers foldable evidence into one object: "det" starts false and any matching check sets it
     * true, "m" names the first check that matched, "fp" holds raw property values, and "folded"
     * and "bd" hold the settings value and Build.DEVICE. Checks run in this order: brand-specific
     * properties, generic properties, the device_folded setting, model and device keywords,
     * Samsung prefixes, vendor boolean properties, then large screen with freeform windows. A
     * JSONException ends collection early but keeps what was already gathered.
     */
    public static JSONObject collectFoldableData() {
        JSONObject foldableRawData = new JSONObject();
        try {
            foldableRawData.put("det", false);

            String manufacturer = getManufacturer();
            // Vivo is matched exactly, while the other brands are matched with contains on the
            // lowercased manufacturer.
            boolean isVivo = "vivo".equals(manufacturer);
            boolean isHuawei = manufacturer.contains("huawei");
            boolean isSamsung = manufacturer.contains("samsung");
            boolean isXiaomi = manufacturer.contains("xiaomi");

            Context context = AppContext.getContext();

            if (isVivo) {
                checkFoldableProps(foldableRawData, VIVO_DEVICE_TYPE_PROPS);
            }
            if (isXiaomi) {
                checkXiaomiFoldProps(foldableRawData, XIAOMI_OS_PROPS);
            }
            if (isHuawei) {
                checkPropsPhoneType(foldableRawData, HUAWEI_PHONETYPE_PROPS);
                checkFoldDispProps(foldableRawData, HUAWEI_FOLD_DISP_PROPS);
            }
            checkPropsEqualOne(foldableRawData, FOLD_FLAG_PROPS);
            checkPropsComma(foldableRawData, FOLD_DISP_PROPS);
            checkPropsExists(foldableRawData, BOOT_FOLDABLE_PROPS);

            // Read only from Android 12 (S) on; "1" or "true" counts as foldable, and any other
            // non-empty value is still recorded under "folded".
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    String folded = Settings.Global.getString(
                            context.getContentResolver(),
                            "device_folded"
                    );
                    if (!TextUtils.isEmpty(folded)) {
                        foldableRawData.put("folded", folded);
                        if ("1".equals(folded) || "true".equals(folded)) {
                            foldableRawData.put("det", true);
                            if (!foldableRawData.has("m")) {
                                foldableRawData.put("m", "settings");
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.error("DeviceTypeUtils", "get device_folded setting err: " + e.getMessage());
                }
            }

            String model = getModel();
            String device = Build.DEVICE;
            // Build.DEVICE can be null, so it is replaced with "" before it is lowercased.
            if (device == null) {
                device = "";
            }
            if (!TextUtils.isEmpty(device)) {
                foldableRawData.put("bd", device);
            }

            String modelLower = model.toLowerCase();
            String deviceLower = device.toLowerCase();
            // 通过关键词匹配
            for (String keyword : FOLD_KEYWORDS) {
                if (modelLower.contains(keyword) || deviceLower.contains(keyword)) {
                    foldableRawData.put("det", true);
                    if (!foldableRawData.has("m")) {
                        foldableRawData.put("m", "keyword");
                    }
                    break;
                }
            }

            // Samsung prefix hits are tagged "keyword" as well; a tag set earlier is kept because
            // "m" is written only when absent.
            if (isSamsung) {
                for (String samsungModel : SAMSUNG_FOLD_PREFIXES) {
                    if (modelLower.startsWith(samsungModel)) {
                        foldableRawData.put("det", true);
                        if (!foldableRawData.has("m")) {
                            foldableRawData.put("m", "keyword");
                        }
                        break;
                    }
                }
            }
            checkPropsBooleanVivo(foldableRawData, VENDOR_FOLDABLE_PROPS, isVivo);

            // A large or xlarge layout bucket combined with freeform window support counts as
            // foldable; checkMultiWindow applies the same freeform test later against the
            // screen-size result.
            if (context != null) {
                try {
                    Configuration config = context.getResources().getConfiguration();
                    int screenLayout = config.screenLayout;
                    int layoutSize = screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK;
                    boolean hasMultiWindow = context.getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT);
                    boolean largeScreen = layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                            || layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                    if (largeScreen && hasMultiWindow) {
                        foldableRawData.put("det", true);
                        if (!foldableRawData.has("m")) {
                            foldableRawData.put("m", "multiwindow");
                        }
                    }
                } catch (Throwable e) {
                    Logger.error("DeviceTypeUtils", "check screen config for foldable err: " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "collect foldable raw data err: " + e.getMessage());
        }
        return foldableRawData;
    }

    /**
     * Classifies from build strings: product, model, device and board are lowercased, then the
     * keyword groups are tried in a fixed order and the first hit sets "result" and returns. After
     * that, known tablet models give 1, and telephony with a screen under 600 dp gives 0. If
     * nothing decides, no "result" key is written, which detectDeviceType reads as -1.
     */
    public static JSONObject collectBuildPropertyData() {
        JSONObject buildPropertyData = new JSONObject();
        try {
            String product = toLowerOrEmpty(getProduct());
            String model = toLowerOrEmpty(getModel());
            String device = toLowerOrEmpty(Build.DEVICE);
            String board = toLowerOrEmpty(Build.BOARD);
            String manufacturer = getManufacturer();
            String packedInfo = product + " " + model + " " + device + " " + board;
            if (!TextUtils.isEmpty(board)) {
                buildPropertyData.put("b", board);
            }

            Logger.debug(
                    "DeviceTypeUtils",
                    "build property check - product:" + product + ", model:" + model
                            + ", device:" + device + ", board:" + board
                            + ", manufacturer:" + manufacturer);

            // Example: a device whose only matching string is the model "sm-t870" misses the
            // automotive, watch, TV, VR, embedded and IoT groups but contains "sm-t", so the
            // result is 1.
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    AUTO_KEYWORDS, 3)) {
                return buildPropertyData;
            }
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    WATCH_KEYWORDS, 2)) {
                return buildPropertyData;
            }
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    TV_KEYWORDS, 4)) {
                return buildPropertyData;
            }
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    VR_KEYWORDS, 7)) {
                return buildPropertyData;
            }
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    EMBEDDED_KEYWORDS, 9)) {
                return buildPropertyData;
            }
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    IOT_KEYWORDS, 8)) {
                return buildPropertyData;
            }
            if (matchKeywordsAndPut(buildPropertyData, product, model, device, board, packedInfo,
                    TABLET_KEYWORDS, 1)) {
                return buildPropertyData;
            }

            if (isTabletModel(model, product, manufacturer)) {
                buildPropertyData.put("result", 1);
                Logger.debug("DeviceTypeUtils", "build property detected as tablet by known model");
                return buildPropertyData;
            }

            // This branch only logs; it sets no result and control falls through to the telephony
            // check.
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("xiaomi")
                    && !TextUtils.isEmpty(model) && model.matches("^[0-9]+.*")) {
                Logger.debug(
                        "DeviceTypeUtils",
                        "build property: xiaomi device with numeric model pattern, "
                                + "but cannot confirm without additional evidence");
            }

            Context context = AppContext.getContext();
            if (context != null) {
                try {
                    boolean hasTelephony = context.getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                    boolean tabletSized = isTabletSized(context.getResources().getConfiguration());
                    // Telephony with a tablet-sized screen, or no telephony at all, leaves the
                    // result unset so other sources decide.
                    if (hasTelephony && !tabletSized) {
                        buildPropertyData.put("result", 0);
                        Logger.debug("DeviceTypeUtils", "build property detected as phone by telephony + small screen");
                        return buildPropertyData;
                    } else if (hasTelephony) {
                        Logger.debug("DeviceTypeUtils", "build property: has telephony but tablet size, no result set");
                    } else {
                        Logger.debug("DeviceTypeUtils", "build property: no telephony feature, no result set");
                    }
                } catch (Throwable e) {
                    Logger.error("DeviceTypeUtils", "build property check telephony err: " + e.getMessage());
                }
            } else {
                Logger.debug("DeviceTypeUtils", "build property: context is null, no result set");
            }

            if (!buildPropertyData.has("result")) {
                Logger.debug("DeviceTypeUtils", "build property: no keywords matched, result unknown");
            }
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "collect build property raw data err: " + e.getMessage());
        }
        return buildPropertyData;
    }

    /**
     * Decides phone or tablet from screen metrics in three stages: smallest width in dp, then
     * physical diagonal, then the layout size bucket. Each later stage runs only while the result
     * is still -1. Size bucket, smallest width and, when both dpi values are positive, the
     * diagonal are recorded as raw data.
     */
    public static JSONObject collectScreenData() {
        JSONObject screenRawData = new JSONObject();
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return screenRawData; // 无法获取上下文时，返回空结果
            }

            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            // 1. 读取逻辑指标
            int screenLayout = (configuration.screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK);
            // Widths under 480 dp are not decided by the first stage, so such screens fall to the
            // diagonal or layout stage.
            int smallestWidth = configuration.smallestScreenWidthDp;

            screenRawData.put("size_m", screenLayout);
            screenRawData.put("sw_dp", smallestWidth);

            // 2. 计算屏幕物理尺寸（备用指标，非必需）
            float physicalDiagonalInch = 0f;
            if (displayMetrics.xdpi > 0 && displayMetrics.ydpi > 0) {
                float widthInch = displayMetrics.widthPixels / displayMetrics.xdpi;
                float heightInch = displayMetrics.heightPixels / displayMetrics.ydpi;
                physicalDiagonalInch = (float) Math.sqrt(
                        widthInch * widthInch + heightInch * heightInch);
                screenRawData.put("diag", physicalDiagonalInch);
            }

            // 3. 判断逻辑：sw-dp >=600为平板，480-599为手机
            int result = -1;
            if (smallestWidth >= 600) {
                result = 1; // 平板
            } else if (smallestWidth >= 480) {
                result = 0; // 手机
            }

            // 4. 备用判断：sw-dp不明确时，用物理尺寸兜底
            if (result == -1 && physicalDiagonalInch > 0) {
                if (physicalDiagonalInch >= 7.0f) {
                    result = 1; // ≥7英寸判为平板
                } else if (physicalDiagonalInch >= 5.5f) {
                    result = 0; // ≥5.5英寸判为手机
                }
            }

            // Reached only when both earlier stages failed, for instance with no valid dpi; an
            // undefined layout size leaves -1.
            if (result == -1) {
                if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
                        || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    result = 1;
                } else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL
                        || screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    result = 0;
                }
            }

            screenRawData.put("result", result); // -1=未知，0=手机，1=平板
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "collect screen raw data err: " + e.getMessage());
        }
        return screenRawData;
    }

    public static JSONObject collectUiModeData() {
        JSONObject uiModeData = new JSONObject();
        try {
            Context uiModeContext = AppContext.getContext();
            if (uiModeContext == null) {
                return uiModeData;
            }
            Configuration config = uiModeContext.getResources().getConfiguration();
            // uiMode also carries night-mode bits, so the type mask isolates the device-type part
            // before the switch.
            int uiModeType = config.uiMode & Configuration.UI_MODE_TYPE_MASK;
            uiModeData.put("ui_t", uiModeType);
            int result = -1;
            switch (uiModeType) {
                case Configuration.UI_MODE_TYPE_TELEVISION:
                    result = 4; // 确认为电视
                    break;
                case Configuration.UI_MODE_TYPE_WATCH:
                    result = 2; // 确认为手表
                    break;
                case Configuration.UI_MODE_TYPE_CAR:
                    result = 3; // 确认为车机
                    break;
                case Configuration.UI_MODE_TYPE_APPLIANCE:
                    result = 5; // 确认为家电
                    break;
                // The result is counted only on API 24 and above.
                case Configuration.UI_MODE_TYPE_VR_HEADSET:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = 7; // 确认为VR
                    }
                    break;
                // Normal, desk and any other type leave -1.
                default:
                    break;
            }
            uiModeData.put("result", result);
        } catch (Throwable e) {
            Logger.error("DeviceTypeUtils", "collect ui mode raw data err: " + e.getMessage());
        }
        return uiModeData;
    }

    /**
     * Both flags start false and are only ever set true, so both can be true at once. Each
     * property value is tested by prefix: dm-, sdc or sda sets p_det and mmcblk0p sets t_det;
     * unset properties are skipped.
     */
    public static JSONObject collectStorageData() {
        JSONObject storageData = new JSONObject();
        try {
            storageData.put("p_det", false);
            storageData.put("t_det", false);

            for (String storageProp : STORAGE_MOUNT_PROPS) {
                String mountPoint = SystemProperties.getProperty(storageProp);
                if (!TextUtils.isEmpty(mountPoint)) {
                    if (mountPoint.startsWith("dm-")
                            || mountPoint.startsWith("sdc")
                            || mountPoint.startsWith("sda")) {
                        storageData.put("p_det", true);
                    }
                    if (mountPoint.startsWith("mmcblk0p")) {
                        storageData.put("t_det", true);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("DeviceTypeUtils", "collect storage raw data err: " + e.getMessage());
        }
        return storageData;
    }

    /**
     * Runs the collectors in order and stores each non-empty output in evidences. It then rechecks
     * foldable once the screen is known to be tablet-sized, lets a build-property tablet fill in
     * an unknown screen result, and may promote a foldable candidate. resolveDeviceType picks the
     * final code, which buildResultJson wraps with the evidence.
     */
    public static JSONObject detectDeviceType() {
        Logger.debug("DeviceTypeUtils", "start detect device type");
        JSONObject evidences = new JSONObject();

        JSONObject sysFeatureRawData = collectSystemFeatureData();
        putEvidence(evidences, "sf", sysFeatureRawData);
        // The -1 default makes a missing "result", for example when no context was available,
        // count as no decision.
        int sysFeatureResult = sysFeatureRawData.optInt("result", -1);
        if (sysFeatureResult != -1) {
            Logger.debug("DeviceTypeUtils", "detected by system feature: " + deviceTypeName(sysFeatureResult));
        }

        JSONObject foldableRawData = collectFoldableData();
        putEvidence(evidences, "fold", foldableRawData);
        boolean foldable = foldableRawData.optBoolean("det", false);
        // Read with a false default, so an absent "mw_c" key leaves the candidate flag false.
        boolean foldableCandidate = foldableRawData.optBoolean("mw_c", false);
        if (foldable) {
            Logger.debug("DeviceTypeUtils", "detected as foldable phone");
        } else if (foldableCandidate) {
            Logger.debug("DeviceTypeUtils", "detected foldable candidate (large screen + multiwindow)");
        }

        JSONObject buildPropertyData = collectBuildPropertyData();
        putEvidence(evidences, "bp", buildPropertyData);
        int buildPropertyResult = buildPropertyData.optInt("result", -1);
        logDetection("build property", buildPropertyResult);

        JSONObject storageData = collectStorageData();
        putEvidence(evidences, "stor", storageData);
        boolean phoneStorageDetected = storageData.optBoolean("p_det", false);
        boolean tabletStorageDetected = storageData.optBoolean("t_det", false);
        if (phoneStorageDetected) {
            Logger.debug("DeviceTypeUtils", "detected as phone by storage mount");
        }
        if (tabletStorageDetected) {
            Logger.debug("DeviceTypeUtils", "detected as tablet by storage mount");
        }

        JSONObject screenData = collectScreenData();
        putEvidence(evidences, "scr", screenData);
        int screenResult = screenData.optInt("result", -1);
        if (screenResult == 0) {
            Logger.debug("DeviceTypeUtils", "detected as phone by screen size");
        }
        if (screenResult == 1) {
            // checkMultiWindow writes into foldableRawData, so foldable is re-read from "det"
            // right after it.
            checkMultiWindow(foldableRawData, foldable, screenResult);
            foldable = foldableRawData.optBoolean("det", false);
            Logger.debug("DeviceTypeUtils", "detected as tablet by screen size");
        }

        JSONObject uiModeData = collectUiModeData();
        putEvidence(evidences, "ui", uiModeData);
        int uiModeResult = uiModeData.optInt("result", -1);
        logDetection("ui mode", uiModeResult);

        // When build strings say tablet but the screen was inconclusive, the screen result is
        // raised to tablet; the summary log and the foldable-candidate check below see the raised
        // value.
        if (buildPropertyResult == 1 && screenResult == -1) {
            screenResult = 1;
            Logger.debug("DeviceTypeUtils", "enhanced screen result by build property");
        }

        Logger.debug("DeviceTypeUtils", "=== detection summary ===");
        Logger.debug("DeviceTypeUtils", "system_feature:" + sysFeatureResult +
                ", foldable:" + foldable +
                ", build_property:" + buildPropertyResult +
                ", phone_storage:" + phoneStorageDetected +
                ", tablet_storage:" + tabletStorageDetected +
                ", screen:" + screenResult +
                ", ui_mode:" + uiModeResult);

        // Runs after the screen upgrade above, so a build-property tablet can satisfy the
        // tablet-screen condition for promoting a candidate.
        if (!foldable && foldableCandidate && screenResult == 1) {
            foldable = true;
            Logger.debug("DeviceTypeUtils", "enhanced foldable detection: multiwindow candidate + tablet screen");
        }

        DetectionResult finalResult = resolveDeviceType(sysFeatureResult, uiModeResult, foldable,
                screenResult, buildPropertyResult, phoneStorageDetected, tabletStorageDetected);

        Logger.debug(
                "DeviceTypeUtils",
                "final result: "
                        + deviceTypeName(finalResult.result)
                        + " ("
                        + finalResult.description
                        + ")"
        );

        // evidences holds every non-empty collector output under its short key next to the chosen
        // codes.
        return buildResultJson(finalResult.result, finalResult.resultDesc, evidences);
    }
}
