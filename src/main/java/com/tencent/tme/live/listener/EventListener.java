package com.tencent.tme.live.listener;

/**
 * Receives the SDK events it is registered for with LiveEventReporter.
 */
public interface EventListener<T> {
    void onEvent(String event, T data);
}
