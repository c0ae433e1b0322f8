/*
 * Opens MainActivity for a stored driver1, without starting the backend, and checks what the
 * screen shows from local data: the driver fields, the drawer header, and the profile and customer
 * care screens. Other tests feed GPS fixes and an orientation event to move the car marker, turn
 * GPS off to get the settings prompt, and press back twice. The last test destroys a second
 * activity before its map is ready. It then checks that the wake lock is released and that its new
 * MyBackgroudMethod threads end.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Set;

/** The main screen, the map and position, the profile, customer care and back. */
public class MainScreenTest extends AppTest {

    MainActivity main;

    @Before
    public void openMainScreen() {
        storeDriver1();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Runs the drawer menu item as if it were chosen, then idles so the screen it adds is in place
     * before the assertions.
     */
    private void openDrawerEntry(int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void showsTheStoredDriver() {
        assertEquals("Ahmed Al-Harbi", text(R.id.DriverNameTVid));
        assertEquals("ABC 1234", text(R.id.VehNumberTVid));
        assertEquals("Sedan", text(R.id.CarModelTVid));
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals("Ahmed Al-Harbi", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_navigationName)).getText().toString());
        // The header shows the stored mobile with a leading "+", while the profile screen shows it
        // exactly as stored.
        assertEquals("+0550000001", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_navigationMob)).getText().toString());
    }

    @Test
    public void gpsFixesAndHeadingMoveTheCarOnTheMap() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before the service starts, so getDefaultSensor returns
        // it when the heading event is built below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        startNavigationService();
        gpsFix(24.7136, 46.6753);

        assertEquals("24.7136", main.DriverLat);
        assertEquals("46.6753", main.DriverLng);
        // The car marker is the first marker on the map. The fix moves it there and puts a circle
        // of radius 12 around it.
        Marker car = MainActivity.map.getMarkers().get(0);
        assertEquals(R.drawable.car_20, car.getIcon().getResourceId());
        assertEquals(24.7136, car.getPosition().latitude, 1e-9);
        assertEquals(12.0, MainActivity.map.getCircles().get(0).getRadius(), 1e-9);

        SensorEvent heading = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 90f, 0f, 0f }).build();
        shadowOf(sensors).sendSensorEventToListeners(heading);
        idle();
        assertEquals(90f, car.getRotation(), 1e-3);
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider disabled, starting navigation shows the prompt at once, with no
        // idle needed.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startNavigationService();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You must have turned on GPS. \nGo to Settings?", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void profileShowsTheStoredDriver() {
        openDrawerEntry(R.id.nav_Profile);
        assertEquals("Ahmed Al-Harbi", text(R.id.tvp_name));
        assertEquals("ABC 1234", text(R.id.tvp_vNumber));
        assertEquals("Sedan", text(R.id.tvp_carName));
        assertEquals("0550000001", text(R.id.tvp_mobile));
    }

    @Test
    public void customerCareCallsAfterYes() {
        openDrawerEntry(R.id.nav_Customer_Care);
        main.findViewById(R.id.btn_callcustomercare).performClick();
        // answerYes accepts the dialog that shows this message; the call intent is started only
        // after that.
        answerYes(R.string.callcustomcare);
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0112345678", call.getDataString());
    }

    @Test
    public void backRemovesTheDrawerScreenThenFinishes() {
        openDrawerEntry(R.id.nav_Profile);
        ViewGroup container = (ViewGroup) main.findViewById(R.id.frame_container);
        // Opening the profile adds exactly one child to frame_container.
        assertEquals(1, container.getChildCount());
        // The first back removes that child and keeps the activity open; the second, with the
        // container empty, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, container.getChildCount());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void destroyedBeforeTheMapIsReadyLetsGoOfTheWakeLockAndStatusLoop() throws Exception {
        // Records the threads already alive, so those of the setUp activity are left out of the
        // check.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainActivity.map = null;
        // Only create runs before destroy, so no later lifecycle step of this second activity
        // happens.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        // The latest wake lock is the one the second activity took during create.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        second.destroy();

        assertFalse(lock.isHeld());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MainActivity.MyBackgroudMethod && !before.contains(t)) {
                // Each new status loop thread is interrupted and given 3 seconds, and it must have
                // ended by then.
                t.interrupt();
                t.join(3000);
                assertFalse(t.isAlive());
            }
        }
    }
}
