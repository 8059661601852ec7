/*
 * Immutable setting that records which card side the capture targets, built through a small fluent
 * Factory.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

import com.huawei.hms.ml.common.utils.KeepOriginal;

@KeepOriginal
public class MLCnIcrCaptureConfig {
    public final boolean isFront;

    public MLCnIcrCaptureConfig(boolean isFront) {
        this.isFront = isFront;
    }

    public final boolean isFront() {
        return this.isFront;
    }

    @KeepOriginal
    public static class Factory {
        /**
         * Defaults to the front side when setFront is never called.
         */
        public boolean isFront = true;

        public Factory setFront(boolean front) {
            this.isFront = front;
            return this;
        }

        public MLCnIcrCaptureConfig create() {
            return new MLCnIcrCaptureConfig(this.isFront);
        }
    }
}
