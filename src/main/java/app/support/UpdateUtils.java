/*
 * Checks a server for a newer build and, if one is found, downloads and installs it.
 * checkForUpdate reads a JSON reply with "version" and "loadurl". A version above the installed
 * code starts a download into the public Downloads folder as Update_v<version>.apk. When the
 * download completes, the file is installed only if its package name matches this app and its
 * signature set equals the installed app's; otherwise it is deleted. Installation hands the file
 * to the system installer through an ACTION_VIEW intent.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.core.main.config.AppConstants;
import app.net.http.HttpCallback;
import app.net.http.HttpUtil;

import com.hjq.http.HttpRequests;
import com.hjq.http.listener.DownloadListener;
import com.hjq.http.model.HttpMethod;
import com.dorvotro.base.BaseActivity;
import com.dorvotro.yuxin.AppApplication;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
    public static void startApkDownload(BaseActivity activity,int version,String apkUrl) {
        downloadApk(activity,version,apkUrl);
    }
    /**
     * 下载 APK 文件
     * @param activity 上下文
     * @param version 新版本值
     * @param apkUrl 下载链接
     */
    public static void downloadApk(BaseActivity activity,int version,String apkUrl) {
        // 创建下载文件
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Update_v"+version+".apk");
        DownloadListener listener = new DownloadListener() {

            // 下载进度（未使用）
            @Override
            public void onProgress(File apkFile, int progress) {
                String progressText = progress + "%";
            }

            // 下载完成后安装
            @Override
            public void onComplete(File apkFile) {
                // The check runs before installing, so a file signed by any other set of keys
                // never reaches the installer.
                if (hasSameSignerAsApp(downloadDir)) {
                    installDownloadedApk(downloadDir);
                } else {
                    downloadDir.delete();
                }
            }

            // On failure, the partly written file is deleted from the Downloads folder.
            @Override
            public void onError(File apkFile, Exception e) {
                // 下载失败，清除文件
                apkFile.delete();
            }

            @Override
            public void onStart(File apkFile) {
            }

            @Override
            public void onEnd(File apkFile) {
            }
        };
        // 发起下载
        HttpRequests.download(activity).method(HttpMethod.GET).file(downloadDir).url(apkUrl).listener(listener).start();
    }

    /**
     * 安装下载的 APK 文件
     * @param apkFile APK 文件对象
     */
    public static void installDownloadedApk(File apkFile) {
        installApk(apkFile);
    }

    private static boolean hasSameSignerAsApp(File apkFile) {
        try {
            Context context = AppApplication.getInstance().getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An archive the package manager cannot parse yields null and is rejected, as is an
            // archive for a different package.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Signatures are compared as sets, so signer order and duplicates do not matter;
            // Signature equality compares the encoded bytes.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup counts as a mismatch, so the downloaded file is deleted.
            return false;
        }
    }

    /**
     * 检查版本更新
     * @param activity 上下文
     */
    public static void checkForUpdate(BaseActivity activity) {
        HttpUtil.httpGet(AppConstants.UPDATE_URL,new HttpCallback() {
            @Override
            public void onSuccess(String resp) {
                JSONObject json = null;
                try {
                    json = new JSONObject(resp);
                    int version = json.getInt("version");
                    // Only a strictly greater version triggers a download; equal or older builds
                    // are left alone.
                    if (version > AppConfig.getVersionCode()) {
                        startApkDownload(activity,json.getInt("version"),json.getString("loadurl"));
                    }
                } catch (JSONException e) {
                    // A missing key or a malformed reply lands here, so the error is printed and
                    // no update starts.
                    e.printStackTrace();
                }
            }

            // Request errors are ignored and no retry is made.
            @Override
            public void onError(String message, int code) {

            }
        });
    }

    /**
     * 安装 APK 文件
     * @param apkFile APK 文件对象
     */
    public static void installApk(File apkFile) {
        Context context = AppApplication.getInstance().getContext();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, AppConfig.getPackageName()+".FileProvider", apkFile);
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Required because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
