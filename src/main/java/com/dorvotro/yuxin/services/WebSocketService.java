/*
 * Keeps one OkHttp WebSocket open to the server for the logged-in user, sends JSON call signals
 * over it, and turns incoming call messages into a ring service, a call screen and EventBus posts.
 * onCreate connects and starts a status timer; onOpen stores the socket and starts a heartbeat
 * chain in which each ping needs a messageCode 1 reply within 10 seconds, or the socket is
 * cancelled. onFailure then schedules a reconnect 10 seconds later, while closeSocket marks the
 * socket it closes so that socket's failure is ignored. Bound activities drive call signalling
 * through CallBinder, and other components drive it through EventBus codes 1003, 1005 and 2001.
 * callState, roomId and the stored requestId are shared across all these paths.
 */
package com.dorvotro.yuxin.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dorvotro.yuxin.AppApplication;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.tencentcall.RingService;
import com.dorvotro.yuxin.ui.activity.RingCallActivity;
import com.dorvotro.yuxin.ui.activity.VideoCallingActivity;

import app.core.main.config.AppConstants;
import app.session.UserSession;
import app.core.prefs.AppPrefs;
import app.net.http.SocketState;
import base.lib.util.ServiceUtils;

import java.util.Timer;
import java.util.TimerTask;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket长连接服务
 * 实现心跳维持、消息收发和长连接重试机制（轮询检测）
 */
public class WebSocketService extends Service {
    // 重连间隔时间（10秒）
    private final int retryDelayMs = 10 * 1000;
    // WebSocket实例
    private WebSocket webSocket;
    // the socket closeSocket closed last; its failure callback starts no reconnect
    private WebSocket closedSocket;
    // 创建定时任务实例
    private Timer timer = new Timer();
    // 创建主线程消息队列器
    private android.os.Handler handler = new android.os.Handler();
    // 心跳ACK状态（true表示已收到ACK，false表示等待中）
    private boolean heartbeatAcked = true;
    // 心跳间隔时间（10秒）
    private final int pingIntervalMs = 10 * 1000;
    // CPU唤醒锁
    private PowerManager.WakeLock wakeLock = null;
    private Context context;

    /**
     * 可绑定服务实现
     * 通过Binder与Activity进行通信
     */
    public class CallBinder extends Binder {
        /** 通知呼叫失败 */
        public void notifyCallFailed() {
            // Each notify method sends its signal before clearing callState, then posts code 1006
            // with a text. sendCallSignal also clears callState when no requestId is stored, and
            // for codes 5, 4 and 10 it deletes the stored roomId, requestId and roomCallTime after
            // putting them in the message.
            sendCallSignal(10);
            callState = 0;
            MessageWrap messageWrap = MessageWrap.regsit(1006, "我方通话连接失败出错");
            EventBus.getDefault().post(messageWrap);
        }

        /** 通知被拒绝 */
        public void notifyRejected() {
            sendCallSignal(4);
            callState = 0;
            MessageWrap messageWrap = MessageWrap.regsit(1006, "我方拒绝接听");
            EventBus.getDefault().post(messageWrap);
        }

        /** 通知超时 */
        public void notifyTimeout() {
            // Code 11 is not one of the codes whose send deletes the stored room keys, so roomId
            // and requestId stay in storage after this call.
            sendCallSignal(11);
            callState = 0;
            MessageWrap messageWrap = MessageWrap.regsit(1006, "我方超时未接听");
            EventBus.getDefault().post(messageWrap);
        }

        /** 通知挂断 */
        public void notifyHangup() {
            sendCallSignal(5);
            callState = 0;
            MessageWrap messageWrap = MessageWrap.regsit(1006, "我方通话连接结束");
            EventBus.getDefault().post(messageWrap);
        }

