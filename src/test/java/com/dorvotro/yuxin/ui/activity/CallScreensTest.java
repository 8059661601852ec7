/*
 * Checks the two call screens by reading what the screen asked of TRTCCloud through that object's
 * public fields: room, local view, audio, remote views and camera. The first test follows an
 * answer from RingCallActivity into VideoCallingActivity and then works the in-call buttons. The
 * second reports an enter-room error and presses the mute buttons after the screen has dropped its
 * cloud.
 */
package com.dorvotro.yuxin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.tencentcall.RingService;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void answeringStopsTheRingAndEntersTheRoomOfTheCall() {
        // The stored login supplies the user id u1 that the call screen enters the room with.
        UserSession.saveLogin("u1", "tok");
        // The same extras the service puts on the screen for an incoming call.
        Intent incoming = new Intent(app, RingCallActivity.class).putExtra("room_id", 321).putExtra("notic_room", true);
        RingCallActivity ring = Robolectric.buildActivity(RingCallActivity.class, incoming).setup().get();
        // Answering stops RingService and starts VideoCallingActivity; that intent is passed
        // straight to the next controller.
        ring.findViewById(R.id.btn_ring_answer).performClick();
        assertTrue(ring.isFinishing());
        assertEquals(RingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallingActivity.class.getName(), answer.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<VideoCallingActivity> controller = Robolectric.buildActivity(VideoCallingActivity.class, answer).setup();
        VideoCallingActivity call = controller.get();
        // After setup the screen has entered room 321 as u1, sent its local preview to txcvv_main
        // and started local audio.
        TRTCCloud cloud = call.trtcCloud;
        assertEquals(321, cloud.room.roomId);
        assertEquals("u1", cloud.room.userId);
        assertEquals(call.findViewById(R.id.txcvv_main), cloud.localView);
        assertTrue(cloud.localAudio);

        // a remote user shows in trtc_view_1
        cloud.listener.onUserVideoAvailable("PC7", true);
        View remote = call.findViewById(R.id.trtc_view_1);
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals(remote, cloud.remoteViews.get("PC7"));

        // Each button acts on the cloud: muting video clears localView to null, muting audio sets
        // audioMuted, and switching leaves the front camera.
        call.findViewById(R.id.btn_mute_video).performClick();
        assertNull(cloud.localView);
        call.findViewById(R.id.btn_mute_audio).performClick();
        assertTrue(cloud.audioMuted);
        call.findViewById(R.id.btn_switch_camera).performClick();
        assertFalse(cloud.deviceManager.frontCamera);
        controller.destroy();
    }

    @Test
    public void muteButtonsAfterAFailedRoomEntryKeepTheScreen() {
        UserSession.saveLogin("u1", "tok");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, VideoCallingActivity.class).putExtra("user_id", "u1").putExtra("room_id", 321);
        ActivityController<VideoCallingActivity> controller = Robolectric.buildActivity(VideoCallingActivity.class, intent).setup();
        VideoCallingActivity call = controller.get();
        // The error goes through the screen's own listener, and the screen responds by releasing
        // its cloud, leaving trtcCloud null.
        call.trtcCloud.listener.onError(-3301, "enter room failed", null);
        assertNull(call.trtcCloud);

        // With trtcCloud null, the mute buttons must neither throw nor close the screen.
        call.findViewById(R.id.btn_mute_audio).performClick();
        call.findViewById(R.id.btn_mute_video).performClick();
        assertFalse(call.isFinishing());
        controller.destroy();
    }
}
