// Plain stand-in for Play services' CameraUpdate (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Holds what CameraUpdateFactory made it from; the fields it was not made from stay null or 0. */
public final class CameraUpdate {

    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getZoom() {
        return zoom;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "CameraUpdate{bounds=" + bounds + ", width=" + width + ", height=" + height
                    + ", padding=" + padding + "}";
        }
        return "CameraUpdate{latLng=" + latLng + ", zoom=" + zoom + "}";
    }
}
