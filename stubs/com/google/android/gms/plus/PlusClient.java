// Stand-in for Google Play services' Google+ client listener.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;

public interface PlusClient {
	interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}
}
