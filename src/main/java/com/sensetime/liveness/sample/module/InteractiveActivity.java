/*
 * Runs an interactive liveness check in which the user performs a sequence of head and face
 * motions in front of the camera, then hands the outcome to ResultActivity. Setup is two-phase:
 * initLivenessDetector copies the model files and reads the license off the main thread, then
 * onInit configures quality, liveness, motion, defake and online settings and starts detection.
 * The SDK then calls back into onUpdateQualityStatus, onUpdateStage and onResult, which drive the
 * hint text, the stage text and the progress ring. isFoundFace and mRestartTimes together decide
 * whether a lost face restarts detection or ends the session with TRACKING_LOST.
 */
package com.sensetime.liveness.sample.module;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.base.BaseLivenessActivity;
import com.sensetime.liveness.sample.utils.FileUtil;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.liveness.sample.utils.SourceManager;
import com.sensetime.liveness.sample.utils.Toaster;
import com.sensetime.liveness.sample.widget.finder.childs.DotCircularProgressView;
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
import com.sensetime.ssidmobile.sdk.liveness.model.config.MotionConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Random;

public class InteractiveActivity extends BaseLivenessActivity implements OnLivenessListener {
    /**
     * Number of restarts allowed after a face that was already found is lost. With 3, the first
     * three losses restart detection, and the fourth ends the session with TRACKING_LOST.
     */
    public static final int RESTART_LIMIT = 3;

    public TextView mTxtStage;

    /**
     * Directory under FILE_PATH that FileUtil.saveResult writes result images and signed data
     * into.
     */
    public String mParentFilePath = FILE_PATH + File.separator + "Interactive";
    /**
     * Gates onPreviewFrame. It is true only between a successful onInit and the moment a result
     * screen is opened or init fails, so frames reach the detector only while it is usable.
     */
    public boolean isInput;

    /**
     * Last stage reported by the SDK. It is kept so the stage prompt can be shown again when
     * quality returns to status 0 after a hint replaced it.
     */
    @STLivenessStage
    public int mCurrentStage;

    /**
     * Motion sequence actually handed to MotionConfig after shuffling and truncation. It is null
     * until onInit succeeds, which changeProgress checks.
     */
    public int[] mSequences;

