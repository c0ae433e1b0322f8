/*
 * Ties an activity to NavigationService through broadcasts kept inside the app package. Building
 * the helper starts the service if it is not already running and registers a receiver for
 * ACTION_HELPER_SERVICE. Each outgoing message is an ACTION_NAV_SERVICE broadcast whose NAV_ACTION
 * extra holds one of the integer codes below. Incoming codes are dispatched in doAction: GPS on
 * and off toggle a settings dialog, and status, sensor and location values are forwarded to the
 * NavigationListener. stopNavComponents stops the service and unregisters the receiver. Static
 * helpers compute great-circle distance and wrap a LatLng as a Location.
 */
package com.quadero.flytaxidriver.Navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

/**
 *  This class is an helper for map navigation.
 */


public class      NavigationHelper
{

    private static final String TAG = "PNavigationHelper";


    public static final int       GPS_STATUS_THRESHOLD_TIME = 3000;


    public static final int       SENSONR_CHANGE_THRESHOLD_ANGLE = 5;

    public static final long      EARTH_RADIUS = 6371000; // in meters

    /**
     * Extra keys under which incoming messages carry their value; doAction reads each one together
     * with its matching changed-action code.
     */
    public static final String CHANGED_GPS_PROVIDER_STATUS = "CHANGED_GPS_PROVIDER_STATUS";
    public static final String CHANGED_GPS_STATUS          = "CHANGED_GPS_STATUS";
    public static final String CHANGED_SENSOR              = "CHANGED_SENSOR";
    public static final String CHANGED_LOCATION            = "CHANGED_LOCATION";



    /**
     * Send all actions to service using this action.
     */
    public static final String ACTION_NAV_SERVICE           = "ACTION_NAV_SERVICE";

    /**
     * Receive all actions from service using this action.
     */
    public static final String ACTION_HELPER_SERVICE        = "ACTION_HELPER_SERVICE";


    /**
     *  All about activity states.
     */
    public static final String NAV_ACTION                   = "NAV_ACTION";
    /**
     * Codes travel as the NAV_ACTION int extra in both directions, so each must stay unique;
     * doAction switches on them, and a missing extra reads as 0, which matches none.
     */
    public static final int ACTIVITY_RUNNING                = 10;
    public static final int ACTIVITY_STOPPED                = 11;
    public static final int ACTIVITY_RESUMED                = 12;
    public static final int ACTIVITY_PAUSED                 = 13;

    /**
     * All about service
     */
    public static final int SERVICE_RUNNING                 = 15;
    public static final int SERVICE_STOPPED                 = 16;


    /**
     * All about gps.
     */
    public static final int GPS_OFF                         = 20;
    public static final int GPS_ON                          = 21;
    public static final int ACTION_GPS_PROVIDER_STATUS_CHANGED = 22;
    public static final int ACTION_SEARCHING_GPS            = 23;
    public static final int ACTION_GPS_SIGNAL_OK            = 24;
    public static final int ACTION_GPS_STATUS_CHANGED       = 25;

    /**
     * Commands sent to the service: CHECKGPS goes out during the SERVICE_RUNNING handshake, and
     * STARTGPS follows a GPS_ON reply.
     */
    public static final int ACTION_CHECKGPS                 = 30;
    public static final int ACTION_STARTGPS                 = 31;


    /**
     * These action consist values.
     */
    public static final int ACTION_LOCATION_CHANGED         = 40;
    public static final int ACTION_SENSOR_CHANGED           = 50;


    /**
     * Receives the forwarded GPS, sensor and location updates; it must be set before those
     * messages arrive, because the forwarding methods call it without a null check.
     */
    private NavigationListener pNavigationListener;
    private Activity activity;

    /**
     * Built on the first GPS_OFF and reused afterwards, so repeated GPS_OFF messages bring back
     * one dialog instead of stacking new ones.
     */
    private AlertDialog dialog     = null;
    private AlertDialog.Builder builder = null;

    /**
     * Starts the service and registers the receiver immediately, while the listener is only set
     * later through setPNavigationListener, so set it right after construction.
     */
    public NavigationHelper(Activity activity)
    {
        this.activity   = activity;
        init();

    }


    private void init()
    {
        initNavUI();
        initNavComponents();
    }

    private void initNavUI()
    {

    }

    private void initNavComponents()
    {
        // The receiver has to be registered for a SERVICE_RUNNING reply to be handled at all.
        startService();
        registerReceiver();
    }

    public void setPNavigationListener(NavigationListener p)
    {
        pNavigationListener = p;
    }

    /**
     * Stops the service, then broadcasts ACTIVITY_STOPPED and unregisters. Call it once:
     * unregistering a receiver that is no longer registered makes Android throw
     * IllegalArgumentException.
     */
    public void stopNavComponents()
    {
        stopService();
        unregisterReceiver();
    }


    private void startService()
    {
        // The check avoids sending a repeat start request to a service that already runs.
        if(!isNavServiceRunning(activity))
        {
            L.i(TAG,"Start service");
            activity.startService(new Intent(activity, NavigationService.class));
        }

    }

