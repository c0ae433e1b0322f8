/*
 * Shows an incoming booking offer as a titleless popup that plays a sound, lists the pickup, drop
 * and date text held in MyService's static fields, shows the distance to pickup and counts down 16
 * seconds. onCreate reads the driver id from the local database and starts getCustomerData, which
 * loads randno, ref_id, booking_id and the other booking fields in the background. Accept stops
 * MyService and runs checkcurrentstatus, which calls postDriverData only when the server reports
 * bstatus "0". On success, postDriverData saves the booking to preferences and starts
 * gettingdetailstosms, which sends one SMS to the customer and one to the driver. Decline and
 * countdown expiry each post a decline request. Every request runs on its own Thread and passes
 * its outcome to a Handler through the shared show_handler and str_message fields.
 */
package com.quadero.flytaxidriver.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.Gps.GPSTracker;
import com.quadero.flytaxidriver.Navigation.NavigationHelper;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.MyService;
import com.quadero.flytaxidriver.Support.CommonFunction;
import com.quadero.flytaxidriver.Support.Sms_Global_Mobily;
import com.quadero.flytaxidriver.Tasks.CurrentTrip_Response;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlertPopUp extends Activity {
	/**
	 * Keys of the Intent extras read in onCreate.
	 */
	public static final String RESULT_KEY = "com.quadero.driver_mi.DialogActivity.Result";
	public static final String ALERT_DATA = "ALERT_DATA";
	/**
	 * NOTIFICATION_DATA through NOTIFICATION_DATA3 are read in onCreate into notif_userid,
	 * notif_bookingid, notif_cusdevid and notif_refid, in that order.
	 */
	public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
	public static final String NOTIFICATION_DATA1 = "NOTIFICATION_DATA1";
	public static final String NOTIFICATION_DATA2 = "NOTIFICATION_DATA2";
	public static final String NOTIFICATION_DATA3 = "NOTIFICATION_DATA3";
	public static final String CLASS_KEY = "com.quadero.driver_mi.MainActivity";
	/**
	 * This hides the inherited Activity.RESULT_OK, which is -1. Inside this class RESULT_OK
	 * therefore means 1.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	private long startTime = 0L;

	private Handler customHandler = new Handler();
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;

	PowerManager.WakeLock wakeLock;
	AlertDialog.Builder alertBuilder;
	AlertDialog alertDialog;
	Thread timer;
	CountDownTimer countdown;
	/**
	 * Status handed from a worker thread to its Handler: 1 means the request succeeded, 2 means
	 * the server returned success 0 or the request failed, with str_message. Each handler resets
	 * it to 0 after acting. All requests share this one field.
	 */
	int show_handler;

	NavigationHelper navH;
	SharedPreferences.Editor toedit;
	SharedPreferences driver_pref;
	DataBaseHelper db;
	Sms_Global_Mobily sms;
	GPSTracker gp;
	CommonFunction cf;

	String str_ranmon = "";
	String str_message = "";

	/**
	 * These fields are filled by getCustomerData from the "product" entries of the response. When
	 * there are several entries, the last one wins.
	 */
	String FNs = "";
	String LNs = "";
	String EIs = "";
	String PNs = "";
	String PLs = "";
	String PLLMs = "";
	String PLNTs = "";
	String DLs = "";
	String DLLMs = "";
	String DLNTs = "";
	String DTs = "";
	String TMs = "";
	String PLATs = "";
	String PLNGs = "";
	String DLNGs = "";
	String DLATs = "";
	String notif_userid = "";
	String notif_bookingid = "";
	String notif_cusdevid = "";
	String notif_refid = "";

	/**
	 * Set synchronously by getDb before any request starts. It keeps its initial value when no
	 * credentials row has status '0'.
	 */
	String driver_id = "";
	/**
	 * Taken from the "randamno" key by getCustomerData. postDriverData and gettingdetailstosms
	 * send it as "userid", so both depend on getCustomerData having succeeded first.
	 */
	String randno = "";
	String ref_id = "";
	String booking_id = "";
	String booking_status = "";
	MediaPlayer mediaPlayer;
	/**
	 * The "bstatus" value from checkcurrentstatus. Only "0" lets the accept go on to
	 * postDriverData; any other value shows the "accepted by another driver" dialog.
	 */
	String current_bstatus = "";

	String DISs = "";
	String DURs = "";
	String FAREs = "";

	JSONArray data55 = null;
	String message = "";
	String time = "";

	/**
	 * Set to 1 by accept and 0 by decline. checkcurrentstatus's handler calls postDriverData only
	 * while it is 1.
	 */
	int btn = 0;
	int i = 0;
	/**
	 * Kilometres to the pickup point, rounded to two decimals in onCreate. It is sent as "dist" by
	 * the accept request and by both decline requests.
	 */
	double dist;

	public CurrentTrip_Response res = null;

	String smscusname = "", smsphnum = "", smsrefid = "", smsdrivname = "",
			smsmobnum = "";

	String str = "", str1 = "", str2 = "", str3 = "", str4 = "", str5 = "",
			str6 = "", str7 = "", str8 = "", str9 = "", str11 = "";

	/**
	 * The views are filled from MyService's static fields, not from getCustomerData's fields,
	 * because that request is still running when the layout is set.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cf = new CommonFunction(this);
		gp = new GPSTracker(this);
		sms = new Sms_Global_Mobily(this);
		// getDb is synchronous, so driver_id is loaded before any of the request threads below can
		// read it.
		getDb();
		// Extras are read on every creation, a recreation included.
		message = getIntent().getExtras().getString(ALERT_DATA);
		notif_userid = getIntent().getExtras().getString(NOTIFICATION_DATA);
		notif_bookingid = getIntent().getExtras().getString(NOTIFICATION_DATA1);
		notif_cusdevid = getIntent().getExtras().getString(NOTIFICATION_DATA2);
		notif_refid = getIntent().getExtras().getString(NOTIFICATION_DATA3);
		System.out.println("getdata=" + message + "  " + notif_bookingid);
		System.out.println("Activity started");
		// MediaPlayer.create returns an already prepared player, so start can follow directly.
		// Accept, decline, the countdown and postDriverData stop it, and onDestroy releases it.
		mediaPlayer = MediaPlayer.create(this, R.raw.notify);
		mediaPlayer.start();
		// The request only starts here; its fields are filled later on the worker thread, after
		// setContentView has run.
		getCustomerData();
		setContentView(R.layout.activity_alert);
		final TextView tvtime = (TextView) findViewById(R.id.time);
		// The initial text matches the 16000 ms countdown created below, so the label does not
		// start empty before the first tick.
		tvtime.setText("16 sec");
		TextView tvpickup = (TextView) findViewById(R.id.TextView01);
		tvpickup.setText(getResources().getString(R.string.pickupdet) + ":"
				+ MyService.str_picklocation);
		TextView tvdrop = (TextView) findViewById(R.id.TextView02);
		tvdrop.setText(getResources().getString(R.string.dropofdet) + ":"
				+ MyService.str_droplocation);
		TextView tvDateTime = (TextView) findViewById(R.id.TextView03);
		tvDateTime.setText(getResources().getString(R.string.pickdattime) + ":"
				+ MyService.str_pickdate + "  " + MyService.str_picktime);

		TextView distance = (TextView) findViewById(R.id.TextViewDIST);
		// The destination is parsed with Double.valueOf. A non-numeric MyService.str_picLat or
		// str_picLng throws NumberFormatException and a null one throws NullPointerException,
		// either of which ends onCreate.
		LatLng orgin = new LatLng(gp.latitude, gp.longitude);
		LatLng dest = new LatLng(Double.valueOf(MyService.str_picLat),
				Double.valueOf(MyService.str_picLng));
		dist = navH.findDistance(orgin, dest);
		// Treats the result as metres, matching the " KM" label. For example, 12345.6 becomes
		// 12.3456, then Math.round(1234.56) is 1235, so 12.35 is shown.
		dist = dist / 1000;
		dist = Math.round(dist * 100.0) / 100.0;
		distance.setText(getResources().getString(R.string.distanceu) + ":"
				+ dist + " KM");

		Button btnaccept = (Button) findViewById(R.id.accept);
		btnaccept.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// btn must be 1 before checkcurrentstatus starts, because its handler reads
					// btn to decide whether to post the acceptance.
					btn = 1;
					// The service is stopped before the status check; if the booking turns out to
					// be taken, the OK on that message starts it again.
					stopService(new Intent(getApplicationContext(), MyService.class));
					checkcurrentstatus();
					// The catch covers IllegalStateException, which MediaPlayer.stop throws when
					// the player is in an invalid state. Other runtime exceptions propagate.
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		Button btndecline = (Button) findViewById(R.id.decline);
		// This final local shadows the field inside the anonymous listener and countdown, so both
		// decline requests send this captured value.
		final double dist = this.dist;
		btndecline.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btn = 0;
				mediaPlayer.stop();
				// onFinish of the countdown branches on cf.decline.
				cf.decline = 1;
				if (cf.isInternetOn()) {
					// The driver name comes from MainActivity's static field, not from this
					// activity's own state.
					DeclineCustomerData(driver_id, ref_id, MainActivity.DriverName);
					System.out.println("Reff==" + ref_id);
				}
			}

			// Shows a progress dialog, then posts driverid, referanceid, drivername and dist to
			// cf.api plus cf.php_CHECK_DECLINE on a new thread. The handler dismisses the dialog.
			public void DeclineCustomerData(final String driver_id,
											final String refid, final String driverName) {
				if (cf.isInternetOn()) {
					cf.show_ProgressDialog(AlertPopUp.this,
							"Decline process", true);
					Thread thread = new Thread() {
						// The Handler is built in the Thread's field initializer, which runs when
						// the Thread object is constructed on the main thread. It is therefore
						// bound to the main Looper, and handleMessage can touch views, toasts and
						// finish.
						private Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {

								cf.show_ProgressDialog(null, null,
										false);
								// Only 2 is ever set by this thread, so the activity is finished
								// and the message shown only when the server reports failure or
								// the request fails.
								if (show_handler == 1) {
									finish();
									Toast.makeText(getApplicationContext(),
											str_message, Toast.LENGTH_SHORT)
											.show();
									show_handler = 0;
								} else if (show_handler == 2) {
									finish();
									show_handler = 0;
									Toast.makeText(getApplicationContext(),
											str_message, Toast.LENGTH_SHORT)
											.show();
								}
							}
						};

						public void run() {
							// Looper.prepare attaches a Looper to the worker thread. loop is never
							// called on it, so nothing is dispatched there.
							Looper.prepare();
							try {
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(
										cf.api
												+ cf.php_CHECK_DECLINE);
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								nameValuePairs.add(new BasicNameValuePair(
										"driverid", driver_id));
								System.out.println("dec drid" + driver_id);
								nameValuePairs.add(new BasicNameValuePair(
										"referanceid", refid));
								System.out.println("dec refid===" + ref_id);
								nameValuePairs.add(new BasicNameValuePair(
										"drivername", driverName));
								System.out.println("dec drname" + driverName);
								nameValuePairs.add(new BasicNameValuePair(
										"dist", String.valueOf(dist)));
								System.out.println("dec km"
										+ String.valueOf(dist));

								httppost.setEntity(new UrlEncodedFormEntity(
										nameValuePairs, HTTP.UTF_8));
								ResponseHandler<String> responseHandler = new BasicResponseHandler();

								// BasicResponseHandler returns the body for 2xx responses and
								// throws HttpResponseException for status 300 or above. That
								// exception lands in the catch, which posts 2.
								final String response = httpclient.execute(
										httppost, responseHandler);
								System.out.println("response"
										+ response.toString());
								Log.d("response", response.toString());

								JSONObject json = new JSONObject(response
										.toString());
								String result = json.getString("success");
								// "success" must parse as an integer. A parse, JSON or network
								// exception posts 2 with a "something went wrong" message.
								if (Integer.parseInt(result) == 0) {
									System.out.println("failure");
									str_message = json.getString("message");
									show_handler = 2;
									handler.sendEmptyMessage(0);
								} else {
									JSONArray data = json
											.getJSONArray("product");
								}
							} catch (Exception e) {
								str_message = getResources().getString(R.string.somethingwentwrong);
								show_handler = 2;
								handler.sendEmptyMessage(0);
							}
						}
					};
					thread.start();
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.pleaseenableinternetconnection),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 16 seconds with a tick every second. onTick uses integer division, so 15400 ms left
		// shows "15 sec".
		countdown = new CountDownTimer(16000, 1000) {
			public void onTick(long millisUntilFinished) {
				tvtime.setText(millisUntilFinished / 1000 + " sec");
			}

			// Cancelled when the popup is destroyed, so it only runs while the offer is still shown.
			// It sends a decline and closes the popup.
			public void onFinish() {
				try {
					mediaPlayer.stop();
					// Each path that ends the popup without an accepted booking sets this static
					// MyService flag.
					MyService.isAlertshown = true;
					if (cf.decline == 0) {
						DeclineData(driver_id, ref_id, MainActivity.DriverName);
						// finish runs right after the thread starts. The request keeps running,
						// and its handler still fires on the main Looper after the popup is gone.
						AlertPopUp.this.finish();
					} else {
						DeclineData(driver_id, ref_id, MainActivity.DriverName);
						AlertPopUp.this.finish();
					}
				} catch (Exception e) {
				}
			}

			// Sends the same decline request as DeclineCustomerData, with a separate Handler and
			// progress dialog, for when the 16 seconds run out.
			private void DeclineData(final String driver_id, final String refid, final String driverName) {
				if (cf.isInternetOn()) {
					cf.show_ProgressDialog(AlertPopUp.this,
							"Decline process", true);
					Thread thread = new Thread() {
						private Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {

								cf.show_ProgressDialog(null, null,
										false);
								if (show_handler == 1) {
									finish();
									Toast.makeText(getApplicationContext(),
											str_message, Toast.LENGTH_SHORT)
											.show();
									show_handler = 0;
								} else if (show_handler == 2) {
									finish();
									show_handler = 0;
									Toast.makeText(getApplicationContext(),
											str_message, Toast.LENGTH_SHORT)
											.show();
								}
							}
						};

						public void run() {
							Looper.prepare();
							try {
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(
										cf.api
												+ cf.php_CHECK_DECLINE);
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

								nameValuePairs.add(new BasicNameValuePair(
										"driverid", driver_id));
								System.out.println("dec1 drid" + driver_id);
								nameValuePairs.add(new BasicNameValuePair(
										"referanceid", refid));
								System.out.println("dec1 refid===" + ref_id);
								nameValuePairs.add(new BasicNameValuePair(
										"drivername", driverName));
								System.out.println("dec1 drname" + driverName);
								nameValuePairs.add(new BasicNameValuePair(
										"dist", String.valueOf(dist)));
								System.out.println("dec1 km"
										+ String.valueOf(dist));

								httppost.setEntity(new UrlEncodedFormEntity(
										nameValuePairs, HTTP.UTF_8));
								ResponseHandler<String> responseHandler = new BasicResponseHandler();

								final String response = httpclient.execute(
										httppost, responseHandler);
								System.out.println("response"
										+ response.toString());
								Log.d("response", response.toString());

								JSONObject json = new JSONObject(response
										.toString());
								String result = json.getString("success");
								if (Integer.parseInt(result) == 0) {
									System.out.println("failure");
									str_message = json.getString("message");
									show_handler = 2;
									handler.sendEmptyMessage(0);
								} else {
									JSONArray data = json
											.getJSONArray("product");
								}
							} catch (Exception e) {
								str_message = getResources().getString(R.string.somethingwentwrong);
								show_handler = 2;
								handler.sendEmptyMessage(0);
							}
						}
					};
					thread.start();
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseenableinternetconnection),
							Toast.LENGTH_SHORT).show();
				}
			}


		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish from sending a decline after the popup has closed by another
		// path. After release the player must not be used again.
		countdown.cancel();
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Asks the server for the booking's current status using the Intent's notif_* values. The
	 * handler then shows the taken-booking dialog, posts the acceptance, or toasts the error.
	 */
	protected void checkcurrentstatus() {
		if (cf.isInternetOn()) {
			cf.show_ProgressDialog(AlertPopUp.this, "Checking process", true);
			Thread thread = new Thread() {
				@SuppressLint("HandlerLeak")
				private Handler handler = new Handler() {
					@Override
					@SuppressWarnings("deprecation")
					public void handleMessage(Message msg) {
						cf.show_ProgressDialog(null, null, false);
						// show_handler 1 here means the server answered with success non-zero and
						// current_bstatus has been set.
						if (show_handler == 1) {
							if (!current_bstatus.equals("0")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										AlertPopUp.this);
								builder.setMessage(
												"Booking has been accepted by another driver.")
										.setCancelable(false)
										.setNeutralButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														try {
															MyService.isAlertshown = true;
															// This restarts the service that the accept click
															// stopped, so the driver goes back to receiving
															// offers.
															startService(new Intent(getApplicationContext(), MyService.class));
															mediaPlayer.stop();
															AlertPopUp.this.finish();
														} catch (Exception e) {
														}
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								if (btn == 1) {
									postDriverData();
								}
							}
							show_handler = 0;
						} else if (show_handler == 2) {
							show_handler = 0;
							Toast.makeText(
									getApplicationContext(),
									str_message, Toast.LENGTH_SHORT).show();
						}
					}
				};

				public void run() {
					Looper.prepare();
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								cf.api
										+ cf.php_CHECK_NOTIFICATION_STATUS);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// The check sends the Intent values notif_userid, notif_refid and notif_cusdevid, not
						// the ref_id and randno loaded by getCustomerData.
						System.out.println("checkcurrentstatus accept datas  "+notif_userid+" "+notif_bookingid+"  "+notif_cusdevid);
						// 3 parameter
						nameValuePairs.add(new BasicNameValuePair("userid",
								notif_userid));
						System.out.println("" + notif_userid);

						nameValuePairs.add(new BasicNameValuePair(
								"referanceid", notif_refid));
						System.out.println("data4===" + notif_refid);

						nameValuePairs.add(new BasicNameValuePair("cusdevid",
								notif_cusdevid));
						System.out.println("" + notif_cusdevid);

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, HTTP.UTF_8));
						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						final String response = httpclient.execute(httppost,
								responseHandler);
						System.out.println("response" + response.toString());
						Log.d("response", response.toString());

						JSONObject json = new JSONObject(response.toString());
						// "success" must parse as an integer. Otherwise NumberFormatException
						// reaches the catch and the "something went wrong" message is shown.
						String result = json.getString("success");
						if (Integer.parseInt(result) == 0) {
							System.out.println("failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
						} else {
							JSONArray data = json.getJSONArray("product");
							// The handler is messaged once per product entry. With several
							// entries, each handleMessage sees current_bstatus as it stands when
							// it runs, which can already be a later entry's value.
							for (int i = 0; i < data.length(); i++) {
								JSONObject json1 = data.getJSONObject(i);
								current_bstatus = json1.getString("bstatus");
								System.out.println("current_bstatus="
										+ current_bstatus);
								show_handler = 1;
								handler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e) {
						str_message = getResources().getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the driver's device id, id, name, mobile and vehicle with randno, ref_id, dist and
	 * bstatus "1" to mark the booking as accepted. On success the handler finishes the flow.
	 */
	protected void postDriverData() {
		if (cf.isInternetOn()) {
			cf.show_ProgressDialog(AlertPopUp.this, "Accept Booking...", true);
			Thread thread = new Thread() {
				@SuppressLint("HandlerLeak")
				private Handler handler = new Handler() {
					@Override
					@SuppressWarnings("deprecation")
					public void handleMessage(Message msg) {
						cf.show_ProgressDialog(null, null, false);
						// The order here matters: preferences are saved first, then the SMS
						// request starts, then MyService is stopped and the popup finishes. The
						// SMS thread and its handler outlive the activity.
						if (show_handler == 1) {
							show_handler = 0;
							try {
								mediaPlayer.stop();
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.bookinghasbeenaccepted),
												Toast.LENGTH_SHORT).show();
								Sharedbooking();
								gettingdetailstosms();
								stopService(new Intent(
										getApplicationContext(),
										MyService.class));
								// cf.process is set to 1 only on a successful acceptance.
								cf.process = 1;
								finish();
							} catch (Exception e) {
								MyService.isAlertshown = true;
								System.out.println("exc=" + e.getMessage());
								mediaPlayer.stop();
								AlertPopUp.this.finish();
							}
						} else if (show_handler == 2) {
							// On a server failure the popup stays open after the toast.
							MyService.isAlertshown = true;
							show_handler = 0;
							Toast.makeText(getApplicationContext(),
									str_message, Toast.LENGTH_SHORT).show();
						}
					}

					// Called from handleMessage on the main thread, so its Thread and Handler are
					// also constructed there and the Handler is bound to the main Looper. It posts
					// randno, driver_id and ref_id to cf.api plus cf.php_GET_DETAILS_FOR_SMS.
					private void gettingdetailstosms() {
						if (cf.isInternetOn()) {
							cf.show_ProgressDialog(AlertPopUp.this,
									"Loading...", true);
							Thread thread = new Thread() {
								@SuppressLint("HandlerLeak")
								private Handler handler = new Handler() {
									@Override
									@SuppressWarnings("deprecation")
									public void handleMessage(Message msg) {

										if (show_handler == 1) {
											show_handler = 0;
											try {
												// The customer message combines string resources
												// with the reference id, the driver's name and the
												// driver's phone. It is sent to the customer's phone
												// smsphnum.
												String cus_msg = getResources().getString(R.string.tv_dearcustomerurbooking) + " "+ smsrefid + " " + getResources().getString(R.string.tv_msgacceptbegincus) + " "+ smsdrivname
																+ " " + getResources().getString(R.string.tv_msgacceptendcus) + " " + smsmobnum;
												System.out.println("sms=======customer sms send");
												sms.sendSms(cus_msg, smsphnum);
												System.out.println("sms==cus_msg & phn==" + cus_msg + "===="+ smsmobnum);
												System.out.println("sms=======customer sms sent");

												// SMS message for drivers
												String drv_msg = getResources().getString(R.string.tv_msgacceptbegindri)+ " "+ smsrefid;
												String drv_nam = getResources()
														.getString(R.string.tv_msgacceptmiddledri)
														+ " "+ smscusname;
												// The leading space separates this piece from
												// drv_nam when the three are joined.
												String drv_num = " "
														+ getResources()
														.getString(R.string.tv_msgacceptenddri)
														+ " "+ smsphnum;
												sms.sendSms(drv_msg + drv_nam + drv_num, smsmobnum);
											} catch (Exception e) {
												System.out.println("sms======= sms sent error"+ e.getMessage());
												show_handler = 0;
											}
										} else if (show_handler == 2) {
											show_handler = 0;
											Toast.makeText(getApplicationContext(),
															str_message, Toast.LENGTH_SHORT).show();
										}
									}
								};

								public void run() {
									Looper.prepare();
									try {
										HttpClient httpclient = new DefaultHttpClient();
										HttpPost httppost = new HttpPost(cf.api+ cf.php_GET_DETAILS_FOR_SMS);
										List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
										nameValuePairs.add(new BasicNameValuePair("userid", randno));
										System.out.println("bookingsms=" + randno);
										nameValuePairs.add(new BasicNameValuePair("driverid", driver_id));
										System.out.println("bookingsms=" + driver_id);
										nameValuePairs.add(new BasicNameValuePair("referanceid", ref_id));
										System.out.println("bookingsms=" + ref_id);
										httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
										ResponseHandler<String> responseHandler = new BasicResponseHandler();
										final String response = httpclient.execute(httppost, responseHandler);
										System.out.println("responsesms="+ response.toString());
										JSONObject json = new JSONObject(response.toString());
										String result = json.getString("success");
										System.out.println("result=" + result);
										if (Integer.parseInt(result) == 0) {
											System.out.println("failure");
											str_message = json.getString("message");
											show_handler = 2;
											handler.sendEmptyMessage(0);
										} else {
											JSONArray data = json.getJSONArray("product");
											// Each entry overwrites the sms* fields and then
											// messages the handler, so n entries send n pairs of
											// SMS. Each handler run uses the field values present
											// when it runs.
											for (int i = 0; i < data.length(); i++) {
												JSONObject json1 = data.getJSONObject(i);
												smscusname = json1.getString("fname");
												System.out.println("smscusname=" + smscusname);
												smsphnum = json1.getString("cusphone");
												System.out.println("smsphnum=" + smsphnum);
												smsrefid = json1.getString("referanceid");
												System.out.println("smsrefid=" + smsrefid);
												smsdrivname = json1.getString("drivername");
												System.out.println("smsdriname=" + smsdrivname);
												smsmobnum = json1.getString("driverphone");
												System.out.println("smsmobnum=" + smsmobnum);
												show_handler = 1;
												handler.sendEmptyMessage(0);
											}
										}
									} catch (Exception e) {
										System.out.println("error="+ e.getMessage());
										}

								}
							};
							thread.start();
						} else {
							Toast.makeText(
									getApplicationContext(), getResources().getString(R.string.pleaseenableinternetconnection),
									Toast.LENGTH_SHORT).show();
						}
					}
				};

				public void run() {
					Looper.prepare();
					// ANDROID_ID is read on the worker thread and sent as "driverdeviceid".
					final String driverandroidId = Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID);
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								cf.api
										+ cf.php_POST_DRIVER_DATA_IN_BOOKING);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

						nameValuePairs.add(new BasicNameValuePair(
								"driverdeviceid", driverandroidId));
						nameValuePairs.add(new BasicNameValuePair("driverid",
								driver_id));
						nameValuePairs.add(new BasicNameValuePair("drivername",
								MainActivity.DriverName));
						System.out.println("MainActivity.DriverName=="
								+ MainActivity.DriverName);

						nameValuePairs.add(new BasicNameValuePair("drivermn",
								MainActivity.DriverMob));
						System.out.println("MainActivity.DriverMob=="
								+ MainActivity.DriverMob);

						nameValuePairs.add(new BasicNameValuePair("drivervh",
								MainActivity.DriverVehicle));
						System.out.println("MainActivity.DriverVehicle=="
								+ MainActivity.DriverVehicle);

						nameValuePairs.add(new BasicNameValuePair(
								"userid", randno));
						nameValuePairs.add(new BasicNameValuePair(
								"referanceid", ref_id));
						System.out.println("referense id==" + ref_id);

						nameValuePairs.add(new BasicNameValuePair("dist",
								String.valueOf(dist)));
						System.out.println("dri km" + String.valueOf(dist));

						// bstatus "1" is sent unconditionally. The status check before this treats
						// "0" as still open.
						nameValuePairs.add(new BasicNameValuePair("bstatus",
										"1"));

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, HTTP.UTF_8));
						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						final String response = httpclient.execute(httppost,
								responseHandler);
						System.out.println("responsesr=" + response.toString());
						JSONObject json = new JSONObject(response.toString());
						String result = json.getString("success");
						System.out.println("result=" + result);
						// Both branches stop the player on the worker thread before or after
						// posting, so the sound ends whatever the server answers.
						if (Integer.parseInt(result) == 0) {
							mediaPlayer.stop();
							System.out.println("failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
							mediaPlayer.stop();
						} else {
							mediaPlayer.stop();
							show_handler = 1;
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						System.out.println("error=" + e.getMessage());
					}
				}
			};
			thread.start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * No progress dialog is shown. On success the handler only clears show_handler; on failure it
	 * toasts str_message.
	 */
	public void getCustomerData() {
		if (cf.isInternetOn()) {
			Thread thread = new Thread() {
				@SuppressLint("HandlerLeak")
				private Handler handler = new Handler() {
					@Override
					@SuppressWarnings("deprecation")
					public void handleMessage(Message msg) {
						if (show_handler == 1) {
							show_handler = 0;
						} else if (show_handler == 2) {
							show_handler = 0;
							Toast.makeText(getApplicationContext(), str_message,
									Toast.LENGTH_SHORT).show();
						}
					}
				};

				public void run() {
					Looper.prepare();
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(
								cf.api
										+ cf.php_GET_CUSTOMER_DATA_IN_NOTIFICATION);
						// notif_bookingid is logged but not sent.
						System.out.println("userid=" + notif_userid + "bid=" + notif_bookingid+ "devid=" + notif_cusdevid);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						// 3 parameter
						nameValuePairs.add(new BasicNameValuePair("userid",
								notif_userid));
						System.out.println("data==" + notif_userid);

						nameValuePairs.add(new BasicNameValuePair("cusdevid",
								notif_cusdevid));
						System.out.println("data==2=" + notif_cusdevid);

						nameValuePairs.add(new BasicNameValuePair(
								"referanceid", notif_refid));
						System.out.println("data==4=" + notif_refid);

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, HTTP.UTF_8));
						ResponseHandler<String> responseHandler = new BasicResponseHandler();

						final String response = httpclient.execute(httppost,
								responseHandler);
						System.out.println("response" + response.toString());
						JSONObject json = new JSONObject(response.toString());
						String result = json.getString("success");
						System.out.println("result=" + result);
						if (Integer.parseInt(result) == 0) {
							System.out.println("failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
						} else {
							System.out.println("success");
							JSONArray data = json.getJSONArray("product");
							System.out.println("length=" + data.length());
							// Every entry overwrites the same fields, so for two entries only the
							// second entry's values remain.
							for (int i = 0; i < data.length(); i++) {
								JSONObject json1 = data.getJSONObject(i);
								FNs = json1.getString("fname");
								System.out.println("FNs=" + FNs);
								LNs = json1.getString("lname");
								System.out.println("LNs=" + LNs);
								PLs = json1.getString("picklocation");
								System.out.println("PLs=" + PLs);
								DLs = json1.getString("droplocation");
								System.out.println("DLs=" + DLs);
								PLLMs = json1.getString("picklandmark");
								System.out.println("PLLMs" + PLLMs);
								DLLMs = json1.getString("droplandmark");
								System.out.println("DLLMs=" + DLLMs);
								PLNTs = json1.getString("paddnotes");
								System.out.println("PLNTs=" + PLNTs);
								DLNTs = json1.getString("daddnotes");
								System.out.println("DLNTs=" + DLNTs);
								DTs = json1.getString("pickdate");
								System.out.println("DTs=" + DTs);
								TMs = json1.getString("picktime");
								System.out.println("TMs=" + TMs);
								PLATs = json1.getString("picklatitude");
								System.out.println("PLATs=" + PLATs);
								PLNGs = json1.getString("picklongtitude");
								System.out.println("PLATs=" + PLATs);
								DLATs = json1.getString("droplatitude");
								System.out.println("DLATs" + DLATs);
								DLNGs = json1.getString("droplongtitude");
								System.out.println("DLNGs=" + DLNGs);
								randno = json1.getString("randamno");
								System.out.println("randno= " + randno);
								ref_id = json1.getString("referanceid");
								System.out.println("ref_id= " + ref_id);
								booking_id = json1.getString("bookingid");
								System.out.println("booking_id= " + booking_id);
								booking_status = json1.getString("bstatus");
								System.out.println("booking_status= "+ booking_status);
								DISs = json1.getString("distance");
								System.out.println("DISs=" + DISs);
								DURs = json1.getString("duration");
								System.out.println("DURs=" + DURs);
								FAREs = json1.getString("far");
								System.out.println("FAREs=" + FAREs);

							}
							// Sent once after the loop, even when the array is empty. In that case
							// the fields keep their earlier values.
							show_handler = 1;
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						str_message = getResources().getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
		}
	}

	void getDb() {
		try {
			db = new DataBaseHelper(AlertPopUp.this);
			// Reads the Driver_Credentials rows whose status is '0' and takes driverid from the
			// first one. Any exception is swallowed and driver_id keeps its value.
			Cursor c = db.flytaxidriver_db.rawQuery("select * from "
					+ "Driver_Credentials" + " where status ='0'", null);
			if (c.getCount() != 0) {
				c.moveToFirst();
				driver_id = c
						.getString(c.getColumnIndex("driverid"));
			}
			c.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Written to the private "Driver Credentials" preferences. commit() writes
	 * synchronously before returning.
	 */
	public void Sharedbooking() {
		// Stored under the name "Driver Credentials" with keys userid, bookingid and driverid,
		// taken from randno, booking_id and driver_id.
		driver_pref = getSharedPreferences("Driver Credentials", MODE_PRIVATE);
		toedit = driver_pref.edit();
		toedit.putString("userid", randno);
		toedit.putString("bookingid", booking_id);
		toedit.putString("driverid", driver_id);
		toedit.commit();

	}

	/**
	 * A CountDownTimer whose ticks rewrite alertBuilder's message with the seconds remaining. When
	 * it finishes it sets MyService.isAlertshown.
	 */
	public class Mythread extends CountDownTimer {
		public Mythread(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			MyService.isAlertshown = true;
			Log.i("Main", "Timer Completed");
			System.out.println("Timer Completed");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the seconds, so 9500 ms shows "9 seconds remaining."
			// after message.
			alertBuilder.setMessage(message + "Timer : "
					+ (millisUntilFinished / 1000) + " seconds remaining.");

		}
	}
}
