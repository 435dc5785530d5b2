/* Stand-in for AppsFlyer's SDK: each report is one log line with its values. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static AppsFlyerLib instance;
	private String customerUserId;

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	/**
	 * Only logs here; AppsFlyer's SDK starts sending install and session data to its servers.
	 */
	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "startTracking " + application.getPackageName() + " devKey " + devKey);
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " customerUserId " + customerUserId);
	}
}
