// Stand-in for TRTC's cloud (com.tencent.liteav:LiteAVSDK_TRTC is native-only). No video or audio
// service is reached: it keeps the room, preview, audio and remote views as the app sets them, and
// tells its listener only what a test or try hands it.
package com.tencent.trtc;

import android.content.Context;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud instance;

    public TRTCCloudListener listener;
    public final TXDeviceManager deviceManager = new TXDeviceManager();
    public TRTCCloudDef.TRTCParams room;
    public TXCloudVideoView localView;
    public boolean localAudio;
    public boolean audioMuted;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener l) {
        listener = l;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * The scene is ignored, and onEnterRoom, which the SDK sends the listener, never comes.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
    }

    public void exitRoom() {
        room = null;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    /**
     * Quality is ignored.
     */
    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }
}
