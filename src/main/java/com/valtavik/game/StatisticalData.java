/*
 * Static entry points that each take a params string. Six of them pass it unchanged to the
 * matching TalkingDataGameAnalytics method, which parses it as JSON: reportPurchaseEvent,
 * reportAccountLogin, reportPurchaseItem, reportUseKickCard, reportChangeDealer and
 * reportBanTrack. reportUseItem does nothing, and every other method only logs its own name and
 * ignores params.
 */
package com.valtavik.game;

import android.util.Log;

public class StatisticalData {
	public static void initSDK(final String params) {
		Log.i("StatisticalData", "initSDK");
	}

	public static void reportPurchaseEvent(final String params) {
		TalkingDataGameAnalytics.reportPurchaseEvent(params);
	}

	public static void reportAccountLogin(final String params) {
		TalkingDataGameAnalytics.reportAccountLogin(params);

	}

	public static void reportConverted(final String params) {
		Log.i("StatisticalData", "reportConverted");
	}

	/**
	 * Only logs; params is neither parsed nor passed on, unlike the six forwarding methods.
	 */
	public static void reportMissonStart(final String params) {
		Log.i("StatisticalData", "reportMissonStart");
	}

	public static void reportMissonComplete(final String params) {
		Log.i("StatisticalData", "reportMissonComplete");
	}

	public static void reportMissonFail(final String params) {
		Log.i("StatisticalData", "reportMissonFail");
	}

	public static void reportCustomEvent(final String params) {
		Log.i("StatisticalData", "reportCustomEvent");
	}

	public static void reportPurchaseItem(final String params) {
		TalkingDataGameAnalytics.reportPurchaseItem(params);
	}

	/**
	 * Empty body, so a use-item report made here has no effect.
	 */
	public static void reportUseItem(final String params) {
	}

	// 使用踢人卡
	public static void reportUseKickCard(final String params) {
		Log.i("StatisticalData", "reportUseKickCard");
		TalkingDataGameAnalytics.reportUseKickCard(params);
	}

	// 上庄 | 换庄
	public static void reportChangeDealer(final String params) {
		Log.i("StatisticalData", "reportChangeDealer");
		TalkingDataGameAnalytics.reportChangeDealer(params);
	}

	// 猎狐行为
	public static void reportBanTrack(final String params) {
		Log.i("StatisticalData", "reportBanTrack");
		TalkingDataGameAnalytics.reportBanTrack(params);
	}

	public static void logEvent1(final String params) {
		Log.i("StatisticalData", "logEvent1");
	}

	public static void logEvent2(final String params) {
		Log.i("StatisticalData", "logEvent2");
	}

	public static void logEvent3(final String params) {
		Log.i("StatisticalData", "logEvent3");
	}

	public static void beginLogPage(final String params) {
		Log.i("StatisticalData", "beginLogPage");
	}

	public static void endLogPage(final String params) {
		Log.i("StatisticalData", "endLogPage");
	}

}
