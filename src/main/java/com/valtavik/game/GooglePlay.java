/*
 * initSDK binds Play's billing service, but the binder arrives later in onServiceConnected. Until
 * then service is null, and purchaseSku and consumeSku fail at once through Payment. A purchase
 * asks the service for a buy intent and starts it with RequestCode. The reply must be passed to
 * handleActivityResult, which stores the receipt and signature in Payment before reporting
 * success. consumeSku later takes the purchase token from that stored receipt. onDestroy unbinds
 * and drops the service.
 */
package com.valtavik.game;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.valtavik.payment.Payment;
import com.valtavik.texaspoker.GameActivity;

import org.json.JSONObject;

/**
 * Google Play in-app billing (API 3): buys through Play's billing service and the buy intent it
 * gives, reads Play's reply in handleActivityResult and consumes the last purchase.
 */
public class GooglePlay {
	private static final String TAG = "GooglePlay";
	public static final int RequestCode = 10001;
	private static final int API_VERSION = 3;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static IInAppBillingService service;
	private static boolean bound = false;

	/**
	 * One shared object, because unbindService must be given the same connection that was bound.
	 */
	private static ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IInAppBillingService.Stub.asInterface(binder);
			Log.i(TAG, "billing service connected: " + (service != null));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public static void initSDK() {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Since Android 5, bindService rejects implicit service intents, so the Play Store package
		// is named.
		intent.setPackage("com.android.vending");
		bound = GameActivity.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "initSDK, binding billing service: " + bound);
	}

	public static void purchaseSku(String sku, String payload) {
		if (service != null) {
			try {
				Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, GameActivity.context.getPackageName(), sku, "inapp", payload);
				// A non-zero response code, any exception or a missing service all end in the
				// failure report below.
				if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					GameActivity.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RequestCode, new Intent(), 0, 0, 0);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG, "purchase failed: " + sku);
		Payment.onPurchaseFailed(sku);
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RequestCode) {
			return;
		}
		// Checked first, so a cancelled flow is reported as a cancel whatever data holds.
		if (resultCode == Activity.RESULT_CANCELED) {
			Payment.onPurchaseCancel("cancel");
			return;
		}
		// A missing RESPONSE_CODE extra counts as OK. A null data gives -1, which fails below as
		// "response -1".
		int responseCode = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK
				&& purchaseData != null && dataSignature != null) {
			Payment.setLastPaymentRepcipt(purchaseData);
			Payment.setExtraPaymentData(dataSignature);
			Payment.onPurchaseSuccess(purchaseData);
		} else {
			Payment.onPurchaseFailed("response " + responseCode);
		}
	}

	public static void consumeSku() {
		String receipt = Payment.getLastPaymentRepcipt();
		// receipt is the INAPP_PURCHASE_DATA JSON stored by handleActivityResult. Without it, or
		// without a service, consumption fails.
		if (service != null && receipt != null) {
			try {
				String token = new JSONObject(receipt).getString("purchaseToken");
				if (service.consumePurchase(API_VERSION, GameActivity.context.getPackageName(), token) == BILLING_RESPONSE_RESULT_OK) {
					Payment.onPurchaseSuccess(token);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Payment.onPurchaseFailed("consume");
	}

	public static void onDestroy() {
		if (bound) {
			GameActivity.context.unbindService(connection);
			bound = false;
		}
		service = null;
	}
}
