// Stand-in for the Megvii liveness SDK's detection config (obfuscated name; the vendor AAR is not
// served): the luma range a face must lie in for the detector to call its light valid.
package d.i.a.b;

public class a_2 {

    public final int a;
    public final int b;

    a_2(int minLuma, int maxLuma) {
        a = minLuma;
        b = maxLuma;
    }

    /** Builder. */
    public static class b_2 {

        private int minLuma;
        private int maxLuma = 255;

        public b_2 a(int minLuma, int maxLuma) {
            this.minLuma = minLuma;
            this.maxLuma = maxLuma;
            return this;
        }

        public a_2 a() {
            return new a_2(minLuma, maxLuma);
        }
    }
}
