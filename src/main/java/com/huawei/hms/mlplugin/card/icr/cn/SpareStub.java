package com.huawei.hms.mlplugin.card.icr.cn;

/**
 * Placeholder class
 */
public class SpareStub {
}
