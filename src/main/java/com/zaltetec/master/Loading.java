package com.zaltetec.master;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;

/**
 * 시작 화면: 서버 주소를 정하고, 약관 동의 전이면 약관(alert)을, 그리고 Main을 연다.
 */
public class Loading extends Activity {

	// 서버 주소 (문자열 리소스 app_url)
	public static String app_url = "http://localhost:8090";
	// 앱 버전 (시작할 때 매니페스트의 versionName 으로 정한다)
	public static String app_version = "1.0";
	// 앱 정보
	public static String app_info = "android";
	// OS 구분
	public static String os_gubun = "android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read on every start and overrides the default. Other screens copy app_url into fields
		// when they are created, so this must run first.
		app_url = getResources().getString(R.string.app_url);
		try {
			app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure app_version keeps its default "1.0".
			e.printStackTrace();
		}

		// Main starts before the terms screen, so alert sits on top and Main shows once it closes.
		startActivity(new Intent(this, Main.class));
		// The terms screen appears until the Tservice.first preference holds "YES".
		if (!Tservice.getSharePrefrerenceStringData(this, Tservice.first).equals("YES")) {
			startActivity(new Intent(this, alert.class));
		}
		finish();
	}
}
