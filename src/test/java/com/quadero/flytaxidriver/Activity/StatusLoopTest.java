package com.quadero.flytaxidriver.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.quadero.flytaxidriver.AppTest;
import com.quadero.flytaxidriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The 10 s status loop and its one-shot replies 7 (trip changed elsewhere: re-read) and 6
 * (trip cancelled: alert and re-read). In a class of its own, so that no MainActivity loop of an
 * earlier test posts for driver1 and takes the reply.
 */
public class StatusLoopTest extends AppTest {

    private List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return messages;
    }

    @Test
    public void loopPostsPickUpTheChangedThenCancelledTrip() throws Exception {
        storeDriver1();
        startBackend();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        startNavigationService();
        gpsFix(24.7136, 46.6753);
        // no current trip: the screen settles online, and the loop posts status 1 with the position
        waitFor(() -> main.findViewById(R.id.LinearLayon).getVisibility() == View.VISIBLE);
        waitFor(() -> "1".equals(server.driverStatus("101")));

        // the dispatcher sets driver1's booking on its way: the next post answers 7
        server.setBookingStatus("FT1003", "3");
        waitFor(() -> main.findViewById(R.id.ArravedpicpicId).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.ontheway), ((TextView) main.findViewById(R.id.StatusBarId)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.LinearLayon).getVisibility());

        // the customer cancels it: the next post answers 6
        server.setBookingStatus("FT1003", "6");
        waitFor(() -> main.findViewById(R.id.LinearLayon).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.LinearLaydrivstatus).getVisibility());
        assertEquals(List.of("The customer has cancelled the booking."), alerts());
    }
}
