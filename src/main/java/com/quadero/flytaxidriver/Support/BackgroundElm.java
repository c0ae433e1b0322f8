/*
 * Sends the vehicle's current position to a remote JSON endpoint off the main thread. The
 * constructor builds the POST body once, and execute must then be given the target URL as its
 * first argument. doInBackground posts the body there and returns the response text, and
 * onPostExecute only logs it.
 */
package com.quadero.flytaxidriver.Support;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class BackgroundElm extends AsyncTask<String,Void,String> {
    Context con;
    RequestBody body;

    public BackgroundElm(Context ctx, String lati, String longi, String responsemsg) {
        con=ctx;

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final String apiKey = "YOUR_API_KEY";
        // Every value, including the coordinates, is written as a JSON string, and hasCustomer is
        // always "1".
        String JsonRequest="{\"apiKey\":\"" + apiKey + "\"" +
                ", \"vehicleReferenceNumber\":\""+responsemsg+"\"" +
                ", \"currentLatitude\":\""+lati+"\"" +
                ", \"currentLongitude\":\""+longi+"\"" +
                ", \"hasCustomer\":\"1\"}";
        body = RequestBody.create(JSON, JsonRequest);
        // the API key is masked in the log output
        System.out.println("elm has cus value"+JsonRequest.replace(apiKey, "***"));
    }
    @Override
    protected String doInBackground(String... params) {

        String result=null;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(params[0])
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            result= response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the call throws an IOException, which is only printed.
        return result;
    }
    @Override
    protected void onPostExecute(String result) {
        System.out.println("elm has cus Result"+result);
    }


}
