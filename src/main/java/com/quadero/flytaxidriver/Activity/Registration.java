/*
 * Collects six driver fields, checks that none is blank and that a network is up, then posts them
 * as a UTF-8 form to the registration path on a background thread. The thread leaves its outcome
 * in show_handler and str_message and wakes a Handler on the main thread. That Handler hides the
 * progress dialog and either returns to the login screen or toasts the failure.
 */
package com.quadero.flytaxidriver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registers a new driver with the backend, then returns to the login screen.
 */
public class Registration extends Activity {

	EditText et_name, et_mobile, et_vehicle, et_carType, et_username, et_password;
	String str_message = "";
	/**
	 * Outcome passed from the worker thread to the handler: 1 registered, 2 failed, reset to 0
	 * once handled.
	 */
	int show_handler = 0;
	CommonFunction cf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration);
		cf = new CommonFunction(this);

		et_name = (EditText) findViewById(R.id.et_regName);
		et_mobile = (EditText) findViewById(R.id.et_regMobile);
		et_vehicle = (EditText) findViewById(R.id.et_regVehicle);
		et_carType = (EditText) findViewById(R.id.et_regCarType);
		et_username = (EditText) findViewById(R.id.et_regUsername);
		et_password = (EditText) findViewById(R.id.et_regPassword);
		// The login link leaves without registering, through the same path a successful
		// registration takes.
		findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
	}

	public void register(View v) {
		// Each row holds the form key, the text as typed and the message to toast if it is blank.
		// The row order is the order in which fields are checked and posted.
		final String[][] fields = {
				{ "drivername", et_name.getText().toString(), getString(R.string.pleaseenter_name) },
				{ "mobile", et_mobile.getText().toString(), getString(R.string.pleaseenter_mobile) },
				{ "vehicleno", et_vehicle.getText().toString(), getString(R.string.pleaseenter_vehicle) },
				{ "cartype", et_carType.getText().toString(), getString(R.string.pleaseenter_cartype) },
				{ "username", et_username.getText().toString(), getString(R.string.pleaseenterusername) },
				{ "password", et_password.getText().toString(), getString(R.string.pleaseenterpassword) } };
		for (String[] field : fields) {
			// A field of only spaces counts as blank, and only the first blank field is reported:
			// an empty mobile and an empty vehicle toast just the mobile message.
			if (field[1].trim().equals("")) {
				Toast.makeText(Registration.this, field[2], Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (!cf.isInternetOn()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
			return;
		}
		cf.show_ProgressDialog(Registration.this, "Registering...", true);

		Thread registerThread = new Thread() {

			// Created while the thread object is constructed on the main thread, so its messages
			// run there and may touch the dialog and toasts.
			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					cf.show_ProgressDialog(null, null, false);
					if (show_handler == 1) {
						Toast.makeText(getApplicationContext(), R.string.registered, Toast.LENGTH_SHORT).show();
						toLogin();
					} else {
						Toast.makeText(getApplicationContext(), str_message, Toast.LENGTH_SHORT).show();
					}
					show_handler = 0;
				}
			};

			@Override
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(cf.api + cf.php_REGISTRATION);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (String[] field : fields) {
						// Values are trimmed only here; the check above trimmed them just for
						// testing.
						nameValuePairs.add(new BasicNameValuePair(field[0], field[1].trim()));
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					String response = httpclient.execute(httppost, new BasicResponseHandler());
					System.out.println("register response" + response);

					JSONObject json = new JSONObject(response);
					// A success of "0" means failure and any other number means success. A missing
					// or non-numeric success throws and falls to the generic error below. For
					// example {"success":"0","message":"Taken"} gives 2 and toasts "Taken".
					show_handler = Integer.parseInt(json.getString("success")) == 0 ? 2 : 1;
					str_message = json.optString("message");
				} catch (Exception e) {
					show_handler = 2;
					str_message = getResources().getString(R.string.somethingwentwrong);
				}
				// Sent on every path, so the progress dialog is always dismissed.
				handler.sendEmptyMessage(0);
			}
		};
		registerThread.start();
	}

	void toLogin() {
		Intent login = new Intent(Registration.this, LoginActivity.class);
		// CLEAR_TOP removes any screens above an existing login screen in the task; finish drops
		// this screen either way.
		login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(login);
		finish();
	}
}
