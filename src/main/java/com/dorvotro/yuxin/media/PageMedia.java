/*
 * Bridges the page's media requests and the screens that answer them. The open methods remember
 * the page function and size limit, then start a picker. onActivityResult, which has to be given
 * the activity's results, routes each request code to the matching reply. Chosen files and videos
 * are read through the content resolver, checked against a limit in megabytes, and then
 * base64-encoded or uploaded. Voice recording goes through the storage permission, startRecording
 * and endRecording, sharing the recorder and recording fields; failures go to the activity's
 * resetRecordError.
 */
package com.dorvotro.yuxin.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.dorvotro.yuxin.ui.activity.BrowserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.http.HttpUtil;
import app.support.ImageUtils;
import common.helper.permission.PermissionSets;
import common.helper.permission.Permissions;
import common.kit.base.PermissionCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The main screen's photos, videos, files and voice recordings for the page: starts the screens
 * and pickers, and hands what comes back to the page's functions. Answers with more than one
 * outcome are JSON: {"code":1,...} on success, {"code":0,"msg":...} otherwise.
 */
public final class PageMedia {

    /**
     * Request codes matched in onActivityResult. Of these, only the file and video pickers are
     * started by this class.
     */
    public static final int REQUEST_QR = 11002;
    public static final int REQUEST_CAMERA = 11003;
    public static final int REQUEST_ALBUM = 11004;
    public static final int REQUEST_FILE = 11010;
    public static final int REQUEST_VIDEO = 11011;

    /**
     * Extras read from the results: a photo path, a video path and the scanned text.
     */
    public static final String EXTRA_PHOTO = "photo";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_QR = "result";

    private final BrowserActivity activity;
    /**
     * The function and megabyte limit of the latest file chooser. A second chooser opened before
     * the first returns overwrites them.
     */
    private String fileFun;
    private long fileMax;
    private String videoFun;
    private long videoMax;
    /**
     * Non-null while recording. startRecording sets it, and endRecording or resetRecordError
     * releases it.
     */
    public MediaRecorder recorder;
    public File recording;

    public PageMedia(BrowserActivity activity) {
        this.activity = activity;
    }

    public void openFileChooser(String fun, boolean multiple, long maxSize, ArrayList<String> types) {
        fileFun = fun;
        fileMax = maxSize;
        // Every type is allowed unless an extension below maps to a known MIME type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        List<String> mimeTypes = new ArrayList<>();
        for (String type : types) {
            // Extensions are lower-cased before lookup, and ones MimeTypeMap does not know are
            // dropped. For example, ["PDF","xyz"] leaves only application/pdf.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
            if (mime != null) {
                mimeTypes.add(mime);
            }
        }
        if (!mimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(intent, REQUEST_FILE);
    }

    public void cancelFileChooser(String fun) {
        activity.invokeJsCallback(fun, failure("cancel"));
    }

    public void openVideoChooser(String fun, long maxSize) {
        videoFun = fun;
        videoMax = maxSize;
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO);
    }

    /** Hands the results of the media screens and pickers to the page; other request codes pass. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data counts as cancelled.
        boolean ok = resultCode == Activity.RESULT_OK && data != null;
        switch (requestCode) {
            case REQUEST_QR:
                if (ok) {
                    // A failed or cancelled scan sends nothing to the page.
                    activity.invokeJsCallback("scanQrCodeCallback", data.getStringExtra(EXTRA_QR));
                }
                break;
            case REQUEST_CAMERA:
            case REQUEST_ALBUM:
                // A video path wins over a photo. A video is uploaded and the page gets its key; a
                // photo is passed as base64.
                if (ok && data.hasExtra(EXTRA_VIDEO)) {
                    upload(data.getStringExtra(EXTRA_VIDEO), "cameraVideoCallback");
                } else if (ok) {
                    activity.invokeJsCallback("cameraCallback", ImageUtils.loadFileToBase64(data.getStringExtra(EXTRA_PHOTO)));
                }
                break;
            case REQUEST_FILE:
                if (ok) {
                    activity.invokeJsCallback(fileFun, readFiles(data));
                } else {
                    // Cancellations and results without data both answer with
                    // {"code":0,"msg":"cancel"}.
                    cancelFileChooser(fileFun);
                }
                break;
            case REQUEST_VIDEO:
                if (ok && data.getData() != null) {
                    chosenVideo(data.getData());
                } else {
                    activity.invokeJsCallback(videoFun, failure("cancel"));
                }
                break;
            default:
                break;
        }
    }

    private String readFiles(Intent data) {
        // Multiple picks arrive in ClipData. A single pick may only set the data URI, which is
        // then used instead.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            JSONArray files = new JSONArray();
            for (Uri uri : uris) {
                byte[] bytes = read(activity, uri);
                // fileMax is in megabytes: with 5, the limit is 5 × 1024 × 1024 = 5,242,880 bytes.
                // Each file is read whole before it is checked, and one oversize file fails the
                // whole answer.
                if (bytes.length > fileMax * 1024 * 1024) {
                    return failure("文件大小超过" + fileMax + "M");
                }
                files.put(new JSONObject()
                        .put("name", displayName(uri))
                        .put("size", bytes.length)
                        .put("type", activity.getContentResolver().getType(uri))
                        .put("base64", Base64.encodeToString(bytes, Base64.NO_WRAP)));
            }
            // Success looks like {"code":1,"files":[{name,size,type,base64}]}; with no URIs the
            // list is empty.
            return new JSONObject().put("code", 1).put("files", files).toString();
        } catch (IOException | JSONException e) {
            // Any unreadable file turns the whole answer into a failure.
            return failure("读取文件失败");
        }
    }

    private void chosenVideo(Uri uri) {
        String path;
        try {
            // The cache copy is always named .mp4 after the current time, whatever the source
            // type.
            path = copyToCache(activity, uri, "VID_" + System.currentTimeMillis() + ".mp4");
        } catch (IOException e) {
            activity.invokeJsCallback(videoFun, failure("读取视频失败"));
            return;
        }
        // The size is checked on the copy; videoMax is in megabytes, like fileMax.
        if (new File(path).length() > videoMax * 1024 * 1024) {
            activity.invokeJsCallback(videoFun, failure("视频大小超过" + videoMax + "M"));
            return;
        }
        upload(path, videoFun);
    }

    private void upload(String path, String fun) {
        HttpUtil.uploadVideo(path, new HttpUtil.UploadCallback() {
            @Override
            public void onSuccess(String filename) {
                // The page gets {"code":1,"key":<filename returned by the upload>}.
                activity.invokeJsCallback(fun, success("key", filename));
            }

            @Override
            public void onFailure() {
                activity.invokeJsCallback(fun, failure("上传失败"));
            }
        });
    }

    /** Records the voice to a file once storage is granted; the page's startRecordCallback gets the start. */
    public void ensureStorageAndRecord() {
        withStorage(this::startRecording);
    }

