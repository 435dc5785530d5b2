/*
 * Shared base for the app tests. launch drives GameActivity through create, start and resume,
 * keeps the controller and waits for start-up. log, ran and lua read the messages Robolectric's
 * ShadowLog captured, so tests assert on what each SDK or the engine bridge logged.
 */
package com.valtavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtavik.texaspoker.GameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launches GameActivity as Android does and reads what the stand-ins logged. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ActivityController<GameActivity> controller;

	protected static GameActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		GameActivity activity = controller.get();
		// Polls up to 200 times at 20 ms, about 4 seconds, until the engine logs "started" or the
		// activity's handler holds a message 0.
		for (int i = 0; i < 200 && !ran("cocos2d-x", "started") && !activity.getHandler().hasMessages(0); i++) {
			Thread.sleep(20);
		}
		idle(Duration.ofSeconds(2));
		return activity;
	}

	protected static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The messages logged under tag. */
	protected static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected static boolean ran(String tag, String part) {
		for (String message : log(tag)) {
			if (message.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** What Lua received, through the engine bridge. */
	protected static List<String> lua() {
		// Runs the work queued on the main looper first, so answers posted there are already
		// logged.
		shadowOf(Looper.getMainLooper()).idle();
		return log("Cocos2dxLuaJavaBridge");
	}
}
