/*
 * Receives an activity's result: the request code, the result code and the returned intent.
 */
package com.tencent.gcloud.msdk.core.interfaces;

import android.content.Intent;

public interface IActivityEventHandler {

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
