/*
 * Switches the main screen between driver states by showing and hiding static views that belong to
 * MainActivity and by setting flags on a CommonFunction instance. The constructor only records a
 * Context in a static field. displayview builds its CommonFunction and DataBaseHelper from that
 * field on every call, so a View_Main must be constructed before displayview is first used. Each
 * status code from 0 to 5 selects one layout, and any other code changes nothing on screen.
 * MainActivity's static views must already exist, since every case dereferences them directly.
 */
package com.quadero.flytaxidriver.Activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

public class View_Main {

    /**
     * These are static and reassigned on each displayview call, so they hold whatever the most
     * recent call created.
     */
    static CommonFunction cf;
    static DataBaseHelper db;
    static Context appContext;

    /**
     * Overwrites the shared static context that every later displayview call uses; the instance
     * holds no state of its own.
     */
    public View_Main(Context context) {
        appContext = context;
    }

    /**
     * Codes 0 and 1 switch between the two idle panels, and codes 2 to 5 show the driver status
     * panel with different controls for each trip stage.
     */
    public static void displayview(int status,View v) {

        cf = new CommonFunction(appContext);
        db = new DataBaseHelper(appContext);

        switch (status) {
            case 0:
                // Status 0 sets onoffbtnId and driver_status to 1 and clears every trip field on
                // cf, with bookingRef set to an empty string rather than null.
                cf.onoffbtnId = 1;
                cf.driver_status = 1;
                cf.cuslat = 0.0;
                cf.cuslng = 0.0;
                cf.droplat = 0.0;
                cf.droplng = 0.0;
                cf.finafare = 0.0;
                cf.emrgstart = 0;
                cf.lastDis = 0.0;
                cf.lastDur = null;
                cf.lastWat = null;
                cf.picloc = null;
                cf.droploc = null;
                cf.estfare = null;
                cf.cusphn = null;
                cf.cardType = null;
                cf.payType = null;
                cf.bookingType = null;
                cf.navButnId = 0;
                cf.bookingRef = "";

                MainActivity.iv_drawerRightOpen.setVisibility(View.GONE);
                MainActivity.Offbtn.setVisibility(View.VISIBLE);
                MainActivity.Onbtn.setVisibility(View.GONE);
                MainActivity.LinearLayon.setVisibility(View.VISIBLE);
                MainActivity.LinearLayoff.setVisibility(View.GONE);
                MainActivity.LinearLaydrivstatus.setVisibility(View.GONE);
                MainActivity.cancelimgviw.setVisibility(View.GONE);
                MainActivity.cancelride.setVisibility(View.GONE);
                MainActivity.TRlay.setVisibility(View.GONE);
                MainActivity.startRide.setVisibility(View.GONE);
                MainActivity.nav.setVisibility(View.GONE);

                break;
            case 1:

                // Status 1 sets both flags back to 0 and shows LinearLayoff with Onbtn, the
                // reverse of status 0's LinearLayon with Offbtn.
                cf.onoffbtnId = 0;
                cf.driver_status = 0;

                MainActivity.Offbtn.setVisibility(View.GONE);
                MainActivity.Onbtn.setVisibility(View.VISIBLE);
                MainActivity.cancelimgviw.setVisibility(View.GONE);
                MainActivity.cancelride.setVisibility(View.GONE);
                MainActivity.startRide.setVisibility(View.GONE);
                MainActivity.LinearLayon.setVisibility(View.GONE);
                MainActivity.LinearLayoff.setVisibility(View.VISIBLE);
                MainActivity.LinearLaydrivstatus.setVisibility(View.GONE);
                MainActivity.TRlay.setVisibility(View.GONE);
                MainActivity.nav.setVisibility(View.GONE);
                break;
            case 2:
                // Status 2 leaves onoffbtnId and navButnId unchanged and does not touch startRide,
                // nav or arrivedatpickloc, so those keep whatever state an earlier call left them
                // in.
                cf.driver_status = 2;
                MainActivity.Offbtn.setVisibility(View.GONE);
                MainActivity.Onbtn.setVisibility(View.GONE);
                MainActivity.StatusText.setVisibility(View.VISIBLE);
                MainActivity.driversatatusTv.setVisibility(View.VISIBLE);
                MainActivity.cancelimgviw.setVisibility(View.GONE);
                MainActivity.cancelride.setVisibility(View.GONE);
                MainActivity.LinearLayon.setVisibility(View.GONE);
                MainActivity.LinearLayoff.setVisibility(View.GONE);
                MainActivity.LinearLaydrivstatus.setVisibility(View.VISIBLE);
                MainActivity.iv_drawerRightOpen.setVisibility(View.GONE);
                MainActivity.TRlay.setVisibility(View.GONE);
                break;
            case 3:

                // Status 3 sets navButnId to 1 and onway to true, shows the cancel controls and
                // the arrived-at-pickup button, and sets the status text from R.string.ontheway.
                cf.onoffbtnId = 3;


                cf.navButnId = 1;
                cf.driver_status = 2;
                MainActivity.onway = true;
                MainActivity.Offbtn.setVisibility(View.GONE);
                MainActivity.Onbtn.setVisibility(View.GONE);
                MainActivity.StatusText.setVisibility(View.VISIBLE);
                MainActivity.driversatatusTv.setVisibility(View.VISIBLE);
                MainActivity.arrivedatpickloc.setVisibility(View.VISIBLE);
                MainActivity.cancelimgviw.setVisibility(View.VISIBLE);
                MainActivity.cancelride.setVisibility(View.VISIBLE);
                MainActivity.StatusText.setText(R.string.ontheway);
                MainActivity.arrivedatpickloc.setText(R.string.Arrivedpicklocat);
                MainActivity.LinearLayon.setVisibility(View.GONE);
                MainActivity.LinearLayoff.setVisibility(View.GONE);
                MainActivity.LinearLaydrivstatus.setVisibility(View.VISIBLE);
                MainActivity.iv_drawerRightOpen.setVisibility(View.GONE);
                MainActivity.TRlay.setVisibility(View.GONE);

                break;
            case 4:

                // Status 4 sets navButnId to 2, clears onway, hides the pickup button and shows
                // startRide labelled from R.string.start; status 5 relabels the same button with
                // R.string.end.
                cf.onoffbtnId = 4;


                cf.navButnId = 2;
                cf.driver_status = 2;
                MainActivity.onway = false;
                MainActivity.Offbtn.setVisibility(View.GONE);
                MainActivity.Onbtn.setVisibility(View.GONE);
                MainActivity.StatusText.setVisibility(View.VISIBLE);

                MainActivity.arrivedatpickloc.setVisibility(View.GONE);
                MainActivity.arrivedatpickloc.setTextColor(Color.WHITE);
                MainActivity.driversatatusTv.setVisibility(View.VISIBLE);
                MainActivity.cancelimgviw.setVisibility(View.VISIBLE);
                MainActivity.cancelride.setVisibility(View.VISIBLE);
                MainActivity.startRide.setVisibility(View.VISIBLE);
                MainActivity.startRide.setText(R.string.start);
                MainActivity.StatusText.setText(R.string.waitingcustom);
                MainActivity.iv_drawerRightOpen.setVisibility(View.GONE);
                MainActivity.LinearLayon.setVisibility(View.GONE);
                MainActivity.LinearLayoff.setVisibility(View.GONE);
                MainActivity.LinearLaydrivstatus.setVisibility(View.VISIBLE);
                MainActivity.TRlay.setVisibility(View.GONE);

                break;

            case 5:
                // Status 5 sets MainActivity.count to 1, which TripReport's OK handler sets back
                // to 0. It hides the cancel controls, shows TRlay, and leaves onoffbtnId and
                // navButnId as an earlier call set them.
                cf.driver_status = 2;
                MainActivity.count = 1;
                MainActivity.Offbtn.setVisibility(View.GONE);
                MainActivity.Onbtn.setVisibility(View.GONE);
                MainActivity.StatusText.setVisibility(View.VISIBLE);
                MainActivity.cancelimgviw.setVisibility(View.GONE);
                MainActivity.cancelride.setVisibility(View.GONE);
                MainActivity.startRide.setVisibility(View.VISIBLE);
                MainActivity.startRide.setText(R.string.end);
                MainActivity.cancelimgviw.setVisibility(View.GONE);
                MainActivity.cancelride.setVisibility(View.GONE);
                MainActivity.driversatatusTv.setVisibility(View.VISIBLE);
                MainActivity.StatusText.setText(R.string.ridestart);
                MainActivity.iv_drawerRightOpen.setVisibility(View.GONE);
                MainActivity.LinearLayon.setVisibility(View.GONE);
                MainActivity.LinearLayoff.setVisibility(View.GONE);
                MainActivity.LinearLaydrivstatus.setVisibility(View.VISIBLE);
                MainActivity.TRlay.setVisibility(View.VISIBLE);
                break;

            // For an unknown code, neither the views nor cf's flags change, although cf and db
            // have already been recreated above.
            default:
                break;
        }

    }

    public static void functions(int functionType) {
        switch (functionType) {
            default:
                break;
        }
    }


}
