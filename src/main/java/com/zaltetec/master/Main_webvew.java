/*
 * Web page screen that loads the address in the dataurl extra with JavaScript enabled. The page's
 * JavaScript confirm and alert calls are shown through the confirm helper. Confirms whose message
 * contains <HASHOPTION> go to confirmstrhash, the rest to confirmstr. startayanhash posts the
 * stored id and the static m_option to the static m_opurl on a background task, then shows a toast
 * or an error dialog depending on the reply.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.confirm;
import com.zaltetec.master.util.datastr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 웹 페이지 화면 (extra dataurl): 페이지의 confirm/alert 는 confirm 클래스의 다이얼로그로 보여준다.
 */
public class Main_webvew extends Activity {
	// confirm 에서 쓰는 현재 화면과 해시태그 팔로우 값
	public static Activity AActivity = null;
	/**
	 * Static and read by startayanhash, so m_option and m_opurl must be set before it runs. The
	 * last values set remain for later calls.
	 */
	public static String m_option = "";
	public static String m_opurl = "";

	WebView m_webview = null;
	RelativeLayout m_backBtn = null, m_BtnHome = null;
	String m_url = "", m_urlcheck = "", m_id = "", mResult = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainwebview);
		AActivity = this;

		Intent intent = getIntent();
		m_url = intent.getStringExtra("dataurl");
		m_urlcheck = intent.getStringExtra("dataurlcheck");
		m_id = Tservice.getSharePrefrerenceStringData(this, "id");

		m_webview = (WebView)findViewById(R.id.mainweb_webview);
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.setWebViewClient(new WebViewClient());
		m_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				// Hash-follow confirms are told apart from other confirms by the <HASHOPTION>
				// marker in the message text.
				if(message.contains("<HASHOPTION>")){
					confirm.confirmstrhash(Main_webvew.this, message, result);
				}else{
					confirm.confirmstr(Main_webvew.this, message, result);
				}
				// Returning true means this code owns the dialog. The JsResult must later be
				// confirmed or cancelled, or the page's confirm call never returns.
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				confirm.confirm2(Main_webvew.this, message);
				// Confirmed at once, so the page continues without waiting for the dialog to
				// close.
				result.confirm();
				return true;
			}
		});
		m_webview.loadUrl(m_url);

		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
		m_BtnHome = (RelativeLayout)findViewById(R.id.webview_main);
		m_BtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	// 해시태그 팔로우 (m_option "0") / 취소 ("1") 를 m_opurl 로 보낸다
	public void startayanhash(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				hashconnnet();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Treated as failure when the request failed or the reply lacks the exact text
				// <RET>T</RET>. Otherwise, m_option "0" reports that following started, and any
				// other value reports a cancel.
				if(mResult.equals("Notdata") || mResult.indexOf("<RET>T</RET>") == -1){
					confirm.confirm2(Main_webvew.this, getResources().getString(R.string.text_popup_network_error));
				}else if(m_option.equals("0")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_follow_start), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_follow_cancel), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private void hashconnnet(){
		try {
			// m_opurl must be a full URL. An empty or malformed value throws and ends as
			// "Notdata".
			URL url = new URL(m_opurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			// The POST body carries the id passed through datastr.encoding, the option and the app
			// version.
			Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("id", datastr.encoding(m_id))
					.appendQueryParameter("option", m_option)
					.appendQueryParameter("ver", Loading.app_version);
			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			while(true) {
				int ch = in.read();
				if(ch == -1)break;
				b.append((char)ch);
			}
			// Written on the background thread and read in onPostExecute after this method
			// returns.
			mResult = b.toString();
			PrinLog.Debug("httpconn result :", mResult);
			writer.close();
		} catch (Exception e) {
			PrinLog.Debug("error", "Main_webvew_hashconnnet_error :: " + e);
			e.printStackTrace();
			mResult = "Notdata";
		}
	}

	// 로그인 안내
	public void loginalert(){
		startActivity(new Intent(this, Subscribe_Login.class));
	}
}
