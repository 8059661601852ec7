/*
 * Runs the app's HTTP and object-storage traffic: GETs and JSON POSTs that report through
 * HttpCallback, a multipart upload that hands OkHttp's own Callback to the caller, and OSS uploads
 * that report the stored object key through UploadCallback. The GET and JSON POST methods do their
 * work inside a TaskExecutor task and pass results to BaseAppApplication.runOnUiThread, while the
 * upload methods start asynchronous calls straight from the caller's thread. Authenticated
 * requests read a token from AppPrefs' SharedPreferences at send time, and both OSS uploads share
 * credentialProvider, which fetches temporary credentials from the server using the work token.
 * Each request method builds a fresh OkHttpClient or OSSClient.
 */
package app.net.http;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.tencent.smtt.utils.Md5Utils;
import com.dorvotro.base.app.BaseAppApplication;
import com.dorvotro.yuxin.AppApplication;

import app.core.prefs.AppPrefs;
import app.core.main.config.AppConstants;
import app.core.common.thread.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Shared by every OSSClient built in uploadVideo and uploadAudio; the OSS SDK calls
     * getFederationToken when it needs credentials, so the token request below runs synchronously
     * on whatever thread the SDK uses.
     */
    public static OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
        @Override
        public OSSFederationToken getFederationToken() {
            try {
                SharedPreferences sp = AppPrefs.getInstance().getPreferences();
                // A missing work token falls back to an empty string, which is still sent as the
                // token header.
                String token = sp.getString("worktoken", "");

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(AppConstants.STS_TOKEN_URL)
                        .addHeader("token", token)
                        .build();
                Call call = client.newCall(request);//创建一个调取call对象
                // execute() blocks until the response arrives; the client is default-configured,
                // so OkHttp's default timeouts apply.
                Response response = call.execute();//同步方法，发起请求
                String result = response.body().string();

                // Expects a body shaped like
                // {"data":{"accessKeyId","accessKeySecret","securityToken","expiration"}}; any
                // missing key throws JSONException.
                JSONObject root = new JSONObject(result);
                JSONObject data = root.getJSONObject("data");
                String accessKeyId = data.getString("accessKeyId");
                String accessKeySecret = data.getString("accessKeySecret");
                String securityToken = data.getString("securityToken");
                String expiration = data.getString("expiration");

                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // Reached only after a caught network or JSON failure, in which case the SDK receives
            // null instead of a token.
            return null;
        }
    };

    /**
     * Builds the request inside a TaskExecutor task but enqueues it, so OkHttp's dispatcher thread
     * runs the call and the callbacks below; callback may be null, in which case the result is
     * dropped.
     */
    public static void httpGet(final String url, final HttpCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            final Request request = new Request.Builder()
                    .get()//默认就是GET请求，可以不写
                    .url(url)
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Every transport failure gets the same message and code 0, so here code 0
                    // means no HTTP response at all.
                    BaseAppApplication.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.onError("网络异常", 0);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp thread before the hand-off because string()
                    // does I/O; the status is never checked, so a 404 or 500 with a body still
                    // reaches onSuccess.
                    String result = response.body().string();
                    BaseAppApplication.runOnUiThread(() -> {
                        if (callback != null) {
                            if (!TextUtils.isEmpty(result)) {
                                callback.onSuccess(result);
                            } else {
                                // An empty body becomes an error with code 0.
                                callback.onError("返回空", 0);
                            }
                        }
                    });
                }
            });
        });
    }

    /**
     * 获取微信用户信息
     *
     * @param code     微信code
     * @param callback 回调
     */
    public static void getWeChatUserInfo(String code, HttpCallback callback) {
        // https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + AppConstants.wxAppId +
                "&secret=" + AppConstants.WX_APP_SECRET +
                "&code=" + code + "&grant_type=authorization_code";
        // Chains two GETs: the first exchanges the authorization code for an access token and
        // openid, the second fetches the profile with them; callback is called without a null
        // check, so it must not be null.
        HttpUtil.httpGet(url, new HttpCallback() {
            @Override
            public void onError(String message, int code) {
                // Errors from either request reach the caller unchanged, including the code 0
                // httpGet uses for transport failures.
                callback.onError(message, code);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Parsing and the second request happen only when the reply text contains no
                    // errcode substring anywhere.
                    if (!result.contains("errcode")) {
                        JSONObject jsonObject = new JSONObject(result);
                        String openid = jsonObject.getString("openid");
                        String accessToken = jsonObject.getString("access_token");
                        // https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
                        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                                accessToken +
                                "&openid=" + openid;
                        // Issued from inside the first request's success callback, so the two
                        // requests never overlap; the profile body is handed to the caller
                        // unparsed.
                        HttpUtil.httpGet(userInfoUrl, new HttpCallback() {
                            @Override
                            public void onError(String message, int code) {
                                callback.onError(message, code);
                            }

                            @Override
                            public void onSuccess(String userInfo) {
                                callback.onSuccess(userInfo);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other helpers, the request is built on the caller's thread and enqueued with the
     * caller's OkHttp Callback, so status checks, body reading and thread switching are all left
     * to that callback.
     */
    public static void uploadFileMultipart(String filePath, Callback callback) {
        SharedPreferences sp = AppPrefs.getInstance().getPreferences();
        String token = sp.getString("worktoken", "");

        File file = new File(filePath);
        // OkHttp reads the file only while writing the body, under the form field mp3, so a
        // missing path surfaces as onFailure in the callback rather than an exception here.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        //创建RequestBody
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mp3", file.getName(), fileBody)
                .build();
        //创建Request
        Request request = new Request.Builder()
                .url(AppConstants.UPLOAD_AUDIO_URL)
                .addHeader("token", token)
                .post(requestBody)
                .build();

        // retryOnConnectionFailure is left at OkHttp's default, unlike httpGet and the JSON posts,
        // which disable it.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Stores the file under workOrder_Sound/Record/Rec_ plus Md5Utils.getMD5 of "mp4" and the
     * current milliseconds, ending in .mp4; the SDK uploads asynchronously and the callback
     * receives that key, not a URL.
     */
    public static void uploadVideo(String filePath, UploadCallback callback) {

        // Each call builds a new client, and each such client takes its credentials from the
        // shared credentialProvider.
        OSS oss = new OSSClient(AppApplication.getAppContext(), AppConstants.OSS_ENDPOINT, credentialProvider);
        //构造上传请求
        PutObjectRequest put = new PutObjectRequest(AppConstants.OSS_BUCKET,
                "workOrder_Sound/Record/Rec_"
                        + Md5Utils.getMD5("mp4" + System.currentTimeMillis()) + ".mp4", filePath);
        // 设置上传进度
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // 异步上传时可以设置回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // callback may be null; the key passed on looks like
                // workOrder_Sound/Record/Rec_<hash>.mp4.
                if (callback != null) {
                    callback.onSuccess(request.getObjectKey());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    String errorCode = serviceException.getErrorCode();
                    String requestId = serviceException.getRequestId();
                    String hostId = serviceException.getHostId();
                    String msg = serviceException.getRawMessage();
                }
                // Client and service failures end the same way: the caller gets onFailure with no
                // detail.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Same flow as uploadVideo; the only difference is the key, whose hash input starts with mp3
     * and which ends in .m4a.
     */
    public static void uploadAudio(String filePath, UploadCallback callback) {

        OSS oss = new OSSClient(AppApplication.getAppContext(), AppConstants.OSS_ENDPOINT, credentialProvider);
        //构造上传请求
        PutObjectRequest put = new PutObjectRequest(AppConstants.OSS_BUCKET,
                "workOrder_Sound/Record/Rec_"
                        + Md5Utils.getMD5("mp3" + System.currentTimeMillis()) + ".m4a", filePath);
        // 设置上传进度
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // 异步上传时可以设置回调
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (callback != null) {
                    callback.onSuccess(request.getObjectKey());
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    String errorCode = serviceException.getErrorCode();
                    String requestId = serviceException.getRequestId();
                    String hostId = serviceException.getHostId();
                    String msg = serviceException.getRawMessage();
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Result of an OSS upload: the object key inside the bucket on success, or a failure carrying
     * no detail.
     */
    public interface UploadCallback {
        void onSuccess(String objectKey);

        void onFailure();
    }

    /**
     * Sends json with no auth header and a 5-second connect timeout, shorter than the 60 seconds
     * the other clients here use; the outcome is passed to BaseAppApplication.runOnUiThread.
     */
    public static void postJson(String url, String json, HttpCallback callback) {

        TaskExecutor.getInstance().execute(() -> {
            try {

                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType jsonMediaType = MediaType.parse("application/json");
                RequestBody requestBody = RequestBody.create(jsonMediaType, json);
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                // execute() blocks the executor thread; the status code is used only in the
                // empty-body case below.
                Response response = client.newCall(request).execute();
                int code = response.code();
                // Read before leaving the worker thread because string() performs I/O.
                String result = response.body().string();

                BaseAppApplication.runOnUiThread(() -> {
                    if (callback != null) {
                        // Any non-empty body counts as success whatever the status, so a 500 with
                        // an error JSON reaches onSuccess; an empty body, e.g. from a 204, gives
                        // onError("", 204).
                        if (!TextUtils.isEmpty(result)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result, code);
                        }
                    }
                });
            } catch (IOException e) {
                // Connection, timeout and body-read failures all arrive here as code 0, which
                // keeps them apart from the HTTP status passed above.
                BaseAppApplication.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onError("网络异常", 0);
                    }
                });
            }
        });
    }

    /**
     * Same flow as postJson, but with a 60-second connect timeout and the work token read inside
     * the task, so the value stored when the task runs is the one sent.
     */
    public static void postJsonWithToken(String url, String json, HttpCallback callback) {

        TaskExecutor.getInstance().execute(() -> {
            try {
                SharedPreferences sp = AppPrefs.getInstance().getPreferences();
                // A missing token becomes an empty token header rather than an omitted one.
                String token = sp.getString("worktoken", "");

                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType jsonMediaType = MediaType.parse("application/json");
                RequestBody requestBody = RequestBody.create(jsonMediaType, json);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("token", token)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                int code = response.code();
                String result = response.body().string();

                BaseAppApplication.runOnUiThread(() -> {
                    if (callback != null) {
                        if (!TextUtils.isEmpty(result)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result, code);
                        }
                    }
                });
            } catch (IOException e) {
                BaseAppApplication.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onError("网络异常", 0);
                    }
                });
            }
        });
    }

    /**
     * Identical to postJsonWithToken except that the header value comes from the trackToken
     * preference instead of worktoken.
     */
    public static void postJsonWithTrackToken(String url, String json, HttpCallback callback) {

        TaskExecutor.getInstance().execute(() -> {
            try {
                SharedPreferences sp = AppPrefs.getInstance().getPreferences();
                String token = sp.getString("trackToken", "");

                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(false)
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                MediaType jsonMediaType = MediaType.parse("application/json");
                RequestBody requestBody = RequestBody.create(jsonMediaType, json);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("token", token)
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                int code = response.code();
                String result = response.body().string();

                BaseAppApplication.runOnUiThread(() -> {
                    if (callback != null) {
                        if (!TextUtils.isEmpty(result)) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result, code);
                        }
                    }
                });
            } catch (IOException e) {
                BaseAppApplication.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onError("网络异常", 0);
                    }
                });
            }
        });
    }

}
