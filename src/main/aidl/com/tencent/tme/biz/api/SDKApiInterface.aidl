package com.tencent.tme.biz.api;

import com.tencent.tme.biz.api.HostListener;

// The SDK process's command interface, bound by HostAPIWrapper in the game process.
interface SDKApiInterface {
    void registerListener(HostListener listener);
    void unRegisterListener();
    int sendCommand(String type, String message);
}
