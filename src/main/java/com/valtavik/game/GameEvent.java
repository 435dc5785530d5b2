package com.valtavik.game;

import com.valtavik.texaspoker.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Sends a numbered game event to the Lua side, on the GL thread.
 */
public class GameEvent {
	public static void send(final int event) {
		GameActivity.activity.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GameEvent", String.valueOf(event));
			}
		});
	}
}
