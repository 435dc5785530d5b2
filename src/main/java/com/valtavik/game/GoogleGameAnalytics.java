/*
 * Creates a Google Analytics tracker from manifest meta-data, using GameActivity.context, which
 * must already be set.
 */
package com.valtavik.game;

import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.valtavik.texaspoker.GameActivity;

/**
 * Google Analytics set-up; the tracking id comes from manifest meta-data GA_TRACKING_ID.
 */
public class GoogleGameAnalytics {
	private static String TAG = "GoogleGameAnalytics";

	public static void init() {
		try {
			// Without meta-data, metaData is null and this throws; the catch logs it, and no
			// tracker is made.
			String trackingID = GameActivity.context.getPackageManager()
					.getApplicationInfo(GameActivity.context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("GA_TRACKING_ID");
			GoogleAnalytics.getInstance(GameActivity.context).newTracker(trackingID);
		} catch (Exception e) {
			Log.e(TAG, "google analytics data get error !");
		}
	}
}
