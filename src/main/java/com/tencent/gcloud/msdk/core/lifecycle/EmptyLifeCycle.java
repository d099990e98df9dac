package com.tencent.gcloud.msdk.core.lifecycle;

import android.content.Intent;

/**
 * A LifeCycleManager monitor that ignores every event; monitors override what they need.
 */
public class EmptyLifeCycle {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
