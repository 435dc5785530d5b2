/*
 * Tests Payment's Google Play path. With no billing service bound, a purchase fails. With a bound
 * in-test service, a purchase, a cancel and a consume run through GooglePlay and answer the Lua
 * function ids given to Payment. Lua sees the result codes "0" for success, "1" for fail and "2"
 * for cancel.
 */
package com.valtavik.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.valtavik.AppTest;
import com.valtavik.game.GooglePlay;
import com.valtavik.texaspoker.GameActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PaymentTest extends AppTest {
	/** The test's own Play billing service, which sells and consumes. */
	static class PaidService extends IInAppBillingService.Stub {
		String sku;
		String consumed;

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			this.sku = sku;
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed = purchaseToken;
			return 0;
		}
	}

	@Test
	public void withoutPlayStoreAPurchaseFails() throws Exception {
		launch();
		Payment.pay("chips_100", 5, "payload");
		// Nothing answers bindService here, so service stays null and purchaseSku fails at once.
		assertTrue(lua().contains("function 5: {\"result\":\"1\",\"msg\":\"fail\"}"));
	}

	@Test
	public void paidPurchaseIsKeptCancelAnswersAndConsumeUsesItsToken() throws Exception {
		PaidService service = new PaidService();
		// Registered before launch, so the billing binding made at start-up connects to this
		// service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "BillingService"), service);
		GameActivity activity = launch();
		Payment.pay("chips_100", 5, "payload");
		lua();
		assertEquals("chips_100", service.sku);
		assertEquals(GooglePlay.RequestCode, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		String purchase = "{\"productId\":\"chips_100\",\"purchaseToken\":\"token-1\"}";
		shadowOf(activity).callOnActivityResult(GooglePlay.RequestCode, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		List<String> lua = lua();
		// The success answer comes second to last among the Lua messages, not last. Its msg is the
		// escaped purchase JSON.
		assertTrue(lua.get(lua.size() - 2).startsWith("function 5: {\"result\":\"0\",\"msg\":\"{\\\"productId"));
		assertEquals(purchase, Payment.getLastPaymentRepcipt());
		assertEquals("sig", Payment.getExtraPaymentData());

		Payment.pay("chips_100", 6, "payload");
		shadowOf(activity).callOnActivityResult(GooglePlay.RequestCode, Activity.RESULT_CANCELED, null);
		assertTrue(lua().contains("function 6: {\"result\":\"2\",\"msg\":\"cancel\"}"));
		int answers = lua().size();
		// GooglePlay ignores a result under another request code, so Lua gets no new answer.
		shadowOf(activity).callOnActivityResult(GameActivity.IntentRequestPhotoLibrary, Activity.RESULT_CANCELED, null);
		assertEquals(answers, lua().size());

		Payment.consumeGooglePlaySku(7);
		// Consume reads purchaseToken from the receipt kept by the earlier purchase.
		assertTrue(lua().contains("function 7: {\"result\":\"0\",\"msg\":\"token-1\"}"));
		assertEquals("token-1", service.consumed);
	}
}
