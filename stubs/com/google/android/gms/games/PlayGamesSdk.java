// Stand-in for Play Games Services v2 (called members only): the SDK start, which needs nothing
// here.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {

    public static void initialize(Context context) {
    }
}
