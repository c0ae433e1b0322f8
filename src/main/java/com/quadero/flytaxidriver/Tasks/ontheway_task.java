/*
 * Sends a driver's "on the way" notice for a booking to the server. If the server reports success,
 * it copies the trip details into a CommonFunction object and opens MainActivity. A caller builds
 * it with a Context and calls inputs, which saves every trip field in instance strings. inputs
 * starts a background Task only when the helper reports a connection. The Task posts the user,
 * booking and driver ids and reads the "success" field of the JSON reply, then its onPostExecute
 * reads the saved strings back into the helper before starting MainActivity.
 */
package com.quadero.flytaxidriver.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quadero.flytaxidriver.Activity.MainActivity;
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

public class ontheway_task {
    /**
     * Context from the constructor, used to build the CommonFunction, show the progress dialog and
     * start MainActivity.
     */
    Context con;
    CommonFunction cf;
    /**
     * The Task started by the latest inputs call that passed the connection check; onPostExecute
     * cancels it through this field.
     */
    Task task;
    /**
     * Trip fields written by inputs and read back only in onPostExecute; distance, fare and
     * duration are reset to empty on every call.
     */
    String str_cus_distance = "", str_cus_fare = "", str_cus_duration = "",str_cus_fname="", str_userid = "", str_piclat="", str_piclng = "", str_droplat = "", str_droplng = "", str_picLoc="", str_dropLoc="",str_bookRef="",str_picktime="",str_pickdate="",str_tripestfare="",str_cusphn="",str_driverid="",str_carType="",str_bookingType="";
    /**
     * Server's "success" value, written by doInBackground and cleared at the start of each run.
     */
    String result = "";

    public ontheway_task(Context c) {
        this.con = c;
    }

    /**
     * Values are stored as given, with no checks. Only userid, bookRef and driverid go to the
     * server, as Task params 0, 1 and 2. With no connection the fields are still overwritten, but
     * no request is made and nothing else happens.
     */
    public void inputs(String userid,String bookRef, String driverid, String picklat, String picklong, String droplat, String droplong,String picLoc,String dropLoc,String cus_fname,String picktime,String pickdate,String tripestfare,String cusphn,String carType,String bookingType) {
        // A new helper is built on each call, so the dialog and the values written on success
        // belong to this instance.
        cf = new CommonFunction(con);
        str_cus_distance = "";
        str_cus_fare = "";
        str_cus_duration = "";
        str_cus_fname=cus_fname;
        System.out.println("ontheway str_cus_fname="+str_cus_fname);
        str_userid = userid;
        System.out.println("ontheway str_userid="+str_userid);
        str_piclat = picklat;
        System.out.println("ontheway str_piclat="+str_piclat);
        str_piclng = picklong;
        System.out.println("ontheway str_piclng="+str_piclng);
        str_droplat=droplat;
        System.out.println("ontheway str_droplat="+str_droplat);
        str_droplng=droplong;
        System.out.println("ontheway str_droplng="+str_droplng);
        str_picLoc=picLoc;
        System.out.println("ontheway str_picLoc="+str_picLoc);
        str_dropLoc=dropLoc;
        System.out.println("ontheway str_dropLoc="+str_dropLoc);
        str_bookRef=bookRef;
        System.out.println("ontheway str_bookRef="+str_bookRef);
        str_picktime=picktime;
        System.out.println("ontheway str_picktime="+str_picktime);
        str_pickdate=pickdate;
        System.out.println("ontheway str_pickdate="+str_pickdate);
        str_tripestfare=tripestfare;
        System.out.println("ontheway str_tripestfare="+str_tripestfare);
        str_cusphn=cusphn;
        System.out.println("ontheway str_cusphn="+str_cusphn);
        str_driverid=driverid;
        System.out.println("ontheway str_driverid="+str_driverid);
        str_carType=carType;
        System.out.println("ontheway str_carType="+str_carType);
        str_bookingType=bookingType;
        System.out.println("ontheway str_bookingType="+str_bookingType);
        // An AsyncTask instance runs only once, so a fresh Task is created for each request.
        if (cf.isInternetOn() == true) {
            task = new Task();
            task.execute(userid, bookRef, driverid);
        }
    }

