/*
 * Signs a driver in against the server and saves the returned profile in the local database.
 * onCreate skips the form and opens MainActivity when DriverDetails already holds a row with
 * status '0'. Otherwise the login layout is shown, and the button's clicker method checks both
 * fields before Login runs. Login posts the credentials from a worker thread and parses the JSON
 * reply into the activity's string fields. It then signals a main-thread Handler through
 * show_handler, which either inserts the driver row and opens MainActivity or toasts str_message,
 * so the fields must be set before the handler is signalled.
 */
package com.quadero.flytaxidriver.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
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

public class LoginActivity extends Activity {

	TextView tv_Reg;

	/**
	 * Filled by the worker thread from the login reply and read by the handler when it inserts the
	 * DriverDetails row; str_message carries the text shown on failure.
	 */
	String str_login = "", str_password = "", str_message = "", success1 = "",
			result = "", str_DName = "", str_driverid = "",
			str_vehicleNo = "", deviceId = "", str_carType = "", str_url = "", str_phone = "";
	EditText et_login, et_password;

	RadioGroup rd;
	RadioButton test, prod;

	public static int back_key = 0;
	/**
	 * Outcome flag passed from the worker thread to the handler: 1 means the profile fields are
	 * ready to save, and 2 means str_message should be toasted. The handler resets it to 0 before
	 * acting.
	 */
	int show_handler = 0;

	DataBaseHelper db;

	CommonFunction cf;

	/**
	 * Set from the same reply entries; of these, only str_capnum goes into the inserted row.
	 */
	String str_capnum="" , str_pltleft = "" , str_pltright ="" , str_pltmiddle ="" , str_pltnum ="" , str_plttype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		cf = new CommonFunction(this);
		db = new DataBaseHelper(this);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		try {
			db.CreateTable(1);

			// Any row with status '0' counts as a signed-in driver, so the form is skipped and
			// MainActivity opens instead.
			Cursor c = db.flytaxidriver_db.rawQuery("select * from "
					+ db.DriverDetails + " where status='0'", null);

			if (c.getCount() == 0) {
				setContentView(R.layout.activity_login);

				et_login = (EditText) findViewById(R.id.et_username);
				et_password = (EditText) findViewById(R.id.et_password);
				tv_Reg = (TextView) findViewById(R.id.tv_Reg);
			} else {
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
			c.close();
		} catch (Exception e) {
			// If the failure happens before the layout is set, the views stay null, which is why
			// the listener setup below checks tv_Reg first.
			cf.showCustom_Toast(
					LoginActivity.this,
					getLayoutInflater(),
					getResources().getString(R.string.somethingwentwrong)
							+ "\n" + e.getMessage(),
					CommonFunction.Toast_img_catch_error,
					CommonFunction.Toast_dur_short, 0, 350);
		}

		if (cf.api.contains("test")) {
		}

		// the login layout is not loaded when the driver is already logged in
		if (tv_Reg != null) {
			tv_Reg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent reg = new Intent(LoginActivity.this, Registration.class);
					// The finish call removes the login screen, so going back from Registration
					// does not return here.
					reg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(reg);
					finish();
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void clicker(View v) {
		switch (v.getId()) {
		case R.id.btnlogin:
			str_login = et_login.getText().toString();
			str_password = et_password.getText().toString();

			if (str_login.trim().equals("")) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(R.string.pleaseenterusername),
						Toast.LENGTH_SHORT).show();
			} else if (str_password.trim().equals("")) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(R.string.pleaseenterpassword),
						Toast.LENGTH_SHORT).show();
			} else {
				Login();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only toasts when offline. When online, it shows a progress dialog and starts a thread for
	 * the request; the handler closes the dialog whatever the outcome.
	 */
	private void Login() {
		if (cf.isInternetOn() == true) {
			cf.show_ProgressDialog(LoginActivity.this, "Logging in...", true);

			Thread saverespthread = new Thread() {

				// Built while the Thread object is constructed inside Login, which runs on the
				// main thread, so its messages run on the main looper where views and toasts may
				// be touched.
				private Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						cf.show_ProgressDialog(null, null, false);

						if (show_handler == 1) {

							show_handler = 0;
							try {

								db.CreateTable(1);

								// The first nine placeholders take the parsed fields in order,
								// drstatus is fixed at '1', and captainno takes str_capnum;
								// str_login and str_password are stored as userid and password.
								db.flytaxidriver_db
										.execSQL("INSERT INTO "
												+ db.DriverDetails
												+ " (drivername,vehicleno,cartype,driverid,deviceid,userid,password,mobile,url,drstatus, captainno) VALUES (?,?,?,?,?,?,?,?,?, '1', ?)",
												new Object[] { str_DName,
														str_vehicleNo,
														str_carType,
														str_driverid,
														deviceId, str_login,
														str_password,
														str_phone, str_url,
														str_capnum });
												
								System.out.println("login value"+ str_vehicleNo +" " + str_capnum);

								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.succesfullylogin),
										Toast.LENGTH_SHORT).show();

								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								finish();

							} catch (Exception e) {

								cf.showCustom_Toast(
										LoginActivity.this,
										getLayoutInflater(),
										getResources()
												.getString(
														R.string.somethingwentwrong)
												+ "\n" + e.getMessage(),
										CommonFunction.Toast_img_catch_error,
										CommonFunction.Toast_dur_short, 0, 350);
								System.out.println("loginresp=" + e.getMessage());
							}

						} else if (show_handler == 2) {

							show_handler = 0;

							Toast.makeText(getApplicationContext(),
									str_message, Toast.LENGTH_SHORT).show();
						}

					}
				};

