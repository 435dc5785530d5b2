/*
 * Checks what StatisticalData, TalkingDataGameAnalytics, MobClick and Tongdun pass to their SDKs,
 * by reading each SDK's log tag after the app is launched.
 */
package com.valtavik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.valtavik.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTest {
	private static final String PURCHASE = "{\"item_name\":\"chips_60\",\"user_id\":\"123\",\"time\":\"456\",\"account_id\":\"A1\","
			+ "\"payType\":\"card\",\"price\":5.99,\"amount\":60,\"item_price\":5.99}";

	@Test
	public void purchasesLoginsAndGameReportsReachTheirSdks() throws Exception {
		launch();
		ShadowLog.clear();
		// Without payType the purchase reaches no SDK, so none of the three tags may log anything.
		StatisticalData.reportPurchaseEvent(PURCHASE.replace("\"payType\":\"card\",", ""));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.tag.matches("TalkingDataGA|TalkingDataAppCpa|AppsFlyerLib")));

		StatisticalData.reportPurchaseEvent(PURCHASE);
		// The expected order id 123456 is user_id 123 followed by time 456. The CPA amount 599 is
		// the price 5.99 times 100.
		assertEquals(List.of("onChargeRequest 123456 chips_60 5.99 USD 60.0 card", "onChargeSuccess 123456"), log("TalkingDataGA"));
		assertEquals(List.of("onPay A1 123456 599 CNY card"), log("TalkingDataAppCpa"));
		assertTrue(ran("AppsFlyerLib", "trackEvent af_purchase {af_revenue=5.99}"));

		ShadowLog.clear();
		StatisticalData.reportAccountLogin("{\"account_id\":\"A1\",\"account_name\":\"Ann\",\"login_type\":2,\"level\":5,\"sex\":1}");
		// login_type 2 and sex 1 are expected as SINA_WEIBO and FEMALE. Below, login_type 1 and
		// sex 3 are expected as ANONYMOUS and UNKNOW.
		assertTrue(ran("TalkingDataGA", "account A1 name Ann type SINA_WEIBO level 5 gender FEMALE"));
		StatisticalData.reportAccountLogin("{\"account_id\":\"B2\",\"account_name\":\"Bo\",\"login_type\":1,\"level\":2,\"sex\":3}");
		assertTrue(ran("TalkingDataGA", "account B2 name Bo type ANONYMOUS level 2 gender UNKNOW"));
		assertEquals(List.of("onRegister A1", "onLogin A1", "onRegister B2", "onLogin B2"), log("TalkingDataAppCpa"));
		// The customer user id is the last login's account, B2.
		assertTrue(ran("AppsFlyerLib", "trackEvent af_login {} customerUserId B2"));

		ShadowLog.clear();
		StatisticalData.reportBanTrack("{\"followType\":3}");
		TalkingDataGameAnalytics.reportMissonStart("{\"misson_id\":\"m1\"}");
		TalkingDataGameAnalytics.reportMissonFail("{\"misson_id\":\"m1\"}");
		TalkingDataGameAnalytics.reportMissonFail("{\"misson_id\":\"m1\",\"cause\":\"bust\"}");
		TalkingDataGameAnalytics.reportUseItem("{\"item_id\":\"kick\",\"num\":2}");
		// The mission failure without a cause is expected to log nothing, so only the one with
		// cause bust appears.
		assertEquals(List.of("onEvent ban_track_friend {ban_type=3}", "mission onBegin m1", "mission onFailed m1 bust",
				"item onUse kick 2"), log("TalkingDataGA"));
	}

	@Test
	public void umengEventsTakeALabelTwoAttributesOrACount() throws Exception {
		launch();
		MobClick.logEvent("{\"event\":\"sit\",\"label\":\"vip\"}");
		MobClick.logEvent("{\"event\":\"win\",\"accNum\":2,\"attr1\":\"room\",\"val1\":\"7\",\"attr2\":\"pot\",\"val2\":\"90\"}");
		MobClick.logEvent("{\"event\":\"fold\",\"attr1\":\"room\"}");
		MobClick.logEvent("not json");
		// A label gives a labelled event with count 0, and two attribute pairs give a map. A lone
		// attr1 falls back to count 0, and text that is not JSON logs nothing.
		assertEquals(List.of("onEvent sit label vip count 0", "onEvent win {pot=90, room=7}",
				"onEvent fold count 0"), log("MobclickAgent"));
	}

	@Test
	public void tongdunGivesTheDevicesBlackBox() throws Exception {
		launch();
		String box = new String(Base64.decode(Tongdun.getPhoneInfo(), Base64.NO_WRAP));
		assertTrue(box, box.startsWith("production|") && box.endsWith("|com.valtavik.texaspoker.en"));
	}
}
