/*
 * Drives an image pick in two steps. startPick checks the size and the sources, then queues either
 * the chooser dialog or the single remaining source on the UI thread; that source starts an
 * external activity through GameActivity.activity.requestIntent, with this object as handler. The
 * activity's answer comes back to onActivityResult, which decodes the picture from the thumbnail,
 * the cached camera file or the gallery path, crops it to its centred square, scales it and
 * compresses it into outputStream. targetSize and outputFormat are fields set by startPick and
 * read when the result arrives, so a second startPick before that changes how the first result is
 * processed.
 */
package com.valtavik.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valtavik.texaspoker.GameActivity;
import com.valtavik.texaspoker.en.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Lets the player pick or shoot a square image of targetSize pixels and keeps it encoded in
 * outputStream. Every result reaching onActivityResult ends by sending GameEvent 4 when an image
 * is ready, or 3 otherwise.
 */
@SuppressLint("FloatMath")
public class ImagePicker implements GameActivity.IntentRequestHandler{	 
	private final static String TAG = "ImagePicker";
	
	/**
	 * Request codes handed to requestIntent and compared in onActivityResult; only 1 and 2 have a
	 * branch there, so a successful result under any other code leaves no bitmap and ends with
	 * event 3.
	 */
	public static final int IntentRequestCapureImage = 2;
	public static final int IntentRequestPhotoLibrary = 1;
	public static final int IntentRequestChinaTelcomPay= 3;
	
	/**
	 * Edge length in pixels of the final square; set by startPick and read later by the capture
	 * choice, loadFromFile, the thumbnail check and the final scaling.
	 */
	private int targetSize;
	/**
	 * Starting capacity of outputStream, doubled each time compression overflows and kept for
	 * later picks, so one large image leaves the bigger size in place.
	 */
	private int curBufferSize = 64 * 1024;
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;
	private ByteArrayOutputStream outputStream = new ByteArrayOutputStream(curBufferSize);
	
	/**
	 * Returns false when size is below 8 or no usable source remains; true only means that the
	 * chooser or the source was queued, and the outcome arrives later as a game event. JPEG is
	 * used whenever isJPEGFormat is true, otherwise PNG.
	 */
	public boolean startPick(boolean canPhotoLibrary, boolean canCapure, final int size, boolean isPNGFormat, boolean isJPEGFormat)
	{
		this.targetSize = size;
		if (this.targetSize < 8)
		{
			Log.w(TAG, "Too small image size " + this.targetSize + ", can't pick!");
			return false;
		}		
		
		// A camera request on a device without FEATURE_CAMERA falls back to the library alone, or
		// to returning false if the library was not allowed either.
		if(canCapure && !checkCameraHardware(GameActivity.context))
		{
			Log.w(TAG, "No camera in this device!");
			canCapure = false;
		}

		//默认使用PNG格式
		this.outputFormat = Bitmap.CompressFormat.PNG;
		if(isJPEGFormat)
		{
			this.outputFormat = Bitmap.CompressFormat.JPEG;
		}
		
		// The chooser is shown only when both sources remain; a single source is started at once.
		if (canPhotoLibrary || canCapure)
		{
			String[] chooseList = { GameActivity.context.getResources().getString(R.string.photo), GameActivity.context.getResources().getString(R.string.camera), GameActivity.context.getResources().getString(R.string.cancel) };
			final DialogInterface.OnClickListener choose = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    switch (which) {
					    case 0: {
					    	Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					    	GameActivity.activity.requestIntent(intent, IntentRequestPhotoLibrary, ImagePicker.this);
							break;
						}
	
						case 1: {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Above 128 pixels the camera is told to write the full picture to the
							// cache file; at 128 or below only the returned thumbnail is asked
							// for.
							if(targetSize > 128)
							{
								//Capture大图不能使用缩放模式，要直接记录到文件
								final File imageFile = new File(getCapureImageFilePath());
								final Uri imageFileUri = Uri.fromFile(imageFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
							}
							GameActivity.activity.requestIntent(intent, IntentRequestCapureImage, ImagePicker.this);
							break;
						}
						case 2:
						{
							// 不更换头像，发送值：3
							GameEvent.send(3);
							
							break;
						}
				    }
				}
			};
			final AlertDialog.Builder dlg = new AlertDialog.Builder(GameActivity.activity).setTitle(R.string.choose).setItems(chooseList, choose);
			dlg.setCancelable(false);
			
			// Dialogs must be shown on the UI thread, so show(), or the single source's entry, is
			// queued on the activity's handler instead of being run here.
			final boolean both = canPhotoLibrary && canCapure;
			// Case index used when only one source remains: 0 starts the library, 1 the camera.
			final int only = canPhotoLibrary ? 0 : 1;
			GameActivity.activity.getHandler().post(new Runnable() {
				public void run() {
					if (both) {
						dlg.show();
					} else {
						choose.onClick(null, only);
					}
				}
			});
			
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a copy of the last compressed image; outputStream is reset only on a successful
	 * result, so after event 3 it still holds the previous image, or nothing if none has
	 * succeeded.
	 */
	public byte[] getImageData()
	{
		return outputStream.toByteArray();
	}
	
	private boolean checkCameraHardware(Context context) {
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        return true;
	    } else {
	        return false;
	    }
	}
	/**
	 * The same cache path is given to the camera as output and read back afterwards, so each
	 * capture overwrites the last.
	 */
	private String getCapureImageFilePath()
	{
		return GameActivity.context.getCacheDir().getAbsolutePath() + "/temp.png";
	}
	/**
	 * A first pass decodes only the bounds, then inSampleSize is taken from the ratio of each side
	 * to targetSize. For 3000x2000 with targetSize 256 the ratios are ceil(11.7)=12 and
	 * ceil(7.8)=8, so 12 is used; if either ratio is 1 or less, as for 200x1000, the file is
	 * decoded at full size.
	 */
	private Bitmap loadFromFile(String imgFilePath)
	{
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgFilePath, bmpFactoryOptions);

