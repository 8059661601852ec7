/*
 * Sends the user to system or vendor settings screens where the app can be exempted from battery
 * optimization or allowed to auto-start. The brand checks compare the lowercased Build.BRAND
 * against fixed names. openAutoStartPage and openBrandAutoStart use them to pick one per-brand
 * opener, with the plain system settings screen as the last resort. Each opener either starts a
 * package's launcher intent through launchApp, starts a named activity through startComponent, or
 * opens this app's details screen. Fallbacks between vendor packages happen only when a launch
 * throws.
 */
package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dorvotro.yuxin.AppApplication;

/**
 * 自启动辅助类
 */
public class AutoStartHelper {




    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Stays false when no PowerManager is available, so callers treat that case as still
        // optimized.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void requestIgnoreBatteryOptimizations(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names this app as the one asking for the exemption.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            // If the settings screen cannot be started, the exception is only printed and the
            // caller gets no signal.
            e.printStackTrace();
        }
    }


    // 魅族
    public static void openMeizuSafeCenter() {
        launchApp("com.meizu.safe");
    }

    // OPPO
    public static void openOppoSafeCenter() {
        // Packages are tried in this order, and the next one is used only if the previous launch
        // throws; an exception from the last one reaches the caller.
        try {
            launchApp("com.coloros.phonemanager");
        } catch (Exception e1) {
            try {
                launchApp("com.oppo.safe");
            } catch (Exception e2) {
                try {
                    launchApp("com.coloros.oppoguardelf");
                } catch (Exception e3) {
                    launchApp("com.coloros.safecenter");
                }
            }
        }
    }

    // 一加
    public static void openOnePlusWhiteList() {
        // Starts one named activity directly with no fallback, so an exception reaches the caller
        // if that activity is missing.
        startComponent("com.oneplus.security",
                "com.oneplus.security.AddWhiteListActivity");
    }

    // 三星
    public static void openSamsungSmartManager() {
        try {
            // Falls back to the second package only when launching the first one throws.
            launchApp("com.samsung.android.sm_cn");

        } catch (Exception ignore) {
            launchApp("com.samsung.android.sm");

        }
    }



    // -------------------- 其他品牌 --------------------

    // 通用跳转到应用详情
    public static void openAppSettings() {
        // Points the details screen at this app's own package.
        Uri packageURI = Uri.parse("package:" + AppConfig.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // Started from the application context rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppApplication.getInstance().getContext().startActivity(intent);
    }

    // 锤子
    public static void openSmartisanSecurity() {
        launchApp("com.smartisanos.security");
    }

    // vivo
    public static void openVivoSecurity() {
        launchApp("com.iqoo.secure");
    }

    // 小米
    public static void openXiaomiSecurity() {
        launchApp("com.miui.securitycenter");
    }

    // -------------------- 核心逻辑 --------------------

    /**
     * 自动跳转到对应品牌的管理页面
     */
    public static void openBrandAutoStart() {
        // OPPO and every unlisted brand both end on the app details screen; only vivo gets its
        // security app.
        if (isOppo()) {
            // OPPO
            openAppSettings();
        } else if (isVivo()) {
            // vivo
            openVivoSecurity();
        } else {
            // 通用
            openAppSettings();
        }
    }

    /**
     * 通用启动自启动管理页
     */
    public static void openAutoStartPage() {
        // Each check compares against different brand names, so at most one matches and the order
        // only fixes which opener runs. Huawei, Xiaomi and OnePlus devices get the app details
        // screen here rather than a vendor page.
        if (isHuawei()) {
            openAppSettings();
        } else if (isOppo()) {
            openOppoSafeCenter();
        } else if (isXiaomi()) {
            openAppSettings();
        } else if (isVivo()) {
            openVivoSecurity();
        } else if (isOnePlus()) {
            openAppSettings();
        } else if (isMeizu()) {
            openMeizuSafeCenter();
        } else if (isSamsung()) {
            openSamsungSmartManager();
        } else if (isLetv()) {
            openLetvAutoBoot();
        } else if (isSmartisan()) {
            openSmartisanSecurity();
        } else {
            // 跳转系统设置
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // Needed because the intent is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppApplication.getInstance().getContext().startActivity(intent);
        }
    }

    // -------------------- 工具方法 --------------------
    public static boolean isHuawei() {
        String brand=Build.BRAND;
        // A null brand counts as no match instead of throwing.
        if(brand == null) {
            return false;
        }else {
            // Honor devices are grouped with Huawei, so both names return true.
            return brand.toLowerCase().equals("huawei") || brand.toLowerCase().equals("honor");
        }
    }

    public static boolean isLetv() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("letv");
    }

    public static boolean isMeizu() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("meizu");
    }



    public static boolean isOppo() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("oppo");
    }
    public static boolean isOnePlus() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("oneplus");
    }
    public static boolean isSamsung() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("samsung");
    }
    public static boolean isSmartisan() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("smartisan");
    }

    public static boolean isVivo() {
        String brand=Build.BRAND;
        return brand != null && brand.toLowerCase().equals("vivo");
    }
    public static boolean isXiaomi() {
        String brand=Build.BRAND;
        if(brand == null) {
            return false;
        }else {
            // Redmi devices count as Xiaomi.
            return brand.toLowerCase().equals("xiaomi") || brand.toLowerCase().equals("redmi");
        }
    }

    public static void launchApp(@NonNull String packageName) {
        // The intent is whatever the package manager returns for the package's launcher entry, so
        // this opens that app's main screen, not a specific page inside it.
        Intent intent = AppApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        AppApplication.getInstance().startActivity(intent);

    }
    public static void startComponent(@NonNull String pkg, @NonNull String cls) {
        Intent intent = new Intent();
        // An explicit component, so only that exact activity of that package can receive the
        // intent.
        intent.setComponent(new ComponentName(pkg, cls));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppApplication.getInstance().startActivity(intent);
    }


    // 乐视
    public static void openLetvAutoBoot() {
        // Opens the named auto-boot activity directly; if it is absent, the exception from
        // startActivity reaches the caller.
        startComponent("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity");
    }



    // 华为
    public static void openHuaweiBootManager() {
        try {
            // Tries the package's launcher first and falls back to the named boot-start activity
            // only when that launch throws.
            launchApp("com.huawei.systemmanager");
        } catch (Exception e) {
            startComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

}
