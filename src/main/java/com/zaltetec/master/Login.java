/*
 * Login screen. The typed id and password are lower-cased, the password is passed through
 * datastr.encoding, and both are posted to /login.mobile on a background task. The reply is read
 * as <TAG>value</TAG> pairs. On RET "T", the id, the encoded password and the profile fields are
 * saved to shared preferences and the screen closes, opening User_info first when started with
 * loginstr "mylogin". Any other reply shows an alert dialog. When an id and password are already
 * stored, onCreate logs in with them at once. updatestatus reuses the same request to refresh only
 * the stored status.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Logininfo.User_info;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.datastr;

import data.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 로그인 화면: 저장된 아이디/비밀번호가 있으면 자동 로그인, 로그인 후 회원 정보 화면을 연다.
 */
public class Login extends Activity implements OnClickListener {
	/**
	 * Read when the activity object is created, so it holds whatever Loading last set app_url to.
	 */
	String URLjs = Loading.app_url;
	// Pub 에서 등업 신청 후 상태를 다시 받기 위한 화면
	public static Activity loActivity = null;

	EditText m_edittext_id = null, m_edittext_pw = null;
	RelativeLayout m_backBtn = null, m_BtnHome = null, m_btnlogin = null, m_btnsign = null, m_btnfind = null;
	String m_id = "", m_pw = "", m_loginstr = "";
	/**
	 * Written by loginAsyn on the background thread and read in its onPostExecute.
	 */
	String mResult = "";

	public Dialog m_loadingDialog = null;
	Dialog dialog = null;
	String m_alerttitle = "", m_alertcont = "", m_alertcloses = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		setContentView(R.layout.activity_login);
		loActivity = this;
		// Only the value "mylogin" changes the outcome: restultcomple then opens User_info after a
		// successful login.
		m_loginstr = getIntent().getStringExtra("loginstr");

		m_edittext_id = (EditText)findViewById(R.id.login_etext_id);
		m_edittext_pw = (EditText)findViewById(R.id.login_etext_pw);
		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_BtnHome = (RelativeLayout)findViewById(R.id.login_main);
		m_btnlogin = (RelativeLayout)findViewById(R.id.login_btn);
		m_btnsign = (RelativeLayout)findViewById(R.id.login_sign);
		m_btnfind = (RelativeLayout)findViewById(R.id.login_find);
		m_backBtn.setOnClickListener(this);
		m_BtnHome.setOnClickListener(this);
		m_btnlogin.setOnClickListener(this);
		m_btnsign.setOnClickListener(this);
		m_btnfind.setOnClickListener(this);

		// 자동 로그인
		m_id = Tservice.getSharePrefrerenceStringData(this, "id");
		m_pw = Tservice.getSharePrefrerenceStringData(this, "pw");
		// The stored pw is already encoded, so auto-login sends it unchanged, while a typed
		// password is encoded in onClick first.
		if(!m_id.equals("") && !m_pw.equals("")){
			dialogshow();
			new loginAsyn().execute();
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backBtn){
			System.gc();
			finish();
		}else if(v.getId() == R.id.login_main){
			Intent intent = new Intent(getApplicationContext(), Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(v.getId() == R.id.login_btn){
			// Both the id and the password are lower-cased before sending, so case typed by the
			// user never reaches the server.
			m_id = m_edittext_id.getText().toString().toLowerCase(Locale.ENGLISH);
			m_pw = m_edittext_pw.getText().toString().toLowerCase(Locale.ENGLISH);
			if(m_id.equals("") || m_pw.equals("")){
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_login_input);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				alertviewinit2();
				dialog.show();
			}else{
				// Encoded once here. serverconnnet sends p_pw as given but encodes the id itself.
				m_pw = datastr.encoding(m_pw);
				dialogshow();
				new loginAsyn().execute();
			}
		}else if(v.getId() == R.id.login_sign){
			Intent intent = new Intent(this, Sign.class);
			intent.putExtra("lgubun", "id");
			startActivity(intent);
			finish();
		}else if(v.getId() == R.id.login_find){
			startActivity(new Intent(this, findid.class));
		}
	}

