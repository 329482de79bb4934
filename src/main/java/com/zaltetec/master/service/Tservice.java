/*
 * Holds string constants, grouped by comments into login, profile, push, profile photo, location,
 * login type, first-run, tutorial and intro entries. It also has two static helpers that write and
 * read a string in the app's default SharedPreferences. The helpers accept any key, so a constant
 * only names an entry. loading_main and mains share the value "mains", so used as keys they
 * address the same entry.
 */
package com.zaltetec.master.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Tservice {
	final static public String light = "light";
	final static public String vib = "vib";
	final static public String ring = "ring";
	final static public String auto = "auto";
	// 내용(로그인용)
	static public final String id = "id";
	static public final String pw = "pw";
	static public final String nickname = "nickname";
	static public final String status = "status";
	static public final String count = "count";
	static public final String profileimg = "profileimg";
	static public final String facebook = "facebook";
	static public final String twitter = "twitter";
	static public final String google = "google";
	static public final String level = "level";
	static public final String mainstatus = "mainstatus";
	static public final String firststr = "firststr";
	static public final String logout = "logout";
	// 내용(프로필)
	static public final String loading_main = "mains";
	// 푸쉬용내용
	static public final String pushget = "pushget";
	static public final String pushall = "pushall";
	static public final String pushmain = "pushmain";
	static public final String pushsubscribeimage = "pushsubscribeimage";
	static public final String pushsubscribeupdatahash = "pushsubscribeupdatahash";
	static public final String pushsubscribenewcontents = "pushsubscribenewcontents";
	static public final String pushsubscribenewhash = "pushsubscribenewhash";
	static public final String pushsubscribenewimage = "pushsubscribenewimage";
	static public final String pushimage = "pushimage";
	static public final String pushreply = "pushreply";
	static public final String pushimagelike = "pushimagelike";
	static public final String pushimagelink = "pushimagelink";
	static public final String pushsubscribe = "pushsubscribe";
	static public final String pushoption = "pushoption";
	// 프로필사진
	static public final String proimg = "proimg";
	// 로케이션
	static public final String GPS = "GPS";

	// 로그인용태그(SNS
	static public final String logintocken = "logintocken";
	// 로그인용태그(이메일
	static public final String loginstocken = "loginstocken";
	// 로그인종류
	static public final String usergubun = "usergubun";
	static public final String logingubun = "logingubun";

	// 앱최초진입
	static public final String first = "first";
	// 튜토
	static public final String Camera_tuto = "tcamera";
	static public final String Main_tuto = "tmain";
	static public final String Imaupload = "timguplod";
	static public final String Landing_tuto = "tlanding";
	static public final String Landing_main_tuto = "tmainlanding";
	static public final String Main_logintuto = "tmainlogin";
	static public final String Cameradet_tuto = "tcameradet";
	/**
	 * Has the same value as loading_main, so passed to the helpers both select one stored entry.
	 */
	static public final String mains = "mains";
	static public final String fmainstart = "fmainstart";
	// 인트로
	static public final String intro = "intro";

	/**
	 * Writes the value under the key with commit, which stores it synchronously on the calling
	 * thread; its success result is ignored.
	 */
	public static void saveSharePrefrerenceStringData(Context p_context, String p_keyName, String p_keyvalue) {
		SharedPreferences l_pref = PreferenceManager.getDefaultSharedPreferences(p_context);
		SharedPreferences.Editor l_editor = l_pref.edit();
		l_editor.putString(p_keyName, p_keyvalue);
		l_editor.commit();
	}

	/**
	 * Returns "" when the key has never been saved, so a missing entry and an empty stored value
	 * read the same.
	 */
	public static String getSharePrefrerenceStringData(Context p_context, String p_keyName) {
		String l_value = "";
		SharedPreferences l_pref = PreferenceManager.getDefaultSharedPreferences(p_context);
		l_value = l_pref.getString(p_keyName, "");
		return l_value;
	}
}
