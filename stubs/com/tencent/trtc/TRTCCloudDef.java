// Stand-in for TRTC's definitions (com.tencent.liteav:LiteAVSDK_TRTC is native-only).
package com.tencent.trtc;

/**
 * Holds only what the app uses; TRTC's TRTCParams also carries fields such as a string room id and
 * role.
 */
public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }
}
