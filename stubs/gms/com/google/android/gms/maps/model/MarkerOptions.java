// Plain stand-in for Play services' MarkerOptions (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    BitmapDescriptor icon;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
