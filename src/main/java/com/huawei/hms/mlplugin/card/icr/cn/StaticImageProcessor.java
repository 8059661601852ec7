/*
 * Runs one-off ID card recognition on a single Bitmap and reports the outcome through the
 * MLCnIcrCapture singleton. processImage wraps the bitmap in an MLFrame and submits it to the
 * analyzer from MLCnIcrCaptureFactory. The success or failure listener, each holding the source
 * bitmap, then builds an MLCnIcrCaptureResult. Each listener path sets the status first, then the
 * result, then calls onCardDectected, so the capture object is notified only after its status and
 * result are both in place.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlsdk.card.icr.MLIcrAnalyzer;
import com.huawei.hms.mlsdk.card.icr.MLIdCard;
import com.huawei.hms.mlsdk.common.MLFrame;

/**
 * Static image recognition
 */
public class StaticImageProcessor {
    public void processImage(Bitmap bitmap) {
        MLFrame frame = MLFrame.fromBitmap(bitmap);
        MLCnIcrCapture.getInstance().isFront();
        MLIcrAnalyzer analyzer = MLCnIcrCaptureFactory.getDetector();
        // When no analyzer is available only an error is logged; no status or result is set and
        // onCardDectected is not called.
        if (analyzer != null) {
            analyzer.asyncAnalyseFrame(frame)
                    .addOnSuccessListener(new StaticImageProcessor.StaticSuccessListener(bitmap))
                    .addOnFailureListener(new StaticImageProcessor.StaticFailureListener(bitmap));
        } else {
            SmartLog.e("StaticImageProcessor", "Get icr Analyzer failed");
        }
    }

    public static class StaticFailureListener implements OnFailureListener {
        public Bitmap bitmap;

        public StaticFailureListener(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onFailure(Exception e) {
            // A failed analysis still returns the input bitmap as cardBitmap so the result carries
            // an image, but no text fields are copied.
            MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
            result.cardBitmap = bitmap;
            MLCnIcrCapture.getInstance().setStatus(MLCnIcrCapture.CODE_FAIL);
            MLCnIcrCapture.getInstance().setResult(result);
            MLCnIcrCapture.getInstance().onCardDectected();
        }
    }

    public static class StaticSuccessListener implements OnSuccessListener<MLIdCard> {
        public Bitmap bitmap;

        public StaticSuccessListener(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onSuccess(MLIdCard idCard) {
            // A nonzero return code is handled like a failure: the else branch below reports
            // CODE_FAIL with only the input bitmap.
            if (idCard.getRetCode() == 0) {
                MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                result.name = idCard.getName();
                result.sex = idCard.getSex();
                result.nation = idCard.getNation();
                result.birthday = idCard.getBirthday();
                result.address = idCard.getAddress();
                result.idNum = idCard.getIdNum();
                result.authority = idCard.getAuthority();
                result.validDate = idCard.getValidDate();
                result.sideType = idCard.getSideType();
                // 若非空值，则将检测到的卡片bitmap传回，否则传回原始的bitmap
                if (idCard.getCardBitmap() != null) {
                    result.cardBitmap = idCard.getCardBitmap();
                } else {
                    result.cardBitmap = bitmap;
                }
                // 正面对应出现的IDnum，name，sex（反面相关参数为null,增加该判断）
                MLCnIcrCapture.getInstance().setStatus(MLCnIcrCapture.CODE_SUCCESS);
                if (MLCnIcrCapture.getInstance().isFront()) {
                    // On the front, any one of idNum, name or sex being empty fails the scan,
                    // whereas the camera path in DecodeHandler fails only when all three are
                    // empty.
                    if ((result.idNum == null) || (TextUtils.isEmpty(result.idNum))
                            || (result.name == null) || (TextUtils.isEmpty(result.name))
                            || (result.sex == null) || (TextUtils.isEmpty(result.sex))) {
                        MLCnIcrCapture.getInstance().setStatus(MLCnIcrCapture.CODE_FAIL);
                    }
                } else {
                    // 反面对应出现的validDate（正面相关参数为null，增加该判断）
                    if (!MLCnIcrCapture.getInstance().isFront() && (result.validDate == null
                            || TextUtils.isEmpty(result.validDate))) {
                        MLCnIcrCapture.getInstance().setStatus(MLCnIcrCapture.CODE_FAIL);
                    }
                }
                MLCnIcrCapture.getInstance().setResult(result);
                MLCnIcrCapture.getInstance().onCardDectected();
            } else {
                MLCnIcrCaptureResult result = new MLCnIcrCaptureResult();
                result.cardBitmap = bitmap;
                MLCnIcrCapture.getInstance().setStatus(MLCnIcrCapture.CODE_FAIL);
                MLCnIcrCapture.getInstance().setResult(result);
                MLCnIcrCapture.getInstance().onCardDectected();
            }
        }
    }
}
