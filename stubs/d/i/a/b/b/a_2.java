// Stand-in for the Megvii liveness SDK's detection result (obfuscated name): a token and the
// images the detector kept, by name ("image_best").
package d.i.a.b.b;

import java.util.Map;

public class a_2 {

    public String a;
    public Map<String, byte[]> b;

    public a_2(String token, Map<String, byte[]> images) {
        a = token;
        b = images;
    }
}
