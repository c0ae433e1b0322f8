/*
 * Runs a driver's main screen: a map with the car, an accuracy circle and pickup and drop-off
 * markers, above a panel that View_Main switches by index from cf.onoffbtnId, from trip status
 * codes in processFinish and from the driver's confirmations. Server requests run off the main
 * thread and return their outcome through the shared show_handler code to handlers on the main
 * thread. During a ride a GPS listener sums distance, speed and standing time while a Handler
 * clock shows duration, and a daemon thread posts driver status and ride figures. Ending a ride
 * chains detailstripelm, endRide_mthd, getFare and postendridedata, sends SMS, saves the trip and
 * opens TripReport.
 */
package com.quadero.flytaxidriver.Activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.Fragments.CustomerCareFragment;
import com.quadero.flytaxidriver.Fragments.MyProfileFragment;
import com.quadero.flytaxidriver.Fragments.RideHistoryrh;
import com.quadero.flytaxidriver.Fragments.upcoming;
import com.quadero.flytaxidriver.Gps.GPSTracker;
import com.quadero.flytaxidriver.Navigation.L;
import com.quadero.flytaxidriver.Navigation.NavigationHelper;
import com.quadero.flytaxidriver.Navigation.NavigationListener;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.MyService;
import com.quadero.flytaxidriver.Services.Sample_service;
import com.quadero.flytaxidriver.Support.CircleTransform;
import com.quadero.flytaxidriver.Support.CommonFunction;
import com.quadero.flytaxidriver.Support.Sms_Global_Mobily;
import com.quadero.flytaxidriver.Tasks.Arraived_Task;
import com.quadero.flytaxidriver.Tasks.CurrentTrip_Response;
import com.quadero.flytaxidriver.Tasks.Current_Trip_Task;
import com.quadero.flytaxidriver.Tasks.Driver_Status_Task;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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
 * Implements the map-ready callback, the NavigationListener callbacks for position, GPS, provider
 * and bearing changes, and CurrentTrip_Response through processFinish. Much of its state is
 * static, so a later instance starts with the views, markers, flags and clock values an earlier
 * one left until it assigns its own.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback, NavigationListener,CurrentTrip_Response{
    private static final String TAG = "FindMycarActivity";
    /**
     * Set to this activity in onCreate and handed to Current_Trip_Task and Driver_Status_Task as
     * their CurrentTrip_Response; onResume also calls processFinish through it.
     */
    CurrentTrip_Response cr;
    //Drawer
    private String[] navMenuTitles;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ListView mDrawerList;
    public static ImageView iv_drawerRightClose,iv_drawerRightOpen,iv_cusDp;
    public static TextView tv_cusName,tv_cusMobile;
    DrawerLayout drawerLayout,drawerLayoutRight;
    //Map
    public static GoogleMap map;
    public static TextView cancelride;
    /**
     * The car marker. initUI and trip status 6 set this to null so the next updateMarkers call
     * adds a new marker instead of moving the one it held.
     */
    public static Marker myLocMarker;
    private NavigationHelper findMyCarHelper;
    public static ImageView cancelimgviw;
    private ImageButton btnMyLoc;
    private Button btnMapTypeChange;
    private ImageButton btnEditLoc;
    /**
     * Bearing received in actionSensorChanged, applied as the car marker's rotation on each
     * redraw.
     */
    private float rotate;
    /**
     * Accuracy circle around the car, created by the first updateCircles call that has a position
     * and afterwards only moved and resized.
     */
    private Circle myLocCircle;
    private static final int CIRCLE_FILL_COLOR = 0x505EC8EF;
    private static final int CIRCLE_STROKE_COLOR = 0x755EC8EF;
    /**
     * Last position from actionLocationChanged, the only place that assigns it, always together
     * with myLocation; so whenever this is non-null myLocation is too. It stays null until the
     * first callback, and startRide_mthd, endRide_mthd and the ride-start handlers read its
     * coordinates.
     */
    private LatLng myLatLng=null;
    public static Marker carMarker;
    public static Marker pickMarker;    public static Marker dropMarker;
    /**
     * Each time updateMarkers adds a pickup marker this becomes a new list holding only that
     * marker.
     */
    public static ArrayList<Marker> markerlist=null;
    /**
     * Pickup point built from cf.cuslat and cf.cuslng when initComponents runs; it is not
     * refreshed when those values change afterwards.
     */
    private LatLng customerLatLng=null;
    private Location myLocation;
    /**
     * Turned on by the first position so the camera fits car and pickup together only once per
     * instance.
     */
    private boolean firstKnownLocation = false;
    private boolean savelocation = false;
    private String provider;
    DataBaseHelper db;
    AlertDialog.Builder b;
    AlertDialog alertDialog;
    Context context;
    JSONArray data;
    String dbase, sbase, gString;
    SharedPreferences driver_pref;
    String response = "";
    /**
     * Success code last read by detailstripelm or satrtlatlang; being a field, it keeps its value
     * between runs.
     */
    String str_result = "";
    String str_lat1 = "", str_lng1 = "", str_key = "";
    /**
     * Static text shown by the failure branches, written by whichever request failed last.
     */
    public static String str_message = "";
    /**
     * Static outcome code shared by the request threads and their handlers: 1 for success, 2 for
     * failure with str_message set, and 0 once a handler has acted on it. Each flow writes it just
     * before sending its empty message.
     */
    static int show_handler = 0;
    String str_versioncode = "",farecusphnum = "",farerefid = "",faredrivname = "",faredrivmobnum = "",faresms = "";
    String OID = "",AMT = "",smscusname = "",smsphnum = "",smsrefid = "",smsdrivname = "",smsmobnum = "",str8 = "";
    String END_STS;
    /**
     * Static split of the ride clock written by updateTimerThread; postendridedata sets all three
     * back to zero.
     */
    static int hr,mins,secs;
    /**
     * Static driver details filled by loadDriverCredentials; they stay empty strings when no
     * matching database row exists.
     */
    public static String DriverId = "",DriverName = "",DriverVehicle = "",DriverCarType = "",CaptainNo = "",DriverMob = "";
    AlertDialog.Builder ad;
    CommonFunction cf;
    GPSTracker gps;
    SharedPreferences sh_Pref;
    public static ActionBar actionBar;
    public static Button nav;
    Runnable rrrrr = null;
    Handler handler = null;
    private int notificationID = 111;
    private NotificationManager mNotificationManager;
    private int numMessages = 0;
    //Timer Variables
    Handler h2, hl;
    String DriverLat = null;    
    String DriverLng = null;
    String DriverCurrentAddress = "";
    String DriverDeviceId = "";
    Location location;    
    Double MyLat, MyLong;
    String MyLats, MyLngs;
    /**
     * startTime is the uptime in milliseconds when the ride clock last started;
     * SystemClock.uptimeMillis does not advance during deep sleep, so time the device spends
     * asleep is left out of the duration.
     */
    private long startTime = 0L, startTime1 = 0L;    
    /**
     * Created with the activity on the main thread, so updateTimerThread runs on the main looper
     * and may set the Duration label; postendridedata replaces it after removing the clock
     * callback.
     */
    private Handler customHandler = new Handler();
    /**
     * Static milliseconds since startTime as of the last clock tick.
     */
    public static long timeInMilliseconds = 0L;
    long timeInMilliseconds1 = 0L;    
    /**
     * Static; both ride-start paths set it to 0, and the end-ride handler adds the last tick's
     * elapsed time to it.
     */
    public static long timeSwapBuff = 0L;   
    long timeSwapBuff1 = 0L;
    long updatedTime = 0L, updatedTime1 = 0L;    
    int show_handler6 = 0;
    Boolean btnBoolean = true;
    // Ride duration clock, re-posted every second while the ride is running
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            
            // timeSwapBuff holds time banked when the clock was stopped by the end-ride handler;
            // a ride start clears it.
            updatedTime = timeSwapBuff + timeInMilliseconds;
            
            // Example: updatedTime 3,725,000 gives secs 3725, mins 62 and hr 1, then secs 5 and
            // mins 2, so the label reads 1:02:05.
            secs = (int) (updatedTime / 1000);
            
            mins = secs / 60;
            hr = mins/60;            
            secs = secs % 60;
            mins = mins % 60;
            
            // Hours are not padded, minutes and seconds are. The end-ride handler splits this text
            // on ':' into exactly three numbers, so any new format must keep three colon-separated
            // parts.
            Duration.setText(""+hr+":"+String.format("%02d", mins)+":"+String.format("%02d", secs));               

            // Re-queued every second (the label shows whole seconds) until removeCallbacks in the
            // end-ride handler.
            customHandler.postDelayed(this, 1000);
        }
    };
    public static LinearLayout LinearLayoff, LinearLayon;    
    static Button Offbtn,Onbtn , startRide,arrivedatpickloc;
    static TextView StatusText;    
    /**
     * Pickup countdown label, filled by cd in trip status 4 and hidden when a ride starts.
     */
    TextView counttime;
    /**
     * Ride figures: disTV holds kilometres as a number with up to two decimals, Duration h:mm:ss,
     * waitng MM:SS. startPost, stsofRide and the end-ride steps read these labels back as text, so
     * their formats are what the server receives.
     */
    TextView bookingId,disTV,speedTV,Duration,waitng,lduration,lwait,plus,plus1;
    Intent mCall;
    public static ImageView DriverImg;
    public static boolean isRidestarted = false;
    static DialogInterface dialog=null; 
    private Button endride;
     private Button startride;
     /**
      * Ride coordinates as text: lati, longi, start_lati and start_longi come from GPSTracker at
      * start confirmation, end_lati and end_longi at end confirmation. detailstripelm sends the
      * start and end pairs, satrtlatlang the first pair.
      */
     public static String lati = "",longi = "",keyidstart = "1",end_lati = "",end_longi = "",start_lati = "",start_longi = "";
    /**
     * pickloclat and pickloclng come from the Trip Credentials preferences; result1 and
     * str_identify_msg are written by CancelReasion.
     */
    public static String str_identify_msg = "",result1 = "",pickloclat = "",pickloclng = "";
    public static Polyline mapline=null;
    public static Polyline mapline1=null;
    Button seep;
    /**
     * Set when a ride starts by either path, the startPost handler or trip status 5.
     */
    public static boolean isRideStarted = false;
    /**
     * Speed in km/h with two decimals from the latest ride GPS fix; Task compares it with zero to
     * decide whether a standing second is counted.
     */
    static Double speed = null;    
    Button start;
    Handler hand_arraved;    
    Button mcall;
    /**
     * Five-minute pickup countdown started by trip status 4; both ride-start paths cancel it when
     * it exists.
     */
    CountDownTimer cd;    
    /**
     * Profile picture URL loaded from Driver_Credentials; an empty value shows the default header
     * image instead.
     */
    public static String  Url = "";   
    static String setaddress = "",  sublocality = "",  CityName = "",  StateName = "",  etlocation = "",  CountryName = "";
    String str = "", str1 = "", str2 = "", str3 = "", str4 = "", str5 = "", str6 = "", str7 = "";    
    Button getLoc;    
    
    /**
     * trkRd is set when a ride starts and keeps the background thread inside its stsofRide loop
     * while it is true.
     */
    public static boolean onway = false,trkRd = false;
    
    /**
     * waitSeconds is the total count of standing fixes, w_sec the same count held below 60 for
     * display, and w_min the minutes shown. apl becomes 3 on arrival and 0 at ride start.
     */
    static int waitSeconds, w_sec, apl, w_min;
    public static int show_hl = 0;
    /**
     * Static; set to 1 once a ride has started, which stops the pickup countdown from starting the
     * ride on its own when it runs out.
     */
    public static int count = 0;
    /**
     * Distance shown in disTV in kilometres rounded to two decimals, with cf.lastDis added after
     * an emergency start.
     */
    static Double dis1 = 0.0;
    /**
     * lkg is the previous GPS fix of the ride, lkn the latest network fix, and lk whichever of
     * them getLOC used.
     */
    Location lkg = null, lkn = null, lk = null;
    /**
     * Metres summed over consecutive GPS fixes since the ride started.
     */
    Double disMeter = 0.0;
    Float speedMeter = 0.0f;
    /**
     * Fixes left before the next path point is appended to furl.
     */
    int chk = 0;
    /**
     * st is false until a ride starts and false again once the end-ride post succeeds; the
     * startRide button uses it to choose between asking to start and asking to end.
     */
    boolean st = false,sep = false;
    private int color = 0x99FF00;
    private boolean doubleBackToExitPressedOnce = false;    
    /**
     * furl is the static map URL that gathers path points during a ride, and ffurl is furl with
     * murl2 appended after the ride ends. cs holds the position text built by getLOC.
     */
    String cs,furl,ffurl;    
    /**
     * Ride figures copied from the labels as text just before startPost and stsofRide send them.
     */
    String c_Duration = "", c_waitng = "", c_Distance = "", c_fare = "",c_speed = "";
    /**
     * Static; the background thread keeps looping only while this is true.
     */
    public static boolean stsOfdriver = true;
     View v;
    /**
     * Switches the bottom panel; the indexes used here run from 0 to 5 and are chosen from
     * cf.onoffbtnId, trip status codes and request results.
     */
    View_Main main_view;
     Button drawerToggle;
    Sms_Global_Mobily sms;
    MenuItem onlinemenu,offlinemenu;
    Fragment fragment;
    boolean wb;
    Driver_Status_Task task_status;
    SharedPreferences TR_ref;
    SharedPreferences.Editor toEdit;
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_DATA1 = "NOTIFICATION_DATA1";
    public static final String NOTIFICATION_DATA2 = "NOTIFICATION_DATA2";
    public static LinearLayout LinearLaydrivstatus;
    Arraived_Task task_arraived;
    /**
     * Base of the path URL: furl starts from it at ride start and gains one |lat,lng pair per
     * sampled fix, and murl2 is appended when the ride ends.
     */
    String murl = "http://maps.google.com/staticmap?path=rgba%3A0xff000099%2Cweight%3A6";
    String murl2 = "&zoom=16&size=300x300&key=YOUR_API_KEY";
    /**
     * End-of-ride values: TripTotalDistance, TripDuration and TripWaiting are copied from the
     * labels, while FinalFare, Cmpnyfare and drivercmsn come from the fare response.
     */
    String TripTotalDistance="", TripDuration="", FinalFare="", TripWaiting="", Cmpnyfare="",drivercmsn="";    
    /**
     * waitMin and waitSec are the two parts of TripWaiting; the END_ values come from the end-ride
     * response and decide which customer SMS goes out.
     */
    String waitHr="",waitMin="",waitSec="",END_PROMO="",END_BENIFIT="",END_PROMOAMT="";
    /**
     * Ride start and end timestamps sent by detailstripelm.
     */
    String pick_ts = "",drop_ts = "";
    /**
     * Distance in metres and duration and waiting time in seconds, in the form detailstripelm
     * sends them.
     */
    String elm_strdis = "",elm_strdur = "",elm_strwaiting = "";
    String dur_tim_hr1 = "",dur_tim_min1 = "",dur_tim_sec1 = "",dur_tim_hr2 = "",dur_tim_min2 = "",dur_tim_sec2 = "";
    String wa_tim_min1 = "",wa_tim_sec1 = "",wa_tim_min2 = "",wa_tim_sec2 = "";
    String tp_dur1 = "",tp_dur2 = "",tp_wat1 = "",tp_wat2 = "";
    String x_dur1 = "",x_dur2 = "",x_wat1 = "",x_wat2 = "";
    String x_dur_tim_hr1 = "",x_dur_tim_min1 = "",x_dur_tim_sec1 = "",x_wa_tim_min1 = "",x_wa_tim_sec1 = "",x_dur_tim_hr2 = "",x_dur_tim_min2 = "",x_dur_tim_sec2 = "";
    String x_wa_tim_min2 = "",x_wa_tim_sec2 = "";
     private boolean gps_enabled = false;
    private boolean network_enabled = false;
    /**
     * Set by dis(); they remain null until a ride starts, and onDestroy removes the listeners only
     * when they were registered.
     */
    LocationManager gpsManager = null;
    LocationManager networkManager = null;
    LocationListener locationListener, networkListener;
    /**
     * Last address built by setLocation; it survives between calls and is what a failed or offline
     * lookup returns.
     */
    String str_add =null;  
    String Dis;
    static TextView distanceText;
    static TextView progressText;
    static LinearLayout TRlay;
    public static TextView driversatatusTv;
    /**
     * Acquired in onCreate and released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Written in onDestroy and read by MyBackgroudMethod on its own thread; volatile makes the
     * write visible there without locking.
     */
    volatile boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        // Full screen, and the display stays on while this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Only logs the heap the runtime has reserved so far; nothing else reads the value.
        long totalMemory = Runtime.getRuntime().totalMemory();
        Log.v("onCreate", "maxMemory:" + Long.toString(totalMemory));
        System.out.println("maxMemory:" + Long.toString(totalMemory));                
        // FULL_WAKE_LOCK keeps the screen and CPU on; each instance holds its own until
        // onDestroy.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My wakelook");
        wakeLock.acquire();
        
        // Order matters: openClasses creates cf, loadDriverCredentials loads the driver fields, and the layout must
        // be set before initViews looks up views.
        openClasses();
        loadDriverCredentials();
        setContentView(R.layout.activity_main);    

        // Must be set before processFinish can be reached through onResume or the trip tasks.
        cr = MainActivity.this;
        initViews();
        
        // With detectAll and penaltyDeath, any VM policy violation detected from here on is logged
        // and then ends the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().penaltyDeath().build());
        try{
            // The layout's map fragment must be a CustomMapFragment; getMapAsync calls onMapReady
            // later, and any failure is only printed, leaving map as it was.
            CustomMapFragment mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
            mapFragment.getMapAsync(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // map is static, so it can still hold the map from an earlier instance; in that case
        // navigation starts now instead of waiting for onMapReady.
        if (map != null){
            startNavigation();
        }
        
          Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       
        // Static copy of the support action bar, which exists only once setSupportActionBar has
        // run.
        actionBar = getSupportActionBar();
        
        // Reads the saved pickup coordinates, then a one-off last known position into MyLat and
        // MyLong.
        sharedprefgetLoc();
        GetLL();

        // Only constructed here, with cr as its CurrentTrip_Response; the task object itself is
        // not kept.
        new Current_Trip_Task(MainActivity.this, cr, DriverId);
        
        // Background status updates
        MyBackgroudMethod thread = new MyBackgroudMethod();
        // As a daemon it never holds the process open. It leaves its loop when stsOfdriver turns
        // false or this instance is destroyed.
        thread.setDaemon(true);
        thread.start();
        if(cf.api.contains("test")) {
        }
      
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to drawerLayout, and syncState sets the icon
        // from the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        // Flips the item's checked state, closes the drawers and puts the chosen screen into
        // frame_container. Every entry except home first stops MyService, and an unknown id only
        // shows a toast.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                getSupportFragmentManager().beginTransaction();
                FragmentTransaction fragmentTransactions = getSupportFragmentManager().beginTransaction();
                if (menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                 
                    case R.id.nav_home:
                    {
                        // fragment is kept so back() can remove it before leaving the activity.
                        fragment = new upcoming(DriverId, MainActivity.this);
                        fragmentTransactions.replace(R.id.frame_container, fragment);
                        fragmentTransactions.commit();
                        break;
                    }
                    case R.id.nav_Ride_History:
                    {
                          stopService(new Intent(getApplicationContext(), MyService.class));
                       fragment = new RideHistoryrh(DriverId,MainActivity.this);
                       
                        fragmentTransactions.replace(R.id.frame_container, fragment);
                        fragmentTransactions.commit();
                        break;
                    }
                   
                    case R.id.nav_Profile:
                    {
                         stopService(new Intent(getApplicationContext(), MyService.class));
                        fragment = new MyProfileFragment();
                        fragmentTransactions.replace(R.id.frame_container, fragment);
                        fragmentTransactions.commit();
                        break;
                    }
                    case R.id.nav_Customer_Care:
                    {
                         stopService(new Intent(getApplicationContext(), MyService.class));
                        fragment = new CustomerCareFragment();
                        fragmentTransactions.replace(R.id.frame_container, fragment);
                        fragmentTransactions.commit();
                        break;
                    }
                    
                    default:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });
        // Header text is set only when both name and number are known; the number is shown with a
        // leading plus sign.
        View header = navigationView.getHeaderView(0);
        TextView name = (TextView) header.findViewById(R.id.tv_navigationName);
        TextView mob = (TextView) header.findViewById(R.id.tv_navigationMob);
        if(cf.str_Name != null && cf.str_Mob != null)
        {
            name.setText(cf.str_Name);
            mob.setText("+"+cf.str_Mob);
        }
    }

 @Override
    protected void onResume() {
        System.out.println("onResume");
        super.onResume();
        // cf.process works as a one-shot flag: it is cleared, the screen is rebuilt from cf, and
        // processFinish("0") asks for the current trip again.
        if(cf.process == 1)
        {
            System.out.println("onResume process 1"+myLatLng+"lat= "+DriverLat+", "+DriverLng);
            cf.process = 0;
            initUI();
            cr.processFinish("0");
        }
    }
      /**
       * Reapplies the navigation-button and panel rules of initViews from cf.navButnId and
       * cf.onoffbtnId, then reloads position data and redraws. Dropping the car marker reference
       * makes updateMarkers add a new marker.
       */
      private void initUI() {
        myLocMarker=null;
        if(cf.navButnId == 1)
        {
            nav.setVisibility(View.VISIBLE);
        }
        else if(cf.navButnId == 2)
        {
            nav.setVisibility(View.VISIBLE);
        }
        else if(cf.navButnId == 0)
        {
            nav.setVisibility(View.GONE);
        }
        // onoffbtnId 1 shows panel 0 and starts MyService, 0 shows panel 1, 2 shows panel 2, and
        // 3, 4 and 5 stop MyService and show the panel with the same number. Any other value
        // leaves the panel unchanged.
        if(cf.onoffbtnId == 1)
        {
            main_view.displayview(0,v);
            startService(new Intent(getApplicationContext(), MyService.class));
        }
        else if(cf.onoffbtnId == 0)
        {
            main_view.displayview(1,v);
        }
        else if(cf.onoffbtnId == 2)
        {
            main_view.displayview(2,v);
        }
        else if(cf.onoffbtnId == 3)
        {
            stopAllServices(0);
            main_view.displayview(3,v);
        }
        else if(cf.onoffbtnId == 4)
        {           
            stopAllServices(0);
            main_view.displayview(4,v);
        }
        else if(cf.onoffbtnId == 5)
        {
            stopAllServices(0);
            main_view.displayview(5,v);
        }
        sharedprefgetLoc();
        GetLL();
        
        updateMarkers();
        updateCircles();
    }
    /**
     * Reports status 0 with the last known position before the activity goes. Through Post this
     * can wait up to four seconds on the main thread. The status loop, the ride's location
     * listeners and the wake lock of this instance end here.
     */
    @Override
    protected void onDestroy() {
        // Set first so the background loop leaves at its next check, including its inner stsofRide
        // loop.
        destroyed = true;
        if(findMyCarHelper != null) findMyCarHelper.stopNavComponents();
        // The listeners are non-null only after dis() ran, and dis() is also what created both
        // managers.
        if(locationListener != null) gpsManager.removeUpdates(locationListener);
        if(networkListener != null) networkManager.removeUpdates(networkListener);
        wakeLock.release();
        // DriverLat and DriverLng are still null here when no position arrived during this
        // instance.
        Post(DriverId,DriverLat,DriverLng,0,str_versioncode);
        super.onDestroy();
    }

    private void openClasses() {
        // Every helper takes this activity as its context; db must exist before
        // loadDriverCredentials and cf before initViews and the rest of onCreate read it.
        main_view = new View_Main(MainActivity.this);
        cf = new CommonFunction(MainActivity.this);
        sms = new Sms_Global_Mobily(MainActivity.this);
        db = new DataBaseHelper(MainActivity.this);
        ad = new AlertDialog.Builder(this);
        gps = new GPSTracker(MainActivity.this);     
       
        int verCode;
        try {
            // When the package lookup fails str_versioncode stays empty, and the status posts send
            // that empty value.
            verCode = MainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            System.out.println("Version code "+String.valueOf(verCode));
            str_versioncode = String.valueOf(verCode);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }  
    
    private void initViews() {
        // Every view is looked up here, so setContentView must already have run; many are static
        // and replace references an earlier instance left behind.
        LinearLayoff = (LinearLayout) findViewById(R.id.LinearLayoff);
        LinearLayon = (LinearLayout) findViewById(R.id.LinearLayon);
        LinearLaydrivstatus = (LinearLayout) findViewById(R.id.LinearLaydrivstatus);
        StatusText = (TextView) findViewById(R.id.StatusBarId);
        Onbtn = (Button) findViewById(R.id.OffBtnId);
        Offbtn = (Button) findViewById(R.id.OnBtnId);
        startRide =(Button) findViewById(R.id.StartRideBtnId);
        arrivedatpickloc=(Button) findViewById(R.id.ArravedpicpicId);
        driversatatusTv = (TextView) findViewById(R.id.DriverStatusTVId);
        nav = (Button)findViewById(R.id.navBtnId);
        counttime = (TextView) findViewById(R.id.ctimer);
        DriverImg = (ImageView) findViewById(R.id.DriverImgId);
        
        cancelimgviw=(ImageView) findViewById(R.id.cancelimgviw);
        TRlay = (LinearLayout) findViewById(R.id.RIDElout);
        cancelride=(TextView)findViewById(R.id.cancelride);
        bookingId=(TextView)findViewById(R.id.bookingidTVId);
        disTV=(TextView)findViewById(R.id.kilometerTVId);
        speedTV=(TextView)findViewById(R.id.speedTVId);
        Duration=(TextView)findViewById(R.id.durationTVId);       
        waitng = (TextView)findViewById(R.id.waitingTVId);
        lduration = (TextView)findViewById(R.id.addTimeTVId);
        lwait = (TextView)findViewById(R.id.addWtimeTVId);
        plus = (TextView)findViewById(R.id.pluseTVId);
        plus1 = (TextView)findViewById(R.id.pluse1TVId);
        //Drawer
        iv_drawerRightClose=(ImageView) findViewById(R.id.iv_RightDrawerClose);
        iv_drawerRightOpen=(ImageView) findViewById(R.id.iv_RightDrawerOpen);
        // With the end drawer open, a tap closes it and toggles the start drawer; with only the
        // start drawer open it closes it; with neither open it opens the start drawer.
        iv_drawerRightOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //End Drawer
                if(drawerLayout.isDrawerOpen(Gravity.END))
                {
                    drawerLayout.closeDrawer(Gravity.END);
                    if(drawerLayout.isDrawerOpen(Gravity.START))
                    {
                        drawerLayout.closeDrawer(Gravity.START);
                    }
                    else
                    {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
                else if (drawerLayout.isDrawerOpen(Gravity.START))
                {
                    //Start Drawer
                    drawerLayout.closeDrawer(Gravity.START);
                }
                else
                {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
       // Set Driver Name, Vehicle no and Type
        try
        {
            if(Url.isEmpty())
            {
                DriverImg.setImageResource(R.drawable.header_profile);
            }
            else
            {
                // Picasso loads the picture off the main thread and crops it with CircleTransform;
                // only a missing resource is caught here.
                Picasso.with(getApplicationContext())
                        .load(Url)
                        .transform(new CircleTransform())
                        .into(DriverImg);
            }
        }catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        // This local view shadows the static DriverName string; this.DriverName still reads the
        // static field filled by loadDriverCredentials.
        TextView DriverName = (TextView) findViewById(R.id.DriverNameTVid);
        DriverName.setText(this.DriverName);

        TextView DriverVehicle = (TextView) findViewById(R.id.VehNumberTVid);
        DriverVehicle.setText(MainActivity.this.DriverVehicle);

        TextView DriverCarType = (TextView) findViewById(R.id.CarModelTVid);
        DriverCarType.setText(MainActivity.this.DriverCarType);
        
        //View Enable/Disable       
        Offbtn.setFocusableInTouchMode(true);
        Onbtn.setFocusableInTouchMode(true);
        TRlay.setVisibility(View.GONE);
        arrivedatpickloc.setVisibility(View.GONE);
        cancelimgviw.setVisibility(View.GONE);
        cancelride.setVisibility(View.GONE);
        startRide.setVisibility(View.GONE);       
        driversatatusTv.setVisibility(View.GONE);
        plus.setVisibility(View.GONE);
        plus1.setVisibility(View.GONE);
        nav.setVisibility(View.GONE);

        // Both 1, routing to pickup, and 2, routing to drop-off, show the navigation button; 0
        // hides it.
        if(cf.navButnId == 1)
        {
            nav.setVisibility(View.VISIBLE);
        }
        else if(cf.navButnId == 2)
        {
            nav.setVisibility(View.VISIBLE);
        }
        else if(cf.navButnId == 0)
        {
            nav.setVisibility(View.GONE);
        }
         
        nav.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                System.out.println("NAVIGG==");
                // A coordinate of exactly 0.0 counts as unset. For mode 1 with a pickup at 24.7,
                // 46.6 the intent carries geo:0,0?q=24.7,46.6 for whichever app handles it, and a
                // failure to start one is only printed. Mode 2 without drop-off coordinates shows
                // an alert instead.
                if(cf.navButnId == 1 && cf.cuslat !=0.0 && cf.cuslng != 0.0){
                    System.out.println("nav cus pick lat lng"+cf.cuslat+"   "+cf.cuslng);
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, 
                            Uri.parse("geo:0,0?q="+String.valueOf(cf.cuslat)+","+String.valueOf(cf.cuslng)+""));
                    try
                    {
                      startActivity(navigation);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(cf.navButnId == 2 && cf.droplat != 0.0 && cf.droplng != 0.0){
                    System.out.println("nav cus drop lat lng"+cf.droplat+"   "+cf.droplng);
                    Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q="+String.valueOf(cf.droplat)+","+String.valueOf(cf.droplng)+""));
                    try
                    {
                      startActivity(navigation);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }else if(cf.navButnId == 2 && cf.droplat == 0.0 && cf.droplng == 0.0){
                    cf.Alert_Navigation(MainActivity.this,getResources().getString(R.string.alert),getResources().getString(R.string.dropoflocationisiwillguidedriver));
                }
            }
        });

        // Same mapping as in initUI; on first creation it sets the panel before any trip status
        // has arrived.
        if(cf.onoffbtnId == 1)
        {
            main_view.displayview(0,v);
            startService(new Intent(getApplicationContext(), MyService.class));
        }
        else if(cf.onoffbtnId == 0)
        {
            main_view.displayview(1,v);
        }
        else if(cf.onoffbtnId == 2)
        {
            main_view.displayview(2,v);
        }
        else if(cf.onoffbtnId == 3)
        {
            stopAllServices(0);
            main_view.displayview(3,v);
        }
        else if(cf.onoffbtnId == 4)
        {
            stopAllServices(0);
            main_view.displayview(4,v);
        }
        else if(cf.onoffbtnId == 5)
        {
            stopAllServices(0);
            main_view.displayview(5,v);
        }
        //Offbtn Click Function: go offline
        Offbtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                ad.setTitle(R.string.alert);
                ad.setMessage(R.string.enableofline)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // After confirmation MyService stops and panel 1 shows. The status
                                // post goes out only when online and a position is known, blocks
                                // for up to four seconds inside Post, and sends whatever
                                // cf.driver_status holds.
                                stopAllServices(0);
                                
                                main_view.displayview(1,v);
                                if(cf.isInternetOn() && DriverLat != null && DriverLng != null && str_versioncode != null) 
                                {
                                    Post(DriverId,DriverLat,DriverLng,cf.driver_status,str_versioncode);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {                             
                                dialog.cancel();
                            }
                        });
                ad.show();
            }
        });

        //Onbtn Click Function: go online
        Onbtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                ad.setTitle(R.string.alert);
                ad.setMessage(R.string.enablelon)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Mirror of the offline flow: MyService starts, panel 0 shows, and
                                // the same guarded status post follows.
                                startService(new Intent(getApplicationContext(), MyService.class));
                                
                                main_view.displayview(0,v);
                                if(cf.isInternetOn() && DriverLat != null && DriverLng != null && str_versioncode != null) 
                                {
                                    Post(DriverId,DriverLat,DriverLng,cf.driver_status,str_versioncode);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {                             
                                dialog.cancel();
                            }
                        });
                ad.show();
            }
        });

        //arrivedatpickloc Click Function
        arrivedatpickloc.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                arraivedPL();
            }
        });

        //cancelimgviw Click Function
        cancelimgviw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.setTitle(R.string.alert);
                ad.setMessage(R.string.msg_cancel)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {                               
                                // The cancellation runs as CancelReasion with the driver id and
                                // booking reference; its onPostExecute acts only on success code
                                // 1.
                                new CancelReasion().execute(new String[]{DriverId,cf.bookingRef});
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {                            
                                dialog.cancel();
                            }
                        });
                ad.show();
            }
        });

        //startRide Click Function: starts the ride, or ends it once started
        startRide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // st picks the dialog: false asks to start the ride, true asks to end it.
                if(st==false)
                {
                    ad.setTitle(R.string.alert);
                    ad.setMessage(R.string.wantstart)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try
                                    {
                                        // dis() registers this ride's GPS and network listeners
                                        // before the start request; the start coordinates come
                                        // from GPSTracker at the moment of confirmation.
                                        dis();
                                        lati=String.valueOf(gps.getLatitude());
                                        longi=String.valueOf(gps.getLongitude());
                                        keyidstart=String.valueOf("1");
                                        start_lati=String.valueOf(gps.getLatitude());
                                        start_longi=String.valueOf(gps.getLongitude());
                                        SimpleDateFormat fmsd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                        String yr = fmsd.format(new Date());
                                        SimpleDateFormat fmst = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                                        String ti = fmst.format(new Date());
                                        // The date and time join with a T, giving
                                        // yyyy-MM-ddTHH:mm:ss.SSS in the device's time zone.
                                        pick_ts = yr+"T"+ti;
                                        System.out.println("start values slatti"+start_lati+" slongi"+start_longi+" pickts"+pick_ts);
                                        // The Runnable goes to a new Handler on the main looper
                                        // and starts Sample_service 30 seconds after confirmation;
                                        // the start request's outcome does not affect it.
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {
                                                        startService(new Intent(MainActivity.this, Sample_service.class));
                                                    }
                                                }, 30000);
                                    }catch(Exception e)
                                    {
                                    }
                                    startRide_mthd();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    ad.show();
                }
                else
                {
                    ad.setTitle(R.string.alert);
                    ad.setMessage(R.string.endride)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                   
                                    // The label must hold a plain number such as 1.5, since
                                    // Double.valueOf throws on anything else.
                                    TripTotalDistance = disTV.getText().toString();
                                    Double elm_dis = Double.valueOf(TripTotalDistance);
                                    // Kilometres to whole metres for the trip details request,
                                    // e.g. "1.5" gives 1500.0, sent as "1500", and "4.03" gives
                                    // 4030.0000000000005, sent as "4030".
                                    elm_dis = elm_dis*1000;
                                    elm_strdis = String.valueOf(Math.round(elm_dis));
                                    if(elm_strdis.contains(".0")){
                                        elm_strdis = elm_strdis.replace(".0","");
                                    }
                                    TripDuration = Duration.getText().toString();               
                                    TripWaiting = waitng.getText().toString();
                                    //---------------DUR CALCULATION----------------
                                    StringTokenizer strtoken = new StringTokenizer(TripDuration, ":");
                                    dur_tim_hr1 = strtoken.nextToken();
                                    System.out.println("elm durhr=="+dur_tim_hr1);
                                    dur_tim_min1 = strtoken.nextToken();
                                    System.out.println("elm durmin=="+dur_tim_min1);
                                    dur_tim_sec1 = strtoken.nextToken();
                                    System.out.println("elm durtime=="+dur_tim_sec1);
                                    Integer in_dur_hr1=Integer.valueOf(dur_tim_hr1);
                                    in_dur_hr1 = in_dur_hr1*3600;
                                    Integer in_dur_min1=Integer.valueOf(dur_tim_min1);
                                    in_dur_min1 = in_dur_min1*60;
                                    Integer in_dur_sec1=Integer.valueOf(dur_tim_sec1);
                                    Integer elm_tot_tim = in_dur_hr1+in_dur_min1+in_dur_sec1;
                                    elm_strdur = String.valueOf(elm_tot_tim);  
                                    
                                    //---------------WA CALCULATION----------------
                                    StringTokenizer sttoken = new StringTokenizer(TripWaiting, ":");
                                    wa_tim_min1 = sttoken.nextToken();
                                    System.out.println("elm watmin=="+wa_tim_min1);
                                    wa_tim_sec1 = sttoken.nextToken();
                                    System.out.println("elm watsec=="+wa_tim_sec1);
                                    Integer in_wa_min1=Integer.valueOf(wa_tim_min1);
                                    in_wa_min1 = in_wa_min1*60;
                                    Integer in_wa_sec1=Integer.valueOf(wa_tim_sec1);
                                    Integer elm_tot_wa = in_wa_min1+in_wa_sec1;
                                    elm_strwaiting = String.valueOf(elm_tot_wa); 
                                   //---------------WA CALCULATION END----------------
                                    end_lati=String.valueOf(gps.getLatitude());
                                    end_longi=String.valueOf(gps.getLongitude());
                                    SimpleDateFormat fmsd = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                    String yr = fmsd.format(new Date());
                                    SimpleDateFormat fmst = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                                    String ti = fmst.format(new Date());
                                    drop_ts = yr+"T"+ti;
                                    
                                    // Sample_service stops before the trip details request; only a
                                    // success code of 1 from detailstripelm goes on to
                                    // endRide_mthd, the fare request and the end-ride post.
                                    stopService(new Intent(MainActivity.this, Sample_service.class));
                                    new detailstripelm().execute();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                // The button dismisses the dialog by itself and the ride carries
                                // on unchanged.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    ad.show();
                }
            }
        });
    }

    //*****************************************************GOOGLE MAP****************************************************************************
    public void startNavigation(){
        // Reached from onCreate when map is already set, from onMapReady and from trip statuses 1
        // and 3; each call builds a new NavigationHelper.
        initComponents();
    }
    //**************************************************INITIALISE INTERFACE COMPONENTS*************************************************************
    public void initComponents(){
        // Check if Google Play Services is available.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Without usable Play services an error dialog shows and cancelling it finishes the
        // activity; otherwise a NavigationHelper is created with this activity as its listener,
        // and the map is set up and drawn.
        if(statusCode != ConnectionResult.SUCCESS){
            GooglePlayServicesUtil.getErrorDialog(statusCode, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }else{
            findMyCarHelper = new NavigationHelper(this);
            findMyCarHelper.setPNavigationListener(this);
            customerLatLng = new LatLng(cf.cuslat,cf.cuslng);
            initMap();
            updateMarkers();
            updateCircles();
        }
    }
//**************************************************INITIALISE MAP COMPONENT*******************************************************************
    private void initMap(){
        L.i("init map called");

        // The built-in location dot is off; the car marker and accuracy circle drawn by this class
        // show the position.
        map.setMyLocationEnabled(false);

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Traffic, indoor maps and 3D buildings are shown, and the on-screen zoom buttons are
        // hidden.
        map.setTrafficEnabled(true);

        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
    }

//**************************************************UPDATE MAP MARKERS COMPONENT**************************************************************
    public void updateMarkers(){
        if(map == null){
            L.i(TAG, "Map is null.");
            return;
        }
//****************************ADDING MY MARKER IN MAP************************************************************************
        if(myLocMarker == null){
            if(myLatLng != null){	
                // The 0.5, 0.5 anchor puts the icon's centre on the position, so it turns about
                // its middle as rotate changes.
                myLocMarker = map.addMarker(new MarkerOptions()
                        .position(myLatLng)
                        .title("My Location")
                        .anchor(0.5f,0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_20))
                        .rotation(rotate));
            }
        }else{
            if(myLatLng != null){
                synchronized(myLocMarker) {
                    myLocMarker.setPosition(myLatLng);
                    myLocMarker.setRotation(rotate);
                }
            }
        }
//***************************ADDING CUSTOMER MARKER**************************************************************************
        
        if(myLatLng != null && cf.cuslat != 0.0 && cf.cuslng != 0.0)
        {
            LatLng origin=new LatLng(myLatLng.latitude,myLatLng.longitude);
            LatLng dest=new LatLng(cf.cuslat,cf.cuslng);
            
            System.out.println("origin=  " + origin +"carLatLng=  " + customerLatLng);
        
            pickMarker=map.addMarker(new MarkerOptions().position(dest).title("Customer Pickup Point").icon(BitmapDescriptorFactory.fromResource(R.drawable.bigmarker)));
            markerlist=new ArrayList<Marker>();
            markerlist.add(pickMarker);
        }
    }

