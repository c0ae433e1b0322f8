/*
 * Drives the online and offline buttons of the main screen, then checks which services stopped or
 * started, which panel shows, and the status the server records for driver 101. Setup stores
 * driver1, starts the backend, opens MainActivity, starts navigation and gives a GPS fix before it
 * waits for the online panel. confirm clicks a button and accepts its dialog. services drains
 * Robolectric's started or stopped service queue.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.MyService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Going online and offline, and the standing replies to the status post (222 blocked, 9 update). */
public class DriverStatusTest extends AppTest {

    MainActivity main;

    /** driver1's main screen with a GPS fix known (DriverLat/DriverLng set), as after login. */
    @Before
    public void openMainScreenWithAPosition() throws Exception {
        storeDriver1();
        startBackend();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The navigation service and the fix come before the wait, so the screen knows a driver
        // position before any status post.
        startNavigationService();
        gpsFix(24.7136, 46.6753);
        // no current trip: the screen settles online (view 0)
        waitFor(() -> shown(R.id.LinearLayon) == View.VISIBLE);
    }

    /** Clicks the button and answers Yes in its confirm dialog. */
    private void confirm(int button) {
        assertEquals(View.VISIBLE, shown(button));
        main.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Drains the whole queue, so a later call sees only the services started or stopped since this
     * one.
     */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void goesOfflineThenOnline() {
        // Both queues are emptied first, so the checks below see only what the clicks cause.
        services(true);
        services(false);

        // The button on the online panel takes the driver offline: MyService stops and the server
        // stores "0". The off panel's button reverses both.
        confirm(R.id.OnBtnId);
        assertTrue(services(false).contains(MyService.class.getName()));
        assertEquals(View.VISIBLE, shown(R.id.LinearLayoff));
        assertEquals(View.GONE, shown(R.id.LinearLayon));
        assertEquals("0", server.driverStatus("101"));

        confirm(R.id.OffBtnId);
        assertTrue(services(true).contains(MyService.class.getName()));
        assertEquals(View.VISIBLE, shown(R.id.LinearLayon));
        assertEquals(View.GONE, shown(R.id.LinearLayoff));
        assertEquals("1", server.driverStatus("101"));
    }

    @Test
    public void blockedAndOutdatedRepliesShowTheirAlerts() {
        server.setBlocked("101", true);
        confirm(R.id.OnBtnId);
        assertEquals("Your account has been blocked. Please contact customer care.", latestAlert());

        server.setBlocked("101", false);
        // With a higher minimum version on the server, the same status post is answered with the
        // update alert instead.
        server.setMinVersion(2);
        confirm(R.id.OffBtnId);
        assertEquals("A new version of the app is available. Please update to continue.", latestAlert());
    }
}
