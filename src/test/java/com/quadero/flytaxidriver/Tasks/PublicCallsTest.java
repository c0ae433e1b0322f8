/*
 * Starts three booking tasks by hand against the backend and checks what they leave behind: the
 * booking status the backend records, the activity started, and the dialogs and toasts shown. The
 * tasks run in the background, so each check either waits on the task or polls with waitFor.
 */
package com.quadero.flytaxidriver.Tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Arraived_Task and checkBstatusTask, public calls nothing in the app starts. */
public class PublicCallsTest extends AppTest {

    @Test
    public void arraivedTaskPostsDriverOnSpot() throws Exception {
        startBackend();
        server.setBookingStatus("FT1003", "3");    // driver1 on the way to his booking
        new Arraived_Task(app, 0).inputs("40213", "FT1003", "101");
        // inputs() returns at once, so the test polls until the backend's status for FT1003 moves
        // from 3 to 4.
        waitFor(() -> "4".equals(server.bookingStatus("FT1003")));
        assertEquals("101", server.lastForm("driveronspot@1-7-15.php").get("driverid"));
        // The dialog the task shows must be closed once it finishes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** upcoming's on-the-way button: a failed second post on the same task opens nothing. */
    @Test
    public void onTheWayFailureAfterASuccessOpensNothing() throws Exception {
        startBackend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ontheway_task task = new ontheway_task(host);
        Runnable onTheWay = () -> task.inputs("40213", "FT1003", "101", "24.7855", "46.7263", "24.7434", "46.6567",
                "Granada Mall", "Riyadh Gallery Mall", "Mohammed", "6:45PM", "21/06/2025", "38.00", "0550000002", "Sedan", "Later");
        onTheWay.run();
        // task.task holds the task the last inputs() call started; get() waits for it and idle()
        // runs what it posted to the main looper.
        task.task.get();
        idle();
        assertNotNull(nextActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the backend stopped, the same task object's second post fails; nextActivity() then
        // returning null shows no new screen was started.
        server.stop();
        onTheWay.run();
        task.task.get();
        idle();
        assertNull(nextActivity());
    }

    @Test
    public void bookingStatusCheckToastsOnlyACancelledBooking() throws Exception {
        startBackend();
        new checkBstatusTask(app).execute("101", "FT1001").get();
        idle();
        // FT1001 keeps its stored status, which brings no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        server.setBookingStatus("FT1002", "6");    // the customer cancelled
        new checkBstatusTask(app).execute("101", "FT1002").get();
        idle();
        assertEquals(app.getString(R.string.srybookingthiscancelcustomer), ShadowToast.getTextOfLatestToast());
    }
}
