/*
 * Thin wrapper over TalkingDataAppCpa. initSDK reads TDCPA_APP_ID and TDCPA_CHANNEL_ID from the
 * application's manifest meta-data and initialises the library. onRegister and onLogin pass the
 * account through, and onPay turns a JSON product description into an order id and an amount in
 * hundredths.
 */
package com.valtavik.game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingDataAdTracking {

	protected static String TAG = "TalkingDataAdTracking";

	public static void onRegister(final String account_name) {
		TalkingDataAppCpa.onRegister(account_name);
	}

	public static void onLogin(final String accountId) {
		TalkingDataAppCpa.onLogin(accountId);

	}

	public static void onPay(final String accountId, final String productInfo, final String paymentType) {
		try {
			JSONObject paramsObj = new JSONObject(productInfo);
			// 订单id
			String purchaseid = paramsObj.getString("user_id") + paramsObj.getString("time");
			double total = paramsObj.optDouble("item_price", 0);
			Log.i(TAG, "accountId " + accountId + "\n" + productInfo + "paymentType  " + paymentType + "\norderId  "
					+ purchaseid);
			// The amount is sent in hundredths, rounded: item_price 6.99 gives 699, and a missing
			// item_price gives 0.
			TalkingDataAppCpa.onPay(accountId, purchaseid, (int) Math.round(total * 100), "CNY", paymentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void initSDK(final Context context) {
		try {
			String adtrackingAppID = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("TDCPA_APP_ID");
			String adtrackingChannelID = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("TDCPA_CHANNEL_ID");

			Log.e(TAG, adtrackingAppID);
			Log.e(TAG, adtrackingChannelID);
			TalkingDataAppCpa.init(context, adtrackingAppID, adtrackingChannelID);

		} catch (Exception e) {
			Log.e(TAG, "talkingData data get error !");
		}
	}

}
