/*
 * Processes camera preview frames on the decode thread's looper and turns ID card recognition
 * results into messages for resultHandler. A decode message carries NV21 bytes; these are
 * converted to a bitmap, cropped to the expanded framing rectangle and submitted to the
 * asynchronous analyzer. The analyzer's listeners call back through the static helpers, which
 * record the detection time and either route the card to handleCard or report a failure.
 * handleCard posts success only after isDuplicate accepts the reading, and posts a side error when
 * the card side does not match the mode in MLCnIcrCapture. A quit message stops the analyzer and
 * the looper.
 */
package com.huawei.hms.mlplugin.card.icr.cn.decode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.icr.cn.BoundedLinkedList;
import com.huawei.hms.mlplugin.card.icr.cn.CaptureActivity;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import com.huawei.hms.mlplugin.card.icr.cn.R;
import com.huawei.hms.mlplugin.card.icr.cn.util.CardLayoutUtils;
import com.huawei.hms.mlsdk.card.MLCardAnalyzerFactory;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzerSetting;
import com.huawei.hms.mlsdk.card.icr.MLIdCard;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.io.IOException;

/**
 * 解码相机帧并处理
 */
public class DecodeHandler extends Handler {
    public final Handler resultHandler;
    /**
     * Cleared by the quit message; once false, handleMessage drops every later message, including
     * frames still queued.
     */
    public boolean running = true;
    public DecodeEnvironment captureSettings;
    /**
     * Latest cropped frame. sendRecFailed sends whatever crop is stored here when the failure
     * callback arrives. It is nulled when the analyzer stops.
     */
    public Bitmap bitmap;
    /**
     * Elapsed milliseconds of the last successful analysis, written by DecodeSuccessListener and
     * read by isDuplicate.
     */
    public long detectTime;
    public Context context;
    public NV21ToBitmapConverter1 converter;
    public MLCnIcrCapture capture;
    public MLIcrAnalyzer analyzer;
    /**
     * String forms of recent clean readings, used by isDuplicate to require the same reading
     * twice; holds at most eight.
     */
    public BoundedLinkedList<String> recentResults = new BoundedLinkedList<>(8);

    public DecodeHandler(Context context, Handler resultHandler, DecodeEnvironment captureSettings) {
        this.context = context;
        this.resultHandler = resultHandler;
        this.captureSettings = captureSettings;
        this.capture = MLCnIcrCapture.getInstance();
        this.converter = new NV21ToBitmapConverter1(context);

        // The side is read once here, so the analyzer stays configured for the side that was
        // current when this handler was built.
        String sideType = capture.isFront() ? "FRONT" : "BACK";
        MLIcrAnalyzerSetting settings = new MLIcrAnalyzerSetting.Factory().setSideType(sideType).create();
        this.analyzer = MLCardAnalyzerFactory.getInstance().getIcrAnalyzer(settings);
    }

    public static void reportRecFailure(DecodeHandler handler) {
        handler.sendRecFailed();
    }

    public static void dispatchCard(DecodeHandler handler, MLIdCard card) {
        handler.handleCard(card);
    }

    private boolean isLtrLayout(Context context) {
        // Requires context to be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity capActivity = (Activity) context;
        return capActivity.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    public static long setDetectTime(DecodeHandler handler, long detectTime) {
        handler.detectTime = detectTime;
        return handler.detectTime;
    }

    public static long getDetectTime(DecodeHandler handler) {
        return handler.detectTime;
    }

    /**
     * 发送识别失败消息
     */
    private void sendDecodeFailed() {
        if (resultHandler != null) {
            Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_failed);
            message.sendToTarget();
        }
    }

