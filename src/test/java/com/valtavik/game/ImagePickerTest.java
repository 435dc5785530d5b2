/*
 * Drives ImagePicker through its chooser dialog, its camera and gallery intents, and the activity
 * results that carry the picture. It then decodes the stored image to check its size, format and
 * crop. A content provider serves a generated picture file for gallery picks, and the cache file
 * temp.png serves camera replies that carry no data. Lua receives event 3 after a cancel and event
 * 4 after a delivered image.
 */
package com.valtavik.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.valtavik.AppTest;
import com.valtavik.texaspoker.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics give real pixels, so the PNG that picture writes decodes properly and getPixel
 * returns the drawn colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest extends AppTest {
	/** The test's media provider: one row whose _data column names the picture file. */
	public static class Pictures extends ContentProvider {
		/**
		 * Set by the test before the provider is queried. It is static because Robolectric creates
		 * the provider instance.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri or projection, returns this one row.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_id" });
			cursor.addRow(new Object[] { path, 1 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private GameActivity activity;

	/** A 300x200 picture, blue with a green centred square of 200. */
	private static void picture(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint green = new Paint();
		green.setColor(Color.GREEN);
		// The green band spans x 50 to 250 over the full height. A centred 200 by 200 crop is
		// therefore all green, while the whole picture has blue sides.
		new Canvas(bitmap).drawRect(50, 0, 250, 200, green);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts a pick with both sources and chooses the chooser's entry. */
	private ImagePicker pick(ImagePicker picker, int size, boolean jpeg, int entry) {
		// The fourth and fifth arguments go as a pair: true and false for PNG, false and true for
		// JPEG.
		assertTrue(picker.startPick(true, true, size, !jpeg, jpeg));
		lua();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(List.of("Photo", "Camera", "Cancel"), List.of(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(entry);
		return picker;
	}

	private static void assertSquare(byte[] image, int size) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(size, bitmap.getWidth());
		assertEquals(size, bitmap.getHeight());
		// Corners are checked because a stretched, uncropped picture would be blue there. Green in
		// opposite corners means the crop was centred.
		for (int pixel : new int[] { bitmap.getPixel(0, 0), bitmap.getPixel(size - 1, size - 1) }) {
			assertTrue(Color.green(pixel) > 200 && Color.blue(pixel) < 50);
		}
	}

	private void launchWithCamera() throws Exception {
		// Set before launch, so the package manager already reports a camera when the picker asks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		activity = launch();
	}

	@Test
	public void smallSizeIsRefusedChooserCancelSendsEvent3AndOneSourceStartsAtOnce() throws Exception {
		launchWithCamera();
		// Size 7 is refused outright, while 64 opens the chooser. Entry 2, Cancel, sends event 3.
		assertFalse(new ImagePicker().startPick(true, true, 7, true, false));
		pick(new ImagePicker(), 64, false, 2);
		assertTrue(lua().contains("global GameEvent: 3"));

		assertTrue(new ImagePicker().startPick(false, true, 64, true, false));
		lua();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		// With the camera feature off, a camera-only pick fails, and a pick with both sources goes
		// straight to the gallery without a chooser.
		assertFalse(new ImagePicker().startPick(false, true, 64, true, false));
		assertTrue(new ImagePicker().startPick(true, true, 64, true, false));
		lua();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void photoBecomesCentredSquareAsPngOrJpeg() throws Exception {
		launchWithCamera();
		Pictures.path = new File(activity.getFilesDir(), "wide.png").getPath();
		picture(new File(Pictures.path));
		Robolectric.setupContentProvider(Pictures.class, "test.media");
		Intent chosen = new Intent().setData(Uri.parse("content://test.media/images/1"));

		ImagePicker picker = pick(new ImagePicker(), 64, false, 0);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		shadowOf(activity).callOnActivityResult(GameActivity.IntentRequestPhotoLibrary, Activity.RESULT_OK, chosen);
		assertTrue(lua().contains("global GameEvent: 4"));
		byte[] png = picker.getImageData();
		// 0x89 is the first byte of the PNG signature; 0xff below starts a JPEG.
		assertEquals((byte) 0x89, png[0]);
		assertSquare(png, 64);

		pick(picker, 32, true, 0);
		shadowOf(activity).callOnActivityResult(GameActivity.IntentRequestPhotoLibrary, Activity.RESULT_OK, chosen);
		lua();
		assertEquals((byte) 0xff, picker.getImageData()[0]);
		assertSquare(picker.getImageData(), 32);
	}

	@Test
	public void cameraWithoutDataReadsTheCacheFileAndCancelKeepsTheImage() throws Exception {
		launchWithCamera();
		picture(new File(activity.getCacheDir(), "temp.png"));
		ImagePicker picker = pick(new ImagePicker(), 160, false, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// An empty result Intent makes the picker read the picture from the cache file written
		// above.
		shadowOf(activity).callOnActivityResult(GameActivity.IntentRequestCapureImage, Activity.RESULT_OK, new Intent());
		assertTrue(lua().contains("global GameEvent: 4"));
		byte[] image = picker.getImageData();
		assertSquare(image, 160);

		pick(picker, 48, false, 1);
		shadowOf(activity).callOnActivityResult(GameActivity.IntentRequestCapureImage, Activity.RESULT_CANCELED, null);
		List<String> lua = lua();
		assertEquals("global GameEvent: 3", lua.get(lua.size() - 1));
		// A cancelled capture keeps the earlier 160-pixel image, and Lua's last message is event
		// 3.
		assertArrayEquals(image, picker.getImageData());
	}
}