//**************************************************CIRCLES MANAGEMENT**************************************************************************    
    public void updateCircles(){
        if(map == null){
            L.i(TAG, "Map is null.");
            return;
        }

        if(myLocCircle == null){
            if(myLatLng != null){
                myLocCircle = map.addCircle(
                        new CircleOptions()
                                .center(myLatLng)
                                .radius(myLocation.getAccuracy())
                                .strokeWidth(1f)
                                .fillColor(CIRCLE_FILL_COLOR)
                                .strokeColor(CIRCLE_STROKE_COLOR));

            }	
        }else{
            if(myLatLng != null){
                myLocCircle.setRadius(myLocation.getAccuracy());
                myLocCircle.setCenter(myLatLng);
            }
        }
    }
//**************************************************FOR CHANGING CAMERA POSITION ACCORDING TO MARKER POSITION*********************************
    private void showLocationBounds(){
        L.i(TAG, "Inside showlocationbounds.");
        if(map == null){
            L.i(TAG, "Map is null.");
            return; 
        }
        
        LatLng southwest = myLatLng;
        LatLng northeast = customerLatLng;
       
        
        if(southwest.latitude > customerLatLng.latitude){
            southwest = customerLatLng;
            northeast = myLatLng;
        }

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest,northeast),50, 50,20);
        map.moveCamera(cu);
    }

    //**************************************************LOCATION CHANGE CALLBACK METHOD************************************************************
    @Override
    public void actionLocationChanged(Location location) {
        // Both forms of the position are stored before changeUi, which reads the Location for
        // accuracy and the LatLng for drawing.
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        myLocation = location;
        changeUi();
    }
