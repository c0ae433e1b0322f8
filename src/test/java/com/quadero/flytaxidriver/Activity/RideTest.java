/*
 * Runs driver1's booking FT1003 through the ride on the main screen: arrival at the pickup, the
 * pickup countdown, starting, metering, ending with the fare and trip report, cancelling and
 * navigation. Each test sets the booking's status on the server, opens MainActivity and waits for
 * the matching panel. It then drives the panel with clicks, confirmed dialogs, simulated GPS fixes
 * and time moved on the main looper. Most evidence comes from the server's last posted forms, its
 * stored booking status and the SMS it recorded. The views, the "Trip Report" preferences and
 * static fields of MainActivity and CommonFunction supply the rest. Every Geocoder lookup gets the
 * answer set through geocoderAnswers, by way of the SharedGeocoder shadow.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.Sample_service;
import com.quadero.flytaxidriver.Support.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/**
 * The ride of driver1's booking FT1003 (pickup Granada Mall 24.7855,46.7263, drop
 * Riyadh Gallery Mall 24.7434,46.6567, customer 0551234567, POS with a 5 SAR promo), from the
 * state the current-trip check restores to the trip report.
 */
@Config(shadows = RideTest.SharedGeocoder.class)
public class RideTest extends AppTest {

    /**
     * The pickup of FT1003. Fixes here put the driver at the pickup, and fixes further north add
     * distance.
     */
    static final double PICK_LAT = 24.7855, PICK_LNG = 46.7263;
    /**
     * The geocoder answer from startRide joined with commas, in the order sub-locality, address
     * line, locality and country.
     */
    static final String PICKUP_ADDRESS = "Al Nakheel,Granada Mall,Riyadh,Saudi Arabia";
    /**
     * The same join for the drop answer with district Al Olaya; the end-ride test with no district
     * expects the join without that part.
     */
    static final String DROP_ADDRESS = "Al Olaya,Riyadh Gallery Mall,Riyadh,Saudi Arabia";

    MainActivity main;
    /**
     * Kept so a test can pause and resume the same activity.
     */
    ActivityController<MainActivity> screen;

    /**
     * The platform geocoder's answer for every Geocoder (Robolectric's ShadowGeocoder keeps its
     * answer per instance, and the app builds a new Geocoder for each lookup).
     */
    @Implements(Geocoder.class)
    public static class SharedGeocoder {
        /**
         * Static, so one answer serves every Geocoder instance. It stays set across tests until
         * geocoderAnswers replaces it.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns at most maxResults entries in a new list, so a caller can change the result
            // without touching answer. An empty answer gives an empty list.
            return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The backend stand-in seeded from its data file with one text of it changed. */
    private void startBackendWith(String seedText, String changedTo) throws Exception {
        // The path is relative to the working directory of the test run.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/backend-data.txt")), StandardCharsets.UTF_8);
        // Fails if the seed text is missing, because replace would otherwise leave the data
        // unchanged and the test would run on it silently.
        assertTrue(seed.contains(seedText));
        Path data = Files.createTempFile("backend-data", ".txt");
        // The changed copy goes to a temporary file that is removed when the JVM exits.
        data.toFile().deleteOnExit();
        Files.write(data, seed.replace(seedText, changedTo).getBytes(StandardCharsets.UTF_8));
        startBackend(data);
    }

