/*
 * Runs a full-screen one-to-one video call over TRTC for the user and room passed in the intent.
 * onCreate() reads the extras, binds WebSocketService and subscribes to EventBus. After
 * checkPermission() passes, or later in onPermissionGranted(), it builds the views and enters the
 * room with local preview and audio. CloudEventListener keeps userIds in step with remote users
 * whose video is available and maps them in order onto remoteViews. finish() releases the SDK,
 * tells the bound service about the hang-up and opens BrowserActivity; an EventBus message with
 * code 1002 also ends the call this way.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.liteav.debug.GenerateTestUserSig;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.videocall.TRTCBaseActivity;
import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.services.WebSocketService;

import app.core.main.config.AppConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallingActivity extends TRTCBaseActivity implements View.OnClickListener  {
    public static final String TAG = "VideoCallingActivity";
    /**
     * Request code used when the overlay-permission settings screen is opened from
     * checkFloatPermission().
     */
    public static final int OVERLAY_REQUEST_CODE = 1234;

    /**
     * Camera facing used by every startLocalPreview() call; switchCamera() flips it.
     */
    public boolean                  frontCamera = true;

    public int                      userCount = 0;

    public boolean                  videoOn = true;

    public TRTCCloud                trtcCloud;
    public TXDeviceManager          deviceManager;
    public TXCloudVideoView         mainVideoView;
    public ImageView                muteVideoButton;
    public ImageView                muteAudioButton;
    public ImageView                switchCameraButton;
    /**
     * Position i holds the user shown in remoteViews slot i; updateRemoteViews() relies on this
     * order.
     */
    public List<String>             userIds;
    public List<TXCloudVideoView>   remoteViews;
    public String                   userId;
    /**
     * Stays 0 when the "room_id" extra is absent or 0, and that value is passed to enterRoom().
     */
    public int                      roomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏显示Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout is set only after requestWindowFeature(), which Android requires before any
        // content is added.
        setContentView(R.layout.videocall_activity_calling);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Must run before startCall(), which copies userId and roomId into the room parameters.
        readIntentExtras();
        //启动Service
        Intent wsIntent = new Intent(this,
                WebSocketService.class);
        //绑定Service
        connection = new ServiceConn();
        // BIND_AUTO_CREATE starts the service if needed. The service field is filled later, in
        // ServiceConn.onServiceConnected(), so it can still be null when finish() runs.
        bindService(wsIntent, connection,
                Service.BIND_AUTO_CREATE);
        // Needed for onGetMessage() to receive messages; the matching unregister happens in
        // onDestroy().
        EventBus.getDefault().register(this);
        // The views and the call are started on one of two paths: here when permission is already
        // held, or in onPermissionGranted() once it is granted.
        if (checkPermission()) {
            initView();
            startCall();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Hanging up goes through the overridden finish(), which does all call cleanup.
        switch (v.getId()) {
            case R.id.btn_mute_video:
                toggleVideo();
                break;
            case R.id.btn_mute_audio:
                toggleAudio();
                break;
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            case R.id.call_no:
                finish();
                break;
            case R.id.iv_return:
                // SINGLE_TOP with CLEAR_TOP brings an existing instance of this activity to the
                // front instead of stacking a new copy.
                restartSelf();
                break;
        }
    }

    @Override
    public void onPermissionGranted() {
        initView();
        startCall();
    }

    private void initView() {

        mainVideoView = findViewById(R.id.txcvv_main);
        muteVideoButton = findViewById(R.id.btn_mute_video);
        muteAudioButton = findViewById(R.id.btn_mute_audio);
        switchCameraButton = findViewById(R.id.btn_switch_camera);

        muteVideoButton.setOnClickListener(this);
        muteAudioButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        findViewById(R.id.call_no).setOnClickListener(this);

        userIds = new ArrayList<>();
        remoteViews = new ArrayList<>();
        // Only one remote slot exists, so at most the first user in userIds is displayed.
        remoteViews.add(findViewById(R.id.trtc_view_1));
    }

    private void readIntentExtras() {
      Intent in = getIntent();
      if (in != null) {
          // Missing extras leave the fields unchanged instead of overwriting them with null or 0.
          if (in.getStringExtra("user_id")!=null) {
              userId = in.getStringExtra("user_id");
          }
          if (in.getIntExtra("room_id", 0)!=0) {
              roomId = in.getIntExtra("room_id", 0);
          }
      }
    }

    private void startCall() {
        // TRTCCloud is a shared instance; releaseTrtcCloud() destroys it, so each call must obtain
        // it here again.
        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(new CloudEventListener(this));

        deviceManager = trtcCloud.getDeviceManager();

        TRTCCloudDef.TRTCParams params  = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = 1400443444;
        params.userId   = userId;
        params.roomId   = roomId;
        // The user signature is generated on the device from the same userId that enters the room.
        params.userSig  = GenerateTestUserSig.genTestUserSig(params.userId);
        // Preview and audio start before enterRoom(), so the local picture shows while the room is
        // being joined.
        trtcCloud.startLocalPreview(frontCamera, mainVideoView);
        trtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        trtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /**
     * Called from finish(), onDestroy() and on error -3301. After the first call trtcCloud is
     * null, so the SDK stop calls are skipped, but destroySharedInstance() runs every time.
     */
    private void releaseTrtcCloud() {
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
            trtcCloud.stopLocalPreview();
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
        }
        // A null trtcCloud makes toggleAudio() and toggleVideo() return early.
        trtcCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    private void restartSelf() {
        Intent in = new Intent(this, VideoCallingActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(in);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private void toggleAudio() {
        if (trtcCloud == null) {
            return; // 进房失败后已释放
        }
        // The button's selected state records the mute state: unselected means audio is live, so a
        // click mutes it and selects the button, and the next click reverses both.
        boolean isMuted = muteAudioButton.isSelected();
        if (!isMuted) {
            trtcCloud.muteLocalAudio(true);
        } else {
            trtcCloud.muteLocalAudio(false);
        }
        muteAudioButton.setSelected(!isMuted);
    }
    
    private void toggleVideo() {
        if (trtcCloud == null) {
            return; // 进房失败后已释放
        }
        // Video is turned off by stopping the local preview, and turned back on by restarting it
        // with the current camera facing.
        boolean isOff = muteVideoButton.isSelected();
        if (!isOff) {
            trtcCloud.stopLocalPreview();
        } else {
            trtcCloud.startLocalPreview(frontCamera, mainVideoView);
        }
        muteVideoButton.setSelected(!isOff);
    }

    private void switchCamera() {
        frontCamera = !frontCamera;
        deviceManager.switchCamera(frontCamera);
    }

    public class CloudEventListener extends TRTCCloudListener {

        /**
         * Held weakly so the listener, registered on the shared TRTCCloud, does not keep a
         * finished activity reachable.
         */
        public WeakReference<VideoCallingActivity> mContext;

        public CloudEventListener(VideoCallingActivity activity) {
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            VideoCallingActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // Only error code -3301 releases the SDK; every other error just shows a toast.
                if (errCode == -3301) {
                    activity.releaseTrtcCloud();
                }
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            String logMessage = "onUserVideoAvailable userId " + userId + ", mUserCount " + userCount + ",available " + available;
            // The index drops duplicate events: "available" for a user already listed and
            // "unavailable" for an unlisted user both return early.
            int index = userIds.indexOf(userId);
            if (available) {
                if (index != -1) return;
                userIds.add(userId);
                updateRemoteViews();
            } else {// 关闭视频画面
                if (index == -1) return;
                // The remote view is stopped before the user is removed, so the freed slot can be
                // handed to the next user in updateRemoteViews().
                trtcCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                userIds.remove(index);
                updateRemoteViews();
            }
        }

        private void updateRemoteViews() {
            // Slot i shows userIds[i] and any slot with no user is hidden. For example, with
            // userIds [a, b] and one slot, a is shown and b is tracked but not displayed.
            for (int i = 0; i < remoteViews.size(); i++) {
                if (i < userIds.size()) {
                    String userId = userIds.get(i);
                    remoteViews.get(i).setVisibility(View.VISIBLE);
                    trtcCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, remoteViews.get(i));
                } else {
                    remoteViews.get(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            // 暂不展示辅流
        }

        @Override
        public void onRemoteVideoStatusUpdated(String userId, int streamType, int status, int reason, Bundle extraInfo) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void checkFloatPermission() {
        // Above Android N, without overlay permission, the system settings page for this package
        // opens and its result returns under OVERLAY_REQUEST_CODE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        } else {
            proceedWithoutOverlay();
        }
    }

    private void proceedWithoutOverlay() {

    }

    @Override
    public void finish() {
        // The isFinishing() check lets cleanup run once even when both the hang-up button and a
        // 1002 message call finish().
        if(!isFinishing()){
            releaseTrtcCloud();
            if(service!=null){
                // If binding has not completed yet, service is null and no hang-up is sent.
                service.notifyHangup();
            }
            BrowserActivity.startBrowser(VideoCallingActivity.this, AppConstants.defaultUrl);
            super.finish();
        }
    }

    public class ServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The cast assumes WebSocketService returns a CallBinder from its bind call.
            service = (WebSocketService.CallBinder) iBinder;
            String msg = "Meating1111--"+System.currentTimeMillis();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap messageWrap) {
        // The call ends only if the payload parses as JSON with an integer "messageCode";
        // otherwise the JSONException is caught and finish() is skipped.
        if(messageWrap.code==1002){
            try {
                JSONObject jsonObject = new JSONObject(messageWrap.getMsg());
                int messageCode = jsonObject.getInt("messageCode");
                String str = "";
                if (jsonObject.has("message"))
                     str = jsonObject.getString("message");
                finish();
            } catch (JSONException e) {
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding uses the connection created in onCreate(); the EventBus registration from
        // onCreate() is removed here as well.
        releaseTrtcCloud();
        unbindService(connection);
        EventBus.getDefault().unregister(this);
    }

    public ServiceConn connection;
    public WebSocketService.CallBinder service;
}
