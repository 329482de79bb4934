package com.zaltetec.master.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 화면이 멈춘 동안 앱을 살려 두는 빈 서비스 (onPause 에서 시작, onResume 에서 정지).
 */
public class EmptyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started and stopped, never bound.
		return null;
	}
}
