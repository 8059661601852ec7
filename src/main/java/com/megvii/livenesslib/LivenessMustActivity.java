/*
 * Runs a face liveness check on camera preview frames. The camera is chosen from a stored
 * preference, and each preview frame goes to the detector, which reports back through this
 * activity's listener callbacks. Per-frame quality checks drive the prompt text until either a
 * frame passes every check or the detector reports success. Either path sets verifying and calls
 * startVerification, which closes the camera, reads the detector's result on a worker thread and,
 * one second later, finishes with the best image as the result. Preview starts only once the
 * camera is open and the TextureView surface exists. Pausing closes the camera and finishes, so
 * each run happens once.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.kas.livenessdetection.DetectionConfig;
import com.megvii.kas.livenessdetection.DetectionFrame;
import com.megvii.kas.livenessdetection.DetectionResult;
import com.megvii.kas.livenessdetection.Detector;
import com.megvii.kas.livenessdetection.Detector.DetectionFailedType;
import com.megvii.kas.livenessdetection.Detector.DetectionType;
import com.megvii.kas.livenessdetection.FaceInfo;
import com.megvii.kas.livenessdetection.FaceQualityManager;
import com.megvii.kas.livenessdetection.FaceQualityManager.FaceQualityErrorType;
import com.megvii.livenesslib.view.CircleProBar;

import app.liveness.support.util.CameraHelper;
import app.liveness.support.util.LivenessUtil;
import app.liveness.support.util.ToastHelper;
import app.liveness.support.util.ScreenUtil;
import app.core.prefs.AppPrefs;

import java.util.List;
import java.util.Map;

/**
 * One instance is the preview callback, the detector listener and the texture listener, so camera
 * frames, detector events and surface events all read and write the same fields below.
 */
