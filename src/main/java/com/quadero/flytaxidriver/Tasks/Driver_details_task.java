/*
 * Posts a username and password to the driver-details endpoint. When the reply's success code is
 * "1", it copies the returned driver name, id, vehicle number, car type, url, device id, phone and
 * captain number into the Driver_Credentials row for that username. doInBackground fills the
 * string fields from the JSON, and onPostExecute, on the UI thread, writes them with one UPDATE
 * after CreateTable(1). Any other outcome leaves the database untouched.
 */
package com.quadero.flytaxidriver.Tasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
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

public class Driver_details_task  extends AsyncTask<String, Void, String> {

	Context con;
	/**
	 * Filled on the worker thread and read in onPostExecute; str_username is the key of the row
	 * that gets updated.
	 */
	String str_username="",str_result="",str_driverid="",str_drivername
	="",str_vehicleno="",str_vehitype="",str_url="",str_deviceid="",str_phone="",str_capnum="";
	DataBaseHelper db;
	public Driver_details_task(Context context) {

		this.con=context;

		try {
			db = new DataBaseHelper(context);
		} catch (Exception e) {

		}
	}

	@Override
	protected String doInBackground(String... params) {
		String success =null;
		try {
			str_username=params[0];
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(CommonFunction.api+CommonFunction.php_DRIVER_DETAILS_UPDATE);
			System.out.println("driver detail task username"+params[0]);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", params[0]));
			nameValuePairs.add(new BasicNameValuePair("password",params[1]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			System.out.println("driver detail task inside");

			// Response
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			final String response = httpclient.execute(httppost, responseHandler);
			System.out.println("driver detail task responsesr=" + response.toString());

			JSONObject jsonResponse = new JSONObject(response);
			str_result = jsonResponse.getString("success");

			// A non-numeric success value makes parseInt throw, and the catch below then returns
			// the exception message instead of a code.
			if (Integer.parseInt(str_result) == 0) {
				System.out.println("failure");
				// The message value is discarded; if the field is missing, getString throws and
				// the catch returns its message rather than "0".
				jsonResponse.getString("message");
			}
			else {

				System.out.println("success");
				JSONArray jsonmainNode = jsonResponse.getJSONArray("product");
				// Each entry overwrites the same fields, so with several entries the last one is
				// saved. An empty array leaves the earlier values, all "" on a fresh task, and the
				// row is still updated with them.
				for (int i = 0; i < jsonmainNode.length(); i++) {
					JSONObject jsonChildNode = jsonmainNode.getJSONObject(i);
					str_drivername= jsonChildNode.getString("drivername");
					str_driverid= jsonChildNode.getString("driverid");
					str_vehicleno= jsonChildNode.getString("vehicleno");
					str_vehitype = jsonChildNode.getString("cartype");
					str_url=jsonChildNode.getString("url");
					str_deviceid=jsonChildNode.getString("deviceid");	
					str_phone=jsonChildNode.getString("phonenum");
					str_capnum=jsonChildNode.getString("captainnum");			
					System.out.println("driver detail str_drivername="+str_drivername+"\ndriver detail str_driverid="+str_driverid+"\ndriver detail str_vehicleno"+str_vehicleno+"\ndriver detail str_deviceid="+str_deviceid+"\ndriver detail str_vehitype"+str_vehitype+"\ndriver detail str_url"+str_url+"\ndriver detail str_phone"+str_phone+"\ndriver detail capnum"+str_capnum);

				

				}// close for

			}
			success=str_result;
		} catch (Exception e) {
			System.out.println("driver detail task error="+e.getMessage());
			// success carries the exception text, possibly null, instead of a result code.
			success=e.getMessage();
		}
		return success;

	}

	@Override
	protected void onPostExecute(String success) {

		if (success != null) {
			if (success.equals("1")) {
				try{

				db.CreateTable(1);
				// Values are bound through the ? placeholders in order, with str_username matched
				// against userid; if no row has that userid, nothing changes.
				DataBaseHelper.flytaxidriver_db.execSQL("UPDATE Driver_Credentials set drivername=?,vehicleno=?,cartype=?,driverid=?,deviceid=?,mobile=?,url=?, captainno =? where  userid=?",
						new Object[]{str_drivername, str_vehicleno, str_vehitype, str_driverid, str_deviceid, str_phone, str_url, str_capnum, str_username});
				System.out.println("driver detail post db UPDATE Driver_Credentials set drivername='"+str_drivername+"',vehicleno='"+str_vehicleno+"',cartype='"+str_vehitype+"',driverid='"+str_driverid+"',deviceid='"+str_deviceid+"',mobile='"+str_phone+"',url='"+str_url+"', captainno='"+str_capnum+"' where  userid='"+str_username+"'");

				}catch(SQLException e){

					System.out.println("driver detail post db task error="+e.getMessage());

				}
			}
		}

	}

}
