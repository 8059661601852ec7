// Stand-in for the Megvii liveness SDK's detection result: a token and the images the detector
// kept, by name ("image_best").
package com.megvii.kas.livenessdetection;

import java.util.Map;

public class DetectionResult {

    public String token;
    public Map<String, byte[]> images;

    public DetectionResult(String token, Map<String, byte[]> images) {
        this.token = token;
        this.images = images;
    }
}
