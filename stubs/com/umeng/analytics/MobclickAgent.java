/* Stand-in for Umeng's analytics SDK: each event is one log line with its values. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i(TAG, "onEvent " + eventId + " label " + label + " count " + count);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.i(TAG, "onEvent " + eventId + " " + attributes);
	}

	public static void onEvent(Context context, String eventId, int count) {
		Log.i(TAG, "onEvent " + eventId + " count " + count);
	}
}
