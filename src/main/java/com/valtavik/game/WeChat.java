/*
 * Connects the Lua game code to the WeChat SDK for login and link sharing, and reports every
 * outcome to one stored Lua callback id. registerApp must run first, because it creates api_,
 * which the other methods use. Sharing builds a request and keeps it in message_ until sendMessage
 * sends it. Login reuses a cached token from SharedPreferences when one is present, and otherwise
 * asks WeChat for authorization. onResp then receives a code, sendGetToken trades it for a token
 * on a background thread, and sendGetUserInfo fetches the profile, saves the auth info and returns
 * a JSON result to Lua.
 */
package com.valtavik.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.valtavik.texaspoker.GameActivity;
import com.valtavik.texaspoker.en.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信接口实现
 */
public class WeChat {
	
	/**
	 * Tag used by every Log call in this class.
	 */
	private static String TAG = "WeChat";
	/**
	 * AppId and AppSecreat are set only by registerApp and are read when sendGetToken builds the
	 * token URL.
	 */
	private static String AppId = null;
	private static String AppSecreat = null;
	
	/** 回调函数Id */
	private static int LuaCallBack;
	
	/** 是否成功注册微信 */
	public static boolean Inited = false;
	
	/** 登录后微信返回的数据 */
	private static String code_ = null;
	/**
	 * After loadAuthInfo or clearSaveToken these hold "" rather than null, which is why login
	 * checks both null and length.
	 */
	private static String token_ = null;
	private static String openid_ = null;

	/** token过期返回的数据 */
	private static long expires_in = 0L;
	/** 上次获取token的时间 */
	private static long timeGetToken = 0L;
	
	/** 微信的应用对象 */
	protected static IWXAPI api_ = null;
	/** 微信的信息对象 */
	protected static SendMessageToWX.Req message_ = null;
	
	/** 获取微信的应用对象 */
	public static IWXAPI getApi() {
		// Returns null until registerApp has run.
		return api_;
	}
	
	/** 向微信平台注册 */
	public static void registerApp(String appid, String appsecreat) {
		Log.d(TAG, "registerApp");
		api_ = WXAPIFactory.createWXAPI(GameActivity.activity, appid, true);
		// Inited records whether registration succeeded, but the methods here test api_ for null
		// rather than this flag.
		Inited = api_.registerApp(appid);
		AppId = appid;
		AppSecreat = appsecreat;
	}
	
	/** 分享到会话 */
	public static void shareToSession(String msg, String url, int callBack) {
		// Overwrites any earlier callback id, so only the most recent share or login can receive a
		// result.
		LuaCallBack = callBack;
		share(msg, url, SendMessageToWX.Req.WXSceneSession);
	}
	
