/*
 * initFaceBook starts the SDK and registers one callback on a new callback manager. After that,
 * the login screen's activity results must be passed to onActivityResult, which hands them to the
 * manager. The manager then calls onSuccess, onCancel or onError. Each outcome answers Lua through
 * LoginBase.callbackHandle.
 */
package com.valtavik.game;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valtavik.texaspoker.GameActivity;

/**
 * Facebook login: the SDK's login replies come back as activity results, through the callback
 * manager, and are answered to Lua with LoginBase's callbackHandle.
 */
public class Facebook extends LoginBase {
	private static final String TAG = "Facebook";
	private static CallbackManager callbackManager;

	public static void initFaceBook() {
		FacebookSdk.sdkInitialize(GameActivity.context);
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				// Token and user id are stored before callbackHandle runs, so the success reply
				// can include them.
				setToken(result.getAccessToken().getToken());
				setUID(result.getAccessToken().getUserId());
				callbackHandle(T_LOGINOK);
			}

			@Override
			public void onCancel() {
				callbackHandle(T_CANCEL);
			}

			@Override
			public void onError(FacebookException error) {
				Log.e(TAG, "login error: " + error.getMessage());
				callbackHandle(T_FAIL);
			}
		});
	}

	/**
	 * Throws NullPointerException if initFaceBook has not run, because callbackManager is still
	 * null.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