//**************************************************GPS STATUS CHANGED CALLBACK METHOD**********************************************************
    @Override
    public void actionGPSStatusChanged(int status) {

    }
//**************************************************PROVIDER STATUS CHANGED CALLBACK METHOD********************************************************
    @Override
    public void actionProviderStatusChanged(int status) {

    }
//**************************************************SENSOR CHANGED CALLBACK METHOD*************************************************************
    @Override
    public void actionSensorChanged(float rotate){
        // Each bearing change redraws the markers at the stored position with the new rotation.
        this.rotate = rotate;
        updateMarkers();
    }
//**************************************************CHANGING UI COMPONENTS*********************************************************************
    private void changeUi(){
        myLocation.distanceTo(NavigationHelper.getLocation(customerLatLng));
        // Only the first position in this instance fits car and pickup together.
        if(!firstKnownLocation){
                 showLocationBounds();
            firstKnownLocation = true;
        }
                // Stores the position as text for the status posts; the background thread and the
                // online and offline buttons skip their posts while these are null, which lasts
                // until the first position in this instance.
                if(DriverLat != null && DriverLng !=null){
                    DriverLat ="";
                    DriverLng="";
                    
                    DriverLat = String.valueOf(myLatLng.latitude);
                    DriverLng = String.valueOf(myLatLng.longitude);
                } else {
                    DriverLat = String.valueOf(myLatLng.latitude);
                    DriverLng = String.valueOf(myLatLng.longitude);
                    
                    System.out.println("else condition "+DriverLat+DriverLng);
                }
        // Each position animates the camera back to the car at zoom 13, so the bounds view from
        // the first position lasts only until this animation takes over.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng,13));
        updateMarkers();
        updateCircles();
    }

    //***************************************************TO STOP SERVICES****************************************************************************************
    public void stopAllServices(int id){
        // id 1 only logs; any other id stops MyService.
        if(id == 1){
            System.out.println("stopservice id=1");
        }else{
            System.out.println("stopservice id=0");
            stopService(new Intent(getApplicationContext(), MyService.class));
        }
    }
  //*****************************************************DRIVER CREDENTIALS****************************************************************************************
    public void loadDriverCredentials(){
        // Ensures the credentials table exists, then reads the first row whose status is '0' into
        // the static driver fields; with no such row they keep their earlier values, and every
        // exception is swallowed.
        try {
            db.CreateTable(1);
            Cursor c = db.flytaxidriver_db.rawQuery("select * from Driver_Credentials where status='0'", null);
            if(c.getCount()>0)
            {
                c.moveToFirst();
                DriverId = c.getString(c.getColumnIndex("driverid"));
                DriverName = c.getString(c.getColumnIndex("drivername"));
                DriverDeviceId = c.getString(c.getColumnIndex("deviceid"));
                DriverVehicle = c.getString(c.getColumnIndex("vehicleno"));
                DriverCarType = c.getString(c.getColumnIndex("cartype"));
                DriverMob=c.getString(c.getColumnIndex("mobile"));
                System.out.println("DDDDMMMM"+DriverMob);
                Url = c.getString(c.getColumnIndex("url"));
                System.out.println("Url1"+Url);
                CaptainNo=c.getString(c.getColumnIndex("captainno"));
                System.out.println("DRV NUM  "+DriverVehicle+" Cap NUM "+CaptainNo);
                c.close();
                 System.out.println("URL123"+Url);
                Log.d("id", DriverId);
                Log.d("dvcid", DriverDeviceId);
                Log.d("Cartype", DriverCarType);
            }
            else
            {
                c.close();
            }
        }
        catch (Exception e){
        }
    }
    /**
     * Reads the pickup coordinates saved under Trip Credentials into the static pickloclat and
     * pickloclng.
     */
    private void sharedprefgetLoc(){

        // Missing keys give empty strings.
        sh_Pref = getSharedPreferences("Trip Credentials", Context.MODE_PRIVATE);
        pickloclat = sh_Pref.getString("PickupLat", "");
        pickloclng = sh_Pref.getString("PickupLng", "");

    }
