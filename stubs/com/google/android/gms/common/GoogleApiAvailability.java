// Stand-in for Google Play services' availability class (called members only): the client
// library version, 0 for this stand-in.
package com.google.android.gms.common;

public class GoogleApiAvailability {

    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;
}