    /** driver1 logged in, FT1003 put in the given state elsewhere, then the app's main screen. */
    private void openWithBooking(String bstatus) throws Exception {
        // A backend that is already running is kept with its bookings and recorded forms. It may
        // come from startBackendWith or from an earlier openWithBooking in the same test.
        if (server == null) {
            startBackend();
        }
        storeDriver1();
        server.setBookingStatus("FT1003", bstatus);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Status "3" shows the arrived button, "4" the start button, and any other status the ride
        // panel; the wait ends once that view is visible.
        int shown = bstatus.equals("3") ? R.id.ArravedpicpicId : bstatus.equals("4") ? R.id.StartRideBtnId : R.id.RIDElout;
        waitFor(() -> visible(shown));
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Lets that much time pass on the main looper, up to and including its last moment. */
    private static void advance(Duration time) {
        // idleFor moves the clock and runs the tasks that fall due. The idle after it runs
        // whatever those tasks post.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        idle();
    }

    /** A GPS fix one second after the last (the app asks for one update a second at most). */
    private void fix(double lat, double lng, float speedMps) {
        // Each fix first moves the clock one second. Two fixes in a row are therefore a second
        // apart, and a running ride clock grows by one second per fix.
        advance(Duration.ofSeconds(1));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setSpeed(speedMps);
        l.setAccuracy(10f);
        l.setTime(System.currentTimeMillis());
        // The fix time and elapsed realtime are read after the advance, so they match the moved
        // clock.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private static void geocoderAnswers(String subLocality, String line, String city) {
        Address a = new Address(Locale.ENGLISH);
        a.setSubLocality(subLocality);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setCountryName("Saudi Arabia");
        // Replaces the shared answer for every lookup that follows with a one-element list.
        SharedGeocoder.answer = List.of(a);
    }

    /** From view 4 at the pickup: Start ride, Yes, until the ride runs (view 5). */
    private void startRide() {
        // Set before the click, so the pickup address posted with the start is PICKUP_ADDRESS.
        geocoderAnswers("Al Nakheel", "Granada Mall", "Riyadh");
        main.findViewById(R.id.StartRideBtnId).performClick();
        answerYes(R.string.wantstart);
        waitFor(() -> visible(R.id.RIDElout));
    }

    private String customerSms(String contains) {
        // Goes through the customer's messages in the server's order and returns the first that
        // contains the text, or null when none does.
        for (String s : server.sms("0551234567")) {
            if (s.contains(contains)) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ 13 to 21

    @Test
    public void arrivedAtPickupTellsTheCustomerAndWaits() throws Exception {
        openWithBooking("3");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        // Kept so the test can check that arrival replaces the drop marker with a new object.
        Object dropBefore = MainActivity.dropMarker;

        main.findViewById(R.id.ArravedpicpicId).performClick();
        answerYes(R.string.noticustomer);
        // Arrival is confirmed once the start button shows; by then the server holds status "4".
        waitFor(() -> visible(R.id.StartRideBtnId));

        assertEquals("4", server.bookingStatus("FT1003"));
        assertEquals(app.getString(R.string.start), text(R.id.StartRideBtnId));
        assertEquals(View.GONE, main.findViewById(R.id.ArravedpicpicId).getVisibility());
        assertTrue(visible(R.id.navBtnId));
        assertNotSame(dropBefore, MainActivity.dropMarker);
        assertTrue(MainActivity.map.getMarkers().contains(MainActivity.dropMarker));
        assertEquals(24.7434, MainActivity.dropMarker.getPosition().latitude, 1e-9);
        assertEquals(46.6567, MainActivity.dropMarker.getPosition().longitude, 1e-9);
        // The SMS can arrive after the screen has changed, so the test waits for it.
        waitFor(() -> customerSms("arrived") != null);
        assertEquals("Dear Customer, your booking FT1003 is ready: your driver has arrived at the pickup location.",
                customerSms("arrived"));
    }

    @Test
    public void pickupCountdownStartsTheRideAtZero() throws Exception {
        openWithBooking("4");
        assertTrue(visible(R.id.ctimer));
        // Shows five minutes, or a few seconds less if some already passed; the assertion message
        // is the shown text.
        assertTrue(text(R.id.ctimer), text(R.id.ctimer).matches("05:00|04:5\\d"));
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);

        // Five minutes on the looper run the countdown out. At zero the ride starts by itself and
        // the server moves to "5".
        advance(Duration.ofMinutes(5));
        waitFor(() -> visible(R.id.RIDElout));

        assertEquals("5", server.bookingStatus("FT1003"));
        assertEquals(View.GONE, main.findViewById(R.id.ctimer).getVisibility());
    }

    @Test
    public void pickupCountdownLeavesARideStartedByHand() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();
        // The ride started by hand posts a zero duration.
        assertEquals("00:00:00", server.lastForm("startride.php").get("cur_duration2"));

        // The countdown time passes after the manual start, and the last start form must still be
        // the one posted at zero.
        advance(Duration.ofMinutes(5));

        // a second start would carry the running clock
        assertEquals("00:00:00", server.lastForm("startride.php").get("cur_duration2"));
        assertEquals(View.GONE, main.findViewById(R.id.ctimer).getVisibility());
    }

    @Test
    public void startRideGeocodesThePickupAndRunsTheClock() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);

