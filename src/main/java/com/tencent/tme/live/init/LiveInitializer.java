package com.tencent.tme.live.init;

import com.tencent.tme.biz.common.ConfigLoader;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.live.log.SdkLogger;

/**
 * Readies the live module when a live screen opens: a process that has no global config (one the
 * system started again for the screen) asks the live service for it.
 */
public class LiveInitializer {

    public static void init() {
        if (!SdkGlobals.getConfigState().loaded) {
            ConfigLoader.loadGlobalConfig(config -> SdkLogger.info("LiveInitializer", "global config loaded: " + (config != null)));
        }
    }
}
