package com.quadero.flytaxidriver.Tasks;

import static org.junit.Assert.assertEquals;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 27: Arraived_Task and checkBstatusTask, public calls nothing in the app starts. */
public class PublicCallsTest extends AppTest {

    @Test
    public void arraivedTaskPostsDriverOnSpot() throws Exception {
        startBackend();
        server.setBookingStatus("FT1003", "3");    // driver1 on the way to his booking
        new Arraived_Task(app, 0).inputs("40213", "FT1003", "101");
        waitFor(() -> "4".equals(server.bookingStatus("FT1003")));
        assertEquals("101", server.lastForm("driveronspot@1-7-15.php").get("driverid"));
    }

    @Test
    public void bookingStatusCheckToastsOnlyACancelledBooking() throws Exception {
        startBackend();
        new checkBstatusTask(app).execute("101", "FT1001").get();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        server.setBookingStatus("FT1002", "6");    // the customer cancelled
        new checkBstatusTask(app).execute("101", "FT1002").get();
        idle();
        assertEquals(app.getString(R.string.srybookingthiscancelcustomer), ShadowToast.getTextOfLatestToast());
    }
}
