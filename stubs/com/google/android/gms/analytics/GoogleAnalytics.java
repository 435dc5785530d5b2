/*
 * Stand-in for Google Analytics: each report is one log line with its values.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	private static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;
	private String trackingId;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * Returns void here; in Google Analytics newTracker returns the new Tracker.
	 */
	public void newTracker(String trackingId) {
		this.trackingId = trackingId;
		Log.i(TAG, "newTracker " + trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "reportActivityStart " + activity.getLocalClassName() + " tracker " + trackingId);
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "reportActivityStop " + activity.getLocalClassName() + " tracker " + trackingId);
	}
}
