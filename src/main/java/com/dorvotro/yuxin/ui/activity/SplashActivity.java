/*
 * Runs the launch screen: it gets privacy consent, starts app services, then sends the user to the
 * browser page after a countdown, a finished splash video or a tap on skip. Consent is stored as
 * the integer 2 under "yinsi_code". When that value is already present, initData starts the config
 * and the countdown at once. Otherwise onResume shows the consent dialog, and the same two steps
 * run 500 ms after the user agrees. Every exit goes through goToMain, which stops the shared
 * countdownTimer before it finishes the activity, or through the intent handlers, which also
 * finish it.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.smtt.sdk.QbSdk;
import com.dorvotro.base.app.BaseAppApplication;
import com.dorvotro.widget.view.SlantedTextView;
import com.dorvotro.yuxin.AppApplication;
import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.AppActivity;
import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.widget.MyVideoView;

import app.core.main.config.AppConstants;
import app.support.AppConfig;
import app.session.AdInfo;
import app.session.UserSession;
import app.core.prefs.AppPrefs;
import app.common.ui.DismissibleDialog;
import app.common.ui.dialog.AlertDialog;
import app.common.ui.dialog.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 *    desc   : 启动页
 */
public final class SplashActivity extends AppActivity {

    public ImageView splashImage;
    public MyVideoView splashVideo;
    public RelativeLayout videoContainer;

    /**
     * Candidate ads read by showAd; an empty list leaves selectedAd null, so the plain countdown
     * runs.
     */
    public List<AdInfo> adList = new ArrayList<>();
    /**
     * The ad chosen by showAd; an ad with a past start time replaces one picked only by count ==
     * 1.
     */
    public AdInfo selectedAd;

    public TextView skipButton;
    public Timer countdownTimer;

    public SlantedTextView debugTagView;

    public String logTag = "TAG";

    /**
     * Remaining seconds, shared by the two countdown paths and never reset; with 3, goToMain fires
     * on the third one-second tick.
     */
    public int countdownSeconds = 3;

    /**
     * Kept so onResume can tell whether the consent dialog is already on screen.
     */
    public ConfirmDialog privacyDialog;

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initView() {
        debugTagView = findViewById(R.id.iv_splash_debug);
        splashImage = findViewById(R.id.file_img);
        splashVideo = findViewById(R.id.file_video);
        videoContainer = findViewById(R.id.bg_video);
        skipButton = findViewById(R.id.tv_jump);
        skipButton.setVisibility(View.INVISIBLE); // 初始隐藏
    }