	/** 分享到朋友圈 */
	public static void shareToTimeLine(String msg, String url, int callBack) {
		LuaCallBack = callBack;
		share(msg, url, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/** 执行分享功能 */
	public static void sendMessage() {
		// Does nothing when no share is pending, and clearing message_ afterwards means each
		// prepared request is sent only once.
		if (message_ != null) {
			api_.sendReq(message_);
			message_ = null;
		}
	}
	
	/** 分享内容到微信 */
	private static void share(String msg, String url, int scene) {
		// Without a registered API nothing is sent and no result is ever passed to the stored
		// callback.
		if (api_ != null) {
			WXMediaMessage message = new WXMediaMessage();
			message.description = msg;
			//设置分享内容图标
			Bitmap thumbBmp = BitmapFactory.decodeResource(GameActivity.activity.getResources(), R.drawable.icon);
			// decodeResource may return null, and in that case the message is shared without a
			// thumbnail.
			if (thumbBmp != null) {
				message.setThumbImage(thumbBmp);
			}
			//设置分享的网页对象
			WXWebpageObject ext = new WXWebpageObject();
			ext.webpageUrl = url;
			message.mediaObject = ext;
			//设置要分享到哪儿
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A millisecond timestamp gives each share request its own transaction string.
			req.transaction = "share" + System.currentTimeMillis();
			req.message = message;
			req.scene = scene;
			
			// The request is stored before WeChatSendActivity starts, so that it is ready when
			// sendMessage runs.
			message_ = req;
			//启动分享的Activity
			Intent intent = new Intent(GameActivity.activity, WeChatSendActivity.class);
			GameActivity.activity.startActivity(intent);
		}
	}
	
	/** 微信登录 */
	public static void login(int callBack) {
		LuaCallBack = callBack;
		//取出本地保存的授权信息
		loadAuthInfo();
		//如果有token返回则使用token获取用户信息，否则获取授权
		if (token_ != null && token_.length() > 0 && openid_ != null && openid_.length() > 0) {
			sendGetUserInfo();
		} else {
			// The authorization request is posted to the activity's handler rather than sent from
			// the calling thread.
			GameActivity.activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// onResp accepts an authorization only when this same state string comes back.
					req.state = "ydcasino";
					api_.sendReq(req);
				}
			});
		}
	}
	
	/** 微信登出 */
	public static void logout() {
		clearAuthInfo();
	}
	
	/** 判断是否安装微信 */
	public static boolean isInstalled() {
		return api_.isWXAppInstalled();
	}
	
	/** 微信回调函数 */
	public static void onResp(BaseResp resp) {
		// Authorization and share responses are told apart by command type, and any other type is
		// ignored.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			Log.e(TAG, "====onResp====" + authResp.toString() + " " + authResp.errCode);
			// A code is used only when the result is OK and the state matches, and any other
			// non-cancel result is reported as a failure.
			if (authResp.errCode == BaseResp.ErrCode.ERR_OK && authResp.state.equals("ydcasino")) {
				code_ = authResp.code;
				sendGetToken();
			} else if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				callBackOnCancel();
			} else {
				callBackOnFail();
			}
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				GameEvent.send(9);
				callBackOnSuccess();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				callBackOnCancel();
			} else {
				callBackOnFail();
			}
	    	break;
	    default:
	    	break;
		}
	}
	
	/** 保存授权信息 */
	public static void saveAuthInfo() {
		// Saving, loading and clearing all use the same preferences file name.
		SharedPreferences pref = GameActivity.context.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token_);
		editor.putString("openid", openid_);
		editor.putLong("expires_in", expires_in);
		editor.putLong("timeGetToken", timeGetToken);
		editor.commit();
	}
	
	/** 加载授权信息 */
	public static void loadAuthInfo() {
		SharedPreferences pref = GameActivity.context.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
		// The "" and 0 defaults make a missing entry behave like having no token.
		token_ = pref.getString("token",  "");
		openid_ = pref.getString("openid", "");
		expires_in = pref.getLong("expires_in", 0L);
		timeGetToken = pref.getLong("timeGetToken", 0L);
		//如果token授权时间过期，则清除本地保存的token和openid
		if (getCurSysTime() - timeGetToken > expires_in) {
			clearSaveToken();
		}
	}
	
	/** 清除授权信息 */
	public static void clearAuthInfo() {
		SharedPreferences pref = GameActivity.context.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Removes only the stored keys and leaves the in-memory fields as they are, but the next
		// login reloads them through loadAuthInfo.
		editor.clear();
		editor.commit();
	}
	
	/** 发送获取token请求 */
	public static void sendGetToken() {
		// Android refuses network requests on the main thread, so each request has its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConn = null;
				try {
					// Exchanges code_, which onResp set, for an access token using the registered
					// app id and secret.
					String link = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" 
							+ AppId + "&secret=" + AppSecreat + "&code=" + code_ + "&grant_type=authorization_code";
					URL url = new URL(link);  
					urlConn = (HttpURLConnection) url.openConnection();  
					urlConn.setConnectTimeout(5000); 
					urlConn.connect();  
					int responseCode = urlConn.getResponseCode();  
					Log.i(TAG, "get access_token responseCode: " + responseCode);
					if (responseCode == HttpURLConnection.HTTP_OK) {
			            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));  
			            // Only the first line is read, so the whole JSON reply must be on one
			            // line.
			            String result = reader.readLine();  
			            reader.close();  
			            JSONObject json = new JSONObject(result);
			            token_ = json.getString("access_token");
			            openid_ = json.getString("openid");
			            // timeGetToken is stored in seconds, in the same unit as expires_in, which
			            // loadAuthInfo compares against later.
			            expires_in = json.getLong("expires_in");
			            timeGetToken = getCurSysTime();
			            // The token is not saved yet; it is persisted only once the user-info
			            // request succeeds.
			            sendGetUserInfo();
					} else {
						callBackOnFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBackOnFail();
				} finally {
					urlConn.disconnect();
				}
			}
		}).start();
	}
	
	/** 发送获取用户信息请求 */
	public static void sendGetUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection urlConn = null;
				try {
					// token_ and openid_ come either from preferences when login found a valid
					// cache, or from sendGetToken.
					String link = "https://api.weixin.qq.com/sns/userinfo?access_token=" 
							+ token_ + "&openid=" + openid_;
					URL url = new URL(link);  
					urlConn = (HttpURLConnection) url.openConnection();  
					urlConn.setConnectTimeout(5000); 
					urlConn.connect();  
					int responseCode = urlConn.getResponseCode();  
					Log.i(TAG, "get userinfo responseCode: " + responseCode);
					if (responseCode == HttpURLConnection.HTTP_OK) {
			            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));  
			            String result = reader.readLine();  
			            reader.close();  
			            JSONObject json = new JSONObject(result);
			            Log.e(TAG, "====userInfo====" + json.toString() + "||" + json.has("errcode"));
			            // An errcode in the reply clears the cached token, so the next login goes
			            // through authorization again.
			            if (json.has("errcode")) {
			            	//============如果获取信息失败，那么可能需要重新登陆授权================//
			            	clearSaveToken();
			            	callBackOnFail();
			            	return;
			            }
			            // getString throws if unionid is absent, which leads to the failure
			            // callback.
			            String uid = json.getString("unionid");
			            String name = json.getString("nickname");
			            int sex = json.getInt("sex");
			            String avatarURL = json.getString("headimgurl");
			            if (avatarURL.length() > 2) {
				            // Replaces a trailing "/0" in the avatar URL, so that ".../abc/0"
				            // becomes ".../abc/132".
				            if (avatarURL.substring(avatarURL.length()-2).equals("/0")) {
				            	avatarURL = avatarURL.substring(0, avatarURL.length()-2) + "/132";
				            }
			            }
			            JSONObject param = new JSONObject();
			            param.put("uid", uid);
			            param.put("name", name);
			            //微信性别对应：男：1，女：2，未知：0
			            if (sex == 1) {
			            	param.put("sex",  0);
			            } else if (sex == 2) {
			            	param.put("sex",  1);
			            } else {
			            	param.put("sex", 2);
			            }
			            param.put("avatar", avatarURL);
			            param.put("result", "success");
			            // The token is saved only after a successful profile fetch, so a cached
			            // token is one that has already worked.
			            saveAuthInfo();
			            callBackToLua(param);
					} else {
						callBackOnFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBackOnFail();
				} finally {
					urlConn.disconnect();
				}
			}
		}).start();	
	}
	
	protected static void callBackOnSuccess() {
		// The success, fail and cancel helpers each send a JSON object holding only a result
		// field.
		final JSONObject param = new JSONObject();
    	try {
			param.put("result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	callBackToLua(param);
	}
	
	
	protected static void callBackOnFail() {
		final JSONObject param = new JSONObject();
    	try {
			param.put("result", "fail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	callBackToLua(param);
	}
	
	protected static void callBackOnCancel() {
		final JSONObject param = new JSONObject();
    	try {
			param.put("result", "cancel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	callBackToLua(param);
	}
	
	/** 微信调用Java的结果回调lua */
	protected static void callBackToLua(final JSONObject param) {
		Log.e(TAG, "=====param = " + param.toString());
		// The Lua call runs on the GL thread. The callback is released after one call and reset to
		// 0, so each registered callback gets a single result.
		GameActivity.activity.runOnGLThread(new Runnable(){
        	public void run(){
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(LuaCallBack, param.toString());
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(LuaCallBack);
	        	LuaCallBack = 0;
        	}});
	}
	
	/** 获取当前时间（秒） */
	private static long getCurSysTime() {
		// Converts to seconds to match the unit of expires_in.
		long curSec = System.currentTimeMillis() / 1000;
		Log.e(TAG, "====curSec " + curSec);
		return curSec;
	}
	
    //清除token和openid
    private static void clearSaveToken() {
    	// Empty strings fail login's length checks, and saveAuthInfo writes these cleared values
    	// back to preferences.
    	token_ = "";
        openid_ = "";
    	
        timeGetToken = 0L;
        expires_in = 0L;
        saveAuthInfo();
    }
}
