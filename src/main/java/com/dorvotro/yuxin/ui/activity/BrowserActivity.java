/*
 * Hosts the app's web page and answers the page's bridge calls. initView creates the permission
 * helper and the JsBridge and registers the bridge before initData loads the URL from the intent.
 * Requests are forwarded to helpers: PageMedia, BleHelper, OnceLocation, the HMS card captures and
 * the face check. Every answer goes back through invokeJsCallback, which runs the script call on
 * the UI thread. Results of started screens arrive in onActivityResult; it handles the third-party
 * page and the face check itself, then passes every result on to PageMedia.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.dorvotro.yuxin.R;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import com.dorvotro.yuxin.app.AppActivity;
import com.dorvotro.yuxin.ble.BleHelper;
import com.dorvotro.yuxin.services.OnceLocation;
import com.dorvotro.yuxin.media.PageMedia;
import com.dorvotro.yuxin.webjs.JsBridge;
import com.dorvotro.yuxin.widget.BrowserView;
import com.sensetime.liveness.sample.module.SilentActivity;
import com.sensetime.liveness.sample.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.main.config.AppConstants;
import app.support.DeviceInfo;
import app.support.UpdateUtils;
import shared.core.base.RequestCodes;

/**
 * The main screen: the app's web page, with the bridge registered on it under JS_NAME. The page
 * gets answers through its own functions, called by invokeJsCallback.
 */
public final class BrowserActivity extends AppActivity implements PermissionHelper.OnPermissionListener {

    /**
     * Extra that holds the page to load; initData reads it back with getString.
     */
    public static final String INTENT_KEY_IN_URL = "url";
    /** The bridge's name in the page's scripts. */
    public static final String JS_NAME = "android";

    public BrowserView browserView;
    public PermissionHelper permissionHelper;
    public JsBridge jsBridge;
    /**
     * media and bleHelper are built with the activity itself at construction, before onCreate has
     * run.
     */
    public final BleHelper bleHelper = new BleHelper(this);
    public final PageMedia media = new PageMedia(this);

    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    public void initView() {
        browserView = findViewById(R.id.wv_main_browser);
        permissionHelper = new PermissionHelper(this, this);
        jsBridge = new JsBridge(this, permissionHelper);
        // The bridge is added before initData calls loadUrl, so it is already in place when the
        // page's scripts first run.
        browserView.addJavascriptInterface(jsBridge, JS_NAME);
    }

    @Override
    public void initData() {
        browserView.loadUrl(getString(INTENT_KEY_IN_URL));
    }

    /** Calls the page's function fun with value as its one string argument. */
    public void invokeJsCallback(String fun, String value) {
        // JSONObject.quote turns the value into a quoted, escaped string literal, so quotes or
        // newlines in it cannot break the script. For example, fun "nfcCallback" with value "1"
        // runs nfcCallback("1"). The call is posted to the UI thread because evaluateJavascript
        // must run there, and callers such as capture callbacks may be on another thread.
        runOnUiThread(() -> browserView.evaluateJavascript(fun + "(" + JSONObject.quote(value) + ")", null));
    }

    public void sendPhoneTypeToJs() {
        invokeJsCallback("getPhoneTypeCallback", DeviceInfo.getDeviceInfoJson());
    }

    public void requestChannel() {
        invokeJsCallback("getChannelCallback", AppConstants.channel);
    }

    public void handleUpdateCheck(String data) {
        UpdateUtils.checkForUpdate(this);
    }

