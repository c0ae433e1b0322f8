package com.quadero.flytaxidriver.Activity;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of the main screen (R.id.mapView in activity_main).
 */
public class CustomMapFragment extends SupportMapFragment {
}
