// Stand-in for the Megvii liveness SDK's face info (obfuscated name): where the face lies in the
// frame (pixels), its mean luma, and B, whether that luma is in the configured range.
package d.i.a.b.b;

import android.graphics.Rect;

public class b_2 {

    public boolean B;
    public final Rect rect;
    public final int luma;

    public b_2(Rect rect, int luma, boolean lightValid) {
        this.rect = rect;
        this.luma = luma;
        B = lightValid;
    }
}