    public static void start(@NonNull Context context) {
        Intent starter = new Intent(context, InteractiveActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        super.initView();
        mTxtStage = findViewById(R.id.stage);
        // Starts the progress ring empty. It advances only as motions in mSequences are reached.
        mFaceFinderView.setProgress(0);
    }

    @Override
    public void initLivenessDetector() {
        // Shown while model files are copied. It is dismissed in onPostExecute once the detector
        // has been created.
        showProgress();
        new AsyncTask<Context, Void, DetectorConfig>() {
            @Override
            public DetectorConfig doInBackground(Context... contexts) {
                Context context = contexts[0];
                // Model files are copied from assets into this cache subdirectory, because the SDK
                // is given file paths rather than asset streams.
                String path = context.getCacheDir().getAbsolutePath() + "/models/";
                String licensePath = PreferenceUtil.getLicensePath();
                // A license file path stored in preferences takes priority. When it is empty, the
                // license bundled in assets is read instead.
                return new DetectorConfig.Builder()
                        .setLicenseContent(TextUtils.isEmpty(licensePath) ? FileUtil.getLicenseContent(context, "SSID-3.0_AE38EEE8-4BA7-4D86-AD56-1C973CC49759.lic") : FileUtil.getFileContent(licensePath))
                        .setModelsConfig(new ModelsConfig.Builder()
                                .setHunterModelPath(FileUtil.copyAssetsToFile(context, "KM_Hunter_LargeFace_Gray_ppl_9.6.4_half_compression_v2_origin.model", path))
                                .setAlignModelPath(FileUtil.copyAssetsToFile(context, "KM_Align_occlusion_106_1.19.6.model", path))
                                .setAugustModelPath(FileUtil.copyAssetsToFile(context, "KM_August_Face_Gray_PPL_2.6.3_half_compression_v2_origin.model", path))
                                .setEyeStateModelPath(FileUtil.copyAssetsToFile(context, "KM_eyestate_ppl_3.6.1_half_compression_v2_origin.model", path))
                                .setHeadPoseModelPath(FileUtil.copyAssetsToFile(context, "KM_Headpose_106_ppl_2.3.0_half_compression_v2_origin.model", path))
                                .setLivenessModelPath(FileUtil.copyAssetsToFile(context, "KM_RGB_Liveness_General_Full_FP32_10.1.62_half_compression_v2_origin.model", path))
                                .setPageantModelPath(FileUtil.copyAssetsToFile(context, "KM_Pageant_88id_Fcfp32_ppl_1.0.7_half_compression_v2_origin.model", path))
                                .setColorModelPath(FileUtil.copyAssetsToFile(context, "KM_RGB_ColorfulLiveness_General_FullDiff_FP32_8.0.2_half_compression_v2_origin.model", path))
                                .build())
                        .build();
            }

            @Override
            public void onPostExecute(DetectorConfig config) {
                // Runs on the main thread after the background copy finishes. Detector creation
                // therefore happens only once every model path exists.
                initDetector(config);
                dismissProgress();
            }
        }.execute(this);
    }

    private void initDetector(DetectorConfig config) {
        mSTLiveness = new STLiveness();
        // Passing this as the listener routes the init outcome to onInit and later detection
        // events to the other OnLivenessListener methods.
        mSTLiveness.init(this, config, this);
    }

    @Override
    public void onInit(STResult result) {
        // On init failure, frames stay blocked and only a toast is shown. Detection is never
        // started.
        if (result.code != STResultCode.OK) {
            isInput = false;
            Toaster.show("初始化异常，异常码:" + result.toString());
            return;
        }
        isInput = true;

        mSTLiveness.setQualityConfig(PreferenceUtil.getQualityConfig());
        mSTLiveness.setLivenessConfig(PreferenceUtil.getLivenessConfig());
        mSTLiveness.setOnlineConfig(PreferenceUtil.getOnlineConfig());

        // Builds the motion list. By default the stored sequence is used whole (limit = its
        // length). When the amount is limited, the default sequence is used instead and the limit
        // is the stored index plus one. For example, with four default motions and index 1, two
        // motions are kept.
        mSequences = PreferenceUtil.getSequence();
        int limitSequenceAmount = mSequences.length;
        if (PreferenceUtil.isLimitSequenceAmount()) {
            mSequences = PreferenceUtil.getDefaultSequences();
            limitSequenceAmount = PreferenceUtil.getSequenceAmountIndex() + 1;
        }
        // 打乱顺序
        if (PreferenceUtil.isRandomSequence() || PreferenceUtil.isLimitSequenceAmount()) {
            Random random = new Random();
            // Fisher-Yates shuffle from the last slot down, swapping each slot with a random slot
            // at or below it. A limited amount always shuffles, so the kept motions are a random
            // subset.
            for (int i = mSequences.length - 1; i >= 0; i--) {
                int randomPosition = random.nextInt(i + 1);
                int swap = mSequences[randomPosition];
                mSequences[randomPosition] = mSequences[i];
                mSequences[i] = swap;
            }
        }
        // Keeps only the first limitSequenceAmount motions of the shuffled array. When nothing is
        // limited, the length equals the limit and this is skipped.
        if (mSequences.length > limitSequenceAmount) {
            int[] sequence = new int[limitSequenceAmount];
            for (int i = 0; i < sequence.length; i++) {
                sequence[i] = mSequences[i];
            }
            mSequences = sequence;
        }
        // The same mSequences array is used later by changeProgress, so the progress position
        // matches the order the SDK will ask for.
        mSTLiveness.setMotionConfig(new MotionConfig.Builder()
                .setMotionTimeoutMillis(PreferenceUtil.getMotionTimeOutMillis())
                .setReadyTimeoutMillis(PreferenceUtil.getMotionReadyTimeOutMillis()) // 准备状态超时
                .setMotions(mSequences) // 设置动作序列
                .build());
        DefakeConfig defakeConfig = PreferenceUtil.getDefakeConfig();
        // The defake config is applied only when enabled. onResult checks the same preference to
        // decide whether to skip the final progress animation.
        if (defakeConfig.isDefake) {
            mSTLiveness.setDefakeConfig(defakeConfig);
        }
        // The SDK hands raw bytes to this listener when it needs an online round trip. The reply
        // must be passed back through onlineCallback.
        mSTLiveness.setOnlineDataSource(new OnOnlineDataSourceListener() {
            @Override
            public void uploadData(byte[] data, final OnlineCallback onlineCallback) {
                // Endpoint is the configured online base URL with /v2/onlineReaction appended.
                String uploadUrl = String.format("%s/v2/onlineReaction", PreferenceUtil.getOnlineUrl());
                SourceManager.getInstance().postReaction(uploadUrl, data)
                        .map(new Function<String, byte[]>() {
                            @Override
                            public byte[] apply(String response) throws Exception {
                                // The server replies with a Base64 string, which is decoded
                                // without line wrapping into the bytes the SDK expects.
                                return Base64.decode(response, Base64.NO_WRAP);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bytes) throws Exception {
                                // The request runs on an io thread, and the decoded reply is
                                // delivered to the SDK on the main thread.
                                onlineCallback.call(bytes);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On any request or decode error the callback is not invoked here.
                                // Only a toast and a stack trace are produced.
                                Toaster.show(throwable.getLocalizedMessage());

                                throwable.printStackTrace();
                            }
                        });
            }
        });

        mSTLiveness.setDetectorMode(STDetectorMode.INTERACTIVE);
        // The target rect and start are queued on the view, so they run later on the UI thread
        // rather than inside the init callback.
        mFaceFinderView.post(new Runnable() {
            @Override
            public void run() {
                mSTLiveness.setTargetRect(mFaceFinderView.getHollowedOutRect());
                mSTLiveness.start();
            }
        });
    }

    /**
     * Sets the ring to the fraction of motions before the current one. With four motions and the
     * stage at index 2, progress is 100 * 2 / 4 = 50. A stage absent from mSequences falls back to
     * index 0, which gives 0.
     */
    private void changeProgress(@STLivenessStage int stage) {
        if (mSequences == null) return;
        int motionIndex = 0;
        for (int i = 0; i < mSequences.length; i++) {
            if (mSequences[i] == stage) {
                motionIndex = i;
                break;
            }
        }
        // A float length keeps the division fractional. For example, three motions with index 1
        // give 33 instead of 0.
        float len = mSequences.length;
        mFaceFinderView.setProgress((int) (100f * motionIndex / len));
    }

    /**
     * Picks the prompt for a stage. Motion stages also move the progress ring, and WAIT_RESULT
     * fills the ring before switching the view to its verifying state.
     */
    private void showStage(@STLivenessStage int currentStage) {
        int txtId = R.string.common_ready;
        switch (currentStage) {
            case STLivenessStage.WAIT_RESULT:
                txtId = R.string.status_check;
                mFaceFinderView.setProgress(100, new DotCircularProgressView.OnProgressAnimatorListener() {
                    @Override
                    public void onAnimatorEnd() {
                        mFaceFinderView.verifying();
                    }
                });
                break;
            case STLivenessStage.YAW: // 摇头
                txtId = R.string.common_yaw_description;
                changeProgress(currentStage);
                break;
            case STLivenessStage.NOD: // 点头
                txtId = R.string.common_nod_description;
                changeProgress(currentStage);
                break;
            case STLivenessStage.MOUTH: // 张嘴
                txtId = R.string.common_mouth_description;
                changeProgress(currentStage);
                break;
            case STLivenessStage.BLINK: // 眨眼
                txtId = R.string.common_blink_description;
                changeProgress(currentStage);
                break;
            // Any other stage, including NONE, keeps the ready prompt chosen above.
            default:
                // 暂定其他情况为准备状态
                break;
        }
        // The text is resolved now and set through post, so the TextView update runs on its UI
        // thread.
        final String stageMessage = getString(txtId);
        mTxtStage.post(new Runnable() {
            @Override
            public void run() {
                mTxtStage.setText(stageMessage);
            }
        });
    }

    /**
     * Set when quality status 0 is seen. It separates losing a face mid-check, which counts
     * against RESTART_LIMIT, from never having framed one, which only shows a hint.
     */
    public boolean isFoundFace = false;
    /**
     * Count of restarts since the session began. It is reset to 0 only when the limit is reached.
     */
    public int mRestartTimes = 0;

    @Override
    public void onUpdateFaceCount(int count) {

    }

    /**
     * Maps each quality status to a hint. Status 1 also shows the posting view, and every other
     * status hides it.
     */
    @Override
    public void onUpdateQualityStatus(int status) {
        mFaceFinderView.setPostingViewVisibility(status == 1 ?
                View.VISIBLE : View.GONE);
        // Statuses 9, 10, 11, 12 and 1 share one branch. Before a face is found they show the
        // out-of-bounds hint, and after that they go to restartDetectorByLimit. Statuses not
        // listed change nothing.
        if (status == 2) {
            changeHint(R.string.face_status_occlusion_brow);
        } else if (status == 3) {
            changeHint(R.string.face_status_occlusion_eye);
        } else if (status == 17) {
            changeHint(R.string.face_status_close_eye);
        } else if (status == 4) {
            changeHint(R.string.face_status_occlusion_nose);
        } else if (status == 5) {
            changeHint(R.string.face_status_occlusion_mouth);
        } else if (status == 6) {
            changeHint(R.string.face_status_occlusion_cheek);
        } else if (status == 13) {
            changeHint(R.string.face_status_angle);
        } else if (status == 16) {
            // 清晰度
            changeHint(R.string.face_status_blur);
        } else if (status == 14) {
            // 光照强度
            changeHint(getString(R.string.face_status_too_dark));
        } else if (status == 15) {
            // 光照强度
            changeHint(R.string.face_status_overexposure);
        } else if (status == 9 ||
                status == 10 ||
                status == 11 ||
                status == 12 ||
                status == 1) {
            // 人脸移出边界
            if (isFoundFace)
                restartDetectorByLimit();
            else
                changeHint(R.string.face_status_out_bound);
        } else if (status == 8) {
            // 太近
            changeHint(R.string.face_status_too_close);
        } else if (status == 7) {
            // 太远
            changeHint(R.string.face_status_too_far);
        } else if (status == 19) {
            changeHint(getString(R.string.face_count_cheek));
        } else if (status == 18) {
            changeHint(R.string.face_status_mouth_open);
        } else if (status == 0) {
            // Status 0 records that a face was found, shows the prompt for the current stage
            // again, and clears any hint.
            isFoundFace = true;
            showStage(mCurrentStage);
            changeHint("");
        }
    }

    @Override
    public void onUpdateStage(int stage) {
        // Stored before display so a later status 0 can show this stage again.
        mCurrentStage = stage;
        showStage(mCurrentStage);
    }

    @Override
    public void onUpdateFaceRect(Location[] locations) {

    }

    /**
     * Handles loss of a face that had been found. It restarts while under RESTART_LIMIT and
     * otherwise ends the session with TRACKING_LOST.
     */
    public void restartDetectorByLimit() {
        // Without a found face there is nothing to count, so repeated lost reports do not use up
        // restarts.
        if (!isFoundFace)
            return;
        // Cleared first, so only one restart is counted per loss until status 0 sets it again.
        isFoundFace = false;
        if (mRestartTimes < RESTART_LIMIT) {
            mRestartTimes++;

            changeHint(R.string.face_status_out_bound);
            // NONE matches no case in showStage, so the text falls back to the ready prompt.
            onUpdateStage(STLivenessStage.NONE);
            // The hint set just above is cleared again by restartLiveness, which leaves the ready
            // prompt from onUpdateStage.
            restartLiveness();
        } else if (mRestartTimes >= RESTART_LIMIT) {
            // The limit is reached. The counter is reset and the activity closes with a
            // TRACKING_LOST result.
            mRestartTimes = 0;
            onLogs(Log.WARN, "LOST:::mRestartTimes:" + mRestartTimes);

            finish();
            ResultActivity.Result resultInfo = new ResultActivity.Result();
            resultInfo.resultCode = STResultCode.TRACKING_LOST;
            startResultActivity(resultInfo);
        }
    }

    public void restartLiveness() {
        // Does nothing if detection was never created. Otherwise it clears the hint and stage
        // texts, then lets the SDK restart the same configured sequence.
        if (mSTLiveness != null) {
            changeHint("");
            changeStage("");
            mSTLiveness.restart();
        }
    }

    @Override
    public void onResult(STResult result, STResultImage best, STResultImage cropped, STResultImage[] images, STSignedData signedData) {
        // Success with defake enabled goes straight to onSuccess. Without defake, the ring is
        // animated to 100 first and onSuccess runs when the animation ends.
        if (result.code == STResultCode.OK) {
            if (PreferenceUtil.getDefakeConfig().isDefake) {
                onSuccess(best, cropped, images, signedData);
            } else {
                mFaceFinderView.setProgress(100, new DotCircularProgressView.OnProgressAnimatorListener() {
                    @Override
                    public void onAnimatorEnd() {
                        onSuccess(best, cropped, images, signedData);
                    }
                });
            }
        } else {
            // Every non-OK code goes through onFailure, which treats TRACKING_LOST separately.
            onFailure(result, best, cropped, images, signedData);
        }
    }

    public void onFailure(STResult result, STResultImage best, STResultImage cropped, STResultImage[] images, STSignedData signedData) {
        // A lost track does not end the session. After a face was found it counts against the
        // restart limit. Before that it restarts without counting.
        if (result.code == STResultCode.TRACKING_LOST) {
            if (isFoundFace)
                restartDetectorByLimit();
            else {
                changeHint(R.string.face_status_out_bound);
                restartLiveness();
            }
            return;
        }

        // Any other failure stops frame input, saves whatever images and signed data came back,
        // and shows the result screen with the SDK's code and message.
        isInput = false;
        ResultActivity.Result resultInfo = FileUtil.saveResult(best, cropped, images, signedData, mParentFilePath);
        resultInfo.resultCode = result.code;
        resultInfo.resultMessage = result.message;

        startResultActivity(resultInfo);
    }

    public void onSuccess(STResultImage best, STResultImage cropped, STResultImage[] images, STSignedData signedData) {
        // Stops frames, saves the outputs, and reports OK regardless of the code carried by the
        // original result.
        isInput = false;
        ResultActivity.Result resultInfo = FileUtil.saveResult(best, cropped, images, signedData, mParentFilePath);
        resultInfo.resultCode = STResultCode.OK;
        startResultActivity(resultInfo);
    }

    /**
     * Also closes this activity, so back navigation from the result screen does not return to the
     * camera check.
     */
    public void startResultActivity(ResultActivity.Result resultInfo) {
        isInput = false;
        ResultActivity.start(this, resultInfo);
        // 销毁当前界面
        finish();
    }

    /**
     * Frames are forwarded to the base class only while isInput is true.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isInput)
            super.onPreviewFrame(data, camera);
    }

    @Override
    public void onLogs(int prio, String logs) {
        // SDK log lines are written to logcat under a fixed tag, at the priority the SDK gives.
        Log.println(prio, "Interactive", logs);
    }
}
