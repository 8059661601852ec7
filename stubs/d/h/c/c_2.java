// Stand-in for the HTTP library's entry point (obfuscated name; com.hjq.http is not on Maven
// Central): a download request that fetches a URL into a file with OkHttp.
package d.h.c;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;

public final class c_2 {

    /** A download tied to this screen. */
    public static DownloadRequest c(LifecycleOwner owner) {
        return new DownloadRequest(owner);
    }
}
