/*
 * Connects a page running in a WebView to native Android features. Each method exposed with
 * @JavascriptInterface takes a JSON string from script and parses it with org.json, and most ask
 * for runtime permissions through the Permissions helper. They then start an activity for result,
 * write to AppPrefs, start or stop a service, or call into the hosting BrowserActivity, often
 * passing it the page's callback function name. When UserSession's user id is "43", denied
 * permissions are remembered as "refuseAuth_<NAME>" preferences set to 1, a later grant check
 * removes them, and requests are skipped while a relevant flag is set. Work orders are tracked in
 * the "waitnoSet"+userId string set plus one timestamp preference per order number before
 * MyLocalService is started, and login calls save the session before
 * WebSocketService.startWebSocket runs.
 */
package com.dorvotro.yuxin.webjs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.sensetime.liveness.sample.utils.PermissionHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dorvotro.base.app.BaseAppApplication;
import com.dorvotro.yuxin.AppApplication;
import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.media.PageMedia;
import com.dorvotro.yuxin.services.MyLocalService;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.ui.activity.BrowserActivity;
import com.dorvotro.yuxin.ui.activity.CaptureActivity;
import com.dorvotro.yuxin.ui.activity.ImageSelectActivity;
import com.dorvotro.yuxin.ui.activity.MyCustCamActivity;
import com.dorvotro.yuxin.ui.activity.MyCustCamPhotoActivity;
import com.dorvotro.yuxin.ui.activity.ThirdWebActivity;

