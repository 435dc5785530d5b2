/*
 * Starts AppsFlyer tracking with a dev key read from the application's manifest meta-data, then
 * reports logins and purchases as AppsFlyer events. initSDK takes the Application itself, while
 * the other two methods send through GameActivity.context, which must be set before they run.
 */
package com.valtavik.game;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valtavik.texaspoker.GameActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer: started with the dev key from manifest meta-data AF_DEV_KEY; reports logins and
 * purchases' revenue.
 */
public class AppFlayerWrapper {
	private static String TAG = "AppFlayerWrapper";

	public static void initSDK(Application application) {
		try {
			// Without meta-data, metaData is null and this chain throws; the catch below logs it,
			// and startTracking is never called.
			String devKey = application.getPackageManager()
					.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("AF_DEV_KEY");
			AppsFlyerLib.getInstance().startTracking(application, devKey);
		} catch (Exception e) {
			Log.e(TAG, "appsflyer data get error !");
		}
	}

	public static void setAccountLogin(String accountID) {
		// The customer id is set before the event is sent, so the login event carries it.
		AppsFlyerLib.getInstance().setCustomerUserId(accountID);
		AppsFlyerLib.getInstance().trackEvent(GameActivity.context, "af_login", new HashMap<String, Object>());
	}

	public static void onPay(float price) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", price);
		AppsFlyerLib.getInstance().trackEvent(GameActivity.context, "af_purchase", eventValue);
	}
}