    /** Tells the page (data.fun, else nfcCallback) that NFC is on, or opens the NFC settings. */
    public void checkNfcStatus(String data) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // With no adapter (no NFC hardware) or a disabled one, the NFC settings screen opens and
        // the page gets no answer.
        if (adapter != null && adapter.isEnabled()) {
            String fun = "nfcCallback";
            try {
                JSONObject json = new JSONObject(data);
                // Data that is not valid JSON keeps the default function name.
                fun = json.optString("fun", fun);
            } catch (JSONException ignored) {
            }
            invokeJsCallback(fun, "1");
        } else {
            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        }
    }

    /**
     * Captures the side data.side asks for ("back", else the front) and hands the page (data.fun,
     * else cardIDCallback) the card's fields as JSON, or {"code":0} when there are none.
     */
    public void startIdCardScan(String data) {
        JSONObject request = new JSONObject();
        try {
            // If the data is not valid JSON, the request stays empty, so the default function and
            // the front side are used.
            request = new JSONObject(data);
        } catch (JSONException ignored) {
        }
        String fun = request.optString("fun", "cardIDCallback");
        MLCnIcrCapture capture = MLCnIcrCapture.getInstance();
        // Any side value other than exactly "back", including a missing one, captures the front.
        capture.setIcrCaptureConfig(new MLCnIcrCaptureConfig.Factory().setFront(!"back".equals(request.optString("side"))).create());
        capture.capture(new MLCnIcrCapture.CallBack() {
            @Override
            public void onSuccess(MLCnIcrCaptureResult result) {
                JSONObject card = new JSONObject();
                try {
                    // put returns the same object, so the calls chain. With org.json, a null value
                    // removes its key, so a field the capture did not read is left out.
                    card.put("code", 1).put("sideType", result.sideType).put("name", result.name).put("sex", result.sex)
                            .put("nation", result.nation).put("birthday", result.birthday).put("address", result.address)
                            .put("idNum", result.idNum).put("authority", result.authority).put("validDate", result.validDate);
                } catch (JSONException ignored) {
                }
                invokeJsCallback(fun, card.toString());
            }

            @Override
            public void onCanceled() {
                // Cancel, denial and failure all give the same {"code":0}; the failure's retCode
                // and bitmap are not passed on.
                invokeJsCallback(fun, "{\"code\":0}");
            }

            @Override
            public void onDenied() {
                invokeJsCallback(fun, "{\"code\":0}");
            }

            @Override
            public void onFailure(int retCode, Bitmap bitmap) {
                invokeJsCallback(fun, "{\"code\":0}");
            }
        }, this);
    }

    /** Scans a bank card; the page's bankCardCallback gets the result (see BankCardScan). */
    public void startBankCardScan() {
        BankCardScan.start(this);
    }

    public void openFileChooser(String fun, boolean multiple, long maxSize, ArrayList<String> types) {
        media.openFileChooser(fun, multiple, maxSize, types);
    }

    public void cancelFileChooser(String fun) {
        media.cancelFileChooser(fun);
    }

    public void openVideoChooser(String fun, long maxSize) {
        media.openVideoChooser(fun, maxSize);
    }

    /** Hands the page (getLocationCallback) one location: {type, latitude, longitude, accuracy}. */
    public void startLocation(String type) {
        // The callback runs once, on the main thread, with whichever fix comes first from AMap or
        // GPS. If neither source answers, the page is never called. type is only echoed back in
        // the answer.
        OnceLocation.request(this, location -> {
            JSONObject json = new JSONObject();
            try {
                json.put("type", type);
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                json.put("accuracy", location.getAccuracy());
            } catch (JSONException ignored) {
            }
            invokeJsCallback("getLocationCallback", json.toString());
        });
    }

    public void resetRecordError() {
        media.resetRecordError();
    }

    public void ensureStorageAndRecord() {
        media.ensureStorageAndRecord();
    }

    public void requestStorageAccess() {
        media.requestStorageAccess();
    }

    public void endRecording() {
        media.endRecording();
    }

    public void restartBleService() {
        bleHelper.restart();
    }

    public void requestBluetoothEnable() {
        bleHelper.requestEnable();
    }

    public void updateBleLists(List<String> bleNo, List<Map> devices) {
        bleHelper.look(bleNo, devices);
    }

    public void writeBleData(String label, String careId, byte[] frame) {
        bleHelper.keep(label, careId);
    }

    public void sendBleData(byte[] frame, List<Map> devices) {
        bleHelper.send(frame, devices);
    }

    /** The page's function for the face check's answer, from scanFaceCallback's data. */
    public String faceFun;

    @Override
    public void onPermissionSuccess(int requestCode) {
        // Only the face check's request is handled here. Once permission is granted, the liveness
        // screen starts with the same request code, so its result comes back to onActivityResult.
        if (requestCode == RequestCodes.FACE_CHECK) {
            startActivityForResult(new Intent(this, SilentActivity.class), RequestCodes.FACE_CHECK);
        }
    }

    @Override
    public void onPermissionFail(int requestCode) {
        if (requestCode == RequestCodes.FACE_CHECK) {
            // When permission is refused, the page's face function gets an empty string, the same
            // answer as a failed check.
            invokeJsCallback(faceFun, "");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so that the helper, which initView gave this activity as its
        // listener, can decide the outcome.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.THIRD_WEB) {
            // RESULT_OK gives openThirdUrlCallback("1"); any other code, including a cancel by the
            // back button, gives "0".
            invokeJsCallback("openThirdUrlCallback", resultCode == RESULT_OK ? "1" : "0");
        } else if (requestCode == RequestCodes.FACE_CHECK) {
            // The face picture as Base64 (JPEG); "" when the check was left or failed.
            byte[] jpeg = resultCode == RESULT_OK && data != null ? data.getByteArrayExtra("jpeg") : null;
            // NO_WRAP keeps the Base64 text on a single line with no newline characters.
            invokeJsCallback(faceFun, jpeg == null ? "" : Base64.encodeToString(jpeg, Base64.NO_WRAP));
        }
        // photos, videos, files and QR codes for the page (11002-11004 and the choosers)
        media.onActivityResult(requestCode, resultCode, data);
    }
}
