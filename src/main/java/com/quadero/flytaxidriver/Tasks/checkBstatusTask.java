/*
 * Posts a driver id and reference id to the booking-status endpoint and hands the bkstatus from
 * the reply's product array to onPostExecute. onPostExecute shows a short toast from the
 * srybookingthiscancelcustomer string resource when that status is "6". CommonFunction, built in
 * the constructor, supplies the endpoint address.
 */
package com.quadero.flytaxidriver.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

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

public class checkBstatusTask extends AsyncTask<String, Void, String> {

    Context con;
    CommonFunction cf;
    public checkBstatusTask(Context context) {
        con=context;
        cf=new CommonFunction(con);
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            System.out.println("checkbstatus doinback");
            String str_bStatus="";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(cf.api+cf.php_CHECK_BSTATUS);
            // params[0] is the driver id and params[1] the reference id; with fewer than two
            // strings the catch runs and null is returned.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("driverid", params[0]));
            nameValuePairs.add(new BasicNameValuePair("refid", params[1]));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    "UTF-8"));
            System.out.println("checkbstatus input driverid="+params[0]+"refid"+params[1]);

            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            String response = httpclient.execute(httppost, responseHandler);
            System.out.println("checkbstatus reponse="+response);

            JSONObject jsonResponse = new JSONObject(response);
            String result = jsonResponse.getString("success");
            System.out.println("checkbstatus result="+result);
            if (Integer.parseInt(result) == 0) {
                System.out.println("checkbstatus fail");
                // The message is read and discarded; a missing message field throws and makes the
                // task return null instead of "".
                jsonResponse.getString("message");
            }else if (Integer.parseInt(result) == 1) {
                System.out.println("checkbstatus success");
                JSONArray jsonmainNode = jsonResponse.getJSONArray("product");
                System.out.println("checkbstatus length="+jsonmainNode.length());
                // Each entry overwrites str_bStatus, so the last entry's bkstatus is returned.
                for (int i = 0; i < jsonmainNode.length(); i++) {
                    JSONObject jsonChildNode = jsonmainNode.getJSONObject(i);
                    str_bStatus = jsonChildNode.getString("bkstatus");
                    System.out.println("checkbstatus  str_cusRandom= "+str_bStatus);
                }
            }

            return str_bStatus;

        }catch (Exception e) {
            System.out.println("checkbstatus fail error ="+e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String bStatus) {

        // The null check comes first, so a failed request shows nothing; every status other than
        // "6" is ignored here.
        if(bStatus!=null&&bStatus.equals("6")){
            Toast.makeText(con,con.getResources().getString(R.string.srybookingthiscancelcustomer),Toast.LENGTH_SHORT).show();
        }

    }
}