		int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight / (float)targetSize);
		int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth / (float)targetSize);

		if (heightRatio > 1 && widthRatio > 1)
		{
			if (heightRatio > widthRatio)
			{
				bmpFactoryOptions.inSampleSize = heightRatio;
			}
			else
			{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgFilePath, bmpFactoryOptions);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != Activity.RESULT_OK) {
			// 未成功返回时发送值为3的事件
			GameEvent.send(3);
			return;
		}
		
		Bitmap bmp = null;
		if (requestCode == IntentRequestCapureImage) {
			if (data != null && data.getExtras() != null) {
				bmp = (Bitmap) data.getExtras().get("data");
				
				// The camera's "data" thumbnail is kept only if its shorter side is at least 0.9
				// of targetSize: 120 pixels against 128 gives 0.94 and is kept, against 256 it
				// gives 0.47 and the cached file is decoded instead.
				if(bmp != null && (float)Math.min(bmp.getWidth(), bmp.getHeight()) / targetSize < 0.9f)
				{
					//尺寸太小，直接丢弃
					bmp = null;
				}
			}
			
			if(bmp == null)
			{
				bmp = loadFromFile(getCapureImageFilePath());
			}
		} else if (requestCode == IntentRequestPhotoLibrary) {

			// The picked content URI is resolved to a file path through the DATA column of the
			// first cursor row, and that path is decoded like the camera file.
			Uri uri = data.getData();
	 		ContentResolver cr = GameActivity.activity.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
	 		cursor.moveToFirst();
	 		String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
			bmp = loadFromFile(imgPath);
		}
		
		if(bmp != null)
		{
			// 返回之后，生成方形图片
			if(bmp.getWidth() != bmp.getHeight())
			{
				// Crops the centred square of the shorter side: a 400x300 image gives x = 50 and
				// size 300.
				int x = 0, y = 0, size = 0;
				if(bmp.getWidth() > bmp.getHeight())
				{
					x = (bmp.getWidth() - bmp.getHeight()) / 2;
					size = bmp.getHeight();
				}
				else
				{
					y = (bmp.getHeight() - bmp.getWidth()) / 2;
					size = bmp.getWidth();
				}
				bmp = Bitmap.createBitmap(bmp, x, y, size, size);				
			}
			// Scaling comes after cropping so the square keeps its proportions, whether this
			// enlarges or shrinks it.
			bmp = Bitmap.createScaledBitmap(bmp, targetSize, targetSize, true);			
			
			// Compression is retried until it completes; each IndexOutOfBoundsException doubles
			// the buffer, for example from 64 KiB to 128 KiB, and starts again on a fresh stream.
			while (true) {
				try {				
					// Clears bytes from the previous pick or from a failed attempt so that only
					// this image remains.
					outputStream.reset();
					//当使用PNG格式时候，这个压缩参数，不起作用
					bmp.compress(this.outputFormat, 100, outputStream);//用100%质量的老保证有足够的质量。这样目标文件大小不定
					break;
				}
				catch(IndexOutOfBoundsException e)
				{
					curBufferSize *= 2;
					Log.w(TAG, "Buffer is not enough, resize to " + curBufferSize);
					outputStream = new ByteArrayOutputStream(curBufferSize);
				}
			}
			
			GameEvent.send(4);
		}
		else
		{
			GameEvent.send(3);
		}
	}
}
