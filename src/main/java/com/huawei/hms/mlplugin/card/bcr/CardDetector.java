package com.huawei.hms.mlplugin.card.bcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.huawei.hms.mlkit.bcr.impl.BankCardRecogeOCR;
import com.huawei.hms.mlkit.bcr.impl.BcrCardResult;
import com.huawei.hms.mlplugin.card.bcr.common.CustomInfo;

/**
 * Card-type detector and recogniser: reads one preview frame with the recognition engine, as the capture's
 * configuration asks (bank card, or serial number: type 1).
 */
public class CardDetector {
    /**
     * Error code of a frame the engine cannot recognise.
     */
    public static final int ERROR_RECOGNITION = -1;

    private final CameraManager cameraManager;
    private final CustomView.OnSnCheckRule rule;
    private final NV21ToBitmapConverter1 converter;
    private final int type;

    public CardDetector(Context context, CameraManager cameraManager, CustomInfo customInfo,
            CustomView.OnSnCheckRule rule) {
        this.cameraManager = cameraManager;
        this.rule = rule;
        this.converter = new NV21ToBitmapConverter1(context);
        // The type is read once from the shared configuration, so changing the configuration later
        // does not affect this detector.
        this.type = MLBcrCapture.getInstance().config.cardType;
    }

    public int getType() {
        return type;
    }

    /**
     * The card or serial-number result read from the frame, null when nothing readable is on it, a card result
     * with an error code when recognition fails.
     */
    public Object detect(byte[] data) {
        Point size = cameraManager.getPreviewSize();
        // The frame is converted at the camera's current preview size, the same size the engine is
        // given.
        Bitmap frame = converter.convert(data, size.x, size.y, 0, 0, 0);
        BcrCardResult card = BankCardRecogeOCR.recognize(data, size.x, size.y, frame, type == MLBcrCaptureConfig.TYPE_SN);
        // If the engine returns nothing, the result is a card failure with code -1, which
        // DecodeThread reports as rec_failed.
        if (card == null) {
            MLBcrCaptureResult failed = new MLBcrCaptureResult();
            failed.setErrorCode(ERROR_RECOGNITION);
            return failed;
        }
        String[] texts = card.getTexts();
        // No text, or an empty first text, gives null, which DecodeThread reports as
        // decode_failed.
        if (texts.length == 0 || texts[0].isEmpty()) {
            return null;
        }
        if (type == MLBcrCaptureConfig.TYPE_SN) {
            // A serial number the rule rejects is handled like an unreadable frame. Without a
            // rule, any non-empty text is accepted.
            if (rule != null && !rule.isValid(texts[0])) {
                return null;
            }
            MLSnCaptureResult sn = new MLSnCaptureResult();
            sn.setNumber(texts[0]);
            sn.setNumberBitmap(card.getFrontImage());
            return sn;
        }
        // The first text is the card number and the second is the expiry.
        MLBcrCaptureResult result = new MLBcrCaptureResult();
        result.number = texts[0];
        result.expire = texts[1];
        result.originalBitmap = card.getFrontImage();
        return result;
    }
}
