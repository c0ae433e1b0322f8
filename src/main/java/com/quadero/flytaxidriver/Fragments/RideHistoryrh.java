/*
 * Loads and shows the driver's ride history in an expandable list. onCreateView inflates the list,
 * reads the device's ANDROID_ID and calls firstView. When online, firstView posts driverid and the
 * device id to the ride-history endpoint on a background thread. The reply's "product" rides are
 * flattened into "~"-joined strings and split into static per-field arrays. A Handler then either
 * installs an EfficientAdapter with one group per ride or shows the error message. The adapter
 * reads those static arrays and the static con and cf directly, so all instances share that data,
 * and the adapter must only be built after a fetch has filled it.
 */
package com.quadero.flytaxidriver.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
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

@SuppressLint("ValidFragment")
public class RideHistoryrh extends Fragment {
	
	public static Context con;
	public static CommonFunction cf;
	/**
	 * Static, so the handler sets its adapter on the list view of the most recently created
	 * fragment view.
	 */
	private static ExpandableListView expandableListView = null;
	ListView list;
	int show_handler = 0;
	String driverid="",deviceid;
	
	/**
	 * The static adapter reads these by group position. After a reply with n rides, each array has
	 * n+1 entries, and the last one is the empty string left by the trailing "~". A reply with no
	 * rides leaves the previous contents in place, but the adapter then has no groups to read.
	 */
	static String[] arr_fname = null, arr_lname = null,
			arr_pickloc = null, arr_droploc = null, arr_pickdate = null,
			arr_picktime = null, arr_bookingid = null, arr_customerid = null, arr_refer = null, arr_drvrCmms = null, arr_totDis = null, arr_totDur = null, arr_totWait = null;
	/**
	 * These accumulate "~"-terminated values, one per ride. Each successful reply empties them
	 * before appending its rides.
	 */
	String str_message = "", str_fname = "", str_lname = "",
			str_picklocation = "", str_droplocation = "",
			str_pickdate = "", str_picktime = "", str_bookingid = "",
			str_customerid = "" ,str_refer = "", str_drvrCmms = "", str_totalDur="", str_totalDis="", str_totalWait="";

	/**
	 * The static con is shared by every instance, so the last constructor or onCreateView to run
	 * decides which context the adapter and handler use.
	 */
	public RideHistoryrh(String driverid, Context con) {
		
		this.driverid = driverid;
		RideHistoryrh.con = con;
	}

