/*
 * Sends an SMS in two HTTP steps off the main thread. sendSms starts an smstask only when both the
 * text and the number are non-null. The task first posts the text to the app's encoding endpoint;
 * if that reports success, it passes the encoded text and the number as query parameters to the
 * SMS gateway. The gateway's reply is stored in the static responsef, returned, and only logged in
 * onPostExecute.
 */
package com.quadero.flytaxidriver.Support;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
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

public class Sms_Global_Mobily{
    /**
     * Holds the last encoded text; as an instance field it is shared by every task started from
     * the same object.
     */
    String ecodedMsg="";
    Context con;
    CommonFunction cf;
    public Sms_Global_Mobily(Context context) {
        con=context;
    }

    public void sendSms(String txt,String no){
        new CommonFunction(con);
        System.out.println("sms=======sms_mobily_sendsms");
        if(txt!=null && no!=null){
            smstask s=new smstask();
            s.execute(txt,no);
        }
    }
    class smstask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // responsef is static, so each task resets it at the start; if a step throws before
            // the gateway call, the task returns this empty string.
            responsef="";
            try{
                System.out.println("sms=======sms_mobily_sendsms doinback try");
                HttpClient httpclient1 = new DefaultHttpClient();
                HttpPost httppodt1 = new HttpPost(CommonFunction.api+CommonFunction.php_ENCODE_SMS);

                List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
                nameValuePairs1.add(new BasicNameValuePair("input", params[0]));
                System.out.println("sms==p0===="+params[0]);
                httppodt1.setEntity(new UrlEncodedFormEntity(nameValuePairs1,"UTF-8"));

                ResponseHandler<String> responseHandler1 = new BasicResponseHandler();
                System.out.println("sms==before res");
                String response1 = httpclient1.execute(httppodt1, responseHandler1);
                System.out.println("sms==responsesecond="+response1);

                JSONObject json1 = new JSONObject(response1);
                String result1 = json1.getString("success");
                System.out.println("sms==result=" + result1);

                // The gateway is contacted only when the encoding endpoint answers with success
                // "1"; any other value returns the empty result.
                if(result1.equals("1")){
                    JSONArray data1 = json1.getJSONArray("product");
                    System.out.println("sms==data="+data1.length());
                    // Each element overwrites ecodedMsg, so only the result of the last element of
                    // product is sent.
                    for (int i = 0; i < data1.length(); i++) {
                        JSONObject c1 = data1.getJSONObject(i);
                        ecodedMsg=c1.getString("result");
                        System.out.println("sms==ecodedMsg="+ecodedMsg);

                    }

                    HttpClient httpclientf = new DefaultHttpClient();
                    System.out.println("sms==num="+params[1]);
                    // the SMS gateway expects the number without a leading zero
                    if(params[1].startsWith("0")){
                        System.out.println("sms==insidestart");
                        // Only one zero is removed: "0123" becomes "123", while "00123" becomes
                        // "0123".
                        params[1]=params[1].substring(1);
                        System.out.println("sms==num="+params[1]);
                    }
                    // The number is URL-encoded here, while ecodedMsg goes into the query string
                    // exactly as the encoding endpoint returned it.
                    String numbers = URLEncoder.encode(params[1], "UTF-8");
                    HttpPost httppodtf = new HttpPost(CommonFunction.php_SMS+"?"+"mobile=SMSUSER&password=YOUR_PASSWORD&numbers="+numbers+
                            "&sender=SMSUSER%20&msg="+ecodedMsg+"&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");
                    // Logs the same URL as the request, with the password replaced by asterisks.
                    System.out.println(CommonFunction.php_SMS+"?"+"mobile=SMSUSER&password=***&numbers="+numbers+
                            "&sender=SMSUSER%20&msg="+ecodedMsg+"&dateSend=mm:dd:yyyy&timeSend=0&msgId=0&applicationType=24");

                    ResponseHandler<String> responseHandlerf = new BasicResponseHandler();
                    responsef = httpclientf.execute(httppodtf, responseHandlerf);
                    System.out.println("sms==newoutputt="+responsef);

                }

            }catch(Exception e){

            }
            // Exceptions in either request are swallowed above, so this returns whatever responsef
            // held when the failure happened.
            return responsef;
        }

        @Override
        protected void onPostExecute(String result) {
            // Replies in the listed code set are logged as failed and "1" as success; any other
            // reply, including the empty string, gets only the raw log line.
            if(result!=null) {
                System.out.println("sms==sms response=="+result);
                if(result.equals("-2") || result.equals("-1") ||result.equals("2") ||result.equals("3")
                        ||result.equals("4") ||result.equals("5") ||result.equals("6") ||result.equals("13")
                        ||result.equals("14") ||result.equals("15") ||result.equals("16") ||result.equals("17")){
                    System.out.println("sms==msg failed");
                }
                else if(result.equals("1")){
                    System.out.println("sms==msg success");
                }
            }


        }
    }
    public static String responsef="";
}
