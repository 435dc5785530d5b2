package com.valtavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valtavik.texaspoker.GameActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric as Android would (create, start, resume), lets the resource copy
 * and its hand-over finish, and prints the app's log to the terminal. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("texaspoker://open?from=launcher"));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).create().start().resume().get();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog showing: " + dialog.isShowing() + " " + shadowOf(dialog).getMessage());
		while (!activity.getHandler().hasMessages(0)) {
			Thread.sleep(50);
		}
		try (Stream<Path> files = Files.walk(activity.getFilesDir().toPath())) {
			files.filter(Files::isRegularFile).forEach(file -> System.out.println("copied: " + file));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("dialog showing: " + dialog.isShowing());
	}
}
