// Stand-in for the HTTP library's download listener (com.hjq.http, not on Maven Central).
package com.hjq.http.listener;

import java.io.File;

public interface DownloadListener {

    /** Progress in percent. */
    void onProgress(File file, int progress);

    /** The file is complete. */
    void onComplete(File file);

    /** The download failed. */
    void onError(File file, Exception e);

    /** The download starts. */
    void onStart(File file);

    /** The download ended, either way. */
    void onEnd(File file);
}
