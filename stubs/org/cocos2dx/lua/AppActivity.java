/*
 * Stand-in for the cocos2d-x engine's Lua activity (the engine and its GL thread are not part of
 * this repository): runOnGLThread runs on the main thread's looper, and loadCocosInit logs that
 * the runtime started and shows a plain view in place of the game's scene.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

public class AppActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void loadCocosInit() {
		Log.i("cocos2d-x", "Lua runtime started");
		TextView view = new TextView(this);
		view.setText("cocos2d-x runtime");
		setContentView(view);
	}
}