    /**
     * Inner, non-static class, so it can read cf, con and the strings saved by the outer object.
     */
    class Task extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; the dialog is hidden again in
            // onPostExecute.
            cf.show_ProgressDialog(con, "Processing..", true);

        }

        @Override
        protected String doInBackground(String... params) {
            result = "";
            try {
				/* Create an Http client */
                System.out.println("ontheway doinback");
                HttpClient httpclient = new DefaultHttpClient();
				/* Creating HTTP Post */
                HttpPost httppost = new HttpPost(cf.api+cf.php_DRIVER_ON_THE_WAY);
				/* Building post parameters,
						key and value pair */

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Form field names sent to the server, filled from the execute arguments in the
                // order inputs passes them.
                nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
                nameValuePairs.add(new BasicNameValuePair("bookingid", params[1]));
                nameValuePairs.add(new BasicNameValuePair("driverid", params[2]));
				/* Url Encoding the POST parameters */

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                System.out.println("ontheway input userid="+params[0]+"bookRef"+params[1]+"driverid"+params[2]);
				/* Making HTTP Request */
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a String and throws for status codes of
                // 300 or above, which ends in the catch below.
                String response = httpclient.execute(httppost, responseHandler);
                System.out.println("ontheway reponse=" + response);
                // The reply must be a JSON object with a "success" key; for example
                // {"success":"1"} gives result "1", and getString also turns a number 1 into "1".
                JSONObject json = new JSONObject(response);
                result = json.getString("success");
                System.out.println("ontheway result=" + result);

            } catch (Exception e) {
            }
            // Any exception is swallowed here, and result then stays "", as cleared above.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Passing false hides the dialog opened in onPreExecute; the null arguments are
            // accepted for this case.
            cf.show_ProgressDialog(null, null, false);
            task.cancel(true);
            // An empty result means the request failed
            if (result == null || result.isEmpty() || Integer.parseInt(result)==0) {
                System.out.println("ontheway failureride");

            } else {

                System.out.println("ontheway ondwaysucess");

                try {
                    // Numeric state values stored on cf before MainActivity is started.
                    cf.navId=0;
                    cf.onoffbtnId=3;
                    cf.markerid=1;
                    cf.navButnId=1;
                    System.out.println("ontheway piclatlng ="+str_piclat+str_piclng);

                    cf.userid = str_userid.toString();

                    // Only the pickup strings are null-checked; the drop strings are parsed too. A
                    // non-numeric value throws NumberFormatException into the catch below and
                    // skips the launch.
                    if (str_piclat != null && str_piclng != null) {

                        cf.cuslat = Double.parseDouble(str_piclat);
                        System.out.println("ontheway cf.cuslat="+cf.cuslat);
                        cf.cuslng = Double.parseDouble(str_piclng);
                        System.out.println("ontheway cf.cuslng="+cf.cuslng);
                        cf.droplat = Double.parseDouble(str_droplat);
                        System.out.println("ontheway	cf.droplat ="+cf.droplat);
                        cf.droplng = Double.parseDouble(str_droplng);
                        System.out.println("ontheway cf.droplng="+cf.droplng);
                        cf.picloc=str_picLoc.toString();
                        System.out.println("ontheway cf.picloc="+cf.picloc);
                        cf.droploc=str_dropLoc.toString();
                        System.out.println("ontheway cf.droploc="+cf.droploc);
                        cf.bookingRef=str_bookRef;
                        System.out.println("ontheway cf.bookingRef="+cf.bookingRef);
                        cf.cusfname=str_cus_fname;
                        System.out.println("ontheway cf.cusfname="+cf.cusfname);
                        cf.pictime=str_picktime;
                        System.out.println("ontheway cf.pictime="+cf.pictime);
                        cf.picdate=str_pickdate;
                        System.out.println("ontheway cf.picdate="+cf.picdate);
                        cf.estfare=str_tripestfare;
                        System.out.println("ontheway cf.estfare="+cf.estfare);
                        cf.cusphn=str_cusphn;
                        System.out.println("ontheway cf.cusphn="+cf.cusphn);
                        cf.carType=str_carType;
                        System.out.println("ontheway cf.carType="+cf.carType);
                        cf.bookingType=str_bookingType;
                        System.out.println("ontheway cf.bookingType="+cf.bookingType);
                        // Static counter on MainActivity reset to zero just before the screen is
                        // opened.
                        MainActivity.count=0;
                        Intent i = new Intent(con, MainActivity.class);
                        // Reached only when every parse and copy above succeeded.
                        con.startActivity(i);
                    }
                } catch (Exception e) {
                    // On failure the trace is printed and MainActivity is not started; the dialog
                    // was already hidden above.
                    e.printStackTrace();
                }


            }


        }


    }
}
