/*
 * Runnable posted to the UI thread once the camera reports its preview size. It compares the
 * screen's aspect ratio with the preview's and sizes the activity's root layout so the preview
 * fills the screen without distortion. It then stores that size and opens the preview size latch
 * so awaitPreviewSize callers can go on. On API 21 and up, it also starts the activity's single
 * MonitorThread.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.graphics.Point;
import android.view.ViewGroup;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.icr.cn.util.CardLayoutUtils;

public class PreviewSizeUpdater implements Runnable {

    public final CaptureActivity activity;

    public final Point previewSize;

    public PreviewSizeUpdater(
            CaptureActivity activity, Point previewSize) {
        this.activity = activity;
        this.previewSize = previewSize;
    }

    @Override
    public void run() {
        Point viewfinderSize = CardLayoutUtils.getScreenSize(activity);
        int rawPreviewWidth = previewSize.x;
        int rawPreviewHeight = previewSize.y;

        SmartLog.d(CaptureActivity.getTag(), "ScreenSize = " + viewfinderSize.x + " x " + viewfinderSize.y);
        SmartLog.d(CaptureActivity.getTag(), "PreviewSize = " + rawPreviewWidth + " x " + rawPreviewHeight);
        // Screen ratio is width over height, for example 2340x1080 gives about 2.167.
        float ratioScreen = viewfinderSize.x * 1.0f / viewfinderSize.y;
        float ratioPreview = 0;
        // In landscape the preview ratio is width over height; in portrait the preview dimensions
        // are swapped so both ratios compare the same axes.
        if (CardLayoutUtils.isLandscape(activity)) {
            ratioPreview = rawPreviewWidth * 1.0f / rawPreviewHeight;
        } else {
            ratioPreview = rawPreviewHeight * 1.0f / rawPreviewWidth;
        }

        // Scale the layout to cover the screen while keeping the preview's aspect ratio
        int fixWidth = 0;
        int fixHeight = 0;
        // With a 2340x1080 screen (2.167) and a 1920x1080 preview (1.778), the screen is wider, so
        // width stays 2340 and height becomes 2340 / 1.778 = 1316, which overflows the screen
        // vertically. With a 1280x1024 screen (1.25), height stays 1024 and width becomes 1820.
        if (ratioScreen > ratioPreview) {
            fixWidth = viewfinderSize.x;
            fixHeight = (int) (fixWidth / ratioPreview);
        } else if (ratioScreen < ratioPreview) {
            fixHeight = viewfinderSize.y;
            fixWidth = (int) (fixHeight * ratioPreview);
        } else {
            fixWidth = viewfinderSize.x;
            fixHeight = viewfinderSize.y;
        }
        SmartLog.d(CaptureActivity.getTag(), "postPreviewSize fixWidth: " + fixWidth);
        SmartLog.d(CaptureActivity.getTag(), "postPreviewSize fixHeight: " + fixHeight);

        ViewGroup.LayoutParams params = CaptureActivity.getRootLayout(activity).getLayoutParams();
        params.width = fixWidth;
        params.height = fixHeight;
        CaptureActivity.getRootLayout(activity).setLayoutParams(params);
        // The size is stored before the latch is released so waiting threads read the new value,
        // not the old one.
        CaptureActivity.setPreviewSize(new Point(fixWidth, fixHeight));
        CaptureActivity.getPreviewSizeLatch().countDown();

        // SDKVersion 5.0 -> api21 -> android.os.Build.VERSION_CODES.LOLLIPOP.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Checks for an existing thread so that several size reports start only one monitor.
            if (CaptureActivity.getMonitorThread(activity) == null) {
                CaptureActivity.setMonitorThread(activity, new CaptureActivity.MonitorThread(activity));
                CaptureActivity.getMonitorThread(activity).start();
            }
        } else {
            SmartLog.w(CaptureActivity.getTag(), "postPreviewSize SDK version: " + android.os.Build.VERSION.SDK_INT);
        }
    }
}
