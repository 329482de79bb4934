/*
 * Member page that loads /userInfo.app for the stored id in a WebView and routes its buttons to
 * intro editing, account, level-up, image upload and logout. Logout blanks six preference keys and
 * returns to Main. onResume first runs the shared CommonData timeout check, then reacts to static
 * flags left by other screens. Sublogin_content.sup "change" reloads the page, and
 * Subuserinfo_etc.udelete "delete" logs out. Each flag is cleared before it is acted on, so it
 * fires once.
 */
package com.zaltetec.master.Logininfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Loading;
import com.zaltetec.master.Main;
import com.zaltetec.master.Sublogin_content;
import com.zaltetec.master.Subuserinfo_etc;
import com.zaltetec.master.imgupload;
import com.zaltetec.master.publication;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;

import data.CommonData;

/**
 * 회원 정보 화면 (마이페이지): 회원 페이지와 소개글, 계정, 등업, 로그아웃 버튼.
 */
public class User_info extends Activity implements OnClickListener {
	String URLjs = Loading.app_url;
	// confirm 에서 페이지를 다시 읽기 위한 화면
	public static Activity uiActivity = null;

	WebView m_Webview = null;
	RelativeLayout m_backBtn = null, m_BtnHome = null, m_btnintro = null, m_btnaccount = null, m_btnlevel = null, m_btnlogout = null, m_btnupload = null;
	String m_id = "", m_url = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		setContentView(R.layout.activity_userinfo);
		uiActivity = this;

		m_id = Tservice.getSharePrefrerenceStringData(this, "id");
		// Builds the page address, for example app_url + "/userInfo.app?userid=abc&ver=1.0&lang="
		// + the lang string resource, so the page follows the app's language.
		m_url = URLjs + "/userInfo.app?userid=" + m_id + "&ver=" + Loading.app_version
				+ "&lang=" + getResources().getString(R.string.lang);

		m_Webview = (WebView)findViewById(R.id.userinfo_webview);
		m_Webview.getSettings().setJavaScriptEnabled(true);
		m_Webview.setWebViewClient(new WebViewClient());
		m_Webview.loadUrl(m_url);

		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_BtnHome = (RelativeLayout)findViewById(R.id.userinfo_main);
		m_btnintro = (RelativeLayout)findViewById(R.id.userinfo_intro);
		m_btnaccount = (RelativeLayout)findViewById(R.id.userinfo_account);
		m_btnlevel = (RelativeLayout)findViewById(R.id.userinfo_levelup);
		m_btnlogout = (RelativeLayout)findViewById(R.id.userinfo_logout);
		m_btnupload = (RelativeLayout)findViewById(R.id.userinfo_upload);
		m_backBtn.setOnClickListener(this);
		m_BtnHome.setOnClickListener(this);
		m_btnintro.setOnClickListener(this);
		m_btnaccount.setOnClickListener(this);
		m_btnlevel.setOnClickListener(this);
		m_btnlogout.setOnClickListener(this);
		m_btnupload.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backBtn){
			System.gc();
			finish();
		}else if(v.getId() == R.id.userinfo_main){
			Intent intent = new Intent(getApplicationContext(), Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(v.getId() == R.id.userinfo_intro){
			String l_intro = Tservice.getSharePrefrerenceStringData(this, "intro");
			Intent intent = new Intent(this, Sublogin_content.class);
			// Tells Sublogin_content whether an intro already exists: "false" for an empty stored
			// intro, "true" otherwise.
			intent.putExtra("check", l_intro.equals("") ? "false" : "true");
			intent.putExtra("introstr", l_intro);
			startActivity(intent);
		}else if(v.getId() == R.id.userinfo_account){
			startActivity(new Intent(this, Subuserinfo_etc.class));
		}else if(v.getId() == R.id.userinfo_levelup){
			Intent intent = new Intent(this, publication.class);
			// "logininfo" tells publication that it was opened from this screen.
			intent.putExtra("backgubun", "logininfo");
			startActivity(intent);
		}else if(v.getId() == R.id.userinfo_upload){
			startActivity(new Intent(this, imgupload.class));
		}else if(v.getId() == R.id.userinfo_logout){
			logout();
		}
	}

	// 회원 페이지 다시 읽기
	public void deleteurl(){
		m_Webview.loadUrl(m_url);
	}

	// 로그인 정보를 지우고 메인으로
	private void logout(){
		String[] l_keys = {"id", "pw", "nickname", "status", "intro", "usergubun"};
		for(String l_key : l_keys){
			// Writes "" instead of removing the keys. Main.islogin treats an empty id as logged
			// out, and Login only auto-logs in when both id and pw are non-empty.
			Tservice.saveSharePrefrerenceStringData(this, l_key, "");
		}
		Intent intent = new Intent(getApplicationContext(), Main.class);
		// CLEAR_TOP returns to an existing Main and closes the screens above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		System.gc();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		if(CommonData.g_loginInfoPage){
			CommonData.g_loginInfoPage = false;
			if(l_delayTime > CommonData.g_delayTime){
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
				// Skips the flag checks below, because this screen is closing and Loading starts
				// over.
				return;
			}
		}
		// 소개글 수정 후 페이지 갱신, 회원 탈퇴 후 로그아웃
		if(Sublogin_content.sup.equals("change")){
			// Cleared before reloading, so the page reloads only once per change.
			Sublogin_content.sup = "";
			deleteurl();
		}
		if(Subuserinfo_etc.udelete.equals("delete")){
			Subuserinfo_etc.udelete = "";
			logout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonData.g_activity = this;
		CommonData.g_loginInfoPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
}