public class LivenessMustActivity extends Activity implements
        Camera.PreviewCallback, Detector.DetectionListener,
        TextureView.SurfaceTextureListener {

    /**
     * Set once a clean quality frame or finished detection starts verification, so later frames
     * arriving before the camera closes do not start it again.
     */
    public boolean verifying;//防重复
    /**
     * Counts frames in onFrameReceived. handleQualityResult changes the prompt only once the count
     * exceeds 10 and then resets it to 0, so after a reset the next prompt can appear on the 11th
     * frame.
     */
    public int qualityFrameCount;//计算质量检测点
    public TextView promptText;
    public CameraHelper cameraManager;//相机管理
    public ToastHelper messageHelper;//toast提示
    public Detector detector;
    public FaceMask faceMask;
    public TextureView textureView;
    /**
     * Holds 0 (back) or 1 (front), matching the CameraInfo facing constants, and is passed to
     * openCamera as the camera index.
     */
    public int cameraId = CameraInfo.CAMERA_FACING_FRONT;//前后摄像头

    public ImageView cameraSwitchButton;
    /**
     * Set by the texture callbacks; refreshPreviewTexture does nothing while it is false.
     */
    public boolean surfaceReady = false;

    public TextView titleText;
    public TextView noticeText1;
    public TextView noticeText2;
    public TextView noticeText3;
    public CircleProBar progressBar;

    /**
     * Lets the anonymous click listener pass the activity, where this would mean the listener.
     */
    public LivenessMustActivity self;
    public Handler handler;
    public FaceQualityManager qualityManager;
    public int detectedFrameCount = 0;//记录检测的次数

    /**
     * Static accessors read by the worker thread in startVerification; getDetector returns null
     * once onDestroy has run.
     */
    public static Detector getDetector(LivenessMustActivity activity) {
        return activity.detector;
    }

    public static Handler getHandler(LivenessMustActivity activity) {
        return activity.handler;
    }

    /**
     * Wires the back and camera-switch buttons and creates the CameraHelper. Title and notices
     * come from the stored memberType: values 1 and 2 show all three notices with different second
     * lines, and any other value, including the default 0, hides them.
     */
    private void initViews() {
        ScreenUtil.init(this);
        handler = new Handler();
        messageHelper = new ToastHelper(this);
        faceMask = findViewById(R.id.liveness_layout_facemask);
        progressBar = findViewById(R.id.liv_progress);
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LivenessMustActivity.this.finish();
            }
        });
        cameraSwitchButton = findViewById(R.id.img_ka);
        cameraSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open camera is closed before the other one is opened.
                cameraManager.closeCamera();
                // Flips between the two ids: 1 gives abs(0) = 0, and 0 gives abs(-1) = 1.
                cameraId = Math.abs(cameraId - 1);
                // Stored so the next onResume reopens the camera chosen here.
                AppPrefs.getInstance().getStore().putInt("faceCamera", cameraId);
                if (cameraManager.openCamera(self, cameraId) != null) {
                    CameraInfo cameraInfo = new CameraInfo();
                    Camera.getCameraInfo(cameraId, cameraInfo);
                    int facing;

                    // The mask is frontal only when the camera just opened reports facing front.
                    if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                        facing = 1;
                    } else {
                        facing = 0;
                    }
                    //true为前置，false为后置
                    faceMask.setFrontal(facing == 1);
                    // The preview, mask and container share one set of layout params, so the mask
                    // overlay lines up with the preview.
                    RelativeLayout.LayoutParams layoutParams = cameraManager.getLayoutParams();
                    textureView.setLayoutParams(layoutParams);
                    faceMask.setLayoutParams(layoutParams);

                    View face_lin_lay = findViewById(R.id.face_lin_lay);
                    face_lin_lay.setLayoutParams(layoutParams);
                    // The quality manager is rebuilt with the same thresholds onResume uses.
                    qualityManager = new FaceQualityManager(0.5f, 0.5f);
                    qualityManager.minFaceSize = 150;
                    qualityManager.p = 0.8f;
                    qualityManager.k = 2;
                    qualityManager.maxLuma = 250;
                    qualityManager.minLuma = 50;
                    qualityManager.centerRange = 0.5f;
                    qualityManager.maxFaceWidth = 0.8f;
                } else {
                    messageHelper.showMessage("打开摄像头失败");
                }
                // Runs even if opening failed; the preview only starts if the surface is ready,
                // and the listener and preview callback are attached again for the new camera.
                refreshPreviewTexture();
                detector.setDetectionListener(self);
                cameraManager.setPreviewCallback(self);
            }
        });
        cameraManager = new CameraHelper();
        promptText = findViewById(R.id.liveness_layout_promptText);
        textureView = findViewById(R.id.liveness_layout_textureview);
        textureView.setSurfaceTextureListener(this);
        // A missing key reads as 0 and falls to the last branch.
        int memType = AppPrefs.getInstance().getStore().getInt("memberType", 0);
        if (memType == 1) {
            titleText = findViewById(R.id.tyTitle);
            titleText.setText("服务人员人脸识别");
            noticeText2 = findViewById(R.id.noticeMsg2);
            noticeText1 = findViewById(R.id.noticeMsg);
            noticeText3 = findViewById(R.id.noticeMsg3);
            noticeText2.setVisibility(View.VISIBLE);
            noticeText1.setVisibility(View.VISIBLE);
            noticeText3.setVisibility(View.VISIBLE);
            noticeText2.setText("面对您自己");
        } else if (memType == 2) {
            titleText = findViewById(R.id.tyTitle);
            titleText.setText("服务对象人脸识别");
            noticeText2 = findViewById(R.id.noticeMsg2);
            noticeText1 = findViewById(R.id.noticeMsg);
            noticeText3 = findViewById(R.id.noticeMsg3);
            noticeText2.setVisibility(View.VISIBLE);
            noticeText1.setVisibility(View.VISIBLE);
            noticeText3.setVisibility(View.VISIBLE);
            noticeText2.setText("面对您需要服务的老人");
        } else {
            titleText = findViewById(R.id.tyTitle);
            titleText.setText("人脸识别");
            noticeText2 = findViewById(R.id.noticeMsg2);
            noticeText1 = findViewById(R.id.noticeMsg);
            noticeText3 = findViewById(R.id.noticeMsg3);
            noticeText2.setVisibility(View.INVISIBLE);
            noticeText1.setVisibility(View.INVISIBLE);
            noticeText3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the detector with a luma range and starts the progress bar from 0 over 1000 ms.
     */
    private void initDetector() {
        // The pair 50, 250 matches the minLuma and maxLuma values given to the quality manager.
        DetectionConfig config = new DetectionConfig.Builder()
                .setLumaRange(50, 250)
                .build();
        detector = new Detector(this, config);
        // A failed init only shows a toast; the detector stays assigned and frames are still sent
        // to it.
        if (!detector.init(this, LivenessUtil.getDeviceId(this), "")) {
            messageHelper.showMessage(this.getString(R.string.meglive_detect_initfailed));
        }
        Detector.getVersion();
        progressBar.animateProgress(0, 1000l);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_layout);
        // Set before initViews so the listeners registered there can hand this activity to the
        // camera and detector.
        self = this;
        initViews();
        initDetector();
    }

    @Override
    public void onDestroy() {
        // Nulling the detector after release makes the worker thread's getDetector check return
        // early if destruction comes first.
        super.onDestroy();
        if (detector != null) {
            detector.release();
        }
        detector = null;
        messageHelper.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping pending posts also drops the delayed forwardResult from startVerification if
        // the pause comes first, so no result is set. The camera is then closed and the activity
        // finishes.
        handler.removeCallbacksAndMessages(null);
        cameraManager.closeCamera();
        finish();
    }

    @Override
    public void onPreviewFrame(final byte[] imgData, final Camera camera) {
        // Rotation is a base minus the helper's rotation degree. With a degree of 90, the back
        // camera gives 360 - 90 = 270 and the front camera gives 180 - 90 = 90. The facing check
        // reads the helper's cameraId.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int baseRotation;
        if (cameraManager.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            baseRotation = 360;
        } else {
            baseRotation = 180;
        }
        int rotation = (baseRotation - cameraManager.getRotationDegree(this));
        detector.doDetection(imgData, previewSize.width, previewSize.height, rotation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so a new run can start verification.
        verifying = false;
        // Falls back to the back camera if no choice was stored, and always uses it on devices
        // without a front camera.
        cameraId = AppPrefs.getInstance().getStore().getInt("faceCamera", CameraInfo.CAMERA_FACING_BACK);
        if (!CameraHelper.hasFrontCamera()) {
            cameraId = CameraInfo.CAMERA_FACING_BACK;
        }
        if (cameraManager.openCamera(this, cameraId) != null) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            int facing;
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                facing = 1;
            } else {
                facing = 0;
            }
            //true为前置，false为后置
            faceMask.setFrontal(facing == 1);
            RelativeLayout.LayoutParams layoutParams = cameraManager.getLayoutParams();

            textureView.setLayoutParams(layoutParams);
            faceMask.setLayoutParams(layoutParams);

            View face_lin_lay = findViewById(R.id.face_lin_lay);
            face_lin_lay.setLayoutParams(layoutParams);
            // Faces must be at least 150 in size, centred within 0.5 and no wider than 0.8, with
            // luma from 50 to 250, the same range given to the detector config.
            qualityManager = new FaceQualityManager(0.5f, 0.5f);
            qualityManager.minFaceSize = 150;
            qualityManager.p = 0.8f;
            qualityManager.k = 2;
            qualityManager.maxLuma = 250;
            qualityManager.minLuma = 50;
            qualityManager.centerRange = 0.5f;
            qualityManager.maxFaceWidth = 0.8f;
        } else {
            messageHelper.showMessage("打开摄像头失败");
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                          int width, int height) {
        // Preview starts here only if onResume has already opened the camera; otherwise
        // refreshPreviewTexture in the switch listener starts it later.
        surfaceReady = true;
        refreshPreviewTexture();
        detector.setDetectionListener(this);
        cameraManager.setPreviewCallback(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                            int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceReady = false;
        // Returning true lets TextureView release the SurfaceTexture; the camera closed on pause.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Static so the delayed Runnable in startVerification can call the private finishWithResult.
     */
    public static void forwardResult(final LivenessMustActivity livenessMustActivity, int strId, String livenessId, Map<String, byte[]> imgDataMap) {
        livenessMustActivity.finishWithResult(strId, livenessId, imgDataMap);
    }

    /**
     * Detection finished; like the quality path, it starts verification only once.
     */
    @Override
    public DetectionType onDetectionSuccess(DetectionFrame frame) {
        // Clears the mask overlay and returns DONE in both branches.
        detectedFrameCount++;
        faceMask.setFaceInfo(null);
        if (verifying) {
            return Detector.DetectionType.DONE;
        }
        verifying = true;
        startVerification();
        return Detector.DetectionType.DONE;
    }

    @Override
    public void onDetectionFailed(DetectionFailedType failedType) {
        // Failure types other than the three listed keep this generic id.
        int strId = R.string.liveness_detection_failed;
        switch (failedType) {
            case TIMEOUT:
                strId = R.string.liveness_detection_failed_timeout;
                break;
            case ACTIONBLEND:
                strId = R.string.liveness_detection_failed_action_blend;
                break;
            case NOTVIDEO:
                strId = R.string.liveness_detection_failed_not_video;
                break;
        }
        // With a null liveness id, finishWithResult sets no result and only finishes the activity.
        finishWithResult(strId, null, null);
    }

    @Override
    public void onFrameDetected(long timeLeft, DetectionFrame frame) {
        // The quality check runs before the mask draws this frame's face info.
        onFrameReceived(frame);
        faceMask.setFaceInfo(frame);
    }

    /**
     * A null or empty list means the frame passed, which starts verification once. Otherwise only
     * the first error picks the prompt; three error types share the face_not_found text, and an
     * unlisted type leaves the prompt empty.
     */
    public void handleQualityResult(List<FaceQualityErrorType> errorTypes, DetectionFrame frame) {
        if (errorTypes == null || errorTypes.size() == 0) {
            if (verifying) {
                return;
            }
            verifying = true;
            startVerification();
        } else {
            FaceQualityErrorType errorType = errorTypes.get(0);
            String tips = "";
            if (errorType == FaceQualityErrorType.FACE_NOT_FOUND) {
                tips = getString(R.string.face_not_found);
            } else if (errorType == FaceQualityErrorType.FACE_POS_DEVIATED) {
                tips = getString(R.string.face_not_found);
            } else if (errorType == FaceQualityErrorType.FACE_NONINTEGRITY) {
                tips = getString(R.string.face_not_found);
            } else if (errorType == FaceQualityErrorType.FACE_TOO_DARK) {
                tips = getString(R.string.face_too_dark);
            } else if (errorType == FaceQualityErrorType.FACE_TOO_BRIGHT) {
                tips = getString(R.string.face_too_bright);
            } else if (errorType == FaceQualityErrorType.FACE_TOO_SMALL) {
                tips = getString(R.string.face_too_small);
            } else if (errorType == FaceQualityErrorType.FACE_TOO_LARGE) {
                tips = getString(R.string.face_too_large);
            } else if (errorType == FaceQualityErrorType.FACE_TOO_BLURRY) {
                tips = getString(R.string.face_too_blurry);
            } else if (errorType == FaceQualityErrorType.FACE_OUT_OF_RECT) {
                tips = getString(R.string.face_out_of_rect);
            }
            // Throttles prompt changes using the frame counter described at its field.
            if (qualityFrameCount > 10) {
                qualityFrameCount = 0;
                promptText.setText(tips);
            }
        }
    }

    /**
     * Closes the camera first so no more frames reach the detector, then fills the progress bar to
     * 100 over 2000 ms while a worker thread reads the result off the UI thread.
     */
    private void startVerification() {
        cameraManager.closeCamera();
        progressBar.animateProgress(100, 2000l);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing to read once onDestroy has released the detector.
                Detector detector = getDetector(LivenessMustActivity.this);
                if (detector == null) {
                    return;
                }
                // The token and image map are captured in final locals so the delayed Runnable can
                // use them after the detector is released.
                DetectionResult faceCheckResult = detector.getResult();
                final String train_token = faceCheckResult.token;
                final Map<String, byte[]> res_imgs = faceCheckResult.images;
                if (getDetector(LivenessMustActivity.this) != null) {
                    getDetector(LivenessMustActivity.this).release();
                }

                // Posts back to the main-thread handler with a 1000 ms delay; onPause removes this
                // post if it comes first.
                getHandler(LivenessMustActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forwardResult(LivenessMustActivity.this, R.string.verify_success, train_token, res_imgs);
                    }
                }, 1000l);
            }
        }).start();
    }

    /**
     * Counts every frame, including ones without face info. Those frames return early, so they get
     * no quality check or prompt.
     */
    private void onFrameReceived(DetectionFrame frame) {
        qualityFrameCount++;
        boolean lightValid = true;
        if (frame != null) {
            FaceInfo status = frame.getFaceInfo();
            if (status == null) {
                return;
            }
            lightValid = status.lightValid;
        }
        List<FaceQualityErrorType> errorTypes = qualityManager.checkFrame(frame);
        handleQualityResult(errorTypes, frame);
    }

    /**
     * A non-null liveness id marks success and sets RESULT_OK. Otherwise the activity finishes
     * without setting a result.
     */
    private void finishWithResult(int strId, String livenessId, Map<String, byte[]> imgDataMap) {
        if (livenessId != null) {
            // The best frame is stored under the "image_best" key of the detector's image map.
            byte[] bytes = imgDataMap.get("image_best");
            // Handed over through a static field and, as the silent screen does, as "jpeg".
            LivenessUtil.bestImage = bytes;
            Intent intent = new Intent();
            intent.putExtra("res", "Success");
            intent.putExtra("type", "megLive");
            intent.putExtra("jpeg", bytes);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 刷新preview
     */
    private void refreshPreviewTexture() {
        // The TextureView surface must exist before a preview can be attached to it.
        if (!surfaceReady) {
            return;
        }
        cameraManager.startPreview(textureView.getSurfaceTexture());
    }
}
