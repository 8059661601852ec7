/*
 * Records one video from the back camera, opened through MyCustCamPhotoActivity.openPreview. The
 * button checks whether recorder is null: the first tap starts recording into a time-named cache
 * file, and the second stops it, sets the result and finishes. releaseRecorder gives the camera
 * back to the app. onDestroy releases the recorder if it is still recording, then releases the
 * camera.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.media.PageMedia;
import com.dorvotro.yuxin.widget.camera.CameraPreview;

import java.io.File;

/**
 * Records one video with the back camera: the button starts, then stops the recording, and the
 * file path is returned under {@link PageMedia#EXTRA_VIDEO}.
 */
public final class MyCustCamActivity extends Activity {

    public CameraPreview preview;
    public MediaRecorder recorder;
    public File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        preview = MyCustCamPhotoActivity.openPreview(this, R.id.fl_camera_preview);
        if (preview == null) {
            finish();
            return;
        }
        TextView button = findViewById(R.id.btn_camera_take);
        button.setText("录像");
        button.setOnClickListener(v -> {
            // recorder is non-null only between startRecording and releaseRecorder, so it doubles
            // as the "recording" flag.
            if (recorder == null) {
                startRecording();
                button.setText("停止");
            } else {
                stopRecording();
            }
        });
    }

    private void startRecording() {
        video = new File(getCacheDir(), "VID_" + System.currentTimeMillis() + ".mp4");
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
        // releaseRecorder locks it again.
        preview.camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(preview.camera);
        // The setters follow the order MediaRecorder requires: sources, then output format, then
        // encoders, then the output file and preview surface, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(video.getPath());
        recorder.setPreviewDisplay(preview.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void stopRecording() {
        try {
            // stop throws a RuntimeException when no valid data was recorded, for example when
            // stop comes right after start; the result is then RESULT_CANCELED.
            recorder.stop();
            setResult(RESULT_OK, new Intent().putExtra(PageMedia.EXTRA_VIDEO, video.getPath()));
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        releaseRecorder();
        finish();
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        // The camera is locked again only while this screen still holds it.
        if (preview.camera != null) {
            preview.camera.lock();
        }
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            releaseRecorder();
        }
        MyCustCamPhotoActivity.releasePreview(preview);
        super.onDestroy();
    }
}
