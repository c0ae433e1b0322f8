/*
 * Every instance shares one set of static fields, so a value set through one screen is seen by
 * all. Constructing one records the application context used by the static network and GPS checks,
 * so those checks need a CommonFunction built first. A backend address is api plus a php_ path.
 * The dialog helpers track at most one progress dialog each, in progress and pd.
 */
package com.quadero.flytaxidriver.Support;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;

/**
 * Settings, shared trip state and small UI helpers. Every screen, service and task builds its own
 * CommonFunction, so the state lives in static fields that all of them share. The constructor
 * reloads the logged-in driver (the Driver_Credentials row with status '0').
 */
public class CommonFunction {

	// Settings: the backend (the stand-in in stubs/server on this machine), the SMS gateway and
	// the customer care number. api ends with "/" and every php_ path is appended to it.
	public static String api = "http://127.0.0.1:8088/";
	/**
	 * Built from api when the class loads, so changing api later, as the popup test does, leaves
	 * these two on the old address.
	 */
	public static String api_dpCus = api + "customerphoto.php?randamno=";
	public static String php_SMS = api + "smsgateway.php";
	public static String customercare = "tel:0112345678";

	/**
	 * These are relative paths that callers prefix with api at request time, so a changed api does
	 * apply to them.
	 */
	public static final String php_LOGIN = "driverlogin.php";
	public static final String php_DRIVER_DETAILS_UPDATE = "driverdetails.php";
	public static final String php_DRIVER_STATUS_UPDATE = "driverstatus.php";
	public static final String php_CURRENTTRIP_TASK = "currenttrip.php";
	public static final String php_CHECK_NOTIFICATION = "checknotification.php";
	public static final String php_DISPLAY_NOTIFICATION = "displaynotification.php";
	public static final String php_GET_CUSTOMER_DATA_IN_NOTIFICATION = "customerdata.php";
	public static final String php_CHECK_NOTIFICATION_STATUS = "bookingstatus.php";
	public static final String php_POST_DRIVER_DATA_IN_BOOKING = "acceptbooking.php";
	public static final String php_GET_DETAILS_FOR_SMS = "smsdetails.php";
	public static final String php_CHECK_DECLINE = "declinebooking.php";
	public static final String php_DRIVER_ON_THE_WAY = "ontheway.php";
	public static final String php_DRIVER_ARRAIVED_AT_PICKUP_LOCATION = "arrived.php";
	public static final String php_START_RIDE = "startride.php";
	public static final String php_RIDE_STATUS_UPDATE = "ridestatus.php";
	public static final String php_drive_hascutomer = "hascustomer.php";
	public static final String php_detailstrip = "tripdetails.php";
	public static final String php_GET_NORMAL_FARE = "normalfare.php";
	public static final String php_END_RIDE = "endride.php";
	public static final String php_CANCEL_RIDE = "cancelride.php";
	public static final String php_CHECK_BSTATUS = "checkbstatus.php";
	public static final String php_GET_UPCOMING_LIST_DATAS = "upcominglist.php";
	public static final String php_EMERGENCY_RIDE = "emergencyride.php";
	public static final String php_GET_RIDE_HISTORY_LIST_DATAS = "ridehistory.php";
	public static final String php_ENCODE_SMS = "encodesms.php";
	public static final String php_elmstatus = "elmstatus.php";
	public static final String php_REGISTRATION = "driverregister.php";

	public static final int Toast_img_catch_error = 1;
	public static final int Toast_dur_short = Toast.LENGTH_SHORT;

	// The logged-in driver; str_Staus is his drstatus, "0" when nobody is logged in.
	public static String str_Staus = "0", str_username, str_password, str_Id, str_Name, str_Mob;

	// Screen state and the current trip.
	public static int onoffbtnId = 0, driver_status = 0, navButnId = 0, navId = 0, markerid = 0,
			emrgstart = 0, process = 0, decline = 0;
	public static boolean CTT = true;
	public static double cuslat = 0.0, cuslng = 0.0, droplat = 0.0, droplng = 0.0, finafare = 0.0,
			lastDis = 0.0;
	public static String userid, bkngid, bookingRef = "", cusName, cusPhone, cusfname, cusphn,
			cusDpUrl, picloc, droploc, picdate, pictime, estfare, carType, cardType, payType,
			bookingType, Pickup_Add, Dropoff_Add, lastDur, lastWat;

	/**
	 * Separate from progress: show_PD fills this one and show_ProgressDialog never closes it.
	 */
	public static ProgressDialog pd;
	static ProgressDialog progress;
	/**
	 * Holds the application context, so this static reference does not keep an Activity alive.
	 */
	static Context con;

	public CommonFunction(Context context) {
		con = context.getApplicationContext();
		DataBaseHelper db = new DataBaseHelper(context);
		// The table is set up before it is queried below.
		db.CreateTable(1);
		Cursor c = DataBaseHelper.flytaxidriver_db.rawQuery("select * from "
				+ DataBaseHelper.DriverDetails + " where status='0'", null);
		// With no row whose status is '0', the driver fields are reset to "0" and null, so
		// building an instance after logout clears them. With several such rows the first one
		// wins.
		boolean loggedIn = c.moveToFirst();
		str_Staus = loggedIn ? c.getString(c.getColumnIndex("drstatus")) : "0";
		str_username = loggedIn ? c.getString(c.getColumnIndex("userid")) : null;
		str_password = loggedIn ? c.getString(c.getColumnIndex("password")) : null;
		str_Id = loggedIn ? c.getString(c.getColumnIndex("driverid")) : null;
		str_Name = loggedIn ? c.getString(c.getColumnIndex("drivername")) : null;
		str_Mob = loggedIn ? c.getString(c.getColumnIndex("mobile")) : null;
		// Closed before returning, so no cursor is left open by the many instances that get built.
		c.close();
	}

	public static boolean IsInternetOn() {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not yet connected, counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Instance form of IsInternetOn, for callers holding a CommonFunction.
	 */
	public boolean isInternetOn() {
		return IsInternetOn();
	}

	public static boolean isGpsOn() {
		LocationManager lm = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Shows a progress dialog with the message, or dismisses the one shown when show is false. */
	public void show_ProgressDialog(Context context, String message, boolean show) {
		if (show) {
			// Indeterminate and not cancelable, so only a later call with show false closes it. A
			// second show replaces the reference without closing the first dialog.
			progress = ProgressDialog.show(context, null, message, true, false);
		} else if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/** Shows a progress dialog kept in pd, for the caller to dismiss. */
	public void show_PD(Context context, String message) {
		pd = ProgressDialog.show(context, null, message, true, false);
	}

	public void showCustom_Toast(Context context, LayoutInflater inflater, String message, int img,
			int duration, int x, int y) {
		Toast toast = Toast.makeText(context, message, duration);
		// Placed at top centre, shifted by x and y pixels.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
		toast.show();
	}

	public void Alert_Navigation(Context context, String title, String message) {
		alert(context, title, message);
	}

	public void Alert_blocked(Context context) {
		alert(context, "Blocked", "Your account has been blocked. Please contact customer care.");
	}

	public void Booking_canceld(Context context) {
		alert(context, "Booking cancelled", "The customer has cancelled the booking.");
	}

	public static void app_update(Context context) {
		alert(context, "Update", "A new version of the app is available. Please update to continue.");
	}

	static void alert(Context context, String title, String message) {
		// A null listener on OK just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}
}
