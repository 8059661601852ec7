// Stand-in for the HTTP library's callback (obfuscated name; com.hjq.http is not on Maven Central):
// hands each step of a request on to its listener.
package d.h.c.k;

import okhttp3.Call;

public class a_2<T> implements e_2<T> {

    public final e_2 listener;

    public a_2(e_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(Call call) {
        listener.a(call);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(T result) {
        listener.a(result);
    }

    @Override
    public void a(Exception e) {
        listener.a(e);
    }

    @Override
    public void b(Call call) {
        listener.b(call);
    }
}
