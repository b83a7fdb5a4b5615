/*
 * Shows a toast with the connectivity status text whenever this receiver gets a broadcast,
 * skipping it when NetworkUtils returns null.
 */
package com.bridavik.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridavik.utils.Utils;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		String status = NetworkUtils.getConnectivityStatusString(context);

		if (status != null)
			Utils.showToast(context, status);
	}
}
