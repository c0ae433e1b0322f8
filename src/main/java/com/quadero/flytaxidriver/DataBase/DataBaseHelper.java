package com.quadero.flytaxidriver.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseHelper 
{
	/**
	 * Static, so all helpers share this one handle; a new helper opens it only when it is not
	 * open yet (a replaced handle would be left unclosed).
	 */
	public static SQLiteDatabase flytaxidriver_db;
	public static final String DriverDetails = "Driver_Credentials";
	public static final String Api_Details = "Driver_api_details";
	public String MY_DATABASE_NAME = "FlyTaxiDriver.db";
	Context cont;
	
	public DataBaseHelper(Context Con)
	{
		if (flytaxidriver_db == null || !flytaxidriver_db.isOpen())
			flytaxidriver_db = Con.openOrCreateDatabase(MY_DATABASE_NAME, Context.MODE_PRIVATE, null);
		cont = Con;		
	}
	/**
	 * n selects the table: 1 creates the driver credentials table and 3 the API details table. Any
	 * other value creates nothing. "if not exists" makes repeat calls harmless.
	 */
	public void CreateTable(int n)
	{
		switch (n)
		{
		case 1: //driver credentials
			try{
			 flytaxidriver_db.execSQL("create table if not exists "+DriverDetails+" (drivername varchar(50)," +
							"vehicleno varchar2(50),cartype varchar(50),driverid varcahr(50)," +
							"deviceid varchar(50),userid varchar(50),password varchar2(50)," +
						    "mobile varchar2(50), url varchar2(500),drstatus varchar2(1)," +
						    "status integer(3) default '0', captainno varchar2(50))");
			}catch(Exception e){e.printStackTrace();}
		break;		
		case 3:
			try{
				flytaxidriver_db.execSQL("create table if not exists "+Api_Details+"(checknotify varchar(50)" +
						",displaynotify varchar(50),checkbooking varchar(50),acceptbooking varchar(50))");
		    }catch(Exception e){e.printStackTrace();}		
		}
	}
		
}
