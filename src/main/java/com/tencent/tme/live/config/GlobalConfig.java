package com.tencent.tme.live.config;

/**
 * The live service's switches: tvEnabled for the match live (liveType 1), enabled for the pop
 * live (liveType 2).
 */
public class GlobalConfig {
    public final boolean tvEnabled;
    public final boolean enabled;

    public GlobalConfig(boolean tvEnabled, boolean enabled) {
        this.tvEnabled = tvEnabled;
        this.enabled = enabled;
    }
}
