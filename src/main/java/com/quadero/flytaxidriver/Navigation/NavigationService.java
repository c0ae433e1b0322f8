/*
 * Runs as a started, unbound service that talks to the app only through broadcasts kept inside its
 * own package. A receiver registered for the service's whole life turns incoming NAV_ACTION codes
 * into a GPS check, a start or a stop of updates. While started, it takes GPS fixes and
 * orientation readings, and a self-repeating check on the main handler turns the time since the
 * last fix into a searching or signal-ok state. All three feed broadcasts built by send and
 * sendAction.
 */
package com.quadero.flytaxidriver.Navigation;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * The other end of NavigationHelper: it takes the helper's actions (ACTION_NAV_SERVICE) and
 * answers with ACTION_HELPER_SERVICE broadcasts: SERVICE_RUNNING when started, GPS_ON or GPS_OFF
 * for a GPS check and, once GPS is started, every fix, the heading, the provider and the signal
 * state.
 */
public class NavigationService extends Service implements LocationListener, SensorEventListener {

    private static final String TAG = "PNavigationService";

    private LocationManager locationManager;
    private SensorManager sensorManager;
    private final Handler handler = new Handler();
    /**
     * Guards startUpdates and stopUpdates, so listeners are registered at most once and removed
     * only when registered.
     */
    private boolean started = false;
    /**
     * Elapsed-realtime time of the last fix; 0 means no fix has arrived yet.
     */
    private long lastFixTime = 0;
    /**
     * The last GPS status broadcast, so that only changes are sent. It is not reset on stop, so
     * after a restart only a change against it is reported.
     */
    private int gpsStatus = 0;
    /**
     * The last heading broadcast; NaN until the first reading, so that reading is always sent.
     */
    private float heading = Float.NaN;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        IntentFilter filter = new IntentFilter(NavigationHelper.ACTION_NAV_SERVICE);
        // From API 33 a runtime receiver must say whether other apps may send to it; here they may
        // not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "service started");
        send(NavigationHelper.SERVICE_RUNNING, null, 0);
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Listeners and the status loop go first, so no pending check or fix outlives the service.
        stopUpdates();
        unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without NAV_ACTION reads as 0 and falls to default.
            switch (intent.getIntExtra(NavigationHelper.NAV_ACTION, 0)) {
                case NavigationHelper.ACTION_CHECKGPS:
                    send(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            ? NavigationHelper.GPS_ON : NavigationHelper.GPS_OFF, null, 0);
                    break;
                case NavigationHelper.ACTION_STARTGPS:
                    startUpdates();
                    break;
                case NavigationHelper.ACTIVITY_STOPPED:
                    stopUpdates();
                    break;
                default:
                    break;
            }
        }
    };

    private void startUpdates() {
        if (started) {
            return;
        }
        try {
            // Asks for fixes at least 1000 ms apart with no minimum distance. Without location
            // permission it returns before started is set, so a later start request tries again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException e) {
            L.e(TAG, "no location permission " + e.getMessage());
            return;
        }
        started = true;
        // Devices without this sensor still get location updates, just no heading broadcasts.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        // Runs the first check at once; with no fix yet it reports searching.
        handler.post(gpsStatusCheck);
    }

    private void stopUpdates() {
        if (started) {
            started = false;
            locationManager.removeUpdates(this);
            sensorManager.unregisterListener(this);
            handler.removeCallbacks(gpsStatusCheck);
        }
    }

    /** Reports searching while no fix came for GPS_STATUS_THRESHOLD_TIME, else signal ok. */
    private final Runnable gpsStatusCheck = new Runnable() {
        @Override
        public void run() {
            // Searching means either no fix at all or a gap longer than the threshold since the
            // last fix.
            boolean searching = SystemClock.elapsedRealtime() - lastFixTime > NavigationHelper.GPS_STATUS_THRESHOLD_TIME
                    || lastFixTime == 0;
            int status = searching ? NavigationHelper.ACTION_SEARCHING_GPS : NavigationHelper.ACTION_GPS_SIGNAL_OK;
            if (status != gpsStatus) {
                gpsStatus = status;
                send(NavigationHelper.ACTION_GPS_STATUS_CHANGED, NavigationHelper.CHANGED_GPS_STATUS, status);
            }
            // Reschedules itself, so the check repeats every threshold period until stopUpdates
            // removes it.
            handler.postDelayed(this, NavigationHelper.GPS_STATUS_THRESHOLD_TIME);
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        lastFixTime = SystemClock.elapsedRealtime();
        Intent i = new Intent();
        i.putExtra(NavigationHelper.CHANGED_LOCATION, location);
        sendAction(i, NavigationHelper.ACTION_LOCATION_CHANGED);
        // Dropping the pending check and running it now reports signal ok as soon as a fix ends a
        // search. It also restarts the timeout from this fix.
        handler.removeCallbacks(gpsStatusCheck);
        gpsStatusCheck.run();
    }

    @Override
    public void onProviderEnabled(String provider) {
        send(NavigationHelper.ACTION_GPS_PROVIDER_STATUS_CHANGED, NavigationHelper.CHANGED_GPS_PROVIDER_STATUS,
                NavigationHelper.GPS_ON);
    }

    @Override
    public void onProviderDisabled(String provider) {
        send(NavigationHelper.ACTION_GPS_PROVIDER_STATUS_CHANGED, NavigationHelper.CHANGED_GPS_PROVIDER_STATUS,
                NavigationHelper.GPS_OFF);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth = event.values[0];
        // Compared with the last value broadcast, not the last reading, so slow drift adds up
        // until it passes the threshold and is sent.
        if (Float.isNaN(heading) || Math.abs(azimuth - heading) > NavigationHelper.SENSONR_CHANGE_THRESHOLD_ANGLE) {
            heading = azimuth;
            Intent i = new Intent();
            i.putExtra(NavigationHelper.CHANGED_SENSOR, azimuth);
            sendAction(i, NavigationHelper.ACTION_SENSOR_CHANGED);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void send(int action, String key, int value) {
        Intent i = new Intent();
        // A null key sends just the action code, as for SERVICE_RUNNING and the GPS check.
        if (key != null) {
            i.putExtra(key, value);
        }
        sendAction(i, action);
    }

    private void sendAction(Intent i, int action) {
        i.setAction(NavigationHelper.ACTION_HELPER_SERVICE);
        // setPackage limits delivery to this app's own receivers.
        i.setPackage(getPackageName());
        i.putExtra(NavigationHelper.NAV_ACTION, action);
        sendBroadcast(i);
    }
}
