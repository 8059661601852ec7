// Stand-in for HMS dynamic-api's wrapped object handle (com.huawei.hms.feature.dynamic.IObjectWrapper).
package com.huawei.hms.feature.dynamic;

public interface IObjectWrapper {
}