    /**
     * Builds the non-cancelable consent dialog; agreeing stores the consent flag, and refusing
     * asks again through a second dialog whose negative button finishes the activity.
     */
    private void showPrivacyDialog() {
        String privacyText = "　　1.为了切实保护用户的个人信息，未经你的同意，我们不会从第三方获取、共享或对外提供你的信息。\n" +
                "　　2.为了更好地为你提供服务、保障你的账号设备安全，我们会根据你使用功能的具体场景收集必要的信息（账号、设备信息、BSSID、ICCID、Android ID、IMEI、MAC、SD卡数据、安装列表等）。\n" +
                "　　3.摄像头、电话、麦克风、位置等敏感权限均不会默认开启，你有权拒绝或取消这类授权。\n" +
                "　　4.请您认真阅读并充分理解《App用户协议》和《App应用隐私政策》,我们将根据以上协议提供服务。部分权限会提前向您弹窗申请开启\n" +
                "　　如你同意，请点击“同意”开始接受我们的服务。";

        // 创建可点击的文本
        SpannableString spannableString = new SpannableString(privacyText);

        // 用户协议点击事件
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 跳转到用户协议页面
                        PrivacyActivity.openPage(context, "https://service.example/app/sytk.html");
                    }
                });

            }
        };
        // Offsets are fixed character indexes into privacyText, so any edit to the text before
        // them moves which characters open the first page.
        spannableString.setSpan(privacySpan, 212, 221, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // 隐私政策点击事件
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 跳转到隐私政策页面
                        PrivacyActivity.openPage(context, "https://service.example/app/ysxy.html");
                    }
                });
            }
        };

        // Starts one character after the first span ends; the same fixed-offset rule applies.
        spannableString.setSpan(agreementSpan, 222, 233, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // 显示对话框
        ConfirmDialog.Builder confirmDialogBuilder = new ConfirmDialog.Builder(context);
        privacyDialog = confirmDialogBuilder.setTitle("欢迎使用" + getString(R.string.app_name))
                .setContent(spannableString)
                .setLines(3)
                .setConfirmText("同意")
                .setCancelText("拒绝并退出")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new ConfirmDialog.Listener() {

                    @Override
                    public void onCancel(DismissibleDialog dialog) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Positive "reconsider" only closes this prompt and leaves the consent
                        // dialog open behind it.
                        alertDialog.setTitle("提示").setMessage("如果您不同意用户协议，就不能使用我们的产品和服务，并将退出应用。").setPositiveText("再考虑一下").setNegativeText("仍不同意");
                        alertDialog.setCanceledOnTouchOutside(true).setListener(new AlertDialog.Listener() {
                            @Override
                            public void onConfirm(DismissibleDialog dialog1) {

                            }

                            @Override
                            public void onCancel(DismissibleDialog dialog1) {
                                finish();
                            }
                        }).show();
                    }

                    @Override
                    public void onConfirm(DismissibleDialog dialog) {
                        dialog.dismiss();
                        // Stores the same value that initData and onResume test, so later launches
                        // skip the dialog.
                        AppPrefs.getInstance().getPreferences().putInt("yinsi_code",2);
                        // The SDKs start only after consent; setup is delayed 500 ms and posted
                        // through BaseAppApplication.runOnMainThread.
                        AppApplication.getInstance().initThirdPartySdks();
                        BaseAppApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                initAppConfig();
                                startCountdown();

                            }
                        }, 500);
                    }
                }).show();
    }

    @Override
    public void initData() {
        // The build-type label is always set; only its visibility depends on debug mode.
        debugTagView.setText(AppConfig.getBuildType().toUpperCase());
        if (AppConfig.isDebugMode()) {
            debugTagView.setVisibility(View.VISIBLE);
        } else {
            debugTagView.setVisibility(View.INVISIBLE);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // 设置跳过按钮点击事件
        skipButton.setOnClickListener(v -> goToMain());

        // The info listener can only be attached to the MediaPlayer, so it is registered once
        // playback is prepared.
        splashVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The first-frame bitmap from showAd stays over the video until real
                        // frames render, which avoids a blank flash.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 视频渲染开始，去除占位图
                            splashImage.setVisibility(View.GONE);
                        }
                        // Returning true marks every info event as handled.
                        return true;
                    }
                });
            }
        });
        splashVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完成后跳转到主页面
                goToMain();

            }
        });

        // A playback error drops the video and falls back to the timed path, so the user still
        // reaches the main page.
        splashVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 播放异常，显示默认背景并开始倒计时
                videoContainer.setVisibility(View.GONE);
                findViewById(R.id.defu_bg).setVisibility(View.VISIBLE);
                startCountdown();
                return false;
            }
        });
        // With consent already stored, setup runs here; without it, the onConfirm callback of the
        // consent dialog does the same work.
        if (AppPrefs.getInstance().getPreferences().getInt("yinsi_code", 0) == 2) {
            initAppConfig();
            startSplashFlow();

        }
    }

    @NonNull
    @Override
    public ImmersionBar createImmersionBar() {
        // 重新初始化状态栏
        return super.createImmersionBar()
                .hideBar(BarHide.FLAG_HIDE_BAR);  // 隐藏状态栏和导航栏
    }

    // 资源版本变化时清空音频资源目录
    private void createAudioResDir() {
        // Runs only when the stored marker differs from this literal, and then stores the literal,
        // so each marker change clears the folder once.
        if (!"1.3.1".equals(AppPrefs.getInstance().getPreferences().getString("AudioRes", ""))) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AudioRes");
            File outPutFile;
            // When the path is missing or is not a directory, mkdirs is tried; on failure the
            // value is null and deleteRecursively does nothing.
            if (!folder.exists() || !folder.isDirectory()) {
                if (folder.mkdirs()) {
                    outPutFile = folder;
                } else {
                    // 目录无法创建时不做清理
                    outPutFile = null;
                }
            } else {
                outPutFile = folder;
            }
            deleteRecursively(outPutFile);
            AppPrefs.getInstance().getPreferences().putString("AudioRes", "1.3.1");
        }
    }

    // 启动倒计时
    private void startCountdown() {
        // Shows the default background, because the video error path and the no-ad path both land
        // here.
        findViewById(R.id.defu_bg).setVisibility(View.VISIBLE);
        skipButton.setText("点击跳过" + countdownSeconds);
        skipButton.setVisibility(View.VISIBLE);

        countdownTimer = new Timer();
        // First tick after 1 s, then every 1 s; from 3 the ticks give 2, 1, 0, and 0 calls
        // goToMain, which cancels this timer.
        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Each tick is handed to BaseAppApplication.post, so the counter and the button
                // text are not changed on the Timer's own thread.
                BaseAppApplication.post(() -> {
                    countdownSeconds--;
                    if (countdownSeconds == 0) {
                        goToMain();
                    }

                    skipButton.setText("点击跳过" + countdownSeconds);
                });
            }
        }, 1000, 1000);
    }


    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String message = "onNewIntent: intent -> " + intent.getData();
        // Replaces the stored intent so handleIntent reads the new data and not the launch intent.
        setIntent(intent);
        handleIntent();
    }
    @Override
    public void onResume() {
        super.onResume();
        int yinsi_code = AppPrefs.getInstance().getPreferences().getInt("yinsi_code", 0);
        // Runs on every resume until consent is stored; returning from PrivacyActivity finds the
        // dialog still open and shows no second one.
        if (yinsi_code != 2 && (privacyDialog == null || !privacyDialog.isShowing())){
            showPrivacyDialog();
        }
    }

    @Override
    public void checkLauncher() {
        // 从桌面图标重复启动时直接关闭启动页
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            // A launcher MAIN intent on an activity that is not task root means the app is already
            // running, so this extra splash closes at once.
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        super.checkLauncher();
    }

    /**
     * Deletes files, then subdirectories depth first, then the directory itself; a null, missing
     * or non-directory argument is ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // listFiles can return null on an I/O error, and requireNonNull then throws instead of
        // skipping.
        if (fileOrDirectory != null && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            // 遍历文件或目录
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles())) {
                // 递归地删除子文件或目录
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }

            // 删除空目录
            fileOrDirectory.delete();
        }
    }


    /**
     * 跳转到主页
     */
    private void goToMain() {
        // 停止倒计时
        if (countdownTimer != null) countdownTimer.cancel();
        // Cleared so a later check of countdownTimer does not see a cancelled timer.
        countdownTimer = null;
        AppConstants.registrationId = JPushInterface.getRegistrationID(context); // 获取极光推送注册id
        // 检查当前Activity是否仍为前台页面
        if (AppApplication.getInstance().getCurrentActivity() == this) {
            // The browser opens only when this activity is in front, e.g. not while
            // PrivacyActivity is showing; finish runs either way.
            BrowserActivity.startBrowser(getContext(), AppConstants.defaultUrl);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        // 禁止用户利用返回键，退出启动页
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * 初始化通知渠道、X5内核、版本信息和后台服务
     */
    private void initAppConfig() {
        // Notification channels exist only from API 26; older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The old "ring" channel is deleted on every call.
                notificationManager.deleteNotificationChannel("ring");
                NotificationChannel mChannel = notificationManager.getNotificationChannel("high_system");
                // The channel is built only when absent, so an existing channel, with any user
                // changes to it, stays untouched.
                if (mChannel == null) {
                    notificationManager.createNotificationChannelGroup(
                            new NotificationChannelGroup("high_system", "音视频通话通知"));
                    mChannel = new NotificationChannel("high_system", "服务提醒", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setGroup("high_system");
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    mChannel.setDescription("视频通话");
                    mChannel.enableLights(true);
                    mChannel.setBypassDnd(true);
                    mChannel.enableVibration(true);
                    // The first value is the delay: start at once, vibrate 1000 ms, pause 500 ms,
                    // vibrate 1000 ms.
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    // Raw resource URI built with a literal package name, so it must match the
                    // installed package for the sound to resolve.
                    mChannel.setSound(Uri.parse("android.resource://com.dorvotro.yuxin/raw/call2"), null);
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        }

        // The channel is cleared here and then replaced by the fallback below.
        AppConstants.channel = "";
        if (TextUtils.isEmpty(AppConstants.channel)) {
            AppConstants.channel = "default";
        }
        // 初始化X5内核环境
        initX5Environment();
        PackageManager packageManager = this.getPackageManager();
        // 读取当前应用的版本信息
        PackageInfo packInfo = null;
        try {
            // On NameNotFoundException the version fields keep their earlier values.
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            AppConstants.versionName = packInfo.versionName;
            AppConstants.versionCode = packInfo.versionCode;
            AppConstants.packageName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both services start after consent and after the version fields are filled in.
        WebSocketService.startWebSocket(context);
        MyLocalService.start(context);
    }



    private void initX5Environment() {
        // TBS settings are passed before initX5Environment is called below.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The preload callback below ignores both results.
        QbSdk.initTbsSettings(map);

        // sdk内核初始化回调
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化回调接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 启动逻辑
     **/
    private void startSplashFlow() {
        startCountdown();
    }

    private void handleIntent() {
        // A non-empty scheme means a deep link, whose data is forwarded; any other new intent only
        // closes the splash.
        if (!TextUtils.isEmpty(getIntent().getScheme())) {
            sendWebDataBroadcast();
        } else {
            goToMainFromLauncher();
        }

    }

    private void goToMainFromLauncher() {
        // Both branches finish the activity.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // The login check result is discarded; the activity finishes right after.
            UserSession.isLoggedIn();
            finish();
        }
    }

    private void sendWebDataBroadcast() {
        Uri uri = getIntent().getData();

        // The action string and receiver class are used as written; the URI is forwarded
        // unchanged.
        Intent intent = new Intent("com.tencent.liteav.action.WED_DATA");
        intent.setData(uri);
        // Android 8.0 及以上显式指定广播接收者
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 implicit broadcasts reach few manifest receivers, so the receiver class
            // is named explicitly.
            intent.setComponent(new ComponentName(getPackageName(), "com.tencent.liteav.demo.player.expand.webdata.reveiver.WebDataReceiver"));
        }
        String message = "navigationWebData: intent -> " + intent;
        sendBroadcast(intent);
        finish();
    }

    private void showAd() throws IOException {
        AdInfo latestAd = null;
        // Scans the whole list; when several ads match, the last match in list order wins in each
        // case.
        for (AdInfo adInfo : adList) {
            // Example: for [A count 1, B started earlier, C starting later], A is held first, then
            // B replaces it because B's start time is past.
            if (adInfo.count == 1) {
                selectedAd = adInfo;
                continue;
            }
            Long startTime = adInfo.startTime;
            // Ads whose start time is still ahead are skipped, except those already taken through
            // count == 1.
            if (startTime < System.currentTimeMillis()) {
                latestAd = adInfo;
            }
        }
        if (latestAd != null) {
            selectedAd = latestAd;
        }
        if (selectedAd == null) {
            startCountdown();
            return;
        }
        // State 3 marks a video ad; every other state is loaded as an image URL.
        if (selectedAd.state == 3) { //视频


            // 设置视频路径和开始播放
            splashImage.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                splashVideo.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
            Uri uri = Uri.parse(selectedAd.text);
            splashVideo.setVideoURI(uri);
            // Pulls a frame from the same source to use as a placeholder until the video's first
            // frame renders.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // An invalid source throws IllegalArgumentException; the ad then plays with no
                // placeholder, and the retriever is released in every case.
                retriever.setDataSource(selectedAd.text, new HashMap<String, String>());
                Bitmap bmp = retriever.getFrameAtTime();
                splashImage.setImageBitmap(bmp);
            } catch (IllegalArgumentException ex) {
                ex.toString();
                ex.printStackTrace();
            } finally {
                retriever.release();
            }
            splashVideo.requestFocus();

            splashVideo.start();
        } else { //图片
            // 设置图片URL
            splashImage.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            // Stops before starting a Glide load for a finishing or destroyed activity.
            if (isActivityGone((Activity) context)) {
                return;
            }
            Glide.with(context)
                    .load(selectedAd.text)
                    .placeholder(R.drawable.transparent_selector)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On a failed load the image hides and the plain countdown runs
                            // instead.
                            splashImage.setVisibility(View.GONE);
                            startCountdown();
                            // Returning false lets Glide go on to its normal failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Starts the same countdown as startCountdown once the image shows,
                            // without switching on the default background.
                            skipButton.setText("点击跳过" + countdownSeconds);
                            skipButton.setVisibility(View.VISIBLE);
                            countdownTimer = new Timer();
                            countdownTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    BaseAppApplication.post(() -> {
                                        countdownSeconds--;
                                        if (countdownSeconds == 0) {
                                            goToMain();
                                        }
                                        skipButton.setText("点击跳过" + countdownSeconds);
                                    });
                                }
                            }, 1000, 1000);
                            // Returning false lets Glide put the drawable into splashImage.
                            return false;
                        }
                    })
                    .into(splashImage);
        }
    }

    /**
     * Return whether the activity is not available.
     *
     * @param activity The activity.
     * @return the activity is not available
     */
    public static boolean isActivityGone(Activity activity) {
        // The isDestroyed check runs only from API 17, where that method exists; before that, only
        // null and finishing count.
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed());
    }

}
