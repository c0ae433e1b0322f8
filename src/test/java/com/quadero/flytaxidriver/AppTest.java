package com.quadero.flytaxidriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import dalvik.system.VMRuntime;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.Navigation.NavigationService;
import com.quadero.flytaxidriver.Support.CommonFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * What every test of the app shares: the host's part (permissions, starting what the app asked
 * for, running the main looper) and the backend stand-in of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected BackendStub server;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // as on a device, the runtime applies the manifest's targetSdk (MainActivity's StrictMode
        // policy depends on it)
        VMRuntime.getRuntime().setTargetSdkVersion(app.getApplicationInfo().targetSdkVersion);
        // a fresh install: the app's static handle still holds the database of the previous test
        if (DataBaseHelper.flytaxidriver_db != null) {
            DataBaseHelper.flytaxidriver_db.close();
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /**
     * The process ends between tests: its status loop threads stop, the background tasks they left
     * queued finish against this test's backend, and the app's static state starts over.
     */
    @After
    public void endProcess() throws InterruptedException {
        MainActivity.trkRd = false;
        MainActivity.stsOfdriver = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            while (t instanceof MainActivity.MyBackgroudMethod && t.isAlive()) {
                t.interrupt();
                t.join(50);
            }
        }
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(20, TimeUnit.SECONDS);
        if (server != null) {
            server.stop();
        }
        MainActivity.stsOfdriver = true;
        MainActivity.timeSwapBuff = 0L;
        CommonFunction.CTT = true;
        CommonFunction.process = 0;
        CommonFunction.onoffbtnId = 0;
        CommonFunction.navButnId = 0;
        CommonFunction.emrgstart = 0;
        CommonFunction.lastDis = 0.0;
    }

    /** Starts the backend stand-in on a free port and points the app's settings at it. */
    protected void startBackend() throws Exception {
        startBackend(Paths.get("stubs/server/backend-data.txt"));
    }

    protected void startBackend(Path data) throws Exception {
        server = BackendStub.start(0, data);
        CommonFunction.api = "http://127.0.0.1:" + server.port() + "/";
        CommonFunction.php_SMS = CommonFunction.api + "smsgateway.php";
    }

    /** The row LoginActivity stores for a logged-in driver. */
    protected void storeDriver(String id, String name, String vehicle, String carType, String user,
            String password, String mobile) {
        DataBaseHelper db = new DataBaseHelper(app);
        db.CreateTable(1);
        DataBaseHelper.flytaxidriver_db.execSQL("INSERT INTO " + DataBaseHelper.DriverDetails
                + " (drivername,vehicleno,cartype,driverid,deviceid,userid,password,mobile,url,drstatus, captainno)"
                + " VALUES (?,?,?,?,'dev',?,?,?,'','1','1098765432')",
                new Object[] { name, vehicle, carType, id, user, password, mobile });
    }

    /** driver1 of the stand-in's data file. */
    protected void storeDriver1() {
        storeDriver("101", "Ahmed Al-Harbi", "ABC 1234", "Sedan", "driver1", "secret1", "0550000001");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The next start of that service the app asked for (others asked for are passed over), or null. */
    protected Intent askedService(Class<?> type) {
        Intent asked;
        while ((asked = shadowOf(app).getNextStartedService()) != null) {
            if (asked.getComponent().getClassName().equals(type.getName())) {
                return asked;
            }
        }
        return null;
    }

    /** Plays the system's part for the map: builds the NavigationService the app asked for. */
    protected void startNavigationService() {
        Robolectric.buildService(NavigationService.class, askedService(NavigationService.class)).create().startCommand(0, 1);
        idle();
    }

    /** One GPS fix at that place, through the location manager. */
    protected void gpsFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** Presses Yes on the confirmation the app shows, after checking its question. */
    protected void answerYes(int question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(question), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The next activity the app asked for, or null. */
    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Plays the system's part: builds the activity the app asked for last. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent;
        while ((intent = nextActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("the app did not start " + type.getSimpleName());
    }
}