import common.helper.permission.PermissionSets;
import common.helper.permission.Permissions;
import common.helper.toast.Toaster;
import app.core.main.config.AppConstants;
import app.session.UserSession;
import common.kit.app.ui.dialog.MenuDialog;
import app.support.DeviceInfo;
import common.kit.app.util.HexUtils;
import common.kit.app.util.PackageUtils;
import app.core.prefs.AppPrefs;
import common.kit.base.PermissionCallback;
import common.kit.dialog.AppDialog;
import common.kit.dialog.ui.MessageDialog;
import org.greenrobot.eventbus.EventBus;
import shared.core.base.RequestCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge implements JSCallBack {

    /**
     * Same object as activity, kept as a Context for getString, getPackageManager and
     * WebSocketService starts.
     */
    public Context context;
    /**
     * Every permission request and startActivityForResult goes through this Activity.
     * BrowserActivity-only features are reached by an instanceof check, which silently does
     * nothing for any other host.
     */
    public Activity activity;
    public String TAG="myTag";
    /**
     * Used only by scanFaceCallback, to issue the FACE_CHECK request after the first permission
     * round has been granted.
     */
    public PermissionHelper mPermissionHelper;
    /**
     * The context passed in must be an Activity; anything else makes the cast below throw
     * ClassCastException at construction time.
     */
    public JsBridge(Context context,PermissionHelper mPermissionHelper) {
        this.context = context;
        this.activity = (Activity) context;
        this.mPermissionHelper=mPermissionHelper;
    }

    @JavascriptInterface
    public void gotoVideoSeeDoc(String data) {
    }

    @JavascriptInterface
    public void jumpInto() {
    }

    @JavascriptInterface
    public void scanFaceCallback(String data) {
        // Asks for the storage group, camera and microphone. onGranted here never checks the all
        // flag, so the face setup below also runs when only part of the set was granted.
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                try {
                    JSONObject request = new JSONObject(data);

                    // "fun" is mandatory: getString throws when it is absent, the catch below
                    // swallows it, and nothing is stored or requested.
                    String fun = request.getString("fun");
                    // isSound is parsed but never used below.
                    int isSound = 0;
                    int frontBack;
                    int type;
                    int memberType;
                    if (request.has("isSound")) {
                        isSound = request.getInt("isSound");
                    }
                    if (request.has("frontBack")) {
                        frontBack = request.getInt("frontBack");
                    } else {
                        // Missing keys fall back to frontBack 1, type 0 and memberType 0.
                        frontBack = 1;
                    }
                    if (request.has("type")) {
                        type = request.getInt("type");
                    } else {
                        type = 0;
                    }
                    if (request.has("memberType")) {
                        memberType = request.getInt("memberType");
                    } else {
                        memberType = 0;
                    }
                    // Stores the distance of frontBack from 1. Example: frontBack 1 stores 0,
                    // frontBack 0 stores 1, and an out-of-range 2 also stores 1, so the preference
                    // holds 0 only when the page sent exactly 1.
                    AppPrefs.getInstance().getStore().putInt("faceCamera", Math.abs(frontBack - 1));
                    AppPrefs.getInstance().getStore().putInt("memberType", memberType);
                    // The callback name is kept on the activity, so the face flow that follows can
                    // report to it; other hosts simply do not receive it.
                    if (activity instanceof BrowserActivity) ((BrowserActivity) activity).faceFun = fun;
                    // type 1 stops after saving the preferences. Any other type, including the
                    // default 0, goes on to request storage and camera under
                    // RequestCodes.FACE_CHECK.
                    if (type != 1) {
                        mPermissionHelper.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, RequestCodes.FACE_CHECK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }
    /**
     * The raw JSON string is forwarded unparsed to startIdCardScan, and only when every requested
     * permission was granted.
     */
    @JavascriptInterface
    public void cardIDCallback(String data) {
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA).request(new PermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all){

                    if(activity instanceof BrowserActivity)
                        ((BrowserActivity)activity).startIdCardScan(data);

                }
            }
        });
    }

    /**
     * Needs only the camera; the page's data is ignored and the bank-card scan starts with no
     * arguments.
     */
    @JavascriptInterface
    public void bankCardCallback(String data) {
        Permissions.with(activity).permission(Manifest.permission.CAMERA).request(new PermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all){

                    if(activity instanceof BrowserActivity)
                        ((BrowserActivity)activity).startBankCardScan();

                }
            }
        });
    }
    /**
     * Opens the photo camera, the album, or a menu offering both, depending on "sourceType". The
     * refusal flags are tidied up before anything else, because a stale flag would otherwise block
     * a user who has since granted the permission in system settings.
     */
    @JavascriptInterface
    public void cameraCallback(String data) {

        // Read once here for the gates below; the onDenied callback reads the user id again when
        // it fires.
        String clientid= UserSession.getUserId();
        // Each granted permission clears its refusal flag, so only permissions that are still
        // missing can trip the gate further down.
        if (Permissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_WRITE_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_READ_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.CAMERA)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_CAMERA");
        } else {
            // For user "43" without camera access, a purpose notice is shown at the top of the
            // screen before the system prompt appears.
            if(clientid.equals("43")){
                showAutoDialog("拍照，人脸识别等场景");
            }
        }
        if (Permissions.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_RECORD_AUDIO");
        }
        // Gate: for user "43", a remembered refusal of read storage, write storage or camera ends
        // the call with a toast and no system prompt. The audio flag is not part of this check.
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
        || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)==1 )){
            Toaster.show(R.string.common_permission_fail_2);
            return;
        }
        // Camera and storage are requested; results arrive later on the callbacks, not in this
        // method.
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA).request(new PermissionCallback() {

            @Override
            public void onDenied(List<String> permission,boolean doNotAskAgain) {
                // Refusals are recorded only for user "43", which makes the gate above apply only
                // to that user.
                if(UserSession.getUserId().equals("43")){
                    if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                    }
                    if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                    }
                    if (permission.contains(Manifest.permission.CAMERA)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                    }
                    if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                    }
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                // Every permission must be granted before a camera or album screen opens; a
                // partial grant does nothing.
                if (all){

                    try {
                        JSONObject request = new JSONObject(data);
                        // Examples: ["camera"] opens MyCustCamPhotoActivity, ["album"] opens
                        // ImageSelectActivity, a single unknown value opens nothing, and an empty
                        // array, two or more entries, or a missing key shows the menu. Results
                        // come back under REQUEST_CAMERA or REQUEST_ALBUM.
                        if(request.has("sourceType")){
                            JSONArray array= request.getJSONArray("sourceType");
                            if(array.length()==1){
                                //拍照
                                if("camera".equals(array.getString(0))){
                                    Intent intent = new Intent(activity, MyCustCamPhotoActivity.class);
                                    JsBridge.this.activity.startActivityForResult(intent,PageMedia.REQUEST_CAMERA);
                                }else if("album".equals(array.getString(0))){
                                    Intent intent = new Intent(activity, ImageSelectActivity.class);
                                    JsBridge.this.activity.startActivityForResult(intent,PageMedia.REQUEST_ALBUM);
                                }
                            }else{
                                showCameraOrAlbumDialog(MyCustCamPhotoActivity.class);
                            }
                        }else{
                            showCameraOrAlbumDialog(MyCustCamPhotoActivity.class);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, or a sourceType that is not an array, ends here after
                        // the permissions were already granted, so no screen opens.
                        e.printStackTrace();
                    }

                }
            }
        });




    }
    /**
     * Same permission gating and sourceType choice as cameraCallback. The one difference is the
     * camera target: MyCustCamActivity, both for a direct ["camera"] and for the menu's first
     * entry.
     */
    @JavascriptInterface
    public void cameraVideoCallback(String data){

        String clientid= UserSession.getUserId();
        if (Permissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_WRITE_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_READ_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.CAMERA)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_CAMERA");
        } else {
            if(clientid.equals("43")){
                showAutoDialog("拍照，人脸识别等场景");
            }
        }
        if (Permissions.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_RECORD_AUDIO");
        }
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)==1 )){
            Toaster.show(R.string.common_permission_fail_2);
            return;
        }
        // Requests the same storage and camera set as cameraCallback. The audio refusal flag is
        // cleared above but never gates this call.
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA).request(new PermissionCallback() {

            @Override
            public void onDenied(List<String> permission,boolean doNotAskAgain) {
                if(UserSession.getUserId().equals("43")){
                    if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                    }
                    if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                    }
                    if (permission.contains(Manifest.permission.CAMERA)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                    }
                    if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                    }
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                // Only a full grant continues; JSON problems after that are printed and dropped.
                if (all){

                    try {
                        JSONObject request = new JSONObject(data);
                        if(request.has("sourceType")){
                            JSONArray array= request.getJSONArray("sourceType");
                            if(array.length()==1){
                                //拍照
                                if("camera".equals(array.getString(0))){
                                    Intent intent = new Intent(activity, MyCustCamActivity.class);
                                    JsBridge.this.activity.startActivityForResult(intent,PageMedia.REQUEST_CAMERA);
                                }else if("album".equals(array.getString(0))){
                                    Intent intent = new Intent(activity, ImageSelectActivity.class);
                                    JsBridge.this.activity.startActivityForResult(intent,PageMedia.REQUEST_ALBUM);
                                }
                            }else{
                                showCameraOrAlbumDialog(MyCustCamActivity.class);
                            }
                        }else{
                            showCameraOrAlbumDialog(MyCustCamActivity.class);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    /**
     * Opens the QR scanner once storage and camera are granted. The data argument is not read.
     */
    @JavascriptInterface
    public void scanQrCodeCallback(String data){
        String clientid= UserSession.getUserId();
        if (Permissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_WRITE_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_READ_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.CAMERA)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_CAMERA");
        } else {
            if(clientid.equals("43")){
                // The purpose notice text differs from the camera flows, but it follows the same
                // rule: shown only for user "43" while the camera is not granted.
                showAutoDialog("识别老人身份二维码，下服务单等场景");
            }
        }
        if (Permissions.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_RECORD_AUDIO");
        }
        // Same three-flag gate as cameraCallback; any remembered refusal ends the call with a
        // toast.
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)==1 )){
            Toaster.show(R.string.common_permission_fail_2);
            return;
        }
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA).request(new PermissionCallback() {

            @Override
            public void onDenied(List<String> permission,boolean doNotAskAgain) {
                if(UserSession.getUserId().equals("43")){
                    if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                    }
                    if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                    }
                    if (permission.contains(Manifest.permission.CAMERA)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                    }
                    if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                    }
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                // CaptureActivity's result returns to the host activity under
                // PageMedia.REQUEST_QR.
                if (all){

                    Intent intent = new Intent(context, CaptureActivity.class);
                    activity.startActivityForResult(intent, PageMedia.REQUEST_QR);

                }
            }
        });

    }

    /**
     * Hands a URL from the page to whatever app handles ACTION_VIEW for it; the download itself is
     * not done here.
     */
    @JavascriptInterface
    public void downloadFile(String data) {
        String url = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jObj = new JSONObject(data);
                // "url" wins over "data". Example: {"url":"a","data":"b"} opens "a", {"data":"b"}
                // opens "b", and an object with neither key leaves url null.
                if (jObj.has("url")) {
                    url = jObj.getString("url");
                } else if (jObj.has("data")) {
                    url = jObj.getString("data");
                }
            } catch (JSONException e) {
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the viewer start as its own task instead of stacking on the browser
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showText("无法打开该链接");
        }
    }

    /**
     * Parses the chooser options, applies the user "43" storage gate, requests storage, then asks
     * BrowserActivity to open its file chooser or to cancel the pending one.
     */
    @JavascriptInterface
    public void chooseFile(String data) {
        // Defaults apply when data is empty or lacks the keys: callback "chooseFileCallback", a
        // single file, no type filter, and a limit of 10.
        String fun = "chooseFileCallback";
        ArrayList<String> types = new ArrayList<>();
        boolean multiple = false;
        long maxSize = 10L;
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("fun")) {
                    fun = jsonObject.getString("fun");
                }
                if (jsonObject.has("params")) {
                    JSONObject params = jsonObject.getJSONObject("params");
                    if (params.has("multiple")) {
                        multiple = params.getBoolean("multiple");
                    }
                    if (params.has("types")) {
                        JSONArray typesArr = params.getJSONArray("types");
                        for (int i = 0; i < typesArr.length(); i++) {
                            // optString turns a null or non-string item into an empty or converted
                            // string; empty items are skipped, so ["pdf","",null] yields at most
                            // the non-empty entries.
                            String ext = typesArr.optString(i);
                            if (!TextUtils.isEmpty(ext)) {
                                types.add(ext);
                            }
                        }
                    }
                    if (params.has("max")) {
                        // Read with getInt and widened to long, so a value beyond the int range is
                        // not carried over as sent.
                        maxSize = params.getInt("max");
                    }
                }
            }
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        final boolean finalMultiple = multiple;
        final String finalFun = fun;
        String clientid= UserSession.getUserId();
        // Only the storage flags are cleared and checked here, because the camera is not needed to
        // pick a file.
        if (Permissions.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_READ_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_WRITE_EXTERNAL_STORAGE");
        }
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
        || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1)){
            Toaster.show(R.string.common_permission_fail_2);
            return;
        }
        // The notice is shown before the request, so it is visible while the system dialog is up.
        if(clientid.equals("43")){
            showAutoDialog("选择文件（上传pdf/word/excel/图片等）");
        }
        // A fresh copy is captured for the callback, so the list handed to openFileChooser is not
        // the working list built above.
        final ArrayList<String> finalTypes = new ArrayList<>(types);
        final long finalMaxSize = maxSize;
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE)
                .request(new PermissionCallback() {

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if(UserSession.getUserId().equals("43")){
                            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                            }
                            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                            }
                        }
                        // A denial still answers the page: cancelFileChooser receives the callback
                        // name, presumably so the script is not left waiting. Refusals are
                        // recorded first, for user "43" only.
                        if (activity instanceof BrowserActivity) {
                            ((BrowserActivity) activity).cancelFileChooser(finalFun);
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant returns without notifying the page, unlike the denial
                        // path.
                        if (!all) {
                            return;
                        }
                        if (!(activity instanceof BrowserActivity)) {
                            return;
                        }
                        ((BrowserActivity) activity).openFileChooser(finalFun, finalMultiple, finalMaxSize, finalTypes);
                    }
                });
    }

    /**
     * Opens BrowserActivity's video chooser with a size limit derived from params.max, after the
     * same storage gating used by chooseFile.
     */
    @JavascriptInterface
    public void uploadVideo(String data) {
        String fun = "videoUploadCallback";
        long maxSize = 50L;
        // The page value is kept apart from maxSize so it can be checked before use. Example: max
        // 800 ends as 500, max 120 as 120, and max 0, -3 or a missing key leaves 50.
        long requestedMax = 50L;
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("fun")) {
                    fun = jsonObject.getString("fun");
                }
                if (jsonObject.has("params")) {
                    JSONObject params = jsonObject.getJSONObject("params");
                    if (params.has("max")) {
                        requestedMax = params.getLong("max");
                    }
                }
            }
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }
        // non-positive values keep the default, larger ones are capped at 500
        if (requestedMax > 0L) {
            maxSize = requestedMax > 500L ? 500L : requestedMax;
        }
        String clientid= UserSession.getUserId();
        if (Permissions.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_READ_EXTERNAL_STORAGE");
        }
        if (Permissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppPrefs.getInstance().getStore().remove("refuseAuth_WRITE_EXTERNAL_STORAGE");
        }
        // For user "43", a remembered refusal of either storage permission ends the call with a
        // toast.
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1)){
            Toaster.show(R.string.common_permission_fail_2);
            return;
        }
        if(clientid.equals("43")){
            showAutoDialog("选择视频并上传到服务器");
        }
        final String finalFun = fun;
        final long finalMaxSize = maxSize;
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE)
                .request(new PermissionCallback() {

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if(UserSession.getUserId().equals("43")){
                            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                            }
                            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                            }
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Both conditions must hold before the chooser opens with the captured
                        // callback name and limit.
                        if (!all) {
                            return;
                        }
                        if (!(activity instanceof BrowserActivity)) {
                            return;
                        }
                        ((BrowserActivity) activity).openVideoChooser(finalFun, finalMaxSize);
                    }
                });
    }

    /**
     * Runs BrowserActivity's update check with the raw data once storage is granted. For user "43"
     * with a storage refusal on record, it returns silently, with no toast.
     */
    @JavascriptInterface
    public void checkAppVersion(String data) {
        String clientid= UserSession.getUserId();
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1)){
            return;
        }
        if(clientid.equals("43")){
            showAutoDialog("存储关键设备服务信息等场景");
        }
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE)
                .request(new PermissionCallback() {

                    // Although only storage is requested here, the handler also records camera and
                    // audio refusals if they appear in the denied list.
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if(UserSession.getUserId().equals("43")){
                            if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                            }
                            if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                            }
                            if (permissions.contains(Manifest.permission.CAMERA)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                            }
                            if (permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                            }
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Runs after any grant, full or partial, and is deferred through
                        // BaseAppApplication.post rather than called on the bridge thread.
                        BaseAppApplication.post(new Runnable() {

                            @Override
                            public void run() {
                                if(activity instanceof BrowserActivity) {
                                    ((BrowserActivity)activity).handleUpdateCheck(data);
                                }
                            }

                        });
                    }
                });

    }

    @JavascriptInterface
    public void showSource(String data) {
    }

    /**
     * Devices with the NFC system feature go to BrowserActivity's NFC status check. Others get a
     * cancelable dialog with a single confirm button, which has no action and only closes it.
     */
    @JavascriptInterface
    public void nfcCallback(String data) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
            if(activity instanceof BrowserActivity)
                ((BrowserActivity) activity).checkNfcStatus(data);
        }else{
            ((MessageDialog.Builder) new MessageDialog.Builder(activity).setTitle("提示").setMessage("您的手机不支持ic卡扫描，请更换录入方式！").setConfirm(context.getString(R.string.common_confirm)).setCancel(null).setCancelable(true)).setListener(new MessageDialog.OnListener() {
                // Delegates to the listener's default cancel handling.
                @Override
                public void onCancel(AppDialog dialog) {
                    MessageDialog.OnListener.super.onCancel(dialog);
                }

                @Override
                public void onConfirm(AppDialog dialog) {


                }
            }).show();
        }

    }

    @Override
    public void detectFinish(Object responseData) {
    }

    /**
     * Starts BrowserActivity's location flow with the page's type string after requesting coarse,
     * fine and background location.
     */
    @JavascriptInterface
    public void getLocation(String type) {
        String clientid= UserSession.getUserId();
        // The gate uses the three location refusal flags, not the storage or camera ones, and
        // returns silently when any is set for user "43".
        if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_ACCESS_COARSE_LOCATION",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_ACCESS_FINE_LOCATION",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_ACCESS_BACKGROUND_LOCATION",0)==1 )){
            return;
        }
        if(clientid.equals("43")){
            showAutoDialog("获取您的当前位置监管您的老人服务等场景");
        }
        // All three location permissions go into one request; the denied list passed back decides
        // which flags get stored.
        Permissions.with(activity).permission(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_BACKGROUND_LOCATION).request(new PermissionCallback() {

            @Override
            public void onDenied(List<String> permission,boolean doNotAskAgain) {
                if(UserSession.getUserId().equals("43")){
                    if (permission.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_ACCESS_COARSE_LOCATION",1);
                    }
                    if (permission.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_ACCESS_FINE_LOCATION",1);
                    }
                    if (permission.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        AppPrefs.getInstance().getStore().putInt("refuseAuth_ACCESS_BACKGROUND_LOCATION",1);
                    }
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                // Runs on any grant, including a partial one, after a 100 ms delay. Exceptions
                // from startLocation are caught and printed, so they never reach the bridge
                // thread.
                BaseAppApplication.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(activity instanceof BrowserActivity) {
                            try {
                                ((BrowserActivity)activity).startLocation(type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                },100);
            }
        });

    }

    /**
     * Asks BrowserActivity to push the phone type to the page, deferred through
     * BaseAppApplication.post; the data argument is ignored.
     */
    @JavascriptInterface
    public void getPhoneTypeCall(String data) {
        BaseAppApplication.post(() -> {
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).sendPhoneTypeToJs();
            }
        });


    }

    /**
     * Unlike getPhoneTypeCall, this calls requestChannel directly on the bridge thread without
     * posting.
     */
    @JavascriptInterface
    public void getChannel(String data) {
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).requestChannel();
        }
    }

    /**
     * Requests the microphone and, once granted, lets BrowserActivity check storage and start
     * recording.
     */
    @JavascriptInterface
    public void startRecord(String data) {
        Permissions.with(activity).permission(Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {

            @Override
            public void onDenied(List<String> permission,boolean doNotAskAgain) {
                // Whatever the reason for the denial, the activity's recording error state is
                // reset first.
                if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).resetRecordError();
                }
                // Toasts depend on the shape of the denied list: one background-location entry
                // gives fail_4, while two entries including read storage, or three including
                // background location, give fail_2. Each toast appears only when the system may
                // still ask again, and these cases return without the settings dialog.
                if(permission.size()==1&&Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission.get(0))){
                    if(!doNotAskAgain){
                        Toaster.show(R.string.common_permission_fail_4);
                    }
                    return;
                }else if(permission.size()==2&& permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    if(!doNotAskAgain){
                        Toaster.show(R.string.common_permission_fail_2);
                    }
                    return;
                }else if(permission.size()==3&& permission.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    if(!doNotAskAgain){
                        Toaster.show(R.string.common_permission_fail_2);
                    }
                    return;
                }
                // Any other denial opens the settings dialog, but only when the refusal is
                // permanent; a plain refusal ends silently.
                if(doNotAskAgain){
                    showPermissionDialog(permission);
                }


            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // A grant is acted on even if partial, because the all flag is not checked.
                if(activity instanceof BrowserActivity)
                    ((BrowserActivity) activity).ensureStorageAndRecord();
            }
        });

    }

    /**
     * Stops recording through BrowserActivity; a different host makes this a no-op.
     */
    @JavascriptInterface
    public void endRecord(String data) {
        if(activity instanceof BrowserActivity)
            ((BrowserActivity) activity).endRecording();
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call itself.
     */
    @JavascriptInterface
    public void callPhone(String data) {
        try {
            JSONObject request = new JSONObject(data);
            if (request.has("data")) {
                // Example: {"data":"12345"} becomes the URI tel:12345. A missing "data" key does
                // nothing, and malformed JSON is printed and dropped.
                String phoneNo = "tel:" + request.getString("data");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneNo));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the session in order: stops the web socket, stops the local service with the
     * application context, restarts the activity's BLE service, then clears UserSession.
     */
    @JavascriptInterface
    public void logOut(String data) {
        WebSocketService.stopWebSocket(AppApplication.getInstance().getAppContext());
        MyLocalService.stop(AppApplication.getInstance().getAppContext());
        if (activity instanceof BrowserActivity)
            ((BrowserActivity)activity).restartBleService();
        UserSession.clearSession("");
    }

    /**
     * Sends a WeChat SDK authorization request with the user-info scope and a fixed state string.
     * The data argument is unused, and the authorization result is delivered outside this method.
     */
    @JavascriptInterface
    public void goWeChatLogin(final String data) {
        if (PackageUtils.isWeChatInstalled(context)) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            AppApplication.getWxApi().sendReq(req);
        } else {
            Toaster.showText("您未安装微信，请使用其他方式进行登录");
        }
    }

    /**
     * Requests storage, camera and microphone unless user "43" has a refusal on record. It then
     * stores params.videoUrl, if present, and starts the web socket.
     */
    @JavascriptInterface
    public void userInfoSet(final String data) {
        String clientid= UserSession.getUserId();
        // The negation means: request in every case except user "43" with at least one of the four
        // refusal flags set; audio counts here, unlike in the camera flows.
        if(!(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_RECORD_AUDIO",0)==1))){
            Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {
                @Override
                public void onDenied(List<String> permission,boolean doNotAskAgain) {
                    if(UserSession.getUserId().equals("43")){
                        if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                        }
                        if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                        }
                        if (permission.contains(Manifest.permission.CAMERA)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                        }
                        if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                        }
                    }
                }

                @Override
                public void onGranted(List<String> permissions, boolean all) {

                }
            });
        }
        // Runs straight after the request is issued, without waiting for its result. A missing
        // "params" object throws, so neither the URL is saved nor the socket started.
        try {
            JSONObject request = new JSONObject(data);
            JSONObject object=request.getJSONObject("params");
            if(object.has("videoUrl")){
                UserSession.saveWebStUrl(object.getString("videoUrl"));
            }
            WebSocketService.startWebSocket(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the tracking token and the login, and drives the permission prompts that follow login
     * differently for user "43" and for everyone else.
     */
    @JavascriptInterface
    public void tokenInfoSet(final String data) {
        try {
            JSONObject request = new JSONObject(data);
            JSONObject object=request.getJSONObject("params");
            String token="";
            if(object.has("token")){
                token=object.getString("token");
            }
            String userId="";
            // The token is written before any user check, so even a payload without userId updates
            // "trackToken", with "" when "token" is absent.
            AppPrefs.getInstance().getStore().putString("trackToken", token);
            if(object.has("userId")){
                userId=object.getString("userId");
                // The user id compared here comes from the payload, not from UserSession, because
                // the session is only saved further down.
                if(userId.equals("43")){
                    if(Permissions.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            &&Permissions.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            &&Permissions.isGranted(activity, Manifest.permission.CAMERA)
                            &&Permissions.isGranted(activity, Manifest.permission.RECORD_AUDIO)){
                        // With all four permissions already granted, the request shows no system
                        // dialog and the empty callback simply completes.
                        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {


                            }
                        });
                    }else{
                        // The pre-prompt dialog opens only if none of the four refusal flags and
                        // no "refuseAuth_pre" decline is on record, so a user who declined once is
                        // not asked again.
                        if(AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)!=1
                                &&AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)!=1
                                &&AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)!=1
                                &&AppPrefs.getInstance().getStore().getInt("refuseAuth_RECORD_AUDIO",0)!=1
                                &&AppPrefs.getInstance().getStore().getInt("refuseAuth_pre",0)!=1){
                            tokenInfoSetAuthDialog();
                        }
                    }
                }else{
                    // Users other than "43" are asked directly, and denials are not recorded for
                    // them.
                    Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {


                        }
                    });
                }

            }
            // Without a "userId" key, no permission work happens and the login is saved with an
            // empty user id.
            UserSession.saveLogin(userId, token);
            WebSocketService.startWebSocket(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains the need for camera, storage and microphone before the system prompt. Declining
     * sets "refuseAuth_pre" to 1, which tokenInfoSet checks to suppress this dialog afterwards.
     */
    public void tokenInfoSetAuthDialog() {
        new MessageDialog.Builder(activity).setTitle("权限申请预提醒").setMessage("为了更好的为您服务，我们需要获取您的相机权限、存储权限、录音权限").setConfirm("同意获取").setCancel("不同意").setListener(new MessageDialog.OnListener() {
            @Override
            public void onCancel(AppDialog dialog) {
                AppPrefs.getInstance().getStore().putInt("refuseAuth_pre",1);
            }

            @Override
            public void onConfirm(AppDialog dialog) {
                // By the time the user taps confirm, tokenInfoSet has already saved the login, so
                // this reads the newly saved user id.
                String clientid= UserSession.getUserId();
                // Re-checks the four refusal flags at tap time, since they may have changed while
                // the dialog was open.
                if(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                        || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1
                        || AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)==1
                        ||AppPrefs.getInstance().getStore().getInt("refuseAuth_RECORD_AUDIO",0)==1)){
                    Toaster.show(R.string.common_permission_fail_2);
                    return;
                }
                if(clientid.equals("43")){
                    showAutoDialog("拍照，人脸识别等场景");
                }
                // Denials from this request are recorded in the same way as in the other flows, so
                // a later tokenInfoSet will skip the dialog.
                Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {
                    @Override
                    public void onDenied(List<String> permission,boolean doNotAskAgain) {
                        if(UserSession.getUserId().equals("43")){
                            if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                            }
                            if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                            }
                            if (permission.contains(Manifest.permission.CAMERA)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                            }
                            if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                                AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                            }
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }
                });


            }
        }).show();
    }

    /**
     * Builds a two-item menu whose first item opens the given camera activity under
     * REQUEST_CAMERA. Any other position opens the image picker under REQUEST_ALBUM; cancelling
     * does nothing.
     */
    private void showCameraOrAlbumDialog(Class<?> cameraActivity) {
        new MenuDialog.Builder(activity)
                .setCancel(activity.getString(R.string.common_cancel))
                .setList(new String[]{"相机","相册"})
                .setListener(new MenuDialog.OnListener<String>() {
                    @Override
                    public void onSelected(AppDialog dialog, int position, String text) {
                        if (position == 0) {
                            Intent intent = new Intent(activity, cameraActivity);
                            activity.startActivityForResult(intent,PageMedia.REQUEST_CAMERA);
                        }else{
                            Intent intent = new Intent(activity, ImageSelectActivity.class);
                            activity.startActivityForResult(intent,PageMedia.REQUEST_ALBUM);
                        }
                    }

                    @Override
                    public void onCancel(AppDialog dialog) {
                    }
                }).show();
    }
    /**
     * Turns the page's BLE lists into uppercase address strings and at most one device map, then
     * hands both to BrowserActivity through BaseAppApplication.post. For a host that is not a
     * BrowserActivity, the JSON is parsed and nothing else happens.
     */
    @JavascriptInterface
    public void getBleLocation(String data) {
        try {
            JSONObject request = new JSONObject(data);
            JSONArray array = null;
            if(activity instanceof BrowserActivity){
                List<String> bleNo=new ArrayList<>();
                List<Map> mapList=new ArrayList<>();
                if (request.has("newNo")) {
                    array = request.getJSONArray("newNo");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        if (jObj != null && jObj.has("bleNo")) {
                            // Addresses are uppercased so the same device is stored in one case
                            // however the page spelled it.
                            map.put("bleNo", jObj.getString("bleNo").toUpperCase());
                        }
                        if (jObj != null && jObj.has("deviceType")) {
                            map.put("deviceType", jObj.getInt("deviceType"));
                        }
                        if (jObj != null && jObj.has("need")) {
                            map.put("need", jObj.getInt("need"));

                        }
                        if (jObj != null && jObj.has("command")) {
                            map.put("command", jObj.getInt("command"));

                        }
                        // Missing careId becomes "" and missing expireTime becomes 7200, so later
                        // readers of the map always find both keys.
                        if (jObj != null && jObj.has("careId")) {
                            map.put("careId", jObj.getString("careId"));

                        }else{
                            map.put("careId", "");
                        }
                        if (jObj != null && jObj.has("expireTime")) {
                            map.put("expireTime", jObj.getInt("expireTime"));
                        }else{
                            map.put("expireTime", 7200);
                        }
                        // Only the first entry with deviceType 2 and need 1 is kept, and the loop
                        // stops there. Example:
                        // [{deviceType:1,need:1},{deviceType:2,need:1},{deviceType:2,need:1}]
                        // keeps the second entry. Entries without these keys never match because
                        // get returns null.
                        if(Objects.equals(map.get("deviceType"), 2)&&Objects.equals(map.get("need"), 1)){
                            mapList.add(map);
                            break;
                        }
                    }
                }
                // Null and empty strings are skipped; every other "no" entry is added uppercased.
                if (request.has("no")) {
                    array = request.getJSONArray("no");
                    for (int i = 0; i < array.length(); i++) {
                        String string = array.getString(i);
                        if(string!=null&&!string.equals("")){
                            bleNo.add(string.toUpperCase());
                        }
                    }

                }
                // The lists are built on the bridge thread and only handed over inside the posted
                // Runnable.
                BaseAppApplication.post(new Runnable() {

                    @Override
                    public void run() {
                        ((BrowserActivity)activity).updateBleLists(bleNo,mapList);
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Performs the same permission request as userInfoSet, then saves the login from
     * data.businessUserId and data.token. It answers the page's callback with the push
     * registration id and starts the web socket.
     */
    @JavascriptInterface
    public void getClintid(String data) {
        String clientid=UserSession.getUserId();
        if(!(clientid.equals("43") && (AppPrefs.getInstance().getStore().getInt("refuseAuth_READ_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_WRITE_EXTERNAL_STORAGE",0)==1
                || AppPrefs.getInstance().getStore().getInt("refuseAuth_CAMERA",0)==1
                ||AppPrefs.getInstance().getStore().getInt("refuseAuth_RECORD_AUDIO",0)==1))){
            // In this method the purpose notice is shown whenever the request is made for user
            // "43", whatever the current grant state.
            if(clientid.equals("43")){
                showAutoDialog("拍照，人脸识别等场景");
            }
            Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {
                @Override
                public void onDenied(List<String> permission,boolean doNotAskAgain) {
                    if(UserSession.getUserId().equals("43")){
                        if (permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_READ_EXTERNAL_STORAGE",1);
                        }
                        if (permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_WRITE_EXTERNAL_STORAGE",1);
                        }
                        if (permission.contains(Manifest.permission.CAMERA)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_CAMERA",1);
                        }
                        if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                            AppPrefs.getInstance().getStore().putInt("refuseAuth_RECORD_AUDIO",1);
                        }
                    }
                }

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                }
            });
        }
        try {
            JSONObject request = new JSONObject(data);
            // "fun", "data", "businessUserId" and "token" are all required; if any is missing the
            // login is not saved and the page gets no callback.
            String fun=request.getString("fun");
            JSONObject object=request.getJSONObject("data");
            UserSession.saveLogin(object.getString("businessUserId"), object.getString("token"));
            // The registration id is fetched from JPush only while the cached AppConstants value
            // is empty, then reused on later calls.
            if (TextUtils.isEmpty(AppConstants.registrationId)) {
                AppConstants.registrationId = JPushInterface.getRegistrationID(context);
            }
            if(request.getJSONObject("data").has("videoUrl")){
                UserSession.saveWebStUrl(request.getJSONObject("data").getString("videoUrl"));
            }
            // The id captured in AppConstants is sent to the page's callback function on the
            // posted Runnable.
            BaseAppApplication.post(() -> {
                if(activity instanceof BrowserActivity) {
                    ((BrowserActivity)activity).invokeJsCallback(fun, AppConstants.registrationId);
                }
            });
            WebSocketService.startWebSocket(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores tracking settings only when both keys are present. Example: {"trackSwitch":true}
     * alone still writes false and 5, overwriting whatever was stored before.
     */
    @JavascriptInterface
    public void orderTrackRuleInfoSet(String data) {
        try {
            JSONObject request = new JSONObject(data);
            JSONObject object=request.getJSONObject("params");
            boolean trackSwitch=false;
            int trackRate=5;
            if(object.has("trackSwitch")&&object.has("trackRate")){
                trackSwitch=object.getBoolean("trackSwitch");
                trackRate=object.getInt("trackRate");
            }
            AppPrefs.getInstance().getStore().putBoolean("trackSwitch", trackSwitch);
            AppPrefs.getInstance().getStore().putInt("trackRate", trackRate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one boolean per order under a key combining order number, current user id and
     * "recordStatus". Example: orderNo "A1" for user "7" writes "A17recordStatus".
     */
    @JavascriptInterface
    public void setReCordPow(String data) {
        String clientid=UserSession.getUserId();
        try {
            JSONObject request = new JSONObject(data);
            JSONObject object=request.getJSONObject("params");
            JSONArray array=new JSONArray();
            if(object.has("reTypeList")){
                array=object.getJSONArray("reTypeList");
                // Entries are written one by one, so a malformed entry stops the loop and leaves
                // the earlier ones saved.
                for(int i=0;i<array.length();i++){
                    JSONObject json=array.getJSONObject(i);
                    AppPrefs.getInstance().getStore().putBoolean(json.getString("orderNo")+clientid+"recordStatus", json.getBoolean("reType"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the single tracked order id; the timestamp set kept by workOrderInfoListSet is
     * untouched.
     */
    @JavascriptInterface
    public void workOrderInfoClear(String data) {
        AppPrefs.getInstance().getStore().remove("trackOrderId");
    }
    /**
     * A missing "orderId" stores "", which keeps the key present rather than removing it as
     * workOrderInfoClear does.
     */
    @JavascriptInterface
    public void workOrderInfoSet(String data) {
        try {
            JSONObject request = new JSONObject(data);
            JSONObject object=request.getJSONObject("params");
            String orderId="";
            if(object.has("orderId")){
                orderId=object.getString("orderId");
            }
            AppPrefs.getInstance().getStore().putString("trackOrderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the same single key as workOrderInfoClear; despite its name, the waitno set and the
     * timestamps remain.
     */
    @JavascriptInterface
    public void workOrderInfoListClear(String data) {
        AppPrefs.getInstance().getStore().remove("trackOrderId");
    }

    /**
     * Replaces the user's tracked order set with the orders from the page that started within the
     * last 24 hours, then starts MyLocalService.
     */
    @JavascriptInterface
    public void workOrderInfoListSet(String data) {
        try {
            JSONObject request = new JSONObject(data);
            JSONObject object=request.getJSONObject("params");
            JSONArray array=new JSONArray();
            if(object.has("orderList")){
                array=object.getJSONArray("orderList");
            }
            String clientid=UserSession.getUserId();
            // For users other than "43" with a non-empty id and at least one order, the microphone
            // and storage flow of recordAuth is started first.
            if(!clientid.isEmpty()&&array.length()>0&&!clientid.equals("43")){
                recordAuth("");
            }
            // Every order remembered from the previous call loses its timestamp key and its
            // recordStatus key, so stale entries do not survive this refresh, including flags
            // written by setReCordPow.
            Set<String> waitnoSet = AppPrefs.getInstance().getStore().getStringSet("waitnoSet"+clientid, new HashSet<>());
            for(String stringObjectEntry:waitnoSet){
                AppPrefs.getInstance().getStore().remove(stringObjectEntry);
                AppPrefs.getInstance().getStore().remove(stringObjectEntry+clientid+ "recordStatus");
            }
            Set<String> waitnoList = new HashSet<>();
            for(int i=0;i<array.length();i++){
                JSONObject json=array.getJSONObject(i);
                String orderNo=json.getString("orderNo");
                // actualBeginTime is read with the pattern yyyy-MM-dd HH:mm:ss; a missing field
                // throws and abandons the whole update after the old entries were already removed.
                long time=DeviceInfo.parseTimeMillis(array.getJSONObject(i).getString("actualBeginTime"),"yyyy-MM-dd HH:mm:ss");
                // The window is 86,400,000 ms. Example: an order begun 3 hours ago is kept and one
                // begun 25 hours ago is dropped; a future start gives a negative difference and is
                // also kept.
                if(System.currentTimeMillis()-time<24*60*60*1000L){
                    waitnoList.add(orderNo);
                    AppPrefs.getInstance().getStore().putLong(orderNo, time);
                }
            }
            // The new set replaces the old one outright; an absent or empty "orderList" stores an
            // empty set and the service is still started.
            AppPrefs.getInstance().getStore().putStringSet("waitnoSet"+clientid, waitnoList);
            MyLocalService.start(activity);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks BrowserActivity to enable Bluetooth after a 100 ms delay, printing and dropping any
     * exception thrown by it.
     */
    @JavascriptInterface
    public void openBluetooth(String data) {
        BaseAppApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(activity instanceof BrowserActivity)
                    try {
                        ((BrowserActivity) activity).requestBluetoothEnable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        },100);

    }
    /**
     * Same denial handling as startRecord, but a grant leads to BrowserActivity's storage request
     * instead of recording. workOrderInfoListSet also calls this directly with an empty string.
     */
    @JavascriptInterface
    public void recordAuth(String data) {
        Permissions.with(activity).permission(Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {

            @Override
            public void onDenied(List<String> permission,boolean doNotAskAgain) {
                if (activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).resetRecordError();
                }
                // Denied-list shape decides the toast exactly as in startRecord, and these cases
                // return without the settings dialog.
                if(permission.size()==1&&Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission.get(0))){
                    if(!doNotAskAgain){
                        Toaster.show(R.string.common_permission_fail_4);
                    }
                    return;
                }else if(permission.size()==2&& permission.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    if(!doNotAskAgain){
                        Toaster.show(R.string.common_permission_fail_2);
                    }
                    return;
                }else if(permission.size()==3&& permission.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    if(!doNotAskAgain){
                        Toaster.show(R.string.common_permission_fail_2);
                    }
                    return;
                }
                if(doNotAskAgain){
                    showPermissionDialog(permission);
                }


            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Runs after any grant, full or partial.
                if(activity instanceof BrowserActivity)
                    ((BrowserActivity) activity).requestStorageAccess();
            }
        });

    }
    /**
     * Removes the tracking token written by tokenInfoSet; the saved login is left alone.
     */
    @JavascriptInterface
    public void tokenInfoClear(String data) {
        AppPrefs.getInstance().getStore().remove("trackToken");
    }

    /**
     * Requests location, then storage and microphone, and only after both grants adds the page's
     * work orders to the user's tracked set before starting MyLocalService.
     */
    @JavascriptInterface
    public void waitLocCall(String data) {
        Permissions.with(activity).permission(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_BACKGROUND_LOCATION).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The second request starts only from the first one's grant callback, so a
                // location denial stops the chain and nothing is stored.
                Permissions.with(activity).permission(PermissionSets.Group.STORAGE).permission(Manifest.permission.RECORD_AUDIO).request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        String clientid= UserSession.getUserId();
                        try {
                            JSONObject json=new JSONObject(data);
                            String fun=json.getString("fun");
                            // "data" is a JSON array encoded as a string, so it is read as a
                            // string and parsed again. "fun" is required but not otherwise used.
                            JSONArray array=new JSONArray(json.getString("data"));
                            Set<String> waitnoSet =  AppPrefs.getInstance().getStore().getStringSet("waitnoSet"+clientid, new HashSet<>());
                            for(int i=0;i<array.length();i++){
                                JSONObject json2=array.getJSONObject(i);
                                String workNo=json2.getString("workNo");
                                // An order with "waiterId" is added only when it equals the
                                // current user id; an order without the key is always added. Each
                                // added order stores its "time" under the work number.
                                if(json2.has("waiterId")){
                                    if(clientid.equals(json2.getString("waiterId"))){
                                        long time=DeviceInfo.parseTimeMillis(array.getJSONObject(i).getString("time"),"yyyy-MM-dd HH:mm:ss");

                                        waitnoSet.add(workNo);
                                        AppPrefs.getInstance().getStore().putLong(workNo, time);
                                    }
                                }else{
                                    long time=DeviceInfo.parseTimeMillis(array.getJSONObject(i).getString("time"),"yyyy-MM-dd HH:mm:ss");

                                    waitnoSet.add(workNo);
                                    AppPrefs.getInstance().getStore().putLong(workNo, time);
                                }
                            }
                            // Unlike workOrderInfoListSet, this merges into the existing set and
                            // applies no 24-hour filter.
                            AppPrefs.getInstance().getStore().putStringSet("waitnoSet"+clientid, waitnoSet);
                            MyLocalService.start(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the first work order of the page's list from the tracked set and its timestamp key,
     * then posts an EventBus message with code 3002.
     */
    @JavascriptInterface
    public void waitOutCall(String data) {
        String clientid= UserSession.getUserId();
        Set<String> waitnoSet = AppPrefs.getInstance().getStore().getStringSet("waitnoSet"+clientid, new HashSet<>());
        try {
            JSONObject json=new JSONObject(data);
            String fun=json.getString("fun");
            JSONArray array=new JSONArray(json.getString("data"));
            // Only element 0 is used; additional elements are ignored, and an empty array throws
            // before anything changes.
            JSONObject obj=array.getJSONObject(0);
            String workNo=obj.getString("workNo");
            waitnoSet.remove(workNo);
            AppPrefs.getInstance().getStore().remove(workNo);
            AppPrefs.getInstance().getStore().putStringSet("waitnoSet"+clientid, waitnoSet);
            // The message is posted only after the set has been saved, so subscribers see the
            // updated set.
            EventBus.getDefault()
                    .post(MessageWrap
                            .regsit(3002, "工单签出"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses one device entry like getBleLocation, builds a byte frame for its command, and
     * passes it to BrowserActivity both to record and to send. Any exception, such as a selected
     * entry lacking "command", is caught at the end and nothing is sent.
     */
    @JavascriptInterface
    public void bleSendData(String bleLists) {
        JSONObject request = null;
        try {
            request = new JSONObject(bleLists);

            JSONArray array = null;
            if(activity instanceof BrowserActivity){
                List<Map> mapList=new ArrayList<>();
                // cmd starts at 5 and takes the "command" of each entry read up to the chosen one.
                // Example: entries with commands 4 then 3, where the second matches, leave cmd 3;
                // if no entry has a command it stays 5 and the single 0xd1 byte is sent instead.
                int cmd=5;
                if (request.has("newNo")) {
                    array = request.getJSONArray("newNo");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        if (jObj != null && jObj.has("bleNo")) {
                            map.put("bleNo", jObj.getString("bleNo").toUpperCase());
                        }
                        if (jObj != null && jObj.has("deviceType")) {
                            map.put("deviceType", jObj.getInt("deviceType"));
                        }
                        if (jObj != null && jObj.has("need")) {
                            map.put("need", jObj.getInt("need"));

                        }
                        if (jObj != null && jObj.has("command")) {
                            map.put("command", jObj.getInt("command"));
                            cmd=jObj.getInt("command");
                        }
                        if (jObj != null && jObj.has("careId")) {
                            map.put("careId", jObj.getString("careId"));

                        }else{
                            map.put("careId", "");
                        }
                        if (jObj != null && jObj.has("expireTime")) {
                            map.put("expireTime", jObj.getInt("expireTime"));
                        }else{
                            map.put("expireTime", 7200);
                        }
                        // Same choice as getBleLocation: the first entry with deviceType 2 and
                        // need 1 wins and ends the loop.
                        if(Objects.equals(map.get("deviceType"), 2)&&Objects.equals(map.get("need"), 1)){
                            mapList.add(map);
                            break;
                        }
                    }
                }
                Map mapItem=null;
                // With no matching entry mapItem stays null and none of the four branches below
                // runs.
                if(mapList.size()>0){
                    mapItem=mapList.get(0);
                }
                //开启护理
             if(mapItem!=null&&mapItem.get("command").equals(3)&&!mapItem.get("careId").toString().equals("")){
                 // Command 3 with a non-empty careId fills a zeroed 50-byte frame: the header
                 // byte, then the ID bytes from position 1, then the current time in seconds, the
                 // expiry, the command bytes and the careId bytes, each starting where the
                 // previous one ended.
                 byte[] frame = new byte[50];
                 byte frameHead[] = HexUtils.parseHex("d1");
                 frame[0] = frameHead[0];

                 byte ID[] = HexUtils.parseHex(HexUtils.intToHex(22));
                 for (int i = 0; i < ID.length; i++){
                     frame[1+i] = ID[i];
                 }
                 // index always holds the next free position in the frame.
                 int index=ID.length+1;
                 // The time is seconds since the epoch, converted from currentTimeMillis before
                 // encoding.
                 byte time[] = HexUtils.toBytes(HexUtils.fromLong(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
                 for (int i = 0; i < time.length; i++) {
                     frame[i+index] = time[i];
                 }
                 index=index+time.length;
                 // The stored expiry is an Integer, either from the page or the 7200 default, so
                 // this cast holds for maps built above.
                 byte expireTime[] = HexUtils.toBytes(HexUtils.fromLong(((Integer) mapItem.get("expireTime")).intValue()));

                 for (int i = 0; i < expireTime.length; i++) {
                     frame[i+index] = expireTime[i];
                 }
                 index=index+expireTime.length;
                 byte[] command = HexUtils.parseHex(HexUtils.intToHex(30));
                 for (int i = 0; i < command.length; i++){
                     frame[i+index] = command[i];
                 }
                 index=index+command.length;
                 byte[] careId = HexUtils.toBytes(HexUtils.fromText(mapItem.get("careId").toString()));
                 for (int i = 0; i < careId.length; i++){
                     frame[i+index] = careId[i];
                 }
                 index=index+careId.length;
                 // frame[1] is overwritten with index-1, the count of bytes written after the
                 // header. Bytes past index remain zero in the 50-byte array.
                 byte len[]=HexUtils.parseHex(HexUtils.intToHex(index-1));
                 frame[1] = len[0];
                 frame.toString();
                 HexUtils.describe(HexUtils.packFrame(frame));

                // Sent in place of the full frame when cmd is still 5; the full frame is still
                // passed to writeBleData either way.
                byte[] singleByteFrame=new byte[1];
                singleByteFrame[0]=(byte)0xd1;

                 ((BrowserActivity)activity).writeBleData("开启护理",mapItem.get("careId").toString(),HexUtils.packFrame(frame));


                 ((BrowserActivity)activity).sendBleData(cmd!=5?HexUtils.packFrame(frame):singleByteFrame,mapList);

             //设备安装
             }if(mapItem!=null&&mapItem.get("command").equals(1)&&!mapItem.get("careId").toString().equals("")){
                 // Command 1 uses header 0xd3 followed by the ID bytes and a single command byte
                 // encoding 1; frame[1] again becomes the count of bytes after the header.
                 byte[] frame = new byte[50];
                 byte frameHead[] = HexUtils.parseHex("d3");
                 frame[0] = frameHead[0];

                 byte ID[] = HexUtils.parseHex(HexUtils.intToHex(22));
                 for (int i = 0; i < ID.length; i++){
                     frame[1+i] = ID[i];
                 }
                 int index=ID.length+1;
                 byte[] command = HexUtils.parseHex(HexUtils.intToHex(1));
                 for (int i = 0; i < command.length; i++){
                     frame[i+index] = command[i];
                 }
                 index=index+command.length;
                 byte len[]=HexUtils.parseHex(HexUtils.intToHex(index-1));
                 frame[1] = len[0];
                 frame.toString();
                 HexUtils.describe(HexUtils.packFrame(frame));

                 byte[] singleByteFrame=new byte[1];
                 singleByteFrame[0]=(byte)0xd1;

                 ((BrowserActivity)activity).writeBleData("床头安装",mapItem.get("careId").toString(),HexUtils.packFrame(frame));


                 ((BrowserActivity)activity).sendBleData(cmd!=5?HexUtils.packFrame(frame):singleByteFrame,mapList);

             //设备安装2
             }if(mapItem!=null&&mapItem.get("command").equals(2)&&!mapItem.get("careId").toString().equals("")){
                 // Command 2 builds the same layout as command 1 with 2 as the command byte and a
                 // different label for writeBleData.
                 byte[] frame = new byte[50];
                 byte frameHead[] = HexUtils.parseHex("d3");
                 frame[0] = frameHead[0];
                 byte ID[] = HexUtils.parseHex(HexUtils.intToHex(22));
                 for (int i = 0; i < ID.length; i++){
                     frame[1+i] = ID[i];
                 }
                 int index=1+ID.length;
                 byte[] command = HexUtils.parseHex(HexUtils.intToHex(2));
                 for (int i = 0; i < command.length; i++){
                     frame[i+index] = command[i];
                 }
                 index=index+command.length;
                 byte len[]=HexUtils.parseHex(HexUtils.intToHex(index-1));
                 frame[1] = len[0];
                 frame.toString();
                 HexUtils.describe(HexUtils.packFrame(frame));
                 byte[] singleByteFrame=new byte[1];
                 singleByteFrame[0]=(byte)0xd1;
                 ((BrowserActivity)activity).writeBleData("支架安装",mapItem.get("careId").toString(),HexUtils.packFrame(frame));
                 ((BrowserActivity)activity).sendBleData(cmd!=5?HexUtils.packFrame(frame):singleByteFrame,mapList);
             //关闭护理
             }if(mapItem!=null&&mapItem.get("command").equals(4)&&!mapItem.get("careId").toString().equals("")){
                 // Command 4 writes only the 0xd2 header; frame[1] and the rest of the 50 bytes
                 // stay zero.
                 byte[] frame = new byte[50];
                 byte frameHead[] = HexUtils.parseHex("d2");
                 frame[0] = frameHead[0];
                 frame.toString();
                 HexUtils.describe(HexUtils.packFrame(frame));
                 byte[] singleByteFrame=new byte[1];
                 singleByteFrame[0]=(byte)0xd1;
                 ((BrowserActivity)activity).writeBleData("关闭护理",mapItem.get("careId").toString(),HexUtils.packFrame(frame));
                 ((BrowserActivity)activity).sendBleData(cmd!=5?HexUtils.packFrame(frame):singleByteFrame,mapList);
             }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the string under "data" in ThirdWebActivity. A missing key or malformed JSON is
     * ignored with no message.
     */
    @JavascriptInterface
    public void openThirdUrl(String data) {
        try {
            JSONObject request = new JSONObject(data);
            String url= request.getString("data");
            ThirdWebActivity.start(activity,url);
        } catch (JSONException e) {
        }


    }
    /**
     * Opens a geo: URI at the first point in the page's list, labelled with its "desc" or a
     * default label. When no app can handle it, a dialog offers the app-store listing named in the
     * market URI.
     */
    @JavascriptInterface
    public void gotoMap(String data) {
        try {
            JSONObject request = new JSONObject(data);
            if (request.has("data")) {
                String info=request.getString("data");
                // "data" is a string holding a JSON array; latitude and longitude are read as
                // strings and inserted into the URI as they are.
                JSONArray arraySub = new JSONArray(info);
                JSONObject object=arraySub.getJSONObject(0);
                String latitude=object.getString("latitude");//纬度
                String longitude=object.getString("longitude");//经度
                String  addr="地址";
                if(object.has("desc")){
                    addr=object.getString("desc");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("geo:"+latitude+","+longitude+"?q="+addr));
                activity.startActivity(intent);
            }
        }catch (ActivityNotFoundException e){
            // Reached only through ActivityNotFoundException from startActivity above; JSON errors
            // go to the next catch instead.
            new MessageDialog.Builder(activity).setTitle("提示").setMessage("本机没有安装高德地图，请前往应用市场下载！").setConfirm("前往下载").setCancel("暂不").setListener(new MessageDialog.OnListener() {
                @Override
                public void onCancel(AppDialog dialog) {
                }

                @Override
                public void onConfirm(AppDialog dialog) {
                    Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                }
            }).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Permissions refused for good: offers the app's settings page, where they can be granted. */
    private void showPermissionDialog(List<String> permissions) {
        new MessageDialog.Builder(activity).setTitle("提示").setMessage(context.getString(R.string.common_permission_fail_2)).setConfirm("去设置").setCancel(context.getString(R.string.common_cancel)).setListener(new MessageDialog.OnListener() {
            @Override
            public void onConfirm(AppDialog dialog) {
                // The package: URI is built from getPackageName, so it opens the details page of
                // whichever build is installed.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                activity.startActivity(intent);
            }
        }).show();
    }

    /**
     * Shows a buttonless notice at the top of the screen stating what the coming permission is
     * used for. It is not tied to the permission result and stays until the user dismisses it.
     */
    public void showAutoDialog(String message) {

        AlertDialog dlg = new AlertDialog.Builder(activity).create();
        // The window is available because create() was called above; gravity must be set before
        // show for the top placement to apply.
        dlg.getWindow().setGravity(Gravity.TOP);
        dlg.setTitle("提示");
        dlg.setMessage("本权限获取用于："+message);

        dlg.show();
    }
}
