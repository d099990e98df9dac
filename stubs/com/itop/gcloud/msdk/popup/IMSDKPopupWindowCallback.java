// Stand-in for the game's popup window callback interface, which MSDKPopupHelper looks up by name
// and implements through a proxy; the game hands an Action with its public id to onComplete.
package com.itop.gcloud.msdk.popup;

public interface IMSDKPopupWindowCallback {

    void onComplete(Action action, String json);

    final class Action {
        public final int id;

        public Action(int id) {
            this.id = id;
        }
    }
}
