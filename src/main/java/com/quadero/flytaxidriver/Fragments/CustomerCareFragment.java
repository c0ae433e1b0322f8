/*
 * Shows the customer care number from CommonFunction without its scheme and, after a yes in a
 * confirmation dialog, places the call directly.
 */
package com.quadero.flytaxidriver.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadero.flytaxidriver.R;
import com.quadero.flytaxidriver.Support.CommonFunction;

/**
 * The drawer's Customer Care screen: shows the customer care number and calls it once the driver
 * confirms.
 */
public class CustomerCareFragment extends Fragment {

	CommonFunction cf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Building CommonFunction also reloads the logged-in driver into its shared static fields.
		cf = new CommonFunction(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_customer_care, container, false);
		TextView number = (TextView) rootView.findViewById(R.id.tv_customercare);
		// getSchemeSpecificPart strips the "tel:" scheme, so only the number itself is displayed.
		number.setText(Uri.parse(cf.customercare).getSchemeSpecificPart());
		rootView.findViewById(R.id.btn_callcustomercare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.alert)
						.setMessage(R.string.callcustomcare)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// ACTION_CALL dials at once with no dialer step, which needs the
								// CALL_PHONE permission.
								Intent callIntent = new Intent(Intent.ACTION_CALL);
								callIntent.setData(Uri.parse(cf.customercare));
								startActivity(callIntent);
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelling only closes the dialog; no call is made.
								dialog.cancel();
							}
						}).show();
			}
		});
		return rootView;
	}
}
