/*
 * Robolectric tests of where SplashActivity routes at start and of LoginActivity's empty-field
 * checks. The network, GPS and permission conditions are set through shadows before the splash is
 * built. The main looper is then advanced, and the test reads either the latest dialog or the next
 * activity request queued on the shadow application. Each request is consumed when read, so a
 * second nextActivity() call sees the next one or null.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start and its routing, and the login screen's own checks. */
public class StartTest extends AppTest {

    /**
     * Builds and resumes the splash, then advances the main looper's clock by two seconds so that
     * tasks the splash posted with a delay run; without idleFor no routing request would be queued
     * yet.
     */
    private void startSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void noStoredDriverGoesToLogin() {
        startSplash();
        // follow passes over earlier requests and fails unless one of them names LoginActivity.
        follow(LoginActivity.class);
    }

    @Test
    public void storedDriverGoesToMainScreen() {
        storeDriver1();
        startSplash();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsTheNetworkDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; it is set before the splash
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.adh_NetworkServc), ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        assertEquals(app.getString(R.string.ad_NetEnable), ((TextView) dialog.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void gpsOffShowsTheLocationDialog() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.adh_LocTitle), ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        assertEquals(app.getString(R.string.ad_TurnOnGps), ((TextView) dialog.findViewById(R.id.textView3)).getText().toString());
        // A null request shows the splash stayed on the location dialog instead of routing onward.
        assertNull(nextActivity());
    }

    @Test
    public void loginChecksUsernameThenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first click, with both fields empty, must produce the username toast.
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(app.getString(R.string.pleaseenterusername), ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.et_username)).setText("driver1");
        // With only the username filled in, the click gets past that check and reaches the
        // password one.
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(app.getString(R.string.pleaseenterpassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkDialogOkOpensSettingsAndTheReturnReplacesTheSplash() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // Hands the settings screen's cancelled result, with no data, back to the splash as if the
        // user had returned.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The splash asked to start a new splash and is finishing, so the new one replaces it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheSplash() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Calls the permission callback directly with request code 124 and one denial, instead of
        // waiting for a system reply.
        splash.onRequestPermissionsResult(124, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(splash.isFinishing());
        // The only queued request is the permission request made during setup; the null that
        // follows shows the denial opened no other screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextActivity().getAction());
        assertNull(nextActivity());
    }
}
