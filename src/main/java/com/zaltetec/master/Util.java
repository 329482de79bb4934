/*
 * Passes a key and a string value straight to Tservice.saveSharePrefrerenceStringData and adds
 * nothing else.
 */
package com.zaltetec.master;

import android.content.Context;

import com.zaltetec.master.service.Tservice;

/**
 * 소셜 로그인 정보 저장용.
 */
public class Util {

	public static void setAppPreferences(Context context, String key, String value) {
		Tservice.saveSharePrefrerenceStringData(context, key, value);
	}
}
