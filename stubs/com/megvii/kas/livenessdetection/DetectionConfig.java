// Stand-in for the Megvii liveness SDK's detection config (the vendor AAR is not served): the
// luma range a face must lie in for the detector to call its light valid.
package com.megvii.kas.livenessdetection;

public class DetectionConfig {

    public final int minLuma;
    public final int maxLuma;

    DetectionConfig(int minLuma, int maxLuma) {
        this.minLuma = minLuma;
        this.maxLuma = maxLuma;
    }

    /** Builder. */
    public static class Builder {

        private int minLuma;
        private int maxLuma = 255;

        public Builder setLumaRange(int minLuma, int maxLuma) {
            this.minLuma = minLuma;
            this.maxLuma = maxLuma;
            return this;
        }

        public DetectionConfig build() {
            return new DetectionConfig(minLuma, maxLuma);
        }
    }
}
