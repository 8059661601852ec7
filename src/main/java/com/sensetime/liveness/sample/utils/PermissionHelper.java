/*
 * Requests Android runtime permissions for an activity and reports the outcome to an
 * OnPermissionListener. requestPermission stores the request code. It then calls
 * onPermissionSuccess at once when everything is already granted or the API level is below 23;
 * otherwise it asks the system for the permissions still needed. The activity must forward its own
 * onRequestPermissionsResult to this helper's method, which checks the code against the stored one
 * before calling the listener. Only the most recent request code is kept, so a second request
 * replaces the first.
 */
package com.sensetime.liveness.sample.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Predefined permission groups whose arrays callers pass to requestPermission; CAMERA also
     * includes READ_EXTERNAL_STORAGE.
     */
    public enum Permissions {
        STORAGE(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}),
        CAMERA(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}),
        ;
        public String[] permissions;
        Permissions(String[] permissions) {
            this.permissions = permissions;
        }
    }

    public Activity mActivity;
    public OnPermissionListener mPermissionListener;
    public int mRequestCode;

    public PermissionHelper(Activity activity, OnPermissionListener listener) {
        mActivity = activity;
        mPermissionListener = listener;
    }

    /**
     * A permission is listed if it is not granted, or if the system says a rationale should be
     * shown for it. Only this subset is passed to requestPermissions.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) !=
                    PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * An empty result array (the request was interrupted or cancelled) counts as refused.
     */
    private boolean verifyPermissions(@NonNull int[] grantResults) {
        // Any single refusal decides the result; for example {GRANTED, DENIED} returns false at
        // the second entry.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Stops at the first permission that is not granted. For CAMERA with storage granted but
     * camera not, it returns false.
     */
    private boolean checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        //6.0才用动态权限
        for (String permission : permissions) {
            if (ContextCompat
                    .checkSelfPermission(mActivity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results carrying another request code, or arriving while there is no listener, are
        // ignored.
        if (mPermissionListener != null && requestCode == mRequestCode) {
            if (verifyPermissions(grantResults)) {
                mPermissionListener.onPermissionSuccess(requestCode);
            } else {
                mPermissionListener.onPermissionFail(requestCode);
            }
        }
    }

    public void requestPermission(String[] permissions, int requestCode) {
        // Stored before branching so the later system callback can be matched against it.
        mRequestCode = requestCode;
        if (checkPermissions(permissions)) {
            if (mPermissionListener != null) {
                mPermissionListener.onPermissionSuccess(requestCode);
            }
        } else {
            //未授权，申请授权
            List<String> deniedList = getDeniedPermissions(permissions);
            String[] deniedPermissions = new String[deniedList.size()];
            deniedList.toArray(deniedPermissions);
            ActivityCompat
                    .requestPermissions(mActivity, deniedPermissions, requestCode);
        }
    }

    public interface OnPermissionListener {

        void onPermissionSuccess(int requestCode);

        void onPermissionFail(int requestCode);
    }
}
