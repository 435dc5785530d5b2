/*
 * Stand-in for the WeChat SDK (a sign-in and share service; the WeChat app is not here): requests
 * go to WeChat's app (com.tencent.mm) when it is installed, and WeChat's replies are read from the
 * intent that WeChat starts the app's entry activity with.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * appId and checkSignature are ignored here; the WeChat SDK uses them to name the app and
	 * verify WeChat's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Only logs; the WeChat SDK registers the id with WeChat.
				Log.i("WXAPI", "registerApp " + id);
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Intent intent = new Intent().setPackage(WECHAT_PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("_wxapi_command_type", req.getType())
						.putExtra("_wxapi_basereq_transaction", req.transaction)
						.putExtra("_mmessage_appPackage", context.getPackageName());
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey("_wxapi_command_type")) {
					return false;
				}
				BaseResp resp;
				switch (extras.getInt("_wxapi_command_type")) {
				case ConstantsAPI.COMMAND_SENDAUTH:
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = extras.getString("_wxapi_sendauth_resp_token");
					auth.state = extras.getString("_wxapi_sendauth_resp_state");
					resp = auth;
					break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
					resp = new SendMessageToWX.Resp();
					break;
				default:
					return false;
				}
				resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
