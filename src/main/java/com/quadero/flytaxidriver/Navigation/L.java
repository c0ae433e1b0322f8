/*
 * Thin wrapper over android.util.Log: each short method picks a priority, the one-argument forms
 * fill in the shared MapNavigation tag, and every call goes through log, which forwards to the
 * matching Log method only while the debug flag is set.
 */
package com.quadero.flytaxidriver.Navigation;

import android.util.Log;

public class L {

    private static final String TAG = "MapNavigation";
    /**
     * Compile-time switch for all output; while it is false, log drops every message at every
     * priority.
     */
    private static final  boolean debug = true;

    public static void i(String message){
        i(TAG,message);
    }

    public static void i(String tag,String message){
        log(tag, message, Log.INFO);
    }

    public static void e(String message){
        e(TAG, message);
    }

    public static void e(String tag,String message){
        log(tag, message, Log.ERROR);
    }

    public static void d(String message){
        d(TAG, message);
    }

    public static void d(String tag,String message){
        log(tag, message, Log.DEBUG);
    }

    public static void v(String message){
        v(TAG, message);
    }

    public static void v(String tag,String message){
        log(tag, message, Log.VERBOSE);
    }

    public static void w(String message){
        w(TAG, message);
    }

    public static void w(String tag,String message){
        log(tag, message, Log.WARN);
    }

    public static void wtf(String message){
        wtf(TAG, message);
    }

    public static void wtf(String tag,String message){
        log(tag, message, Log.ASSERT);
    }

    /**
     * Maps the priority to the matching Log call; a value other than the six Log constants matches
     * no case and is dropped silently.
     */
    public static void log(String tag,String message,int priority){
        if(debug){
            switch(priority){
                case Log.ASSERT :
                    Log.wtf(tag, message);
                    break;
                case Log.DEBUG :
                    Log.d(tag, message);
                    break;
                case Log.ERROR :
                    Log.e(tag, message);
                    break;
                case Log.INFO :
                    Log.i(tag, message);
                    break;
                case Log.VERBOSE :
                    Log.v(tag, message);
                    break;
                case Log.WARN :
                    Log.w(tag, message);
                    break;
            }
        }
    }
}
