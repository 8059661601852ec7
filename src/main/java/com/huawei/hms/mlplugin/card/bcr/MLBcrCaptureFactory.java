package com.huawei.hms.mlplugin.card.bcr;

import com.huawei.hms.ml.common.utils.KeepOriginal;

/**
 * MLBcrCaptureFactory
 * This class is a factory for MLBcrCapture. It provides a method to create an instance
 * of the MLBcrCapture class. To create a MLBcrCapture instance, call the getBcrCapture method.
 */
public final class MLBcrCaptureFactory {
    /**
     * A new factory is returned on every call; the factory holds no state, so instances are
     * interchangeable.
     */
    @KeepOriginal
    public static MLBcrCaptureFactory getInstance() {
        return new MLBcrCaptureFactory();
    }

    /**
     * Obtains MLBcrCapture instance, which provides a scanner window for
     * recognizing text from business cards.
     *
     * @param config Card recognition or SN code recognition setting class.
     * @return MLBcrCapture instance.
     */
    @KeepOriginal
    public MLBcrCapture getBcrCapture(MLBcrCaptureConfig config) {
        // The capture comes from MLBcrCapture.getInstance() and is configured by setConfig(config)
        // before it is handed back, so callers never see it unconfigured.
        MLBcrCapture bcrCapture = MLBcrCapture.getInstance();
        bcrCapture.setConfig(config);
        return bcrCapture;
    }
}
