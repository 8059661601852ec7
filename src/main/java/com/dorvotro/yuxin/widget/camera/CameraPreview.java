/*
 * Runs a legacy android.hardware.Camera preview on this SurfaceView for a camera handed in by the
 * caller. When the surface is created it measures the window ratio, sets the display orientation,
 * collects the supported preview and picture sizes stored short side by long side, picks one of
 * each, applies them and starts the preview. surfaceChanged restarts the preview on the same
 * holder and surfaceDestroyed stops and releases the camera. The context is cast to Activity in
 * the constructor and in surfaceCreated.
 */
package com.dorvotro.yuxin.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.common.base.camera.size.CameraSize;
import app.common.base.camera.size.SizeSet;

import java.io.IOException;
import java.util.SortedSet;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder;
    public Camera camera;
    /**
     * Passed to Camera.getCameraInfo to read the facing and sensor orientation.
     */
    public int cameraId; // 摄像头 id
    public Context context;
    /**
     * Starts at 9:16 and is replaced in surfaceCreated by the window's ratio once the window has a
     * size.
     */
    public AspectRatio aspectRatio;

    /**
     * Read once in the constructor; later rotations are not picked up by this instance.
     */
    public int displayRotation;
    /**
     * Set only after startPreview succeeds; surfaceDestroyed releases the camera only when it is
     * true.
     */
    public boolean previewing;

    public final SizeSet previewSizes = new SizeSet();
    public final SizeSet pictureSizes = new SizeSet();

    public CameraPreview(Context context, Camera camera, int cameraId) {
        super(context);
        this.context = context;
        this.camera = camera;
        this.cameraId = cameraId;

        // 创建 SurfaceHolder
        holder = getHolder();
        holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is ignored from API 11 on, where the surface type is set
        // automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 记录当前屏幕旋转方向
        displayRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();

        // 设置默认显示比例为 9:16
        this.aspectRatio = AspectRatio.of(9, 16);
    }

    private boolean isLandscape(int orientation) {
        return orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Any exception in the block is caught, leaving the preview stopped and previewing
            // false.
            aspectRatio = computeAspectRatio((Activity) context);
            //根据屏幕方向调整预览图片的角度，默认是横屏
            camera.setDisplayOrientation(getDisplayOrientation(cameraId));
            //获取摄像头信息
            Camera.Parameters mParameters = camera.getParameters();
            Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, mCameraInfo);
            //收集支持的预览尺寸
            previewSizes.clear();
            for (Camera.Size size : mParameters.getSupportedPreviewSizes()) {
                // Sizes are stored portrait-style: a reported 1920x1080 becomes 1080x1920,
                // matching aspectRatio, which is also short:long.
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                previewSizes.add(new CameraSize(width, height));
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    String str = "preview-front: " + width + "/" + height;
                } else {
                    String str = "preview-back: " + width + "/" + height;
                }
            }
            //收集支持的照片尺寸
            pictureSizes.clear();
            for (Camera.Size size : mParameters.getSupportedPictureSizes()) {
                int width = Math.min(size.width, size.height);
                int height = Math.max(size.width, size.height);
                pictureSizes.add(new CameraSize(width, height));
                if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    String str = "picture-front: " + width + "/" + height;
                } else {
                    String str = "picture-back: " + width + "/" + height;
                }
            }
            //选择预览界面大小
            // The window ratio rarely matches a camera ratio exactly: the nearest one the camera has is used.
            CameraSize previewSize = chooseSize(previewSizes.sizes(previewSizes.nearestRatio(aspectRatio)), mCameraInfo.facing);
            //选择拍照大小
            CameraSize pictureSize = pictureSizes.sizes(pictureSizes.nearestRatio(aspectRatio)).last();
            // The picture size is the last element of the set for the nearest ratio; on the listed
            // models it is then replaced by a fixed 720x960.
            if ("MXW-AN00".equals(Build.MODEL) || "DVC-AN20".equals(Build.MODEL) || "DVC-TN20".equals(Build.MODEL)) {
                //这些机型固定使用 720x960 的照片尺寸
                pictureSize = new CameraSize(720, 960);
            }
            // The camera API takes sizes long side first, so the stored portrait sizes are swapped
            // back: 1080x1920 is applied as setPreviewSize(1920, 1080).
            CameraSize finalPreviewSize = previewSize;
            //设置camera 界面和图片大小（都应该以长边短边来适配）
            mParameters.setPreviewSize(Math.max(finalPreviewSize.getWidth(), finalPreviewSize.getHeight()),
                    Math.min(finalPreviewSize.getWidth(), finalPreviewSize.getHeight()));
            CameraSize finalPictureSize = pictureSize;

            mParameters.setPictureSize(Math.max(finalPictureSize.getWidth(), finalPictureSize.getHeight()),
                    Math.min(finalPictureSize.getWidth(), finalPictureSize.getHeight()));

            mParameters.setPictureFormat(ImageFormat.JPEG);
            //设置camera viewfinder用来做拍照预览的surface
            camera.setParameters(mParameters);
            // Parameters are applied before the display is attached and the preview started.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            String str = "相机预览错误: " + e.getMessage();
        }
    }

    /**
     * A fixed angle per facing, 270 for the front camera and 90 otherwise, independent of the
     * device rotation.
     */
    private int getFacingOrientation(int facing) {
        // 前置摄像头顺时针旋转90°；后置摄像头逆时针旋转90°
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;

    }

    //对于手机角度的变化而改变摄像头显示的角度，保证显示图像的正常
    private int getDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Maps the Surface rotation constants to degrees; any other value leaves 0.
        int degrees = 0;
        switch (displayRotation) {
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
        }

        // Rounds to the nearest multiple of 90; for the four cases above it changes nothing, e.g.
        // (90 + 45) / 90 * 90 = 90.
        degrees = (degrees + 45) / 90 * 90;
        int rotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera images are mirrored, so the sum is reversed. With sensor orientation
            // 270 and ROTATION_0 this gives 270, then 90. A back camera at 90 with ROTATION_90
            // gives 0.
            rotation = (info.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            // Sensor orientation minus display rotation, with 360 added to stay non-negative:
            // sensor 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
            rotation = (info.orientation - degrees + 360) % 360;
        }
        return rotation;

    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        //预览的Surface是否存在
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        //停止预览
        camera.stopPreview();
        // 更新设置
        try {
            // Rebinds the field holder, which is the same holder from getHolder(); an IOException
            // is printed and the preview is restarted anyway.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Removes the callback before releasing so no further surface callbacks reach this view;
        // camera is then nulled so it is released once only.
        if (camera != null && previewing) {
            surfaceHolder.removeCallback(this);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 判断是否为横竖屏来选择合适的尺寸
     *
     * @param sizes 尺寸
     * @param cameraFacing 前置后置摄像头
     * @return 选择尺寸
     */
    private CameraSize chooseSize(SortedSet<CameraSize> sizes, int cameraFacing) {
        // The view's current size; before layout both are 0, so the first size in the set passes
        // the check below.
        int width = getWidth();
        int height = getHeight();
        // 判断是否为横竖屏来选择合适的尺寸
        if (isLandscape(displayRotation)) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        if (sizes != null && !sizes.isEmpty()) {
            // Returns the first size in set order that covers the view on both sides: a 1080x2000
            // view rejects 1080x1920 (2000 > 1920) and accepts 1440x2560.
            for (CameraSize size : sizes) {
                if (width <= size.getWidth() && height <= size.getHeight()) {
                    return size;
                }
            }
        }
        // No size covers the view: the listed models get a fixed 720x960 whatever the facing, and
        // all others get the set's last size.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if ("MXW-AN00".equals(Build.MODEL) || "DVC-AN20".equals(Build.MODEL)) {
                return new CameraSize(720, 960);
            }

        } else {
            if ("MXW-AN00".equals(Build.MODEL) || "DVC-AN20".equals(Build.MODEL)) {
                return new CameraSize(720, 960);

            }
        }
        // An empty set makes last() throw, which the catch in surfaceCreated absorbs.
        return sizes.last();
    }

    /**
     * 计算显示比例
     *
     * @param activity 活动
     * @return 显示比例
     */
    private AspectRatio computeAspectRatio(Activity activity) {
        // 获取当前布局中窗口宽高 DecorView 最外层的布局
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();
        // Before layout the window is 0x0: keep the ratio set so far.
        if (width == 0 || height == 0) {
            return aspectRatio;
        }
        // Orientation-independent: a 1080x2340 window and a 2340x1080 window both give
        // AspectRatio.of(1080, 2340).
        return AspectRatio.of(Math.min(width, height), Math.max(width, height));
    }
}
