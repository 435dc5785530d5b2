package com.valtavik.game;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Sends WeChat's pending message, and takes WeChat's replies (routed here as
 * .wxapi.WXEntryActivity) to WeChat.onResp.
 */
public class WeChatSendActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeChat.sendMessage();
		WeChat.getApi().handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		WeChat.onResp(resp);
	}
}
