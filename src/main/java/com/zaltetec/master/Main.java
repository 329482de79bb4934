/*
 * Home screen whose eight buttons open the feature screens. The follow, hashtag and image-tag
 * buttons check islogin and open either the feature or a login prompt screen. My page always goes
 * through Login with loginstr "mylogin", which opens User_info after a successful login. onPause
 * records the time and starts EmptyService. onResume stops the service and sends the app back
 * through Loading if more than g_delayTime seconds have passed.
 */
package com.zaltetec.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Camera.camera;
import com.zaltetec.master.History.History;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;

import data.CommonData;

/**
 * 홈 화면: 각 기능 화면으로 가는 버튼.
 */
public class Main extends Activity implements OnClickListener {

	RelativeLayout m_BtnScan = null;
	RelativeLayout m_BtnHistory = null;
	RelativeLayout m_BtnMypage = null;
	RelativeLayout m_BtnFollow = null;
	RelativeLayout m_BtnHashtag = null;
	RelativeLayout m_BtnImagetag = null;
	RelativeLayout m_BtnSetting = null;
	RelativeLayout m_BtnPush = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		setContentView(R.layout.activity_main);

		m_BtnScan = (RelativeLayout)findViewById(R.id.main_scan);
		m_BtnHistory = (RelativeLayout)findViewById(R.id.main_history);
		m_BtnMypage = (RelativeLayout)findViewById(R.id.main_mypage);
		m_BtnFollow = (RelativeLayout)findViewById(R.id.main_follow);
		m_BtnHashtag = (RelativeLayout)findViewById(R.id.main_hashtag);
		m_BtnImagetag = (RelativeLayout)findViewById(R.id.main_imagetag);
		m_BtnSetting = (RelativeLayout)findViewById(R.id.main_setting);
		m_BtnPush = (RelativeLayout)findViewById(R.id.main_push);
		m_BtnScan.setOnClickListener(this);
		m_BtnHistory.setOnClickListener(this);
		m_BtnMypage.setOnClickListener(this);
		m_BtnFollow.setOnClickListener(this);
		m_BtnHashtag.setOnClickListener(this);
		m_BtnImagetag.setOnClickListener(this);
		m_BtnSetting.setOnClickListener(this);
		m_BtnPush.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.main_scan){
			startActivity(new Intent(this, camera.class));
		}else if(v.getId() == R.id.main_mypage){
			// Login logs in automatically with stored credentials and then opens User_info, so a
			// logged-in user passes straight through.
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("loginstr", "mylogin");
			startActivity(intent);
		}else if(v.getId() == R.id.main_history){
			startActivity(new Intent(this, History.class));
		}else if(v.getId() == R.id.main_follow){
			startActivity(new Intent(this, islogin() ? Subscribe.class : Subscribe_Login2.class));
		}else if(v.getId() == R.id.main_hashtag){
			if(islogin()){
				Intent intent = new Intent(this, Subscribehash.class);
				// Subscribehash receives its page address in the dataurl extra.
				intent.putExtra("dataurl", Loading.app_url + "/hashFollow.app");
				startActivity(intent);
			}else{
				startActivity(new Intent(this, Subscribe_Login.class));
			}
		}else if(v.getId() == R.id.main_imagetag){
			startActivity(new Intent(this, islogin() ? ImageTag.class : Subscribe_Login3.class));
		}else if(v.getId() == R.id.main_setting){
			startActivity(new Intent(this, Setting.class));
		}else if(v.getId() == R.id.main_push){
			startActivity(new Intent(this, Push.class));
		}
	}

	// 로그인 여부 (저장된 아이디)
	private boolean islogin(){
		// Logged in means a non-empty stored id. Login writes this key and User_info's logout
		// blanks it.
		return !Tservice.getSharePrefrerenceStringData(this, "id").equals("");
	}

	@Override
	protected void onResume(){
		super.onResume();
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		// For example, a pause at 10,000 ms and a resume at 75,000 ms give 65 seconds. A value
		// above g_delayTime restarts through Loading, but only when g_mainPage was set by this
		// screen's onPause.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		if(CommonData.g_mainPage){
			// Cleared either way, so only the first resume after this screen's own pause is
			// checked.
			CommonData.g_mainPage = false;
			if(l_delayTime > CommonData.g_delayTime){
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
			}
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		CommonData.g_activity = this;
		CommonData.g_mainPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
}
