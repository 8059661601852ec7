/*
 * Drives a face liveness session over a native engine reached through SsidLivenessJni: init
 * creates the engine on the main thread, startLiveness pushes the stored configs and arms timers,
 * input feeds camera frames, and the notify methods turn engine outcomes into EventDispatcher
 * callbacks. Native work runs on the LivenessExecuteQueue thread and only while isValid holds,
 * while handler-posted work runs on the main looper. mDetectorStatus gates frame input and
 * listener calls, and TaskScheduler timers end a stalled session. When defake is on, results wait
 * in CacheResult until both the defake and online checks report. Calls are meant to follow attach,
 * init, startLiveness, then stop or destroy.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import android.content.Context;
import android.os.Handler;

import com.sensetime.ssidmobile.sdk.liveness.constants.STColor;
import com.sensetime.ssidmobile.sdk.liveness.constants.STDetectorMode;
import com.sensetime.ssidmobile.sdk.liveness.constants.STImageOrientation;
import com.sensetime.ssidmobile.sdk.liveness.constants.STLivenessStage;
import com.sensetime.ssidmobile.sdk.liveness.constants.STMotion;
import com.sensetime.ssidmobile.sdk.liveness.constants.STPixelFormat;
import com.sensetime.ssidmobile.sdk.liveness.constants.STResultCode;
import com.sensetime.ssidmobile.sdk.liveness.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.model.STResult;
import com.sensetime.ssidmobile.sdk.liveness.model.STResultImage;
import com.sensetime.ssidmobile.sdk.liveness.model.STSignedData;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ColorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DefakeConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DetectorConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.LivenessConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.MotionConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.OnlineConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.QualityConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.SilentConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessDetector {

    /**
     * Engine handle checked by isValid; -1 and 0 both count as no engine, and destroy returns it
     * to -1 so tasks still queued afterwards skip their native calls.
     */
    public long hand = -1;

    /**
     * Set by the static block; false when the native library failed to link, in which case the
     * error is only printed.
     */
    public static boolean sLibraryLoaded;

    static {
        try {
            // The engine's libraries cannot load on the JVM: the stand-in engine takes the load.
            SsidLivenessJni.loadLibrary("ssid_liveness_jni");
            sLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            sLibraryLoaded = false;
        }
    }

    @STDetectorMode
    public int mDetectorMode = STDetectorMode.SILENT;

    /**
     * Together with isOnlineCompleted, decides which of the defake and online checks reports last
     * and so sends the cached result; startLiveness clears both.
     */
    public boolean isDefakeCompleted = false;
    public boolean isOnlineCompleted = false;

    /**
     * Session status: -1 after construction, 1 during init, 2 once startLiveness has configured
     * the engine, 4 once stopped, destroyed or finished. Volatile because input reads it on the
     * caller's thread while queue and main-thread tasks write it.
     */
    public volatile int mDetectorStatus = -1;
    @STLivenessStage
    public int mCurrentLivenessStage = STLivenessStage.NONE;
    /**
     * Colour on screen now, copied from mColors at each switch and passed to dispatchColor.
     */
    public int mCurrentColor = 0;
    /**
     * Colour order for the colour stage; startLiveness reloads it from LivenessColors and
     * notifyColor replaces it.
     */
    public int[] mColors = LivenessColors.getColors();
    /**
     * Position in mColors; startColor resets it to 0 and each timer tick advances it by one.
     */
    public int mColorIndex = 0;
    /**
     * Starts at 1 in startLiveness and grows by one on every colour switch.
     */
    public int mColorLimitCount = 0;

    /**
     * Created in init; every runOnMain call and the delayed colour steps post here, so init must
     * run first.
     */
    public Handler mMainHandler;

    public LivenessExecuteQueue mLivenessExecuteQueue;

    /**
     * 动作活体配置
     */
    public MotionConfig mMotionConfig;
    /**
     * 质量检测配置
     */
    public QualityConfig mQualityConfig;
    /**
     * 静态活体配置
     */
    public SilentConfig mSilentConfig;
    /**
     * 安全活体配置
     */
    public LivenessConfig mLivenessConfig;
    /**
     * 翻拍检测配置
     */
    public DefakeConfig mDefakeConfig;
    /**
     * 在线配置
     */
    public OnlineConfig mOnlineConfig;
    /**
     * 颜色动作配置
     */
    public ColorConfig mColorConfig;

    public OnColorListener mColorListener;

    public OnOnlineDataSourceListener mOnlineDataSource;

    /**
     * Built by setOnlineDataSource; hands server bytes back to the engine on the main thread.
     */
    public OnlineCallback mOnlineCallback;

    /**
     * In COLOR mode these two motions are sent to the engine as DetectConfig.motions; other modes
     * send an empty list.
     */
    public static final int[] COLOR_MOTIONS = new int[] {
            STMotion.BLINK,
            STMotion.MOUTH
    };

    public EventDispatcher mEventDispatcher;

    /**
     * Replaced with a fresh instance on every startLiveness so a previous session's images do not
     * reach the next result.
     */
    public CacheResult mCacheResult;

    /**
     * Status -1 marks a detector not yet initialised; every config starts from its builder
     * defaults until a setter replaces it.
     */
    public LivenessDetector() {
        changeStatus(-1);
        mLivenessExecuteQueue = new LivenessExecuteQueue(this);
        mMotionConfig = new MotionConfig.Builder().build();
        mQualityConfig = new QualityConfig.Builder().build();
        mSilentConfig = new SilentConfig.Builder().build();
        mLivenessConfig = new LivenessConfig.Builder().build();
        mDefakeConfig = new DefakeConfig.Builder().build();
        mOnlineConfig = new OnlineConfig.Builder().build();
        mColorConfig = new ColorConfig.Builder().build();
        mCacheResult = new CacheResult();
    }

    public void attach(EventDispatcher eventDispatcher) {
        mEventDispatcher = eventDispatcher;
    }

    public void detach() {
        mEventDispatcher = null;
    }

    public void setOnlineConfig(OnlineConfig onlineConfig) {
        mOnlineConfig = onlineConfig;
    }

    /**
     * Static, so it applies to every detector: the same listener goes to the Java log holder and
     * to the native logger.
     */
    public static void setLogger(OnLogsListener listener) {
        LogHolder.setListener(listener);
        Environ.nativeSetLogger(listener);
    }

    /**
     * Motion list passed with the motion builder value to the engine's combine step in
     * startLiveness.
     */
    public static class DetectConfig {

        public int[] motions = new int[0];

        public DetectConfig() {
        }

    }

    /**
     * Status 1 is set at once, but creating the engine is posted to the main looper, so the engine
     * exists only after that runnable has run. A failing create code is mapped by
     * ResultCodes.toResult and reported through notifyFailureResult, which reaches the listener
     * only with a dispatcher attached; success sends dispatchInit with OK.
     */
    public void init(final Context context, final DetectorConfig detectorConfig) {

        changeStatus(1);

        // Handler bound to the context's main looper; any post before this line would throw.
        mMainHandler = new Handler(context.getMainLooper());

        runOnMain(new Runnable() {
            @Override
            public void run() {
                int code = nativeCreated(context, detectorConfig);
                if (code != STResultCode.OK) {
                    notifyFailureResult(code);
                    return;
                }

                if (mEventDispatcher != null) {
                    mEventDispatcher.dispatchInit(STResultCode.OK);
                }
            }
        });
    }

    private void notifyInit(final int code) {
        if (mEventDispatcher != null) {
            mEventDispatcher.dispatchInit(code);
        }
    }

    /**
     * Status 4 is set first so callbacks still in flight see isStop and stay silent; the
     * dispatcher is detached at once, while the engine itself is freed later on the queue thread.
     */
    public void destroy() {

        changeStatus(4);

        detach();

        // Runs after work already queued, so earlier frames finish before the handle is released
        // and reset to -1.
        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {

                    nativeDestroy();
                    hand = -1;

                    deinit();
                }
            }
        });
        // Ends the queue thread once the queued work, the destroy above included, has run.
        mLivenessExecuteQueue.quit();
    }

    private void deinit() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Queued so the string reaches the engine in order with other queued work; it is dropped if no
     * engine handle exists.
     */
    public void setLivenessOutput(final String configJson) {
        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {
                    nativeSetLivenessOutput(configJson);
                }
            }
        });
    }

    /**
     * Throws if attach() has not been called, because mEventDispatcher is used without a null
     * check.
     */
    public void setColorListener(OnColorListener listener) {
        mColorListener = listener;
        mEventDispatcher.setColorListener(listener);
    }

    /**
     * Nothing is stored in Java: the rectangle goes straight to the engine on the queue thread,
     * and is skipped while isValid is false.
     */
    public void setTargetRect(final int left, final int top,
                              final int width, final int height) {
        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {
                    nativeSetApertureRect(left, top, width, height);
                }
            }
        });
    }

    /**
     * This and the plain setters below only replace stored fields; the values take effect at the
     * next startLiveness, which pushes them to the engine.
     */
    public void setDetectorMode(@STDetectorMode int mode) {
        mDetectorMode = mode;
    }

    public void setMotionConfig(MotionConfig motionConfig) {
        mMotionConfig = motionConfig;
    }

    /**
     * Unlike the other setters, also pushes the config to the engine right away; startLiveness
     * pushes it again.
     */
    public void setDefakeConfig(DefakeConfig defakeConfig) {
        mDefakeConfig = defakeConfig;

        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {
                    nativeSetDefakeConfig(mDefakeConfig);
                }
            }
        });
    }

    public void setColorConfig(ColorConfig colorConfig) {
        mColorConfig = colorConfig;
    }

    public void setQualityConfig(QualityConfig qualityConfig) {
        mQualityConfig = qualityConfig;
    }

    public void setSilentConfig(SilentConfig silentConfig) {
        mSilentConfig = silentConfig;
    }

    public void setLivenessConfig(LivenessConfig livenessConfig) {
        mLivenessConfig = livenessConfig;
    }

    /**
     * Resets per-session state on the caller's thread and cancels every timer, then configures the
     * engine on the queue thread. Status becomes 2 only after configuration, so input drops frames
     * until then.
     */
    public void startLiveness() {

        isDefakeCompleted = false;
        isOnlineCompleted = false;
        mCacheResult = new CacheResult();

        mCurrentLivenessStage = STLivenessStage.NONE;
        mCurrentColor = 0;
        mColorLimitCount = 1;
        mColors = LivenessColors.getColors();

        // Cancelled before queueing so a timeout left from the previous session cannot fire into
        // this one.
        TaskScheduler.getInstance().cancelAll();

        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {

                    DetectConfig config = new DetectConfig();
                    config.motions = mDetectorMode == STDetectorMode.COLOR
                            ? COLOR_MOTIONS : new int[0];

                    // The engine is reset first and every stored config is pushed after it, so
                    // each session uses whatever the setters stored most recently.
                    nativeReset();

                    nativeSetQualityConfig(mQualityConfig);
                    nativeSetSilentConfig(mSilentConfig);
                    nativeSetLivenessConfig(mLivenessConfig);
                    nativeSetDefakeConfig(mDefakeConfig);
                    nativeSetColorConfig(mColorConfig);

                    nativeCombine(mMotionConfig.builder, config);

                    // In COLOR mode with defake on, the engine is switched with true before any
                    // frame is tracked.
                    if (isColorAndDefake()) {
                        nativeChangeLivenessStatus(true);
                    }

                    // From here input accepts frames.
                    changeStatus(2);

                    // onInit is sent once, by init(): the sample calls start() from onInit.

                    // Ready timeout (105) until the first motion; silent mode has its own
                    // timeout (408).
                    if (mDetectorMode == STDetectorMode.INTERACTIVE) {
                        // Timer keys used here: 1 ready, 2 liveness, 3 online, 4 colour, 5 colour
                        // steps. Example: interactive mode arms key 1 with readyTimeoutMillis; if
                        // no motion stage arrives in time, notifyFailureResult sends readyTimeout.
                        // COLOR mode arms neither timer here and relies on key 4 after the
                        // colours.
                        startTimer(1, mMotionConfig.readyTimeoutMillis, ResultCodes.readyTimeout);
                    } else if (mDetectorMode == STDetectorMode.SILENT) {
                        startTimer(2, mSilentConfig.timeoutMillis, ResultCodes.livenessTimeout);
                    }

                    if (mDetectorMode == STDetectorMode.COLOR) {
                        notifyBeginColor();
                    }
                }
            }
        });
    }

    public void restart() {
        startLiveness();
    }

    /**
     * Resets the engine but keeps the handle, so startLiveness can begin a new session without
     * another init.
     */
    public void stop() {

        changeStatus(4);

        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {
                    nativeReset();
                }
            }
        });

        TaskScheduler.getInstance().cancelAll();
    }

    /**
     * Called when the defake check passes. With isOnline true the OK code is cached, and if the
     * online check has not finished the method returns early, leaving status and timers untouched;
     * notifyOnlineSuccessResult then sends the images. Otherwise the cached images go out signed
     * with the cached code or OK, and the session ends with status 4 and all timers cancelled.
     */
    public void notifyDefakeSuccessResult(boolean isOnline) {

        isDefakeCompleted = true;

        if (isOnline) {

            mCacheResult.resultCode = STResultCode.OK;

            if (!isOnlineCompleted) {

                return;
            }

            if (mEventDispatcher != null && !isStop()) {
                mEventDispatcher.dispatchImages(mCacheResult.resultCode,
                        mCacheResult.originalImage,
                        mCacheResult.cropImage,
                        mCacheResult.images,
                        signResult(mCacheResult.resultCode,
                                mCacheResult.originalImage,
                                mCacheResult.cropImage));
            }

        } else {

            if (mEventDispatcher != null && !isStop()) {
                mEventDispatcher.dispatchImages(STResultCode.OK,
                        mCacheResult.originalImage,
                        mCacheResult.cropImage,
                        mCacheResult.images,
                        signResult(STResultCode.OK,
                                mCacheResult.originalImage,
                                mCacheResult.cropImage));
            }
        }

        changeStatus(4);

        TaskScheduler.getInstance().cancelAll();

    }

    /**
     * With isOnline true and the online check still pending, DEFAKE_HACK is only cached, so the
     * later online success reports that code through dispatchImages; in every other case
     * DEFAKE_HACK and the cached images go out as a failure at once.
     */
    private void notifyDefakeFailure(boolean isOnline) {

        isDefakeCompleted = true;

        if (isOnline) {

            if (isOnlineCompleted) {

                notifyFailureResult(
                        STResultCode.DEFAKE_HACK,
                        mCacheResult.originalImage,
                        mCacheResult.cropImage,
                        mCacheResult.images);

            } else {
                mCacheResult.resultCode = STResultCode.DEFAKE_HACK;
            }

        } else {
            notifyFailureResult(
                    STResultCode.DEFAKE_HACK,
                    mCacheResult.originalImage,
                    mCacheResult.cropImage,
                    mCacheResult.images);
        }
    }

    /**
     * Reports the given code with the cached images whichever value isOnline has, after marking
     * defake complete.
     */
    private void notifyDefakeFailureResult(int code, boolean isOnline) {

        isDefakeCompleted = true;

        if (isOnline) {

            notifyFailureResult(
                    code,
                    mCacheResult.originalImage,
                    mCacheResult.cropImage,
                    mCacheResult.images);

        } else {
            notifyFailureResult(
                    code,
                    mCacheResult.originalImage,
                    mCacheResult.cropImage,
                    mCacheResult.images);
        }
    }

    public void notifyOfflineSuccessResult(STResultImage originalImage,
                                           STResultImage cropImage,
                                           STResultImage[] images) {
        notifyOfflineSuccessResult(false, originalImage, cropImage, images);
    }

    /**
     * With defake on, or force true, the images are cached, the stage moves to WAIT_RESULT, the
     * engine is switched with true on the main thread, and the ready and liveness timers are
     * cancelled; the session stays open for the defake result. Otherwise the images are sent at
     * once with OK and the session ends.
     */
    public void notifyOfflineSuccessResult(final boolean force,
                                           final STResultImage originalImage,
                                           final STResultImage cropImage,
                                           final STResultImage[] images) {

        if (mDefakeConfig.isDefake || force) {

            if (mEventDispatcher != null && !isStop()) {
                mEventDispatcher.dispatchStage(STLivenessStage.WAIT_RESULT);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        nativeChangeLivenessStatus(true);
                    }
                });
                mEventDispatcher.dispatchFinish();
            }

            // Stored even when the dispatcher is detached or the session stopped, so the defake
            // and online paths can still read these images.
            mCacheResult = new CacheResult(originalImage, cropImage, images);

            TaskScheduler.getInstance().cancelTask(1);
            TaskScheduler.getInstance().cancelTask(2);

        } else {

            if (mEventDispatcher != null && !isStop()) {
                mEventDispatcher.dispatchImages(STResultCode.OK,
                        originalImage,
                        cropImage,
                        images,
                        signResult(STResultCode.OK, originalImage, cropImage));
                mEventDispatcher.dispatchFinish();
            }


            changeStatus(4);

            TaskScheduler.getInstance().cancelAll();
        }
    }

    /**
     * Marks the online check done. The condition reduces to isDefake and not isDefakeCompleted:
     * then the code is set to OK and the later defake result sends the images. Otherwise the
     * cached code is sent, DEFAKE_HACK if defake failed first, and the session ends.
     */
    public void notifyOnlineSuccessResult() {

        isOnlineCompleted = true;

        if (mDefakeConfig.isDefake && (!mDefakeConfig.isDefake || !isDefakeCompleted)) {

            mCacheResult.resultCode = STResultCode.OK;

            return;
        }

        if (mEventDispatcher != null && !isStop()) {
            mEventDispatcher.dispatchImages(
                    mCacheResult.resultCode,
                    mCacheResult.originalImage,
                    mCacheResult.cropImage,
                    mCacheResult.images,
                    signResult(mCacheResult.resultCode,
                            mCacheResult.originalImage,
                            mCacheResult.cropImage));

        }

        changeStatus(4);

        TaskScheduler.getInstance().cancelAll();
    }

    /**
     * Needs attach first, since the dispatcher is used without a null check, and init before the
     * callback fires, since the callback posts to mMainHandler.
     */
    public void setOnlineDataSource(OnOnlineDataSourceListener dataSource) {

        mOnlineDataSource = dataSource;

        mOnlineCallback = new OnlineCallback() {

            @Override
            public void call(final byte[] bytes) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LivenessDetector.this.nativeOnlineCallback(
                                new OnlineResponse(bytes));
                    }
                });
            }
        };

        mEventDispatcher.setOnlineDataSourceListener(mOnlineDataSource);
    }

    /**
     * Frames arriving before status 2 or after status 4 are dropped here, before any queueing. The
     * queued task holds the caller's array itself, so changes to it before the task runs change
     * the frame tracked.
     */
    public void input(final byte[] data,
                      @STPixelFormat final int format,
                      final int width, final int height,
                      @STImageOrientation final int ori) {

        if (mDetectorStatus != 2
                && mDetectorStatus != 3) {
            return;
        }

        mLivenessExecuteQueue.post(new LivenessExecuteQueue.ILivenessRunnable() {
            @Override
            public void run(final LivenessDetector livenessDetector) {
                if (isValid()) {

                    // Tracking runs on the queue thread; the points are handed to the main thread
                    // for the listener.
                    final Location[] points = nativeTrack(data, format, width, height, ori);

                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyTracker(points);
                        }
                    });
                }
            }
        });
    }

    private void notifyTracker(Location[] points) {
        if (mEventDispatcher != null && !isStop()) {
            mEventDispatcher.dispatchTracker(points);
        }
    }

    private void notifyFaceStatus(final int status) {
        if (mEventDispatcher != null && !isStop()) {
            mEventDispatcher.dispatchFaceStatus(status);
        }
    }

    private void notifyFaceCount(final int count) {
        if (mEventDispatcher != null && !isStop()) {
            mEventDispatcher.dispatchFaceCount(count);
        }
    }

    private void notifyFailureResult(final int code) {
        notifyFailureResult(ResultCodes.toResult(code));
    }

    private void notifyFailureResult(final int code,
                                     final STResultImage originalImage,
                                     final STResultImage cropImage,
                                     final STResultImage[] images) {
        notifyFailureResult(ResultCodes.toResult(code), originalImage, cropImage, images);
    }

    private void notifyFailureResult(final STResult result) {
        notifyFailureResult(result, null, null, null);
    }

    /**
     * Only the first failure of a session reaches the listener: status 4 is set before
     * dispatching, so later calls see isStop and skip. Timers are cancelled in every case, and
     * dispatchFinish follows only when the current stage is COLOR.
     */
    private void notifyFailureResult(final STResult result,
                                     final STResultImage originalImage,
                                     final STResultImage cropImage,
                                     final STResultImage[] images) {

        if (mEventDispatcher != null && !isStop()) {
            changeStatus(4);
            mEventDispatcher.dispatchResult(result,
                    originalImage,
                    cropImage,
                    images,
                    signResult(result.code, originalImage, cropImage));
            if (mCurrentLivenessStage == STLivenessStage.COLOR) {
                mEventDispatcher.dispatchFinish();
            }
            changeStatus(4);
        }

        TaskScheduler.getInstance().cancelAll();
    }

    private void notifyHackFailureResult(final int code,
                                         final STResultImage originalImage,
                                         final STResultImage cropImage,
                                         final STResultImage[] images) {
        notifyFailureResult(ResultCodes.toHackResult(code), originalImage, cropImage, images);
    }

    /**
     * Builds a JSON object with the code plus the signatures of whichever images carry one, and
     * has the engine sign its text. Example: a crop image with a sign and no original image gives
     * an object holding only code and cropImageSign. A JSONException is only printed, and the text
     * built so far is still signed.
     */
    public STSignedData signResult(int code, STResultImage originalImage, STResultImage cropImage) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            if (null != originalImage && null != originalImage.sign) {
                json.put("originalImageSign", originalImage.sign);
            }
            if (null != cropImage && null != cropImage.sign) {
                json.put("cropImageSign", cropImage.sign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nativeSignResult(json.toString());
    }

    /**
     * Besides handing the request bytes to the dispatcher, arms timer 3; unless a result cancels
     * it within timeOutMillis, the session fails with onlineTimeout.
     */
    private void notifyOnline(byte[] bytes) {
        if (mEventDispatcher != null) {
            mEventDispatcher.dispatchOnline(bytes);
        }
        startTimer(3, mOnlineConfig.timeOutMillis, ResultCodes.onlineTimeout);
    }

    private void notifyOnlineFailure() {
        notifyFailureResult(
                ResultCodes.onlineHack,
                mCacheResult.originalImage,
                mCacheResult.cropImage,
                mCacheResult.images);
    }

    /**
     * Ignores a repeat of the current stage and any call after stop. For a motion stage the engine
     * is switched with false on the main thread, and if the stage value is above 0 the ready timer
     * is cancelled and timer 2 is scheduled with motionTimeoutMillis.
     */
    private void notifyMotionStatus(int livenessStage) {
        if (mCurrentLivenessStage != livenessStage && !isStop()) {

            this.mCurrentLivenessStage = livenessStage;

            if (isStage(livenessStage)) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeChangeLivenessStatus(false);
                    }
                });
            }

            // Each motion has its own timeout (408); the ready timeout ends with the first one.
            if (livenessStage > 0 && isStage(livenessStage)) {
                TaskScheduler.getInstance().cancelTask(1);
                startTimer(2, mMotionConfig.motionTimeoutMillis, ResultCodes.livenessTimeout);
            }

            if (mEventDispatcher != null) {
                mEventDispatcher.dispatchMotionStatus(livenessStage);
            }
        }
    }

    /**
     * READY counts alongside the four motions; COLOR and every other stage return false.
     */
    private boolean isStage(int stage) {
        return stage == STLivenessStage.MOUTH
                || stage == STLivenessStage.BLINK
                || stage == STLivenessStage.YAW
                || stage == STLivenessStage.NOD
                || stage == STLivenessStage.READY;
    }

    private void notifyColor(int[] colors) {
        this.mColors = colors;
    }

    private void notifyBeginColor() {
        startColor();

        if (mEventDispatcher != null) {
            mEventDispatcher.dispatchStage(STLivenessStage.COLOR);
        }
    }

    private void changeStatus(int status) {
        mDetectorStatus = status;
    }

    public boolean isValid() {
        return hand != -1 && hand != 0;
    }

    public boolean isStop() {
        return mDetectorStatus == 4;
    }

    private boolean isColorAndDefake() {
        return mDetectorMode == STDetectorMode.COLOR && mDefakeConfig.isDefake;
    }

    /**
     * Four colours in fixed order; getColors returns this shared array itself.
     */
    public static class LivenessColors {

        public static final int[] colors = new int[] {
                STColor.BLUE,
                STColor.GREEN,
                STColor.RED,
                STColor.YELLOW,
        };

        public static int[] getColors() {
            return colors;
        }
    }

    /**
     * Throws if init has not yet created the handler.
     */
    private void runOnMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Switches to the first color after 500 ms, then to the next one every 500 ms; once all have
     * been shown the colour timeout (111) runs.
     */
    private void startColor() {
        mColorIndex = 0;
        if (mEventDispatcher != null) {
            mEventDispatcher.dispatchColorStart();
        }
        final Runnable switchColor = new Runnable() {
            @Override
            public void run() {
                // Once stop or destroy has ended the session, the native side gets no colour.
                if (!isValid() || isStop()) {
                    return;
                }
                mCurrentColor = mColors[mColorIndex];
                nativeSwitchColor(mColors[mColorIndex]);
                mColorLimitCount++;
                if (mEventDispatcher != null && !isStop()) {
                    mEventDispatcher.dispatchColor(mCurrentColor, mColorIndex, mColors.length);
                }
            }
        };
        // Example with four colours: the first colour shows 500 ms after startColor, then task 5
        // runs for 2000 ms with a tick every 500 ms, each tick advancing mColorIndex and
        // switching. When it finishes, timer 4 starts with motionTimeoutMillis and ends the
        // session with colorTimeout unless a result cancels it first.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchColor.run();
                TaskScheduler.getInstance().schedule(5, 500L * mColors.length, 500, new TaskScheduler.TimerCallback() {
                    @Override
                    public void onTick(long timeLeft) {
                        mColorIndex++;
                        switchColor.run();
                    }

                    @Override
                    public void onFinish() {
                        startTimer(4, mMotionConfig.motionTimeoutMillis, ResultCodes.colorTimeout);
                    }
                });
            }
        }, 500);
    }

    /**
     * Ends the session with the given result unless a result came first.
     */
    private void startTimer(int type, long delay, final STResult result) {
        TaskScheduler.getInstance().schedule(type, delay, new TaskScheduler.DoneCallback() {
            @Override
            public void onDone() {
                notifyFailureResult(result);
            }
        });
    }

    /**
     * Result kept until both the defake and the online checks have finished.
     */
    public class CacheResult {

        /**
         * Left at 0 by the constructors; set by whichever of the defake and online paths finishes
         * first.
         */
        public int resultCode;
        public STResultImage originalImage;
        public STResultImage cropImage;
        public STResultImage[] images;

        public CacheResult() {
            this(null, null, null);
        }

        public CacheResult(STResultImage originalImage,
                           STResultImage cropImage,
                           STResultImage[] images) {
            this.originalImage = originalImage;
            this.cropImage = cropImage;
            this.images = images;
        }
    }

    /**
     * Wraps server bytes so nativeOnlineCallback can pass them to the engine.
     */
    public class OnlineResponse {

        public byte[] bytes;

        public OnlineResponse(byte[] bytes) {
            this.bytes = bytes;
        }

    }

    /**
     * Returns a result code that init compares with STResultCode.OK.
     */
    private int nativeCreated(Context context, DetectorConfig detectorConfig) {
        return SsidLivenessJni.create(this, context, detectorConfig);
    }

    private void nativeDestroy() {
        SsidLivenessJni.destroy(this);
    }

    private void nativeSetApertureRect(int left, int top, int right, int bottom) {
        SsidLivenessJni.setApertureRect(this, left, top, right, bottom);
    }

    private void nativeSetLivenessOutput(String config) {
        SsidLivenessJni.setConfig(this, config);
    }

    private void nativeDetectorMode(int mode) {
        mDetectorMode = mode;
    }

    private void nativeReset() {
        SsidLivenessJni.reset(this);
    }

    private void nativeSetQualityConfig(QualityConfig qualityConfig) {
        SsidLivenessJni.setConfig(this, qualityConfig);
    }

    private void nativeSetSilentConfig(SilentConfig silentConfig) {
        SsidLivenessJni.setConfig(this, silentConfig);
    }

    private void nativeSetDefakeConfig(DefakeConfig defakeConfig) {
        SsidLivenessJni.setConfig(this, defakeConfig);
    }

    private void nativeSetColorConfig(ColorConfig colorConfig) {
        SsidLivenessJni.setConfig(this, colorConfig);
    }

    private void nativeSetLivenessConfig(LivenessConfig livenessConfig) {
        SsidLivenessJni.setConfig(this, livenessConfig);
    }

    /**
     * builder comes from MotionConfig and is combined with the motion list from DetectConfig.
     */
    private int nativeCombine(int builder, DetectConfig config) {
        return SsidLivenessJni.combine(this, builder, config);
    }

    private void nativeStartColor() {
        nativeSwitchColor(mColors[mColorIndex]);
    }

    private void nativeSwitchColor(int color) {
        SsidLivenessJni.switchColor(this, color);
    }

    private Location[] nativeTrack(byte[] data,
                                   @STPixelFormat int format,
                                   int width,
                                   int height,
                                   @STImageOrientation int orientation) {
        return SsidLivenessJni.track(this, data, format, width, height, orientation);
    }

    private STSignedData nativeSignResult(String json) {
        return SsidLivenessJni.signResult(json);
    }

    private void nativeOnlineCallback(OnlineResponse response) {
        SsidLivenessJni.onlineCallback(this, response.bytes);
    }

    /**
     * Called with true when awaiting a defake result or when colour mode starts with defake on,
     * and with false when a motion stage begins.
     */
    private void nativeChangeLivenessStatus(boolean isSwitch) {
        SsidLivenessJni.setConfig(this, isSwitch);
    }
}
