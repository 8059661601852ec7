// Stand-in for the title-bar library's default style (obfuscated name; com.hjq.bar is not on Maven
// Central): the bar's background, back icon and title view.
package d.h.a.e;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class b_2 {

    /** Background of the bar. */
    public Drawable c(Context context) {
        return new ColorDrawable(0xFFFFFFFF);
    }

    /** Back icon on the left. */
    public Drawable i(Context context) {
        return null;
    }

    /** The title's view. */
    public TextView h(Context context) {
        return new TextView(context);
    }
}
