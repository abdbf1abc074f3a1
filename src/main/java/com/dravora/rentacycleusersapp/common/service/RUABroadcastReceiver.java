/*
 * Reacts to the user opening a push notification by starting RUAActivityInitialize with an
 * "onPush" extra set to true, in place of the parent receiver's open handling.
 */
package com.dravora.rentacycleusersapp.common.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.dravora.rentacycleusersapp.activity.RUAActivityInitialize;

/**
 * Class that handles the opening of an incoming push notification.
 */
public class RUABroadcastReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		Log.d("DEBUG", "INVOKED ON PUSH OPEN");
		// A receiver's context is not an activity, so the new-task flag is needed for
		// startActivity to succeed.
		context.startActivity(new Intent(context,
				RUAActivityInitialize.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
						"onPush", true));
	}

}
