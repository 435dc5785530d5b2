/* Stand-in for TalkingData's item reports: one log line each. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
	public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency) {
		Log.i(TalkingDataGA.TAG, "item onPurchase " + item + " " + itemNumber + " " + priceInVirtualCurrency);
	}

	public static void onUse(String item, int itemNumber) {
		Log.i(TalkingDataGA.TAG, "item onUse " + item + " " + itemNumber);
	}
}
