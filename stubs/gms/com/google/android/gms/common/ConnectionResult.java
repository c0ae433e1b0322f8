// Plain stand-in for Play services' ConnectionResult (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
