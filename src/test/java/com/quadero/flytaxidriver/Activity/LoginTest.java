/*
 * Covers the start of the app: the splash screen refreshing the stored driver row from the server,
 * login with right and wrong passwords, registration with its checks, and an unreachable server.
 * Tests type into the fields with setText and click the buttons. They then wait for the activity
 * to finish or a toast to appear, since the requests complete asynchronously. Results are read
 * from the DriverDetails table in the local database, from Robolectric's toast and dialog records,
 * and from the next started activity.
 */
package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start's driver refresh, login and registration, against the backend stand-in. */
public class LoginTest extends AppTest {

    /** drivername, vehicleno, cartype, driverid, mobile, captainno, status, drstatus of the user's row. */
    private String[] row(String user) {
        // The userid is bound as a query argument. Columns come back in the order of the doc
        // comment, which the array assertions follow.
        Cursor c = DataBaseHelper.flytaxidriver_db.rawQuery("select drivername,vehicleno,cartype,driverid,mobile,"
                + "captainno,status,drstatus from " + DataBaseHelper.DriverDetails + " where userid=?", new String[] { user });
        try {
            // No row for that user gives null, which the wrong-password test asserts.
            if (!c.moveToFirst()) {
                return null;
            }
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) {
                r[i] = c.getString(i);
            }
            return r;
        } finally {
            // Closed in finally, so the cursor is released on both return paths.
            c.close();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private LoginActivity logIn(LoginActivity login, String user, String password) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btnlogin).performClick();
        return login;
    }

    /**
     * Clicking the registration link starts Registration, and follow builds that next activity so
     * the test can fill it.
     */
    private Registration openRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_Reg).performClick();
        return follow(Registration.class);
    }

    private static void fill(Registration reg, String name, String mobile, String vehicle, String carType,
            String user, String password) {
        type(reg, R.id.et_regName, name);
        type(reg, R.id.et_regMobile, mobile);
        type(reg, R.id.et_regVehicle, vehicle);
        type(reg, R.id.et_regCarType, carType);
        type(reg, R.id.et_regUsername, user);
        type(reg, R.id.et_regPassword, password);
    }

    @Test
    public void splashRefreshesTheStoredDriver() throws Exception {
        // The row is seeded with outdated values, so the wait below ends only once the splash
        // screen has written the server's data.
        storeDriver("101", "Old Name", "OLD 0000", "SUV", "driver1", "secret1", "0500000000");
        startBackend();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Index 0 is drivername. The row exists from the start, so the lambda never indexes a null
        // array.
        waitFor(() -> row("driver1")[0].equals("Ahmed Al-Harbi"));
        assertArrayEquals(new String[] { "Ahmed Al-Harbi", "ABC 1234", "Sedan", "101", "0550000001", "1098765432", "0", "1" },
                row("driver1"));
    }

    @Test
    public void rightPasswordStoresTheDriverAndOpensTheMainScreen() throws Exception {
        startBackend();
        LoginActivity login = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "driver1", "secret1");
        waitFor(login::isFinishing);
        assertArrayEquals(new String[] { "Ahmed Al-Harbi", "ABC 1234", "Sedan", "101", "0550000001", "1098765432", "0", "1" },
                row("driver1"));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        startBackend();
        LoginActivity login = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "driver1", "wrong");
        // One toast means the login reply has come back; its text is the server's message as
        // shown.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // A rejected login leaves no driver1 row in the table and starts no activity.
        assertNull(row("driver1"));
        assertNull(nextActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registeredDriverLogsInToTheMainScreen() throws Exception {
        startBackend();
        Registration reg = openRegistration();
        fill(reg, "Omar Al-Zahrani", "0550000009", "JKL 3456", "SUV", "driver9", "secret9");
        reg.findViewById(R.id.btnregister).performClick();
        waitFor(reg::isFinishing);
        assertEquals(app.getString(R.string.registered), ShadowToast.getTextOfLatestToast());

        // A finished Registration starts LoginActivity, which is followed and used to log in with
        // the new account.
        LoginActivity login = logIn(follow(LoginActivity.class), "driver9", "secret9");
        waitFor(login::isFinishing);
        MainActivity main = follow(MainActivity.class);
        assertEquals("Omar Al-Zahrani", text(main, R.id.DriverNameTVid));
        assertEquals("JKL 3456", text(main, R.id.VehNumberTVid));
        assertEquals("SUV", text(main, R.id.CarModelTVid));
    }

    @Test
    public void registrationChecksTheFieldsThenTheUsername() throws Exception {
        startBackend();
        Registration reg = openRegistration();
        // With every field empty, the name check answers at once, before any request, so no wait
        // is needed.
        reg.findViewById(R.id.btnregister).performClick();
        assertEquals(app.getString(R.string.pleaseenter_name), ShadowToast.getTextOfLatestToast());

        fill(reg, "Someone Else", "0550000010", "MNO 7890", "Sedan", "driver2", "other");
        reg.findViewById(R.id.btnregister).performClick();
        // The second toast is the server's reply: the fields pass, but driver2 is already in use.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Username already taken", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertNull(nextActivity());
    }

    @Test
    public void unreachableServerEndsTheSpinnerWithAMessage() {
        // Port 1 on the loopback has no listener, so the connection is refused quickly.
        CommonFunction.api = "http://127.0.0.1:1/";
        LoginActivity login = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "driver1", "secret1");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the first line of the toast is compared, so any further lines it carries do not
        // matter.
        assertEquals(app.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast().split("\n")[0]);
        assertFalse(login.isFinishing());
    }
}
