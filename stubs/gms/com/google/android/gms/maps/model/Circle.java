// Plain stand-in for Play services' Circle (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng center;
    private double radius;

    /** GoogleMap.addCircle makes one from its options. */
    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
