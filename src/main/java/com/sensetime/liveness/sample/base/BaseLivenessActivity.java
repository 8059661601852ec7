/*
 * Base screen for liveness checks: it binds the hint, stage and finder views, opens a camera, and
 * forwards each preview frame to an STLiveness detector that a subclass creates in
 * initLivenessDetector. onCreate sets the layout, registers this activity as the SDK logger, binds
 * views and only then asks the subclass for the detector. The camera is opened in onResume from
 * the stored faceCamera preference, released in onPause, and swapped by tapping the camera image;
 * each open recomputes the orientation sent with every frame.
 */
package com.sensetime.liveness.sample.base;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.widget.camera.SenseCamera;
import com.sensetime.liveness.sample.widget.finder.FaceFinderView;
import com.sensetime.ssidmobile.sdk.liveness.OnLogsListener;
import com.sensetime.ssidmobile.sdk.liveness.STLiveness;
import com.sensetime.ssidmobile.sdk.liveness.constants.STImageOrientation;
import com.sensetime.ssidmobile.sdk.liveness.constants.STPixelFormat;

import app.core.prefs.AppPrefs;

public abstract class BaseLivenessActivity extends BaseActivity implements OnLogsListener,
    Camera.PreviewCallback {

  /**
   * Stays null until a subclass assigns it; while null, preview frames are dropped and onDestroy
   * skips destroy.
   */
  public STLiveness mSTLiveness;
  public ImageView mImgCam;
  public TextView mTxtHint, tyTitle, noticeMsg2;
  public SenseCamera mSenseCamera;
  public TextView mTxtStage;
  public FaceFinderView mFaceFinderView;
  public static String FILE_PATH = "/sdcard/SenseTime/LivenessPro";
  /**
   * Fixed at the camera's default preview size and used both to request the preview and to
   * describe every frame sent to the detector.
   */
  public static final int WIDTH = SenseCamera.DEFAULT_PREVIEW_SIZE.getWidth();
  public static final int HEIGHT = SenseCamera.DEFAULT_PREVIEW_SIZE.getHeight();
  public int mCameraID;
  /**
   * Camera index chosen by the user and persisted under faceCamera; the tap handler flips it
   * between 0 and 1.
   */
  public int camID = 0;
  @STImageOrientation
  public int mFaceOrientation;

  /**
   * Combines the display rotation with the sensor mounting angle to give the detector's
   * orientation; front cameras add the rotation, back cameras subtract it. Example: a front sensor
   * at 270 with the display at 90 gives (270+90)%360 = 0, UP; a back sensor at 90 with the display
   * at 0 gives 90, LEFT.
   */
  @STImageOrientation
  public static int getCameraOrigin(Context context, int cameraId) {
    int rotation;

    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      rotation = windowManager.getDefaultDisplay().getRotation();
    } else {
      rotation = Surface.ROTATION_0;
    }
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      // An unexpected rotation keeps degrees at 0, as if the display were upright.
      default:
    }
    int result;
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + degrees) % 360;
    } else {
      result = (info.orientation - degrees + 360) % 360;
    }
    switch (result) {
      case 0:
        return STImageOrientation.UP;
      case 90:
        return STImageOrientation.LEFT;
      case 180:
        return STImageOrientation.DOWN;
      // Any result other than 0, 90 or 180 maps to RIGHT.
      default:
        return STImageOrientation.RIGHT;
    }
  }

  /**
   * Any existing camera is released first so only one instance is held; a failure while starting
   * the preview is printed and swallowed, leaving the frame callback unset.
   */
  private void initCamera(int camId) {
    mCameraID = camId;
    mFaceOrientation = getCameraOrigin(this, mCameraID);
    if (null != mSenseCamera) {
      mSenseCamera.release();
    }
    mSenseCamera = new SenseCamera.Builder(this).setCameraId(mCameraID)
            .setRequestedPreviewSize(WIDTH, HEIGHT).build();
    try {
      mFaceFinderView.startCamera(mSenseCamera);
      mSenseCamera.setOnPreviewFrameCallback(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void changeHint(@StringRes int tip) {
    changeHint(getString(tip));
  }

  public void changeHint(String tip) {
    mTxtHint.setText(tip);
  }

  public void changeHintColor(@ColorInt int textColor) {
    mTxtHint.setTextColor(textColor);
  }

  public void changeStage(String stage) {
    mTxtStage.setText(stage);
  }

  /**
   * The layout must be set before initView looks up views, and initLivenessDetector runs last so a
   * subclass can use the bound views.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getContentLayoutResID());
    STLiveness.setLogger(this);
    initView();
    initLivenessDetector();
  }

  @LayoutRes
  public int getContentLayoutResID() {
    return R.layout.activity_liveness;
  }

  public void initView() {
    // 返回按钮
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() { // 返回按钮点击处理
      @Override
      public void onClick(View v) {
        finish(); // 返回
      }
    });

    mTxtHint = findViewById(R.id.hint);
    mTxtStage = findViewById(R.id.stage);
    mFaceFinderView = findViewById(R.id.faceFinderView);
    mImgCam = findViewById(R.id.img_ka);
    mImgCam.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Turns 0 into 1 and 1 into 0; the choice is saved before reopening so the next onResume
        // uses the same camera.
        camID = Math.abs(camID - 1);
        AppPrefs.getInstance().getStore().putInt("faceCamera", camID);
        initCamera(camID);
      }
    });

    // memberType 1 and 2 set a specific title and show the second notice; any other value,
    // including the default 0, shows a generic title and hides the notice.
    int memberType = AppPrefs.getInstance().getStore().getInt("memberType", 0);
    if(memberType ==1){
      tyTitle = findViewById(R.id.tyTitle);
      tyTitle.setText("服务人员人脸识别");

      noticeMsg2 = findViewById(R.id.noticeMsg2);
      noticeMsg2.setVisibility(View.VISIBLE);
      noticeMsg2.setText("面对您自己");
    }else if(memberType == 2){
      tyTitle = findViewById(R.id.tyTitle);
      tyTitle.setText("服务对象人脸识别");

      noticeMsg2 = findViewById(R.id.noticeMsg2);
      noticeMsg2.setVisibility(View.VISIBLE);
      noticeMsg2.setText("面对您需要服务的老人");
    }else{
      tyTitle = findViewById(R.id.tyTitle);
      tyTitle.setText("人脸识别");

      noticeMsg2 = findViewById(R.id.noticeMsg2);
      noticeMsg2.setVisibility(View.INVISIBLE);
    }

  }


  @Override
  public void onResume() {
    super.onResume();
    // Read on every resume because onPause released the camera; defaults to camera 0.
    camID = AppPrefs.getInstance().getStore().getInt("faceCamera", 0);
    initCamera(camID);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Other apps may use the camera while this screen is in the background; onResume opens it again.
    mSenseCamera.release();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mSenseCamera.release();
    // The detector is destroyed only if the subclass created one.
    if (mSTLiveness != null)
      mSTLiveness.destroy();
  }

  @Override
  public void onPreviewFrame(byte[] bytes, Camera camera) {
    if (mSTLiveness != null) {
      // Every frame is passed with the fixed WIDTH and HEIGHT, so the preview must really use that
      // size.
      mSTLiveness.input(bytes, STPixelFormat.NV21, WIDTH, HEIGHT, mFaceOrientation);
    }
  }

  /**
   * 初始化活体检测器
   */
  public abstract void initLivenessDetector();

  @Override
  public abstract void onLogs(int priority, String msg);

}
