// Stand-in for HMS base's argument checks (com.huawei.hms.common.Preconditions).
package com.huawei.hms.common;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
