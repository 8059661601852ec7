/*
 * Empty public class with no fields, methods or behavior.
 */
package com.huawei.hms.mlplugin.card.icr.cn;

public class ReservedPlaceholder {
}
