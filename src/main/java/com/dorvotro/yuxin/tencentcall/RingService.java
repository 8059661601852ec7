/*
 * Plays the incoming-call ringtone and shows a high-priority call notification while a call waits,
 * and ends the wait after 80 seconds. WebSocketService starts it through startRingService with a
 * room id. onStartCommand then moves the service to the foreground with a notification that opens
 * RingCallActivity and queues timeoutChecker every 5 seconds. The first check starts the ringtone,
 * and each check compares the time since the stored roomCallTime with 80 seconds; past that, it
 * clears the stored room keys, posts EventBus code 1003 and stops the service. onDestroy removes
 * the notification, the queued check and the static MediaPlayer.
 */
package com.dorvotro.yuxin.tencentcall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.ui.activity.RingCallActivity;

import app.core.main.config.AppConstants;
import app.core.prefs.AppPrefs;
import base.lib.util.ServiceUtils;


import org.greenrobot.eventbus.EventBus;

/**
 * 来电响铃服务
 * 显示来电通知、播放来电铃声并检测来电超时
 */
public class RingService extends Service {
    // 铃声播放器实例
    private static MediaPlayer ringPlayer = null;
    // 房间标识
    private int roomId = 0;
    // 通知对象
    private Notification notification;
    // 消息处理器
    private Handler handler = new Handler();
    // 通知管理器
    private NotificationManager notificationManager;

