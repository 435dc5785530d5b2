/*
 * Holds one third-party account's details in static fields and reports login and share outcomes to
 * a Lua function. A login sets the fields through the setters and setFuncId records the Lua
 * callback. callbackHandle builds a JSON object with "result", plus the account details for a
 * successful login, and callBackToLua delivers it on the GL thread. With isImmRealseFuncId true
 * the callback is released after its first call; otherwise it stays registered until realseFuncId.
 */
package com.valtavik.game;

import android.util.Log;

import com.valtavik.texaspoker.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBase {
	// 第三方账号信息
	static String _uid = "";   	//第三方ID
	static String _name = "";  	//第三方名
	static int _sex = 0x0002;	//第三方性别
	static String _avatar = "1";//第三方头像URL
	static String _token = null;
	/**
	 * Lua function handle; 0 means none is registered, and it is set back to 0 after each release.
	 */
	private static int luaFuncId = 0;
	protected static boolean isImmRealseFuncId = true;
	
	// 回调类型
	protected final static int T_LOGINOK = 0;
	protected final static int T_FAIL = 1;
	protected final static int T_CANCEL = 2;
	protected final static int T_CHANGEUSER = 3;
	protected final static int T_SHAREOK = 4;
	
	// 获取/设置:第三方token
	public static String getToken(){
		return _token;
	}
	public static void setToken(final String s){
		_token = s;
	}
	
	// 第三方token是否有效
	protected static Boolean isVaildToken()
	{
		Boolean ret = true;
		if(_token == null || _token.isEmpty())
			ret = false;
					
		return ret;
	}
	
	// 获取/设置:第三ID
	public static String getUID(){
		return _uid;
	}
	public static void setUID(final String s){
		_uid = s;
	}
	
	// 第三方ID是否有效
	protected static Boolean isVaildUID()
	{
		Boolean ret = true;
		if(_uid == null || _uid.isEmpty())
			ret = false;
					
		return ret;
	}
	
	// 获取/设置:用户名
	public static String getName(){
		return _name;
	}
	public static void setName(final String s){
		_name = s;
	}
	
	// 获取/设置:性别
	public static int getSex(){
		return _sex;
	}
	public static void setSex(final int s){
		_sex = s;
	}
	
	// 获取/设置:头像URL
	public static String getAvatarURL(){
		return _avatar;
	}
	public static void setAvatarURL(final String s){
		_avatar = s;
	}

	// 获取/设置:FUNCID
	public static void setFuncId(final int id)
	{
		luaFuncId = id;
	}
	
	public static int getFuncId()
	{
		return luaFuncId;
	}
	// 回调lua代码(通过handler函数)
	protected static void callbackHandle(final int type){
		
		JSONObject param = new JSONObject();
		String result = "";
		switch(type)
		{
		case LoginBase.T_LOGINOK:
			result = "success";
			// A login success is reported as "fail" unless at least one of token and UID is
			// non-empty.
			if (LoginBase.isVaildToken() || LoginBase.isVaildUID())
			{
			}
			else 
			    result = "fail";
			break;
		case LoginBase.T_FAIL:
			result = "fail";
			break;
		case LoginBase.T_CANCEL:
			result = "cancel";
			break;
		case LoginBase.T_CHANGEUSER:
			result = "changeUser";
			break;
		case LoginBase.T_SHAREOK:
			result = "success";
			break;
		// An unknown type sends an empty result with no account fields.
		default:
			break;
		}//end switch
		
		try {
			param.put("result", result);

			if(result == "success" && type == LoginBase.T_LOGINOK)
			{
				if (LoginBase.isVaildUID() && LoginBase.isVaildToken()) {
					param.put("uid", LoginBase.getUID());
					param.put("token", LoginBase.getToken());
				} else if (LoginBase.isVaildUID()) {
					param.put("uid", LoginBase.getUID());
				} else if (LoginBase.isVaildToken()) {
					param.put("uid", LoginBase.getToken());
				}

				param.put("name", LoginBase.getName());
				param.put("sex", LoginBase.getSex());
				param.put("avatar", LoginBase.getAvatarURL());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("LoginBase", "====callbackHandle====" + param.toString());
		
		callBackToLua(param);
	}//end callbackHandle
	
	protected static void callBackToLua(final JSONObject param){
		// luaFuncId is read when the task runs on the GL thread, not when it is queued, so a
		// setFuncId in between redirects this result.
		GameActivity.activity.runOnGLThread(new Runnable() {				
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId, param.toString());
				if(isImmRealseFuncId)
				{
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
					luaFuncId = 0;
				}
			}
		});		
	}
	
	/**
	 * Acts only when callbacks are kept after use; the check for a positive handle skips the
	 * release when none is registered.
	 */
	protected static void realseFuncId()
	{
		if( !isImmRealseFuncId)
		{
			GameActivity.activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if(luaFuncId>0)
					{
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
						luaFuncId = 0;
					}
				}
			});		
		}
	}
}
