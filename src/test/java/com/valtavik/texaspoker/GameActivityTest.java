/*
 * Robolectric tests of GameActivity built on AppTest's helpers. On the first launch the activity
 * shows a dialog, copies resource files into the files directory, starts the cocos2d-x runtime
 * about two seconds later, closes the dialog and leaves a log line under each of seven SDK tags. A
 * later launch starts at once without copying. Other tests cover the volume and back keys,
 * analytics on resume and pause, one result per request, and the channel values.
 */
package com.valtavik.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.valtavik.AppTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class GameActivityTest extends AppTest {
	@Test
	public void firstLaunchCopiesResourcesThenStartsRuntimeAndLaterLaunchStartsAtOnce() throws Exception {
		GameActivity first = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		File files = first.getFilesDir();
		// Waits up to 200 × 20 ms, 4 s, for message 0 on the activity's handler before checking
		// the copied files.
		for (int i = 0; i < 200 && !first.getHandler().hasMessages(0); i++) {
			Thread.sleep(20);
		}
		assertEquals("placeholder resource pack\n", Files.readString(new File(files, "res.dat").toPath()));
		assertTrue(new File(files, "data/config/version.txt").isFile());
		// Not started after 1900 ms but started after 100 ms more: the start is pinned to the 2 s
		// mark.
		idle(Duration.ofMillis(1900));
		assertFalse(ran("cocos2d-x", "started"));
		idle(Duration.ofMillis(100));
		assertTrue(ran("cocos2d-x", "started"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (String tag : new String[] { "FacebookSdk", "FMAgent", "GooglePlay", "GoogleAnalytics", "TalkingDataAppCpa",
				"TalkingDataGA", "AppsFlyerLib" }) {
			assertFalse(tag, log(tag).isEmpty());
		}
		// The device id line may come after the start, so it is polled for up to 4 s.
		for (int i = 0; i < 200 && !ran("ApplicationUtil", "deviceIDFA:"); i++) {
			Thread.sleep(20);
		}
		assertTrue(ran("ApplicationUtil", "deviceIDFA:"));

		// Clearing the log keeps the first launch's start line from satisfying the next check.
		ShadowLog.clear();
		// With res.dat gone, the second launch starts after create alone, queues no message 0 and
		// does not copy the file back.
		new File(files, "res.dat").delete();
		GameActivity second = Robolectric.buildActivity(GameActivity.class).create().get();
		assertTrue(ran("cocos2d-x", "started"));
		assertFalse(second.getHandler().hasMessages(0));
		assertFalse(new File(files, "res.dat").exists());
	}

	@Test
	public void keysAskBeforeExitAndChangeTheMusicVolume() throws Exception {
		GameActivity activity = launch();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// From 3, one volume-up press must give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The negative button must leave the activity running; only the positive one finishes it.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			assertFalse(activity.isFinishing());
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			idle(Duration.ZERO);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeAndPauseReachTheAnalytics() throws Exception {
		launch();
		assertTrue(ran("GoogleAnalytics", "reportActivityStart"));
		assertTrue(ran("TalkingDataGA", "onResume"));
		controller.pause().stop();
		assertTrue(ran("TalkingDataGA", "onPause"));
		assertTrue(ran("GoogleAnalytics", "reportActivityStop"));
	}

	@Test
	public void requestHandlerGetsOneResult() throws Exception {
		GameActivity activity = launch();
		List<Integer> results = new ArrayList<>();
		activity.requestIntent(new Intent("pick"), 42, (request, result, data) -> results.add(result));
		assertEquals("pick", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// The same result arrives twice, but the handler for request 42 runs once.
		shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
		shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, null);
		assertEquals(List.of(Activity.RESULT_OK), results);
	}

	@Test
	public void channelsComeFromTheManifest() throws Exception {
		launch();
		assertEquals(3, GameActivity.getGameChanel());
		assertEquals(5, GameActivity.getLoginChanel());
	}
}
