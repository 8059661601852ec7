/*
 * Full-screen landscape camera screen for card capture. onCreate picks a camera resolution from
 * device memory and builds the views. The camera starts once the preview surface exists, and
 * CaptureHandler then runs decoding. Results come back through finishWithSuccess,
 * finishWithFailure or onDecodeError, which report to the MLCnIcrCapture singleton and then finish
 * the screen. When the camera reports its preview size, PreviewSizeUpdater resizes the root layout
 * and releases previewSizeLatch for threads blocked in awaitPreviewSize. From API 21, that same
 * step starts a MonitorThread that keeps the viewfinder's size in step with the layout.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.hms.ml.camera.CameraConfig;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.icr.cn.util.CardLayoutUtils;
import com.huawei.hms.mlplugin.card.icr.cn.view.ViewfinderView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, CameraManager.CameraSizeListener {
    public static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Static with a count of one, so it can be released only once per process. Once counted down,
     * later calls to awaitPreviewSize return at once with whatever size was last stored.
     */
    public static final CountDownLatch previewSizeLatch = new CountDownLatch(1);
    /**
     * Tracks whether the preview surface exists, so onResume knows whether it can start the camera
     * now or must wait for surfaceCreated.
     */
    public boolean surfaceReady = false;
    public CameraManager cameraManager;
    public MLCnIcrCapture capture;
    public ViewfinderView viewfinderView;
    public SurfaceView previewView;
    public CaptureHandler captureHandler;
    /**
     * Written by PreviewSizeUpdater on the UI thread before the latch is released, and read by
     * awaitPreviewSize after the wait.
     */
    public static Point previewSize;
    public FrameLayout rootLayout;
    public Timer tipTimer;
    public TimerTask tipResetTask;
    /**
     * True while an error tip is shown, so repeated side errors within the reset delay do not
     * restart the timer or change the text.
     */
    public boolean tipLocked;
    public MonitorThread monitorThread;

    /**
     * init viewfinder view
     */
    private void initViewfinder() {
        viewfinderView = new ViewfinderView(this, cameraManager);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewfinderView.setLayoutParams(params);
        rootLayout.addView(viewfinderView);
    }

    /**
     * ActivityManager reports totalMem in bytes; dividing twice by 1024 gives whole megabytes, for
     * example 2147483648 bytes becomes 2048.
     */
    private long getTotalMemoryMb() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / 1024 / 1024;
    }

    private void initViews() {
        rootLayout = findViewById(R.id.fl_id);
        previewView = findViewById(R.id.IDpreview_view);
    }

    @Override
    public void onBackPressed() {
        // Marks the session as cancelled before dispatch, so the callback gets onCanceled and is
        // then cleared.
        capture.setStatus(MLCnIcrCapture.CODE_CANCEL);
        capture.onCardDectected();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Devices under 1500 MB of total memory ask for a 960x540 preview, and all others ask for
        // 1920x1080; both use orientation 0 and no recording hint.
        if (getTotalMemoryMb() < 1500) {
            CameraConfig cameraConfig = new CameraConfig.Factory()
                    .setCameraOrientation(0)
                    .setCameraExpectSize(new Point(960, 540))
                    .setRecordingHint(false)
                    .create();
            cameraManager = new CameraManager(getApplicationContext(), cameraConfig);
        } else {
            CameraConfig cameraConfig = new CameraConfig.Factory()
                    .setCameraOrientation(0)
                    .setCameraExpectSize(new Point(1920, 1080))
                    .setRecordingHint(false)
                    .create();
            cameraManager = new CameraManager(getApplicationContext(), cameraConfig);
        }

        setContentView(R.layout.mlkit_icr_idcardpreview);
        initViews();
        initViewfinder();
        // Registers this activity so the camera can call postPreviewSize once it knows the real
        // preview size.
        cameraManager.setCameraSizeListener(this);
        capture = MLCnIcrCapture.getInstance();
    }

    @Override
    public void onDestroy() {
        // Stops the decode thread and clears pending result messages before the camera is
        // released, so no queued result reaches a finishing activity.
        if (captureHandler != null) {
            captureHandler.stopDecoding();
            captureHandler = null;
        }
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
        // Clears the singleton's guard so a later capture call can open this screen again.
        capture.setHasActivity(false);
        cameraManager.onDestroy();
        cameraManager = null;
        super.onDestroy();

        // MonitorThread is only started on API 21 and up, so it is only stopped under the same
        // check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (monitorThread != null) {
                monitorThread.stopLoop();
                monitorThread = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera while in the background; onResume starts it again.
        cameraManager.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        SurfaceHolder surfaceHolder = previewView.getHolder();
        // After a pause the surface may still exist and surfaceCreated will not fire again, so the
        // camera is started directly. Otherwise the callback is registered and startCamera runs
        // from surfaceCreated.
        if (surfaceReady) {
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Point size = CardLayoutUtils.getDisplaySize(this);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Taps that finish anywhere except the top-right area trigger a focus request and are
            // consumed; taps in that area fall through unhandled.
            if (isTouchOutsideArea(x, y, size)) {
                if (captureHandler != null) {
                    captureHandler.requestFocus();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes sure only the first creation callback starts the camera.
        if (!surfaceReady) {
            surfaceReady = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for a fresh surfaceCreated instead of starting the camera
        // on a surface that is gone.
        surfaceReady = false;
    }

    @Override
    public void postPreviewSize(Point size) {
        if (viewfinderView != null && rootLayout != null) {
            // View.post runs PreviewSizeUpdater on the UI thread, where the layout can be changed.
            // If the views are not built yet, the size is dropped and the latch stays closed.
            viewfinderView.post(new PreviewSizeUpdater(this, size));
        } else {
            SmartLog.w(TAG, "postPreviewSize view not ready");
        }
    }

    /**
     * If camera setup throws, it logs and returns without creating a handler, so no decoding
     * starts. The first successful start creates the handler and the decode thread; later starts
     * only restart the preview on the existing handler.
     */
    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            cameraManager.initCamera(surfaceHolder);
            cameraManager.preSetCameraCallback();
        } catch (IOException e) {
            SmartLog.e(TAG, "initCamera occur IOException");
            return;
        } catch (IllegalArgumentException e) {
            SmartLog.e(TAG, "initCamera occur IllegalArgumentException");
            return;
        }

        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, cameraManager);
            captureHandler.startDecoding();
        } else {
            captureHandler.restartPreview();
        }
    }

    /**
     * post decode success result and finish activity
     */
    public void finishWithSuccess(MLCnIcrCaptureResult result) {
        // Status and result must be set before onCardDectected, which reads them to pick the
        // callback and then resets them.
        capture.setStatus(MLCnIcrCapture.CODE_SUCCESS);
        capture.setResult(result);
        capture.onCardDectected();
        finish();
    }

    /**
     * post decode fail result and finish activity
     */
    public void finishWithFailure(MLCnIcrCaptureResult result) {
        capture.setStatus(MLCnIcrCapture.CODE_FAIL);
        capture.setResult(result);
        capture.onCardDectected();
        finish();
    }

    /**
     * show the wrong card side tip and request the next frame
     */
    public void onDecodeError(int which) {
        // After showing the tip, the decode_failed message makes the handler request another
        // preview frame, so scanning goes on.
        showErrorTip(which);
        if (captureHandler != null) {
            Message message = Message.obtain(captureHandler, R.id.mlkit_icr_decode_failed);
            captureHandler.sendMessage(message);
        }
    }

    private void showErrorTip(int which) {
        // While locked, the whole method is skipped, so the tip text, colour and timer all stay as
        // they are.
        if (tipLocked) {
            return;
        }

        // 1 shows the back-side error text and 2 the front-side error text; any other value keeps
        // the current text but still switches to the error colour.
        if (which == 1) {
            viewfinderView.setTipText(getResources().getString(R.string.mlkit_icr_card_back_error));
        }

        if (which == 2) {
            viewfinderView.setTipText(getResources().getString(R.string.mlkit_icr_card_front_error));
        }
        viewfinderView.setTipColor(getResources().getColor(R.color.mlkit_icr_tips_error_color));

        // Any earlier timer and reset task are cancelled so only one pending reset exists at a
        // time.
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }

        if (tipResetTask != null) {
            tipResetTask.cancel();
            tipResetTask = null;
        }

        tipResetTask = new TipResetTask(this);
        tipTimer = new Timer();
        // TipResetTask restores the normal tip and clears tipLocked after 2000 ms.
        tipTimer.schedule(tipResetTask, 2000);
        tipLocked = true;
    }

    private boolean isTouchOutsideArea(float x, float y, Point size) {
        // Returns false only when x is beyond 80% of the width and y is above 25% of the height.
        // On 1920x1080, a touch at (1600, 200) passes both tests and gives false, while (500, 500)
        // gives true.
        return !(x > size.x * 8 / 10f) || !(y < size.y / 4f);
    }

    /**
     * wait for previewSize
     */
    public static Point awaitPreviewSize() {
        try {
            // Blocks until PreviewSizeUpdater counts the latch down. If interrupted, it returns
            // null instead of a size.
            previewSizeLatch.await();
        } catch (InterruptedException e) {
            SmartLog.i(TAG, "CaptureActivity::getAdapterSize InterruptedException occur");
            return null;
        }
        return previewSize;
    }

    public static FrameLayout getRootLayout(CaptureActivity activity) {
        return activity.rootLayout;
    }

    /**
     * Polls every 50 ms while running is true. Holding the activity through a WeakReference keeps
     * the loop from keeping a destroyed activity alive.
     */
    public static final class MonitorThread extends Thread {

        public WeakReference<CaptureActivity> activityRef;

        /**
         * Volatile so that stopLoop, called from onDestroy, is seen by the polling loop on its own
         * thread.
         */
        public volatile boolean running = true;

        public MonitorThread(CaptureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private void syncViewSize() {
            CaptureActivity activity = activityRef.get();
            // Skips the check once the activity has been collected or destroyed, but keeps looping
            // until stopLoop is called.
            if (activity != null && !activity.isDestroyed()) {

                ViewfinderView view = getViewfinderView(activity);
                Point size = CardLayoutUtils.getViewfinderSize(activity);
                int width = view.getWidth();
                int height = view.getHeight();

                // if view size mismatched, fix it
                if (width != size.x || height != size.y) {
                    // View sizes may only be changed on the UI thread, so the fix is posted there
                    // instead of applied from this thread.
                    activity.runOnUiThread(new PreviewRefresher(view, size));
                }
            }
        }

        public void stopLoop() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                syncViewSize();
                try {
                    // An interrupt is only logged; the loop ends solely when running turns false.
                    sleep(50);
                } catch (InterruptedException e) {
                    SmartLog.e("UIMonitorThread", "InterruptedException e = " + e.getMessage());
                }
            }
        }
    }

    /**
     * Applies a computed size to the viewfinder on the UI thread, as posted by MonitorThread.
     */
    public static final class PreviewRefresher implements Runnable {
        public ViewfinderView view;
        public Point size;

        public PreviewRefresher(ViewfinderView view, Point size) {
            this.view = view;
            this.size = size;
        }

        @Override
        public void run() {
            SmartLog.w(TAG, "start to refresh view");
            view.setViewSize(size);
            SmartLog.w(TAG, "refresh view end");
        }
    }

    /**
     * Static accessors give PreviewSizeUpdater, TipResetTask and MonitorThread access to this
     * activity's fields.
     */
    public static ViewfinderView getViewfinderView(CaptureActivity activity) {
        return activity.viewfinderView;
    }

    public static MonitorThread getMonitorThread(CaptureActivity activity) {
        return activity.monitorThread;
    }

    public static MonitorThread setMonitorThread(
            CaptureActivity activity, MonitorThread monitorThread) {
        activity.monitorThread = monitorThread;
        return monitorThread;
    }

    public static Point setPreviewSize(Point point) {
        previewSize = point;
        return previewSize;
    }

    public static boolean setTipLocked(CaptureActivity activity, boolean locked) {
        activity.tipLocked = locked;
        return locked;
    }

    public static CountDownLatch getPreviewSizeLatch() {
        return previewSizeLatch;
    }

    public static String getTag() {
        return TAG;
    }
}
