package com.huawei.hms.mlkit.icr;

// Marker type used only as a constructor parameter of IcrDecoderFacade.
public class IcrPlaceholder {
}
