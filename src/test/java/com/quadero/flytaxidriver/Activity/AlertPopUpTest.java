/*
 * Drives a full offer cycle against a local backend. A stored driver goes online through
 * MainActivity with a GPS fix, and MyService's poll starts AlertPopUp. Each test then accepts,
 * declines, waits out the countdown or recreates the popup. Checks read the backend's recorded
 * booking status and driver, last posted form and sent SMS, as well as toasts, dialogs, shared
 * preferences and recorded service starts and stops. The main looper is advanced by hand for the
 * countdown, while network replies are awaited with waitFor.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.MyService;
import com.quadero.flytaxidriver.Support.CommonFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The booking offer popup from MyService's poll, its accept, its decline and its time-out. */
public class AlertPopUpTest extends AppTest {

    /**
     * The poll service, destroyed after each test so it does not keep polling into the next.
     */
    ServiceController<MyService> poll;
    ActivityController<AlertPopUp> built;
    AlertPopUp popup;
    /**
     * Countdown text read after create but before start, i.e. the value the popup begins from.
     */
    String shownAtStart;

    @Before
    public void offerFromThePoll() throws Exception {
        MyService.isAlertshown = true;    // as in a fresh process (statics outlive a test here)
        // the host's media info for the notify sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.notify),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        startBackend();
        storeDriver1();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's start-up work settle before the fix and the status toggles.
        idle();
        startNavigationService();
        // This position sets the distance the popup shows and the decline form posts.
        gpsFix(24.7136, 46.6753);
        // the app opened online (no current trip): go offline and online again, which posts status 1
        confirm(main, R.id.OnBtnId);
        confirm(main, R.id.OffBtnId);
        assertEquals("1", server.driverStatus("101"));

        // Built from the last start intent recorded for MyService, so it runs with the extras the
        // app passed.
        poll = Robolectric.buildService(MyService.class, last(MyService.class.getName())).create().startCommand(0, 1);
        // A one-element array, because the lambda can only assign through an effectively final
        // holder.
        Intent[] offer = new Intent[1];
        waitFor(() -> (offer[0] = started(AlertPopUp.class.getName())) != null);
        // The popup is launched from a service, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((offer[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        built = Robolectric.buildActivity(AlertPopUp.class, offer[0]).create();
        popup = built.get();
        shownAtStart = text(R.id.time);
        built.start().postCreate(null).resume().visible();
        // the booking behind the offer (customerdata.php) has answered
        waitFor(() -> "FT1001".equals(popup.ref_id));
    }

    @After
    public void stopPoll() {
        // Null when setup failed before the service was built.
        if (poll != null) {
            poll.destroy();
        }
    }

