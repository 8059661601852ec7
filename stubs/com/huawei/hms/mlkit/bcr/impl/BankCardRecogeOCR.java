// Stand-in for the bank-card / serial-number recognition engine of HMS ML Kit's card plugin (native, no JVM
// build). It reads the number from a QR code printed on the card in the camera frame (zxing) instead of its
// embossed digits. Bank card: the code holds a JSON object {"number":..., "expire":...}; serial number: the
// code's text is the number. Answers texts [number, expire] (or [sn]) with the frame as front image, an
// empty result when no code is on the frame, null when the frame is not a whole NV21 image.
package com.huawei.hms.mlkit.bcr.impl;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class BankCardRecogeOCR {
    private BankCardRecogeOCR() {
    }

    /**
     * Recognises one NV21 frame; serialNumber chooses the serial-number reading.
     */
    public static BcrCardResult recognize(byte[] nv21, int width, int height, Bitmap frame, boolean serialNumber) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        BcrCardResult result = new BcrCardResult();
        result.setFrontImage(frame);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))), hints).getText();
            if (serialNumber) {
                result.setTexts(new String[] {text});
            } else {
                JSONObject card = new JSONObject(text);
                result.setTexts(new String[] {card.optString("number"), card.optString("expire")});
            }
        } catch (ReaderException | JSONException e) {
            result.setTexts(new String[0]);
        }
        return result;
    }
}
