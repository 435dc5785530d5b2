/*
 * Runs the game screen. When the app version differs from the one stored after the last asset
 * copy, it copies bundled assets into internal storage on a background thread, shows a progress
 * dialog and starts the engine afterwards through mHandler; otherwise it starts the engine at
 * once. It also sets up several SDK wrappers, fetches the advertising ID in the background, and
 * routes activity results to payment, login and per-request handlers. It forces landscape, handles
 * the volume and back keys, and reads channel IDs from manifest meta-data. The static context and
 * activity set in onCreate serve static helpers such as getGameChanel.
 */
package com.valtavik.texaspoker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.valtavik.game.AppFlayerWrapper;
import com.valtavik.game.ApplicationUtil;
import com.valtavik.game.Facebook;
import com.valtavik.game.GoogleGameAnalytics;
import com.valtavik.game.TalkingDataAdTracking;
import com.valtavik.game.TalkingDataGameAnalytics;
import com.valtavik.game.Tongdun;
import com.valtavik.payment.Payment;
import com.valtavik.texaspoker.en.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;

public class GameActivity extends AppActivity {
    public static final int IntentRequestPhotoLibrary = 1;
	public static final int IntentRequestCapureImage = 2;
	public static final int IntentRequestChinaTelcomPay = 3;

	public static interface IntentRequestHandler {
		void onActivityResult(int request, int result, Intent data);
	}
	
	/**
	 * Both are assigned at the start of onCreate and are null before it runs.
	 */
	public static Context context;
	public static GameActivity activity;
	static final String TAG = "GameActivity";
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, IntentRequestHandler> intentRequestMap = new HashMap<Integer, IntentRequestHandler>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Payment.handleActivityResult(requestCode, resultCode, data);
		
		Facebook.onActivityResult(requestCode, resultCode, data);
		
