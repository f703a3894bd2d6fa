/*
 * Sends one install report to a fixed stats endpoint: getAdvertisingId starts a background thread
 * that reads the advertising id and telephony device id, then sendToServer URL-encodes both with
 * the install source into a single HTTP GET query. The singleton comes from a lazily loaded holder
 * class, and no state is kept between calls. Every failure is caught and only printed, so callers
 * get neither a result nor an error.
 */
package com.melverio.game;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reports the install source together with the advertising id and device id.
 */
public class InstallChecker {
	private static final String WEBSITE_URL = "https://web.stats.example/SGweb2/entry/statWenPing.php";

	/**
	 * The JVM initializes this nested class only on the first getInstance call, so the instance is
	 * created lazily and exactly once.
	 */
	private static class InstallCheckerHolder {
		public static final InstallChecker INSTANCE = new InstallChecker();
	}

	public static InstallChecker getInstance() {
		return InstallCheckerHolder.INSTANCE;
	}

	/**
	 * Fetches the advertising id and device id on a background thread and sends them with the install source.
	 */
	public void getAdvertisingId(final String utmSource,final Context context) {
		System.err.print("getAdvertisingId");
		// The work runs off the caller's thread because the advertising id lookup blocks; the
		// thread is not joined, so this method returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String adID = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
					TelephonyManager telephoneManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);  
					String imei = telephoneManager.getDeviceId();  
					sendToServer(adID, imei, utmSource);
				}catch( IllegalStateException e){
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	private void sendToServer(String adID,String imei, String utmSource) {
		try {
			utmSource = URLEncoder.encode(utmSource);
			// Only the device id is null-guarded here; a null value is sent as an empty parameter.
			imei = URLEncoder.encode(imei == null ? "" : imei);
			adID = URLEncoder.encode(adID);
			HttpClient client = new DefaultHttpClient();
			// The response is not read or checked.
			HttpGet httpGet = new HttpGet(WEBSITE_URL + "?utmsrc=" + utmSource +"&imei=" + imei + "&adid=" + adID);
			client.execute(httpGet);
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
