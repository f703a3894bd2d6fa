/*
 * Acts as the launch-time loader: onCreate schedules SDK initialisation, which gives SdkHelper an
 * intent for GameActivity. It also implements an expansion (OBB) file flow. checkObb either
 * verifies a delivered file by MD5 or starts the downloader service with a scaled background and
 * progress bar, validating once the download completes. Validation runs off the UI thread: a match
 * starts the game, and a mismatch shows a blocking dialog that deletes the file and kills the
 * process. The static obbPath carries the file path between these steps.
 */
package com.melverio.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverio.game.allstar.enfs.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import sdk.platform.JsonParamUtil;
import sdk.platform.SdkClientImpl;
import sdk.platform.SdkHelper;

public class GameLoader extends GameBaseLoader implements IDownloaderClient {

	/**
	 * Set by checkObbFileDelivered and validateObbFile; the failed-validation dialog deletes this path.
	 */
	public static String obbPath = "";
	
	/**
	 * Created only when a download is needed; onStart and onStop use it only when it is non-null.
	 */
	private IStub mDownloaderClientStub;

	private TextView mStatusText;

	private ProgressBar progressBar;

	private ImageView barLight;
	private ImageView bg;

	/**
	 * lengthBar starts in density-independent units and is converted to pixels on the first
	 * progress update. originalBarlight holds the glow's starting left padding.
	 */
	private int lengthBar;
	private int originalBarlight;
	private float dp2pix;

	private IDownloaderService mRemoteService;

