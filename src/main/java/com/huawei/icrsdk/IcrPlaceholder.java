/*
 * An empty class that declares no fields or methods.
 */
package com.huawei.icrsdk;

public class IcrPlaceholder {
}
