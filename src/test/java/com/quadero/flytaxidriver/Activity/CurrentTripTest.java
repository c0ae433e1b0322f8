/*
 * Checks how the main screen restores itself from the booking status the server reports for
 * driver1's booking FT1003 when MainActivity opens. Each test seeds that status on the server,
 * builds and sets up MainActivity, then waits until CommonFunction.CTT is set and a test-specific
 * condition on the views also holds, so the asynchronous check has finished before any assertion.
 * The assertions cover the server's status afterwards, shared CommonFunction fields, which panels
 * are visible, and the texts of the status bar and ride fields.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.MyService;
import com.quadero.flytaxidriver.Support.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Current_Trip_Task puts the main screen in the view of the driver's booking state. */
public class CurrentTripTest extends AppTest {

    /**
     * Set by openMain; every helper reads its views through it, so openMain must run first in each
     * test.
     */
    MainActivity main;


    /** driver1 logged in, FT1003 put in the given state elsewhere (null: none), then MainActivity until ready. */
    private void openMain(String state, BooleanSupplier ready) throws Exception {
        // The backend starts and driver1 is stored before the activity is built, because the
        // activity's trip check runs during setup.
        startBackend();
        storeDriver1();
        if (state != null) {
            server.setBookingStatus("FT1003", state);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on CTT alone is not enough because the views change after it, so the caller's
        // condition must hold too; e.g. status(R.string.ontheway) waits for that status bar text.
        waitFor(() -> CommonFunction.CTT && ready.getAsBoolean());
    }

    /**
     * Compares the status bar with the resolved string resource, so the check holds whatever
     * language the resources resolve to.
     */
    private BooleanSupplier status(int text) {
        return () -> text(R.id.StatusBarId).equals(app.getString(text));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void acceptedBookingIsMarkedOnTheWay() throws Exception {
        // Cleared first, so the equality below proves that this check set it.
        CommonFunction.cusDpUrl = null;
        // Status "1" goes in, and the check itself moves the booking to "3" on the server, as the
        // next assertion shows.
        openMain("1", status(R.string.ontheway));
        assertEquals("3", server.bookingStatus("FT1003"));
        assertEquals(CommonFunction.api_dpCus + "40213", CommonFunction.cusDpUrl);
        assertTrue(shown(R.id.ArravedpicpicId) && shown(R.id.cancelimgviw) && shown(R.id.navBtnId));
        assertFalse(shown(R.id.LinearLayon) || shown(R.id.LinearLayoff) || shown(R.id.StartRideBtnId));
    }

    @Test
    public void onTheWayIsRestored() throws Exception {
        openMain("3", status(R.string.ontheway));
        assertEquals("FT1003", CommonFunction.bookingRef);
        assertTrue(shown(R.id.ArravedpicpicId) && shown(R.id.navBtnId) && !shown(R.id.LinearLayon));
    }

    @Test
    public void arrivedIsRestored() throws Exception {
        openMain("4", status(R.string.waitingcustom));
        assertEquals(app.getString(R.string.start), text(R.id.StartRideBtnId));
        assertTrue(shown(R.id.StartRideBtnId) && shown(R.id.cancelimgviw) && !shown(R.id.ArravedpicpicId));
    }

    @Test
    public void startedRideResumesAsEmergencyStart() throws Exception {
        openMain("5", status(R.string.ridestart));
        assertEquals(app.getString(R.string.end), text(R.id.StartRideBtnId));
        assertTrue(shown(R.id.RIDElout) && !shown(R.id.cancelimgviw));
        assertEquals("FT1003", text(R.id.bookingidTVId));
        assertEquals(1, CommonFunction.emrgstart);

        // A fix at FT1003's pickup coordinates; the status bar switches to the emergency start
        // text and the clocks show zero only after it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7855);
        fix.setLongitude(46.7263);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("Emergency START", text(R.id.StatusBarId));
        assertEquals("0:00:00", text(R.id.addTimeTVId));
        assertEquals("00:00", text(R.id.addWtimeTVId));
        assertTrue(shown(R.id.pluseTVId) && shown(R.id.pluse1TVId));
    }

    @Test
    public void aSlowServerDoesNotHoldTheScreen() throws Exception {
        openMain(null, () -> shown(R.id.LinearLayon));
        // Port 0 binds any free port. The socket is never accepted, so a request to it connects
        // but never gets a reply.
        try (ServerSocket silent = new ServerSocket(0)) {
            CommonFunction.api = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            long start = System.currentTimeMillis();
            main.processFinish("0");    // the check again, as onResume asks for it
            // The call must return within 2 seconds even though the server never answers, so the
            // network wait must not hold the calling thread.
            assertTrue(System.currentTimeMillis() - start < 2000);
        }
    }

    @Test
    public void noTripGoesOnline() throws Exception {
        openMain(null, () -> shown(R.id.LinearLayon));
        assertFalse(shown(R.id.LinearLayoff) || shown(R.id.LinearLaydrivstatus));
        // Started services come out in order, so the loop skips other services until MyService
        // appears or the queue runs out (null).
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(MyService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertTrue("MyService started", service != null);
    }
}
