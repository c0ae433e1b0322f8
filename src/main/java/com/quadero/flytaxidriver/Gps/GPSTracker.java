package com.quadero.flytaxidriver.Gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current position as the location manager last knew it: the GPS fix, else the
 * network one. Each getter reads it again.
 */
public class GPSTracker {

	Context con;
	public double latitude, longitude;

	public GPSTracker(Context context) {
		con = context;
		getLocation();
	}

	public Location getLocation() {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			System.out.println("gps tracker " + e.getMessage());
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return location;
	}

	public double getLatitude() {
		getLocation();
		return latitude;
	}

	public double getLongitude() {
		getLocation();
		return longitude;
	}
}
