// Plain stand-in for Play services' BitmapDescriptor (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Not in the real class: the resource it was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