	/** The system's constructor when it rebuilds the screen; onCreateView sets con. */
	public RideHistoryrh() {
		this(MainActivity.DriverId, null);
	}

	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.bookrideexplist, container, false);	
		expandableListView = (ExpandableListView) rootView
		.findViewById(R.id.expandableListView);
		con = getActivity();
		cf=new CommonFunction(getActivity());
		// This id is sent as driverdeviceid with the request.
		deviceid=Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		TextView tvheader= (TextView) rootView.findViewById(R.id.text);
		tvheader.setText(R.string.ridehis);
		
		firstView();
		return rootView;
	}
	
	/**
	 * Does nothing but show a toast when cf reports no connection. Otherwise it shows a progress
	 * dialog that only the handler dismisses, then starts the request thread.
	 */
	private void firstView() {

		if (cf.isInternetOn()) {

			cf.show_ProgressDialog(getActivity(), "Retrieving..",true);

			Thread tr = new Thread() {

				public void run() {

					Looper.prepare();
					try {

						StrictMode.enableDefaults();
						HttpClient httpclient = new DefaultHttpClient();
						@SuppressWarnings("deprecation")
						HttpPost httppost = new HttpPost(
								cf.api+ cf.php_GET_RIDE_HISTORY_LIST_DATAS);

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						
						nameValuePairs.add(new BasicNameValuePair("driverid",
								driverid));
						nameValuePairs.add(new BasicNameValuePair("driverdeviceid",deviceid));
						System.out.println("responseridedriverid"+driverid);
						// The form is sent UTF-8 encoded with two fields, driverid and
						// driverdeviceid.
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// BasicResponseHandler returns the body as a string and throws for a
						// status of 300 or higher. The catch below turns that into the generic
						// error toast.
						String response = httpclient.execute(httppost,
								responseHandler);
						System.out.println("DRIVERHISTORY"+response.toString());
						JSONObject json = new JSONObject(response);

						String result;

						result = json.getString("success");
						System.out.println("resultride=" + result);
						// "success" must parse as an integer. A value of 0 shows the server's
						// "message", and any other number is read as success. A non-numeric value
						// throws and goes to the catch block.
						if (Integer.parseInt(result) == 0) {
							System.out.println("failureride");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
						} else {
							System.out.println("successride");
							JSONArray jarray = json.getJSONArray("product");
							System.out.println("length="+jarray.length());
							str_fname = str_picklocation = str_droplocation = str_pickdate = str_picktime = str_customerid
									= str_refer = str_drvrCmms = str_totalDur = str_totalDis = str_totalWait = "";
							// each ride's values are appended with "~" and split into the per-ride arrays
							for (int i = 0; i < jarray.length(); i++) {

								JSONObject json_sub = jarray.getJSONObject(i);
								
								str_fname = str_fname
										+ json_sub.getString("fname") + "~";
								System.out.println("str_fname="+str_fname);
								str_picklocation = str_picklocation
										+ json_sub
												.getString("picklocation")
										+ "~";
								
								
								// The drop location is kept, but droplatitude and droplongtitude
								// are read only here. They must exist, though, or getString throws
								// and the whole reply fails.
								String droploc = json_sub.getString("droplocation");
								String droplat = json_sub.getString("droplatitude");
								String droplng = json_sub.getString("droplongtitude");
								
								
								// An empty drop location gets a placeholder.
								if(droploc.equals("") ){
									droploc ="CUSTOMER WILL GUID YOU";
								}
								
								str_droplocation = str_droplocation
										+ droploc
										+ "~";
								str_pickdate = str_pickdate
										+ json_sub.getString("pickdate")
										+ "~";
								str_picktime = str_picktime
										+ json_sub.getString("picktime")
										+ "~";
								str_customerid = str_customerid
										+ json_sub.getString("randamno")
										+ "~";
								str_refer = str_refer
										+ json_sub.getString("referanceid")
										+ "~";
								str_drvrCmms = str_drvrCmms
										+ json_sub.getString("drivercomm")
										+ "~";
								str_totalDur = str_totalDur
										+ json_sub.getString("totduration")
										+ "~";
								str_totalDis = str_totalDis
										+ json_sub.getString("totdistance")
										+ "~";
								str_totalWait = str_totalWait
										+ json_sub.getString("waitingtime")
										+ "~";
								
								
								System.out.println("str_picklandmark="+str_droplocation);
								// The arrays are re-split on every iteration, so they cover all
								// rides only after the loop ends. split("~", -1) keeps empty
								// values: "Ann~~" splits to ["Ann","",""], one extra "" after the
								// rides. A value containing "~" would add an entry and shift every
								// later ride.
								arr_fname = str_fname.split("~", -1);
								arr_pickloc = str_picklocation.split("~", -1);
								
								arr_droploc = str_droplocation.split("~", -1);
								
								arr_pickdate = str_pickdate.split("~", -1);
								arr_picktime = str_picktime.split("~", -1);
								arr_customerid = str_customerid
										.split("~", -1);
								arr_refer = str_refer.split("~", -1);
								arr_drvrCmms = str_drvrCmms.split("~", -1);
								arr_totDis = str_totalDis.split("~", -1);
								arr_totDur = str_totalDur.split("~", -1);
								arr_totWait = str_totalWait.split("~", -1);
								


							}
							// The flag is set before sending, so handleMessage can pick the branch
							// when it runs later. The message carries the number of rides.
							show_handler = 1;
							handler.sendEmptyMessage(jarray.length());

						}
					} catch (Exception e) {
						// Every failure reaches this block, including network errors, bad JSON and
						// a missing key in any ride. Each one shows the same generic message, and
						// no ride from that reply is shown.
						System.out.println("exception="+e.getMessage());
						// This reads con, which onCreateView set before the thread started.
						str_message = con.getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}

				// This Handler is created when the thread object is built in firstView. It
				// therefore binds to that thread's looper, and handleMessage runs on the UI
				// thread, not on the worker. The Looper.prepare in run gives the worker a looper
				// that this handler never uses.
				private Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// The progress dialog is dismissed for every message, whether it reports
						// success or failure.
						cf.show_ProgressDialog(null, null,false);
						// show_handler is reset to 0 after use, so a stray message with the flag
						// at 0 only dismisses the dialog.
						if (show_handler == 1) {
							show_handler = 0;
							// The group count is the number of rides in the reply; it is built on
							// con, as the fragment may have left its activity by now.
							expandableListView
									.setAdapter(new EfficientAdapter(
											con, msg.what));

						} else if (show_handler == 2) {
							show_handler = 0;
							Toast.makeText(con, str_message,
									Toast.LENGTH_SHORT).show();
						}

					}

				};
			};

			tr.start();

		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.pleaseenableinternetconnection),
					Toast.LENGTH_SHORT).show();
		}

	}

	
	

	
	
	/**
	 * Turns the static ride arrays into list rows. Each group shows one ride's booking id, amount
	 * and date, and its single child shows the pick and drop places, distance, duration and
	 * waiting time. Positions 0 to len-1 index the arrays directly, so len must not exceed the
	 * number of rides last split into them.
	 */
	public static class EfficientAdapter extends BaseExpandableListAdapter {

		
		int len = 0;
		int arrlen =0;
		private LayoutInflater mInflater;

		/**
		 * length is the ride count passed through msg.what. The inflater comes from the given
		 * context, which is the static con.
		 */
		public EfficientAdapter(Context context, int length) {

			mInflater = LayoutInflater.from(context);
			len = length;
			
		}

		
		/**
		 * Child data is read straight from the static arrays by group position, so no child object
		 * is kept.
		 */
		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}
		/**
		 * One holder field serves both group and child views. Each get*View assigns it before
		 * using it, so the value from an earlier call is never relied on.
		 */
		ViewHolder holder;
		View v2;
		/**
		 * Only the group position selects the ride. childPosition is always 0 because each group
		 * has exactly one child.
		 */
		public View getChildView(int position, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			
			// Recycled views carry their ViewHolder as the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.rh_childview, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.pickdeta);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.dropdeta);
				
				
				holder.text3 = (TextView) convertView
					.findViewById(R.id.distance);
				holder.text4 = (TextView) convertView
				.findViewById(R.id.duration);
				
				holder.text5 = (TextView) convertView
				.findViewById(R.id.waitingtime);
				
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// If any field of this ride contains "null", the text "null" is removed from all
			// eleven fields in the shared arrays. replace removes every occurrence, including one
			// inside a longer word, so "Annullstreet" becomes "Anstreet". The change stays in the
			// arrays, so later binds find nothing to replace.
			if (arr_fname[position].contains("null")
					|| arr_pickloc[position].contains("null")
					|| arr_droploc[position].contains("null")
					|| arr_pickdate[position].contains("null")
					|| arr_picktime[position].contains("null")
					|| arr_refer[position].contains("null")
					|| arr_customerid[position].contains("null")
					|| arr_drvrCmms[position].contains("null")
					|| arr_totDis[position].contains("null")
					|| arr_totDur[position].contains("null")
					|| arr_totWait[position].contains("null")) {

				arr_fname[position] = arr_fname[position].replace("null", "");
				arr_pickloc[position] = arr_pickloc[position].replace("null",
						"");
				
				arr_droploc[position] = arr_droploc[position].replace("null",
				"");
				
				arr_pickdate[position] = arr_pickdate[position].replace("null",
						"");
				arr_picktime[position] = arr_picktime[position].replace("null",
						"");
				arr_customerid[position] = arr_customerid[position].replace(
						"null", "");
				arr_refer[position] = arr_refer[position].replace(
						"null", "");
				
				arr_drvrCmms[position] = arr_drvrCmms[position].replace(
						"null", "");
				
				arr_totDis[position] = arr_totDis[position].replace(
						"null", "");

				arr_totDur[position] = arr_totDur[position].replace(
						"null", "");

				arr_totWait[position] = arr_totWait[position].replace(
						"null", "");

				// Html.fromHtml renders any markup in the server values. Both branches set the
				// same five views.
				holder.text.setText(Html.fromHtml(arr_pickloc[position]));
				
				holder.text2.setText(Html.fromHtml(arr_droploc[position]));				
				holder.text3.setText(Html.fromHtml(arr_totDis[position]));
				holder.text4.setText(Html.fromHtml(arr_totDur[position]));
				holder.text5.setText(Html.fromHtml(arr_totWait[position]));

			} else {

				holder.text.setText(Html.fromHtml(arr_pickloc[position]));
				
				holder.text2.setText(Html.fromHtml(arr_droploc[position]));
				holder.text3.setText(Html.fromHtml(arr_totDis[position]));
				holder.text4.setText(Html.fromHtml(arr_totDur[position]));
				holder.text5.setText(Html.fromHtml(arr_totWait[position]));
			}

			return convertView;
		}

		/**
		 * Each ride expands to one detail row.
		 */
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * The group count comes only from the length given to the constructor, not from the array
		 * sizes.
		 */
		public int getGroupCount() {
			arrlen = len;
			return arrlen;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		public View getGroupView(int position, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.rh_group, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.TextView01);
				
				holder.text4 = (TextView) convertView
				.findViewById(R.id.date);
				
				holder.text8 = (TextView) convertView
				.findViewById(R.id.TextView02);
				
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// This is the same "null" clean-up as in getChildView, on the same shared arrays.
			// Whichever of the two views is bound first does the cleaning.
			if (arr_fname[position].contains("null")
					|| arr_pickloc[position].contains("null")
					|| arr_droploc[position].contains("null")
					|| arr_pickdate[position].contains("null")
					|| arr_picktime[position].contains("null")
					|| arr_refer[position].contains("null")
					|| arr_customerid[position].contains("null")
					|| arr_drvrCmms[position].contains("null")
					|| arr_totDis[position].contains("null")
					|| arr_totDur[position].contains("null")
					|| arr_totWait[position].contains("null")) {

				arr_fname[position] = arr_fname[position].replace("null", "");
				arr_pickloc[position] = arr_pickloc[position].replace("null",
						"");
				
				arr_droploc[position] = arr_droploc[position].replace("null",
				"");
				
				arr_pickdate[position] = arr_pickdate[position].replace("null",
						"");
				arr_picktime[position] = arr_picktime[position].replace("null",
						"");
				arr_customerid[position] = arr_customerid[position].replace(
						"null", "");
				arr_refer[position] = arr_refer[position].replace(
						"null", "");
				arr_drvrCmms[position] = arr_drvrCmms[position].replace(
						"null", "");
				
				arr_totDis[position] = arr_totDis[position].replace(
						"null", "");

				arr_totDur[position] = arr_totDur[position].replace(
						"null", "");

				arr_totWait[position] = arr_totWait[position].replace(
						"null", "");

				// The label strings come from resources through the static con, followed by the
				// referanceid value. The amount line uses drivercomm, and the date line joins
				// pickdate and picktime.
				holder.text.setText(Html.fromHtml(con.getResources().getString(R.string.bookid) + arr_refer[position]));
				
				holder.text8.setText(Html.fromHtml("Amt : " + arr_drvrCmms[position]));
				
				holder.text4
						.setText(Html.fromHtml(con.getResources().getString(R.string.datetime) + arr_pickdate[position]
								+ " " + con.getResources().getString(R.string.time) + arr_picktime[position]));

			} else {

				holder.text.setText(Html.fromHtml(con.getResources().getString(R.string.bookid) + arr_refer[position]));
				
				holder.text8.setText(Html.fromHtml("Amt : " + arr_drvrCmms[position]));
				
				holder.text4
						.setText(Html.fromHtml(con.getResources().getString(R.string.datetime) + arr_pickdate[position]
								+ " " + con.getResources().getString(R.string.time) + arr_picktime[position]));
			}
			
			// A new listener replaces the old one on every bind, so a recycled row never keeps the
			// listener of the ride it showed before. Only the booking-id text reacts to taps.
			holder.text.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View arg0) {
 					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
 					alertDialogBuilder.setTitle(R.string.alert);
 					alertDialogBuilder.setMessage(R.string.callcustomcare).setCancelable(false)
 							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 								public void onClick(DialogInterface dialog, int id) {
 									
 									// ACTION_CALL dials the customer-care number directly rather
 									// than opening the dialer. If the app does not hold the
 									// CALL_PHONE permission, startActivity throws a
 									// SecurityException.
 									callIntent = new Intent(Intent.ACTION_CALL);
 				            		callIntent.setData(Uri.parse(cf.customercare));
 				            		con.startActivity(callIntent);
 												
 								}
 							})
 							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
 								public void onClick(DialogInterface dialog, int id) {
 									dialog.cancel();
 								}
 							});
 						alertDialogBuilder.show();							
 				}
 						
 	    	});
			return convertView;
		}

		/**
		 * Ids are group positions, which change when the data changes, so they are not reported as
		 * stable.
		 */
		public boolean hasStableIds() {
			return false;
		}

		
		/**
		 * Child rows only show details and cannot be selected.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Static and reused, so each "yes" tap creates a new Intent and overwrites the last one.
	 */
	static Intent callIntent;

	/**
	 * The group layout uses text, text4 and text8, and the child layout uses text to text5. The
	 * remaining fields and btn are never assigned in this class.
	 */
	static class ViewHolder {
		
		TextView text, text2, text3, text4, text5, text6, text7, text8, texttt, tdist, tdur, twait;		
		Button btn;
	}

}
