package com.tencent.gcloud.msdk.core.lifecycle;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the game activity's events to every registered monitor. A monitor may remove itself while
 * it handles an event.
 */
public class LifeCycleManager {

    private final List<EmptyLifeCycle> monitors = new CopyOnWriteArrayList<>();

    public void addActivityLifeMonitor(EmptyLifeCycle monitor) {
        monitors.add(monitor);
    }

    public void removeActivityLifeMonitor(EmptyLifeCycle monitor) {
        monitors.remove(monitor);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (EmptyLifeCycle monitor : monitors) {
            monitor.onActivityResult(requestCode, resultCode, data);
        }
    }
}
