// Stand-in for HMS ML Kit's keep marker (com.huawei.hms.ml.common.utils.KeepOriginal): an annotation with no effect.
package com.huawei.hms.ml.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface KeepOriginal {
}