    // 超时检测任务
    private final Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            // Only startRingtone sets the flag, so ringing begins on the first check, about 5
            // seconds after onStartCommand.
            if (!ringing) {
                startRingtone(context);
            }
            String roomTime = "" + callStartTime;
            // Example: with roomCallTime at t=0, checks run near 5, 10 and so on up to 80 s. 80 s
            // is not over the limit, so the check near 85 s ends the call.
            if(System.currentTimeMillis() - callStartTime > 80 * 1000){
                if(notificationManager != null){
                    notificationManager.cancel(AppConstants.NOTIFICATION_ID);
                    // cancelAll also removes every other notification this app has posted.
                    notificationManager.cancelAll();
                }
                AppPrefs.getInstance().getStore().remove("roomId");
                AppPrefs.getInstance().getStore().remove("roomCallTime");
                // WebSocketService answers 1003 by sending code 11 and resetting its callState.
                MessageWrap messageWrap = MessageWrap.regsit(1003, "超时了！");
                EventBus.getDefault().post(messageWrap);
                stopSelf(); // 停止服务
            }else {
                if (handler != null) {
                    // Removing before reposting keeps at most one check queued, even when
                    // onStartCommand has also posted one.
                    handler.removeCallbacks(timeoutChecker);
                    handler.postDelayed(timeoutChecker, 5 * 1000);
                }
            }
        }
    };

    private Context context;
    private long callStartTime = 0;
    private boolean ringing = false;

    public class RingBinder extends Binder {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The binder exposes no methods, so binding gives callers only a connection.
        return new RingBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as 0, and the service then stops without going to the
            // foreground.
            roomId = intent.getIntExtra("room", 0);
            if (roomId != 0) {
                // 获取通知实例
                notification = buildNotification();
                // 启动通知
                startForeground(AppConstants.NOTIFICATION_ID, notification);

                // 开启超时检测
                callStartTime = AppPrefs.getInstance().getStore().getLong("roomCallTime", System.currentTimeMillis());
                // When no roomCallTime is stored, the fallback to now gives the full 80 seconds. A
                // time stored by messageCode 2 counts from when the call arrived.
                handler.removeCallbacks(timeoutChecker);
                handler.postDelayed(timeoutChecker, 5 * 1000);
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // 取消通知
        if (notificationManager != null) {
            notificationManager.cancel(AppConstants.NOTIFICATION_ID);
            notificationManager.cancelAll();
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutChecker);
            // With the handler null, a check that is already running skips reposting itself.
            handler = null;
        }
        if (getRingPlayer() != null) {
            getRingPlayer().stop();
            getRingPlayer().release();
            // The player is static, so clearing it here also clears what getRingPlayer returns.
            ringPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 构建通知
     * @return 通知对象
     */
    private Notification buildNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26. The platform fixes a channel's sound and vibration once it
        // is created, so edits below affect only installs where the channel is not yet created.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
            NotificationChannel channel = notificationManager.getNotificationChannel("high_system");
            if (channel == null) {
                CharSequence systemName = "音视频通话通知";
                NotificationChannelGroup group = new NotificationChannelGroup("high_system", systemName);
                notificationManager.createNotificationChannelGroup(group);

                channel = new NotificationChannel("high_system", "服务提醒", NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup("high_system");
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                channel.setDescription("视频通话");

                // 启用指示灯
                channel.enableLights(true);

                channel.setBypassDnd(true); // 覆盖免打扰模式
                channel.enableVibration(true); // 启用震动

                // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms and vibrates another
                // 1000 ms.
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

                // 自定义铃声的 Uri
                Uri soundUri = Uri.parse("android.resource://com.dorvotro.yuxin/raw/call2");
                // This is the same raw call2 resource that startRingtone plays.
                channel.setSound(soundUri, null);
                notificationManager.createNotificationChannel(channel);
            }
        }
        // The channel id must match the one created above, or the notification has no channel on
        // API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "high_system");

        builder.setSmallIcon(R.mipmap.launcher_ic).setPriority(NotificationCompat.PRIORITY_HIGH);
        // 左上角的小图标

        builder.setContentTitle("松椿果");
        builder.setContentText("请求视频通话");

        //默认设置
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setShowWhen(false);
        builder.setCategory(android.app.Notification.CATEGORY_CALL);

        Intent intent = new Intent(this, RingCallActivity.class);
        Bundle extrasBuddy = new Bundle();
        extrasBuddy.putInt("room_id", roomId);
        extrasBuddy.putBoolean("notic_room", true);
        intent.putExtras(extrasBuddy);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0, so a tap opens the latest room id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        return notification;
    }

    /**
     * 创建通知中的自定义视图
     * @return 自定义视图
     */
    private RemoteViews createNotificationView() {
        RemoteViews remoteViews = new RemoteViews(AppConstants.PACKAGE_NAME, R.layout.view_notication_call);
        return remoteViews;
    }

    /**
     * 启动响铃服务
     * @param context 上下文
     * @param roomId 房间标识
     */
    public static void startRingService(Context context, int roomId) {
        // When an instance is already running, a new room id is not delivered to it.
        if (ServiceUtils.isServiceRunning(RingService.class)) {
            return;
        }
        Intent intent = new Intent(context, RingService.class);
        intent.putExtra("room", roomId);
        context.startService(intent);
    }

    /**
     * 停止响铃服务
     * @param context 上下文
     */
    public static void stopRingService(Context context) {
        context.stopService(new Intent(context, RingService.class));
    }

    /**
     * 获取铃声播放器
     * @return MediaPlayer
     */
    public static MediaPlayer getRingPlayer() {
        return ringPlayer;
    }

    private MediaPlayer startRingtone(final Context context) {
        // The flag is set first so later checks do not create another player.
        ringing = true;
        ringPlayer = MediaPlayer.create(context, R.raw.call2);
        // 注册一个监听器
        ringPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errString = what + "/extra:" + extra;
                return false;
            }
        });
        try {
            if (ringPlayer.isPlaying()) {
                ringPlayer.stop(); // 停止
                ringPlayer.release(); // 释放媒体库
                ringPlayer = MediaPlayer.create(context, R.raw.call2);
            }
            ringPlayer.start(); // 开始或继续
        } catch (IllegalStateException e) {
            e.printStackTrace(); // 输出错误信息
        }


        ringPlayer.start();
        // After the first play-through, the listener restarts the shared player and turns on
        // looping, so the ringtone repeats until onDestroy stops it.
        ringPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                getRingPlayer().start();
                getRingPlayer().setLooping(true);
            }
        });
        return ringPlayer;
    }
}
