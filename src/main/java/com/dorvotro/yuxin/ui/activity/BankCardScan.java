/*
 * Starts the HMS bank-card capture for the browser screen and turns whichever capture callback
 * fires into one JSON answer for the page. Every callback goes through answer, which builds a code
 * plus at most two optional fields and hands the string to invokeJsCallback under the CALLBACK
 * name.
 */
package com.dorvotro.yuxin.ui.activity;

import com.huawei.hms.mlplugin.card.bcr.MLBcrCapture;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureConfig;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureFactory;
import com.huawei.hms.mlplugin.card.bcr.MLBcrCaptureResult;
import com.huawei.hms.mlplugin.card.bcr.MLSnCaptureResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's bank-card scan: the page's bankCardCallback gets {"code":1,"number","expire"} for a card read,
 * {"code":0,"errorCode"} when the capture failed, {"code":0} when it was cancelled or could not open.
 */
final class BankCardScan implements MLBcrCapture.Callback {
    /**
     * answer always calls this one name, so the page must define a function with it.
     */
    static final String CALLBACK = "bankCardCallback";
    private final BrowserActivity activity;

    private BankCardScan(BrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Each start builds a fresh capture config and a new callback object bound to this activity.
     */
    static void start(BrowserActivity activity) {
        MLBcrCaptureFactory.getInstance().getBcrCapture(new MLBcrCaptureConfig.Factory().create())
                .captureFrame(activity, new BankCardScan(activity));
    }

    @Override
    public void onSuccess(MLBcrCaptureResult result) {
        answer(1, "number", result.number, "expire", result.expire);
    }

    @Override
    public void onSnSuccess(MLSnCaptureResult result) {
        // A serial-number capture reports only a number, so the page gets no "expire" key in this
        // case.
        answer(1, "number", result.getNumber(), null, null);
    }

    @Override
    public void onCanceled() {
        answer(0, null, null, null, null);
    }

    @Override
    public void onFailure(int retCode) {
        // For example, onFailure(5) gives {"code":0,"errorCode":5}.
        answer(0, "errorCode", retCode, null, null);
    }

    @Override
    public void onDenied() {
        answer(0, null, null, null, null);
    }

    /**
     * A null key leaves its field out, so one helper serves every outcome. A JSONException only
     * drops the fields not yet put; the page is called either way.
     */
    private void answer(int code, String key, Object value, String key2, Object value2) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            if (key != null) {
                json.put(key, value);
            }
            if (key2 != null) {
                json.put(key2, value2);
            }
        } catch (JSONException ignored) {
        }
        activity.invokeJsCallback(CALLBACK, json.toString());
    }
}
