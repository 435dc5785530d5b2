/*
 * Forwards one analytics event to MobclickAgent from a JSON string that must hold "event". A
 * "label" key sends the labelled form with accNum, which defaults to 0. Otherwise both attr/val
 * pairs send a two-entry map, and any other shape sends event and accNum. Malformed JSON or a
 * missing "event" only prints the stack trace.
 */
package com.valtavik.game;

import android.util.Log;

import com.valtavik.texaspoker.GameActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MobClick {
	public static void logEvent(final String params) {
		try {
		    JSONObject paramsObj = new JSONObject(params);
		    String event = paramsObj.getString("event");
		    int accNum = 0;
		    Log.e("====MobClick====", paramsObj.toString());
		    if(paramsObj.has("accNum")) {
		    	accNum = paramsObj.getInt("accNum");
		    }
		    
		    if(paramsObj.has("label")) {
				String label = paramsObj.getString("label");
				MobclickAgent.onEvent(GameActivity.activity,event, label, accNum);
		    } else {
		    	//参数化
		    	if(paramsObj.has("attr1") && paramsObj.has("val1") && paramsObj.has("attr2") && paramsObj.has("val2")) {
		    		HashMap<String, String> par = new HashMap<String, String>();
		    		// If attr1 and attr2 are equal, the second put replaces the first and the map
		    		// has one entry.
		    		par.put(paramsObj.getString("attr1"), paramsObj.getString("val1"));
		    		par.put(paramsObj.getString("attr2"), paramsObj.getString("val2"));
					MobclickAgent.onEvent(GameActivity.activity, event, par);
		    	} else {
					MobclickAgent.onEvent(GameActivity.activity,event, accNum);
		    	}
		    } 
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
