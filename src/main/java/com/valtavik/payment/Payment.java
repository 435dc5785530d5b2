/*
 * Lets Lua start Google Play purchases and consumption. pay and consumeGooglePlaySku first store
 * the Lua callback id in paymentBase, then post the GooglePlay call to the activity's handler.
 * Results reach Lua later through paymentBase's onPurchase methods. The class also keeps the last
 * receipt and extra data strings, and forwards activity results and destroy to GooglePlay.
 */
package com.valtavik.payment;

import android.content.Intent;
import android.util.Log;

import com.valtavik.game.GooglePlay;
import com.valtavik.texaspoker.GameActivity;

public abstract class Payment extends paymentBase {
	private static final String TAG = "Payment";
	
	private static String lastPaymentRepcipt;
	
	private static String extraPaymentData;

	public static void init() {
		Log.e(TAG, "IApp init");
		GooglePlay.initSDK();
	}

	// Create a runnable and post it to the activity's handler
	public static void pay(final String itemName, int callBackId, final String payload){
		// The callback id is set before the purchase is posted, so any result reported afterwards
		// goes to this callback.
		setFuncID(callBackId);
		GameActivity.activity.getHandler().post(new Runnable() {
	    	@Override
			public void run() {
				doPay(itemName, payload);
			}
	    });
	}
	
	/**
	 * Calls GooglePlay on the current thread without registering a callback; pay is the path that
	 * does both.
	 */
	public static void doPay(String itemName, String payload) {
		Log.e(TAG, "====payFromGooglePlay:==== " + itemName);
		GooglePlay.purchaseSku(itemName, payload);
	}
	
	/** 消耗Sku, 同时设置lua传递过来的Id */
	public static void consumeGooglePlaySku(int callBackId) {
    	Log.e(TAG, "====consumeGooglePlaySku====");
		setFuncID(callBackId);
		GameActivity.activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				GooglePlay.consumeSku();
			}
		});
	}
	
	// GooglePlay Extra
	public static void setLastPaymentRepcipt(String paymentReceipt) {
		lastPaymentRepcipt = paymentReceipt;
	}

	public static String getLastPaymentRepcipt() {
		return lastPaymentRepcipt;
	}

	public static void setExtraPaymentData(String extraData) {
		extraPaymentData = extraData;
	}

	public static String getExtraPaymentData() {
		return extraPaymentData;
	}
	
	/** 调用Google Play支付，处理回调 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data){
		// Passes on the activity result so that GooglePlay can complete its purchase flow.
		GooglePlay.handleActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		GooglePlay.onDestroy();
	}
}
