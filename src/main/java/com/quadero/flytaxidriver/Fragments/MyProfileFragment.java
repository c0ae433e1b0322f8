/*
 * Shows the profile of the driver whose id is held in cf.str_Id. It finds that driver's row in the
 * shared credentials table and copies the name, vehicle number, car type and mobile into the
 * inflated layout's text views.
 */
package com.quadero.flytaxidriver.Fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

@SuppressLint("ValidFragment")
public class MyProfileFragment extends Fragment {
	
	
	DataBaseHelper db;
	CommonFunction cf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The helper reuses the static database handle if it is already open, so no second
		// connection is made here.
		db=new DataBaseHelper(getActivity());
		cf=new CommonFunction(getActivity());
		db.CreateTable(2);
		View rootView;
		rootView = inflater.inflate(R.layout.activity_view, container, false);
		// Any exception is swallowed and the view is still returned. A missing table, or a
		// getColumnIndex of -1 passed to getString, are examples. Fields filled before the failure
		// keep their values, and the cursor is not closed on that path.
		try {
			
			Cursor c = db.flytaxidriver_db
					.rawQuery(
							"select * from "+DataBaseHelper.DriverDetails+" where driverid = ?",
							new String[] { String.valueOf(cf.str_Id) });
			System.out.println("select * from "+DataBaseHelper.DriverDetails+" where driverid ='"+cf.str_Id+"'");
			// With no matching row, every field keeps the text from the layout.
			if (c.getCount() > 0) {
				c.moveToFirst();
				String value;

				value = c.getString(c.getColumnIndex("drivername"));
				TextView driverName = (TextView) rootView.findViewById(R.id.tvp_name);
				driverName.setText(value);
				
				value = c.getString(c.getColumnIndex("vehicleno"));
				TextView vehicleno = (TextView) rootView.findViewById(R.id.tvp_vNumber);
				vehicleno.setText(value);
				
				value = c.getString(c.getColumnIndex("cartype"));
				TextView cartype = (TextView) rootView.findViewById(R.id.tvp_carName);
				cartype.setText(value);
				
				value = c.getString(c.getColumnIndex("mobile"));
				TextView mobile = (TextView) rootView.findViewById(R.id.tvp_mobile);
				mobile.setText(value);
			}
			c.close();
			
		} catch (Exception e) {}
		
		return rootView;
		
	}

}
