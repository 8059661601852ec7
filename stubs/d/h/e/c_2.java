// Stand-in for the toast library's interceptor (obfuscated name, not on Maven Central).
package d.h.e;

import android.widget.Toast;

public interface c_2 {

    /** True stops the toast from showing. */
    boolean a(Toast toast, CharSequence text);
}
