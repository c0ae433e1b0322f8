/*
 * Posts the driver's id, location, coordinates, status, app and version values and a reference id
 * to the driver-status endpoint, then reacts on the UI thread to the success code in the JSON
 * reply. The worker thread keeps the driver id in a field. onPostExecute can then pass it, with
 * the CurrentTrip_Response given to the constructor, to a new Current_Trip_Task when the code
 * calls for it. Other codes show a blocked alert or an update prompt through CommonFunction.
 */
package com.quadero.flytaxidriver.Tasks;

import android.content.Context;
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

public class Driver_Status_Task extends AsyncTask<String, Void, String> {
	public CurrentTrip_Response res = null;

	Context con;
	String driverid="";
	CommonFunction cf;

	public Driver_Status_Task(Context c, CurrentTrip_Response cr) {
		this.res = cr;
		this.con = c;
		this.cf = new CommonFunction(this.con);
	}

	@Override
	protected String doInBackground(String... params) {
		String success =null;
		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(cf.api+cf.php_DRIVER_STATUS_UPDATE);
			System.out.println("driver status task id"+params[0]);
			System.out.println("driver status task driveraddress"+params[1]);
			System.out.println("driver status task driverlat"+params[2]);
			System.out.println("driver status task driveriang"+params[3]);
			System.out.println("driver status task driver status"+params[4]);
			System.out.println("driver status task driver status"+params[5]);
			System.out.println("driver status task driver status"+params[6]);

			System.out.println("driver status task driver referid"+params[7]);


			driverid=params[0];
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("driverid", params[0]));
			nameValuePairs.add(new BasicNameValuePair("currentlocation", params[1]));
			nameValuePairs.add(new BasicNameValuePair("latitude",params[2]));
			nameValuePairs.add(new BasicNameValuePair("longitude",params[3]));
			nameValuePairs.add(new BasicNameValuePair("driverstatus",params[4]));
			nameValuePairs.add(new BasicNameValuePair("appli",params[5]));
			nameValuePairs.add(new BasicNameValuePair("versioncode",params[6]));
			nameValuePairs.add(new BasicNameValuePair("referid",params[7]));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			System.out.println("driver status task inside");

			// Response
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			String response = httpclient.execute(httppost, responseHandler);
			System.out.println("driver status task responsesr=" + response.toString());

			JSONObject jsonResponse = new JSONObject(response);
			success = jsonResponse.getString("success");
			System.out.println("driver status task result=" + success);

		} catch (Exception e) {
			System.out.println("driver status task error="+e.getMessage());

		}
		return success;

	}

	@Override
	protected void onPostExecute(String success) {

		// null comes from any failure in doInBackground, including a reply without a success
		// field; codes not listed below, such as 1, also do nothing.
		if (success != null) {

			if (success.equals("222")) {
				cf.Alert_blocked(con);

			}
			else if (success.equals("9"))
			{
				// The update prompt and the cancel handling below both depend on the static
				// MainActivity.stsOfdriver flag; when it is false, codes 9 and 6 are ignored.
				if(MainActivity.stsOfdriver){
					cf.app_update(con);
				}

			}

			else if (success.equals("7")) {
				if (driverid != null) {
					try {
						new Current_Trip_Task(con, res,driverid);
					} catch (Exception e) {

					}
				}

			}
			else if (success.equals("6")) {
				if(MainActivity.stsOfdriver){
					// The cancel alert is skipped when MainActivity.str_identify_msg equals
					// exactly that text, but a Current_Trip_Task is still created either way.
					if(!MainActivity.str_identify_msg.equals("Trip Cancel by Driver")){
						cf.Booking_canceld(con);	

					}
					new Current_Trip_Task(con, res,driverid);

				}

			}
		}//close success!=null

	}

}
