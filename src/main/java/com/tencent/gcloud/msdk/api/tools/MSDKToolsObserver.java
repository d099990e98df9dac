/*
 * Callback that receives an MSDKTools request's result, including its link.
 */
package com.tencent.gcloud.msdk.api.tools;

public interface MSDKToolsObserver {

    void onToolsRetNotify(MSDKToolsRet toolsRet);
}
