/*
 * Stand-in for the Facebook SDK's login manager: reads the login reply that comes back for the
 * SDK's login request code (cancelled, an access token with its user id, or an error) and calls
 * the registered callback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
	public static final int LOGIN_REQUEST_CODE = 0xface;
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_ERROR = "error";

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
				if (resultCode == Activity.RESULT_CANCELED && (data == null || !data.hasExtra(EXTRA_ERROR))) {
					callback.onCancel();
				} else if (resultCode == Activity.RESULT_OK && token != null) {
					callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra(EXTRA_USER_ID))));
				} else {
					callback.onError(new FacebookException(data == null ? "no reply" : data.getStringExtra(EXTRA_ERROR)));
				}
				return true;
			}
		});
	}
}
