/*
 * Receives a FullScreenStatus once FullScreenManager has read the window's insets.
 */
package com.tencent.tme.live.status;

public interface FullScreenStatusCallback {
    void onResult(FullScreenStatus status);
}
