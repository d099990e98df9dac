package com.tencent.tme.live.config;

/**
 * The live config from the live service: the game's app id there and the live page's address.
 */
public class LiveConfigInfo {
    public final String appId;
    public final String url;

    public LiveConfigInfo(String appId, String url) {
        this.appId = appId;
        this.url = url;
    }
}
