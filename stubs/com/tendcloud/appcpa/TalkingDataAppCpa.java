/* Stand-in for TalkingData's ad tracking SDK: each report is one log line with its values. */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {
	private static final String TAG = "TalkingDataAppCpa";

	public static void init(Context context, String appId, String channelId) {
		Log.i(TAG, "init " + appId + " " + channelId);
	}

	public static void onRegister(String accountId) {
		Log.i(TAG, "onRegister " + accountId);
	}

	public static void onLogin(String accountId) {
		Log.i(TAG, "onLogin " + accountId);
	}

	public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType) {
		Log.i(TAG, "onPay " + accountId + " " + orderId + " " + amount + " " + currencyType + " " + payType);
	}
}
