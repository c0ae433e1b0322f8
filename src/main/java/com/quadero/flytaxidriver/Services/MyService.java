/*
 * Runs a background polling loop that, while MainActivity holds a driver id, posts the current
 * date and time to a notification endpoint every 20 seconds. A success reply yields a reference
 * id, which newdisplay1 uses to fetch the booking details. Those details are copied into the
 * public static pick and drop fields and, if the static isAlertshown flag is still true, passed as
 * extras to an AlertPopUp activity, after which the flag is cleared. The flag is therefore shared
 * state: after one popup, no further popup starts until other code sets it back to true.
 * checkdriverId and checkdriverNew follow a similar path through a driver-id list and newdisplay,
 * and every network method reports failures only by printing them.
 */
package com.quadero.flytaxidriver.Services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quadero.flytaxidriver.Activity.AlertPopUp;
import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.Gps.GPSTracker;
import com.quadero.flytaxidriver.Support.CommonFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {

	private static final String TAG = "MyService";
	private static final int NOTIFICATION_EX = 1;
	/**
	 * Intent extra keys under which newdisplay and newdisplay1 hand over the booking message
	 * (ALERT_DATA), randamno (DATA), bookingid (DATA1), cusdevid (DATA2) and referanceid (DATA3)
	 * to AlertPopUp.
	 */
	public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
	public static final String NOTIFICATION_DATA1 = "NOTIFICATION_DATA1";
	public static final String NOTIFICATION_DATA2 = "NOTIFICATION_DATA2";
	public static final String NOTIFICATION_DATA3 = "NOTIFICATION_DATA3";
	public static final String ALERT_DATA = "ALERT_DATA";
	private final int UPDATE_INTERVAL = 1000 * 60;
	private Timer timer = new Timer();

	/**
	 * These are overwritten from each booking record that newdisplay or newdisplay1 parses, so
	 * they hold the last record processed, and other classes can read them without a reference to
	 * the service.
	 */
	public static String str_picktime;
	/**
	 * Loop condition for the polling thread. onStart sets it true and onStop and onDestroy set it
	 * false, so the thread exits once its current sleep ends.
	 */
	public static boolean running;
	public static String str_picklocation = "";
	public static String str_picLat="";
	public static String str_picLng="";
	public static String str_droplocation = "";
	public static String str_pickdate = "";
	CommonFunction cf;
	Handler handler=null;
	static DialogInterface dialog=null;
	/**
	 * Gate for launching AlertPopUp. It starts true and is set false right after a popup is
	 * started. Nothing in this class sets it back, so a second popup needs other code to reset it.
	 */
	public static  boolean isAlertshown=true;
	GPSTracker gps;
	Calendar calendar;
	int dom=0,dod=0,doy=0,doh=0,domn=0,show_handler=0;
	AlertDialog.Builder alertBuilder;
	MyBackgroudMethod thread;
	/**
	 * Holds the product array of whichever request parsed last, because each network method
	 * overwrites it.
	 */
	JSONArray data = null;

	String DTs="";
	String TMs="";

	StringTokenizer tokensD , tokensT ;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");

		// Log the memory currently allocated to the runtime
		Runtime rt = Runtime.getRuntime();
		long totalMemory = rt.totalMemory();
		Log.v("onCreate", "maxMemory:" + Long.toString(totalMemory));

		System.out.println("maxMemory:" + Long.toString(totalMemory));

		// The GPS tracker and CommonFunction are built once per service instance; cf supplies the
		// base URL and script names for every request below.
		gps = new GPSTracker(MyService.this);
		cf = new CommonFunction(MyService.this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		running=true;
		// A repeat start only sets the flag again. A new thread is made only when none exists or
		// the previous one has ended, so repeated starts do not stack pollers while the old one is
		// alive.
		if (thread == null || !thread.isAlive()) {
			thread=new MyBackgroudMethod();
			// As a daemon thread it does not by itself keep the JVM running.
			thread.setDaemon(true);
			thread.start();
		}
		Log.d(TAG, "onStart");
	}

	public void onStop(Intent intent, int startId) {
		running = false;
	}

	@Override
	public void onDestroy() {
		running = false;
		// The polling thread is stopped separately, through the running flag cleared above.
		timer.cancel();
		System.out.println("My service notification thread stopped");
		Log.d(TAG, "onDestroy");
	}

	// Thread runs here.
	public class MyBackgroudMethod extends Thread {
		public void run() {

			System.out.println("runnig serv==="+running);
			while (running) {
				System.out.println("My Service thread Executed!");
				try {
System.out.println("..........."+isAlertshown);
					// Reset at the start of each pass, so Drivers_str only holds ids split during
					// that pass.
					Drivers_str = null;
					Random_str = null;
					Bookingid_str = null;
					Cus_id = null;

					calendar = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
					String str_Date = df.format(calendar.getTime());

					// Calendar.HOUR is on a 12-hour clock (0 to 11) and minutes are not
					// zero-padded. At 14:07, hour is 2 and min is 7, giving "2:7PM"; at 00:30 the
					// result is "0:30AM".
					int hour = (calendar.get(Calendar.HOUR));
					int min = (calendar.get(Calendar.MINUTE));
					int ampm = calendar.get(Calendar.AM_PM);
					String str_time = null;
					if (ampm == Calendar.PM) {
						str_time = String.valueOf(hour) + ":" + String.valueOf(min)+"PM";
					}else if (ampm == Calendar.AM) {
						str_time = String.valueOf(hour) + ":" + String.valueOf(min)+"AM";
					}
					System.out.println("Current f_date => "+str_Date);
					System.out.println("Current f_time => "+str_time);

					// str_Date and str_time are always set by this point, since AM_PM is either AM
					// or PM. In practice only a missing driver id skips the server check.
					if(MainActivity.DriverId != null && str_Date != null && str_time != null){

						System.out.println("check thread => "+str_Date+" "+str_time);

						checkNotify(MainActivity.DriverId,str_Date,str_time);

					}
System.out.println("My service notification thread started");
					// The 20 second sleep sets the polling rate. An interrupt only prints its
					// trace, and the loop goes on while running is true.
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			System.out.println("My Service thread stopped");
		}

	}

	/**
	 * Drivers_str is filled by checkdriverId and checkdriverNew from the split id list; all four
	 * arrays are reset to null at the start of each polling pass.
	 */
	String[] Drivers_str = null;
	String[] Random_str = null;
	String[] Bookingid_str = null;
	String[] Cus_id = null;

	// Check For Notification
	public void checkNotify(String DriverId,String cur_date,String cur_time) {
		try {
			System.out.println("try");
			Log.d("checkNotify()", "checkNotify()executed");
			HttpClient httpclient = new DefaultHttpClient();
			String url = cf.api+cf.php_CHECK_NOTIFICATION;
			HttpPost httppost = new HttpPost(url);
			System.out.println("post");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("driverid", DriverId));
			System.out.println("checkNotify input id==="+DriverId);
			nameValuePairs.add(new BasicNameValuePair("curdate", cur_date));
			System.out.println("checkNotify input dater==="+cur_date);
			nameValuePairs.add(new BasicNameValuePair("curtime", cur_time));
			System.out.println("checkNotify input time==="+cur_time);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			System.out.println("response");
			// BasicResponseHandler returns the body as a string and throws for a status of 300 or
			// above; that exception lands in the catch below.
			String response = httpclient.execute(httppost, responseHandler);
			System.out.println("checkNotify response new=" + response.toString());
			JSONObject json = new JSONObject(response);
			String result1 = json.getString("success");
			System.out.println("checkNotify result="+result1);
			if (result1.equals("1")) {
				data = json.getJSONArray("product");
				System.out.println("checkNotify length=" + data.length());

					// Only the first element is read. An empty array makes getJSONObject(0) throw
					// a JSONException, which the catch reports.
					JSONObject json1 = data.getJSONObject(0);
					String bkngid = json1.getString("referanceid");
					System.out.println("check bkngid===" + bkngid);

					Log.d("checkNotify Condition checked", "Condition checked");
					// getString throws rather than returning null for a missing key, so this check
					// passes whenever the line above succeeded.
					if (bkngid!=null) {
						Log.d("checkNotify if Condition checked","if Condition checked");
						newdisplay1(bkngid);
					}
				}
		} catch (Exception e) {

			System.out.println("error=" + e.getMessage());

		}
	}


	/**
	 * Fetches booking details for one reference id, which is appended to the URL as the ref query
	 * parameter, with no form body. Each product record is copied into the static fields and
	 * turned into a popup message.
	 */
	public void newdisplay1(String bkngid) {
		try {

			System.out.println("new try");
			Log.d("newdisplay()executed", "newdisplay()executed");
			HttpClient httpclient = new DefaultHttpClient();
			String url = cf.api+cf.php_DISPLAY_NOTIFICATION + "?ref=" + bkngid;
			HttpPost httppost = new HttpPost(url);
			System.out.println("new post");
			System.out.println("new display" + bkngid );
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			System.out.println("response");
			String response = httpclient.execute(httppost, responseHandler);
			System.out.println("new display response1111111"
					+ response.toString());
			JSONObject json = new JSONObject(response);
			String result1 = json.getString("success");
			System.out.println("new resultnew=" + result1);

			if (result1.equals("1")) {
				data = json.getJSONArray("product");
				System.out.println("new lengthcheck=" + data.length());
				int a_length = data.length();

				System.out.println("beforefor");
				String str_ranmon, str_bookingid, str_customerdeviceid, str_refId;

				for (int i = 0; i < a_length; i++) {
					System.out.println("new cameinsidefor");
					JSONObject json1 = data.getJSONObject(i);

					// Keys are read exactly as the server spells them. A missing key throws, and
					// the remaining records are abandoned.
					str_ranmon = json1.getString("randamno");
					str_bookingid = json1.getString("bookingid");
					str_customerdeviceid = json1.getString("cusdevid");
					str_refId = json1.getString("referanceid");

					System.out.println("new refId===" + str_refId);

					str_picklocation = json1.getString("picklocation");
					str_droplocation = json1.getString("droplocation");
					str_picLat = json1.getString("picklatitude");
					System.out.println("new str_picLat==" + str_picLat);
					str_picLng = json1.getString("picklongitude");
					System.out.println("new str_picLng==" + str_picLng);

					// An empty drop location is replaced so the popup shows a placeholder line
					// rather than a blank.
					if (str_droplocation.equals("")) {
						str_droplocation = "CUSTOMER WILL GUIDE YOU";
					}
					str_pickdate = json1.getString("pickdate");
					str_picktime = json1.getString("picktime");
					String str_cartype = json1.getString("cartype");

					// Builds three labelled lines separated by blank lines, with the date and time
					// joined by two spaces.
					String str_bookingmsg = "PICKUP LOCATION-->"
                            + str_picklocation
                            + "\n\nDROPOFF LOCATION-->"
                            + str_droplocation + "\n\nPICKUP DATE & TIME-->"
                            + str_pickdate + "  " + str_picktime;



					System.out.println("new message=" + str_picklocation + str_droplocation + str_pickdate+str_picktime+str_cartype);

					// The body clears the flag, so this loop starts at most one popup per call,
					// and none once the flag is false. Later records still update the static
					// fields.
					while(isAlertshown) {
						Intent in = new Intent(MyService.this,AlertPopUp.class);
						// A Service context has no task of its own, so starting an activity from
						// it needs FLAG_ACTIVITY_NEW_TASK.
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra(ALERT_DATA, str_bookingmsg);
						in.putExtra(NOTIFICATION_DATA, str_ranmon);
						in.putExtra(NOTIFICATION_DATA1, str_bookingid);
						in.putExtra(NOTIFICATION_DATA2, str_customerdeviceid);
						in.putExtra(NOTIFICATION_DATA3, str_refId);
						startActivity(in);
						isAlertshown=false;

					}
				}
			}

		} catch (Exception e) {
			System.out.println("new error=" + e.getMessage());
		}
	}



	/**
	 * Uses the same record handling and popup gate as newdisplay1, but posts with no parameters to
	 * a fixed customer notification count script, so this request carries no driver or reference
	 * id.
	 */
	public void newdisplay() {
		try {

			System.out.println("try");
			Log.d("newdisplay()executed", "newdisplay()executed");
			HttpClient httpclient = new DefaultHttpClient();
			String url = cf.api+"customernotifycount.php";
			HttpPost httppost = new HttpPost(url);
			System.out.println("post");

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			System.out.println("response");
			String response = httpclient.execute(httppost, responseHandler);
			System.out
					.println("response" + response.toString());
			JSONObject json = new JSONObject(response);
			String result1 = json.getString("success");
			System.out.println("resultnew=" + result1);

			if (result1.equals("1")) {
				data = json.getJSONArray("product");
				System.out.println("lengthcheck=" + data.length());
				int a_length = data.length();

				System.out.println("beforefor");
				String str_ranmon, str_bookingid, str_customerdeviceid, str_refId;

				for (int i = 0; i < a_length; i++) {
					System.out.println("cameinsidefor");
					JSONObject json1 = data.getJSONObject(i);

					str_ranmon = json1.getString("randamno");
					str_bookingid = json1.getString("bookingid");
					str_customerdeviceid = json1.getString("cusdevid");
					str_refId = json1.getString("referanceid");

					System.out.println("refId===" + str_refId);

					str_picklocation = json1.getString("picklocation");
					str_droplocation = json1.getString("droplocation");
					str_picLat = json1.getString("picklatitude");
					System.out.println("str_picLat==" + str_picLat);
					str_picLng = json1.getString("picklongitude");
					System.out.println("str_picLng==" + str_picLng);

					if (str_droplocation.equals("")) {
						str_droplocation = "CUSTOMER WILL GUIDE YOU";
					}
					str_pickdate = json1.getString("pickdate");
					str_picktime = json1.getString("picktime");
					String str_cartype = json1.getString("cartype");

					String str_bookingmsg = "PICKUP LOCATION-->"
                            + str_picklocation
                            + "\n\nDROPOFF LOCATION-->"
                            + str_droplocation + "\n\nPICKUP DATE & TIME-->"
                            + str_pickdate + "  " + str_picktime;



					System.out.println("message=" + str_picklocation + str_droplocation + str_pickdate+str_picktime+str_cartype);

					while(isAlertshown) {
						Intent in = new Intent(MyService.this,AlertPopUp.class);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						in.putExtra(ALERT_DATA, str_bookingmsg);
						in.putExtra(NOTIFICATION_DATA, str_ranmon);
						in.putExtra(NOTIFICATION_DATA1, str_bookingid);
						in.putExtra(NOTIFICATION_DATA2, str_customerdeviceid);
						in.putExtra(NOTIFICATION_DATA3, str_refId);
						startActivity(in);
						isAlertshown=false;

					}
				}
			}
		} catch (Exception e) {
			System.out.println("error=" + e.getMessage());

		}

	}

	/**
	 * Posts an empty request to a fixed script and joins the driverid of every product element
	 * with "-". It then splits that string back into Drivers_str and calls newdisplay once for
	 * each entry that contains the current driver id.
	 */
	public void checkdriverId(){
		try {
			System.out.println("try");
			Log.d("newdisplay()executed", "newdisplay()executed");
			HttpClient httpclient = new DefaultHttpClient();
			String url = cf.api+"jesnew.php";
			HttpPost httppost = new HttpPost(url);
			System.out.println("post");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			System.out.println("response");
			String response = httpclient.execute(httppost, responseHandler);
			System.out.println("checkdriverId response new=" + response.toString());
			JSONObject json = new JSONObject(response);
			String result1 = json.getString("success");
			System.out.println("checkdriverId result="+result1);
			if (result1.equals("1")) {
				data = json.getJSONArray("product");
				System.out.println("length=" + data.length());
				int a_length = data.length();

				String str_id="";
				for (int i = 0; i < a_length; i++) {
					JSONObject json1 = data.getJSONObject(i);
					String str_driverid = json1.getString("driverid");
					// For ids "12" and "7" the string becomes "12-7-", and split drops the
					// trailing empty piece, giving {"12","7"}. An empty product array gives {""}.
					str_id=str_id+str_driverid+"-";
				}
				Drivers_str=str_id.split("-");

				for(int j=0;j<Drivers_str.length;j++){
					System.out.println("id="+Drivers_str[j]);
					System.out.println("DRIVER ID"+MainActivity.DriverId);

					// This is a substring test, so with DriverId "2" the entry "12" also matches.
					// A null DriverId makes contains throw, which ends the method in the catch.
					if(Drivers_str[j].contains(MainActivity.DriverId))
					{
						System.out.println("checkdriverId matches");
						System.out.println(Drivers_str[j]);
						Log.d("Condition checked", "Condition checked");
						// Each matching entry triggers its own newdisplay request.
						newdisplay();
					}
				}
				}
		} catch (Exception e) {
			System.out.println("error=" + e.getMessage());
		}
	}

	/**
	 * Uses the same id matching and newdisplay calls as checkdriverId, but fetches the id list
	 * from a different script and sends the current driver id as a UTF-8 form field.
	 */
	private void checkdriverNew(){
		try {
			System.out.println("try");
			Log.d("newdisplay()executed", "newdisplay()executed");
			HttpClient httpclient = new DefaultHttpClient();
			String url = cf.api+"customer_notifylist.php";
			HttpPost httppost = new HttpPost(url);
			System.out.println("post");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("driverid", MainActivity.DriverId));
			System.out.println("check driver==="+MainActivity.DriverId);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			System.out.println("response");
			String response = httpclient.execute(httppost, responseHandler);
			System.out.println("checkdriverId response new=" + response.toString());
			JSONObject json = new JSONObject(response);
			String result1 = json.getString("success");
			System.out.println("checkdriverId result="+result1);
			if (result1.equals("1")) {
				data = json.getJSONArray("product");
				System.out.println("length=" + data.length());
				int a_length = data.length();

				String str_id="";
				for (int i = 0; i < a_length; i++) {
					JSONObject json1 = data.getJSONObject(i);
					String str_driverid = json1.getString("driverid");
					str_id=str_id+str_driverid+"-";
				}
				Drivers_str=str_id.split("-");

				for(int j=0;j<Drivers_str.length;j++){
					System.out.println("id="+Drivers_str[j]);
					System.out.println("DRIVER ID"+MainActivity.DriverId);

					if(Drivers_str[j].contains(MainActivity.DriverId))
					{
						System.out.println("checkdriverId matches");
						System.out.println(Drivers_str[j]);
						Log.d("Condition checked", "Condition checked");
						newdisplay();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("error=" + e.getMessage());
		}
	}

}
