/*
 * Keeps one pending Lua payment callback id and reports each purchase outcome to it as JSON with
 * result and msg fields. Every onPurchase method posts to the GL thread, calls the callback with
 * its own result code and then releases it. The result codes are the strings "0" through "5".
 */
package com.valtavik.payment;

import android.util.Log;

import com.valtavik.texaspoker.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class paymentBase {
	
	/**
	 * Result codes are sent to Lua as strings inside the result field.
	 */
	private static final String pay_success = "0";
	private static final String pay_failure = "1";
	private static final String pay_cancel = "2";
	private static final String pay_tokenInVaild = "3";
	private static final String pay_loginInVaild = "4";
	private static final String pay_processing = "5";
	
    /**
     * A single id is shared by every purchase, so a new setFuncID replaces any callback still
     * waiting for a result.
     */
    private static int paycallbackFuncId = 0;
    protected static void setFuncID(int funcid) {
    	paycallbackFuncId = funcid;
    }
    
    public static void onPurchaseSuccess(final String msg) {
    	GameActivity.activity.runOnGLThread(new Runnable()
        {
        	public void run()
        	{
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paycallbackFuncId, getResult(pay_success, msg));
	        	// Released after one call but not reset, so a second outcome would go to the id
	        	// that was already released.
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(paycallbackFuncId);
        	}
        });
    }
    
    public static void onPurchaseCancel(final String msg) {
    	GameActivity.activity.runOnGLThread(new Runnable()
        {
        	public void run()
        	{
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paycallbackFuncId, getResult(pay_cancel, msg));
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(paycallbackFuncId);
        	}
        });
    }
    
    public static void onPurchaseFailed(final String msg) {
    	GameActivity.activity.runOnGLThread(new Runnable()
        {
        	public void run()
        	{
	        	// The failure result always carries "fail" as its message and ignores msg.
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paycallbackFuncId, getResult(pay_failure, "fail"));
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(paycallbackFuncId);
        	}
        });
    }
    
    public static void onPurchaseTokenInvaild(final String msg) {
    	GameActivity.activity.runOnGLThread(new Runnable()
        {
        	public void run()
        	{
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paycallbackFuncId, getResult(pay_tokenInVaild, msg));
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(paycallbackFuncId);
        	}
        });
    }
    
    public static void onPurchaseLoginInvaild(final String msg) {
    	GameActivity.activity.runOnGLThread(new Runnable()
        {
        	public void run()
        	{
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paycallbackFuncId, getResult(pay_loginInVaild, msg));
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(paycallbackFuncId);
        	}
        });
    }

    public static void onPurchaseProcessing(final String msg) {
    	GameActivity.activity.runOnGLThread(new Runnable()
        {
        	public void run()
        	{
	        	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paycallbackFuncId, getResult(pay_processing, msg));
	        	Cocos2dxLuaJavaBridge.releaseLuaFunction(paycallbackFuncId);
        	}
        });
    }

    public static String getResult(String type, String msg) {
    	// 格式化数据返回lua
    	final JSONObject param = new JSONObject();
    	try {
    		param.put("result", type);
    		param.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String retString = param.toString();
    	Log.e("paymentBase", "====getResult====" + retString);
    	return retString;
    }
}