		final IntentRequestHandler handler = intentRequestMap.get(requestCode);
		if (null != handler) {
			// The entry is removed before the handler runs, so a handler may register itself again
			// for the same code.
			intentRequestMap.remove(requestCode);
			handler.onActivityResult(requestCode, resultCode, data);
		}
	}

	private AudioManager audio;
	private ProgressDialog loadingDlg;

	/**
	 * Created when the activity is built on the main thread, so loadCocosInit runs on the main
	 * thread even when the copy thread sends message 0.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("GameActivity", "=========msg.what:" + msg.what);
			switch (msg.what) {
				case 0:
					// 隐藏加载资源的进度条
					if (loadingDlg != null)
						loadingDlg.dismiss();
					loadCocosInit();
			}
		}
	};


	/**
	 * Returns true when the app version differs from the one saved after the last successful copy.
	 * With nothing saved, the default "0.0.0" is compared, so a fresh install copies; a saved
	 * 1.2.0 against an app at 1.3.0 also copies.
	 */
	public boolean isCopyRes() {
		boolean bret = false;
		SharedPreferences perference = this.getSharedPreferences("AppConfig",
				Context.MODE_PRIVATE);
		String appVersion = ApplicationUtil.getApplicationVersion();
		if (!appVersion.equalsIgnoreCase(perference.getString(
				"resource_app_version", "0.0.0"))) {
			bret = true;
		}
		return bret;
	}

	/**
	 * The dialog is shown on the calling thread and the copy runs on a new thread.
	 */
	public void copyResource() {

		loadingDlg = ProgressDialog.show(this, null,
				getText(R.string.prepare_resource));
		new Thread() {
			public void run() {
				boolean iscopy = isCopyRes();
				if (iscopy) {
					try {
						prepareResource();

						// The version is saved only after prepareResource succeeds, so a failed
						// copy is tried again on the next launch.
						SharedPreferences perference = getSharedPreferences(
								"AppConfig", Context.MODE_PRIVATE);
						String appVersion = ApplicationUtil
								.getApplicationVersion();
						Editor editor = perference.edit();
						editor.putString("resource_app_version", appVersion);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
						loadingDlg.dismiss();
						// A failed copy ends the process instead of starting the engine on
						// incomplete files.
						System.exit(-1);
					}
				}

				// Message 0 reaches mHandler after a 2000 ms delay, and that handler dismisses the
				// dialog and starts the engine.
				if (iscopy)
					mHandler.sendEmptyMessageDelayed(0, 2000); // 延时2秒后转到游戏主界面
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle icicle) {

		context = getApplication();
		activity = this;
		// Decided before super.onCreate so the engine start can be deferred until the copy ends.
		boolean iscopy = isCopyRes();

		if (iscopy) {
			copyResource();
		}

		super.onCreate(icicle);

		// InitGame
		if (!iscopy) {
			loadCocosInit();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Initialize Facebook SDK
		Facebook.initFaceBook();

		Intent intent = this.getIntent();
		Uri uri = intent.getData();

		if (uri != null) {
			System.out.println("dataString:" + intent.getDataString());
			String scheme = intent.getScheme();
			String from = uri.getQueryParameter("from");
			System.out.println("scheme:" + scheme);
			if (from != null) {
				System.out.println("from:" + from);
			} else {
				System.out.println("from is null");
			}
		}

		try {
			// getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on its
			// own thread and stores the ID through ApplicationUtil only when the lookup succeeds.
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdvertisingIdClient.Info adInfo = null;
					try {
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					} catch (IOException e) {
						// Unrecoverable error connecting to Google Play services (e.g.,
						// the old version of the service doesn't support getting AdvertisingId).
						Log.e("GameActivity", "Unrecoverable error, e.g., the old version of the service doesn't support getting AdvertisingId");
					} catch (GooglePlayServicesRepairableException e) {
						// Encountered a recoverable error connecting to Google Play services.
						Log.e("GameActivity", "Encountered a recoverable error connecting to Google Play services");
					} catch (GooglePlayServicesNotAvailableException e) {
						// Google Play services is not available entirely.
						Log.e("GameActivity", "Google Play services is not available entirely");

					} catch (Exception e) {

					}
					if (adInfo != null) {
						final String id = adInfo.getId();
						Log.e("GameActivity", "AAID:" + id);
						ApplicationUtil.setDeviceIDFA(id);
					}
					Log.e("GameActivity", "AAID:null");
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init Tongdun
		Tongdun.intSDK();

		// init pay sdk
		Payment.init();

		// InitGoogleAnalytics
		GoogleGameAnalytics.init();

		// InitTalkingDataAdTracking
		TalkingDataAdTracking.initSDK(context);

		// TalkingDataGameAnalytics
		TalkingDataGameAnalytics.initSDK(context);

        // InitAppFlyer
        AppFlayerWrapper.initSDK(getApplication());
	}


	private void showInfo(String con) {
		new AlertDialog.Builder(GameActivity.this)
				.setTitle("Payment Result")
				.setMessage(con)
				.setPositiveButton("OK",
						null)
				.show();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
        TalkingDataGameAnalytics.onPause(this);
	}
	
	@Override
	protected void onResume() {
		// Landscape is requested again on each resume in case the orientation was changed while
		// the activity was away.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
		super.onResume();	
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
        TalkingDataGameAnalytics.onResume(this);
	}

    @Override
    protected void onStop() {
	    Log.i("GameActivity", "onStop");
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	protected void onDestroy() {
		Log.i("GameActivity", "onDestroy");
		super.onDestroy();
		   
	    // add payment support.
		Payment.onDestroy();
		
	    // The whole process ends after cleanup, so nothing keeps running once the activity is
	    // destroyed.
	    System.exit(0);
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bret = true; 
        // The volume keys change the music stream with the system UI and a sound; back opens an
        // exit dialog; each of these three keys is consumed, and every other key goes to the base
        // class.
        switch (keyCode) {  
        case KeyEvent.KEYCODE_VOLUME_UP:  
        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
        			AudioManager.ADJUST_RAISE, 
        			AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);  
            break;  
        case KeyEvent.KEYCODE_VOLUME_DOWN:  
        	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
        			AudioManager.ADJUST_LOWER, 
        			AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);  
            break;  
        case KeyEvent.KEYCODE_BACK:
        	new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
		    .setTitle(R.string.confirm_exit)
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		GameActivity.this.finish();
		        }
		    })
		    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		Log.i("GamActivity", "Cancel exit game!");
		        }
		    })
		    .show();  
        	break;
        default:
        	bret = super.onKeyDown(keyCode, event);
        	break;
        }
        
        return bret;
	}
	
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The handler is stored before the activity starts, so the result always finds it. A null
	 * intent only registers the handler, and a null handler only starts the activity.
	 */
	public void requestIntent(Intent intent, int request, final IntentRequestHandler handler) {
		if (null != handler) {
			intentRequestMap.put(request, handler);
		}
		
		if (null != intent) {
			startActivityForResult(intent, request);
		}
	}
	
	private void prepareResource() throws IOException {
        Log.i("GameActivity", "Preparing the resource data...");
		// Copies the asset tree res/data into files/data and the file res.dat into the files
		// directory.
		String dataDir = getApplication().getFilesDir().getAbsolutePath();
		copyAssetFolder("res/data", dataDir + "/data");
		copyAssetFile("res.dat", dataDir);
	}

	private void copyAssetFolder(String assetFolder, String dataFolder) throws IOException {
		File dataDirFile = new File(dataFolder);
		// mkdir creates only the last directory level; each parent already exists because the
		// recursion creates it before its children.
		dataDirFile.mkdir();
		
		AssetManager assetManager = this.getAssets();  
		Log.d("==========AppActivity=======", dataDirFile.toString());
		  
		String[] files = assetManager.list(assetFolder);  
		Log.d("==========AppActivity=======", files.length + "");
	  
		for (int i = 0; i < files.length; ++i) {
			String filePath = assetFolder + "/" + files[i];
			InputStream inputStream = null;
			try {
				// An asset directory cannot be opened as a stream, so FileNotFoundException here
				// marks a subfolder, which is copied by recursion.
				inputStream = assetManager.open(filePath);
			} catch (FileNotFoundException e) {
				// not a file, so copy it as a sub folder
				Log.i("GameActivity", "Assert Folder:" + files[i]);
				copyAssetFolder(filePath, dataFolder + "/" + files[i]);
			}
			
			if (null != inputStream) {
				try {
					copyStream(inputStream, new FileOutputStream(dataFolder + "/" + files[i]));
				} catch (IOException e) {
					// A failed copy must not be recorded as done, so the error goes on to copyResource.
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
	
	/**
	 * Copies one asset file into dataFolder under its own file name.
	 */
	private void copyAssetFile(String asset, String dataFolder) throws IOException {
		copyStream(this.getAssets().open(asset), new FileOutputStream(new File(dataFolder, new File(asset).getName())));
	}

	/**
	 * Copies all of inputStream into outputStream, then closes both, also when the copy fails.
	 */
	private static void copyStream(InputStream inputStream, FileOutputStream outputStream) throws IOException {
		byte[] buf = new byte[1024];
		int count = -1;
		try {
			while((count = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, count);
			}
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	  @Override
	    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
    }
	  
	  public static int getGameChanel(){
		  // Starts at 8 and stays 8 only when the package lookup fails; if the key is absent,
		  // Bundle.getInt gives 0.
		  int chanel = 8;
		  try {
			    ApplicationInfo appInfo = activity.getPackageManager()
			        .getApplicationInfo(activity.getPackageName(),
			            PackageManager.GET_META_DATA);
			    chanel = appInfo.metaData.getInt("Game_CHANNEL_ID");
			    Log.e("GameActivity", "chanel:"+chanel);
			  } catch (PackageManager.NameNotFoundException e) {
			    // if we can’t find it in the manifest, return the default channel
				  chanel = 8;
				  e.printStackTrace();
			  }	  
		  return chanel;
	  }
	  
	  public static int getLoginChanel(){
		  // Same lookup as getGameChanel but for the login channel key, with the same default of
		  // 8.
		  int loginChanelID = 8;
		  try {
			    ApplicationInfo appInfo = activity.getPackageManager()
			        .getApplicationInfo(activity.getPackageName(),
			            PackageManager.GET_META_DATA);
			    loginChanelID = appInfo.metaData.getInt("Game_LOGIN_CHANNEL_ID");
			    Log.e("GameActivity", "loginChanelID:"+loginChanelID);
			  } catch (PackageManager.NameNotFoundException e) {
			    // if we can’t find it in the manifest, return the default channel
				  loginChanelID = 8;
				  e.printStackTrace();
			  }	  
		  return loginChanelID;
	  }
	  
	  public static String getToken(){
	      return "";
	  }

}
