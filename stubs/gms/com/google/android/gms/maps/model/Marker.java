// Plain stand-in for Play services' Marker (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private float rotation;

    /** GoogleMap.addMarker makes one from its options. */
    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    /** Not in the real class: the icon it was given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
