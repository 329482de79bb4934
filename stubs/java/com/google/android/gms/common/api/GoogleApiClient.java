// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt here): the
// members the app calls.
package com.google.android.gms.common.api;

public class GoogleApiClient {

	private boolean connected;

	/**
	 * Always false here, since nothing sets it true, unlike the real client after a connect.
	 */
	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}
}
