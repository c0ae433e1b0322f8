/*
 * Asks the server whether the driver has a current booking and restores the app's trip state from
 * the reply. The constructor reads the app's version code and, when the network is up and no check
 * is running, starts TaskCurrent with the driver id, a fixed "DRIVER" label and that code.
 * TaskCurrent copies the booking fields from the reply into this object's str_ fields and returns
 * the booking status. Its onPostExecute turns that status into static CommonFunction settings and
 * a code passed to the CurrentTrip_Response callback. Status "1" first runs Task to report the
 * driver as on the way, and Task then behaves like status "3". The static CommonFunction.CTT flag
 * and the static context are shared by every instance.
 */
package com.quadero.flytaxidriver.Tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class Current_Trip_Task
{
	public static ProgressDialog pdg;
	/**
	 * Static, so each new instance replaces the context that the tasks of this class use for
	 * dialogs, toasts and string lookups.
	 */
	static Context con;

	/**
	 * Sent as driverid in the current-trip request and in the on-the-way request. The constructor
	 * calls toString on the argument, so a null id throws there.
	 */
	String str_driverId = "";

	/**
	 * Callback that receives the outcome: "6" when there is no current booking, otherwise the
	 * status "3", "4" or "5".
	 */
	public CurrentTrip_Response res = null;

	/**
	 * Version code as a decimal string. The server can answer it with success 9, which leads to
	 * the update prompt.
	 */
	String str_versonCode = "";

	/**
	 * Booking fields, filled by TaskCurrent.doInBackground from the reply's product array and read
	 * by both onPostExecute methods. str_bStatus starts as "123", the same marker TaskCurrent
	 * returns for a failed lookup. For example, a reply with success 1 and an empty product array
	 * returns "123", and the callback gets "6".
	 */
	String str_cusRandom = "", str_cusPhone = "", str_fname = "", str_lname = "", str_pickAdd = "", str_dropAdd = "", str_picLM = "", str_dropLM = "", str_pickNotes = "", str_dropNotes = "", str_pLat = "", str_pLng = "", str_dLat = "", str_dLng = "",
			str_pDate = "", str_pTime = "", str_estDistance = "", str_estFare = "", str_bStatus = "123", str_distance = "", str_bookRefId = "",

			str_totDistance = "", str_totDuration = "", str_totFare = "", str_totalWait = "", str_driverPickAdd = "",
			str_driverDropAdd = "", str_curDistance = "", str_curWait = "", str_curDuration = "", str_curFare = "",

			str_carType = "", str_cardType = "", str_payType = "", str_bookingType = "", str_orderId = "";

	/**
	 * Helper used for the network check and the progress dialogs.
	 */
	CommonFunction cf;

	/**
	 * Starts the check at once, so no separate call is needed after construction. If the package
	 * manager cannot find the package, the error is logged and no request is made.
	 */
	public Current_Trip_Task(Context context, CurrentTrip_Response currenttripres, @NonNull String driverId)
	{

		this.res = currenttripres;
		con = context;
		str_driverId = driverId.toString();
		cf = new CommonFunction(con);

		try
		{

			int app_ver = con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
			System.out.println("Version code " + app_ver);

			str_versonCode = String.valueOf(app_ver);

			if(str_driverId.equals("") && str_versonCode.equals(""))
			{
				System.out.println("CTT if= = " + str_driverId + "Version code" + str_versonCode);
			}
			else
			{
				System.out.println("CTT driver id= = " + str_driverId);
				if(cf.isInternetOn())
				{
					// CommonFunction.CTT works as a busy flag. It is cleared when a check is
					// started and set again in TaskCurrent's onPostExecute, so no second
					// check starts while one is running.
					if(CommonFunction.CTT)
					{
						CommonFunction.CTT = false;
						// The parameter order must match TaskCurrent: driver id, app label,
						// version code. Its onPostExecute handles the result.
						new TaskCurrent().execute(str_driverId, "DRIVER", str_versonCode);
					}
					else
					{
						System.out.println("ctt already ruuning");
					}
				}
				else
				{
					// Without network only a toast is shown. CTT is left as it was, so a later
					// instance can still start a check.
					Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("Version code error", e.getMessage());
		}

	}

	// Reports the driver as on the way for the current booking
	class Task extends AsyncTask<String, Void, String>
	{
		/**
		 * Holds the reply's success value, or "0" when anything in the request or parsing throws.
		 */
		private String result = null;

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				System.out.println("ontheway doinback");
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(CommonFunction.api + CommonFunction.php_DRIVER_ON_THE_WAY);

				// The params are the customer random number (sent as userid), the booking
				// reference and the driver id. They are form-encoded as UTF-8 and posted to the
				// on-the-way endpoint.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
				nameValuePairs.add(new BasicNameValuePair("bookingid", params[1]));
				nameValuePairs.add(new BasicNameValuePair("driverid", params[2]));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				System.out.println("ontheway input userid=" + params[0] + "bookRef" + params[1] + "driverid" + params[2]);

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpclient.execute(httppost, responseHandler);

				System.out.println("ontheway reponse=" + response);

				// Reading success throws when the reply is not JSON or lacks the key. The catch
				// turns that into "0", so onPostExecute changes no driver state.
				JSONObject json = new JSONObject(response);
				result = json.getString("success");
				System.out.println("ontheway result=" + result);
			}
			catch (Exception e)
			{
				result = "0";
			}

			return result;
		}

		@Override
		protected void onPreExecute()
		{
			// Shown on the UI thread before the request. onPostExecute hides it by passing false
			// before it looks at the result.
			cf.show_ProgressDialog(con, "Processing..", true);
		}

		@Override
		protected void onPostExecute(String result)
		{
			cf.show_ProgressDialog(null, null, false);
			if(result != null)
			{
				// Any number other than 0 counts as success, so "1" and "2" both lead to state 3.
				if(Integer.parseInt(result) == 0)
				{
					System.out.println("ontheway failureride");

				}
				else
				{
					System.out.println("ontheway ondwaysucess");
					try
					{
						// Same settings as TaskCurrent's "3" branch: navId 0, onoffbtnId 3,
						// markerid 1, navButnId 1. This block and that branch must be changed
						// together.
						CommonFunction.navId = 0;
						CommonFunction.onoffbtnId = 3;
						CommonFunction.markerid = 1;
						CommonFunction.navButnId = 1;
						System.out.println("ontheway piclatlng =" + str_pLat + str_pLng);
						CommonFunction.userid = str_cusRandom.toString();

						if(str_pLat != null && str_pLng != null)
						{
							// Double.parseDouble throws on an empty or non-numeric coordinate. The
							// catch then prints the trace and processFinish is skipped, while the
							// fields set before the throw keep their new values.
							CommonFunction.cuslat = Double.parseDouble(str_pLat);
							System.out.println("ontheway cf.cuslat=" + CommonFunction.cuslat);
							CommonFunction.cuslng = Double.parseDouble(str_pLng);
							System.out.println("ontheway cf.cuslng=" + CommonFunction.cuslng);
							CommonFunction.droplat = Double.parseDouble(str_dLat);
							System.out.println("ontheway	cf.droplat =" + CommonFunction.droplat);
							CommonFunction.droplng = Double.parseDouble(str_dLng);
							System.out.println("ontheway cf.droplng=" + CommonFunction.droplng);
							CommonFunction.picloc = str_pickAdd.toString();
							System.out.println("ontheway cf.picloc=" + CommonFunction.picloc);
							CommonFunction.droploc = str_dropAdd.toString();
							System.out.println("ontheway cf.droploc=" + CommonFunction.droploc);
							CommonFunction.bookingRef = Current_Trip_Task.this.str_bookRefId;
							System.out.println("ontheway cf.bookingRef=" + CommonFunction.bookingRef);
							CommonFunction.cusfname = str_fname;
							System.out.println("ontheway cf.cusfname=" + CommonFunction.cusfname);
							CommonFunction.pictime = Current_Trip_Task.this.str_pTime;
							System.out.println("ontheway cf.pictime=" + CommonFunction.pictime);
							CommonFunction.picdate = Current_Trip_Task.this.str_pDate;
							System.out.println("ontheway cf.picdate=" + CommonFunction.picdate);

							CommonFunction.estfare = Current_Trip_Task.this.str_estFare;
							System.out.println("ontheway cf.estfare=" + CommonFunction.estfare);
							CommonFunction.cusphn = Current_Trip_Task.this.str_cusPhone;
							System.out.println("ontheway cf.cusphn=" + CommonFunction.cusphn);
							CommonFunction.carType = Current_Trip_Task.this.str_carType;
							System.out.println("ontheway cf.carType=" + CommonFunction.carType);
							CommonFunction.bookingType = Current_Trip_Task.this.str_bookingType;
							System.out.println("ontheway cf.bookingType=" + CommonFunction.bookingType);

							CommonFunction.cardType = Current_Trip_Task.this.str_cardType;
							System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
							CommonFunction.payType = Current_Trip_Task.this.str_payType;
							System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);
							// The customer picture address is api_dpCus followed by the customer
							// random number.
							CommonFunction.cusDpUrl = CommonFunction.api_dpCus + Current_Trip_Task.this.str_cusRandom;
							System.out.println("ontheway cf.cusDpUrl=" + CommonFunction.cusDpUrl);
							MainActivity.count = 0;
							// Reports "3" rather than the server's value, because the driver has
							// just been marked as on the way.
							res.processFinish("3");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

			}
		}
	}

// Checks for a current booking; the server also checks the version code
 class TaskCurrent extends AsyncTask<String, Void, String>
 {

	 @Override
	 protected String doInBackground(String... params)
	 {
		 // Stays null on any exception, and onPostExecute then only logs it.
		 String mainResult = null;
		 try
		 {
			 // Cleared here as well as in the constructor. Only onPostExecute sets it back to
			 // true, which also happens when this method failed.
			 CommonFunction.CTT = false;
			 StrictMode.enableDefaults();
			 HttpClient httpclient = new DefaultHttpClient();

			 HttpPost httppost = new HttpPost(CommonFunction.api + CommonFunction.php_CURRENTTRIP_TASK);

			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			 // Param order matches the constructor's execute call: driver id, app label, version
			 // code.
			 nameValuePairs.add(new BasicNameValuePair("driverid", params[0]));
			 nameValuePairs.add(new BasicNameValuePair("appli", params[1]));
			 nameValuePairs.add(new BasicNameValuePair("versioncode", params[2]));
			 System.out.println("CTT param= " + params[0] + " " + params[1] + " " + params[2]);

			 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			 ResponseHandler<String> responseHandler = new BasicResponseHandler();
			 String response = httpclient.execute(httppost, responseHandler);

			 System.out.println("CTT response= " + response.toString());
			 JSONObject json = new JSONObject(response);

			 // The success value decides the return: 0 gives "123", 1 gives the product's bstatus,
			 // and 9 returns "9" at once. Any other number gives str_bStatus as it stands. A
			 // non-numeric value makes parseInt throw, which gives null.
			 String result = json.getString("success");

			 System.out.println("CTT result= =" + result);

			 if(Integer.parseInt(result) == 0)
			 {
				 System.out.println("CTT fail");
				 // The message value is not kept, but a reply without the key throws here and the
				 // result becomes null instead of "123".
				 json.getString("message");
				 mainResult = "123";
			 }
			 else
			 {
				 if(Integer.parseInt(result) == 1)
				 {
					 System.out.println("CTT success");

					 JSONArray data = json.getJSONArray("product");

					 System.out.println("CTT length=" + data.length());

					 // Each element overwrites the same fields, so with several bookings only the
					 // last one's values remain. A missing key in any element throws and leaves
					 // null, after some fields have already been overwritten.
					 for (int i = 0; i < data.length(); i++)
					 {
						 JSONObject json1 = data.getJSONObject(i);

						 str_cusRandom = json1.getString("randamno");
						 System.out.println("CTT  str_cusRandom= " + str_cusRandom);

						 str_cusPhone = json1.getString("phnum");
						 System.out.println("CTT  str_cusPhone= " + str_cusPhone);

						 str_fname = json1.getString("fname");
						 System.out.println("CTT  str_fname= " + str_fname);

						 str_lname = json1.getString("lname");
						 System.out.println("CTT  str_lname= " + str_lname);

						 str_pickAdd = json1.getString("picklocation");
						 System.out.println("CTT  str_pickAdd= " + str_pickAdd);

						 str_dropAdd = json1.getString("droplocation");
						 System.out.println("CTT  str_dropAdd= " + str_dropAdd);

						 str_picLM = json1.getString("pickland");
						 System.out.println("CTT  str_picLM= " + str_picLM);

						 str_dropLM = json1.getString("dropland");
						 System.out.println("CTT  str_dropLM= " + str_dropLM);

						 str_pickNotes = json1.getString("paddnts");
						 System.out.println("CTT  str_pickNotes= " + str_pickNotes);

						 str_dropNotes = json1.getString("daddnots");
						 System.out.println("CTT  str_dropNotes= " + str_dropNotes);

						 str_pLat = json1.getString("picklatitude");
						 System.out.println("CTT  str_pLat= " + str_pLat);

						 str_pLng = json1.getString("picklongtitude");
						 System.out.println("CTT  str_pLng= " + str_pLng);

						 str_dLat = json1.getString("droplatitude");
						 System.out.println("CTT  str_dLat= " + str_dLat);

						 str_dLng = json1.getString("droplongtitude");
						 System.out.println("CTT  str_dLng= " + str_dLng);

						 str_pDate = json1.getString("pickdate");
						 System.out.println("CTT  str_pDate= " + str_pDate);

						 str_pTime = json1.getString("picktime");
						 System.out.println("CTT  str_pTime= " + str_pTime);

						 str_estDistance = json1.getString("distance");
						 System.out.println("CTT  str_estDistance= " + str_estDistance);

						 str_estFare = json1.getString("far");
						 System.out.println("CTT  str_estFare= " + str_estFare);

						 str_bStatus = json1.getString("bstatus");
						 System.out.println("CTT  str_bStatus= " + str_bStatus);

						 str_bookRefId = json1.getString("referanceid");
						 System.out.println("CTT  str_bookRefId= " + str_bookRefId);

						 str_totDistance = json1.getString("totdistance");
						 System.out.println("CTT  str_totDistance= " + str_totDistance);

						 str_totDuration = json1.getString("totduration");
						 System.out.println("CTT  str_totDuration= " + str_totDuration);

						 str_totFare = json1.getString("total");
						 System.out.println("CTT  str_totFare= " + str_totFare);

						 str_totalWait = json1.getString("waitingtime");
						 System.out.println("CTT  str_totalWait= " + str_totalWait);

						 str_driverPickAdd = json1.getString("driverpick");
						 System.out.println("CTT  str_driverPickAdd= " + str_driverPickAdd);

						 str_driverDropAdd = json1.getString("driverdrop");
						 System.out.println("CTT  str_driverDropAdd= " + str_driverDropAdd);

						 str_curDistance = json1.getString("curdist");
						 System.out.println("CTT  str_curDistance= " + str_curDistance);

						 str_curWait = json1.getString("curwaittime");
						 System.out.println("CTT  str_curWait= " + str_curWait);

						 str_curDuration = json1.getString("curdura");
						 System.out.println("CTT  str_curDuration= " + str_curDuration);

						 str_curFare = json1.getString("curfare");
						 System.out.println("CTT  str_curFare= " + str_curFare);

						 str_carType = json1.getString("cartype");
						 System.out.println("CTT  str_carType= " + str_carType);

						 str_cardType = json1.getString("cardtyp");
						 System.out.println("CTT  str_cardType= " + str_cardType);

						 str_payType = json1.getString("paymtype");
						 System.out.println("CTT  str_payType= " + str_payType);

						 str_bookingType = json1.getString("bktype");
						 System.out.println("CTT  str_bookingType= " + str_bookingType);

						 str_orderId = json1.getString("orderidd");
						 System.out.println("CTT  str_orderId= " + str_orderId);

					 }
				 }
				 else if(Integer.parseInt(result) == 9)
				 {
					 System.out.println("CTT version mismatch " + str_versonCode);
					 // Returns before mainResult is set. onPostExecute shows the update prompt for
					 // "9".
					 return "9";

				 }

				 // Example: success 1 with one product whose bstatus is "4" returns "4", which
				 // leads to the arrived branch below.
				 mainResult = str_bStatus;
			 }
		 }
		 catch (Exception e)
		 {
			 System.out.println("CTT exception=" + e.getMessage());
		 }

		 return mainResult;

	 }

	 @Override
	 protected void onPreExecute()
	 {
		 try
		 {
			 // Failures while showing the dialog are ignored, so the request still runs.
			 cf.show_PD(con, "Checking current booking...");
		 }
		 catch (Exception e)
		 {

		 }

	 }

	 @Override
	 protected void onPostExecute(String result)
	 {
		 // Set first, so the next Current_Trip_Task can start a check even when result is null or
		 // a branch below throws.
		 CommonFunction.CTT = true;
		 System.out.println("CTT post result= = " + result);

		 try
		 {
			 // Dismisses the dialog held in CommonFunction.pd. Any failure here is ignored.
			 CommonFunction.pd.dismiss();
		 }
		 catch (Exception e)
		 {

		 }

		 // Results other than "9", "123", "1", "3", "4" and "5" match no branch. They only clear
		 // the dialog and the busy flag, and the callback is not called.
		 if(result != null)
		 {
			 if(result.equals("9"))
			 {
				 // On a version mismatch the update prompt is shown only when
				 // MainActivity.stsOfdriver is true. The callback is not called in either case.
				 if(MainActivity.stsOfdriver)
				 {
					 // update details
					 CommonFunction.app_update(con);
				 }

			 }
			 else if(result.equals("123"))
			 {
				 // No current booking: the callback gets "6", not the server's value.
				 res.processFinish("6");
			 }
			 else if(result.equals("1"))
			 {

				 if(cf.isInternetOn())
				 {
					 // Task takes the customer random number, booking reference and driver id in
					 // that order. On a non-zero reply it fills the CommonFunction fields as the
					 // "3" branch does and reports "3".
					 Task t = new Task();
					 t.execute(str_cusRandom, str_bookRefId, str_driverId);
				 }
				 else
				 {
					 Toast.makeText(con, con.getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
				 }
			 }
			 else if(result.equals("3"))
			 {

				 try
				 {
					 // Status 3: navId 0, onoffbtnId 3, markerid 1 and navButnId 1. The same block
					 // appears in Task.onPostExecute.
					 CommonFunction.navId = 0;
					 CommonFunction.onoffbtnId = 3;
					 CommonFunction.markerid = 1;
					 CommonFunction.navButnId = 1;
					 System.out.println("ontheway piclatlng =" + str_pLat + str_pLng);

					 CommonFunction.userid = str_cusRandom.toString();

					 if(str_pLat != null && str_pLng != null)
					 {
						 // An empty or non-numeric coordinate throws here. The catch prints it and
						 // processFinish is not reached.
						 CommonFunction.cuslat = Double.parseDouble(str_pLat);
						 System.out.println("ontheway cf.cuslat=" + CommonFunction.cuslat);
						 CommonFunction.cuslng = Double.parseDouble(str_pLng);
						 System.out.println("ontheway cf.cuslng=" + CommonFunction.cuslng);
						 CommonFunction.droplat = Double.parseDouble(str_dLat);
						 System.out.println("ontheway	cf.droplat =" + CommonFunction.droplat);
						 CommonFunction.droplng = Double.parseDouble(str_dLng);
						 System.out.println("ontheway cf.droplng=" + CommonFunction.droplng);
						 CommonFunction.picloc = str_pickAdd.toString();
						 System.out.println("ontheway cf.picloc=" + CommonFunction.picloc);
						 CommonFunction.droploc = str_dropAdd.toString();
						 System.out.println("ontheway cf.droploc=" + CommonFunction.droploc);
						 CommonFunction.bookingRef = Current_Trip_Task.this.str_bookRefId;
						 System.out.println("ontheway cf.bookingRef=" + CommonFunction.bookingRef);
						 CommonFunction.cusfname = str_fname;
						 System.out.println("ontheway cf.cusfname=" + CommonFunction.cusfname);
						 CommonFunction.pictime = Current_Trip_Task.this.str_pTime;
						 System.out.println("ontheway cf.pictime=" + CommonFunction.pictime);
						 CommonFunction.picdate = Current_Trip_Task.this.str_pDate;
						 System.out.println("ontheway cf.picdate=" + CommonFunction.picdate);

						 CommonFunction.estfare = Current_Trip_Task.this.str_estFare;
						 System.out.println("ontheway cf.estfare=" + CommonFunction.estfare);
						 CommonFunction.cusphn = Current_Trip_Task.this.str_cusPhone;
						 System.out.println("ontheway cf.cusphn=" + CommonFunction.cusphn);
						 CommonFunction.carType = Current_Trip_Task.this.str_carType;
						 System.out.println("ontheway cf.carType=" + CommonFunction.carType);
						 CommonFunction.bookingType = Current_Trip_Task.this.str_bookingType;
						 System.out.println("ontheway cf.bookingType=" + CommonFunction.bookingType);

						 CommonFunction.cardType = Current_Trip_Task.this.str_cardType;
						 System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
						 CommonFunction.payType = Current_Trip_Task.this.str_payType;
						 System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);

						 CommonFunction.cusDpUrl = CommonFunction.api_dpCus + Current_Trip_Task.this.str_cusRandom;
						 System.out.println("ontheway cf.cusDpUrl=" + CommonFunction.cusDpUrl);

						 MainActivity.count = 0;
						 // Passes "3" on to the callback.
						 res.processFinish(result);
					 }
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();
				 }

			 }
			 else if(result.equals("4"))
			 {
				 try
				 {
					 // Status 4 sets onoffbtnId 4 and navButnId 1 and leaves markerid unchanged,
					 // unlike statuses 3 and 5.
					 CommonFunction.navId = 0;
					 CommonFunction.onoffbtnId = 4;
					 CommonFunction.navButnId = 1;
					 System.out.println("arraived piclatlng =" + str_pLat + str_pLng);

					 CommonFunction.userid = str_cusRandom.toString();

					 if(str_pLat != null && str_pLng != null)
					 {
						 // A parse failure here also skips the callback, and the fields set so far
						 // keep their values.
						 CommonFunction.cuslat = Double.parseDouble(str_pLat);
					System.out.println("arraived cf.cuslat=" + CommonFunction.cuslat);
						 CommonFunction.cuslng = Double.parseDouble(str_pLng);
					System.out.println("arraived cf.cuslng=" + CommonFunction.cuslng);
						 CommonFunction.droplat = Double.parseDouble(str_dLat);
				System.out.println("arraived	cf.droplat =" + CommonFunction.droplat);
						 CommonFunction.droplng = Double.parseDouble(str_dLng);
					System.out.println("arraived cf.droplng=" + CommonFunction.droplng);
						 CommonFunction.picloc = str_pickAdd.toString();
					System.out.println("arraived cf.picloc=" + CommonFunction.picloc);
						 CommonFunction.droploc = str_dropAdd.toString();
					System.out.println("arraived cf.droploc=" + CommonFunction.droploc);
						 CommonFunction.bookingRef = Current_Trip_Task.this.str_bookRefId;
					System.out.println("arraived cf.bookingRef=" + CommonFunction.bookingRef);
						 CommonFunction.cusfname = str_fname;
					System.out.println("arraived cf.cusfname=" + CommonFunction.cusfname);
						 CommonFunction.pictime = Current_Trip_Task.this.str_pTime;
					System.out.println("arraived cf.pictime=" + CommonFunction.pictime);
						 CommonFunction.picdate = Current_Trip_Task.this.str_pDate;
					System.out.println("arraived cf.picdate=" + CommonFunction.picdate);

						 CommonFunction.estfare = Current_Trip_Task.this.str_estFare;
					System.out.println("arraived cf.estfare=" + CommonFunction.estfare);
					CommonFunction.cusphn = Current_Trip_Task.this.str_cusPhone;
					System.out.println("arraived cf.cusphn=" + CommonFunction.cusphn);
						 CommonFunction.carType = Current_Trip_Task.this.str_carType;
					System.out.println("arraived cf.carType=" + CommonFunction.carType);
						 CommonFunction.bookingType = Current_Trip_Task.this.str_bookingType;
					System.out.println("arraived cf.bookingType=" + CommonFunction.bookingType);

					 CommonFunction.cardType = Current_Trip_Task.this.str_cardType;
					 System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
					 CommonFunction.payType = Current_Trip_Task.this.str_payType;
					 System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);

					 CommonFunction.cusDpUrl = CommonFunction.api_dpCus + Current_Trip_Task.this.str_cusRandom;
					 System.out.println("ontheway cf.cusDpUrl=" + CommonFunction.cusDpUrl);

						 MainActivity.count = 0;
						 res.processFinish(result);
					 }
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();
				 }

			 }
			 else if(result.equals("5"))
			 {

				 try
				 {
					 System.out.println("start==" + result);
					 // Status 5 sets onoffbtnId 4, emrgstart 1 and markerid 1 but not navButnId.
					 // It also restores the running trip from the driver pickup address and the
					 // current distance, duration and waiting time.
					 CommonFunction.navId = 0;
					 CommonFunction.onoffbtnId = 4;
					 CommonFunction.emrgstart = 1;
					 CommonFunction.markerid = 1;
					 System.out.println("pppp" + str_pLat + str_pLng);
					 CommonFunction.userid = str_cusRandom.toString();

					 if(str_pLat != null && str_pLng != null)
					 {

						 CommonFunction.cuslat = Double.parseDouble(str_pLat);
						 CommonFunction.cuslng = Double.parseDouble(str_pLng);
						 CommonFunction.droplat = Double.parseDouble(str_dLat);
						 CommonFunction.droplng = Double.parseDouble(str_dLng);
						 CommonFunction.picloc = str_pickAdd.toString();
						 CommonFunction.droploc = str_dropAdd.toString();
						 CommonFunction.cusfname = str_fname.toString();
						 // Pickup_Add takes the reply's driverpick value, not the customer's
						 // pickup address.
						 CommonFunction.Pickup_Add = str_driverPickAdd.toString();
						 System.out.println("commen function add===" + CommonFunction.Pickup_Add);
						 CommonFunction.pictime = str_pTime;
						 CommonFunction.picdate = str_pDate;
						 CommonFunction.estfare = str_estFare;
						 System.out.println("arraived cf.estfare=" + CommonFunction.estfare);
						 CommonFunction.cusphn = str_cusPhone;
						 System.out.println("arraived cf.cusphn=" + CommonFunction.cusphn);
						 CommonFunction.carType = str_carType;
						 System.out.println("arraived cf.carType=" + CommonFunction.carType);
						 CommonFunction.bookingType = str_bookingType;
						 System.out.println("arraived cf.bookingType=" + CommonFunction.bookingType);
						 // curdist must be numeric. An empty value throws, the catch logs the
						 // message, and processFinish is not called.
						 CommonFunction.lastDis = Double.parseDouble(str_curDistance);
						 CommonFunction.lastDur = str_curDuration;
						 CommonFunction.lastWat = str_curWait;
						 // Unlike branches 3 and 4, this branch reads the outer fields without the
						 // Current_Trip_Task.this prefix. They are the same fields.
						 CommonFunction.bookingRef = str_bookRefId;

					 CommonFunction.cardType = str_cardType;
					 System.out.println("ontheway cf.cusName=" + CommonFunction.cardType);
					 CommonFunction.payType = str_payType;
					 System.out.println("ontheway cf.cusPhone=" + CommonFunction.payType);

					 CommonFunction.cusDpUrl = CommonFunction.api_dpCus + Current_Trip_Task.this.str_cusRandom;
					 System.out.println("ontheway cf.cusDpUrl=" + CommonFunction.cusDpUrl);

						 // These locals are read back only for the log line below.
						 double lastDis = CommonFunction.lastDis;
						 String lastDur = CommonFunction.lastDur;
						 String lastWat = CommonFunction.lastWat;
						 double droplat = CommonFunction.droplat;
					System.out.println("lastdis" + lastDis + "lastdur" + lastDur + "waiting " + lastWat + droplat + CommonFunction.droplng);
					int onoffbtnId = CommonFunction.onoffbtnId;
					String bkngid = CommonFunction.bkngid;
					String userid = CommonFunction.userid;
					double cuslat = CommonFunction.cuslat;
					double cuslng = CommonFunction.cuslng;
					System.out.println("--ur-------URcf.onoffbtnId" + onoffbtnId + "cf.bkngid" + bkngid + "cf.userid" + userid + "cf.cuslat" + cuslat
							+ "cf.cuslng" + cuslng + "cf.droplat" + droplat + "cf.droplng" + CommonFunction.droplng);

						 // Passes "5" on to the callback after every trip field above has been
						 // set.
						 res.processFinish(result);

					 }

				 }
				 catch (Exception e)
				 {
					System.out.println("CTT 5 Exception = " + e.getMessage());
				 }
			 }
		 }
		 else
		 {
			// A null result comes from an exception in doInBackground. Only a log line is written,
			// and the busy flag was already reset above.
			System.out.println("CTT post result else= = "+result);
		 }
	 }
 }

}