//****************************************************GPS START******************************************************************************************************   
    public void dis(){
        try{
            // Both fields hold the same system LocationManager; each listener is removed through
            // the field it was registered on.
            gpsManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            networkManager = (LocationManager)getSystemService(LOCATION_SERVICE);
            // A new ride start replaces the listeners of the previous one.
            if(locationListener != null) gpsManager.removeUpdates(locationListener);
            if(networkListener != null) networkManager.removeUpdates(networkListener);
            locationListener = new LocationListener() {
                boolean alrt = true;
                public void onLocationChanged(Location location) {
                    try
                    {
                        // The first update after dis() seeds lkg. Starting a ride sets lkg to
                        // null and disMeter to 0, so counting begins with the first update after
                        // the start.
                        if(lkg == null) lkg = new Location(location);
                        if(location != null && lkg != null)
                        {  
                            // add a path point to the static map URL on every sixth fix
                            if(chk == 0)
                            { 
                                // The appended point is lkg, the previous fix. chk 0 appends and
                                // resets to 5, then five fixes count down to 0, so counting from
                                // chk 0 the 1st, 7th and 13th fixes each add a point.
                                furl = furl +"|"+ String.valueOf(lkg.getLatitude())+","+String.valueOf(lkg.getLongitude());
                                chk=5;  
                            }else
                            {
                                chk=chk-1;
                            }
                            // Distance in metres between the previous and current fix, so the sum
                            // follows the driven path sampled at most once a second.
                            disMeter = disMeter + lkg.distanceTo(location);
                            System.out.println("----"+disMeter);
                            lkg = new Location(location);
                            speedMeter = location.getSpeed();
                            // Metres per second times 3.6 gives km/h, rounded to two decimals:
                            // 4.17 m/s gives 15.012, shown as 15.01.
                            speed = speedMeter*3.6;
                            speed = (double) Math.round(speed * 100) / 100;
                            System.out.println("ssssssssss"+speed);
                            speedTV.setText(""+speed);  
                            Double dis2=0.0;
                            dis2=disMeter/1000;        
                            // After an emergency start the previous leg's distance is added: a fix
                            // total of 2346 m rounds to 2.35 km, then cf.lastDis is added. The
                            // panel also shows the earlier duration and waiting time beside plus
                            // signs.
                            if(cf.emrgstart == 1){                            
                                Double dis3 = (double) Math.round(dis2 * 100) / 100;
                                dis1 = dis3 + cf.lastDis;
                                arrivedatpickloc.setVisibility(View.GONE);
                                cancelimgviw.setVisibility(View.GONE);
                                cancelride.setVisibility(View.GONE);                              
                                MainActivity.iv_drawerRightOpen.setVisibility(View.VISIBLE);
                                StatusText.setText("Emergency START");
                                lduration.setText(cf.lastDur);
                                lwait.setText(cf.lastWat);
                                plus.setVisibility(View.VISIBLE);
                                plus1.setVisibility(View.VISIBLE);
                                System.out.println("----10--"+dis1);
                            }else{
                                dis1=(double) Math.round(dis2 * 100) / 100; 
                                System.out.println("------"+dis1);
                            }          
                            disTV.setText(""+dis1);
                            Double dis=dis1;
                            Double saddfare=0.0;            
                            Double pkfare=1.8;
                            System.out.println("distance new"+dis1+"distance old"+dis2);
                            Double mindis=12.0;
                            Double minFare=150.0;
                            if(dis>=mindis){
                                saddfare= minFare+(dis-mindis)*pkfare;
                            }else{
                                saddfare=150.0;
                            }
                            // Each fix starts one Task that posts a single increment to a new hl
                            // Handler on the callback's looper when speed is exactly zero, so
                            // waiting grows by one per standing fix.
                            show_hl = 1;
                            hl=new Handler();
                            new Thread(new Task()).start();
                            // waitSeconds counts stationary updates, at most about one per second
                            // at the 1000 ms GPS interval. waitSeconds/60 gives minutes and w_sec %
                            // 60 the seconds, so the label reads MM:SS. Example: 75 counts show
                            // 01:15.
                            w_min = waitSeconds/60;
                            // w_sec is reduced mod 60 and stored back, so it wraps from 60 to 0
                            // while waitSeconds keeps the total.
                            w_sec = w_sec % 60;
                            // The increment from this fix's Task is posted after this callback
                            // returns, so the label shows the count as of the previous fix.
                            waitng.setText(String.format("%02d", w_min)+":"+String.format("%02d", w_sec));
                        }
                    }catch(Exception x){
                    }
                }

                @Override
                public void onProviderDisabled(String arg0) {
                    {
                        // Only the GPS listener reacts to its provider being turned off; it offers
                        // the location settings screen through the shared builder ad.
                        ad.setMessage(R.string.gpsenable)
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent in=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); startActivity(in);
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();}
                                }).show();
                    }	
                }
                // counts waiting time while the car is standing still
                class Task implements Runnable {
                    public void run() {
                        // Exact 0.0 only; a fix that carries no speed also reports 0 and is
                        // counted as standing.
                        if(speed == 0.0)
                        {
                            hl.post(new Runnable(){
                                public void run() {
                                    // show_hl is 0 after a ride ends, so increments still queued
                                    // at that point are dropped.
                                    if(show_hl == 1){
                                        System.out.println("handler started");
                                        w_sec = w_sec + 1;
                                        waitSeconds = waitSeconds + 1;
                                        System.out.println("i======"+waitSeconds);
                                    } else {
                                        System.out.println("handler stoped");
                                    }
                                }                               
                            });
                        }
                    }
                }
                @Override
                public void onProviderEnabled(String provider) {}
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}
            };
            // GPS fixes arrive at most every 1000 ms with no minimum distance, so every fix counts
            // toward distance and waiting.
            gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 00, locationListener);
            // lkn starts from the last known network fix, so getLOC has a fallback before any
            // network update.
            lkn = networkManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            networkListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    if(location!=null)
                    {
                        lkn = location;
                    }
                }
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override
                public void onProviderEnabled(String provider) {}
                @Override
                public void onProviderDisabled(String provider) {}
            };                            
            // Network fixes every 1000 ms once moved 2 metres; they only replace lkn.
            networkManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 2, networkListener);
        }catch (Exception ex)
        {
        }
    }
    //******************************************************GPS END******************************************************************************************************
    //******************************************************ARRIVED AT PICKUP*****************************************************************************************************
    protected void arraivedPL() {
        // Asks the driver to confirm before the customer is notified of arrival.
        ad.setTitle(R.string.alert).setMessage(R.string.noticustomer).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {            
                arrved_mthd();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        ad.show();
    }
    /**
     * Posts userid, bookingid and driverid to the arrival endpoint on a worker thread; success
     * code 0 reports the server's message, any other number counts as success, and a failed
     * request or unreadable answer reports the generic message.
     */
    protected void arrved_mthd() {
        if (cf.isInternetOn()) {
            cf.show_ProgressDialog(MainActivity.this,"Retrieving..", true);
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare(); 

                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(cf.api + cf.php_DRIVER_ARRAIVED_AT_PICKUP_LOCATION);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("userid", cf.userid));
                        nameValuePairs.add(new BasicNameValuePair("bookingid", cf.bookingRef));
                        nameValuePairs.add(new BasicNameValuePair("driverid", DriverId));

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        System.out.println("notify userid=" + cf.userid + "bookingid"+cf.bookingRef+"driverid"+DriverId);
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        final String response = httpclient.execute(httppost, responseHandler);
                        System.out.println("notifyresonse=" + response);
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("success");
                        System.out.println("notifyresult=" + result);
                        // A non-numeric success value throws here and falls into the catch with
                        // the generic message.
                        if (Integer.parseInt(result) == 0) {
                            System.out.println("failureride");
                            str_message = json.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);
                        } else {
                            System.out.println("notifysucess");
                            show_handler = 1;
                            handler.sendEmptyMessage(0);
                        }       
                    } catch (Exception e) {
                        str_message = getResources().getString(R.string.somethingwentwrong);
                        show_handler = 2;
                        handler.sendEmptyMessage(0);
                    }
                }
                //To end the dialog
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {

                        cf.show_ProgressDialog(null,null, false);
                        if (show_handler == 1) {
                            
                            System.out.println("arraived task Handler 1"+show_handler);
                            
                            show_handler = 0;
                            // Stops MyService, texts the customer the arrival message with the
                            // booking reference, sets apl to 3, shows panel 4 and adds the
                            // drop-off marker; with no position or map only the marker step is
                            // skipped.
                            stopAllServices(0);
                            String mystring = getResources().getString(R.string.tv_dearcustomerurbooking)+" "+cf.bookingRef+" "+ getResources().getString(R.string.tv_msgarrived);
                            sms.sendSms(mystring, cf.cusphn);
                            apl = 3;
                            main_view.displayview(4,v);
                            System.out.println("arraived task Handler 1="+cf.onoffbtnId+"..."+cf.userid+"...."+cf.bkngid);
                            try
                            {
                            System.out.println("arraived task Handler 1 myLatLng=  " + myLatLng+"dropLatLng=  "+cf.droplat+cf.droplng );
                            cf.markerid = 2;
                            nav.setVisibility(View.VISIBLE);
                             LatLng origin=new LatLng(myLatLng.latitude,myLatLng.longitude);
                               LatLng dest=new LatLng(cf.droplat,cf.droplng);
                               dropMarker=map.addMarker(new MarkerOptions().position(dest).title("Customer Dropoff Point").icon(BitmapDescriptorFactory.fromResource(R.mipmap.passanger)));
                            }catch(Exception e)
                            {
                                
                            }
                           
                        } else if (show_handler == 2) {
                            show_handler = 0;
                            Toast.makeText(MainActivity.this, str_message, Toast.LENGTH_SHORT).show();
                        }                       
                    }
                };
            };            
            t.start();
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }

    //*******************************************************START RIDE*************************************************************************************
    protected void startRide_mthd() {
             // Needs a position in myLatLng: the pickup address is geocoded on the calling thread
             // before the start request goes out.
             cf.Pickup_Add=setLocation(myLatLng.latitude, myLatLng.longitude, MainActivity.this);
            startPost();
    }

    //*******************************************************END RIDE*************************************************************************************
    protected void endRide_mthd() {
        // Splits the waiting text, geocodes the drop-off address and asks for the fare; any
        // exception, such as a missing position, ends the chain here with nothing shown.
        try
        {
                
                waitHr="";
                waitMin="";
                waitSec="";               
                StringTokenizer tokensD = new StringTokenizer(TripWaiting, ":");
                // Only the minute part goes to getFare as wtime: 01:15 sends 01.
                waitMin = tokensD.nextToken();
                System.out.println("waithr=="+waitMin);
                waitSec = tokensD.nextToken();
                System.out.println("waitmin=="+waitSec);
                cf.Dropoff_Add=setLocation(myLatLng.latitude, myLatLng.longitude, MainActivity.this);
                System.out.println("ER dropadd=="+cf.Dropoff_Add);
                // A pickup text containing the airport name asks for the airport fare, anything
                // else for the normal fare.
                if(cf.picloc.contains("King Khalid International Airport"))
                {
                    System.out.println("ER airport true");
                    getFare("airport");
                }else
                {
                    System.out.println("ER airport false");
                    getFare("normal");
                }
        }catch(Exception e)
        {
            
        }
    }
    
    private void startPost() {
        if (cf.isInternetOn()) {
            cf.show_ProgressDialog(MainActivity.this,"Retrieving..", true);
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    // The start request carries the figures the labels hold now, before the
                    // handler below resets the clock and counters.
                    c_Duration = Duration.getText().toString();
                    c_waitng = waitng.getText().toString();
                    c_Distance = disTV.getText().toString();
                    c_speed = speedTV.getText().toString();                  
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(cf.api+cf.php_START_RIDE);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("userid", cf.userid));
                        nameValuePairs.add(new BasicNameValuePair("bookingid", cf.bookingRef));
                        nameValuePairs.add(new BasicNameValuePair("driverid", DriverId));  
                        nameValuePairs.add(new BasicNameValuePair("cur_distance2", c_Distance)); //kilometer
                        nameValuePairs.add(new BasicNameValuePair("cur_speed2", c_speed));
                        nameValuePairs.add(new BasicNameValuePair("cur_fare2", ""));//fare
                        nameValuePairs.add(new BasicNameValuePair("cur_duration2", c_Duration));
                        nameValuePairs.add(new BasicNameValuePair("cur_waitingtime2", c_waitng)); // waiting

                        nameValuePairs.add(new BasicNameValuePair("drvpickadd", cf.Pickup_Add));
                        System.out.println("start ride-------"+cf.Pickup_Add);
                        System.out.println("start ride-------"+c_Duration+" speed "+c_speed+" dis "+c_Distance+" waiting "+c_waitng);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        System.out.println("start ride userid=" + cf.userid + "bookingRef"+cf.bookingRef+"driverid"+DriverId);
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        final String response = httpclient.execute(httppost, responseHandler);
                        System.out.println("start ride resonse=" + response);
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("success");
                        System.out.println("start ride result=" + result);
                        if (Integer.parseInt(result) == 0) {
                            System.out.println("start ride failureride");
                            str_message =json.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);
                        } else {                    
                            System.out.println("start ride sucess");
                            show_handler = 1;
                            handler.sendEmptyMessage(0);
                        }       
                    } catch (Exception e) {
                        // A failed request or unreadable answer is shown like a refusal.
                        str_message = getResources().getString(R.string.somethingwentwrong);
                        show_handler = 2;
                        handler.sendEmptyMessage(0);
                    }
                }

                //To end the dialog
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        cf.show_ProgressDialog(null,null, false);
                        if (show_handler == 1) {
                            try{
                            stopAllServices(0);
                            main_view.displayview(5,v);
                            System.out.println("star ride page handler userid=" + cf.userid + "bookingid"+cf.bkngid+"driverid"+DriverId);
                            // getLOC runs before lkg and lkn are cleared, so it describes the last
                            // fix from before the start.
                            getLOC();
                            // Zero pickup coordinates stop updateMarkers from adding pickup
                            // markers and the navigation button from routing to pickup.
                            cf.cuslat=0.0;
                            cf.cuslng=0.0;
                             if(cf.droplat != 0.0 && cf.droplng != 0.0){
                                 LatLng dest=new LatLng(cf.droplat,cf.droplng);
                                 dropMarker=map.addMarker(new MarkerOptions().position(dest).title("Customer Dropoff Point").icon(BitmapDescriptorFactory.fromResource(R.mipmap.passanger)));
                            }
                            show_hl = 1;
                            // Path collection restarts from the base URL.
                            furl = murl;
                            st = true;
                            bookingId.setText(cf.bookingRef);
                            
                            if(cf.emrgstart == 0)
                            {
                                 // Only a normal start replaces the pickup address; after an
                                 // emergency start the earlier one is kept.
                                 cf.Pickup_Add=setLocation(myLatLng.latitude, myLatLng.longitude, MainActivity.this);
                                 System.out.println("add======"+cf.Pickup_Add);
                            }                                                
                            // The ride clock restarts from zero now, and the pickup countdown
                            // is cancelled if running.
                            startTime = SystemClock.uptimeMillis();
                            timeSwapBuff = 0L;
                            customHandler.postDelayed(updateTimerThread, 0);
                            if(cd != null){
                                cd.cancel();
                            }
                            counttime.setVisibility(View.GONE);
                            // Waiting and distance counters restart so they cover only this ride;
                            // the first fix afterwards seeds lkg.
                            waitSeconds = 0;
                            w_sec = 0;
                            lkg = null;
                            disMeter = 0.0;
                            lkn = null;
                            lk = null;
                            apl=0;
                            // count 1 keeps a running pickup countdown from starting the ride
                            // again when it finishes.
                            count=1;                            
                            // Makes initUI restore the ride panel on a later resume that rebuilds
                            // the screen.
                            cf.onoffbtnId = 5;
                            // Sends the background thread into its stsofRide loop.
                            trkRd = true;
                            System.out.println("start ride"+trkRd);
                            isRideStarted = true;
                            stopAllServices(0);
                            }catch(Exception e){
                                
                            }
                            show_handler = 0;
                        } 
                        else if (show_handler == 2) {
                            show_handler = 0;
                            Toast.makeText(MainActivity.this, str_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            };     
            t.start();
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.pleaseenableinternetconnection), Toast.LENGTH_SHORT).show();
        }
    }    

    /**
     * Runs Driver_Status_Task and blocks the caller until its result or 4000 ms, whichever comes
     * first; a timeout is printed and the task keeps running. Called from the main thread by the
     * buttons and onDestroy, and from MyBackgroudMethod.
     */
    public void Post(String str_id,String lati,String longi,int status, String v_code) {
        try
        {
            if(cf.IsInternetOn()){
                // Argument order: driver id, an empty field, latitude, longitude, status, the role
                // text DRIVER, version code and booking reference.
                new Driver_Status_Task(MainActivity.this,cr).execute(str_id,"",lati,longi,String.valueOf(status),"DRIVER", v_code, cf.bookingRef).get(4000, TimeUnit.MILLISECONDS);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current ride figures, read from the labels, to the ride status endpoint; it runs
     * on the background thread, and its outcome only reaches the log and str_message.
     */
    public void stsofRide() {
        System.out.println("method to update current timing value");
        c_Duration = Duration.getText().toString();
        c_waitng = waitng.getText().toString();
        c_Distance = disTV.getText().toString();
        c_speed = speedTV.getText().toString();
        boolean internetOn = cf.isInternetOn();
        try {
            if (internetOn) {
                c_Distance = disTV.getText().toString();
                c_speed = speedTV.getText().toString();
                System.out.println("updating current timing values"+c_Duration+" waiting"+c_waitng+" distance"+c_Distance+" speed "+c_speed);
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(cf.api+cf.php_RIDE_STATUS_UPDATE);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Only when the duration label reads exactly 00:00:00 does the form go out empty;
                // otherwise it carries userid, booking reference and the current figures with an
                // empty fare.
                if(c_Duration.equalsIgnoreCase("00:00:00") && c_Duration.equalsIgnoreCase("00:00:00"))
                {
                    System.out.print("updating current timing value if");
                }else
                {
                    System.out.println("Ride status taskdis===" + c_Distance + "dur===" + c_Duration + "far===" + c_fare + "wait===" + c_waitng +"speed==="+c_speed);

                    nameValuePairs.add(new BasicNameValuePair("userid", cf.userid));
                    nameValuePairs.add(new BasicNameValuePair("referanceid", cf.bookingRef));
                    nameValuePairs.add(new BasicNameValuePair("cur_distance2", c_Distance)); //kilometer
                    nameValuePairs.add(new BasicNameValuePair("cur_speed2", c_speed));
                    nameValuePairs.add(new BasicNameValuePair("cur_fare2", ""));//fare
                    nameValuePairs.add(new BasicNameValuePair("cur_duration2", c_Duration));
                    nameValuePairs.add(new BasicNameValuePair("cur_waitingtime2", c_waitng)); // waiting
                }
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                System.out.println("Ride status task userid=" + cf.userid + "bookingid"+cf.bookingRef+"driverid"+DriverId);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                final String response = httpclient.execute(httppost, responseHandler);
                System.out.println("Ride status task stsofRide=" + response);
                JSONObject json = new JSONObject(response);
                String result = json.getString("success");
                System.out.println("Ride status task stsofRide==" + result);
                // A failure only stores the message; every exception is printed and dropped, and
                // the loop calls this again straight away.
                if (Integer.parseInt(result) == 0) {
                    System.out.println("Ride status task failureride");
                    str_message = json.getString("message");
                } else {
                    System.out.println("Ride status task stsofRide success");
                }
            }
        } catch (Exception e) {
            System.out.println("stsofRide catch"+ e.getMessage());
        }
    }

//************************************************************GPS CLASS******************************************************************************************
    public class MyLocationListener implements LocationListener{
        @Override
        public void onLocationChanged(Location location) { }
        @Override
        public void onProviderDisabled(String provider){ }
        @Override
        public void onProviderEnabled(String provider){ }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){ }
    }
    /**
     * Sets MyLat and MyLong from the GPS last known fix, else the network one, else the best fix
     * from any provider; when none exists they stay as they were.
     */
    public void GetLL() {

        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener locListener = new MyLocationListener();       

        try {
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}
       
        if(gps_enabled){
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        }if(gps_enabled){
            location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }if(network_enabled && location == null){
            locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
        }
        if(network_enabled && location == null){
            location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);        
        }
        if (location != null){
            MyLat = location.getLatitude();
            MyLong = location.getLongitude(); 
        }else{       
            Location loc = getLastKnownLocation(this);
            if (loc != null) {
                MyLat = loc.getLatitude();
                MyLong = loc.getLongitude();
            }
        }locManager.removeUpdates(locListener);
    }

    /**
     * Walks every provider's last known fix. A candidate is skipped when the current best's
     * accuracy value is at least the candidate's and the candidate is at most 600000 ms (10
     * minutes) newer; otherwise it becomes the best. Once the best comes from an enabled provider,
     * disabled providers are no longer read. Returns null when no provider has a fix.
     */
    public static Location getLastKnownLocation(Context context) {
        Location bestLocation = null;       
        LocationManager mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getAllProviders();

        boolean bestFromEnabledProvider = false;
        for (String provider : providers) {
            // once a fix from an enabled provider is held, disabled providers are skipped
            if (bestFromEnabledProvider && !mLocationManager.isProviderEnabled(provider)) { continue; }
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location == null) { continue; }
            if (bestLocation != null && bestLocation.getAccuracy() >= location.getAccuracy() && (location.getTime() - bestLocation.getTime() <= 600000)) {
                continue;
            }
            bestLocation = location;
            bestFromEnabledProvider = mLocationManager.isProviderEnabled(provider);
        }
        return bestLocation;
    }
    //*********************************CURRENT TRIP STATUS*************************
    @Override
    public void processFinish(String bstatus) {
        if(bstatus != null){
            // A non-numeric status throws NumberFormatException here; null is ignored.
            switch (Integer.parseInt(bstatus)) {
                case 0:                 
                    // Status 0 asks for the current trip again with a new Current_Trip_Task.
                    new Current_Trip_Task(MainActivity.this, cr, DriverId);
                    return;
                case 1:
                         // Status 1 starts navigation and stops MyService.
                         startNavigation();
                         stopAllServices(0);
                        System.out.println("CTT bstatus= = "+bstatus);
                        return;
                case 2:                                                               
                    System.out.println("CTT bstatus= = "+bstatus);
                    return;
                // Status 3 stops MyService, starts navigation, shows panel 3 with the navigation
                // button and adds a drop-off marker when its coordinates are set.
                case 3:                    
                    stopAllServices(0);
                    startNavigation();
                    main_view.displayview(3,v);
                    nav.setVisibility(View.VISIBLE);
                         if(cf.droplat != 0.0 && cf.droplng != 0.0){
                                LatLng dest=new LatLng(cf.droplat,cf.droplng);
                                dropMarker=map.addMarker(new MarkerOptions().position(dest).title("Customer Dropoff Point").icon(BitmapDescriptorFactory.fromResource(R.mipmap.passanger)));
                           }
                    System.out.println("CTT bstatus= = "+bstatus);
                    return;
                case 4:
                    // Status 4 restores the arrived state as arrved_mthd's success does, including
                    // the arrival SMS, then starts the pickup countdown.
                    System.out.println("arraived task Handler 1"+show_handler);
                    show_handler = 0;
                    stopAllServices(0);
                    String mystring = getResources().getString(R.string.tv_dearcustomerurbooking)+" "+cf.bookingRef+" "+ getResources().getString(R.string.tv_msgarrived);
                    sms.sendSms(mystring, cf.cusphn);
                    apl = 3;
                    main_view.displayview(4,v);
                    System.out.println("arraived task Handler 1="+cf.onoffbtnId+"..."+cf.userid+"...."+cf.bkngid);
                    try
                    {
                    System.out.println("arraived task Handler 1 myLatLng=  " + myLatLng+"dropLatLng=  "+cf.droplat+cf.droplng );
                    cf.markerid = 2;
                    nav.setVisibility(View.VISIBLE);
                       LatLng dest=new LatLng(cf.droplat,cf.droplng);
                       dropMarker=map.addMarker(new MarkerOptions().position(dest).title("Customer Dropoff Point").icon(BitmapDescriptorFactory.fromResource(R.mipmap.passanger)));
                    // five-minute wait at pickup; the ride starts by itself when it runs out
                    cd=new CountDownTimer(300000, 1000) 
                    {
                        public void onTick(long millisUntilFinished) 
                        {
                            // Minutes and seconds left within the hour: 245000 ms gives 4 minutes
                            // and 245 − 240 = 5 seconds, shown as 04:05.
                            String hms = String.format("%02d:%02d", 
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                            System.out.println("arraived task Handler 1 "+hms);
                            counttime.setVisibility(View.VISIBLE);
                            counttime.setText(hms);
                        }
                        public void onFinish() 
                        {
                            counttime.setVisibility(View.GONE);
                            if(count==0)
                            {
                            try
                            {
                                dis();
                                startRide_mthd();
                            }catch(Exception e)
                            {
                                
                            }
                        }
                        }
                    }.start();
                    }catch(Exception e)
                    {
                        
                    }
                   
                    System.out.println("CTT bstatus= = "+bstatus);
                    return;
                case 5:
                    try
                    {
                    // Status 5 restores a ride in progress; dis() registers the ride listeners
                    // this instance does not yet have.
                    stopAllServices(0);
                    dis();
                    main_view.displayview(5,v);
                    System.out.println("star ride page handler userid=" + cf.userid + "bookingid"+cf.bkngid+"driverid"+DriverId);
                    getLOC();
                    cf.cuslat=0.0;
                    cf.cuslng=0.0;
                     if(cf.droplat != 0.0 && cf.droplng != 0.0){
                         LatLng dest=new LatLng(cf.droplat,cf.droplng);
                         dropMarker=map.addMarker(new MarkerOptions().position(dest).title("Customer Dropoff Point").icon(BitmapDescriptorFactory.fromResource(R.mipmap.passanger)));
                    }
                    show_hl = 1;
                    furl = murl;
                    st = true;
                    bookingId.setText(cf.bookingRef);
                    
                    if(cf.emrgstart == 0)
                    {
                         cf.Pickup_Add=setLocation(myLatLng.latitude, myLatLng.longitude, MainActivity.this);
                         System.out.println("add======"+cf.Pickup_Add);
                    }                                                
                    // The clock restarts from zero on this path as well, and a running pickup
                    // countdown is cancelled.
                    startTime = SystemClock.uptimeMillis();
                    timeSwapBuff = 0L;
                    customHandler.postDelayed(updateTimerThread, 0);
                     if(cd != null){
                        cd.cancel();
                    }
                    counttime.setVisibility(View.GONE);
                    waitSeconds = 0;
                    w_sec = 0;
                    lkg = null;
                    disMeter = 0.0;
                    lkn = null;
                    lk = null;
                    apl=0;
                    count=1;                            
                    cf.onoffbtnId = 5;
                    trkRd = true;
                    isRideStarted = true;
                    stopAllServices(0);
                    }catch(Exception e){
                        
                    }
                    System.out.println("CTT bstatus= = "+bstatus +" "+cf.emrgstart);
                    return;
                case 6 : 
                    // Status 6 returns to panel 0, clears every map overlay, redraws the car and
                    // starts MyService.
                    main_view.displayview(0,v);
                    map.clear();
                    myLocMarker = null;
                    updateMarkers();
                    updateCircles();
                    startService(new Intent(getApplicationContext(), MyService.class));
                    break;
                default:
                    break;
            }
            System.out.println("CTT bstatus= = "+bstatus);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map statically and sets up navigation and markers.
        map = googleMap;
        startNavigation();
    }

    /**
     * Reverse-geocodes one address as sublocality,address line,city,country; a missing part other
     * than the country is left out. When offline, or when the lookup fails or finds nothing, it
     * returns whatever str_add already held, which is null at first.
     */
    public  String setLocation( Double myLat2, Double myLong2, Context con) {
        try
        {           
            System.out.println("tyrgp="+myLat2);
            if (cf.isInternetOn())
            {
                
                    Geocoder gcd = new Geocoder(con, Locale.getDefault());
                    // Asks for one result; an empty list makes get(0) throw, which the catch turns
                    // into returning the previous str_add.
                    List<Address> addresses = gcd.getFromLocation(myLat2, myLong2, 1);
                               
                    setaddress = addresses.get(0).getAddressLine(0);
                    sublocality = addresses.get(0).getSubLocality();
                    CityName = addresses.get(0).getLocality();
                    CountryName = addresses.get(0).getCountryName();
                     System.out.println(" sublocality "+sublocality);
                    System.out.println(" setaddress "+setaddress);
                    System.out.println(" CityName "+CityName);
                    System.out.println(" CountryName "+CountryName);
                    str_add=sublocality+","+setaddress+","+CityName+","+CountryName;
                    System.out.println("str=========="+str);
                    // Example: a null sublocality gives null,Main Street,City,Country, and
                    // removing null, leaves Main Street,City,Country.
                    if(str_add.contains("null,")){
                         str_add = str_add.replace("null,","");
                             }
            }
         
        } catch(Exception e)   {
            e.printStackTrace(); 
        }
        return str_add;
    }
    /**
     * Builds cs from lkg, falling back to lkn, with the fix age in whole minutes: a fix 150000 ms
     * old reads 2 Minutes Old. lk is set to whichever fix was used.
     */
    private void getLOC() {
        try {
            cs = lkg.getLatitude() + " " + lkg.getLongitude() + "\n"+ (System.currentTimeMillis() - lkg.getTime()) / 60000 + " Minutes Old";
        lk =  lkg;
        } catch (Exception X)
        {
            cs = "No/Old Satellite Info\n(Required For Speed And Distance)\n";
            try{
                cs = cs + "Cell Triangulation: " + lkn.getLatitude()+ " " + lkn.getLongitude() + "\n"+ (System.currentTimeMillis() - lkn.getTime()) / 60000 + " Minutes Old";
                lk =  lkn;
            }catch (Exception Y){cs = cs + "No Network Info";}
        }
    }
    private void back(){
        // The first back press removes the drawer screen; with none shown, finishAffinity on Jelly
        // Bean and later closes this task's activities, and earlier versions do nothing.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction();
            FragmentTransaction fragmentTransactions = getSupportFragmentManager().beginTransaction();
            fragmentTransactions.remove(fragment);
            fragmentTransactions.commit();
            fragment = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, so the default back handling never runs.
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

     /**
      * Posts the trip details with distance in metres, duration and waiting in seconds, both
      * coordinate pairs and both timestamps. It returns the success text, or null on any
      * exception, and onPostExecute continues the end-ride chain only on 1.
      */
     private class detailstripelm extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
              try{
                       String url=cf.api+cf.php_detailstrip;
                      HttpPost httppost = new HttpPost(url);
                      HttpClient httpclient = new DefaultHttpClient();
                      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                      nameValuePairs.add(new BasicNameValuePair("vehicleReferenceNumber", DriverVehicle));
                      nameValuePairs.add(new BasicNameValuePair("captainReferenceNumber", CaptainNo));
                      nameValuePairs.add(new BasicNameValuePair("distanceInMeters", elm_strdis));
                      nameValuePairs.add(new BasicNameValuePair("durationInSeconds", elm_strdur));
                      // The rating and both city names are fixed values sent with every trip.
                      nameValuePairs.add(new BasicNameValuePair("customerRating", "60.0"));
                      nameValuePairs.add(new BasicNameValuePair("customerWaitingTimeInSecond", elm_strwaiting));
                      nameValuePairs.add(new BasicNameValuePair("originCityNameInArabic", "حائل"));
                      nameValuePairs.add(new BasicNameValuePair("destinationCityNameInArabic", "حائل"));
                      nameValuePairs.add(new BasicNameValuePair("originLatitude", start_lati));
                      nameValuePairs.add(new BasicNameValuePair("originLongitude", start_longi));
                      nameValuePairs.add(new BasicNameValuePair("destinationLatitude", end_lati));
                      nameValuePairs.add(new BasicNameValuePair("destinationLongitude", end_longi));
                      nameValuePairs.add(new BasicNameValuePair("pickupTimestamp", pick_ts));
                      nameValuePairs.add(new BasicNameValuePair("dropoffTimestamp", drop_ts));
                      nameValuePairs.add(new BasicNameValuePair("referanceid", cf.bookingRef));
                      System.out.println("ending input ref"+cf.bookingRef);
                      System.out.println("ending input"+DriverVehicle+" "+CaptainNo+" "+TripTotalDistance+" "+TripDuration+" "+TripWaiting);
                      System.out.println("ending input pick"+start_lati+" "+start_longi+" drop "+end_lati+" "+end_longi+" pickts "+pick_ts+" dropts "+drop_ts);
                      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                           ResponseHandler<String> responseHandler = new BasicResponseHandler();
                          response = httpclient.execute(httppost, responseHandler);
                          System.out.println("ending response"+response.toString());                            
                          JSONObject json = new JSONObject(response);
                              str_result = json.getString("success");
                              if (Integer.parseInt(str_result) == 0) { 
                                  System.out.println("ending failure");
                                  str_message = json.getString("message");
                              }else if (Integer.parseInt(str_result) == 1) {
                                  System.out.println("ending success");
                              }
                              // The worker waits 4 seconds after the answer before returning,
                              // keeping the progress dialog up that long.
                              Thread.sleep(4000);
                          } catch (Exception e) {
                              System.out.println("catch ending error"+e.getMessage());
                              return null;
                          }                
            return str_result;
        }                               
        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            cf.show_ProgressDialog(MainActivity.this,"Loading..", true);
        }
        @Override
        protected void onPostExecute(String resu) {
            // A result of 1 goes on to endRide_mthd; any other non-null code shows str_message,
            // and null shows the generic message.
            cf.show_ProgressDialog(null,null, false);                
            if(resu !=null){
                if (resu.equals("1")) { 
                    try {
                        endRide_mthd();                         
                    } catch(Exception e){
                       System.out.println("error on postexecute addingaddress"+e.getMessage());
                    }
                }
                else  if(!resu.equals("null")){ // If failure  
                    Toast.makeText(MainActivity.this, str_message, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(MainActivity.this,  getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT) .show();
            } 
        }
    }
    /**
     * Posts the current position with hasCustomer set to 1; a success code of 1 starts
     * Sample_service, other codes show the server's message, and null the generic one.
     */
    private class satrtlatlang extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
              try{
                       String url=cf.api+cf.php_drive_hascutomer;
                      HttpPost httppost = new HttpPost(url);
                      HttpClient httpclient = new DefaultHttpClient();
                      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                      nameValuePairs.add(new BasicNameValuePair("currentLatitude", lati));
                      nameValuePairs.add(new BasicNameValuePair("currentLongitude", longi));
                      nameValuePairs.add(new BasicNameValuePair("hasCustomer", "1"));
                      nameValuePairs.add(new BasicNameValuePair("driverid", DriverId));
                      nameValuePairs.add(new BasicNameValuePair("referenceid", cf.bookingRef));
                      nameValuePairs.add(new BasicNameValuePair("vehicleReferenceNumber", DriverVehicle));
                      System.out.println("starthascus input"+lati+" "+longi+"1"+DriverId+cf.bookingRef+DriverVehicle);
                      // Without a charset argument UrlEncodedFormEntity encodes the form as
                      // ISO-8859-1.
                      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                           ResponseHandler<String> responseHandler = new BasicResponseHandler();
                          response = httpclient.execute(httppost, responseHandler);
                          System.out.println("starthascus response"+response.toString());                    
                          JSONObject json = new JSONObject(response);
                              str_result = json.getString("success");
                              if (Integer.parseInt(str_result) == 0) { 
                                  System.out.println("starthascus failure");
                                  str_message = json.getString("message");
                              }else if (Integer.parseInt(str_result) == 1) {
                                  System.out.println("starthascus success");
                                  JSONArray data1 = json.getJSONArray("product");
                                  
                              }
                              Thread.sleep(4000);
                          } catch (Exception e) {
                              System.out.println("catch Addingaddress error"+e.getMessage());
                              return null;
                          }                
            return str_result;
        }                               
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String resu) {
            if(resu !=null){
                if (resu.equals("1")) { 
                    try {
                        startService(new Intent(MainActivity.this,Sample_service.class));                        
                    } catch(Exception e){
                       System.out.println("starthascus error on postexecute"+e.getMessage());
                    }
                }
                else  if(!resu.equals("null")){ // If failure  
                    Toast.makeText(MainActivity.this, str_message, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(MainActivity.this,  getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT) .show();
            } 
        }
    }
     /**
      * Daemon loop that posts driver status every 10 s while stsOfdriver stays true and its
      * activity is not destroyed. While trkRd is true, the inner loop calls stsofRide back to back
      * with no pause. The status post and the sleep resume only after trkRd turns false.
      */
     public class MyBackgroudMethod extends Thread {
         @Override
         public void run() {
                     while(stsOfdriver && !destroyed) {
                         System.out.println("Executed!");
                         try {
                             // Each pass can block up to four seconds in Post, so without a
                             // tracked ride passes come roughly every 10 to 14 seconds.
                             if(cf.isInternetOn() && DriverLat != null && DriverLng !=null && str_versioncode != null) 
                             {
                                 Post(DriverId,DriverLat,DriverLng,cf.driver_status,str_versioncode);
                             }
                                    
                             while(trkRd && !destroyed){
                                    System.out.println("updating timing");
                                     stsofRide();
                             }
                             Thread.sleep(10000);
                         }
                         catch (InterruptedException e) {
                             // An interrupted sleep is only logged, and the loop continues.
                             e.printStackTrace();
                              System.out.println("Error while test stsofride catch" + e.getMessage());
                         }
                     }
                 }
             }

    /**
     * params[0] is the driver id and params[1] the booking reference. Returns result1, which is
     * empty when no success code was read.
     */
    private class CancelReasion extends AsyncTask<String , Void , String>{
		@Override
    	protected String doInBackground(String... params) {
    			result1 = "";
    			try {	System.out.println("notifyyyyy");
                    		HttpClient httpclient = new DefaultHttpClient();
    						// The endpoint name is a fixed file name appended to cf.api.
    						HttpPost httppost = new HttpPost(cf.api+"cancelbooking.php");
    						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("driverid",params[0]));
    						System.out.println("cancelfeed driverid"+params[0]);
							nameValuePairs.add(new BasicNameValuePair("bookingid",params[1]));
							System.out.println("cancelfeed bookingid"+params[1]);
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
							ResponseHandler<String> responseHandler = new BasicResponseHandler();

					    	final String response = httpclient.execute(httppost, responseHandler);

					    	System.out.println("Job response" + response.toString());

					    	JSONObject json = new JSONObject(response);
				            result1 = json.getString("success");
				            System.out.println("Job result=" + result1);

				            if (Integer.parseInt(result1) == 0) {
				            	str_message = json.getString("message");
				               System.out.println("cancelridefailure");
				            } else if (Integer.parseInt(result1) == 1) {
								// On success the server's identify_msg is kept in the static
								// str_identify_msg.
								str_identify_msg = json.getString("identify_msg");
								System.out.println("cancelridesuccess");
				            }

					} catch (Exception e) {
						System.out.println("Job error"+e.getMessage());
					}
    			return result1;
    		}

    		@Override
    		protected void onPreExecute() {	
    			cf.show_ProgressDialog(MainActivity.this,"Loading..", true);
    	    }

    		@Override
    		protected void onPostExecute(String result) {
    			cf.show_ProgressDialog(null,null, false);
    			// Only code 1 acts; otherwise the dialog just closes. Success texts the
    			// cancellation to the customer, shows panel 1 and relaunches MainActivity in a new
    			// cleared task, which destroys this instance.
    			if(result.equals("1")){
    				Toast.makeText(MainActivity.this,getResources().getString(R.string.successfullycanceltrip),Toast.LENGTH_SHORT).show();

    				String cancelridesms = getResources().getString(R.string.ridecancel)+ " "+cf.bookingRef+" "+getResources().getString(R.string.ridecancel2);
					sms.sendSms(cancelridesms, cf.cusphn);
                    
    				main_view.displayview(1,v);
    				Intent inti = new Intent(MainActivity.this,MainActivity.class);
    				inti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				inti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    inti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				MainActivity.this.startActivity(inti);
    			}
    		}
    	}

   /**
    * Posts distance in km, car type, booking type, airport or normal, and waiting minutes to the
    * fare endpoint on a worker thread, then hands success to postendridedata through the handler.
    */
   protected void getFare(final String str_rideType) {
        if(cf.isInternetOn())
        {
            cf.show_ProgressDialog(MainActivity.this,"Calculating Fare..", true);
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpPost httppost = new HttpPost(cf.api+cf.php_GET_NORMAL_FARE);
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                           
                           
                            nameValuePairs.add(new BasicNameValuePair("dist",TripTotalDistance));
                            System.out.println("ER finalfare distance= "+TripTotalDistance);
                            nameValuePairs.add(new BasicNameValuePair("cartype2",cf.carType));
                            System.out.println("ER finalfare_carType= "+cf.carType);
                            nameValuePairs.add(new BasicNameValuePair("bktype",cf.bookingType));                   
                            System.out.println("ER finalfare_bookingType= "+cf.bookingType);
                            
                            nameValuePairs.add(new BasicNameValuePair("airp",str_rideType));
                            System.out.println("ER finalfare_str_rideType= "+str_rideType);
                            nameValuePairs.add(new BasicNameValuePair("wtime",waitMin));
                            System.out.println("ER finalfare_waitingtime= "+waitMin);
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            ResponseHandler<String> responseHandler = new BasicResponseHandler();
                            final String response = httpclient.execute(httppost, responseHandler);
                            System.out.println("ER finalfare response=" + response);
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("success");
                            System.out.println("ER finalfare result=" + result);
                            if (Integer.parseInt(result) == 0) {
                                System.out.println("ER fare fail");
                                // On failure the message is read from the final key.
                                str_message =json.getString("final");
                                show_handler = 2;
                                handler.sendEmptyMessage(0);
                            } else {                                
                                System.out.println("ER finalfare success");
                                JSONArray data = json.getJSONArray("product");
                                // With several products, the last one's values win.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject c = data.getJSONObject(i);
                                    FinalFare = c.getString("final"); 
                                    Cmpnyfare  = c.getString("company1");
                                    drivercmsn = c.getString("driver"); 
                                    System.out.println("ER finalfare======"+Cmpnyfare+" "+drivercmsn+" "+FinalFare);
                                    cf.finafare = Double.parseDouble(FinalFare);
                                    System.out.println("ER finalfare"+FinalFare);
                                }
                                // The end-ride post starts only once the fare fields are set.
                                show_handler = 1;
                                handler.sendEmptyMessage(0);
                            }       
                        } catch (Exception e) { 
                            // A failed request or unreadable answer only closes the dialog; no
                            // message is shown and the end-ride post is not made.
                            System.out.println("ER finalfare catch=="+e.getMessage());
                            cf.show_ProgressDialog(null,null, false);                               
                        }
                }
                //To end the dialog
                private Handler handler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        cf.show_ProgressDialog(null,null, false);
                        if (show_handler == 1) {
                            show_handler = 0;
                            postendridedata();                        
                        } else if (show_handler == 2) {
                            show_handler = 0;
                            Toast.makeText(MainActivity.this, str_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            };     
            t.start();  
        }else{
            Toast.makeText(MainActivity.this,getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
        }  
    }

   /**
    * Posts the ride totals, fares, commissions, drop-off address and payment details; success
    * leads to SMS, saving the trip and TripReport, failure to a toast.
    */
   protected void postendridedata() {
       if(cf.isInternetOn())
       {
        cf.show_ProgressDialog(MainActivity.this,"Ending Ride..", true);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                try {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(cf.api+cf.php_END_RIDE);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                        nameValuePairs.add(new BasicNameValuePair("userid",cf.userid));
                        System.out.println("ERide cf.userid= "+cf.userid);
                        nameValuePairs.add(new BasicNameValuePair("bookingreferenceid",cf.bookingRef));
                        System.out.println("ERide cf.bookingRef= "+cf.bookingRef);
                        nameValuePairs.add(new BasicNameValuePair("driverid",DriverId));
                        System.out.println("ERide DriverId= "+DriverId);
                        // Distance, waiting and duration go as the label texts, for example 5.45,
                        // 01:15 and 1:02:05.
                        nameValuePairs.add(new BasicNameValuePair("totdistance",TripTotalDistance));//kms
                        System.out.println("ERide TripTotalDistance= "+TripTotalDistance);
                        nameValuePairs.add(new BasicNameValuePair("waitingtime",TripWaiting));
                        System.out.println("ERide TripWaiting= "+TripWaiting);
                        
                        nameValuePairs.add(new BasicNameValuePair("totduration",TripDuration));   
                        System.out.println("ERide TripDuration= "+TripDuration);                     
                        nameValuePairs.add(new BasicNameValuePair("totalfar", FinalFare));
                        System.out.println("ERide FinalFare= "+FinalFare);
                        nameValuePairs.add(new BasicNameValuePair("estfare", cf.estfare));  
                        System.out.println("ERide cf.estfare="+cf.estfare);
                        nameValuePairs.add(new BasicNameValuePair("companycomm", Cmpnyfare));
                        System.out.println("ERide Cmpnyfare= "+Cmpnyfare); 
                        nameValuePairs.add(new BasicNameValuePair("drivercomm", drivercmsn));
                        System.out.println("ERide drivercmsn= "+drivercmsn);
                        nameValuePairs.add(new BasicNameValuePair("drvdropadd", cf.Dropoff_Add));
                        System.out.println("ERide cf.Dropoff_Add="+cf.Dropoff_Add);
                        nameValuePairs.add(new BasicNameValuePair("paytype", cf.payType));
                        System.out.println("ERide cf.payType= "+cf.payType);            
                       nameValuePairs.add(new BasicNameValuePair("cardtype", cf.cardType));System.out.println("ERide cf.cardType="+cf.cardType);
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                        System.out.println("ERide  userid=" + cf.userid + "bookingid"+cf.bkngid+"driverid"+DriverId);
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        final String response = httpclient.execute(httppost, responseHandler);
                        System.out.println("ERide  endrideresonse=" + response);
                        JSONObject json = new JSONObject(response);
                        String result = json.getString("success");
                        System.out.println("ERide endrideresult=" + result);
                        if (Integer.parseInt(result) == 0) {
                            System.out.println("ERide failureride");                               
                            str_message = json.getString("message");
                            show_handler = 2;
                            handler.sendEmptyMessage(0);
                        } else if (Integer.parseInt(result) == 1) {
                            System.out.println("ERide endridesucess");
                            try
                            {
                                // A missing key in the product stops reading at that field, so
                                // later fields keep their earlier values; success is reported
                                // either way.
                                JSONArray data = json.getJSONArray("product");
                                System.out.println("CTT length="+data.length());
                                for (int i = 0; i < data.length(); i++) {

                                    JSONObject c = data.getJSONObject(i);
                                    OID = c.getString("orderID");
                                    System.out.println("ERide OID==="+OID);
                                    AMT = c.getString("amount");
                                    System.out.println("ERide AMT==="+AMT);
                                    END_STS = c.getString("STATUS");
                                    System.out.println("ERide sts==="+END_STS);
                                    END_PROMO = c.getString("promocode");
                                    System.out.println("ERide END_PROMO==="+END_PROMO);
                                    END_BENIFIT = c.getString("benifit");
                                    System.out.println("ERide END_BENIFIT==="+END_BENIFIT);
                                    END_PROMOAMT = c.getString("promoamt");
                                    System.out.println("ERide END_PROMOAMT==="+END_PROMOAMT);
                                    
                                } 
                            }catch(Exception e)
                            {
                                
                            }
                                
                            show_handler = 1;
                            handler.sendEmptyMessage(0);
                        }                        
                    }catch (Exception e) {
                        System.out.println("ERide catch= "+e.getMessage());
                        str_message = getResources().getString(R.string.somethingwentwrong);
                        show_handler = 2;
                        handler.sendEmptyMessage(0);
                    }              
            }
            //To end the dialog
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    cf.show_ProgressDialog(null,null, false);

                    if (show_handler == 1) {
                        show_handler = 0;
                        ffurl = furl + murl2;
                            speedMeter = (float) 0;
                            st = false;   
                        // The last tick's elapsed time is banked in timeSwapBuff and the clock
                        // stops, leaving the Duration label at its last value; a fresh Handler
                        // replaces customHandler.
                        timeSwapBuff += timeInMilliseconds;
                        customHandler.removeCallbacks(updateTimerThread);
                        customHandler = new Handler();
                        System.out.println("ERide test ="+cf.userid+cf.bkngid+DriverId);
                        System.out.println("ERide test 1="+cf.userid+cf.bkngid+DriverId);
                        System.out.println("ERide customer phn=="+cf.cusphn);
                         //sending sms to each parties
                       if(END_PROMO.equals("")||END_PROMO==null){
                            String endcust = getResources().getString(R.string.tv_dearcustomerurbooking)+" "+cf.bookingRef+getResources().getString(R.string.tv_msgendcuswopromo)+" "+FinalFare+" SAR";
                            sms.sendSms(endcust, cf.cusphn);
                       }else{
                           if(END_PROMOAMT.equals("0")){
                               sms.sendSms("Dear Customer, your ride successfully ended\nBooking id: "+cf.bookingRef+"\nTotal Fare: "+FinalFare+" SAR"+"\nDiscounted Fare: "+AMT+" SAR"+"\nPromocode : "+END_PROMO+"\nDiscount : "+END_BENIFIT+" %", cf.cusphn);
                           }else{
                               if(END_BENIFIT.equals("0")){
                                   sms.sendSms(getResources().getString(R.string.tv_dearcustomerurbooking)+" "+cf.bookingRef+getResources().getString(R.string.tv_msgendcuswopromo)+" "+FinalFare+" SAR"+getResources().getString(R.string.tv_msgendcuswpromoend)+" "+END_PROMOAMT+" SAR", cf.cusphn);
                               }
                               
                           }
                       }
                        // The driver always gets the commission text and the customer a closing
                        // thank-you.
                        sms.sendSms(getResources().getString(R.string.tv_msgenddri)+" "+drivercmsn+" SAR", DriverMob);
                        sms.sendSms(getResources().getString(R.string.tv_dearcustomerurbooking)+" "+cf.bookingRef+getResources().getString(R.string.tv_msgthanks), cf.cusphn);
                        SharedPreftrip();
                        // reset the ride related values
                        show_hl=0;
                        // Waiting and clock counters return to zero and the waiting label shows
                        // 00:00.
                        waitSeconds = 0;
                        w_sec=0;
                        hr = 0;
                        mins = 0;
                        secs = 0;
                        w_min = 0;
                        waitng.setText(String.format("%02d", w_min) + ":"+ String.format("%02d", w_sec));
                        Thread.currentThread().isInterrupted();
                        // TripReport receives the order status and the amount from the end-ride
                        // response.
                        Intent i = new Intent(MainActivity.this,TripReport.class);
                        i.putExtra("Status", END_STS);
                        i.putExtra("PosAmount", AMT);
                        startActivity(i);
                       
                    } else if (show_handler == 2) {                            
                        show_handler = 0;
                        Toast.makeText(MainActivity.this, str_message, Toast.LENGTH_SHORT).show();
                    }
                }
            };
        };     
        t.start();
       }else{
           Toast.makeText(MainActivity.this,getResources().getString(R.string.pleaseenableinternetconnection),Toast.LENGTH_SHORT).show();
       }
    }
    
    /**
     * Saves the finished trip to the Trip Report preferences. The
     * FinalFare key holds drivercmsn, the driver's share, and commit writes synchronously.
     */
    private void SharedPreftrip() {
        TR_ref = getSharedPreferences("Trip Report", Context.MODE_PRIVATE);
        toEdit = TR_ref.edit();
        toEdit.putString("TotalTaveledDistance", TripTotalDistance);
        toEdit.putString("TotalTravelledTime", TripDuration);
        toEdit.putString("FinalFare", drivercmsn);
        System.out.println("driver comms"+drivercmsn);
        toEdit.putString("waiting", TripWaiting);
        toEdit.putString("oid", OID);
        toEdit.putString("amt", AMT);
        // The addresses are the geocoded texts, still null when no lookup ever succeeded.
        toEdit.putString("pickadd", cf.Pickup_Add);
        toEdit.putString("drpadd", cf.Dropoff_Add);
        Log.d("TotalTaveledDistance", TripTotalDistance);
        Log.d("TotalTravelledTime", TripDuration);
        toEdit.commit();
    }   

}