        /** 标记通话忙 */
        public void markCallBusy() {
            // callState is set before sending, and sendCallSignal resets it to 0 again when no
            // requestId is stored.
            callState = 9;
            sendCallSignal(9);
        }
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing the field makes a second call do nothing and lets acquireWakeLock create a
            // new lock.
            wakeLock = null;
        }
    }

    /**
     * 发送心跳包
     * 标记等待ACK状态
     */
    private void sendHeartbeat() {
        // Cleared here and set again only by a messageCode 1 reply in handleMessage. If no reply
        // arrives within 10 seconds, the delayed check cancels the socket the heartbeat went
        // through, and its onFailure reconnects; a socket replaced meanwhile ends this chain.
        heartbeatAcked = false; // 开始等待ACK
        sendCallSignal(1);
        WebSocket sent = webSocket;

        // 10 秒后检查是否收到 ACK
        handler.postDelayed(() -> {
            // Example: a ping goes out on socket A at t=0 and a reconnect assigns socket B at t=5
            // s. At t=10 s, sent is A and not B, so this check returns, and B's own onOpen
            // heartbeat drives the new chain.
            if (sent != webSocket) {
                return;
            }
            if (heartbeatAcked) {
                sendHeartbeat(); // 继续发下一次心跳
            } else {
                sent.cancel(); // 未收到ACK，断开后由onFailure重连
            }
        }, pingIntervalMs);
    }

    /**
     * 启动定时检测任务
     * 每5秒检查登录和通话状态
     */
    private void startStatusTimer() {
        // The task runs on the Timer's own thread, not the main thread. While the user is logged
        // in, connected and in an active call, it resends code 6 every 5 seconds after a 2-second
        // start. With a stored requestId, that message also carries userId and roomId.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!UserSession.isLoggedIn()) {
                    stopSelf(); // 登录失效，释放服务
                    return;
                }
                if (!connecting) {
                    return;
                }
                if (!checkCallActive()) {
                    return;
                }

                sendCallSignal(6);

            }
        }, 2000, 5000); // 延迟2秒，间隔5秒
    }

    /**
     * Returns true only when callState is non-zero and the ring service or one of the two call
     * activities is running. Setting callState to 0 stops the 5-second code 6 resends even if a
     * call screen stays open.
     */
    private boolean checkCallActive() {
        if (callState == 0) {
            return false;
        }
        boolean isActive = ServiceUtils.isServiceRunning(RingService.class) ||
                AppApplication.getInstance().hasActivity(RingCallActivity.class) ||
                AppApplication.getInstance().hasActivity(VideoCallingActivity.class);

        return isActive;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Each bind gets a new CallBinder. The binders hold no state of their own and all act on
        // this service's fields.
        return new CallBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // 确保服务被杀后会重启
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        context = this;

        // acquireWakeLock below runs in both branches, and onDestroy releases the lock.
        if (UserSession.isLoggedIn()) {
            connect();
            startStatusTimer();
        } else {
            stopSelf(); // 登录失效，释放服务
        }

        acquireWakeLock(); // 获取唤醒锁
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Code 2002 tells EventBus subscribers the service is going away before the socket closes.
        MessageWrap messageWrap = MessageWrap.regsit(2002, "WebSocketService onDestroy");
        EventBus.getDefault().post(messageWrap);

        if (webSocket != null) {
            // closeSocket marks the socket as closed, so its failure callback schedules no
            // reconnect after the service is gone.
            closeSocket(); // 关闭WebSocket通信
        }
        super.onDestroy();
        releaseWakeLock(); // 释放唤醒锁
        EventBus.getDefault().unregister(this);
    }

    /**
     * POSTING runs this on the thread that posted the event. RingService posts 1003 on its
     * 80-second timeout, and that is answered here with code 11. Code 1005 forces a new
     * connection, and codes not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onGetMessage(MessageWrap message) {
        int key = message.code;
        if (key == 1003) {
            sendCallSignal(11);
            callState = 0;
        } else if (key == 1005) {
            connect();
        }else if (key == 2001){
            MyLocalService.start(context);
        }
    }

    // 连接状态
    private boolean connecting = false;

    public static void startWebSocket(Context context) {
        // Returns early when the service is already running, so no further start command is
        // delivered to it.
        if (ServiceUtils.isServiceRunning(WebSocketService.class)) {
            return;
        }
        Intent serviceIntent = new Intent(context, WebSocketService.class);
        context.startService(serviceIntent);
    }

    public static void stopWebSocket(Context context) {
        // Stopping the service leads to onDestroy, which closes the socket and releases the wake
        // lock.
        Intent serviceIntent = new Intent(context, WebSocketService.class);
        context.stopService(serviceIntent);
    }

    /**
     * Created on the first connect and then reused; triggerReconnect and closeSocket both depend
     * on it.
     */
    private OkHttpClient httpClient;
    /**
     * One listener serves every socket, and its callbacks arrive on OkHttp threads. That is why
     * onFailure compares its socket argument with closedSocket.
     */
    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
            connecting = true;
            // The first heartbeat tells the server this user is online and starts the ACK chain;
            // it goes through this socket, which may open before newWebSocket returns it.
            WebSocketService.this.webSocket = webSocket;
            sendHeartbeat(); // 通知服务器在线了
        }

        @Override
        public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, Response response) {
            // Every failure schedules exactly one reconnect attempt after 10 seconds. Repeated
            // failures therefore retry every 10 seconds while the user stays logged in. A socket
            // closed by closeSocket fails too, and is ignored.
            if (webSocket == closedSocket) {
                return;
            }
            connecting = false;
            triggerHeartbeatCheck(); // 10秒后重新连接
        }

        @Override
        public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
            // Only the flag is cleared; unlike onFailure, no reconnect is scheduled here.
            connecting = false;
        }

        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
            // Runs on OkHttp's reader thread, so handleMessage starts services and activities from
            // there.
            handleMessage(text); // 处理接收到的文本消息
        }

        // 不处理二进制消息
        @Override
        public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {

        }

        @Override
        public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        }
    };

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * the active network's isAvailable result.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 0 means no call. Code 2 sets 6 and markCallBusy sets 9, and checkCallActive treats any
     * non-zero value as a call in progress.
     */
    private int callState = 0; // 状态
    private void connect() {
        // The old socket is marked and cancelled first, so only the new socket's failure can
        // schedule a reconnect.
        closeSocket(); // 确保WebSocket已经关闭，再新建连接
        // Set before the socket opens, so the status timer treats a pending connection as
        // connected.
        connecting = true;
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        // The short user id is read on each connect, so the URL follows the current session.
        String url = AppConstants.WS_URL + UserSession.getShortUserId();
        Request request = new Request.Builder().url(url).build();
        // This assignment and the one in onOpen may happen in either order; both store the same
        // socket.
        webSocket = httpClient.newWebSocket(request, socketListener);
    }

    private void triggerHeartbeatCheck() {
        // Waits retryDelayMs (10 s) and reconnects only while the session is still logged in, so
        // logging out ends the retry loop.
        handler.postDelayed(() -> {
            if (!UserSession.isLoggedIn()) {
                return;
            }
            triggerReconnect();
        }, retryDelayMs);
    }

    private void triggerReconnect() {
        connecting = true;
        if (webSocket != null) {
            // Reuses the previous socket's Request, so the URL stays the same. When closeSocket
            // has nulled the field, connect builds a new request instead.
            webSocket = httpClient.newWebSocket(webSocket.request(), socketListener);
        } else {
            connect(); // 重新连接
        }
    }

    /**
     * 获取 PowerManager.WakeLock 实例
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Creates the lock only when none is held. The PARTIAL_WAKE_LOCK keeps the CPU running
        // with the screen off, and acquire has no timeout, so the lock is held until
        // releaseWakeLock.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WebSocketService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 关闭WebSocket通信
     */
    public void closeSocket() {
        if (webSocket != null) {
            // Marked before cancelAll: cancelling fails the open socket's call at once, on
            // OkHttp's thread, and that failure must find it marked.
            closedSocket = webSocket;
        }
        if (httpClient != null) {
            // 清除所有的任务
            httpClient.dispatcher().cancelAll();
        }
        if (webSocket != null) {
            webSocket.close(SocketState.CloseCode.CLOSE_NORMAL_CODE, "manual close");
            // With the field null, sendText drops every message until a new connection assigns a
            // socket.
            webSocket = null;
        }
        connecting = false;
    }

    /**
     * Set by an incoming call; when it is 0, sendCallSignal loads it from the stored "roomId".
     */
    private int roomId;
    private String lastMessage = "";

    /**
     * 处理接收到的 SocketJson 格式的消息
     * @param message 接收到的文本消息
     */
    private void handleMessage(String message) {
        try {
            // A message without messageCode or id throws JSONException, which is caught below, so
            // the whole message is dropped.
            JSONObject json = new JSONObject(message);
            int messageCode = json.getInt("messageCode");
            String id = json.getString("id");
            // Ids starting with "PC" are stored as requestId, which sendCallSignal later sends as
            // userId; any other id leaves the stored value as it is.
            if (id.startsWith("PC")) {
                AppPrefs.getInstance().getStore().putString("requestId", id);
            }

            switch (messageCode) {
                case 2:
                    // An incoming call. roomCallTime is stored before RingService starts, because
                    // RingService times its 80-second timeout from that value.
                    roomId = json.getInt("roomId");
                    callState = 6;
                    sendCallSignal(6);
                    AppPrefs.getInstance().getStore().putInt("roomId", roomId);
                    AppPrefs.getInstance().getStore().putLong("roomCallTime", System.currentTimeMillis());

                    MessageWrap message2 = MessageWrap.regsit(1004, "来电话了！");
                    EventBus.getDefault().post(message2); // 发出广播这个呼叫消息

                    // 启动铃声服务
                    RingService.startRingService(context, roomId);

                    // 打开来电界面
                    Intent callIntent = new Intent(context, RingCallActivity.class);
                    Bundle callExtras = new Bundle();
                    callExtras.putInt("room_id", roomId);
                    callExtras.putBoolean("notic_room", true);
                    callIntent.putExtras(callExtras);
                    // NEW_TASK is needed to start an activity from a service context.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);

                    break;
                case 1:
                    // Acknowledges the last heartbeat, so the pending 10-second check sends the
                    // next ping instead of cancelling.
                    heartbeatAcked = true;
                    break;
                case 5:
                case 10:
                case 11:
                    // The peer ended, failed or timed out. The stored call keys are cleared,
                    // ringing stops, and the raw JSON is posted with code 1002.
                    AppPrefs.getInstance().getStore().remove("roomId");
                    AppPrefs.getInstance().getStore().remove("requestId");
                    AppPrefs.getInstance().getStore().remove("roomCallTime");
                    stopService(new Intent(this, RingService.class));
                    MessageWrap message1 = MessageWrap.regsit(1002, message);
                    EventBus.getDefault().post(message1); // 发出广播这个呼叫消息
                    break;
                case 98:
                    String token = json.getString("token");
                    // Closing first marks the old socket, so its failure starts no reconnect while
                    // the session is replaced and a new connection opens.
                    closeSocket();
                    UserSession.clearSession(token);
                    connect();
                    MyLocalService.refresh(getApplication());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送呼叫相关 JSON 信号
     * 根据当前呼叫状态和信号代码构建相应的JSON消息
     * @param messageCode 消息代码
     */
    public void sendCallSignal(int messageCode) {
        // Every message carries id, messageCode and token, with the stored worktoken or an empty
        // string. Example: code 5 with a stored requestId and roomId field 0 loads roomId from
        // storage, puts userId and roomId, and then deletes the stored keys; the message already
        // holds their values.
        JSONObject json = new JSONObject();
        String requestId = AppPrefs.getInstance().getStore().getString("requestId", "");
        try {
            if (messageCode == 1) {
                // A heartbeat carries only id, messageCode and token.
                json.put("id", UserSession.getShortUserId());
            } else {
                json.put("id", UserSession.getShortUserId());
                if (roomId == 0) {
                    // Once non-zero, the field keeps its value even after the stored key is
                    // removed.
                    roomId = AppPrefs.getInstance().getStore().getInt("roomId", 0);
                }
                if (!TextUtils.isEmpty(requestId)) {
                    json.put("userId", requestId);
                    json.put("roomId", roomId);
                } else {
                    callState = 0; // 没有对端时重置通话状态
                }

                if (messageCode == 5 || messageCode == 4 || messageCode == 10) {
                    AppPrefs.getInstance().getStore().remove("roomId");
                    AppPrefs.getInstance().getStore().remove("requestId");
                    AppPrefs.getInstance().getStore().remove("roomCallTime");
                }
            }
            json.put("messageCode", messageCode);
            String token = AppPrefs.getInstance().getStore().getString("worktoken", "");
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws, the partly built object is still sent.
        String jsonString = json.toString();
        jsonString.toString();
        sendText(jsonString);
    }

    /**
     * 发送文本消息
     * @param text 要发送的文本消息
     */
    public void sendText(String text) {
        // Text is dropped when there is no socket, and the result of send is not checked.
        if (webSocket != null) {
            webSocket.send(text);
        }
    }
}