				@Override
				public void run() {
					// Gives the worker thread its own looper before any other work; the results
					// still travel through the main-thread handler above.
					Looper.prepare();
					try {

						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(cf.api + cf.php_LOGIN);

						// Read again from the views so the fields hold exactly the text that is
						// posted.
						str_login = et_login.getText().toString();
						str_password = et_password.getText().toString();

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("username",
								str_login));
						nameValuePairs.add(new BasicNameValuePair("password",
								str_password));

						System.out.println("Login==>" + str_login);

						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// BasicResponseHandler returns the body as a string and throws for status
						// codes of 300 or above, which the catch below turns into a failure
						// message.
						String response = httpclient.execute(httppost,
								responseHandler);

						System.out.println("response" + response.toString());
						Log.d("response", response.toString());

						JSONObject json = new JSONObject(response);

						// The success value must be an integer string. "0" takes the failure
						// branch with the server's message, and any other number takes the success
						// branch. A non-number throws NumberFormatException, which is handled
						// below as a failure.
						result = json.getString("success");

						if (Integer.parseInt(result) == 0) {

							System.out.println("failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);

						} else {
							System.out.println("success");

							JSONArray product = json.getJSONArray("product");
							// Each entry overwrites the same shared fields and sends its own
							// message to the handler.
							for (int i = 0; i < product.length(); i++)

							{
								JSONObject c = product.getJSONObject(i);

								str_DName = c.getString("drivername");
								str_driverid = c.getString("driverid");
								str_vehicleNo = c.getString("vehicleno");
								str_carType = c.getString("cartype");
								str_url = c.getString("url");
								System.out.println("str_url" + str_url);
								// The device id is the platform's ANDROID_ID, read here rather
								// than taken from the reply.
								deviceId = Settings.Secure
										.getString(
												LoginActivity.this
														.getContentResolver(),
												Settings.Secure.ANDROID_ID);
								str_phone = c.getString("phone");
								str_capnum = c.getString("captainnum");
								str_pltleft = c.getString("pltleft");
								str_pltmiddle = c.getString("pltmiddle");
								str_pltright = c.getString("pltright");
								str_pltnum = c.getString("pltnum");
								str_plttype = c.getString("Plttype");

								System.out.println("drivername="
										+ str_DName
										+ "driverid="
										+ str_driverid
										+ "vehicleno"
										+ str_vehicleNo
										+ "deviceId="
										+ deviceId
										+ "CARTYPE"
										+ str_carType
										+ "MOBNUM" + str_phone);

								System.out.println("driver det=" + str_capnum + " " + str_pltleft
									+ " " + str_pltmiddle + " " + str_pltright + " " + str_pltnum 
									+ " " + str_plttype);
								show_handler = 1;
								handler.sendEmptyMessage(0);
							}

						}

					} catch (Exception e) {
						// Any failure in the request or the parsing lands here, including a
						// missing JSON key, and is reported through the same path as a server
						// refusal.
						str_message = getResources().getString(
								R.string.somethingwentwrong)
								+ "\n" + e.getMessage();
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}
			};
			saverespthread.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back simply closes the screen.
		finish();

	}
}
