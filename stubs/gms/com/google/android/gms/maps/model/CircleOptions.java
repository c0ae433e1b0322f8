// Plain stand-in for Play services' CircleOptions (the real one needs the Google Play services app, which no machine here has).
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int fillColor;
    int strokeColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