    /**
     * 发送检测失败消息
     */
    private void sendRecFailed() {
        MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
        // Attaches the current bitmap so the failure message carries the frame that was being
        // analyzed.
        result.cardBitmap = this.bitmap;
        if (resultHandler != null) {
            Message message = Message.obtain(resultHandler, R.id.mlkit_icr_rec_failed, result);
            message.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        int what = message.what;
        if (what == R.id.mlkit_icr_decode) {
            decodeFrame((byte[]) message.obj);
        } else if (what == R.id.mlkit_icr_quit) {
            running = false;
            stopAnalyzer();
            // Quits the looper of the thread running this handler, which lets DecodeThread.run
            // return.
            Looper.myLooper().quit();
        }
    }

    // 增加跳出意外情况，获取当前预览页面偏移量 pre_offest[width,height]，为0即是默认位置，ltr为0
    private int[] getPreviewOffset() {
        int[] pre_offest = {0, 0};
        if (isLtrLayout(this.context)) {
            return pre_offest;
        }

        // In a non-LTR layout the offset is preview size minus window size on each axis. For
        // example, a 1200x1920 preview in a 1080x1920 window gives {120, 0}. A null preview size
        // leaves {0, 0}.
        Point override_pre = CaptureActivity.awaitPreviewSize();
        if (override_pre == null) {
            return pre_offest;
        }
        Point previewWindow = CardLayoutUtils.getWindowSize(this.context);
        pre_offest[0] = (override_pre.x - previewWindow.x);
        pre_offest[1] = (override_pre.y - previewWindow.y);
        return pre_offest;
    }

    private void decodeFrame(byte[] bytes) {
        Point previewSize = captureSettings.getPreviewSize();
        // 编码格式转换
        SmartLog.i("DecodeHandler", "decode width " + previewSize.x + " height " + previewSize.y);

        // Both width and height come from the preview size, so the bytes are read as one
        // preview-size frame; a null result ends this frame with a decode-failed message.
        this.bitmap = converter.convert(bytes, previewSize.x, previewSize.y, previewSize.x, previewSize.y, 0);
        if (bitmap == null) {
            sendDecodeFailed();
            return;
        }

        // 检测名片正面或者反面，将名片检测区域剪切出来进行识别
        Rect crop = captureSettings.getFramingRect();
        // 卡片外扩
        Rect expandCrop = expandRect(crop, previewSize.x, previewSize.y);
        // A crop that would fall outside the rotated bitmap comes back null and is reported the
        // same way as a conversion failure.
        bitmap = cropBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), expandCrop);
        if (bitmap == null) {
            // 解码失败
            sendDecodeFailed();
            return;
        }
        // 调用ICR 的接口，传入截取出的Bitmap
        MLFrame mlFrame = MLFrame.fromBitmap(bitmap);
        mlFrame.setRecMode(1);
        // Returns at once; the outcome arrives later through DecodeSuccessListener or
        // DecodeFailureListener.
        analyzeFrame(mlFrame);
    }

    // 检测到结果后进行分发处理
    private void handleCard(MLIdCard card) {
        SmartLog.i("DecodeHandler",
                "Analyzer return  isFront: " + capture.isFront() + " retCode: " + card.getRetCode() + " getSideType: "
                        + card.getSideType());
        //判断：当未检测到无边框卡（-5）或者破损卡片(-6)时
        if (card.getRetCode() == -5) {//无边框
            // The damage flag is updated before the side checks; -5 clears it, -6 sets it, and
            // other codes leave the previous value.
            captureSettings.setCardDamaged(false);
        } else if (card.getRetCode() == -6) {//折角
            captureSettings.setCardDamaged(true);
        }
        // 正面检测
        if (capture.isFront()) {
            // Because of &&, isDuplicate is consulted only for return code 0, so only clean
            // readings enter the recent-results buffer; any other code is a decode failure.
            if (card.getRetCode() == 0 && isDuplicate(card)) {
                // With no resultHandler, a confirmed card produces no message.
                if (resultHandler != null) {
                    // In front mode a card reported as side type 2 is a side mismatch; arg1
                    // carries the detected side.
                    if (card.getSideType() == 2) {
                        Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_sideError);
                        message.arg1 = 2;
                        message.sendToTarget();
                    } else {
                        MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                        result.name = card.getName();
                        result.sex = card.getSex();
                        result.nation = card.getNation();
                        result.birthday = card.getBirthday();
                        result.address = card.getAddress();
                        result.idNum = card.getIdNum();
                        result.sideType = card.getSideType();

                        if (card.getCardBitmap() != null) {
                            result.cardBitmap = card.getCardBitmap();
                        } else {
                            result.cardBitmap = this.bitmap;
                        }
                        // 如果身份证号和姓名和性别为空，则控制在此拦截，不做回调
                        if (((result.idNum == null) || (TextUtils.isEmpty(result.idNum)))
                                && ((result.name == null) || (TextUtils.isEmpty(result.name)))
                                && ((result.sex == null) || (TextUtils.isEmpty(result.sex)))) {
                            // Only all three empty fails here, so a reading that has just a name
                            // still succeeds.
                            sendDecodeFailed();
                            return;
                        }
                        Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_succeeded, result);
                        message.sendToTarget();
                    }
                }
            } else {
                sendDecodeFailed();
            }
        } else {// 反面检测
            if (card.getRetCode() == 0 && isDuplicate(card)) {
                if (resultHandler != null) {
                    // Mirrors the front check: side type 1 in back mode is a side mismatch, sent
                    // with arg1 = 1.
                    if (card.getSideType() == 1) {
                        Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_sideError);
                        message.arg1 = 1;
                        message.sendToTarget();
                    } else {
                        MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                        result.authority = card.getAuthority();
                        result.validDate = card.getValidDate();
                        result.sideType = card.getSideType();
                        // 若非空值，则将检测到的卡片bitmap传回，否则传回当前帧的bitmap
                        if (card.getCardBitmap() != null) {
                            result.cardBitmap = card.getCardBitmap();
                        } else {
                            result.cardBitmap = this.bitmap;
                        }
                        // The back side is accepted only with a non-empty validDate; authority may
                        // be empty.
                        if (result.validDate == null || TextUtils.isEmpty(result.validDate)) {
                            sendDecodeFailed();
                            return;
                        }
                        Message message = Message.obtain(resultHandler, R.id.mlkit_icr_decode_succeeded, result);
                        message.sendToTarget();
                    }
                }

            } else {
                sendDecodeFailed();
            }
        }
    }

    private Rect expandRect(Rect rect, int bgWidth, int bgHeight) {
        // 需要扩展的像素单位
        int minPadding = 15;
        int expand = CardLayoutUtils.dp2px(this.context, minPadding);

        int left = rect.left;
        // Padding is capped at rect.left so the new left is never negative. For example, left 10
        // with 40 px of padding pads every side by 10 px; the other edges are not clamped.
        if (expand > left) {
            expand = left;
        }
        return new Rect(rect.left - expand, rect.top - expand, rect.right + expand, rect.bottom + expand);
    }

    // 卡片切除
    private Bitmap cropBitmap(Bitmap bitmap, int width, int height, Rect rect) {
        int cropRectWidth = rect.right - rect.left;
        int cropRectHeight = rect.bottom - rect.top;

        // The framing rectangle is measured against this preview size, and below its coordinates
        // are rescaled to the rotated bitmap.
        Point preview = CaptureActivity.awaitPreviewSize();

        int degree = captureSettings.getRotationDegree();
        // 根据偏差进行图片基准Bitmap的图像的偏移计算，修正起始x，y数据
        int pre_offest[] = getPreviewOffset();

        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // The whole frame is rotated by the environment's degree first, so the crop is taken from
        // the rotated image.
        Bitmap mapTemp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Multiplying before dividing keeps integer precision. For example, left 100 with zero
        // offset, a 1080-wide rotated bitmap and a 1440-wide preview gives 100 * 1080 / 1440 = 75.
        // Only the x axis gets the layout offset.
        int rotateX = (rect.left + pre_offest[0]) * mapTemp.getWidth() / preview.x;
        int rotateY = rect.top * mapTemp.getHeight() / preview.y;
        cropRectWidth = cropRectWidth * mapTemp.getWidth() / preview.x;
        cropRectHeight = cropRectHeight * mapTemp.getHeight() / preview.y;

        // 对框体区域进行溢出检查，放止溢出分配内存
        if (cropRectWidth + rotateX <= mapTemp.getWidth() && cropRectHeight + rotateY <= mapTemp.getHeight()) {
            return Bitmap.createBitmap(mapTemp, rotateX, rotateY, cropRectWidth, cropRectHeight);
        }
        return null;
    }

    /**
     * 结果处理
     * 1、分析 detect time > 2000L，直接通过
     * 2、分析队列已满则直通，否则比对是否有重复，若有则通过，无则加入缓存
     */
    private boolean isDuplicate(MLIdCard card) {
        // 检测耗时超过2000ms即通过
        if (detectTime > 2000L) {
            return true;
        } else {
            BoundedLinkedList<String> results = recentResults;
            // Once eight strings are stored, this returns true before any offer, so every later
            // clean reading is accepted without comparison.
            if (results.isFull()) {
                return true;
            }
            String cardStr = card.toString();
            // 若两次识别相同，则确认卡片
            if (results.contains(cardStr)) {
                // Matching uses MLIdCard.toString. For example, a first reading S is stored and
                // returns false, which becomes a decode failure; the next frame that reads S
                // returns true.
                return true;
            }
            // 否则加入队列
            results.offer(cardStr);
            return false;
        }
    }

    private void stopAnalyzer() {
        try {
            // The IOException from stop is logged, and bitmap is cleared either way.
            this.analyzer.stop();
        } catch (IOException e) {
            SmartLog.e("DecodeHandler", "Exception thrown while trying to close icr detector!", e);
        }
        this.bitmap = null;
    }

    private void analyzeFrame(MLFrame mlFrame) {
        analyzeFrameAsync(mlFrame);
    }

    // 异步检测，获取Task<MLIdCard>后进行监听
    private void analyzeFrameAsync(MLFrame mlFrame) {
        // Captured before submission so the success listener measures the full asynchronous round
        // trip into detectTime; failures leave detectTime unchanged.
        long startTime = System.currentTimeMillis();
        analyzer.asyncAnalyseFrame(mlFrame)
                .addOnSuccessListener(new DecodeSuccessListener(this, startTime))
                .addOnFailureListener(new DecodeFailureListener(this));
    }

}
