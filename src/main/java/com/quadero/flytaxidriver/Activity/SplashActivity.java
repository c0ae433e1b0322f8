/*
 * Launch screen that lets the driver in only when network and location are on, then sends them to
 * the next screen. With both on, API 23 and later go through RunTimePermission, while earlier
 * versions call hide directly. A missing service instead opens a dialog that cannot be cancelled,
 * whose OK button opens the matching settings screen; returning from it relaunches this activity
 * so the checks repeat. hide posts two delayed runnables on mHideHandler: immersive flags after
 * 500 ms, then routing after 1000 ms to MainActivity when cf.str_Staus is "1" and to LoginActivity
 * otherwise. onPostCreate separately starts Driver_details_task with the stored credentials when
 * online.
 */
package com.quadero.flytaxidriver.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;
import com.quadero.flytaxidriver.Tasks.Driver_details_task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

	private boolean mVisible;

	CommonFunction cf;

	private final Handler mHideHandler = new Handler();

	private View mContentView;
	/**
	 * Posted by hide 500 ms after the controls are hidden; the sticky immersive flag hides the
	 * system bars again after the user swipes them in.
	 */
	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	};

	private View mControlsView;
	/**
	 * Shows the action bar and controls again; hide removes any pending post of it before
	 * scheduling its own runnables.
	 */
	private final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.show();
			}

			mControlsView.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Runs AUTO_HIDE_DELAY_MILLIS after hide. Only the login branch finishes the splash; the
	 * MainActivity branch leaves it in the back stack.
	 */
	private final Runnable mHideRunnable = new Runnable() {

		@Override
		public void run() {
			if (cf.str_Staus.equals("1")) {
				System.out.println("main view");
				mControlsView.setVisibility(View.GONE);
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
			} else {
				System.out.println("login view visible");
				mControlsView.setVisibility(View.VISIBLE);
				Intent login = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(login);
				finish();
			}

		}
	};

	private static final boolean AUTO_HIDE = true;

	/**
	 * Measured from the call to hide; UI_ANIMATION_DELAY below is the shorter delay for the
	 * immersive flags.
	 */
	private static final int AUTO_HIDE_DELAY_MILLIS = 1000;

	private static final int UI_ANIMATION_DELAY = 500;
	private List<Integer> imageIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		cf = new CommonFunction(this);
		mVisible = true;
		mControlsView = findViewById(R.id.fullscreen_content_controls);
		mContentView = findViewById(R.id.fullscreen_content);
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// Network is checked before GPS, so with both off only the network dialog appears.
		if (CommonFunction.IsInternetOn() == true) {

			if (CommonFunction.isGpsOn() == true) {
				System.out.println("before hide");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					System.out.println("above lollipop");
					RunTimePermission();
				}
				else
				{
					System.out.println("below lollipop");
					hide();
				}

			} else {
				// Cancel only dismisses the dialog, which leaves the splash showing with nothing
				// scheduled.
				final Dialog add_dialog = new Dialog(SplashActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				add_dialog.setCancelable(false);
				add_dialog.getWindow().setContentView(R.layout.custom_dialog);
				add_dialog.show();

				TextView text1 = (TextView) add_dialog
						.findViewById(R.id.textView1);
				TextView text3 = (TextView) add_dialog
						.findViewById(R.id.textView3);
				text1.setText(getResources().getString(R.string.adh_LocTitle));
				text3.setText(getResources().getString(R.string.ad_TurnOnGps));

				// Yes button

				Button btn_yes = (Button) add_dialog.findViewById(R.id.okbtn);
				btn_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent gps_intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 0 is not inspected; onActivityResult relaunches the
							// splash for this and for code 1 alike.
							startActivityForResult(gps_intent, 0);

						} catch (Exception e) {
							System.out.println("logouterror=" + e.getMessage());
						}
					}
				});
				Button btn_no = (Button) add_dialog.findViewById(R.id.cancelbtn);
				btn_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						add_dialog.dismiss();
					}
				});

			}

		} else {

			final Dialog add_dialog = new Dialog(SplashActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar);
			add_dialog.setCancelable(false);
			add_dialog.getWindow().setContentView(R.layout.custom_dialog);
			add_dialog.show();

			TextView text1 = (TextView) add_dialog.findViewById(R.id.textView1);
			TextView text3 = (TextView) add_dialog.findViewById(R.id.textView3);
			text1.setText(getResources().getString(R.string.adh_NetworkServc));
			text3.setText(getResources().getString(R.string.ad_NetEnable));

			// Yes button

			Button btn_yes = (Button) add_dialog.findViewById(R.id.okbtn);
			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent nw_intent = new Intent(
								Settings.ACTION_SETTINGS);
						startActivityForResult(nw_intent, 1);
					} catch (Exception e) {
						System.out.println("logouterror=" + e.getMessage());
					}
				}
			});
			Button btn_no = (Button) add_dialog.findViewById(R.id.cancelbtn);
			btn_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					add_dialog.dismiss();
				}
			});

		}

	}

	// For run time permission
	private static final int REQUEST_READ_CONTACTS = 0;
	/**
	 * Request code matched in onRequestPermissionsResult to recognise this permission request.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;


	@TargetApi(Build.VERSION_CODES.M)
	private void RunTimePermission(){
		List<String> listPermissionsNeeded = new ArrayList<String>();
		List<String> params = new ArrayList<String>();

		String GPSPermission = Manifest.permission.ACCESS_FINE_LOCATION;
		if (!addPermission(params , GPSPermission))
			listPermissionsNeeded.add("GPS");

		String NetworkPermission = Manifest.permission.ACCESS_NETWORK_STATE;
		if (!addPermission(params , NetworkPermission))
			listPermissionsNeeded.add("Access Network");

		String WritePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (!addPermission(params , WritePermission))
			listPermissionsNeeded.add("Storage");

		String CALLPermission = Manifest.permission.CALL_PHONE;
		if (!addPermission(params , CALLPermission))
			listPermissionsNeeded.add("CALL");

		String AddressPermission = Manifest.permission.ACCESS_COARSE_LOCATION;
		if (!addPermission(params , AddressPermission))
			listPermissionsNeeded.add("Address");

		String CAMERAPermision = Manifest.permission.CAMERA;
		if (!addPermission(params , CAMERAPermision))
			listPermissionsNeeded.add("Camera");

		if (params.size() > 0) {
			if (listPermissionsNeeded.size() > 0) {
				// Need Rationale
				requestPermissions(params.toArray(new String[params.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			} else {
				requestPermissions(params.toArray(new String[params.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		} else {
			hide();

		}
	}

	/**
	 * Returns false only when the permission is not granted and the system says no rationale
	 * should be shown. It appends to the list whenever the permission is missing, whatever it
	 * returns.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList, String permission)
	{
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
		{
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		System.out.println("Splash activty created"+CommonFunction.str_username);
		if(cf.isInternetOn()== true && CommonFunction.str_username!=null && CommonFunction.str_password!=null)
		{
			Driver_details_task dr_task = new Driver_details_task(SplashActivity.this);
			dr_task.execute(CommonFunction.str_username, CommonFunction.str_password);
		}

	}

	static int code = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (code != 0) {
			Intent spl = new Intent(SplashActivity.this, SplashActivity.class);
			startActivity(spl);
			finish();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Seeded as granted so that permissions already held, and so left out of the
				// request, pass the check; entries from the request overwrite them. For example, a
				// request for CAMERA and CALL_PHONE that returns CAMERA as PERMISSION_DENIED fails
				// the check and closes the activity.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_NETWORK_STATE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				// Fill with results

				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check that every permission was granted
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						) {
					hide();
				} else {
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}


	/**
	 * Both buttons report to the same listener, which tells them apart by the which argument it
	 * receives.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.ok, okListener)
				.setNegativeButton(R.string.cancel, okListener)
				.create()
				.show();
	}


	/**
	 * Hides the bars and controls at once and cancels any pending show. It then schedules the
	 * immersive flags and, through delayedHide, the routing step.
	 */
	private void hide() {
		System.out.println("after hide");
		// Hide UI first
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		mControlsView.setVisibility(View.GONE);
		mVisible = false;

		mHideHandler.removeCallbacks(mShowPart2Runnable);
		mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}

	private void delayedHide(int delayMillis) {
		// Removing first keeps a single pending routing run, so calling hide twice does not open
		// the next screen twice.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	public void back() {
		// Cancels the pending routing so no next screen opens after the user leaves.
		// finishAffinity exists only from API 16, so on older devices the activity stays open.
		mHideHandler.removeCallbacks(mHideRunnable);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			finishAffinity();

	}

	// Handling backpress logic
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// super is not called for the back key, so back() takes the place of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
