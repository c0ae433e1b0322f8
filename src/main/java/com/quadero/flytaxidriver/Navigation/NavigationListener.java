/*
 * Callbacks through which NavigationHelper hands GPS status, azimuth and non-null location updates
 * to the app.
 */
package com.quadero.flytaxidriver.Navigation;

import android.location.Location;

public interface NavigationListener
{

    void actionProviderStatusChanged(int status);

    void actionGPSStatusChanged(int status);

    void actionSensorChanged(float value);

    void actionLocationChanged(Location location);
}