    /** Runs granted once storage is granted; a refusal resets the recording. */
    private void withStorage(Runnable granted) {
        Permissions.with(activity).permission(PermissionSets.Group.STORAGE).request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    granted.run();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                activity.resetRecordError();
            }
        });
    }

    private void startRecording() {
        // A start while already recording is ignored, and the page gets no second
        // startRecordCallback.
        if (recorder != null) {
            return;
        }
        recording = new File(activity.getCacheDir(), "Rec_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, format, encoder and output file set in this order
            // before prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getPath());
            recorder.prepare();
            recorder.start();
            activity.invokeJsCallback("startRecordCallback", success(null, null));
        } catch (IOException | RuntimeException e) {
            activity.resetRecordError();
        }
    }

    /** Asks for storage ahead of recording; a refusal resets the recording. */
    public void requestStorageAccess() {
        withStorage(() -> {
        });
    }

    /** Stops the recording and uploads it; the page's endRecordCallback gets the server's answer. */
    public void endRecording() {
        if (recorder == null) {
            activity.invokeJsCallback("endRecordCallback", failure("未在录音"));
            return;
        }
        try {
            // stop throws when nothing valid was recorded, for example when stopped right after
            // start. The recording is then dropped through resetRecordError.
            recorder.stop();
        } catch (RuntimeException e) {
            activity.resetRecordError();
            return;
        }
        recorder.release();
        // Cleared before the upload, so a new recording can start while this one uploads. The
        // recording field still names the uploaded file.
        recorder = null;
        HttpUtil.uploadFileMultipart(recording.getPath(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.invokeJsCallback("endRecordCallback", failure("上传失败"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is passed to the page unchanged, whatever its status code.
                activity.invokeJsCallback("endRecordCallback", response.body().string());
            }
        });
    }

    /** Drops a failed or refused recording and tells the page through startRecordCallback. */
    public void resetRecordError() {
        // Releases without calling stop, so a recorder that only half started is freed too.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (recording != null) {
            // The partial file is deleted before the page is told of the failure.
            recording.delete();
            recording = null;
        }
        activity.invokeJsCallback("startRecordCallback", failure("录音失败"));
    }

    /** Copies the content at uri to a file of that name in the cache directory and returns its path. */
    public static String copyToCache(Context context, Uri uri, String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // The whole content is held in memory while it is written out.
            out.write(read(context, uri));
        }
        return file.getPath();
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("no content: " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Uses the first row's display name. If there is no row, or the query throws, the
            // URI's last path segment is used instead.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return uri.getLastPathSegment();
    }

    private static String success(String key, String value) {
        try {
            JSONObject json = new JSONObject().put("code", 1);
            // With a null key the answer is just {"code":1}, which is what startRecordCallback
            // receives.
            if (key != null) {
                json.put(key, value);
            }
            return json.toString();
        } catch (JSONException e) {
            return "{\"code\":1}";
        }
    }

    private static String failure(String msg) {
        try {
            return new JSONObject().put("code", 0).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"code\":0}";
        }
    }
}