        startRide();

        assertEquals("5", server.bookingStatus("FT1003"));
        assertEquals(PICKUP_ADDRESS, server.lastForm("startride.php").get("drvpickadd"));
        assertEquals(app.getString(R.string.end), text(R.id.StartRideBtnId));
        assertEquals("FT1003", text(R.id.bookingidTVId));
        assertEquals("0:00:00", text(R.id.durationTVId));
        // Right after the start, no Sample_service has been asked for.
        assertNull(askedService(Sample_service.class));

        advance(Duration.ofSeconds(30));

        // After 30 seconds the clock shows 29 or 30, depending on how its ticks fall against the
        // looper time; Sample_service has been asked for by then.
        assertTrue(text(R.id.durationTVId), text(R.id.durationTVId).matches("0:00:(29|30)"));
        assertNotNull(askedService(Sample_service.class));
    }

    @Test
    public void rideMeteringShowsAndPostsDistanceSpeedAndWaiting() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();

        // Two fixes at the pickup with speed 0 each add one second of waiting, so waitSeconds
        // reaches 2.
        fix(PICK_LAT, PICK_LNG, 0f);
        fix(PICK_LAT, PICK_LNG, 0f);
        waitFor(() -> MainActivity.waitSeconds == 2);   // the waiting counts come from worker threads
        // Moving 0.01 degrees north is about 1.11 km, shown as "1.11". 5.5 m/s times 3.6 gives the
        // shown 19.8 km/h.
        fix(PICK_LAT + 0.01, PICK_LNG, 5.5f);

