// Stand-in for the HTTP library's request listener (obfuscated name, not on Maven Central).
package d.h.c.k;

import okhttp3.Call;

public interface e_2<T> {

    /** The request starts. */
    void a(Call call);

    /** The request succeeded. */
    void a(T result);

    /** The request failed. */
    void a(Exception e);

    /** The request ended. */
    void b(Call call);
}
