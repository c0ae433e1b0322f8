/*
 * Reports a finished trip to a remote JSON endpoint, then records whether that report was
 * accepted. The constructor fixes the request body, execute takes the target URL as its first
 * argument, and doInBackground posts the body and hands the response text to onPostExecute. There
 * the resultCode field picks "success" or "failure". The nested elmstatus task then posts that
 * word with the current booking reference to the app's own server, reading both the booking
 * reference and the server address from the static RideHistoryrh.cf.
 */
package com.quadero.flytaxidriver.Support;

import android.content.Context;
import android.os.AsyncTask;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.Fragments.RideHistoryrh;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundElmRunner extends AsyncTask<String, Void, String> {
    Context con;
    RequestBody body;

    public BackgroundElmRunner(Context ctx, String vehicle, String id, String measure, String time, String rating, String waiting, String s_lati, String s_longi, String e_lati, String e_longi, String s_date, String e_date) {
        con = ctx;

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final String apiKey = "YOUR_API_KEY";
        // Every field is sent as a JSON string, and origin and destination carry the same fixed
        // Arabic city name. The coordinates and the pickup and dropoff timestamps come straight
        // from the constructor arguments.
        String JsonRequest = "{\"apiKey\":\"" + apiKey + "\"" +
                ", \"vehicleReferenceNumber\":\"" + vehicle + "\"" +
                ", \"captainReferenceNumber\":\"" + id + "\"" +
                ", \"distanceInMeters\":\"" + measure + "\"" +
                ", \"durationInSeconds\":\"" + time + "\"" +
                ", \"customerRating\":\"" + rating + "\"" +
                ", \"customerWaitingTimeInSeconds\":\"" + waiting + "\"" +
                ", \"originCityNameInArabic\":\"الرياض\"" +
                ",  \"destinationCityNameInArabic\":\"الرياض\"" +
                ", \"originLatitude\":\"" + s_lati + "\"" +
                ",  \"originLongitude\":\"" + s_longi + "\"" +
                ",   \"destinationLatitude\":\"" + e_lati + "\"" +
                ",  \"destinationLongitude\":\"" + e_longi + "\"" +
                ",   \"pickupTimestamp\":\"" + s_date + "\"" +
                ", \"dropoffTimestamp\":\"" + e_date + "\"}";

        body = RequestBody.create(JSON, JsonRequest);
        // the API key is masked in the log output
        System.out.println("elm end value" + JsonRequest.replace(apiKey, "***"));


    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(params[0])
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when execute throws an IOException; onPostExecute treats that as a failure.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        System.out.println("elm end Result" + result);


        // This runs on the UI thread, where AsyncTask.execute is meant to be called, so the
        // follow-up elmstatus task is started from here.
        try {
            if (result != null) {
                JSONObject jsonresult = new JSONObject(result);
                String status = jsonresult.getString("resultCode");
                System.out.println("result code" + status);
                // Only a resultCode of exactly 100 counts as success: "100" sends "success", while
                // "101" or any other number sends "failure".
                if (Integer.parseInt(status) == 100) {
                    elmstatus elm = new elmstatus();
                    elm.execute("success");
                } else {
                    elmstatus elm = new elmstatus();
                    elm.execute("failure");
                }


            } else {
                elmstatus elm = new elmstatus();
                elm.execute("failure");
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing resultCode field also reports "failure".
            e.printStackTrace();
            System.out.println("JSON EXCEP" + e.getMessage());
            new elmstatus().execute("failure");
        }
    }

    /**
     * Posts one status word and the booking reference as form fields and reads back a JSON reply.
     * The reply's success field decides whether a server message is copied into
     * MainActivity.str_message.
     */
    private class elmstatus extends AsyncTask<String, Void, String> {
        String response = "";
        String str_result = "";

        @Override
        protected String doInBackground(String... param) {
            try {
                // The endpoint and refid are read from the static RideHistoryrh.cf when the task
                // runs, so that object must already be set up. If it is not, the catch below ends
                // the task with null.
                String url = RideHistoryrh.cf.api + RideHistoryrh.cf.php_elmstatus;
                HttpPost httppost = new HttpPost(url);
                HttpClient httpclient = new DefaultHttpClient();
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("status", param[0]));
                nameValuePairs.add(new BasicNameValuePair("refid", RideHistoryrh.cf.bookingRef));

                System.out.println("elmstatus input" + param[0] + " " + RideHistoryrh.cf.bookingRef);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                response = httpclient.execute(httppost, responseHandler);
                System.out.println("elmstatus response" + response.toString());
                JSONObject json = new JSONObject(response);
                str_result = json.getString("success");

                // A success value of 0 stores the server's message for MainActivity, 1 only logs,
                // and any other number does nothing beyond the logging above.
                if (Integer.parseInt(str_result) == 0) {
                    System.out.println("elmstatus failure");
                    MainActivity.str_message = json.getString("message");
                } else if (Integer.parseInt(str_result) == 1) {
                    System.out.println("elmstatus success");

                }
                // Holds the background thread for four seconds after the reply before returning.
                Thread.sleep(4000);

            } catch (Exception e) {
                // Any exception, such as a network error or a non-numeric success field, is only
                // logged and ends the task with null.
                System.out.println("catch elmstatus error" + e.getMessage());
                return null;
            }
            return str_result;
        }

    }
}