    private void stopService()
    {
        if(isNavServiceRunning(activity) )
        {
            L.i(TAG, "Stop service");
            activity.stopService(new Intent(activity,NavigationService.class));
        }
    }



    /**
     * Tells the service that the activity is running.
     */
    private void sendInitialAction()
    {
        // First step of the handshake that runs when SERVICE_RUNNING arrives.
        Intent i = new Intent();
        i.putExtra(NAV_ACTION, ACTIVITY_RUNNING);
        sendBroadCast(i);
    }



    private void registerReceiver()
    {
        L.i(TAG,"Helper receiver started");
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_HELPER_SERVICE);
            // From Android 13 the flag form limits this receiver to broadcasts from inside the
            // app; before it, the signature permission of the manifest does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                activity.registerReceiver(helperReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                activity.registerReceiver(helperReceiver, filter, activity.getPackageName() + ".permission.NAV_HELPER", null);
            }
        }
        catch(Exception e)
        {
            // A registration failure is only printed, and the helper then receives nothing from
            // the service.
            System.out.println(TAG + " catch" + e.getMessage());
        }
    }

    public void unregisterReceiver()
    {
        // ACTIVITY_STOPPED goes out before the receiver is removed; any reply after this point is
        // not delivered here.
        Intent i = new Intent();
        i.putExtra(NAV_ACTION,ACTIVITY_STOPPED);
        sendBroadCast(i);
        activity.unregisterReceiver(helperReceiver);
    }

    private void sendBroadCast(Intent i)
    {
        // Every outgoing message shares this single action and differs only in its NAV_ACTION
        // code; setPackage limits delivery to receivers in this app.
        i.setAction(ACTION_NAV_SERVICE);
        i.setPackage(activity.getPackageName());
        activity.sendBroadcast(i);
    }

    private BroadcastReceiver helperReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            // The filter admits only this action, so this check is a second guard before dispatch.
            if(paramIntent.getAction().equals(ACTION_HELPER_SERVICE))
            {
                doAction(paramIntent);
            }

        }

    };

    private void doAction(Intent data)
    {
        // getInt returns 0 when the key is absent, which falls through to default.
        int action = data.getExtras().getInt(NAV_ACTION);
        switch (action)
        {
            case SERVICE_RUNNING:
                L.i(TAG, "service running");
                // Handshake order: announce the activity as running, ask the service for the GPS
                // state, then mark the activity resumed.
                sendInitialAction();
                checkGPS();
                callActivityResumed();
                break;
            case GPS_OFF:
                L.i(TAG, "GPS Off");
                showGPSDialog();
                break;
            case GPS_ON:
                L.i(TAG, "GPS On");

                // A GPS_ON answer closes any open prompt before GPS is started; GPS_OFF only ever
                // opens it.
                dismissGPSDialog();
                startGPS();  // Sending action to start GPS.
                break;
            case ACTION_GPS_PROVIDER_STATUS_CHANGED:
                actionGPSProviderStatusChanged(data.getExtras().getInt(CHANGED_GPS_PROVIDER_STATUS));
                break;
            case ACTION_GPS_STATUS_CHANGED:
                actionGPSStatusChanged(data.getExtras().getInt(CHANGED_GPS_STATUS));
                break;
            case ACTION_LOCATION_CHANGED:
                // A missing extra yields null here, which actionLocationChanged logs and drops.
                actionLocationChanged((Location) data.getExtras().getParcelable(CHANGED_LOCATION));

                break;
            case ACTION_SENSOR_CHANGED:
                actionSensorChanged(data.getExtras().getFloat(CHANGED_SENSOR));
                break;
           
            default:
                break;
        }
    }

    /**
     * Pass Provider status to the app.
     * Application can decide what to do with this status.
     * @param status - Provider status.
     */
    private void actionGPSProviderStatusChanged(int status)
    {
        pNavigationListener.actionProviderStatusChanged(status);

    }



    /**
     * Pass GPS satellite related status.
     * Application can decide what to do with this status.
     * @param status
     */
    private void actionGPSStatusChanged(int status)
    {
        pNavigationListener.actionGPSStatusChanged(status);
    }

    /**
     * Pass Sensor values.
     * Application can decide what to do with this status.
     * @param value - Azimuth angle.
     */
    private void actionSensorChanged(float value)
    {
        pNavigationListener.actionSensorChanged(value);
    }

    /**
     * Pass location to the app.
     * Application can decide what to do with this status.
     * @param location - Current location of user.
     */
    private void actionLocationChanged(Location location)
    {

        if(location == null)
        {
            L.i(TAG,"Location is null.");
            return;
        }
        else
        {
            pNavigationListener.actionLocationChanged(location);

        }

    }

    /**
     * Asks the service to check whether GPS is turned on.
     */
    public void checkGPS()
    {
        Intent i = new Intent();
        i.putExtra(NAV_ACTION, ACTION_CHECKGPS);
        sendBroadCast(i);
    }

    /**
     * Start GPS sending this action.
     */
    private void startGPS()
    {
        Intent i = new Intent();
        i.putExtra(NAV_ACTION, ACTION_STARTGPS);
        sendBroadCast(i);
    }

    /**
     * Displays a Yes/No dialog box. If yes is pressed then GPS setting menu loads, from
     * where user can turn on GPS; if no is pressed the activity finishes.
     */
    private void showGPSDialog()
    {

        // Built once; later calls only re-show the same dialog.
        if(builder == null)
        {
            builder = new AlertDialog.Builder(activity);
            // Not cancelable, so Back cannot close it: the dialog stays until Yes opens location
            // settings and a later GPS_ON dismisses it, or No finishes the activity.
            builder.setMessage("You must have turned on GPS. \nGo to Settings?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()     {
                        @Override
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id)
                        {
                            activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener()   {
                @Override
                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id)
                {
                    activity.finish();
                }

            }).setCancelable(false);
            dialog = builder.create();
        }
        // Keeps showing idempotent when GPS_OFF arrives while the dialog is already up.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }

    }
    private void dismissGPSDialog()
    {
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }


    /**
     * Finds distance in meters between two location points.
     * Find distance using Haversine formula.
     * @param myLatLng
     * @param carLatLng
     * @return Distance in meters.
     */
    public static double findDistance(LatLng myLatLng,LatLng carLatLng)
    {
        L.i(TAG,"**---My location --**");
        L.i(TAG,"--> "+ myLatLng.latitude +","+ myLatLng.longitude);
        L.i(TAG,"**---Car location --**");
        L.i(TAG,"--> "+ carLatLng.latitude +","+ carLatLng.longitude);

        // Coordinates stay in degrees; the half-differences are converted to radians only when
        // passed to sin and cos.
        double diff_lat = carLatLng.latitude - myLatLng.latitude;
        double diff_lng = carLatLng.longitude - myLatLng.longitude;

        L.i(TAG,"diff_lat/2="+(diff_lat / 2));
        L.i(TAG,"diff_lng/2="+ (diff_lng / 2));

        L.i(TAG, "sin(diff_lat/2)=" + (Math.sin(Math.toRadians(diff_lat / 2))));
        L.i(TAG, "sin(diff_lng/2)=" + (Math.sin(Math.toRadians(diff_lng / 2))));

        // Haversine terms, the squared sines of half the latitude and longitude gaps. Example:
        // points 1° apart in latitude with equal longitude give sin(0.5°)≈0.0087265, so
        // sineValue1≈7.615e-5 and sineValue2=0.
        double sineValue1 = Math.sin(Math.toRadians(diff_lat / 2)) * Math.sin(Math.toRadians(diff_lat / 2));
        double sineValue2 = Math.sin(Math.toRadians(diff_lng / 2)) * Math.sin(Math.toRadians(diff_lng / 2));

        L.i(TAG, "sineValue1=" + sineValue1);
        L.i(TAG, "sineValue2=" + sineValue2);

        // The cos·cos factor scales the longitude term by latitude; in the example it multiplies a
        // zero sineValue2, so a≈7.615e-5.
        double a =  sineValue1 + Math.cos(Math.toRadians(myLatLng.latitude)) * Math.cos(Math.toRadians(carLatLng.latitude)) * sineValue2;

        L.i(TAG, "a=" + a);

        // toRadians scales both arguments by the same positive factor, so atan2 returns the same
        // angle as atan2(√a, √(1−a)); in the example c≈2·atan2(0.0087265, 0.99996)≈0.017453 rad.
        double c = 2 * Math.atan2(Math.toRadians(Math.sqrt(a)), Math.toRadians(Math.sqrt(1-a)));

        L.i(TAG,"c="+ c);

        // Arc length on a sphere of mean radius: 6371000·0.017453≈111195 m in the example, rounded
        // to whole meters though the type stays double.
        double distance = EARTH_RADIUS * c;
        distance = Math.round(distance);

        L.i(TAG, "Inside findDistance() -> distance=" + distance);

        return distance;
    }


    public static boolean isNavServiceRunning(Context context)
    {
        boolean isRunning = false;
        // Matches on NavigationService's class name and returns at the first hit; since Android 8
        // getRunningServices lists only the caller's own services, which still includes
        // NavigationService.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if(NavigationService.class.getName().equals(service.service.getClassName()))
            {
                isRunning = true;
                return  isRunning;
            }
        }
        return isRunning;
    }

    public void callActivityResumed()
    {
        // Also sent by the SERVICE_RUNNING handshake, so the service sees a resumed state right
        // after it starts.
        Intent i = new Intent();
        i.putExtra(NAV_ACTION, ACTIVITY_RESUMED);
        sendBroadCast(i);
    }

    public void callActivityPaused()
    {
        // Counterpart of callActivityResumed, sending ACTIVITY_PAUSED instead.
        Intent i = new Intent();
        i.putExtra(NAV_ACTION, ACTIVITY_PAUSED);
        sendBroadCast(i);
    }



    public static Location getLocation(LatLng carLatLng){

        // Builds a bare Location with only latitude and longitude set, usable with Location
        // methods such as distanceTo; no time, accuracy or altitude is filled in.
        Location location = new Location("");
        location.setLatitude(carLatLng.latitude);
        location.setLongitude(carLatLng.longitude);

        return location;
    }


}
