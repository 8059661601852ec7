/*
 * Starts the application process: onCreate stores the singleton, configures UI, storage, HTTP and
 * logging libraries, and starts push, crash, analytics, network-loss and live-video SDKs only when
 * a stored preference equals 2. The class is also its own foreground and background listener.
 * Going to the background posts a delayed task that stops location services and the local service
 * unless UserSession.hasWaitingNo() is true, and returning to the foreground cancels that task.
 * The static instance and wxApi fields are shared with the rest of the app and stay null until
 * onCreate and registerWxApi have run.
 */
package com.dorvotro.yuxin;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.APSService;
import com.hjq.AnalyticsSdk;
import com.hjq.bar.TitleBar;
import com.hjq.bar.style.TitleBarStyle;
import com.hjq.http.HttpConfig;
import com.hjq.permissions.PermissionSettings;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.BlackToastStyle;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.smtt.sdk.QbSdk;
import com.dorvotro.base.app.BaseAppApplication;
import com.dorvotro.yuxin.other.SmartBallPulseFooter;
import com.dorvotro.yuxin.services.MyLocalService;

import app.core.base.listener.AppStateListener;
import app.core.prefs.AppPrefs;
import app.core.main.config.AppConstants;
import app.core.main.support.http.HeaderInterceptor;
import app.core.main.support.http.RequestServer;
import app.image.glide.GlideHelper;
import app.session.UserSession;
import app.support.AppConfig;
import app.support.CrashHandler;
import app.support.StackTraceFormatter;
import app.support.ToastCallerLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public final class AppApplication extends BaseAppApplication implements AppStateListener {

    /**
     * Set in onCreate right after super.onCreate, so reads made before then return null.
     */
    public static AppApplication instance;
    /**
     * Assigned only by registerWxApi, which runs only from initThirdPartySdks, so it stays null
     * while the third-party SDKs are not started.
     */
    public static IWXAPI wxApi;

    /**
     * Returns the same field as getWxApiInstance.
     */
    public static IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Uses reflection on platform internals in two independent try blocks. Each fails silently, so
     * a missing class, method or field leaves the process unchanged and does not stop the other
     * block.
     */
    private void disableHiddenApiWarning() {
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Exception ignored) {
        }
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver; the returned
            // object is the one whose mHiddenApiWarningShown field is set below.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception ignored) {
        }
    }

    public static IWXAPI getWxApiInstance() {
        return wxApi;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    private void initX5Environment() {
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The settings map is passed before initX5Environment so both options are in place when
        // the core initializes; the callback bodies are empty, so completion is not observed.
        QbSdk.initTbsSettings(map);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
            }

            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Posted from onAppBackground and removed in onAppForeground, so it runs only after the app
     * has stayed in the background for the full delay, and does nothing while
     * UserSession.hasWaitingNo() is true. The privacy flags are set before the AMapLocationClient
     * is constructed; that constructor declares a checked exception, which the catch absorbs along
     * with any other failure by printing the trace.
     */
    public final Runnable stopLocationTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!UserSession.hasWaitingNo()) {
                    Intent intent = new Intent(getInstance(), APSService.class);
                    getInstance().stopService(intent);
                    AMapLocationClient.updatePrivacyShow(getInstance(), true, true);
                    AMapLocationClient.updatePrivacyAgree(getInstance(), true);
                    AMapLocationClient client = new AMapLocationClient(getInstance());
                    client.stopLocation();
                    client.onDestroy();

                    MyLocalService.stop(getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onAppForeground(Activity activity) {
        // Cancels a stop task still pending from the last move to the background, so returning
        // within the delay keeps location running.
        removeCallbacks(stopLocationTask);
        long roomCallTime = AppPrefs.getInstance().getPrefs().getLong("roomCallTime", 0);
        int roomId = AppPrefs.getInstance().getPrefs().getInt("roomId", 0);
        if (roomId != 0) {
            System.currentTimeMillis();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install runs right after super so that classes in secondary dex files can be
        // loaded by the Tinker setup that follows and later by onCreate.
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    @Override
    public void onAppBackground(Activity activity) {
        // 5 * 60 * 1000 = 300000 ms, so location stops five minutes after the app goes to the
        // background unless onAppForeground removes the task first.
        postDelayed(stopLocationTask, 5 * 60 * 1000);
    }

    /**
     * Reached from initLibraries only when the stored preference equals 2; because the method is
     * public, it can also be invoked later.
     */
    public void initThirdPartySdks() {

        registerWxApi();

        // JPush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getInstance());

        CrashHandler.install(getInstance());

        AnalyticsSdk.start(instance);

        // 监听网络断开
        ConnectivityManager mConnectivityManager = ContextCompat.getSystemService(instance, ConnectivityManager.class);
        // registerDefaultNetworkCallback needs API 24, so on older devices, or when no
        // ConnectivityManager is returned, no disconnect toast is shown.
        if (mConnectivityManager!= null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mConnectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(@NonNull Network network) {
                    // The toast appears only when the top activity is a LifecycleOwner in the
                    // RESUMED state; in any other case the lost network is ignored.
                    Activity activity = getTopActivity();
                    if (!(activity instanceof LifecycleOwner)) {
                        return;
                    }
                    if (((LifecycleOwner) activity).getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        // 处于活动状态，说明用户正在看着我
                        ToastUtils.show(R.string.common_network_error);
                    }
                }
            });
        }

        // 设置 SDK 是否启动控制台日志打印
        TXLiveBase.setConsoleEnabled(true);
        // licenseUrl and licenseKey are instance fields initialized before onCreate runs, so they
        // already hold their values here.
        TXLiveBase.getInstance().setLicence(instance, licenseUrl, licenseKey);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        // Runs last, after every SDK above has been initialized.
        disableHiddenApiWarning();
    }

    public String licenseUrl = "请替换成您的licenseUrl";

    public String licenseKey = "请替换成您的licenseKey";

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before initLibraries because initThirdPartySdks, reached from it,
        // reads both getInstance() and instance.
        instance = this;
        // The liveness sample's App.onCreate work, in this one process.
        PreferenceUtil.init(this);

        initLibraries(this);

        // Registering this object lets onAppForeground and onAppBackground control the location
        // stop task.
        registerAppStateListener(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards memory pressure to Glide so its caches can be released.
        GlideHelper.getGlide(this).onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level through unchanged so Glide trims to match.
        GlideHelper.getGlide(this).onTrimMemory(level);
    }

    public void initLibraries(Application application) {

        // MMKV is initialized first, before anything later in this method could use it.
        MMKV.initialize(application);
        PermissionSettings.setDebugMode(AppConfig.isDebugMode());

        // The toast corner radius comes from a dimension resource and is truncated to whole
        // pixels.
        ToastUtils.init(application, new BlackToastStyle(application) {
            @Override
            public int getCornerRadius() {
                // 将圆角大小应用于 Toast Utils
                return (int) application.getResources().getDimension(R.dimen.button_round_size);
            }
        });

        ToastUtils.setInterceptor(new ToastCallerLogger());

        // Sets the default look of every TitleBar created after this call: a primary-colour
        // background, a left-arrow back icon and a plain AppCompatTextView title.
        TitleBar.setDefaultInitializer(new TitleBarStyle() {
            @Override
            public Drawable createBackground(Context context) {
                return new ColorDrawable(ContextCompat.getColor(application, R.color.common_primary_color));
            }

            @Override
            public Drawable createBackIcon(Context context) {
                return ContextCompat.getDrawable(context, R.drawable.arrows_left_ic);
            }

            @Override
            public TextView createTitleView(Context context) {
                return new AppCompatTextView(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            return new MaterialHeader(context)
                    .setColorSchemeColors(new int[]{ContextCompat.getColor(context, R.color.common_accent_color)});
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            return new SmartBallPulseFooter(context);
        });
        // Applied to every SmartRefreshLayout. Header and footer move the content, the footer
        // stays visible once there is no more data, and both load-more on short content and
        // over-scroll drag are turned off.
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // 全局设置
            layout.setEnableHeaderTranslationContent(true);
            layout.setEnableFooterTranslationContent(true);
            layout.setEnableFooterFollowWhenNoMoreData(true);
            layout.setEnableLoadMoreWhenContentNotFull(false);
            layout.setEnableOverScrollDrag(false);
        });

        // Every request goes to the RequestServer address through HeaderInterceptor, and a failed
        // request is retried once.
        HttpConfig.with(new OkHttpClient.Builder()
                .build())
                .setLogEnabled(AppConfig.isLoggingEnabled())
                .setServer(new RequestServer())
                .setHandler(new HeaderInterceptor(application))
                .setRetryCount(1)
                .install();

        AppConstants.channel = "";

        if (TextUtils.isEmpty(AppConstants.channel)) {
            AppConstants.channel = "tyyl";
        }

        PackageManager manager = getPackageManager();

        // If the package lookup fails, the trace is printed and the three AppConstants fields keep
        // whatever values they had before.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            AppConstants.versionName = info.versionName;
            AppConstants.versionCode = info.versionCode;
            AppConstants.packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (AppConfig.isLoggingEnabled()) {
            // Timber gets a tree only when logging is enabled; with no tree planted, Timber calls
            // produce no output.
            Timber.plant(new StackTraceFormatter());
        }
        // A missing key reads as 0, so on a first launch the third-party SDKs are skipped.
        if (AppPrefs.getInstance().getPrefs().getInt("yinsi_code", 0) == 2) {
            initThirdPartySdks();
        }
    }

    private void registerWxApi() {

        // The app is registered with WeChat once here, and again each time the refresh broadcast
        // below arrives.
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId, true);
        wxApi.registerApp(AppConstants.wxAppId);
        // 将该app注册到微信
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信

                wxApi.registerApp(AppConstants.wxAppId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
}
