/*
 * Runs a colour-flash face liveness check. Models and a licence are prepared off the main thread,
 * then an STLiveness detector is initialised with this activity as its listener. When init
 * succeeds, configs from PreferenceUtil are applied, an upload hook posts detector data to an
 * online endpoint, and detection starts; camera frames are passed on only while isInput is true.
 * Detector callbacks drive the screen: colour updates repaint the background, quality codes become
 * hints, and stage changes set the text and progress. A lost face triggers up to RESTART_LIMIT
 * restarts, and any final result is saved and shown in ResultActivity, which finishes this screen.
 */
package com.sensetime.liveness.sample.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.base.BaseLivenessActivity;
import com.sensetime.liveness.sample.utils.FileUtil;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.liveness.sample.utils.ScreenBrightnessHelper;
import com.sensetime.liveness.sample.utils.SourceManager;
import com.sensetime.ssidmobile.sdk.liveness.OnColorListener;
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
import com.sensetime.ssidmobile.sdk.liveness.model.config.ColorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DefakeConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DetectorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ModelsConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ColorActivity extends BaseLivenessActivity implements OnLivenessListener {

    /**
     * Number of restarts allowed after a found face is lost; the next loss after this many ends
     * the session with TRACKING_LOST.
     */
    public static final int RESTART_LIMIT = 3;
    public View mContainer;
    /**
     * Gate for camera frames: set only when detector init succeeds and cleared once a result is
     * being shown, so frames are dropped before and after detection.
     */
    public boolean isInput;
    public ScreenBrightnessHelper mScreenBrightnessHelper;
    public String mParentFilePath = FILE_PATH + File.separator + "Color";
    /**
     * Motion stages from the colour config, in order, used to turn the current stage into a
     * progress percentage; null until init succeeds.
     */
    public int[] mSequences;
    @STLivenessStage public int mCurrentStage = STLivenessStage.NONE;
    /**
     * Set by quality code 0. It separates losing a tracked face, which counts as a restart, from
     * never having found one.
     */
    public boolean isFoundFace = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ColorActivity.class));
    }

    @Override
    public int getContentLayoutResID() {
        return R.layout.activity_liveness_color;
    }

    @Override
    public void initLivenessDetector() {
        showProgress();

        // Reading the licence and copying model assets touch files, so they run in doInBackground;
        // onPostExecute then creates the detector on the main thread.
        new AsyncTask<Context, Void, DetectorConfig>() {

            @Override
            public DetectorConfig doInBackground(Context... contexts) {
                Context context = contexts[0];
                // Each model asset is copied into this cache directory, and the returned path is
                // handed to the models config.
                String targetPath = context.getCacheDir().getAbsolutePath() + "/models/";

                return new DetectorConfig.Builder()
                        .setLicenseContent(FileUtil.getLicenseContent(context, "SSID-3.0_AE38EEE8-4BA7-4D86-AD56-1C973CC49759.lic"))
                        .setModelsConfig(new ModelsConfig.Builder()
                                .setHunterModelPath(FileUtil.copyAssetsToFile(context, "KM_Hunter_LargeFace_Gray_ppl_9.6.4_half_compression_v2_origin.model", targetPath))
                                .setAlignModelPath(FileUtil.copyAssetsToFile(context, "KM_Align_occlusion_106_1.19.6.model", targetPath))
                                .setAugustModelPath(FileUtil.copyAssetsToFile(context, "KM_August_Face_Gray_PPL_2.6.3_half_compression_v2_origin.model", targetPath))
                                .setEyeStateModelPath(FileUtil.copyAssetsToFile(context, "KM_eyestate_ppl_3.6.1_half_compression_v2_origin.model", targetPath))
                                .setHeadPoseModelPath(FileUtil.copyAssetsToFile(context, "KM_Headpose_106_ppl_2.3.0_half_compression_v2_origin.model", targetPath))
                                .setLivenessModelPath(FileUtil.copyAssetsToFile(context, "KM_RGB_Liveness_General_Full_FP32_10.1.62_half_compression_v2_origin.model", targetPath))
                                .setPageantModelPath(FileUtil.copyAssetsToFile(context, "KM_Pageant_88id_Fcfp32_ppl_1.0.7_half_compression_v2_origin.model", targetPath))
                                .setColorModelPath(FileUtil.copyAssetsToFile(context, "KM_RGB_ColorfulLiveness_General_FullDiff_FP32_8.0.2_half_compression_v2_origin.model", targetPath))
                                .build())
                        .build();
            }

            @Override
            public void onPostExecute(DetectorConfig config) {
                // The progress indicator stays up until here; the detector reports readiness later
                // through onInit.
                initDetector(config);
                dismissProgress();
            }
        }.execute(this);
    }

    private void initDetector(DetectorConfig config) {
        mSTLiveness = new STLiveness();
        // Passing this as the listener routes onInit, onResult and the update callbacks back into
        // this activity.
        mSTLiveness.init(this, config, this);
    }

    @Override
    public void initView() {
        super.initView();
        mContainer = findViewById(R.id.container);
        // Progress starts empty; changeProgress fills it as stages advance.
        mFaceFinderView.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper is bound on each resume; onDestroy unbinds only the one created most
        // recently.
        mScreenBrightnessHelper = new ScreenBrightnessHelper();
        mScreenBrightnessHelper.bind(this);
    }

    @Override
    public void onDestroy() {
        mScreenBrightnessHelper.unbind();
        super.onDestroy();
    }

    @Override
    public void onInit(STResult result) {
        // On a failed init isInput stays false, so preview frames never reach the detector.
        if (result.code == STResultCode.OK) {
            isInput = true;
            mSTLiveness.setQualityConfig(PreferenceUtil.getQualityConfig());
            mSTLiveness.setLivenessConfig(PreferenceUtil.getLivenessConfig());

            ColorConfig config = PreferenceUtil.getColorConfig();
            // The motions are kept so changeProgress can map each reported stage to its position
            // in the sequence.
            mSequences = config.getMotions();
            mSTLiveness.setColorConfig(config);
            mSTLiveness.setOnlineConfig(PreferenceUtil.getOnlineConfig());
            // These callbacks repaint the whole screen: white with white text at the start, each
            // flash colour in turn, then white with black text at the end.
            mSTLiveness.setColorListener(new OnColorListener() {
                @Override
                public void onStart() {
                    changeColor(Color.WHITE);
                    changeHintColor(Color.WHITE);
                    changeStageColor(Color.WHITE);
                    changeHint(R.string.face_status_normal);
                }

                @Override
                public void onUpdateColor(@ColorInt int color, int index, int count) {
                    changeColor(color);
                }

                @Override
                public void onEnd() {
                    changeHintColor(Color.BLACK);
                    changeStageColor(Color.BLACK);
                    changeColor(Color.WHITE);
                }
            });

            DefakeConfig defakeConfig = PreferenceUtil.getDefakeConfig();
            // The defake config is applied only when it is enabled; otherwise nothing is set here.
            if (defakeConfig.isDefake) {
                mSTLiveness.setDefakeConfig(defakeConfig);
            }

            mSTLiveness.setOnlineDataSource(new OnOnlineDataSourceListener() {
                @Override
                public void uploadData(byte[] data, OnlineCallback onlineCallback) {
                    // The endpoint is the stored base URL with the reaction path appended.
                    String url = String.format("%s/v2/onlineReaction", PreferenceUtil.getOnlineUrl());
                    // The post runs on the io scheduler, and its Base64 text reply is decoded to
                    // bytes and passed to onlineCallback on the main thread. On error the stack
                    // trace is printed and onlineCallback is not called.
                    SourceManager.getInstance()
                            .postReaction(url, data)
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

            mSTLiveness.setDetectorMode(STDetectorMode.COLOR);
            // The target rect and start are posted to the finder view's queue, so they run on the
            // UI thread after the mode and configs above are set.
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

    /**
     * Posting lets this be called from any thread; the finder view, status bar and container
     * background change together.
     */
    public void changeColor(@ColorInt int color) {
        mFaceFinderView.post(new Runnable() {
            @Override
            public void run() {
                mFaceFinderView.changeColor(color);
                getWindow().setStatusBarColor(color);
                mContainer.setBackgroundColor(color);
            }
        });
    }

    public void changeStageColor(@ColorInt int color) {
        mTxtStage.setTextColor(color);
    }

    @Override
    public void onLogs(int level, String logs) {
        Log.println(level, "Color", logs);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are forwarded only between a successful init and the start of a result.
        if (isInput) {
            super.onPreviewFrame(data, camera);
        }
    }

    @Override
    public void onUpdateQualityStatus(int code) {
        // Code 1 shows the posting view and is also treated below as the face being out of bounds.
        mFaceFinderView.setPostingViewVisibility(code == 1 ? View.VISIBLE : View.GONE);
        if (code == 2) {
            changeHint(R.string.face_status_occlusion_brow);
        } else if (code == 3) {
            changeHint(R.string.face_status_occlusion_eye);
        } else if (code == 17) {
            changeHint(R.string.face_status_close_eye);
        } else if (code == 4) {
            changeHint(R.string.face_status_occlusion_nose);
        } else if (code == 5) {
            changeHint(R.string.face_status_occlusion_mouth);
        } else if (code == 6) {
            changeHint(R.string.face_status_occlusion_cheek);
        } else if (code == 13) {
            changeHint(R.string.face_status_angle);
        } else if (code == 16) {
            changeHint(R.string.face_status_blur);
        } else if (code == 14) {
            changeHint(getString(R.string.face_status_too_dark));
        } else if (code == 15) {
            changeHint(R.string.face_status_overexposure);
        } else if (code == 9 || code == 10 || code == 11 || code == 12 || code == 1) {
            if (isFoundFace) {
                restartDetector();
            } else {
                changeHint(R.string.face_status_out_bound);
            }
        } else if (code == 8) {
            changeHint(R.string.face_status_too_close);
        } else if (code == 7) {
            changeHint(R.string.face_status_too_far);
        } else if (code == 19) {
            changeHint(getString(R.string.face_count_cheek));
        } else if (code == 18) {
            changeHint(R.string.face_status_mouth_open);
        } else if (code == 0) {
            // Code 0 marks the face as found and clears the hint. After that, out-of-bounds codes
            // or TRACKING_LOST lead into restartDetector.
            isFoundFace = true;
            changeHint("");
        }
    }

    @Override
    public void onUpdateFaceRect(Location[] locations) {
    }

    @Override
    public void onUpdateFaceCount(int count) {
    }

    @Override
    public void onUpdateStage(int stage) {
        mCurrentStage = stage;
        showStage(stage);
    }

    private void changeProgress(@STLivenessStage int stage) {
        if (mSequences != null) {
            // A stage missing from mSequences, such as COLOR or WAIT_RESULT, keeps the full length
            // as its index and so gives 100 percent.
            int motionIndex = mSequences.length;
            for (int i = 0; i < mSequences.length; i++) {
                if (mSequences[i] == stage) {
                    motionIndex = i;
                    break;
                }
            }

            // Example: with three motions and the stage at index 1, 1 * 100 / 3 = 33.3, truncated
            // to 33.
            int progress = (int) (motionIndex * 100.0F / mSequences.length);
            mFaceFinderView.setProgress(progress);
        }
    }

    /**
     * Each stage change updates progress first, then picks the stage text; stages without a case
     * set an empty stage text.
     */
    private void showStage(@STLivenessStage int stage) {
        changeProgress(stage);

        String value = "";
        switch (stage) {
            case STLivenessStage.NONE:
                value = getString(R.string.face_status_normal);
                break;
            case STLivenessStage.BLINK:
                // 眨眼
                value = getString(R.string.common_blink_description);
                break;
            case STLivenessStage.MOUTH:
                // 张嘴
                value = getString(R.string.common_mouth_description);
                break;
            case STLivenessStage.YAW:
                // 摇头
                value = getString(R.string.common_yaw_description);
                break;
            case STLivenessStage.NOD:
                // 点头
                value = getString(R.string.common_nod_description);
                break;
            case STLivenessStage.COLOR:
                // motions finished: slide the finished hint out and the stage text in
                value = getString(R.string.face_status_normal);
                // COLOR means the motions are done. The motion-end text on stageLayer slides left
                // out of view while mTxtStage slides in from its own width, both over 500 ms.
                final TextView stageLayer = findViewById(R.id.stageLayer);
                stageLayer.setText(R.string.face_status_motion_end);

                TranslateAnimation stageAnimation = new TranslateAnimation(mTxtStage.getWidth(), 0, 0, 0);
                stageAnimation.setDuration(500);
                mTxtStage.startAnimation(stageAnimation);

                TranslateAnimation stageLayerAnimation = new TranslateAnimation(0, -stageLayer.getWidth(), 0, 0);
                stageLayerAnimation.setDuration(500);
                stageLayer.startAnimation(stageLayerAnimation);
                // The layer is visible only while its slide-out runs and is hidden again when the
                // animation ends.
                stageLayerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        stageLayer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        stageLayer.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case STLivenessStage.WAIT_RESULT:
                // 验证中
                value = getString(R.string.status_check);
                // WAIT_RESULT also switches the finder view into its verifying display.
                mFaceFinderView.verifying();
                break;
            default:
                break;
        }
        changeStage(value);
    }

    /**
     * Counts restarts after losing a tracked face; it is reset to 0 only when the limit is
     * reached.
     */
    public int mRestartTimes = 0;

    public void restartDetector() {
        // Returns early unless a face had been found, so losses before the first face do not use
        // up restarts.
        if (!isFoundFace) {
            return;
        }
        // Cleared so that a face must be found again (quality code 0) before the next loss counts.
        isFoundFace = false;
        // With RESTART_LIMIT 3, the first three losses restart detection (counter 1, 2, 3), and
        // the fourth ends the session with TRACKING_LOST.
        if (mRestartTimes < RESTART_LIMIT) {
            mRestartTimes++;
            changeHint(R.string.face_status_out_bound);
            restartLiveness();
        } else if (mRestartTimes >= RESTART_LIMIT) {
            mRestartTimes = 0;
            finish();
            ResultActivity.Result result = new ResultActivity.Result();
            result.resultCode = STResultCode.TRACKING_LOST;
            startResultActivity(result);
        }
    }

    public void restartLiveness() {
        // Puts the screen back to its starting state (black text, empty hint and stage, zero
        // progress, white colour) and restarts the detector; does nothing if no detector was
        // created.
        if (mSTLiveness != null) {
            changeHintColor(Color.BLACK);
            changeStageColor(Color.BLACK);
            changeHint("");
            changeStage("");
            mFaceFinderView.setProgress(0);
            mSTLiveness.restart();
            mCurrentStage = STLivenessStage.NONE;
            changeColor(Color.WHITE);
        }
    }

    @Override
    public void onResult(STResult result, STResultImage image, STResultImage cropImage, STResultImage[] images, STSignedData signedData) {
        if (result.code == STResultCode.OK) {
            onSuccess(image, cropImage, images, signedData);
        } else {
            onFailure(result, image, cropImage, images, signedData);
        }
    }

    /**
     * Stops frame input, saves the result images and signed data under mParentFilePath, and opens
     * the result screen with OK.
     */
    public void onSuccess(STResultImage image, STResultImage cropImage, STResultImage[] images, STSignedData signedData) {
        isInput = false;
        ResultActivity.Result result = FileUtil.saveResult(image, cropImage, images, signedData, mParentFilePath);
        result.resultCode = STResultCode.OK;
        startResultActivity(result);
    }

    public void onFailure(STResult stResult, STResultImage image, STResultImage cropImage, STResultImage[] images, STSignedData signedData) {
        // TRACKING_LOST does not end the session: with a found face it goes through the restart
        // limit, otherwise detection restarts without counting.
        if (stResult.code == STResultCode.TRACKING_LOST) {
            if (isFoundFace) {
                restartDetector();
            } else { // 未识别到人脸
                changeHint(R.string.face_status_out_bound);
                restartLiveness();
            }
        } else {
            // Any other failure is final: the images are saved as on success, but the detector's
            // code and message are passed on.
            isInput = false;
            ResultActivity.Result result = FileUtil.saveResult(image, cropImage, images, signedData, mParentFilePath);
            result.resultCode = stResult.code;
            result.resultMessage = stResult.message;
            startResultActivity(result);
        }
    }

    /**
     * Frame input is cut before the result screen opens and this activity finishes.
     */
    public void startResultActivity(ResultActivity.Result result) {
        isInput = false;
        ResultActivity.start(this, result);
        finish();
    }

}
