/*
 * Stand-in for Google Analytics (play-services-analytics). It is a tracking service that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app calls; hits go nowhere but the log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits for one tracking id. A hit is written to the log (tag "Tracker") and nowhere else.
 */
public class Tracker {
	private static final String TAG = "Tracker";

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** Logs the hit, for example "hit UA-1: {type=event, category=cycle_voice, action=click, label=book}". */
	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + trackingId + ": " + params);
	}
}
