/*
 * Tests the upcoming-bookings list (the drawer's Home) and the ride history, both shown in
 * MainActivity's frame. openMain writes an edited copy of the backend data, starts the backend on
 * it, builds MainActivity and waits for the online layout. openList fires a drawer entry, waits
 * until the fragment's ExpandableListView gets an adapter, then lays the list out at a fixed size
 * so its rows exist as child views. The tests then tap rows and check booking status on the
 * server, toasts, dialogs, queued activity requests and CommonFunction's static fields.
 * answerLists can redirect the app to a local HttpServer that returns one fixed body, to test
 * empty and broken replies.
 */
package com.quadero.flytaxidriver.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The upcoming bookings (the drawer's Home) and the ride history. */
public class ListsTest extends AppTest {

    /**
     * The MainActivity under test; it is reassigned when the screen is recreated.
     */
    MainActivity main;
    /**
     * Kept so that a test can recreate the same activity.
     */
    ActivityController<MainActivity> screen;
    /**
     * Null unless answerLists ran; stopped after each test.
     */
    HttpServer canned;

    /**
     * The logged-in driver's main screen, once its current-trip check found no trip (online); in the
     * stand-in's data each given text is changed to the one after it.
     */
    private void openMain(String... changes) throws Exception {
        // The data file is read as one string, so a replacement affects every occurrence of its
        // text.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/backend-data.txt")), StandardCharsets.UTF_8);
        // changes holds pairs of old and new text, for example "time=6:45PM" then "time="; an odd
        // count throws on changes[i + 1].
        for (int i = 0; i < changes.length; i += 2) {
            // A pair whose old text is absent fails here, instead of leaving the data silently
            // unchanged.
            assertTrue(seed.contains(changes[i]));
            seed = seed.replace(changes[i], changes[i + 1]);
        }
        Path data = Files.createTempFile("backend-data", ".txt");
        // The temp copy is removed when the JVM exits.
        data.toFile().deleteOnExit();
        Files.write(data, seed.getBytes(StandardCharsets.UTF_8));
        startBackend(data);
        main = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Both CTT and the online layout must hold before a test goes on; this is the starting
        // state each test assumes.
        waitFor(() -> CommonFunction.CTT && main.findViewById(R.id.LinearLayon).getVisibility() == View.VISIBLE);
    }

    /** From now on the lists, ride fetch and cancel get that reply; the app's other posts fail. */
    private void answerLists(String reply) throws Exception {
        // Port 0 takes any free port, and backlog 0 leaves the queue length to the system.
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] { "upcominglist.php", "ridehistory.php", "emergencyride.php", "cancelride.php" }) {
            // Every listed path returns the same body with its exact length, so the app reads the
            // whole reply.
            canned.createContext("/" + path, x -> {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(200, body.length);
                x.getResponseBody().write(body);
                x.close();
            });
        }
        canned.start();
        // Only api is redirected. Paths without a context on this server get HttpServer's 404
        // reply.
        CommonFunction.api = "http://127.0.0.1:" + canned.getAddress().getPort() + "/";
    }

    @After
    public void stopCanned() {
        // Tests that never called answerLists have nothing to stop here.
        if (canned != null) {
            canned.stop(0);
        }
    }

    /** Opens a drawer entry and waits for its list to arrive; the screen is then laid out. */
    private ExpandableListView openList(int entry) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        // Runs the fragment transaction the drawer entry posted.
        idle();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
        // The list loads in the background, so the adapter is set only after the reply is posted
        // back.
        waitFor(() -> list.getExpandableListAdapter() != null);
        layout(list);
        return list;
    }

    private static void layout(View v) {
        // Without an exact measure and layout the ExpandableListView creates no row views, and
        // getChildAt would return null.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** A tap on the first group's row, which opens its detail row. */
    private static void expandFirst(ExpandableListView list) {
        // Flat position 0 is the first group; after the tap and a new layout, the child at 1 is
        // its detail row.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        layout(list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitForActivity(Class<?> type) {
        // peek leaves the request queued, so follow can still consume it afterwards.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upcomingBookingGoesOnTheWay() throws Exception {
        storeDriver1();
        openMain();
        ExpandableListView list = openList(R.id.nav_home);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        TextView id = (TextView) list.getChildAt(0).findViewById(R.id.TextView01);
        assertEquals("Booking Id # FT1003", id.getText().toString());
        // A booking that has not been started shows its id row disabled.
        assertFalse(id.isEnabled());
        expandFirst(list);
        View details = list.getChildAt(1);
        assertEquals("Granada Mall", text(details, R.id.TextView04));
        assertEquals("Riyadh Gallery Mall", text(details, R.id.TextView05));
        assertEquals("Mohammed", text(details, R.id.TextView07));

        // The on-the-way tap posts status 3 for FT1003 and then asks for a new MainActivity.
        details.findViewById(R.id.ontheway).performClick();
        waitForActivity(MainActivity.class);
        assertEquals("3", server.bookingStatus("FT1003"));
        MainActivity next = follow(MainActivity.class);
        waitFor(() -> CommonFunction.CTT);
        // The rebuilt screen reads the trip and shows the on-the-way state, with the arrived and
        // cancel controls.
        assertEquals(app.getString(R.string.ontheway), text(next, R.id.StatusBarId));
        assertEquals(View.VISIBLE, next.findViewById(R.id.ArravedpicpicId).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.cancelimgviw).getVisibility());
    }

    @Test
    public void cancelIsPostedAndTheListReloaded() throws Exception {
        storeDriver1();
        openMain();
        ExpandableListView list = openList(R.id.nav_home);
        expandFirst(list);
        list.getChildAt(1).findViewById(R.id.btncanceltrip).performClick();
        // Confirms the cancel question; the app then posts the cancel and reloads the list.
        answerYes(R.string.canceltrip);
        // the reload finds no booking left, and the list then hands back to the main screen
        waitForActivity(MainActivity.class);
        assertEquals("6", server.bookingStatus("FT1003"));
        // The form sent to cancelride.php carries userid 40213.
        assertEquals("40213", server.lastForm("cancelride.php").get("userid"));
    }

    @Test
    public void startedRideRowResumesTheRide() throws Exception {
        storeDriver1();
        openMain();
        // Status 5 is set before the list loads, so the row comes up enabled and green.
        server.setBookingStatus("FT1003", "5");
        ExpandableListView list = openList(R.id.nav_home);
        TextView id = (TextView) list.getChildAt(0).findViewById(R.id.TextView01);
        assertTrue(id.isEnabled());
        assertEquals(Color.GREEN, id.getCurrentTextColor());

        // Tapping the id of a started ride sets the static ride state checked below, and then asks
        // for MainActivity.
        id.performClick();
        waitForActivity(MainActivity.class);
        assertEquals(1, CommonFunction.emrgstart);
        assertEquals(4, CommonFunction.onoffbtnId);
        assertEquals("FT1003", CommonFunction.bookingRef);
        assertEquals("0:00:00", CommonFunction.lastDur);
        assertEquals("00:00", CommonFunction.lastWat);
        MainActivity next = follow(MainActivity.class);
        waitFor(() -> CommonFunction.CTT);
        assertEquals(View.VISIBLE, next.findViewById(R.id.RIDElout).getVisibility());
        // The new screen opens in the ride layout, with the button labelled end.
        assertEquals(app.getString(R.string.end), text(next, R.id.StartRideBtnId));
    }

    @Test
    public void rideHistoryListsPastRidesAndCallsCustomerCare() throws Exception {
        storeDriver1();
        openMain();
        ExpandableListView list = openList(R.id.nav_Ride_History);
        // The ride history has two past rides, each shown as a group row with its id and amount.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Booking ID:FT0998", text(list.getChildAt(0), R.id.TextView01));
        assertEquals("Amt : 31.87", text(list.getChildAt(0), R.id.TextView02));
        assertEquals("Booking ID:FT0999", text(list.getChildAt(1), R.id.TextView01));
        assertEquals("Amt : 42.61", text(list.getChildAt(1), R.id.TextView02));

        // Tapping a ride's id asks whether to call customer care; Yes starts ACTION_CALL with
        // CommonFunction.customercare as its data.
        list.getChildAt(0).findViewById(R.id.TextView01).performClick();
        answerYes(R.string.callcustomcare);
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(CommonFunction.customercare, call.getDataString());
    }

    @Test
    public void rideHistoryWithoutRidesShowsTheServerMessage() throws Exception {
        // Driver 102 has no rides in the data file, so the history shows the server's message as a
        // toast.
        storeDriver("102", "Khalid Al-Qahtani", "DEF 5678", "Sedan", "driver2", "secret2", "0550000002");
        openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Ride_History, 0);
        waitFor(() -> "No rides yet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyValuesKeepTheBookingsApart() throws Exception {
        storeDriver1();
        // Empties the time and waitingtime values, to check that a blank field does not shift the
        // fields after it.
        openMain("time=6:45PM", "time=", "waitingtime=01:40", "waitingtime=");
        ExpandableListView list = openList(R.id.nav_home);
        // The date line ends with an empty time, and the detail row still shows the right customer
        // name.
        assertEquals("Date : 21/06/2025 Time : ", text(list.getChildAt(0), R.id.date));
        expandFirst(list);
        assertEquals("Mohammed", text(list.getChildAt(1), R.id.TextView07));

        list = openList(R.id.nav_Ride_History);
        assertEquals("Booking ID:FT0999", text(list.getChildAt(1), R.id.TextView01));
        // With no group expanded, flat position 1 is the second ride; its detail row then appears
        // at child 2.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        layout(list);
        assertEquals("Al Malaz", text(list.getChildAt(2), R.id.dropdeta));
        assertEquals("", text(list.getChildAt(2), R.id.waitingtime));
    }

    @Test
    public void emptyRepliesListNothing() throws Exception {
        storeDriver1();
        openMain();
        // An empty product array must give zero groups in both lists.
        answerLists("{\"success\":1,\"product\":[]}");
        assertEquals(0, openList(R.id.nav_home).getExpandableListAdapter().getGroupCount());
        assertEquals(0, openList(R.id.nav_Ride_History).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void failedRequestsCloseTheirDialog() throws Exception {
        storeDriver1();
        openMain();
        server.setBookingStatus("FT1003", "5");
        ExpandableListView list = openList(R.id.nav_home);
        // The cut-off JSON cannot be parsed, so each request below fails.
        answerLists("{\"success\":");
        list.getChildAt(0).findViewById(R.id.TextView01).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Each failure shows the toast and must also dismiss the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is reset so that the next wait cannot match the previous failure's toast.
        ShadowToast.reset();
        expandFirst(list);
        list.getChildAt(1).findViewById(R.id.btncanceltrip).performClick();
        answerYes(R.string.canceltrip);
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Ride_History, 0);
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Home with a broken reply still ends in a MainActivity request, with no dialog left
        // showing.
        waitForActivity(MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyReplyAfterLeavingIsDropped() throws Exception {
        storeDriver1();
        openMain();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_Ride_History, 0);
        // Applies the history fragment at once so its request starts; moving to Profile then
        // removes it before the reply arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        nav.getMenu().performIdentifierAction(R.id.nav_Profile, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        // The late reply must still close the dialog after its fragment has gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyReloadListsEachRideOnce() throws Exception {
        storeDriver1();
        openMain();
        openList(R.id.nav_Ride_History);
        // The new reply takes effect only for loads that run after this point.
        answerLists("{\"success\":1,\"product\":[{\"fname\":\"Ali\",\"picklocation\":\"A\",\"droplocation\":\"B\","
                + "\"droplatitude\":\"1\",\"droplongtitude\":\"2\",\"pickdate\":\"22/06/2025\",\"picktime\":\"9:00AM\","
                + "\"randamno\":\"40213\",\"referanceid\":\"FT1005\",\"drivercomm\":\"9.00\",\"totduration\":\"0:10:00\","
                + "\"totdistance\":\"3.00\",\"waitingtime\":\"00:00\"}]}");
        android.support.v4.app.Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Detaching and attaching rebuilds the fragment's view synchronously, which starts a
        // second load.
        main.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        layout(list);
        // One group, not the first load's two plus one, shows the reload replaces the rows instead
        // of adding to them.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Booking ID:FT1005", text(list.getChildAt(0), R.id.TextView01));
    }

    @Test
    public void listsComeBackWhenTheScreenIsRebuilt() throws Exception {
        storeDriver1();
        openMain();
        openList(R.id.nav_home);
        // recreate destroys and rebuilds the activity; the restored fragment must load its list
        // again into the new view.
        main = screen.recreate().get();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }
}
