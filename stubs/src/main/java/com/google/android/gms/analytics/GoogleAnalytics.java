/*
 * Stand-in for Google Analytics (play-services-analytics). It is a tracking service that is not
 * served on Maven Central, so this project carries its own plain version with only the members
 * the app calls; hits go nowhere but the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Gives out the trackers that the application sends its events through.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/** A tracker for the given tracking id. */
	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
