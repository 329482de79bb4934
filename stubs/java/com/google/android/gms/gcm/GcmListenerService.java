// Stand-in for Google Play services' GcmListenerService (the push host is not rebuilt here): a
// Service whose onMessageReceived the push host calls with each message.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Nothing here calls onMessageReceived, whereas the Play services class passes each received push
 * message to it.
 */
public class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
