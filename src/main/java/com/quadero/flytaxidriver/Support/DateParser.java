/*
 * Converts between Date and text in one fixed UTC pattern with milliseconds and a numeric zone
 * offset. Both methods return null rather than throwing on null or unparseable input.
 */
package com.quadero.flytaxidriver.Support;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateParser {
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");

    public static String dateToString(Date date){
        if (date==null)
            return null;
        else{
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. The epoch, for example, formats as 1970-01-01 00:00:00.000+0000.
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            df.setTimeZone(utc);
            return df.format(date);
        }
    }

    public static Date stringToDate(String dateAsString){
        Date date = null;

        try{

            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            df.setTimeZone(utc);
            date = df.parse(dateAsString);

        } catch (ParseException | NullPointerException nullE){

        }

        return date;
    }

}
