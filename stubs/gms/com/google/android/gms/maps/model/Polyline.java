// Plain stand-in for Play services' Polyline (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps.model;

/** The app only declares fields of this type; nothing draws one. */
public final class Polyline {

    private Polyline() {
    }
}
