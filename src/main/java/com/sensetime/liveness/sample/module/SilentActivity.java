/*
 * Runs a silent face liveness check, one that needs no prompted movements. initLivenessDetector
 * copies model assets and reads a license on a background task, then creates an STLiveness
 * detector; onInit applies the saved configs, wires an online upload channel and starts detection
 * after the face finder view is laid out. Camera frames reach the base class only while isInput is
 * true. Quality codes drive on-screen hints, and a result is either returned to a calling activity
 * as JPEG bytes or shown in ResultActivity. isFoundFace and mRestartTimes together limit how often
 * a lost face restarts the detector.
 */
package com.sensetime.liveness.sample.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.base.BaseLivenessActivity;
import com.sensetime.liveness.sample.utils.FileUtil;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.liveness.sample.utils.SourceManager;
import com.sensetime.ssidmobile.sdk.liveness.OnLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.OnOnlineDataSourceListener;
import com.sensetime.ssidmobile.sdk.liveness.OnlineCallback;
import com.sensetime.ssidmobile.sdk.liveness.STLiveness;
import com.sensetime.ssidmobile.sdk.liveness.constants.STDetectorMode;
import com.sensetime.ssidmobile.sdk.liveness.constants.STLivenessStage;
import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DefakeConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DetectorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ModelsConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 静默活体
 */
public class SilentActivity extends BaseLivenessActivity implements OnLivenessListener {

    /**
     * Gate for camera frames. It is set only when init succeeds and cleared when a success,
     * failure or result screen begins, so no further frames reach the detector after that point.
     */
    public boolean isInput;

    /**
     * Set by quality code 0 (normal face) and cleared by restartDetectorByLimit. It decides
     * whether losing the face counts toward the restart limit or only shows a hint.
     */
    public boolean isFoundFace = false;

    /**
     * mRestartTimes starts at 0, so three restarts are allowed; the fourth qualifying loss ends
     * the check with a TRACKING_LOST result.
     */
    public static final int RESTART_LIMIT = 3;

    public int mRestartTimes = 0;

    public String mParentFilePath = FILE_PATH + File.separator + "Silent";

    @Override
    public void initLivenessDetector() {
        showProgress();
        // Copying models and reading the license are file I/O, so they run in doInBackground;
        // onPostExecute runs on the main thread, where the detector is created and the progress
        // view dismissed.
        new AsyncTask<Context, Void, DetectorConfig>() {
            @Override
            public DetectorConfig doInBackground(Context... contexts) {
                Context context = contexts[0];
                // Each model asset is copied into this cache folder, and the path returned by
                // copyAssetsToFile is what the builder receives.
                String extractPath = context.getCacheDir().getAbsolutePath() + "/models/";
                // A license path saved in preferences takes priority; when it is empty the bundled
                // license asset is read instead.
                String licensePath = PreferenceUtil.getLicensePath();
                ModelsConfig.Builder builder = new ModelsConfig.Builder()
                        .setHunterModelPath(FileUtil.copyAssetsToFile(context, "KM_Hunter_LargeFace_Gray_ppl_9.6.4_half_compression_v2_origin.model", extractPath))
                        .setAlignModelPath(FileUtil.copyAssetsToFile(context, "KM_Align_occlusion_106_1.19.6.model", extractPath))
                        .setAugustModelPath(FileUtil.copyAssetsToFile(context, "KM_August_Face_Gray_PPL_2.6.3_half_compression_v2_origin.model", extractPath))
                        .setEyeStateModelPath(FileUtil.copyAssetsToFile(context, "KM_eyestate_ppl_3.6.1_half_compression_v2_origin.model", extractPath))
                        .setHeadPoseModelPath(FileUtil.copyAssetsToFile(context, "KM_Headpose_106_ppl_2.3.0_half_compression_v2_origin.model", extractPath))
                        .setLivenessModelPath(FileUtil.copyAssetsToFile(context, "KM_RGB_Liveness_General_Full_FP32_10.1.62_half_compression_v2_origin.model", extractPath))
                        .setPageantModelPath(FileUtil.copyAssetsToFile(context, "KM_Pageant_88id_Fcfp32_ppl_1.0.7_half_compression_v2_origin.model", extractPath));

                return new DetectorConfig.Builder()
                        .setModelsConfig(builder.build())
                        .setLicenseContent(TextUtils.isEmpty(licensePath) ?
                                FileUtil.getLicenseContent(context, "SSID-3.0_AE38EEE8-4BA7-4D86-AD56-1C973CC49759.lic") :
                                FileUtil.getFileContent(licensePath)).build();
            }

            @Override
            public void onPostExecute(DetectorConfig detectorConfig) {
                initDetector(detectorConfig);
                dismissProgress();
            }
        }.execute(this);
    }

    private void initDetector(DetectorConfig detectorConfig) {
        // A new detector is made on each call. This activity is passed as the listener, so onInit,
        // stage, quality and result callbacks all arrive here.
        mSTLiveness = new STLiveness();
        mSTLiveness.init(this, detectorConfig, this);
    }

