/*
 * Resizes the preview view so that it covers at least the real screen size and matches the camera
 * preview's aspect ratio. It runs once with the activity and the preview size, stores the
 * resulting size in CaptureActivity, then releases the preview latch.
 */
package com.huawei.hms.mlplugin.card.bcr;

import android.graphics.Point;
import android.view.ViewGroup;

import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.bcr.common.ScreenUtils;

/**
 * Preview layout, which adjusts the size of the preview surface to the screen size
 * and the aspect ratio of the preview.
 */
public class PreviewLayoutTask implements Runnable {
    public final CaptureActivity activity;
    public final Point previewSize;

    /**
     * Construction method.
     * @param previewSize preview size
     */
    public PreviewLayoutTask(CaptureActivity activity, Point previewSize) {
        this.activity = activity;
        this.previewSize = previewSize;
    }

    /**
     * Compute screen preview size.
     */
    @Override
    public void run() {
        Point optScreenSize = ScreenUtils.getRealScreenSize(CaptureActivity.getContext(activity));
        ScreenUtils.getScreenSize(CaptureActivity.getContext(activity));
        int previewWidth = previewSize.x;
        int previewHeight = previewSize.y;
        int currentWidth = CaptureActivity.getPreviewView(activity).getWidth();
        int currentHeight = CaptureActivity.getPreviewView(activity).getHeight();
        int newWidth = 0;
        int newHeight = 0;
        int optScreenHeight = optScreenSize.y;
        // Each dimension is raised to at least the real screen size and never shrunk below the
        // view's current size.
        if (currentHeight < optScreenHeight) {
            newHeight = optScreenHeight;
        } else {
            newHeight = currentHeight;
        }
        int optScreenWidth = optScreenSize.x;

        if (currentWidth < optScreenWidth) {
            newWidth = optScreenWidth;
        } else {
            newWidth = currentWidth;
        }
        ViewGroup.LayoutParams svLP = CaptureActivity.getPreviewView(activity).getLayoutParams();

        float screenRate = 1.0F * newWidth / newHeight;
        float previewRate;
        // In portrait the preview width and height are swapped, so both ratios are width over
        // height in the screen's orientation.
        if (ScreenUtils.isLandscape(CaptureActivity.getContext(activity))) {
            previewRate = 1.0F * previewWidth / previewHeight;
        } else {
            previewRate = 1.0F * previewHeight / previewWidth;
        }

        SmartLog.d(CaptureActivity.TAG, "screenRate = " + screenRate + " previewRate " + previewRate);
        // Only the dimension that is too small grows. For example, a 1080x2340 view with a
        // 1920x1080 preview gives 0.4615 < 0.5625, so width becomes (int)(2340*0.5625)=1316 and
        // the view overflows the screen sideways.
        if (screenRate > previewRate) {
            newHeight = (int) (newWidth / previewRate);
        } else if (screenRate < previewRate) {
            newWidth = (int) (newHeight * previewRate);
        }

        svLP.width = newWidth;
        svLP.height = newHeight;
        CaptureActivity.getPreviewView(activity).setLayoutParams(svLP);
        CaptureActivity.setPreviewSize(new Point(newWidth, newHeight));
        // The latch is counted down only after the new size is stored, so code waiting on it reads
        // the final size.
        CaptureActivity.getPreviewLatch().countDown();
    }
}
