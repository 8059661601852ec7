/*
 * Holds the capture type, fixed when created. Factory builds it and defaults to TYPE_BANK_CARD.
 */
package com.huawei.hms.mlplugin.card.bcr;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * Capture settings: what the capture reads, a bank card's number or a serial number.
 */
@KeepOriginal
public class MLBcrCaptureConfig {
    public static final int TYPE_BANK_CARD = 0;
    public static final int TYPE_SN = 1;

    public final int cardType;

    MLBcrCaptureConfig(int cardType) {
        this.cardType = cardType;
    }

    @KeepOriginal
    public static class Factory {
        private int cardType = TYPE_BANK_CARD;

        /**
         * Any int is accepted; the detector treats every value other than TYPE_SN as a bank card.
         */
        public Factory setCardType(int cardType) {
            this.cardType = cardType;
            return this;
        }

        public MLBcrCaptureConfig create() {
            return new MLBcrCaptureConfig(cardType);
        }
    }
}
