/*
 * Hosts the Cocos2d-x game view and connects it to native code, billing, Facebook, Google+,
 * analytics and full-screen handling. When SdkHelper.needInit() is true, onCreate sends the user
 * to GameLoader and finishes. Otherwise it stores itself in a static field, sets up billing and
 * the SDK helpers, and hides the system bars. Lifecycle and activity-result callbacks go to
 * FacebookHelper, GooglePlusHelper and PurchaseOnlineManager. Window focus and a device identifier
 * reach the native library through JNI methods. Completed purchases go to native code on the GL
 * thread and are reported as Google Analytics transaction and item hits.
 */
package com.melverio.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.melverio.framework.RateUtil;
import com.melverio.game.allstar.enfs.R;
import com.melverio.game.statistics.DHReferrerReceiver;
import com.facebook.AppLinkData;
import com.game.facebook.FacebookHelper;
import com.game.facebook.FacebookJNIHelper;
import com.game.featured.FeaturedHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusClient;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.GooglePlusHelper;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import sdk.platform.JsonParamUtil;
import sdk.platform.SdkClientImpl;
import sdk.platform.SdkHelper;
import sdk.platform.android.billing.Purchase;
import sdk.platform.android.billing.PurchaseOnlineCallback;
import sdk.platform.android.billing.PurchaseOnlineManager;