    private void confirm(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Each status toggle asks for confirmation first; the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The last service start recorded for the class. */
    private Intent last(String cls) {
        // Drains every recorded start and keeps the last match, so earlier starts of the same
        // class are discarded.
        Intent found = null;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (cls.equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private Intent started(String cls) {
        Intent i;
        // Consumes started activities up to and including the first match.
        while ((i = nextActivity()) != null) {
            if (i.getComponent() != null && cls.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /** The countdown's "N sec". */
    private int seconds() {
        // "16 sec" gives 16.
        return Integer.parseInt(text(R.id.time).replace(" sec", ""));
    }

    private boolean stopped(String cls) {
        Intent i;
        // Consumes the stop queue, so calling it before an action clears stops recorded earlier.
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            if (cls.equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offerShowsTheBookingWithCountdownAndSound() {
        assertEquals("Pickup location:King Khalid International Airport", text(R.id.TextView01));
        assertEquals("Drop-off location:Kingdom Centre, Olaya", text(R.id.TextView02));
        assertEquals("Pickup date & time:20/06/2025  10:30AM", text(R.id.TextView03));
        // 24.7136,46.6753 to the airport pickup 24.9576,46.6988: 27235 m
        assertEquals("Distance:27.24 KM", text(R.id.TextViewDIST));
        assertEquals("16 sec", shownAtStart);
        assertTrue(popup.mediaPlayer.isPlaying());
        int left = seconds();
        // Five seconds of main-looper time should take exactly five off the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(left - 5, seconds());
    }

    @Test
    public void acceptClaimsTheBookingAndTextsBothSides() {
        // Clears stops recorded during setup, so the later assertion sees only the stop caused by
        // accepting.
        stopped(MyService.class.getName());
        popup.findViewById(R.id.accept).performClick();
        waitFor(() -> popup.isFinishing());
        assertEquals("1", server.bookingStatus("FT1001"));
        assertEquals("101", server.bookingDriver("FT1001"));
        assertEquals(app.getString(R.string.bookinghasbeenaccepted), ShadowToast.getTextOfLatestToast());
        SharedPreferences saved = app.getSharedPreferences("Driver Credentials", 0);
        assertEquals("40213", saved.getString("userid", null));
        assertEquals("501", saved.getString("bookingid", null));
        assertEquals("101", saved.getString("driverid", null));
        assertTrue(stopped(MyService.class.getName()));
        assertEquals(1, CommonFunction.process);
        // Both texts go out after the popup has closed, so the test waits until each number has
        // one message.
        waitFor(() -> server.sms("0551234567").size() == 1 && server.sms("0550000001").size() == 1);
        assertEquals(Arrays.asList("Dear Customer, your booking FT1001 has been accepted. Your driver is Ahmed Al-Harbi"
                + " and can be reached on 0550000001"), server.sms("0551234567"));
        assertEquals(Arrays.asList("You have accepted booking FT1001. Customer: Mohammed - phone: 0551234567"),
                server.sms("0550000001"));
    }

    @Test
    public void acceptOfABookingTakenMeanwhileSaysSo() {
        server.setBookingStatus("FT1001", "1");    // another driver claimed it first
        popup.findViewById(R.id.accept).performClick();
        waitFor(() -> "Booking has been accepted by another driver.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button dismisses the taken-booking dialog and closes the popup.
        taken.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(popup.isFinishing());
        // isAlertshown stays true and MyService is asked to start again, so the driver keeps
        // getting offers.
        assertTrue(MyService.isAlertshown);
        assertNotNull("offers come again", askedService(MyService.class));
        // No driver is written onto the booking and no customer SMS is sent.
        assertEquals("", server.bookingDriver("FT1001"));
        assertTrue(server.sms("0551234567").isEmpty());
    }

    @Test
    public void declinePostsNameAndDistanceAndCloses() {
        popup.findViewById(R.id.decline).performClick();
        waitFor(() -> popup.isFinishing());
        Map<String, String> form = server.lastForm("declinebooking.php");
        assertEquals("101", form.get("driverid"));
        assertEquals("FT1001", form.get("referanceid"));
        assertEquals("Ahmed Al-Harbi", form.get("drivername"));
        // The posted distance matches the 27.24 km shown in the popup.
        assertEquals("27.24", form.get("dist"));
        assertEquals("Booking declined", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.mediaPlayer.isPlaying());
    }

    @Test
    public void unansweredOfferIsDeclinedAfterSixteenSeconds() {
        // 15 of the 16 seconds pass with no decline posted. The 16th closes the popup, and the
        // decline is posted in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(popup.isFinishing());
        assertEquals(null, server.lastForm("declinebooking.php"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isFinishing());
        assertTrue(MyService.isAlertshown);
        waitFor(() -> server.lastForm("declinebooking.php") != null);
        assertEquals("Ahmed Al-Harbi", server.lastForm("declinebooking.php").get("drivername"));
        assertEquals("FT1001", server.lastForm("declinebooking.php").get("referanceid"));
    }

    @Test
    public void acceptedOfferIsNotDeclinedWhenItsTimeRunsOut() throws Exception {
        popup.findViewById(R.id.accept).performClick();
        waitFor(() -> popup.isFinishing());
        // Destroying the accepted popup and then running past its 16 seconds checks that the
        // countdown posts no decline. The sleep gives any background request time to reach the
        // server.
        built.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(500);
        assertNull(server.lastForm("declinebooking.php"));
    }

    @Test
    public void recreatedPopupStillHasTheOffer() {
        // recreate builds a new instance from the same intent, which must still carry the offer
        // reference and fetch the booking again.
        AlertPopUp again = built.recreate().get();
        assertEquals("FT1001", again.notif_refid);
        waitFor(() -> "FT1001".equals(again.ref_id));
    }

    @Test
    public void acceptThatCannotReachTheServerSaysSo() {
        // Nothing listens on port 1, so the accept request fails.
        CommonFunction.api = "http://127.0.0.1:1/";
        popup.findViewById(R.id.accept).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> app.getString(R.string.somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        // The checking dialog is closed and the popup stays open for another try.
        assertFalse(checking.isShowing());
        assertFalse(popup.isFinishing());
    }
}
