/*
 * Calls the ELM tasks and DateParser directly and checks what reaches the backend, where
 * server.lastForm returns the last form posted to a path. The trip report needs MainActivity open
 * first, because the state it reads is set by that screen.
 */
package com.quadero.flytaxidriver.Support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.design.widget.NavigationView;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.Map;

/** The ELM posts and DateParser, public calls nothing in the app starts. */
public class PublicCallsTest extends AppTest {

    @Test
    public void elmPositionIsPostedAsJson() throws Exception {
        startBackend();
        // get() blocks until the task finishes, so the form is recorded before it is read;
        // hasCustomer is not passed in, so the task adds "1" itself.
        new BackgroundElm(app, "24.7136", "46.6753", "ABC 1234").execute(CommonFunction.api + "elm/hascustomer").get();
        Map<String, String> sent = server.lastForm("elm/hascustomer");
        assertEquals("ABC 1234", sent.get("vehicleReferenceNumber"));
        assertEquals("24.7136", sent.get("currentLatitude"));
        assertEquals("46.6753", sent.get("currentLongitude"));
        assertEquals("1", sent.get("hasCustomer"));
    }

    @Test
    public void elmTripReportRecordsItsOutcome() throws Exception {
        startBackend();
        storeDriver1();
        server.setBookingStatus("FT1003", "3");    // driver1's trip: the current-trip check sets its reference
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() lets MainActivity's start-up checks finish, including the current-trip check that
        // picks up FT1003.
        idle();
        // elmstatus reads RideHistoryrh.cf, which opening Ride History sets
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Ride_History, 0);
        idle();

        report(main, "ABC 1234");
        waitFor(() -> server.lastForm("elmstatus.php") != null);
        assertEquals("success", server.lastForm("elmstatus.php").get("status"));
        assertEquals("FT1003", server.lastForm("elmstatus.php").get("refid"));
        assertEquals("ABC 1234", server.lastForm("elm/tripreport").get("vehicleReferenceNumber"));

        report(main, "");    // no vehicle: the ELM service refuses it
        // Polled, since report() does not wait for its task and lastForm keeps the earlier success
        // until the new post lands.
        waitFor(() -> "failure".equals(server.lastForm("elmstatus.php").get("status")));
    }

    private void report(MainActivity main, String vehicle) {
        new BackgroundElmRunner(main, vehicle, "1098765432", "12400", "1450", "5", "200", "24.6950", "46.6850",
                "24.7340", "46.5750", "2025-06-18 09:00:00", "2025-06-18 09:24:10").execute(CommonFunction.api + "elm/tripreport");
    }

    @Test
    public void dateParserRoundTripsInUtc() {
        // 123456789 ms is 1 day plus 37056789 ms, that is 10 h 17 min 36.789 s, printed with a
        // +0000 zone.
        assertEquals("1970-01-02 10:17:36.789+0000", DateParser.dateToString(new Date(123456789L)));
        assertEquals(new Date(123456789L), DateParser.stringToDate("1970-01-02 10:17:36.789+0000"));
        // Unparseable text and a null date both give null instead of an exception.
        assertNull(DateParser.stringToDate("yesterday"));
        assertNull(DateParser.dateToString(null));
    }
}
