// Stand-in for the HTTP library's download request (com.hjq.http, not on Maven Central): fetches
// the URL with OkHttp on a background thread into the file, telling the listener on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.HttpConfig;
import com.hjq.http.listener.DownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadRequest {

    private final LifecycleOwner owner;
    private final Handler main = new Handler(Looper.getMainLooper());
    private HttpMethod method = HttpMethod.GET;
    private File file;
    private String url;
    private DownloadListener listener;

    /**
     * The owner is stored but never observed, so the download and its listener calls go on after
     * the screen is destroyed, unlike the library, which cancels requests tied to a lifecycle that
     * has ended.
     */
    public DownloadRequest(LifecycleOwner owner) {
        this.owner = owner;
    }

    public DownloadRequest method(HttpMethod httpMethod) {
        method = httpMethod;
        return this;
    }

    public DownloadRequest file(File target) {
        file = target;
        return this;
    }

    /** The address to fetch. */
    public DownloadRequest url(String address) {
        url = address;
        return this;
    }

    public DownloadRequest listener(DownloadListener downloadListener) {
        listener = downloadListener;
        return this;
    }

    /** Starts the download. */
    public void start() {
        OkHttpClient client = HttpConfig.config != null ? HttpConfig.config.client : new OkHttpClient();
        main.post(() -> listener.onStart(file));
        new Thread(() -> {
            Request request = new Request.Builder().url(url).method(method.name(), null).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            int progress = (int) (done * 100 / total);
                            main.post(() -> listener.onProgress(file, progress));
                        }
                    }
                }
                main.post(() -> {
                    listener.onComplete(file);
                    listener.onEnd(file);
                });
            } catch (IOException e) {
                main.post(() -> {
                    listener.onError(file, e);
                    listener.onEnd(file);
                });
            }
        }, "download").start();
    }
}
