package com.tencent.tme.biz.api;

// Messages from the SDK process back to the game process.
interface HostListener {
    void onMessage(String event, String eventJson);
}
