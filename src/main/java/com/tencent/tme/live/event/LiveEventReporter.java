/*
 * Listeners are kept per event name in a concurrent map of copy-on-write lists, so register,
 * unregister and report may be called from any thread, and delivery always waits for a post to
 * MainThreadScheduler.
 */
package com.tencent.tme.live.event;

import com.tencent.tme.live.listener.EventListener;
import com.tencent.tme.live.thread.MainThreadScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's event bus: a reported event reaches the listeners registered for its name on the
 * main thread.
 */
public class LiveEventReporter {

    private static final Map<String, List<EventListener<Object>>> sListeners = new ConcurrentHashMap<>();

    public static void register(String event, EventListener<Object> listener) {
        // computeIfAbsent makes each name's list once, even when registrations race; adding the
        // same listener twice makes it run twice per report.
        sListeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void unregister(String event, EventListener<Object> listener) {
        // An unknown name is ignored, and remove drops only the first equal entry.
        List<EventListener<Object>> listeners = sListeners.get(event);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static void report(final String event, final Object data) {
        MainThreadScheduler.getInstance().post(() -> {
            // The lookup happens when the posted task runs, so only listeners still registered at
            // that moment receive the event, and the copy-on-write list lets a listener unregister
            // during the loop.
            List<EventListener<Object>> listeners = sListeners.get(event);
            if (listeners != null) {
                for (EventListener<Object> listener : listeners) {
                    listener.onEvent(event, data);
                }
            }
        });
    }
}
