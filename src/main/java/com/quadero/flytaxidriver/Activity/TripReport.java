/*
 * Shows the summary of a finished trip, then resets trip state when the driver confirms it.
 * onCreate reads a status and a POS amount from the launching intent. SharedPrefTrip loads
 * distance, duration, waiting time and fare from the "Trip Report" preferences. The views are then
 * filled from those strings and from fields of a CommonFunction instance, and the POS row appears
 * only for status "1001". Pressing OK resets fields on CommonFunction and static fields on
 * MainActivity to zero or null, clears the preferences file and closes the activity.
 */
package com.quadero.flytaxidriver.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadero.flytaxidriver.DataBase.DataBaseHelper;
import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Services.MyService;
import com.quadero.flytaxidriver.Support.CommonFunction;
import com.quadero.flytaxidriver.Tasks.CurrentTrip_Response;

public class TripReport extends Activity{

    TextView TVcusName, TVtotalDis, TVtotalDur, TVwaiting, TVpickloc, TVdroploc, TVpicktime, TVpickdate, TVfare, TVBookingId;
    TextView TVposFare;
    LinearLayout ll_POS;
    CurrentTrip_Response cr;
    Button OKBtn;
    SharedPreferences sh_Pref, TR_ref;
    CommonFunction cf;
    DataBaseHelper db;
    /**
     * These initial values are kept only until SharedPrefTrip overwrites them; if that call throws
     * partway, every field after the failing read keeps its initial value.
     */
    String TotalTripDistance = "", TotalTripDuration = "'", FinalFare = "", WaitingTime = "", OID = "", AMT = "",pic_add="",drp_add="";
    private String finalStatus;
    private String str_amtPOS;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extras are read on every creation; a recreated activity keeps its intent.
        finalStatus = getIntent().getStringExtra("Status");
        str_amtPOS = getIntent().getStringExtra("PosAmount");
        System.out.println("TRiport Status" + finalStatus);
        setContentView(R.layout.trlay);
        db = new DataBaseHelper(TripReport.this);
        cf = new CommonFunction(TripReport.this);

        // SharedPrefTrip must run before the views are filled below, because the distance,
        // duration, waiting and fare texts come from the strings it loads. An exception is only
        // printed, so the screen still opens with whatever was loaded.
        try {
            SharedPrefTrip();

        } catch (Exception e) {
            System.out.println("Exception=" + e.getMessage());
        }
        ll_POS = (LinearLayout) findViewById(R.id.ll_POS);
        // Hidden by default; only the status check further down makes it visible again.
        ll_POS.setVisibility(View.GONE);
        TVcusName = (TextView) findViewById(R.id.TRcusnameTVId);

        TVtotalDis = (TextView) findViewById(R.id.TRdistanceTVId);
        TVtotalDur = (TextView) findViewById(R.id.TRdurationTVId);
        TVwaiting = (TextView) findViewById(R.id.TRwaitTimeTVId);
        TVpickloc = (TextView) findViewById(R.id.TRpicklocTVId);
        TVdroploc = (TextView) findViewById(R.id.TRdroplocTVId);
        TVpicktime = (TextView) findViewById(R.id.TRpicktimeTVId);
        TVpickdate = (TextView) findViewById(R.id.TRpickdateTVId);
        TVfare = (TextView) findViewById(R.id.TRFareTVId);
        TVBookingId = (TextView) findViewById(R.id.TRBID);
        OKBtn = (Button) findViewById(R.id.TRokBtnId);
        TVposFare = (TextView)findViewById(R.id.tv_posFare);



        TVcusName.setText(cf.cusfname);
        System.out.println("TR fn=" + cf.cusfname);
        TVtotalDis.setText(TotalTripDistance);
        TVtotalDur.setText(TotalTripDuration);
        TVwaiting.setText(WaitingTime);

        // The pickup and drop-off labels are taken from CommonFunction, while the print lines
        // beside them log the addresses read from preferences.
        TVpickloc.setText(cf.Pickup_Add);
        System.out.println("TR pl=" + pic_add);
        TVdroploc.setText(cf.Dropoff_Add);
            System.out.println("TR dl=" + drp_add);
        TVpicktime.setText(cf.pictime);
        System.out.println("TR pt=" + cf.pictime);
        TVpickdate.setText(cf.picdate);
        System.out.println("TR pd=" + cf.picdate);
        // The fare is shown as the stored text with a currency suffix appended, with no numeric
        // parsing or formatting.
        TVfare.setText(FinalFare + " SAR");
        System.out.println("TR far=" + FinalFare);
        TVBookingId.setText(getResources().getString(R.string.bookid) + " " + cf.bookingRef);
        TVfare.setTextColor(Color.DKGRAY);

        // Putting the constant first makes this false rather than throwing when the intent carried
        // no Status extra, so the POS row stays hidden in that case.
        if ("1001".equals(finalStatus)) {
            ll_POS.setVisibility(View.VISIBLE);
            TVposFare.setText(str_amtPOS+ " SAR");
        }


// ****button for trip report OK button click
        OKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the per-trip values back to zero or null before the activity closes, so the
                // next booking does not see this trip's coordinates, fare or booking reference.
                MainActivity.count = 0;
                cf.onoffbtnId = 0;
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
                MainActivity.show_hl = 0;
                // MainActivity.map is dereferenced directly, so it must already be initialised
                // when OK is pressed.
                MainActivity.map.clear();
                MainActivity.trkRd = false;
                // commit writes synchronously, so the stored report values are gone before finish
                // runs. TR_ref is assigned only in SharedPrefTrip.
                TR_ref.edit().clear().commit();
                MyService.running = false;
                cf.bookingRef = null;
                MainActivity.dis1 = 0.0;
                MainActivity.speed = null;
                MainActivity.timeInMilliseconds = 0L;
                MainActivity.timeSwapBuff = 0L;
                cf.process = 1;
                finish();
            }
        });
    }

    /**
     * Shows the order id and amount loaded by SharedPrefTrip in a dialog whose single button only
     * dismisses it.
     */
    private void alert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ORDERID: " + OID + "\nAMOUNT: " + AMT);
        builder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Opens the private "Trip Report" preferences and copies each stored string into its field,
     * using an empty string when a key is absent. It also keeps TR_ref so the OK handler can clear
     * the same file later.
     */
    private void SharedPrefTrip() {
        TR_ref = getSharedPreferences("Trip Report", MODE_PRIVATE);
        TotalTripDistance = TR_ref.getString("TotalTaveledDistance", "");
        TotalTripDuration = TR_ref.getString("TotalTravelledTime", "");
        FinalFare = TR_ref.getString("FinalFare", "");
        WaitingTime = TR_ref.getString("waiting", "");
        OID = TR_ref.getString("oid", "");
        AMT = TR_ref.getString("amt", "");
        pic_add = TR_ref.getString("pickadd", "");
        drp_add = TR_ref.getString("drpadd", "");
    }

}
