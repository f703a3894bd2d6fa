// Stand-in for Google Play services' advertising id: one random id per process.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Ignores the context and never throws the declared exceptions, unlike Play services.
 */
public class AdvertisingIdClient {
	private static final Info info = new Info();

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		return info;
	}

	public static class Info {
		private final String id = UUID.randomUUID().toString();

		public String getId() {
			return id;
		}
	}
}
