/*
 * Shows a driver's upcoming bookings as an expandable list. Each group shows a booking's
 * reference, date and time, and its one child shows pickup, drop and customer name with on-the-way
 * and cancel buttons. firstView posts the driver id and device id on a worker thread and joins
 * each booking field into a tilde-terminated string. A main-thread handler then splits those
 * strings into parallel arr_ arrays, which EfficientAdapter reads by group position. Tapping a
 * status-5 booking id calls get_cur_ride, which fills cf and opens MainActivity; the cancel button
 * calls postCancel, which reloads through firstView. All state is static, so the three network
 * methods share show_handler and str_message with their handlers.
 */
package com.quadero.flytaxidriver.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;
import com.quadero.flytaxidriver.Tasks.ontheway_task;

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

/**
 * The lint check for fragments with other constructors is suppressed because MainActivity passes
 * the driver id and context; the system rebuilds the fragment through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class upcoming extends Fragment {
	/**
	 * Static, so every instance and every static method uses whichever context a constructor or
	 * onCreateView assigned last; dialogs, toasts, intents and the adapter's inflater are all
	 * built from it.
	 */
	public static Context con;
	static Fragment frg=null;

	static FragmentTransaction ft;
	/**
	 * Accumulators written by the worker thread in firstView: each holds one value per booking,
	 * each followed by a tilde, and only the main-thread handler splits them into the arr_ arrays.
	 */
	public static String str_fname="",str_lname="",str_picklocation="",str_droplocation="",str_pickdate="",
			str_picktime="",str_bstatus="",str_tracking="",str_picklat="",str_picklong="",str_droplat="",
			str_droplong="",str_bookingid="",str_customerid="",str_picklandmark="",str_picknotes="",
			str_droplandmark="",str_dropnotes="",str_distance="",str_duration="",str_fare="",str_refer="",str_cusphn="",str_carType="",str_bookingType="";
	/**
	 * The arr_ arrays are parallel: index i in each describes the same booking. The adapter edits
	 * entries in place when it strips the text null, so later taps read the edited values.
	 */
	static String[] arr_fname=null;
	static String[]arr_lname=null;
	static String[]arr_pickloc=null;
	static String[]arr_droploc=null;
	static String[]arr_pickdate=null;
	static String[]arr_picktime=null;
	static String[] arr_bstatus =null;
	static String[] arr_tracking=null;
	static String[] arr_picklat=null;
	static String[] arr_picklong=null;
	static String[] arr_droplat=null;
	static String[] arr_droplong=null;
	static String[] arr_bookingid=null;
	static String[] arr_customerid=null;
	static String[] arr_picklandmark=null;
	static String[] arr_picknotes=null;
	static String[] arr_droplandmark=null;
	static String[] arr_dropnotes=null;
	static String[] arr_distance=null;
	static String[] arr_duration=null;
	static String[] arr_fare=null;
	static String[] arr_refer=null;
	static String[] arr_cusphn=null;
	static String[] arr_carType=null;
	static String[] arr_bookingType=null;
	/**
	 * Static, so the constructor's value is shared by every instance; firstView sends it as
	 * driverid and the on-the-way button passes it to ontheway_task.
	 */
	static String Str_driverid="";
	static CommonFunction cf;
	static DataBaseHelper db;
	/**
	 * Hand-off flag between a worker thread and its handler: 1 means success, 2 means failure, and
	 * the handler sets it back to 0 once handled. The three network methods all use this one
	 * field.
	 */
	static int show_handler=0;
	/**
	 * Failure text shown by the toasts of get_cur_ride and postCancel: the server's message on a
	 * success value of 0, or the somethingwentwrong string after an exception.
	 */
	static String str_message="";
	/**
	 * Number of bookings in the last successful reply to firstView; the handler passes it to
	 * EfficientAdapter as the group count.
	 */
	static int bookingCount=0;
	static String d1 = null;
	static JSONArray data;
	static JSONObject json1;
	/**
	 * Filled from each product element of the get_cur_ride reply and copied into cf by its
	 * handler; curDistance must parse as a double there.
	 */
	static String curDistance="",curSpeed="",curDuration="",curWaitingTime="",curFare="";
	/**
	 * ANDROID_ID read in onCreateView and sent as driverdeviceid by firstView.
	 */
	static String deviceid;
	/**
	 * drvpickadd from the get_cur_ride reply, copied into cf.Pickup_Add before MainActivity
	 * starts.
	 */
	static String drv_picadd="";
	static int arrlen = 0;
	/**
	 * Static so the handler in firstView can set a new adapter; it points to the list in the most
	 * recently inflated view.
	 */
	private static ExpandableListView expandableListView=null;
	/**
	 * Built afresh on every on-the-way tap, replacing the previous task.
	 */
	static ontheway_task ontheway;

	/**
	 * Both assignments go through this but write static fields, so creating any instance changes
	 * the driver id and context for all of them.
	 */
	public upcoming(String driverId, Context con){
		this.Str_driverid = driverId;
		this.con = con;
	}

	/** The system's constructor when it rebuilds the screen; onCreateView sets con. */
	public upcoming() {
		// con stays null from here until onCreateView assigns the activity; the driver id is read
		// from MainActivity.DriverId at construction time.
		this(MainActivity.DriverId, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View rootView = inflater.inflate(R.layout.bookrideexplist,
				container, false);
		expandableListView = (ExpandableListView)rootView.findViewById(R.id.expandableListView);
		// Replaces any context from the constructor with the hosting activity before firstView
		// uses it for the dialog, toast and intent.
		con = getActivity();
		cf = new CommonFunction(getActivity());
		db = new DataBaseHelper(getActivity());
		deviceid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Runs on every new view, so the list is reloaded from the server each time the fragment's
		// view is rebuilt.
		firstView();

		return rootView;
	}
	/**
	 * Loads the upcoming bookings for Str_driverid on a worker thread; its handler fills the parallel
	 * arr_ arrays. It reads cf, con and deviceid, so it must run after onCreateView has set them.
	 */
	private static void firstView()
	{

		// Offline, only a toast is shown and the list keeps whatever adapter it had before.
		if (cf.isInternetOn() == true) {

			// The dialog opened here is closed only by the handler, which a failed request reaches
			// as a failure reply.
			cf.show_ProgressDialog(con, "Retrieving..", true);
			// The handler field below is initialized when this Thread object is constructed, on
			// the calling thread, so handleMessage runs on that thread's looper, the main thread
			// when called from onCreateView or a dialog button, and not on the worker.
			new Thread() {
				public void run() {
					// Gives the worker a looper of its own; the handler is still bound to the
					// thread that built the Thread object.
					Looper.prepare(); // For Preparing Message Pool for the child
					// Thread
					HttpClient client = new DefaultHttpClient();
					JSONObject json = null;
					try {
						// The endpoint is cf's base address joined with the upcoming-list path.
						HttpPost post = new HttpPost(cf.api + cf.php_GET_UPCOMING_LIST_DATAS);
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("driverid",Str_driverid));
						nameValuePairs.add(new BasicNameValuePair("driverdeviceid",deviceid));
						System.out.println("upcoming inputs driverid"+Str_driverid+"  "+deviceid);
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						// BasicResponseHandler throws for HTTP status 300 and above, and that
						// lands in the catch below as a failure (show_handler 2).
						final String response1 = client.execute(post, responseHandler);
						System.out.println("upcoming response" + response1.toString());
						json = new JSONObject(response1);
						String result = json.getString("success");
						System.out.println("upcoming result="+result);
						// A non-numeric success value throws NumberFormatException, which also
						// reaches the catch.
						if (Integer.parseInt(result) == 0) {
							System.out.println("upcoming failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
						} else {

							System.out.println("upcoming success");
							 // Reset before appending, so a reload does not add this reply's
							 // bookings after those of the previous one.
							 bookingCount = 0;
							 str_fname="";
							 str_lname="";
							 str_picklocation="";
							 str_droplocation="";
							 str_pickdate="";
							 str_picktime="";
							 str_bstatus="";
							 str_tracking="";
							 str_picklat="";
							 str_picklong="";
							 str_droplat="";
							 str_droplong="";
							 str_bookingid="";
							 str_customerid="";
							 str_picklandmark="";
							 str_picknotes="";
							 str_droplandmark="";
							 str_dropnotes="";
							 str_distance="";
							 str_duration="";
							 str_fare="";
							 str_refer="";
							 str_cusphn="";
							 str_carType="";
							 str_bookingType="";
							data = json.getJSONArray("product");
							// With an empty product array bookingCount is 0, every accumulator
							// stays "", and the handler builds an adapter with no groups.
							bookingCount = data.length();
							System.out.println("d=" + bookingCount);

							for (int i = 0; i < bookingCount; i++) {
								// getString throws for a missing key, so one booking lacking any
								// field sends the whole load into the failure path.
								json1= data.getJSONObject(i);


								// Each field is appended with a "~" terminator. The handler's split
								// turns these strings into per-booking arrays aligned by index.
								str_fname+= json1.getString("fname")+"~";
								System.out.println("upcoming str_fname="+str_fname);
								str_picklocation+=json1.getString("picklocation")+"~";
								String Droploc=json1.getString("droplocation");
								String Droplat=json1.getString("droplatitude");
								String Droplng=json1.getString("droplongtitude");

								// An empty drop location is replaced by the placeholder text,
								// which the child view shows through Html.fromHtml.
								if(Droploc.equals(""))
								{
									Droploc="CUSTOMER WILL GUIDE YOU";
								}
								// If either coordinate is empty both become "0"; for example
								// droplatitude "12.9" with droplongtitude "" gives "0" and "0", so
								// get_cur_ride can parse them as doubles.
								if(Droplat.equals("")||Droplng.equals(""))
								{
									Droplat="0";
									Droplng="0";
								}
								str_droplocation+=Droploc+"~";
								str_droplat+=Droplat+"~";
								str_droplong+=Droplng+"~";
								str_pickdate+=json1.getString("pickdate")+"~";
								str_picktime+=json1.getString("picktime")+"~";
								str_picklat+=json1.getString("picklatitude")+"~";
								str_picklong+=json1.getString("picklongtitude")+"~";
								str_bstatus+=json1.getString("bstatus")+"~";
								str_customerid+=json1.getString("randamno")+"~";
								str_distance+=json1.getString("distance")+"~";
								str_duration+=json1.getString("duration")+"~";
								str_fare+=json1.getString("far")+"~";
								str_refer+=json1.getString("referanceid")+"~";
								str_cusphn+=json1.getString("cusphn")+"~";
								str_carType+=json1.getString("cartype")+"~";
								str_bookingType+=json1.getString("bktypes")+"~";

							}
							// The flag is set before the message is sent so the handler reads 1
							// when it runs.
							show_handler =1;
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						System.out.println("upcoming exception="+e.getMessage());
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}

				private Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						// The progress dialog is dismissed first, whatever the outcome.
						cf.show_ProgressDialog(null, null, false);
						if (show_handler == 1) {
							show_handler = 0;

							// The arrays are swapped here on the main thread, together with the
							// adapter that reads them. split("~", -1) keeps empty values, so index
							// i names the same booking in every array while no value contains a
							// tilde; each array ends with one extra "" after the bookingCount bookings.
							arr_fname=str_fname.split("~", -1);
							arr_pickloc=str_picklocation.split("~", -1);
							arr_droploc=str_droplocation.split("~", -1);
							arr_pickdate=str_pickdate.split("~", -1);
							arr_picktime=str_picktime.split("~", -1);
							arr_picklat=str_picklat.split("~", -1);
							arr_picklong=str_picklong.split("~", -1);
							arr_bstatus=str_bstatus.split("~", -1);
							arr_droplat=str_droplat.split("~", -1);
							arr_droplong=str_droplong.split("~", -1);
							arr_customerid=str_customerid.split("~", -1);
							arr_distance=str_distance.split("~", -1);
							arr_duration=str_duration.split("~", -1);
							arr_fare=str_fare.split("~", -1);
							arr_refer=str_refer.split("~", -1);
							arr_cusphn=str_cusphn.split("~", -1);
							arr_carType=str_carType.split("~", -1);
							arr_bookingType=str_bookingType.split("~", -1);
							// The group count is bookingCount, the number of bookings in the reply.
							expandableListView.setAdapter(new EfficientAdapter(con,bookingCount));

						} else if (show_handler == 2) {


							show_handler = 0;
							// A failure reply, or a request that failed, reopens MainActivity;
							// str_message is stored but not shown on this path.
							Intent intmain=new Intent(con,MainActivity.class);
							// Started from the shared context con.
							con.startActivity(intmain);
						}
					}
				};
			}.start();

		} else {
			// Shown from con, which onCreateView set before calling firstView.
			Toast.makeText(con,con.getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Resets the accumulators as firstView's success branch does, except str_carType and
	 * str_bookingType, and leaves bookingCount unchanged.
	 */
	private static void clearStrings(){
		str_fname="";
		str_lname="";
		str_picklocation="";
		str_droplocation="";
		str_pickdate="";
		str_picktime = "";
		str_bstatus="";
		str_tracking="";
		str_picklat="";
		str_picklong="";
		str_droplat="";
		str_droplong="";
		str_bookingid="";
		str_customerid="";
		str_picklandmark="";
		str_picknotes="";
		str_droplandmark="";
		str_dropnotes="";
		str_distance="";
		str_duration="";
		str_fare="";
		str_refer="";
		str_cusphn="";

	}

	/**
	 * Holds views for both row kinds: group rows fill rellay, text and datetext, and child rows
	 * fill the layouts, text2 to text7 and the buttons. A row's holder is kept as its tag so a
	 * recycled row skips findViewById.
	 */
	static class ViewHolder {

		TextView text, text2,text3,text4,text5,text6,text7,drivertext,vehicletext;
		TextView tracktext,datetext;
		LinearLayout lindriver,picklay,droplay,cuslay,cancellay;
		Button track,ontheway,cancel;
		RelativeLayout rellay;

	}

	/**
	 * Reads every value straight from the static arr_ arrays by group position; getGroup and
	 * getChild return null, and the group count is fixed when the adapter is built.
	 */
	public static class EfficientAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		/**
		 * Overwritten on every getGroupView and getChildView call; the listeners set below look
		 * values up by position at tap time, not through this field.
		 */
		ViewHolder holder;
		View v2;
		int len=0;
		int arrlen=0;

		public EfficientAdapter(Context con, int length) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(con);
			// len is bookingCount, one less than each array's length because of the trailing empty
			// entry the split leaves, so positions 0 to len-1 always index real bookings.
			this.len = length;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * position is the group position; childPosition is always 0 because each group has one
		 * child.
		 */
		public View getChildView(final int position, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.up_childview, null);
				holder.picklay=(LinearLayout)convertView.findViewById(R.id.pickdet);
				holder.droplay=(LinearLayout)convertView.findViewById(R.id.dropdet);
				holder.cuslay=(LinearLayout)convertView.findViewById(R.id.cusdet);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
				holder.text3 = (TextView) convertView.findViewById(R.id.TextView03);
				holder.text4 = (TextView) convertView.findViewById(R.id.TextView04);
				holder.text5 = (TextView) convertView.findViewById(R.id.TextView05);
				holder.text6 = (TextView) convertView.findViewById(R.id.TextView06);
				holder.text7 = (TextView) convertView.findViewById(R.id.TextView07);
				holder.ontheway=(Button)convertView.findViewById(R.id.ontheway);
				holder.lindriver=(LinearLayout)convertView.findViewById(R.id.driverlin);
				holder.drivertext=(TextView)convertView.findViewById(R.id.drivername);
				holder.vehicletext=(TextView)convertView.findViewById(R.id.vehicleno);
				holder.cancel=(Button)convertView.findViewById(R.id.btncanceltrip);
				holder.cancellay=(LinearLayout)convertView.findViewById(R.id.cancellayout);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// arr_bstatus[position] is in range because position is below bookingCount and the
			// array holds bookingCount + 1 entries.
			System.out.println("upcoming position="+position+arr_bstatus[position]);
			// Any exception while filling the texts or setting the on-the-way listener is
			// swallowed, and the cancel listener below is still attached.
			try{
				// org.json gives the text null for a JSON null, so if any checked field contains
				// it, the four letters are removed from every field of this booking in place,
				// inside longer text too: "null" becomes "" and "Main null St" becomes "Main  St".
				// The drop fields are stripped only when one of the checked fields also contains
				// null.
				if(arr_fname[position].contains("null")||arr_pickloc[position].contains("null")||arr_refer[position].contains("null")||
						arr_customerid[position].contains("null")||arr_pickdate[position].contains("null")||arr_picktime[position].contains("null")||arr_picklat[position].contains("null")
						||arr_picklong[position].contains("null")||arr_bstatus[position].contains("null")||arr_fare[position].contains("null")
						||arr_cusphn[position].contains("null")||arr_carType[position].contains("null")||arr_bookingType[position].contains("null"))
				{
					arr_fname[position]=arr_fname[position].replace("null", "");
					arr_pickloc[position]=arr_pickloc[position].replace("null", "");
					arr_droploc[position]=arr_droploc[position].replace("null", "");
					arr_refer[position]=arr_refer[position].replace("null","");
					arr_pickdate[position]=arr_pickdate[position].replace("null", "");
					arr_picktime[position]=arr_picktime[position].replace("null", "");
					arr_bstatus[position]=arr_bstatus[position].replace("null", "");
					arr_picklat[position]=arr_picklat[position].replace("null", "");
					arr_picklong[position]=arr_picklong[position].replace("null", "");
					arr_droplat[position]=arr_droplat[position].replace("null", "");
					arr_droplong[position]=arr_droplong[position].replace("null", "");
					arr_customerid[position]=arr_customerid[position].replace("null", "");
					arr_distance[position]=arr_distance[position].replace("null", "");
					arr_duration[position]=arr_duration[position].replace("null", "");
					arr_fare[position]=arr_fare[position].replace("null", "");
					arr_cusphn[position]=arr_cusphn[position].replace("null", "");
					arr_carType[position]=arr_carType[position].replace("null", "");
					arr_bookingType[position]=arr_bookingType[position].replace("null", "");

					// Labels and the drop location go through Html.fromHtml, so markup in those
					// strings is rendered rather than shown as text.
					holder.text2.setText(Html.fromHtml(con.getResources().getString(R.string.pickupdet)));
					holder.text3.setText(Html.fromHtml(con.getResources().getString(R.string.dropofdet)));
					holder.text6.setText(Html.fromHtml(con.getResources().getString(R.string.cusnam)));

					holder.text4.setText(arr_pickloc[position]);
					holder.text5.setText(Html.fromHtml(arr_droploc[position]));
					holder.text7.setText(arr_fname[position]);

				}
				else{

					holder.text2.setText(Html.fromHtml(con.getResources().getString(R.string.pickupdet)));
					holder.text3.setText(Html.fromHtml(con.getResources().getString(R.string.dropofdet)));
					holder.text6.setText(Html.fromHtml(con.getResources().getString(R.string.cusnam)));
					holder.text4.setText(arr_pickloc[position]);
					holder.text5.setText(Html.fromHtml(arr_droploc[position]));
					holder.text7.setText(arr_fname[position]);

				}





				// The values are read when the button is tapped, so they reflect any null
				// stripping done since the row was bound.
				holder.ontheway.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								System.out.println("inside onthe way");


								String cus_fname = arr_fname[position];
								String userid = arr_customerid[position];
								String picLoc = arr_pickloc[position];
								String dropLoc = arr_droploc[position];
								String bookRef = arr_refer[position];
								String picktime = arr_picktime[position];
								String pickdate = arr_pickdate[position];
								String tripestfare = arr_fare[position];
								String cusphn= arr_cusphn[position];
								System.out.println("onthe way customer phn number=="+cusphn);
								String driverid = Str_driverid;
								String picklat = arr_picklat[position];
								String picklong = arr_picklong[position];
								String droplat = arr_droplat[position];
								String droplong = arr_droplong[position];
								String carType = arr_carType[position];
								String bookingType = arr_bookingType[position];

								System.out.println("carType=="+carType+" bType=="+bookingType);
								// A new task is created for each tap; the arguments follow the
								// parameter order of ontheway_task.inputs.
								ontheway = new ontheway_task(con);
								ontheway.inputs(userid, bookRef, driverid, picklat, picklong, droplat, droplong
										, picLoc, dropLoc,cus_fname, picktime, pickdate, tripestfare,cusphn, carType,bookingType);
							}
						}
				);

			}catch(Exception e){

			}

			// Opens a confirmation that cannot be dismissed by back or an outside tap; Yes cancels
			// this booking by its customer id and reference.
			holder.cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{

							final String userid = arr_customerid[position];
							final String ref_id = arr_refer[position];

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									con);
							alertDialogBuilder.setTitle(R.string.warn);
							alertDialogBuilder
							.setMessage(R.string.canceltrip)
							.setCancelable(false)
							.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Runs on the main thread, so postCancel's worker and handler
									// are created here.
									postCancel(userid,ref_id);
									}
							}).setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
						}
					});

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {

			// Exactly one detail child per booking.
			return 1;
		}

		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * Returns len, the bookingCount captured when the handler built this adapter.
		 */
		public int getGroupCount() {
			arrlen=len;
			return arrlen;
		}

		public long getGroupId(int groupPosition) {
			// The position doubles as the id; hasStableIds is false because a reload replaces the
			// whole adapter.
			return groupPosition;
		}

		public View getGroupView(final int position, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.up_grouplist, null);
				holder.rellay = (RelativeLayout)convertView.findViewById(R.id.mainlayout);
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);
				holder.datetext= (TextView) convertView.findViewById(R.id.date);

				// Colour and enabled state are set when the row is created and set again below on
				// every bind, so a recycled row takes the status of its new booking.
				holder.text.setEnabled(false);
				// Status "5" shows green and enabled; any other status shows black and disabled,
				// and a disabled TextView does not fire its click listener, so only status-5
				// bookings respond to a tap.
				holder.text.setTextColor(arr_bstatus[position].equals("5") ? Color.GREEN : Color.BLACK);
				holder.text.setEnabled(arr_bstatus[position].equals("5") ? true : false);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			System.out.println("position="+position+arr_bstatus[position]);
			// Same in-place null stripping as in getChildView, triggered by a shorter list of
			// fields.
			if(arr_fname[position].contains("null")||arr_pickloc[position].contains("null")||arr_refer[position].contains("null")||
					arr_customerid[position].contains("null")||arr_pickdate[position].contains("null")||arr_picktime[position].contains("null")||arr_picklat[position].contains("null")
					||arr_picklong[position].contains("null")||arr_bstatus[position].contains("null"))
			{
				arr_fname[position]=arr_fname[position].replace("null", "");
				arr_pickloc[position]=arr_pickloc[position].replace("null", "");
				arr_droploc[position]=arr_droploc[position].replace("null", "");
				arr_refer[position]=arr_refer[position].replace("null","");
				arr_pickdate[position]=arr_pickdate[position].replace("null", "");
				arr_picktime[position]=arr_picktime[position].replace("null", "");
				arr_bstatus[position]=arr_bstatus[position].replace("null", "");
				arr_picklat[position]=arr_picklat[position].replace("null", "");
				arr_picklong[position]=arr_picklong[position].replace("null", "");
				arr_droplat[position]=arr_droplat[position].replace("null", "");
				arr_droplong[position]=arr_droplong[position].replace("null", "");
				arr_customerid[position]=arr_customerid[position].replace("null", "");
				arr_distance[position]=arr_distance[position].replace("null", "");
				arr_duration[position]=arr_duration[position].replace("null", "");
				arr_fare[position]=arr_fare[position].replace("null", "");

				// Header text is "Booking Id # " followed by the booking's reference.
				holder.text.setText(Html.fromHtml(""+"Booking Id # "+arr_refer[position]));
				holder.text.setTextColor(arr_bstatus[position].equals("5") ? Color.GREEN : Color.BLACK);
				holder.text.setEnabled(arr_bstatus[position].equals("5") ? true : false);
				holder.datetext.setText(Html.fromHtml("Date : "+arr_pickdate[position]+" Time : "+arr_picktime[position]));

			}
			else{

				holder.text.setText(Html.fromHtml(""+"Booking Id # "+arr_refer[position]));
				holder.text.setTextColor(arr_bstatus[position].equals("5") ? Color.GREEN : Color.BLACK);
				holder.text.setEnabled(arr_bstatus[position].equals("5") ? true : false);
				holder.datetext.setText(Html.fromHtml("Date : "+arr_pickdate[position]+" Time : "+arr_picktime[position]));

			}

			// Sends MainActivity.DriverId, read at tap time, rather than Str_driverid.
			holder.text.setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View v) {


						final String cus_fname = arr_fname[position];
						System.out.println("emergency  "+cus_fname);
						final String userid = arr_customerid[position];
						System.out.println("emergency  "+userid);
						final String picLoc = arr_pickloc[position];
						System.out.println("emergency  "+picLoc);
						final String dropLoc = arr_droploc[position];
						System.out.println("emergency  "+dropLoc);
						final String cuslat = arr_picklat[position];
						System.out.println("emergency  "+cuslat);
						final String cuslng = arr_picklong[position];
						System.out.println("emergency  "+cuslng);
						final String droplat = arr_droplat[position];
						System.out.println("emergency  "+droplat);
						final String droplng = arr_droplong[position];
						System.out.println("emergency  "+droplng);
						final String bookRef = arr_refer[position];
						System.out.println("emergency  "+bookRef);
						final String picdate = arr_pickdate[position];
						final String pictime = arr_picktime[position];

					// Any exception raised while starting the request is swallowed, so the tap
					// then does nothing visible.
					try{
						get_cur_ride(userid, MainActivity.DriverId, cus_fname, bookRef, picLoc,
								dropLoc, cuslat, cuslng, droplat, droplng, picdate, pictime);
					}catch(Exception e){

					}


				}


			});

			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}



		/**
		 * The child row cannot be selected as a whole; only its buttons react to taps.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Posts userid, reference and driver id to the emergency-ride endpoint. On success it copies
	 * the booking and the reply's distance, duration, waiting time and pickup address into cf and
	 * starts MainActivity. The parameters are final so the worker and its handler can read them.
	 */
	private static void get_cur_ride(final String userid,final String driver_id,final String
			cus_fname,final String bookRef,final String picLoc,final String dropLoc, final String
			cuslat,final String cuslng,final String droplat, final String droplng,final String picdate,final String pictime)
	{

		if (cf.isInternetOn() == true) {

			// Dismissed by the handler on both success and failure.
			cf.show_ProgressDialog(con, "wait...", true);
			new Thread() {
				public void run() {
					Looper.prepare(); // For Preparing Message Pool for the child
					// Thread
					HttpClient client = new DefaultHttpClient();
					JSONObject json = null;
					try {
						HttpPost post=new HttpPost(cf.api+cf.php_EMERGENCY_RIDE);

						System.out.println("getcuride="+userid+bookRef+driver_id);
						List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
						nameValuePairs1.add(new BasicNameValuePair("userid",userid));
						nameValuePairs1.add(new BasicNameValuePair("referanceid",bookRef));
						nameValuePairs1.add(new BasicNameValuePair("driverid",driver_id));
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs1,"UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						final String response2 = client.execute(post, responseHandler);

						System.out.println("response"+response2.toString());
						Log.d("response", response2.toString());
						json = new JSONObject(response2);
						String result = json.getString("success");
						// A success value of 0 passes the server's message to the toast.
						if (Integer.parseInt(result) == 0)
						{

							System.out.println("emergency ride failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
						} else {

							System.out.println("emergency ride success");
							JSONArray data = json.getJSONArray("product");
							// Each product element overwrites the shared curDistance, curSpeed, curFare, curDuration, curWaitingTime and
							// drv_picadd and posts a message. The handler reads whichever values
							// are current when it runs.
							for (int i = 0; i < data.length(); i++) {
								JSONObject json1 = data.getJSONObject(i);
								curDistance = json1.getString("cur_distance");
								System.out.println("emergency dt="+curDistance);
								curSpeed = json1.getString("cur_speed");
								System.out.println("emergency sp="+curSpeed);
								curFare = json1.getString("cur_fare");
								System.out.println("emergency f="+curFare);
								curDuration = json1.getString("cur_duration");
								System.out.println("emergency du="+curDuration);
								curWaitingTime = json1.getString("cur_waitingtime");
								System.out.println("emergency w="+curWaitingTime);
								drv_picadd = json1.getString("drvpickadd");
								System.out.println("emergency w="+drv_picadd);
								System.out.println("----dis="+curDistance+"speed="+curSpeed+"fare"+curFare+"duration="+curDuration+"wait"+curWaitingTime);
								show_handler = 1;
								handler.sendEmptyMessage(0);
							}

						}

					} catch (Exception e) {
						// Any exception, including a missing key or a failed request, shows the
						// generic somethingwentwrong text.
						str_message = con.getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}

				private Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						// Runs on the main thread because the handler was created when this Thread
						// object was built.
						cf.show_ProgressDialog(null, null, false);
						if (show_handler == 1) {
							show_handler = 0;

							try{
								// These cf fields are set before the null check, so they change
								// even when MainActivity is not started.
								cf.navId=0;
								cf.onoffbtnId=4;
								cf.emrgstart = 1;
								cf.markerid = 1;


								System.out.println("pppp"+cuslat+cuslng);

								//Set Starting and Destination point here.
								cf.userid=userid.toString();
								// Only the pickup coordinates are null-checked, but the drop
								// coordinates and curDistance are parsed too. Any parse failure, such as a
								// non-numeric cur_distance, lands in the catch, and MainActivity
								// is not started.
								if (cuslat!=null&&cuslng!=null) {
									cf.cuslat=Double.parseDouble(cuslat);
									cf.cuslng=Double.parseDouble(cuslng);
									cf.droplat = Double.parseDouble(droplat);
									cf.droplng = Double.parseDouble(droplng);
									cf.picloc	=	picLoc.toString();
									cf.droploc=dropLoc.toString();
									cf.cusfname=cus_fname.toString();
									cf.Pickup_Add=	drv_picadd.toString();
									System.out.println("commen function add==="+cf.Pickup_Add);
									cf.pictime = pictime;
									cf.picdate = picdate;
									// curDistance is parsed here, for example "3.5" becomes 3.5,
									// while an empty string throws and the catch below leaves
									// MainActivity unopened.
									cf.lastDis = Double.parseDouble(curDistance);
									cf.lastDur = curDuration;
									cf.lastWat = curWaitingTime;
									cf.bookingRef = bookRef;
									System.out.println("lastdis"+cf.lastDis+"lastdur"+cf.lastDur+cf.droplat+cf.droplng);
								System.out.println("--ur-------URcf.onoffbtnId"+cf.onoffbtnId+"cf.bkngid"+cf.bkngid+"cf.userid"+cf.userid
								+"cf.cuslat"+cf.cuslat+"cf.cuslng"+cf.cuslng+"cf.droplat"+cf.droplat+"cf.droplng"+cf.droplng);

									// Started only after every cf field above is set.
									Intent i = new Intent(con,MainActivity.class);
									con.startActivity(i);
								}


							}catch(Exception e)
							{

							}

						} else if (show_handler == 2) {

							show_handler = 0;
							// Shows the server message or the generic failure text.
							Toast.makeText(con , str_message,Toast.LENGTH_SHORT).show();
						}
					}
				};
			}.start();

		} else {
			Toast.makeText(con,con.getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
		}

	}



		/**
		 * Posts userid and reference to the cancel endpoint on a worker thread. On success the
		 * handler reloads the list through firstView; on failure it toasts str_message.
		 */
		private static void postCancel(final String userid,final String ref_id)
	{

		if (cf.isInternetOn() == true) {

			// Dismissed by the handler before it reloads the list or shows the failure toast.
			cf.show_ProgressDialog(con, "CANCEL Booking...", true);
			new Thread() {
				public void run() {
					Looper.prepare(); // For Preparing Message Pool for the child
					// Thread
					HttpClient client = new DefaultHttpClient();
					JSONObject json = null;
					try {
						HttpPost post=new HttpPost(cf.api+cf.php_CANCEL_RIDE);

						List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
						nameValuePairs1.add(new BasicNameValuePair("userid",userid));
						nameValuePairs1.add(new BasicNameValuePair("referanceid",ref_id));
						post.setEntity(new UrlEncodedFormEntity(nameValuePairs1,"UTF-8"));

						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						final String response2 = client.execute(post, responseHandler);

						System.out.println("responsesr="+response2.toString());

						json = new JSONObject(response2);
						String result = json.getString("success");
						System.out.println("result="+result);
						// A success value of 0 stores the server's message for the toast.
						if (Integer.parseInt(result) == 0)
						{

							System.out.println("failure");
							str_message = json.getString("message");
							show_handler = 2;
							handler.sendEmptyMessage(0);
						} else {

							show_handler = 1;
							handler.sendEmptyMessage(0);

						}

					} catch (Exception e) {
						System.out.println("error="+e.getMessage());
						// Any exception, including a failed request or a non-numeric success
						// value, shows the generic text.
						str_message = con.getString(R.string.somethingwentwrong);
						show_handler = 2;
						handler.sendEmptyMessage(0);
					}
				}

				private Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						cf.show_ProgressDialog(null, null, false);
						if (show_handler == 1) {
							show_handler = 0;


							try{
								// Reloads from the server using the current static cf, con and
								// deviceid; the cancelled booking is then absent from the new
								// reply's list.
								upcoming.firstView();

							}catch(Exception e)
							{
								System.out.println("exc="+e.getMessage());
							}




						} else if (show_handler == 2) {

							show_handler = 0;
							// The failure leaves the list and its adapter unchanged.
							Toast.makeText(con , str_message,Toast.LENGTH_SHORT).show();
						}
					}
				};
			}.start();

		} else {
			Toast.makeText(con,con.getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
		}

	}

}
