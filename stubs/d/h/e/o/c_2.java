// Stand-in for the toast library's black style (obfuscated name, not on Maven Central).
package d.h.e.o;

import android.content.Context;

public class c_2 {

    public final Context context;

    public c_2(Context context) {
        this.context = context;
    }

    /** Corner radius in pixels. */
    public int h() {
        return 0;
    }
}
