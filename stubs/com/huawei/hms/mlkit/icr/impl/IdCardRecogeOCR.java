// Stand-in for the ID-card OCR engine libIdCardRecogeOCR (native, with .mslite models; no JVM build).
// It reads the card's fields from a QR code printed on the card image (zxing) instead of its text, and
// answers in the engine's format: front [name, sex, nation, birthday, address, idNum, retCode],
// back [authority, validDate, retCode], for the side it finds on the card; retCode "0" when read, "-1" not.
// The QR code holds a JSON object: front keys name/sex/nation/birthday/address/idNum, back authority/validDate.
package com.huawei.hms.mlkit.icr.impl;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public final class IdCardRecogeOCR {
    private static boolean modelLoaded;

    private IdCardRecogeOCR() {
    }

    /**
     * In place of System.loadLibrary: the engine is this class.
     */
    public static void loadLibrary() {
    }

    /**
     * This engine needs no model files, so any buffers load.
     */
    public static synchronized int loadSixModel(ByteBuffer textBuffer, ByteBuffer detBuffer, ByteBuffer dictBuffer) {
        modelLoaded = true;
        return 0;
    }

    public static synchronized int unloadModelSync() {
        if (!modelLoaded) {
            return -1;
        }
        modelLoaded = false;
        return 0;
    }

    public static String[] runOCRTextCurveFront(Bitmap smallBitmap, Bitmap bigBitmap, String direction, int width,
            int height, int countryId, boolean recSwitch, boolean isPassport) {
        return read(bigBitmap, countryId, true);
    }

    public static String[] runOCRTextCurveBack(Bitmap smallBitmap, Bitmap bigBitmap, String direction, int width,
            int height, int countryId, boolean recSwitch, boolean isPassport) {
        return read(bigBitmap, countryId, false);
    }

    private static String[] read(Bitmap bitmap, int countryId, boolean front) {
        JSONObject card = countryId == 1 && modelLoaded ? decodeCard(bitmap) : null;
        if (card == null) {
            return front ? new String[] {"", "", "", "", "", "", "-1"} : new String[] {"", "", "-1"};
        }
        if (card.has("idNum")) {
            return new String[] {card.optString("name"), card.optString("sex"), card.optString("nation"),
                card.optString("birthday"), card.optString("address"), card.optString("idNum"), "0"};
        }
        return new String[] {card.optString("authority"), card.optString("validDate"), "0"};
    }

    private static JSONObject decodeCard(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
            return new JSONObject(text);
        } catch (ReaderException | JSONException e) {
            return null;
        }
    }
}
