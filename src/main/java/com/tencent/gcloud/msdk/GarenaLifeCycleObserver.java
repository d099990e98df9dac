package com.tencent.gcloud.msdk;

import android.content.Intent;
import android.util.SparseArray;

import com.tencent.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.tencent.gcloud.msdk.core.lifecycle.EmptyLifeCycle;
import com.tencent.gcloud.msdk.core.lifecycle.LifeCycleManager;
import com.tencent.gcloud.msdk.tools.Singleton;

/**
 * The Garena plugins' LifeCycleManager monitor: every activity result goes to each handler in
 * mActivityMessageQueue. It registers itself the first time the queue is used.
 */
public class GarenaLifeCycleObserver extends EmptyLifeCycle {

    public static final SparseArray<IActivityEventHandler> mActivityMessageQueue = new SparseArray<>();

    static {
        Singleton.getSingleton(LifeCycleManager.class).addActivityLifeMonitor(new GarenaLifeCycleObserver());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy, since a handler removes itself once it has answered.
        SparseArray<IActivityEventHandler> handlers = mActivityMessageQueue.clone();
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).onActivityResult(requestCode, resultCode, data);
        }
    }
}
