/*
 * Stand-in for the Facebook SDK (a sign-in service): set-up reads the app id from the manifest's
 * meta-data and logs it.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {
	private static String applicationId;

	public static synchronized void sdkInitialize(Context context) {
		try {
			applicationId = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("com.facebook.sdk.ApplicationId");
		} catch (PackageManager.NameNotFoundException e) {
			applicationId = null;
		}
		Log.i("FacebookSdk", "sdkInitialize applicationId " + applicationId);
	}
}
