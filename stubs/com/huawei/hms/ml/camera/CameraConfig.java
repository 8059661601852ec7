// Stand-in for HMS ML Kit's camera settings (com.huawei.hms.ml.camera.CameraConfig).
package com.huawei.hms.ml.camera;

import android.graphics.Point;

public class CameraConfig {
    final int cameraOrientation;
    final Point cameraExpectSize;
    final boolean recordingHint;

    CameraConfig(int cameraOrientation, Point cameraExpectSize, boolean recordingHint) {
        this.cameraOrientation = cameraOrientation;
        this.cameraExpectSize = cameraExpectSize;
        this.recordingHint = recordingHint;
    }

    public static class Factory {
        private int cameraOrientation;
        private Point cameraExpectSize = new Point(1920, 1080);
        private boolean recordingHint;

        public Factory setCameraOrientation(int cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
            return this;
        }

        public Factory setCameraExpectSize(Point cameraExpectSize) {
            this.cameraExpectSize = cameraExpectSize;
            return this;
        }

        public Factory setRecordingHint(boolean recordingHint) {
            this.recordingHint = recordingHint;
            return this;
        }

        public CameraConfig create() {
            return new CameraConfig(cameraOrientation, cameraExpectSize, recordingHint);
        }
    }
}
