/*
 * A polling thread hands each GPS reading to a new midlatlang task, which posts it together with
 * the driver id, vehicle number and cf.bookingRef. The coordinates travel through the latitude and
 * longitude string fields rather than as task arguments, so each task sends whatever those fields
 * hold when doInBackground reads them. A reply whose success is neither "1" nor "null" triggers a
 * short toast of str_message; a failed request returns null and shows nothing.
 */
package com.quadero.flytaxidriver.Services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.Gps.GPSTracker;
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
import org.json.JSONObject;

/**
 * Started service whose background thread reads the GPS position every 30 seconds into the
 * latitude and longitude strings and posts it with hasCustomer 1 (midlatlang).
 */
public class Sample_service extends Service {
    CommonFunction cf;
    GPSTracker gps;

    static Double lat = null;
    static Double lng = null;
    /**
     * It is volatile so that a value written by lifecycle calls is seen by the polling thread on
     * its next loop check.
     */
    private volatile boolean running;
    MyBackgroudMethod thread;

    /**
     * Written by each midlatlang task. str_message keeps the last failure message, and it is what
     * the toast shows.
     */
    String response = "";
    String str_result = "";
    String str_message = "";

    String latitude = "", longitude = "";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        System.out.println("service create");

        gps = new GPSTracker(Sample_service.this);
        cf = new CommonFunction(Sample_service.this);

    }

    @Override
    public void onStart(Intent intent, int startId) {
        System.out.println("serv start");
        running = true;
        // A new thread is made only if none exists or the last one has ended, so repeated starts
        // do not add a second poller while one is alive.
        if (thread == null || !thread.isAlive()) {
            thread = new MyBackgroudMethod();
            thread.setDaemon(true);
            thread.start();
        }

    }


    public void onStop(Intent intent, int startId) {
        running = false;
    }
    @Override
    public void onDestroy() {
        running = false;
        System.out.println(" service stopped");
    }

    // Thread runs here.
    public class MyBackgroudMethod extends Thread {
        public void run() {
            // Attaches a Looper to this polling thread before any AsyncTask is started from it.
            Looper.prepare();
            while (running) {
                System.out.println("My Service thread Executed!");

                try {
                    lat = null;
                    lng = null;
                    lat = gps.getLatitude();
                    System.out.println("servlatlat==" + lat);
                    lng = gps.getLongitude();
                    System.out.println("servlnglng==" + lng);
                    // If a reading is null, String.valueOf yields the text "null", and that text
                    // is posted as it is.
                    latitude = String.valueOf(lat);
                    longitude = String.valueOf(lng);
                    new midlatlang().execute();
                    // Pause between readings. An interrupt only prints a trace, and the loop goes
                    // on while running is true.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private class midlatlang extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override

        protected String doInBackground(Void... params) {
            try {
                String url=cf.api+cf.php_drive_hascutomer;
                HttpPost httppost = new HttpPost(url);
                HttpClient httpclient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("currentLatitude",
                        latitude));
                nameValuePairs.add(new BasicNameValuePair("currentLongitude",
                        longitude));
                nameValuePairs.add(new BasicNameValuePair("hasCustomer", "1"));
                nameValuePairs.add(new BasicNameValuePair("driverid",
                        MainActivity.DriverId));
                nameValuePairs.add(new BasicNameValuePair("referenceid",
                        cf.bookingRef));
                nameValuePairs.add(new BasicNameValuePair("vehicleReferenceNumber",
                        MainActivity.DriverVehicle));
                System.out.println("hascus input" + latitude + " " + longitude
                        + "1" + MainActivity.DriverId + cf.bookingRef
                        + MainActivity.DriverVehicle);
                // Without a charset argument, UrlEncodedFormEntity uses its default ISO-8859-1
                // encoding, unlike the UTF-8 forms in MyService.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Use a response handler which will return a String for the execution
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = httpclient.execute(httppost, responseHandler);
                System.out.println("starthascus response"+response.toString());
                JSONObject json = new JSONObject(response);
                str_result = json.getString("success");

                // parseInt throws on a non-numeric success value; the catch turns that into a null
                // result, so no toast appears.
                if (Integer.parseInt(str_result)==0) {
                        System.out.println("starthascus failure");
                        str_message = json.getString("message");

                } else if(Integer.parseInt(str_result)==1){
                        System.out.println("starthascus success");
                }

                // The task keeps its worker for 4 more seconds after a reply before returning its
                // result.
                Thread.sleep(1000*4);
            } catch (Exception e) {
                System.out.println("catch starthascus error"+e.getMessage());
                return null;
            }
            return str_result;
        }

        @Override
        protected void onPostExecute(String result) {

                // A null result means the request failed, "1" means success, and "null" covers a
                // JSON null success field. Any other value shows str_message, which within a call
                // only a 0 reply sets.
                if (result!=null && !result.equals("1") && !result.equals("null")) {
                    Toast.makeText(Sample_service.this,str_message,Toast.LENGTH_SHORT).show();
                }

        }

    }
}