	// 서버 로그인 (p_pw 는 저장하는 것과 같은 암호화된 비밀번호)
	public String serverconnnet(String p_id, String p_pw){
		String l_result;
		try {
			// The request goes to the address Loading set, for example app_url plus
			// "/login.mobile".
			URL url = new URL(URLjs + "/login.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			// The parameters form-encode into the POST body: the id passed through
			// datastr.encoding, the password as given, and the app version.
			Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("id", datastr.encoding(p_id))
					.appendQueryParameter("password", p_pw)
					.appendQueryParameter("ver", Loading.app_version);
			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			// Reads the whole reply one character at a time until end of stream.
			while(true) {
				int ch = in.read();
				if(ch == -1)break;
				b.append((char)ch);
			}
			l_result = b.toString();
			PrinLog.Debug("httpconn result :", l_result);
			writer.close();
		} catch (Exception e) {
			PrinLog.Debug("error", "Login_serverconnnet_error :: " + e);
			e.printStackTrace();
			// Any exception, from the URL, the connection or the read, collapses to "Notdata".
			// restultcomple shows that as a network error.
			l_result = "Notdata";
		}
		return l_result;
	}

	// <TAG>값</TAG> 에서 값 (없으면 "")
	private static String tagvalue(String p_result, String p_tag){
		// Uses the first open tag and the first close tag. For example, with "<RET>T</RET>" and
		// tag RET, temp is 0 and temp2 is 6, and the substring from 0+3+2=5 to 6 gives "T". A
		// missing open tag, or a close tag that is missing or comes first, gives "".
		int temp = p_result.indexOf("<" + p_tag + ">");
		int temp2 = p_result.indexOf("</" + p_tag + ">");
		if(temp == -1 || temp2 < temp){
			return "";
		}
		return p_result.substring(temp + p_tag.length() + 2, temp2);
	}

	public void restultcomple(String resultstr){
		// The spinner is hidden first on every path, including success.
		dialoghide();
		if(resultstr.equals("Notdata")){
			m_alertcont = getResources().getString(R.string.text_popup_network_error);
		}else if(tagvalue(resultstr, "RET").equals("T")){
			Tservice.saveSharePrefrerenceStringData(this, "id", m_id);
			// m_pw is the encoded password at this point. It is what later auto-login and
			// updatestatus send back.
			Tservice.saveSharePrefrerenceStringData(this, "pw", m_pw);
			Tservice.saveSharePrefrerenceStringData(this, "nickname", tagvalue(resultstr, "NICK"));
			Tservice.saveSharePrefrerenceStringData(this, "status", tagvalue(resultstr, "STATUS"));
			Tservice.saveSharePrefrerenceStringData(this, "intro", tagvalue(resultstr, "INTRO"));
			Tservice.saveSharePrefrerenceStringData(this, "usergubun", "id");
			// Constant first, so a null loginstr extra just skips opening User_info.
			if("mylogin".equals(m_loginstr)){
				startActivity(new Intent(this, User_info.class));
			}
			System.gc();
			finish();
			// return skips the alert that is set up below for the two failure branches.
			return;
		}else{
			m_alertcont = getResources().getString(R.string.text_login_fail);
		}
		m_alerttitle = getResources().getString(R.string.text_common_alarm);
		m_alertcloses = getResources().getString(R.string.text_common_confirm);
		alertviewinit2();
		dialog.show();
	}

	// 저장된 아이디로 회원 상태(등업 대기 등)를 다시 받아 저장
	public void updatestatus(){
		final String l_id = Tservice.getSharePrefrerenceStringData(this, "id");
		final String l_pw = Tservice.getSharePrefrerenceStringData(this, "pw");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return serverconnnet(l_id, l_pw);
			}
			@Override
			protected void onPostExecute(String result) {
				// Status is saved only when RET is "T". Any other reply, including "Notdata",
				// leaves the stored value unchanged.
				if(tagvalue(result, "RET").equals("T")){
					Tservice.saveSharePrefrerenceStringData(Login.this, "status", tagvalue(result, "STATUS"));
				}
			}
		}.execute();
	}

	private class loginAsyn extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread, so the network call does not block the UI.
			mResult = serverconnnet(m_id, m_pw);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			restultcomple(mResult);
		}
	}

	public void dialogshow() {
		// The guard makes repeat calls do nothing while a spinner is shown. dialoghide nulls the
		// field, so the next call builds a fresh spinner.
		if(m_loadingDialog == null) {
			m_loadingDialog = new Dialog(this, R.style.TransDialog);
			ProgressBar pb = new ProgressBar(this);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			m_loadingDialog.addContentView(pb, params);
			// Not cancelable, so the spinner stays until restultcomple calls dialoghide.
			m_loadingDialog.setCancelable(false);
			m_loadingDialog.show();
		}
	}

	public void dialoghide(){
		if(m_loadingDialog != null){
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		}
	}

	private void alertviewinit2() {
		// A new dialog is built on each call from the current m_alert* strings, so those must be
		// set before calling.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog2);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		TextView ct_title = (TextView)dialog.findViewById(R.id.ct2_title);
		TextView ct_cont = (TextView)dialog.findViewById(R.id.ct2_text);
		Button ct_closes = (Button)dialog.findViewById(R.id.ct2_btn_cloes);
		ct_closes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		ct_title.setText(m_alerttitle);
		ct_cont.setText(m_alertcont);
		ct_closes.setText(m_alertcloses);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		// Seconds since this screen's last onPause. The restart through Loading applies only when
		// g_loginPage shows that the pause came from here.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		if(CommonData.g_loginPage){
			CommonData.g_loginPage = false;
			if(l_delayTime > CommonData.g_delayTime){
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonData.g_activity = this;
		// Marks this screen as the one paused, for the timeout check in onResume.
		CommonData.g_loginPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
}
