/*
 * Sends a user id, booking id and driver id as a form POST to an endpoint under cf.api, then
 * stores the reply's success code and message. Callers build the object with a context and then
 * call inputs, which creates the CommonFunction and starts the inner AsyncTask only when all three
 * ids are non-null. The task shows a progress dialog before the request. On the worker thread it
 * writes the code into the outer result field and the message into the static
 * MainActivity.str_message, then hides the dialog when done.
 */
package com.quadero.flytaxidriver.Tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quadero.flytaxidriver.Activity.MainActivity;
import com.quadero.flytaxidriver.Activity.View_Main;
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

public class Arraived_Task {



    Context con;
    String result="";
    View_Main main_view;
    CommonFunction cf;


    public Arraived_Task(Context c, int n) {

        con=c;
    }

    public void inputs(String userid,String bookingrefid,String driverid){
         // cf is created here rather than in the constructor, so inputs must run before the task
         // starts, because onPreExecute and doInBackground both read it.
         cf=new CommonFunction(con);
        if(userid!=null && bookingrefid!=null && driverid!=null){

            Task t=new Task();
            t.execute(userid,bookingrefid,driverid);
        }

    }

    class Task extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            result="";
            try {

                HttpClient httpclient = new DefaultHttpClient();
                String str_url=cf.api+"driveronspot@1-7-15.php";
                HttpPost httppost = new HttpPost(str_url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
                nameValuePairs.add(new BasicNameValuePair("bookingid",params[1]));
                nameValuePairs.add(new BasicNameValuePair("driverid",params[2]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                System.out.println("arraived task inputs userid="+params[0]+"bookingid"+params[1]+"driverid"+params[2]);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                final String response = httpclient.execute(httppost, responseHandler);
                System.out.println("arraived task response="+response);
                JSONObject jsonResponse = new JSONObject(response);
                // result is a field of the outer object, cleared above at the start of each run.
                result=jsonResponse.getString("success");
                System.out.println("arraived task result="+result);
                // If the reply has a success field but no message, getString throws here after
                // result is already set, so the code still reaches onPostExecute while str_message
                // keeps its previous value.
                MainActivity.str_message= jsonResponse.getString("message");
                System.out.println("arraived task Message="+ MainActivity.str_message);
            } catch (Exception e) {

            }

            // Returns "" when the request fails, because every exception is caught above.
            return result;
        }


        @Override
        protected void onPreExecute() {
            cf.show_ProgressDialog(con,"Processing..",true);

        }

        @Override
        protected void onPostExecute(final String success) {
            cf.show_ProgressDialog(null, null, false);
            int code;
            try {
                code = Integer.parseInt(success);
            } catch (NumberFormatException e) {
                // request failed before a result code was received
                return;
            }
            // Only code 0 is acted on, and only by logging; any other number, such as 1, ends here
            // with the dialog already hidden.
            if (code == 0) {
                System.out.println("arraived task failureresponse"+success);
            }

        }
    }
}