	/**
	 * Ensures that a repeated completed state triggers validation only once.
	 */
	boolean validate = true;

	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		startGame();
	}

	@SuppressWarnings("unused")
	private void checkObb(){
		if(checkObbFileDelivered()) {
			validateObbFile();		
		}else{
			initDownloadUI();
		}
	}
	
	private boolean checkObbFileDelivered() {		
		// The existence check compares against ObbFileInfo.data.fileSize. Passing false asks
		// Helpers not to delete a file whose size does not match.
		String fileName = Helpers.getExpansionAPKFileName(this, ObbFileInfo.data.isMain, ObbFileInfo.data.fileVersion);
		obbPath = Helpers.generateSaveFileName(this, fileName);
		System.out.println("obb file name: " + obbPath);
		return Helpers.doesFileExist(this, fileName, ObbFileInfo.data.fileSize, false);
	}

	private void validateObbFile(){
		// Hashing runs in doInBackground so the file read stays off the UI thread; onPostExecute
		// then acts on the result on the UI thread.
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {

				String fileName = Helpers.getExpansionAPKFileName(GameLoader.this, ObbFileInfo.data.isMain, ObbFileInfo.data.fileVersion);
				String path = Helpers.generateSaveFileName(GameLoader.this, fileName);
				obbPath = path;
				File f = new File(path);

				String s = getMd5ByFile(f);
				// getMd5ByFile returns null on any read error, which makes this comparison false
				// and leads to the failure dialog.
				boolean result = ObbFileInfo.data.md5.equals(s);
				if (result) {
					System.out.println("obb validation passed");
				} else {
					System.out.println("obb validation failed");
				}
				
				return result;
			}

			protected void onPostExecute(final Boolean result) {
				super.onPostExecute(result);
				if (mStatusText != null) {
					mStatusText.setText("Download completed.");
				}
				if (result) {
					startGame();
				} else {
					// The dialog cannot be cancelled. Its only button deletes the file at obbPath
					// if present and kills the process, so the game cannot continue without a
					// matching file.
					AlertDialog.Builder builder = new AlertDialog.Builder(GameLoader.this);
					builder.setTitle("Error");
					builder.setMessage("Resource validation failed!");
					builder.setCancelable(false);
					builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							File obbFile = new File(obbPath);
							if (obbFile.exists()) {
								obbFile.delete();
							}
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
					// Kept in a field so onDestroy can dismiss it.
					dialog = builder.create();
					dialog.show();
				}
			}
		};
		validationTask.execute(new Object());
	}
	

	@SuppressLint("NewApi")
	private void initDownloadUI(){
		Intent launchIntent = getIntent();
		// The notification reopens this activity with the launch action and categories. CLEAR_TOP
		// with SINGLE_TOP reuses an existing instance instead of stacking a new one.
		Intent intentToLaunchThisActivityFromNotification = new Intent(this,
				getClass());
		intentToLaunchThisActivityFromNotification.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

		if (launchIntent.getCategories() != null) {
			for (String category : launchIntent.getCategories()) {
				intentToLaunchThisActivityFromNotification
						.addCategory(category);
			}
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intentToLaunchThisActivityFromNotification,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {

			int startResult = DownloaderClientMarshaller
					.startDownloadServiceIfRequired(this, pendingIntent,
							GameDownloaderService.class);

			// When the service reports nothing to download, the file is validated directly and no
			// stub or download UI is created.
			if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED){
				validateObbFile();
			}else {
				mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(
						this, GameDownloaderService.class);
				setContentView(R.layout.main);
				
		        DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
		        
		        Point ds = new Point();
		        getWindowManager().getDefaultDisplay().getSize(ds);
		        
		        float dsX = ds.x;
		        float dsY = ds.y;
		        
		        // Chooses a reference size by comparing the aspect ratio with 614:1024. For
		        // 1080x1920 the ratio 0.5625 is smaller, so width is 614 and height
		        // 1920/(1080/614) ≈ 1091.6, under the 1092 cap; with matching metrics this scales
		        // back to about 1080x1920. For 1920x1080 the width 1920/(1080/1024) ≈ 1820 is
		        // clamped to 682, and min(1920/682, 1080/1024) ≈ 1.055 gives about 719x1080.
		        if((dsX / dsY) > (614.0F/1024)){
		        	//宽屏
		        	float scale = dsY / 1024.0F;
		        	float widthPadding = dsX / scale;
		        	float validWidthPadding = widthPadding > 682.0F ? 682.0F : widthPadding;
		        	dsX = validWidthPadding;
		        	dsY = 1024.0F;
		        } else {
		        	//高屏
		        	float scale = dsX / 614.0F;
		        	float heightPadding = dsY / scale;
		        	float validHeightPadding = heightPadding > 1092.0F ? 1092.0F : heightPadding;
		        	dsX = 614.0F;
		        	dsY = validHeightPadding;
		        }
		        
		        float scaleX = dm.widthPixels / dsX;
		        float scaleY = dm.heightPixels / dsY;
		        // Taking the smaller factor keeps the whole reference rectangle on screen with its
		        // proportions.
		        float scale = scaleX <= scaleY ? scaleX : scaleY;
		        dsX = dsX * scale;
		        dsY = dsY * scale;
				
				bg = findViewById(R.id.img);
				bg.setAdjustViewBounds(true);
		        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int)dsX, (int)dsY);
		        bg.setLayoutParams(layoutParam);
		        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        
				mStatusText = findViewById(R.id.editText1);
				
				dp2pix = dm.density;
				// At density 2 this is 235 - 14/2 = 228, which onDownloadProgress later multiplies
				// by the density once, giving 456 pixels.
				lengthBar = (int) (235.0 - 14.0 / dp2pix);

				progressBar = findViewById(R.id.progressBar1);
				Rect bounds = progressBar.getProgressDrawable().getBounds();
				Drawable draw = this.getResources().getDrawable(R.layout.barcolor);
				// The replacement progress drawable copies the old bounds so it is drawn at the
				// same size.
				draw.setBounds(bounds);
				progressBar.setProgressDrawable(draw);
				progressBar.setProgress(0);
				
				barLight = findViewById(R.id.img3);
				barLight.setVisibility(View.INVISIBLE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A package lookup failure during service start is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onStart() {
		// Connects only on the download path, where the stub exists, before calling super.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger m) {

		// Registers this client's messenger with the remote service so state and progress
		// callbacks are delivered here.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		switch (newState) {
		// Completion triggers a single MD5 validation. Every other state shows the downloader's
		// status string when the text view exists.
		case IDownloaderClient.STATE_COMPLETED: // download finished, validate once
			if (validate) {
				validateObbFile();
				validate = false;
			}
			break;
		default:
			if (mStatusText!=null)
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
			break;
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
	
		// Percentages use integer arithmetic: 50,000 of 200,000 bytes gives 5,000,000/200,000 =
		// 25.
		String info = "Download progress: "
			+ Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal)
			+ "%, speed: "
			+ getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed));
		mStatusText.setText(info);

		progressBar.setProgress((int) (progress.mOverallProgress * 100L / progress.mOverallTotal));

		// The first update reveals the glow, converts lengthBar to pixels and records the left
		// padding minus 8; later updates reuse both. With a start of 40, lengthBar 456 and
		// progress 25, the left padding becomes 40 + 456*25/100 = 154.
		if (barLight.getVisibility() == View.INVISIBLE) {
			barLight.setVisibility(View.VISIBLE);
			lengthBar = (int) (lengthBar * dp2pix);
			originalBarlight = barLight.getPaddingLeft()-8;
		}

		barLight.setPadding(originalBarlight
				+ (lengthBar * progressBar.getProgress()) / 100,
				barLight.getPaddingTop(), barLight.getPaddingRight(),
				barLight.getPaddingBottom());
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog != null){
			dialog.dismiss();
		}
	}

	/**
	 * Streams the file in 16 KB chunks into an MD5 digest and returns it as lowercase base-16 text
	 * from a positive BigInteger, so leading zero digits are omitted. Any exception, such as a
	 * missing file, is printed and yields null, and the stream is closed in finally.
	 */
	public String getMd5ByFile(File file) {
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[16384];
			int length = -1;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((length = in.read(buffer)) > 0) {
				md5.update(buffer, 0, length);
			} 
			
			BigInteger bi = new BigInteger(1, md5.digest());
			value = bi.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * Posting with a 1 ms delay defers initSDK until the current main-thread work, including
	 * onCreate, has returned.
	 */
	private void startGame(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initSDK();
			}
		}, 1);
	}

	/**
	 * Registers an SdkClientImpl, then passes an empty parameter string and an intent for
	 * GameActivity to SdkHelper.initSdk. CLEAR_TOP with SINGLE_TOP lets an existing GameActivity
	 * be reused.
	 */
	private void initSDK() {
		SdkHelper.init(this, new SdkClientImpl());
		
		String params = JsonParamUtil.create();
		Intent intent = new Intent(this, GameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SdkHelper.initSdk(params, intent);
	}
}