@SuppressLint("NewApi")
public class GameActivity extends GameBaseActivity implements PurchaseOnlineCallback, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, PlusClient.OnAccessRevokedListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	static {
		// Loads the native library when the class loads, before any instance exists, so the native
		// methods declared below can be bound.
		System.loadLibrary("sanguo");
	}
	
    private static final int RC_REQUEST = 10002;
    /**
     * Set in onCreate only after the SdkHelper check passes. The static Facebook and referrer
     * helpers at the end dereference it, so calling them before then throws a
     * NullPointerException.
     */
    private static GameActivity gameActivity = null;
    
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the SDK still needs initialising, the loader activity runs instead and this
		// instance returns early, leaving gameActivity and handler unset.
		if(SdkHelper.needInit()){
			startActivity(new Intent(this, GameLoader.class));
			finish();
			return ;
		}
		
		gameActivity = this;
		SdkHelper.changeActivity(this);
		// Used only to delay re-hiding the system UI after window focus returns.
		handler = new Handler();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initUUID();
		RateUtil.init(this);
		hideSystemUI();

		// init runs before initPurchase. This activity implements PurchaseOnlineCallback and is
		// among the arguments, so it receives the purchase events handled below.
		PurchaseOnlineManager.getInstance().init(null, RC_REQUEST, this, this, R.string.help_url,
				R.string.billing_not_supported_title, R.string.billing_not_supported_message, R.string.learn_more);
		PurchaseOnlineManager.getInstance().initPurchase();
		
		// Applies on API 19 exactly. Whenever the hide-navigation and immersive-sticky bits are
		// both cleared, for example after the bars are swiped in, any pending re-hide is removed
		// and a new one is posted one second later, so repeated changes never stack callbacks.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			mGLSurfaceView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					
					if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) == 0) {
						
						//View not overlapped with the system UI
						hideSystemUiHandler.removeCallbacks(hideSystemUiCallback);
						hideSystemUiHandler.postDelayed(hideSystemUiCallback, 1000);
					}
				}
			});
		}
		
		//Umeng
		MobClickCppHelper.init(this);
        
        //Facebook
        FacebookJNIHelper.init(this);
        FacebookHelper.getInstance().onCreate(savedInstanceState);
        // The completion handler is empty, so any fetched deferred app link data is discarded
        // here.
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
			}
		});
        
        GooglePlusHelper.getInstance();
		GooglePlusHelper.init(this);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create a stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Re-hiding waits 500 ms after focus returns so the bars are hidden again once the
			// window is back in front.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideSystemUI();
				}
			}, 500);
		}
		nativeOnWindowFocusChanged(hasFocus);
		// Stored so that onResume can resend a true focus state to native code.
		_hasFocus = hasFocus;
	}

	native void nativeOnWindowFocusChanged(boolean hasFocus);

	native void nativeSetUUID(String uuid);

	@Override
	public void onResume() {
		super.onResume();
        
		//facebook
		FacebookHelper.getInstance().onResume();
		// Resends focus to native code on resume only when the last reported window focus was
		// true.
		if(_hasFocus){
			nativeOnWindowFocusChanged(true);
		}
		FeaturedHelper.getInstance().retrieveFeaturedInfo(this,
			    com.game.featured.R.drawable.self);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//facebook
        FacebookHelper.getInstance().onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//Facebook
		FacebookHelper.getInstance().onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Facebook
		FacebookHelper.getInstance().onDestroy();
		PurchaseOnlineManager.getInstance().dispose();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		//Facebook
		FacebookHelper.getInstance().onStop();
		GooglePlusHelper.getInstance().onStop();
	}
	
	/**
	 * Shared with the KitKat visibility listener, which removes and reposts this callback on
	 * hideSystemUiHandler.
	 */
	private final Runnable hideSystemUiCallback = new Runnable() {
		@Override
		public void run() {
			hideSystemUI();
		}
	};

	Handler hideSystemUiHandler = new Handler();

	/**
	 * The identifier is "imei-" plus the telephony device ID. Any throwable, including the
	 * exception forced for a null ID, keeps the default, which is then replaced by "aid-" plus
	 * ANDROID_ID when that is non-empty. If both fail, native code receives the literal
	 * "[android-default]".
	 */
	private void initUUID() {
		String uuid = "[android-default]";
		try {
			final TelephonyManager tm = (TelephonyManager) getApplicationContext()
					.getSystemService(TELEPHONY_SERVICE);

			final String deviceId = tm.getDeviceId();
			if (deviceId == null)
				throw new RuntimeException();

			uuid = "imei-" + deviceId;
		} catch (Throwable x) {
			// use defaults
		}

		if (uuid.equals("[android-default]")) {
			final String androidId = Settings.System.getString(
					this.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && androidId.length() > 0)
				uuid = "aid-" + androidId;
		}

		nativeSetUUID(uuid);
	}

	/**
	 * Facebook and Google+ see every result, and their exceptions are only printed so billing
	 * handling still runs. The superclass gets the result only when PurchaseOnlineManager does not
	 * claim it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
			GooglePlusHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!PurchaseOnlineManager.getInstance().handleActivityResult(requestCode, resultCode, data)){
			//result of the game's own activities
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * setSystemUiVisibility replaces earlier flags, so on API 19 and up the second call overrides
	 * low-profile with full immersive-sticky hiding. API 14 to 18 get low-profile only, and older
	 * versions get nothing.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUI() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.mGLSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.mGLSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	public void buyItemFinished(String originalJson, String signature) {
		System.out.println("buyItemFinished");
        // Packs the receipt into a JSON string with code SUCCESS. Native code is notified on the
        // GL thread, not on the thread that delivered the callback.
        final String param = JsonParamUtil.create("code", "SUCCESS", "originalJson", originalJson, "signature", signature);
        runOnGLThread(new Runnable() {
        	@Override
			public void run() {
		        SdkHelper.nativeOnBuyResult(11001, param);
        	}
        });
	}

	@Override
	public void queryInventoryStarted() {
		System.out.println("queryInventoryStarted");
	}

	@Override
	public void queryInventoryFinished(boolean isSuccess) {
		System.out.println("queryInventoryFinished: " + isSuccess);
	}

	@Override
	public void logPurchase(String itemId, String orderId) {
		System.out.println("logPurchase: " + itemId + ", "  + orderId);
	}

	/**
	 * Looks up an integer price for the SKU in SdkClientImpl._priceMap, using 0 when it is absent.
	 * It then sends a transaction hit and a matching item hit that share the order ID, with
	 * quantity 1 and currency USD.
	 */
	@Override
	public void sendPurchaseTracker(Purchase purchase) {
		System.out.println("sendPurchaseTracker: " + purchase.getOrderId());
		String productId = purchase.getSku();
		int price = 0;
		if(SdkClientImpl._priceMap.containsKey(productId)){
			price = SdkClientImpl._priceMap.get(productId);
		}
		//Google Analytic Tracker
		sendDataToTracker(new HitBuilders.TransactionBuilder()
	    .setTransactionId(purchase.getOrderId())
	    .setAffiliation("In-app Store")
	    .setRevenue(price)
	    .setTax(0)
	    .setShipping(0)
	    .setCurrencyCode("USD")
	    .build());
		sendDataToTracker(new HitBuilders.ItemBuilder()
	    .setTransactionId(purchase.getOrderId())
	    .setName(purchase.getSku())
	    .setSku(purchase.getSku())
	    .setCategory("Game expansions")
	    .setPrice(price)
	    .setQuantity(1)
	    .setCurrencyCode("USD")
	    .build());
	}

	/**
	 * Replaces the field reference with the supplied map. sendPurchaseTracker reads prices from
	 * SdkClientImpl._priceMap, not from this field.
	 */
	@Override
	public void onProductItemPriceLoaded(HashMap<String, String> idPriceMap) {
		_idPriceMap = idPriceMap;
	}
	
	HashMap<String, String> _idPriceMap = new HashMap<String, String>();
	
	boolean _hasFocus = false;
	
	/**
	 * The tracker comes from the application object, so the application class must be GameApp or
	 * this cast throws.
	 */
	private void sendDataToTracker(Map<String, String> paramMap){
		Tracker t = ((GameApp) getApplication()).getTracker();
        t.send(paramMap);
	}
	
	/**********************************************
	 *  Google+ sdk 监听回调
	 **********************************************/
	@Override
	public void onAccessRevoked(ConnectionResult status) {
		// Each Google+ callback is forwarded to GooglePlusHelper, and any exception is printed
		// rather than propagated.
		try {
			GooglePlusHelper.getInstance().onAccessRevoked(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		try {
			GooglePlusHelper.getInstance().onConnectionFailed(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			GooglePlusHelper.getInstance().onConnected(connectionHint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDisconnected() {
		try {
			GooglePlusHelper.getInstance().onDisconnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The GoogleApiClient suspension callback is only logged, not forwarded.
		System.err.print("onConnectionSuspended");
	}
	
	/**********************************************
	 *  Facebook模块调用
	 **********************************************/
	public static void sendAppLinkToFacebook(final String title, final String caption, 
			final String description, final String url, final String imgPath)
    {  
        // Uses the static gameActivity to reach the UI thread, so a GameActivity must have
        // completed onCreate. The share dialog with login is started there.
        Log.e("sendAppLinkToFacebook title:", title
        		+ " caption: " + caption
        		+ " description: " + description
        		+ " url: " +  url
        		+ " imgPath: " +  imgPath
        		);
        
        // 在UI线程执行Facebook Dialog的Login,share等功能
        gameActivity.runOnUiThread(new Runnable() {
            public void run() { 
            	FacebookHelper.getInstance().postShareDialogWithLogin(title, caption, description, url, imgPath);
            }
        }); 
    }
	
	public static String getInstallReferrerSource(){
		// Reads the referrer through DHReferrerReceiver, with the current activity as context.
		return DHReferrerReceiver.getInstallReferrerSource(gameActivity);
	}
}
