/*
 * Feeds Facebook login replies to the app, through the activity's result path and through
 * LoginBase directly. It then checks the JSON that each funcId receives in Lua. A success carries
 * uid and token, with name "", sex 2 and avatar "1", and the function is released afterwards.
 */
package com.valtavik.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.valtavik.AppTest;
import com.valtavik.texaspoker.GameActivity;

import java.util.List;

import org.junit.Test;

public class FacebookTest extends AppTest {
	@Test
	public void facebookRepliesReachLua() throws Exception {
		GameActivity activity = launch();
		LoginBase.setFuncId(31);
		// The reply is delivered as an activity result under the SDK's login request code, as the
		// login screen would send it.
		shadowOf(activity).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "FBTOKEN").putExtra("user_id", "FBUID"));
		List<String> lua = lua();
		assertTrue(lua.contains("function 31: {\"result\":\"success\",\"uid\":\"FBUID\",\"token\":\"FBTOKEN\","
				+ "\"name\":\"\",\"sex\":2,\"avatar\":\"1\"}"));
		assertTrue(lua.contains("release 31"));

		LoginBase.setFuncId(32);
		shadowOf(activity).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		lua();
		LoginBase.setFuncId(33);
		shadowOf(activity).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("error", "network"));
		lua = lua();
		assertTrue(lua.contains("function 32: {\"result\":\"cancel\"}"));
		assertTrue(lua.contains("function 33: {\"result\":\"fail\"}"));
	}

	@Test
	public void loginNeedsATokenOrUidAndATokenAloneIsSentAsUid() throws Exception {
		launch();
		// A null token with an empty uid gives fail. With token T alone, the reply sends T as uid
		// and has no token field.
		LoginBase.setToken(null);
		LoginBase.setUID("");
		LoginBase.setFuncId(41);
		LoginBase.callbackHandle(LoginBase.T_LOGINOK);
		lua();
		LoginBase.setToken("T");
		LoginBase.setFuncId(42);
		LoginBase.callbackHandle(LoginBase.T_LOGINOK);
		List<String> lua = lua();
		assertTrue(lua.contains("function 41: {\"result\":\"fail\"}"));
		assertTrue(lua.contains("function 42: {\"result\":\"success\",\"uid\":\"T\",\"name\":\"\",\"sex\":2,\"avatar\":\"1\"}"));
	}
}
