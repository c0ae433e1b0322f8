/*
 * Checks NavigationHelper.findDistance against exact metre values, with zero tolerance in each
 * assertion.
 */
package com.quadero.flytaxidriver.Navigation;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.quadero.flytaxidriver.AppTest;

import org.junit.Test;

/** NavigationHelper.findDistance, a public call nothing in the app starts by itself. */
public class PublicCallsTest extends AppTest {

    @Test
    public void findDistanceIsHaversineMetres() {
        // One degree of latitude on a 6371 km sphere is 6371000·π/180 ≈ 111194.93 m, and the zero
        // delta demands exactly 111195.0.
        assertEquals(111195.0, NavigationHelper.findDistance(new LatLng(24.0, 46.0), new LatLng(25.0, 46.0)), 0.0);
        assertEquals(0.0, NavigationHelper.findDistance(new LatLng(24.7136, 46.6753), new LatLng(24.7136, 46.6753)), 0.0);
    }
}