    /**
     * 校验的回调
     * @param code
     * @param bestImage
     */
    private void handleResult(int code, byte[] bestImage) {
        // Returns success to the calling activity with a result text, a type tag and the JPEG
        // bytes in the intent, then finishes.
        Intent intent = new Intent();
        intent.putExtra("res", "Success");
        intent.putExtra("type", "megLive");
        intent.putExtra("jpeg", bestImage);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onInit(STResult result) {
        // Only the OK path enables frames and starts detection; on any other code isInput stays
        // false and nothing is started.
        if (result.code == STResultCode.OK) {
            isInput = true;

            mSTLiveness.setQualityConfig(PreferenceUtil.getQualityConfig());
            mSTLiveness.setLivenessConfig(PreferenceUtil.getLivenessConfig());
            mSTLiveness.setSilentConfig(PreferenceUtil.getSilentConfig());
            mSTLiveness.setOnlineConfig(PreferenceUtil.getOnlineConfig());
            DefakeConfig defakeConfig = PreferenceUtil.getDefakeConfig();
            // The defake config is applied only when its isDefake flag is set; otherwise the
            // detector keeps whatever it had.
            if (defakeConfig.isDefake) {
                mSTLiveness.setDefakeConfig(defakeConfig);
            }
            // When the detector needs server data, the bytes are posted on the io scheduler, the
            // string reply is Base64-decoded, and the decoded bytes go back through onlineCallback
            // on the main thread. On error the stack trace is only printed and the callback is not
            // called.
            mSTLiveness.setOnlineDataSource(new OnOnlineDataSourceListener() {
                @Override
                public void uploadData(byte[] bytes, final OnlineCallback onlineCallback) {
                    // The fixed path /v2/onlineReaction is appended to the stored base URL, with a
                    // slash placed between them by the format string.
                    String url = String.format("%s/v2/onlineReaction", PreferenceUtil.getOnlineUrl());
                    SourceManager.getInstance()
                            .postReaction(url, bytes)
                            .map(new Function<String, byte[]>() {
                                @Override
                                public byte[] apply(String s) throws Exception {
                                    return Base64.decode(s, Base64.NO_WRAP);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<byte[]>() {
                                @Override
                                public void accept(byte[] bytes) throws Exception {
                                    onlineCallback.call(bytes);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                }
                            });
                }
            });

            onLogs(Log.DEBUG, "minDetectMillis:" + PreferenceUtil.getSilentConfig().minDetectMillis);

            mSTLiveness.setDetectorMode(STDetectorMode.SILENT);
            // Posting to the view queues the work on the UI thread after onInit returns, so the
            // hollowed-out rect is read once the view has been laid out; the detector gets that
            // target area before start.
            mFaceFinderView.post(new Runnable() {
                @Override
                public void run() {
                    mSTLiveness.setTargetRect(mFaceFinderView.getHollowedOutRect());
                    mSTLiveness.start();
                }
            });
        } else {
            isInput = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive before a successful init, or after a result has begun, are dropped
        // here.
        if (isInput) {
            super.onPreviewFrame(data, camera);
        }
    }

    @Override
    public void onUpdateStage(int stage) {
        // Only the WAIT_RESULT stage changes the UI: the hint switches to checking and the finder
        // view shows its verifying state.
        if (stage == STLivenessStage.WAIT_RESULT) {
            changeHint(R.string.status_check);
            mFaceFinderView.verifying();
        }
    }

    @Override
    public void onUpdateFaceRect(Location[] locations) {

    }

    @Override
    public void onUpdateFaceCount(int count) {

    }

    @Override
    public void onUpdateQualityStatus(int code) {
        // Code 1 both shows the posting view here and falls into the incomplete-face group below.
        mFaceFinderView.setPostingViewVisibility(code == 1 ? View.VISIBLE : View.GONE);
        if (code == 2) { // 眉毛遮挡
            changeHint(R.string.face_status_occlusion_brow);
        } else if (code == 3) { // 眼睛遮挡
            changeHint(R.string.face_status_occlusion_eye);
        } else if (code == 17) { // 闭眼
            changeHint(R.string.face_status_close_eye);
        } else if (code == 4) { // 鼻子遮挡
            changeHint(R.string.face_status_occlusion_nose);
        } else if (code == 5) { // 嘴巴遮挡：
            changeHint(R.string.face_status_occlusion_mouth);
        } else if (code == 6) { // 下巴遮挡
            changeHint(R.string.face_status_occlusion_cheek);
        } else if (code == 13) { // 角度
            changeHint(R.string.face_status_angle);
        } else if (code == 16) { // 模糊
            changeHint(R.string.face_status_blur);
        } else if (code == 14) { // 环境暗
            changeHint(getString(R.string.face_status_too_dark));
        } else if (code == 15) { // 环境亮
            changeHint(R.string.face_status_overexposure);
        } else if (code == 9
                || code == 10
                || code == 11
                || code == 12
                || code == 1) { // 人脸不完整
            // For codes 1 and 9 to 12, once a normal face has been seen, losing it counts toward
            // the restart limit; before that the user is only prompted to move into the frame.
            if (isFoundFace) {
                restartDetectorByLimit();
            } else {
                changeHint(R.string.face_status_out_bound);
            }
        } else if (code == 8) {
            changeHint(R.string.face_status_too_close);
        } else if (code == 7) {
            changeHint(R.string.face_status_too_far);
        } else if (code == 19) { // 人脸多
            changeHint(getString(R.string.face_count_cheek));
        } else if (code == 18) { // 嘴巴大
            changeHint(R.string.face_status_mouth_open);
        } else if (code == 0) { // 正常
            // Records that a fully valid face was seen, which arms the restart-limit logic for
            // later losses.
            isFoundFace = true;
            changeHint(R.string.face_status_normal);
        }
    }

    @Override
    public void onResult(STResult result, STResultImage image, STResultImage cropImage, STResultImage[] extraImages, STSignedData sign) {
        if (result.code == STResultCode.OK) {
            onSuccess(image, cropImage, extraImages, sign);
        } else {
            onFailure(result, image, cropImage, extraImages, sign);
        }
    }

    public void onFailure(STResult result, STResultImage image, STResultImage cropImage, STResultImage[] extraImages, STSignedData sign) {
        // TRACKING_LOST after a normal face goes through the restart limit. Before any normal face
        // the detector restarts straight away without counting, so that path can repeat without
        // bound.
        if (result.code == STResultCode.TRACKING_LOST) {
            if (isFoundFace) {
                restartDetectorByLimit();
            } else {
                changeHint(R.string.face_status_out_bound);
                restartLiveness();
            }
        } else {
            // Every other failure code stops frames, saves the images under mParentFilePath and
            // opens ResultActivity with the code and message.
            this.isInput = false;
            ResultActivity.Result resultBundle = FileUtil.saveResult(image, cropImage, extraImages, sign, mParentFilePath);
            resultBundle.resultCode = result.code;
            resultBundle.resultMessage = result.message;
            startResultActivity(resultBundle);
        }
    }

    public void onSuccess(STResultImage image, STResultImage cropImage, STResultImage[] extraImages, STSignedData sign) {
        this.isInput = false;
        // Images are written to disk; a caller that started this for a result gets the cropped
        // JPEG, any other start shows the result screen.
        ResultActivity.Result resultBundle = FileUtil.saveResult(image, cropImage, extraImages, sign, mParentFilePath);
        resultBundle.resultCode = STResultCode.OK;
        // getCallingActivity is non-null only when the activity was started for a result;
        // start(Context) uses startActivity, so that route opens ResultActivity. A returning
        // caller receives the cropped JPEG, or the full image's JPEG when no crop exists.
        if (getCallingActivity() == null) {
            startResultActivity(resultBundle);
            return;
        }
        handleResult(STResultCode.OK, cropImage == null ? image.jpeg : cropImage.jpeg);
    }

    /**
     * 超时重启(判定规则: 已经找到人脸但超过指定时间未通过)
     */
    public void restartDetectorByLimit() {
        // 发现人脸相连重启超过3次弹窗提示
        if (!isFoundFace) return;
        // Cleared first, so another loss only counts after a new code 0 sets it again. Trace: with
        // mRestartTimes at 0, 1 and 2 the detector restarts and the count becomes 1, 2 and 3; at 3
        // the next loss resets it to 0 and ends with TRACKING_LOST.
        isFoundFace = false;
        if (mRestartTimes < RESTART_LIMIT) {
            mRestartTimes++;
            changeHint(R.string.face_status_out_bound);
            restartLiveness();
        } else if (mRestartTimes >= RESTART_LIMIT) {
            mRestartTimes = 0;
            finish();
            ResultActivity.Result bundle = new ResultActivity.Result();
            bundle.resultCode = STResultCode.TRACKING_LOST;
            startResultActivity(bundle);
        }
    }

    public void restartLiveness() {
        if (mSTLiveness != null) {
            // Clears the hint and stage text before the detector restarts; nothing happens if the
            // detector has not been created yet.
            changeHint("");
            changeStage("");
            mSTLiveness.restart();
        }
    }

    public void startResultActivity(ResultActivity.Result result) {
        // Stops frames, opens the result screen and finishes this activity, so going back does not
        // return to the camera.
        this.isInput = false;
        ResultActivity.start(this, result);
        this.finish();
    }

    /**
     * All detector logs, including the minDetectMillis line written in onInit, are discarded.
     */
    @Override
    public void onLogs(int level, String log) {
    }

    /**
     * Launched this way, getCallingActivity is null, so a success opens ResultActivity instead of
     * returning a result.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, SilentActivity.class);
        from.startActivity(intent);
    }
}