        assertEquals("1.11", text(R.id.kilometerTVId));
        assertEquals("19.8", text(R.id.speedTVId));
        assertEquals("00:02", text(R.id.waitingTVId));
        // The live post runs apart from the screen, so the test waits for a ridestatus form that
        // carries the new distance.
        waitFor(() -> {
            Map<String, String> live = server.lastForm("ridestatus.php");
            return live != null && "1.11".equals(live.get("cur_distance2"));
        });
        Map<String, String> live = server.lastForm("ridestatus.php");
        assertEquals("FT1003", live.get("referanceid"));
        assertEquals("19.8", live.get("cur_speed2"));
        assertEquals("00:02", live.get("cur_waitingtime2"));
    }

    @Test
    public void ridePositionIsReportedWithACustomerAboard() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();
        // 30 seconds pass so that Sample_service is asked for, as in the clock test; its intent is
        // used to build the service.
        advance(Duration.ofSeconds(30));

        ServiceController<Sample_service> service = Robolectric.buildService(Sample_service.class,
                askedService(Sample_service.class)).create().startCommand(0, 1);
        waitFor(() -> server.lastForm("hascustomer.php") != null);
        service.destroy();

        Map<String, String> report = server.lastForm("hascustomer.php");
        assertEquals("1", report.get("hasCustomer"));
        // The reported position is the last fix, at the pickup.
        assertEquals("24.7855", report.get("currentLatitude"));
        assertEquals("46.7263", report.get("currentLongitude"));
        assertEquals("FT1003", report.get("referenceid"));
        assertEquals("101", report.get("driverid"));
        assertEquals("ABC 1234", report.get("vehicleReferenceNumber"));
    }

    @Test
    public void endRidePostsTheTripAsksTheFareAndOpensTheReport() throws Exception {
        openWithBooking("5");
        startNavigationService();
        // A fix at the pickup and one 0.01 degrees north give the 1.11 km travelled.
        fix(PICK_LAT, PICK_LNG, 5.5f);
        fix(PICK_LAT + 0.01, PICK_LNG, 5.5f);
        // The two fixes added about two seconds and this adds 60, so the clock shows 0:01:01 or
        // 0:01:02.
        advance(Duration.ofSeconds(60));
        String shown = text(R.id.durationTVId);
        assertTrue(shown, shown.matches("0:01:0[12]"));
        // With no sub-locality, the drop address is the line, city and country only.
        geocoderAnswers(null, "Riyadh Gallery Mall", "Riyadh");    // no district known there

        main.findViewById(R.id.StartRideBtnId).performClick();
        answerYes(R.string.endride);
        waitFor(() -> "2".equals(server.bookingStatus("FT1003")));

        Map<String, String> trip = server.lastForm("tripdetails.php");
        // 1.11 km is sent in metres as 1110.
        assertEquals("1110", trip.get("distanceInMeters"));
        // The shown "0:01:01" becomes "00:01:01" with the leading zero, which LocalTime reads as
        // 61 seconds; the post must match the shown clock.
        assertEquals(String.valueOf(LocalTime.parse("0" + shown).toSecondOfDay()), trip.get("durationInSeconds"));
        assertEquals("FT1003", trip.get("referanceid"));
        // A pickup that is not the airport asks for the normal fare, with the distance in km.
        assertEquals("normal", server.lastForm("normalfare.php").get("airp"));
        assertEquals("1.11", server.lastForm("normalfare.php").get("dist"));
        String dropAddress = "Riyadh Gallery Mall,Riyadh,Saudi Arabia";
        assertEquals(dropAddress, server.lastForm("endride.php").get("drvdropadd"));
        // Both messages are waited for: the customer's thank-you and the one sent to the driver's
        // own number.
        waitFor(() -> customerSms("Thank you") != null && !server.sms("0550000001").isEmpty());
        assertEquals("Dear Customer, your booking FT1003 has ended. Total fare: 10.00 SAR. Promo discount: 5 SAR",
                customerSms("Total fare"));
        assertEquals("Ride ended. Your commission for this trip is 8.50 SAR", server.sms("0550000001").get(0));
        // Ending the ride writes the report's values to these preferences before TripReport
        // starts.
        SharedPreferences report = app.getSharedPreferences("Trip Report", 0);
        assertEquals("1.11", report.getString("TotalTaveledDistance", null));
        assertEquals("8.50", report.getString("FinalFare", null));
        assertEquals(dropAddress, report.getString("drpadd", null));
        // The ride ends by starting TripReport, which follow builds.
        follow(TripReport.class);
    }

    @Test
    public void endRideFromTheAirportAsksTheAirportFare() throws Exception {
        // Only the pickup name changes to the airport and its coordinates stay, so the airport
        // fare follows from the pickup text the server returns.
        startBackendWith("pick=Granada Mall", "pick=King Khalid International Airport");
        openWithBooking("5");
        startNavigationService();
        // The ride is ended straight after it is restored, with no distance driven.
        fix(PICK_LAT, PICK_LNG, 0f);

        main.findViewById(R.id.StartRideBtnId).performClick();
        answerYes(R.string.endride);
        waitFor(() -> "2".equals(server.bookingStatus("FT1003")));

        assertEquals("airport", server.lastForm("normalfare.php").get("airp"));
    }

    @Test
    public void tripReportShowsTheRideAndOkClearsTheTrip() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();
        fix(PICK_LAT, PICK_LNG, 0f);
        // One still fix gives one second of waiting.
        waitFor(() -> MainActivity.waitSeconds == 1);
        fix(PICK_LAT + 0.01, PICK_LNG, 5.5f);
        // Half a second more does not reach another clock second. The report therefore shows
        // 0:00:02, one second from each of the two fixes after the start.
        advance(Duration.ofMillis(500));
        geocoderAnswers("Al Olaya", "Riyadh Gallery Mall", "Riyadh");
        main.findViewById(R.id.StartRideBtnId).performClick();
        answerYes(R.string.endride);
        waitFor(() -> "2".equals(server.bookingStatus("FT1003")));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        TripReport report = follow(TripReport.class);

        assertEquals("1.11", ((TextView) report.findViewById(R.id.TRdistanceTVId)).getText().toString());
        assertEquals("0:00:02", ((TextView) report.findViewById(R.id.TRdurationTVId)).getText().toString());
        assertEquals("00:01", ((TextView) report.findViewById(R.id.TRwaitTimeTVId)).getText().toString());
        assertEquals(PICKUP_ADDRESS, ((TextView) report.findViewById(R.id.TRpicklocTVId)).getText().toString());
        assertEquals(DROP_ADDRESS, ((TextView) report.findViewById(R.id.TRdroplocTVId)).getText().toString());
        // The fare comes from the server's reply, and the POS row shows the promo amount.
        assertEquals("8.50 SAR", ((TextView) report.findViewById(R.id.TRFareTVId)).getText().toString());
        assertEquals("Booking ID: FT1003", ((TextView) report.findViewById(R.id.TRBID)).getText().toString());
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_POS).getVisibility());
        assertEquals("5.00 SAR", ((TextView) report.findViewById(R.id.tv_posFare)).getText().toString());

        // OK ends the trip: the report finishes, its preferences are cleared and the shared trip
        // fields go back to their starting values.
        report.findViewById(R.id.TRokBtnId).performClick();

        assertTrue(report.isFinishing());
        assertTrue(app.getSharedPreferences("Trip Report", 0).getAll().isEmpty());
        assertNull(CommonFunction.bookingRef);
        assertEquals(0, CommonFunction.navButnId);
        assertEquals(0.0, CommonFunction.droplat, 0);
        assertEquals(1, CommonFunction.process);
        assertFalse(MainActivity.trkRd);
    }

    @Test
    public void tripReportKeepsThePosFareWhenRecreated() {
        Intent i = new Intent(app, TripReport.class).putExtra("Status", "1001").putExtra("PosAmount", "5.00");
        // recreate destroys and rebuilds the activity from the same intent, and the POS row must
        // still show.
        TripReport report = Robolectric.buildActivity(TripReport.class, i).setup().recreate().get();
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_POS).getVisibility());
        assertEquals("5.00 SAR", ((TextView) report.findViewById(R.id.tv_posFare)).getText().toString());
    }

    /** From a ride started at the pickup: a fix that far north, End ride, Yes, until the report is asked for. */
    private void endRideAt(double northOfPickup) {
        // A still fix comes first, so the northward move is measured from the pickup.
        fix(PICK_LAT, PICK_LNG, 0f);
        fix(PICK_LAT + northOfPickup, PICK_LNG, 5.5f);
        main.findViewById(R.id.StartRideBtnId).performClick();
        answerYes(R.string.endride);
        // Status "2" marks the ended ride, and the activity then started is the report.
        waitFor(() -> "2".equals(server.bookingStatus("FT1003")));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void endRideSendsTheDistanceInWholeMetres() throws Exception {
        openWithBooking("5");
        startNavigationService();
        // 0.0364 degrees north is about 4.03 km, which must be sent as 4030 with no fraction.
        endRideAt(0.0364);
        assertEquals("4030", server.lastForm("tripdetails.php").get("distanceInMeters"));
    }

    @Test
    public void aSecondRideOnTheSameScreenCountsFromZero() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Counted once a ride is running, for comparison with the second ride.
        int listeners = shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        endRideAt(0.01);
        // OK on the report clears the trip before the next booking.
        follow(TripReport.class).findViewById(R.id.TRokBtnId).performClick();

        // the next booking shows when the screen comes back to the front
        server.setBookingStatus("FT1003", "4");
        // Pausing and resuming the same activity makes it check the booking again, so the
        // countdown shows.
        screen.pause().resume();
        waitFor(() -> visible(R.id.ctimer));
        startRide();
        fix(PICK_LAT, PICK_LNG, 0f);

        // The second ride starts at 0.0 km rather than at the first ride's distance, and the
        // screen has added no further GPS listener.
        assertEquals("0.0", text(R.id.kilometerTVId));
        assertEquals(listeners, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void aRideAfterAReportLeftWithBackStartsItsClockAtZero() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();
        advance(Duration.ofSeconds(60));
        // The report is left without OK, so the trip fields it would clear stay set.
        endRideAt(0.01);

        // Back on the report; the next booking opens a new main screen
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        startRide();

        // The clock starts from zero rather than from the first ride's minute.
        assertEquals("0:00:00", text(R.id.durationTVId));
    }

    /** The request finds no backend: the progress goes and the driver is told. */
    private void noAnswerIsShown() {
        // Waits until the latest toast is the failure text, then requires the progress dialog to
        // be gone.
        waitFor(() -> app.getString(R.string.somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startRideWithoutAnAnswerSaysSo() throws Exception {
        openWithBooking("4");
        startNavigationService();
        fix(PICK_LAT, PICK_LNG, 0f);
        // Port 1 on the loopback refuses connections, so the start request fails fast.
        CommonFunction.api = "http://127.0.0.1:1/";

        main.findViewById(R.id.StartRideBtnId).performClick();
        answerYes(R.string.wantstart);
        noAnswerIsShown();
    }

    @Test
    public void arrivedWithoutAnAnswerSaysSo() throws Exception {
        openWithBooking("3");
        CommonFunction.api = "http://127.0.0.1:1/";

        main.findViewById(R.id.ArravedpicpicId).performClick();
        answerYes(R.string.noticustomer);
        noAnswerIsShown();
    }

    @Test
    public void aFailedCancelAfterAnEarlierOneIsNoSuccess() throws Exception {
        openWithBooking("3");
        main.findViewById(R.id.cancelimgviw).performClick();
        answerYes(R.string.msg_cancel);
        waitFor(() -> visible(R.id.LinearLayoff));
        openWithBooking("3");
        // Drains the started activities, including the restart the first cancel asked for. The
        // check below then sees only what the failed cancel starts.
        while (nextActivity() != null) { }
        CommonFunction.api = "http://127.0.0.1:1/";

        main.findViewById(R.id.cancelimgviw).performClick();
        answerYes(R.string.msg_cancel);
        // The cancel has finished once its progress dialog is gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertNull(nextActivity());
        // The failed cancel starts nothing, and the server keeps status "3".
        assertEquals("3", server.bookingStatus("FT1003"));
    }

    @Test
    public void cancelTripTellsTheCustomerAndRestartsTheMainScreen() throws Exception {
        openWithBooking("3");

        main.findViewById(R.id.cancelimgviw).performClick();
        answerYes(R.string.msg_cancel);
        // The off panel shows once the server has accepted the cancel.
        waitFor(() -> visible(R.id.LinearLayoff));

        assertEquals("6", server.bookingStatus("FT1003"));
        assertEquals(View.GONE, main.findViewById(R.id.cancelimgviw).getVisibility());
        Intent restart = nextActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries CLEAR_TASK, which clears the existing task before the new
        // MainActivity starts.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitFor(() -> customerSms("cancelled") != null);
        assertEquals("Dear Customer, your booking FT1003 has been cancelled by the driver.", customerSms("cancelled"));
    }

    @Test
    public void navigateOnTheWayGoesToThePickup() throws Exception {
        openWithBooking("3");

        main.findViewById(R.id.navBtnId).performClick();

        Intent maps = nextActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // On the way, navigation opens a geo URI at the pickup coordinates.
        assertEquals("geo:0,0?q=24.7855,46.7263", maps.getDataString());
    }

    @Test
    public void navigateAtThePickupGoesToTheDrop() throws Exception {
        openWithBooking("4");

        main.findViewById(R.id.navBtnId).performClick();

        // Once the driver has arrived, the geo URI points to the drop coordinates instead.
        assertEquals("geo:0,0?q=24.7434,46.6567", nextActivity().getDataString());
    }

    @Test
    public void navigateWithoutDropPlaceSaysTheCustomerGuides() throws Exception {
        // The drop name and coordinates are emptied in the seed, so the booking has no drop place.
        startBackendWith("drop=Riyadh Gallery Mall | droplat=24.7434 | droplng=46.6567", "drop= | droplat= | droplng=");
        openWithBooking("4");

        main.findViewById(R.id.navBtnId).performClick();

        // With no drop place, no maps activity starts, and an alert says the customer will guide
        // the driver.
        assertNull(nextActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dropoflocationisiwillguidedriver), shadowOf(alert).getMessage().toString());
    }
}
