package com.sensetime.ssidmobile.sdk.liveness.model.config;

import com.sensetime.ssidmobile.sdk.liveness.STLiveness;

/**
 * Base of the config builders: building a config makes sure the LLVM library is loaded.
 */
public abstract class AbsLoadLLVM {

    public AbsLoadLLVM() {
        // Runs for every config built, before the subclass's constructor body.
        STLiveness.loadLLVM();
    }
}
