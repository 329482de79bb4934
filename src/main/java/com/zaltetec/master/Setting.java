/*
 * Shows a settings screen with three parts: the installed app version beside the newest one the
 * server reports, a notice page from the server in a WebView, and, for one particular login id, a
 * button that asks the server to run an indexing job. Each server request runs in an AsyncTask.
 * Its background step POSTs form parameters and stores the raw reply in mResult, and its UI-thread
 * step hides the loading dialog and passes that reply to a handler. The handler either cuts a
 * value out of a tag pair or shows an error dialog. onPause and onResume share timing fields in
 * CommonData, so coming back after too long restarts the app at Loading.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.datastr;

import data.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ResourceAsColor")
public class Setting extends Activity implements OnClickListener{
	
	/**
	 * Server base address, copied from Loading when this activity is constructed; both POST
	 * requests append their paths to it.
	 */
	String URLjs = Loading.app_url;
	String m_message = null;
	String m_url = null;
	String m_Btnch = null;
	String m_loginid = null;
	Boolean m_vercheck = false;
	
	Button m_Btnback = null;
	TextView m_Text_myver = null;
	TextView m_Text_newver = null;
	
	String m_btndata = null;
	/**
	 * Raw reply of the latest request, or the marker Notdata on any failure; the version task and
	 * the indexing task both write it in the background and read it in onPostExecute.
	 */
	String mResult = null;
	
	/**
	 * Only one of these two is used per task: m_loadingDialog on API levels above Honeycomb,
	 * m_pDialog otherwise; onPostExecute checks which is non-null to decide whether to process the
	 * result.
	 */
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	String m_logoutstr = "";
	/**
	 * Text for the custom dialog; callers fill these before calling alertviewinit2, which copies
	 * them into its views.
	 */
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "";
	String langParam;

	/**
	 * Custom dialog built by alertviewinit2; its close button dismisses it and resets this field
	 * to null.
	 */
	Dialog dialog = null;
	WebView m_Webview = null;

	RelativeLayout m_backBtn = null;
	RelativeLayout m_BtnHome = null;
	RelativeLayout trainbtn = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		setContentView(R.layout.activity_setting);
		getlogin();
		langParam = "&lang=" + getResources().getString(R.string.lang);
		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				// Drops view and dialog references before finishing, the same steps the hardware
				// back key takes in onKeyDown.
				setitemnull();
				System.gc();
				finish();
			}
		});

		m_BtnHome = (RelativeLayout)findViewById(R.id.setting_main);
		m_BtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent(getApplicationContext(), Main.class);
				// CLEAR_TOP brings an existing Main to the front and removes the activities above
				// it, this one included, instead of stacking a new Main.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		m_Webview = (WebView)findViewById(R.id.webWebnotic);
		m_Webview.setWebViewClient(new WebClient());
		WebSettings set =m_Webview.getSettings();
		set.setJavaScriptEnabled(true);
		// The notice page is fetched fresh: no-cache mode, plus clearing history and cache before
		// the first load.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		m_Webview.clearHistory();
		m_Webview.clearCache(true);
		String l_notistr =  Loading.app_url+"/notice.mobile?page=1";
		m_Webview.loadUrl(l_notistr);
		m_Webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(final WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
				m_Webview.loadUrl("");

			}
		});


		trainbtn = (RelativeLayout)findViewById(R.id.img_Btn_train);
		trainbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(Setting.this);
				// The button roles are swapped against their labels: the positive button shows the
				// cancel text and does nothing, while the negative button shows the confirm text
				// and starts the indexing task.
				alt_bld.setMessage(getResources().getString(R.string.text_setting_indexing)).setCancelable(
						false).setPositiveButton(getResources().getString(R.string.text_common_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								}).setNegativeButton(getResources().getString(R.string.text_common_confirm),
										new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new connnAsyntrain().execute();
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.setTitle(getResources().getString(R.string.text_common_alarm));
				alert.show();
			}
		});

		// The indexing button stays hidden unless the stored login id equals this one account;
		// m_loginid must not be null here, or equals throws.
		if(m_loginid.equals("trainer@company.example")){
			trainbtn.setVisibility(View.VISIBLE);
		}

		m_Text_myver = (TextView)findViewById(R.id.text_myver);

		m_Text_newver = (TextView)findViewById(R.id.text_newver);
		

		// The version check starts at once and its result reaches m_Text_newver later on the UI
		// thread, while the installed version is shown right away.
		new connnAsyn().execute();
		m_Text_myver.setText(Loading.app_version);
	}


	@Override
	protected void onResume(){
		super.onResume();
		// Stops the service that onPause started while this screen was in the background.
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		// Seconds spent away, truncated by integer division: paused at 10,000 ms and resumed at
		// 75,900 ms gives 65 s, so with a g_delayTime of 60 the app goes back to Loading and this
		// screen closes.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		// The flag is consumed once, so only a resume that follows this activity's own onPause is
		// timed.
		if(CommonData.g_settingPage){
			CommonData.g_settingPage = false;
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
		// Records this activity and the pause time so that onResume can measure how long the user
		// was away.
		CommonData.g_activity = this;
		CommonData.g_settingPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}

	@Override
	public void onClick(View v) {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears references and finishes, then still passes the event on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			System.gc();
			setitemnull();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//버전체크용 서버접속
	public void verchecked() {

		// Runs on the background thread of connnAsyn. It POSTs the app kind and installed version
		// as a UTF-8 form body to version.mobile and keeps the whole reply in mResult.
		try {
			URL url = new URL(URLjs+"/version.mobile");
			Builder builder = new Uri.Builder()
					.appendQueryParameter("app", Loading.os_gubun)		//앱 구분
					.appendQueryParameter("version", Loading.app_version);	//앱버전
			String param = builder.build().getEncodedQuery(); //builder 값을 Http 파라미터 형식으로 변환해줌

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			
			OutputStream os = con.getOutputStream(); //http주소를 인풋스트림 값(여기서는 builder 에 셋팅된 파라미터)를 넘겨줌
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
			//http주소를 넘기고 서버에서 받은 값 버퍼에 간직
			
			writer.write(param);
			writer.flush();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			//버퍼에 간직된 값을 스트링문자로 만들어줌
			
			StringBuffer b = new StringBuffer();
			// Reads one char at a time until read returns -1 at end of stream, so the full reply,
			// line breaks included, ends up in mResult.
			while(true) {
				int ch = in.read();
				if(ch == -1)break;
				b.append((char)ch);
			}
			mResult = b.toString();
			PrinLog.Debug("httpconn result :", mResult);
			
			writer.close();
			in.close();
			con.disconnect();
		} catch (UnsupportedEncodingException e) {
			PrinLog.Debug("error", "Setting_verchecked_error ::" + e);
			e.printStackTrace();
			// Any failure, from encoding through connect, write or read, leaves the marker
			// Notdata, which the result handler turns into the network error dialog.
			mResult = "Notdata";
		} catch (IOException e) {
			PrinLog.Debug("error", "Setting_verchecked_error3 ::" + e);
			e.printStackTrace();
			mResult = "Notdata";
		}catch (Exception e) {
			PrinLog.Debug("error", "Setting_verchecked_error4 ::" + e);
			e.printStackTrace();
			mResult = "Notdata";
		} 
	}
	
	//서버에서 받은 결과값 처리
	public void restultcomple(String resultstr){

		// Reads the field mResult, not its parameter; the two hold the same value when called from
		// connnAsyn.
		if(mResult.equals("Notdata")){

			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_popup_network_error);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "error";

			alertviewinit2();

			// alertviewinit2 only builds the dialog, so it is shown here.
			dialog.show();

		} else {

			try {

				int temp = mResult.indexOf("<VER>");
				int temp2 = mResult.indexOf("</VER>");
				// The offset 5 skips the opening tag: for the reply <VER>2.1</VER>, indexOf gives
				// 0 and 8, so substring(5, 8) yields 2.1. A missing closing tag gives -1 and
				// substring throws, which lands in the catch below.
				String newver = mResult.substring(temp+5, temp2);

				m_Text_newver.setText(newver);

			} catch (Exception e) {

				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_popup_network_error);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				m_alertgubun = "error";
				alertviewinit2();

				dialog.show();

			}
		}
	}
	
	/**
	 * Background step of connnAsyntrain: POSTs the login id, passed through datastr.encoding, and
	 * the app version to runindexAll.mobile. The reply and the failure marker go to mResult
	 * exactly as in verchecked.
	 */
	public void train() {

		try {
			URL url = new URL(URLjs+"/runindexAll.mobile");

			Builder builder = new Uri.Builder()
					.appendQueryParameter("id", datastr.encoding(m_loginid))
					.appendQueryParameter("ver", Loading.app_version);

			String param = builder.build().getEncodedQuery(); //builder 값을 Http 파라미터 형식으로 변환해줌

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			OutputStream os = con.getOutputStream(); //http주소를 인풋스트림 값(여기서는 builder 에 셋팅된 파라미터)를 넘겨줌
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
			//http주소를 넘기고 서버에서 받은 값 버퍼에 간직

			writer.write(param);
			writer.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			//버퍼에 간직된 값을 스트링문자로 만들어줌

			StringBuffer b = new StringBuffer();
			while(true) {
				int ch = in.read();
				if(ch == -1)break;
				b.append((char)ch);
			}
			mResult = b.toString();
			PrinLog.Debug("httpconn result :", mResult);

			writer.close();
			in.close();
			con.disconnect();
		} catch (UnsupportedEncodingException e) {
			PrinLog.Debug("error", "Setting_train_error ::" + e);
			e.printStackTrace();
			mResult = "Notdata";
		} catch (IOException e) {
			PrinLog.Debug("error", "Setting_train_error3 ::" + e);
			e.printStackTrace();
			mResult = "Notdata";
		}catch (Exception e) {
			PrinLog.Debug("error", "Setting_train_error4 ::" + e);
			e.printStackTrace();
			mResult = "Notdata";
		}

	}

	public void restultraintcomple(String resultstr){

		// Same failure handling as restultcomple; on success the text inside the RET tags is shown
		// in a plain alert with one confirm button.
		if(mResult.equals("Notdata")){

			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_popup_network_error);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "error";

			alertviewinit2();

			dialog.show();

		} else {

			int temp = mResult.indexOf("<RET>");
			int temp2 = mResult.indexOf("</RET>");
			// Same 5-character offset as the version parse: <RET>OK</RET> gives indexes 0 and 7
			// and the message OK.
			String resultstrdata = mResult.substring(temp+5, temp2);

			AlertDialog.Builder alert = new AlertDialog.Builder(Setting.this);
			alert.setPositiveButton(getResources().getString(R.string.text_common_confirm),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.setMessage(resultstrdata);
			alert.show();

		}
	}

	private void getlogin() {
		// Reads the login id stored under key id through Tservice; onCreate compares it to decide
		// whether to show the indexing button.
		m_loginid = Tservice.getSharePrefrerenceStringData(this, "id");
	}

	/**
	 * Version check task: shows a loading dialog, calls verchecked off the UI thread, then
	 * dismisses the dialog and passes mResult to restultcomple.
	 */
	private class connnAsyn extends AsyncTask<Void, Void, Void>{

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Above Honeycomb, a transparent dialog holding just a spinner is used, created only
			// if the field is null; older releases get a ProgressDialog with a text label.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				if (m_loadingDialog == null) {
					m_loadingDialog = new Dialog(Setting.this, R.style.TransDialog);
					ProgressBar pb = new ProgressBar(Setting.this);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					m_loadingDialog.addContentView(pb, params);
					// Not cancelable, so the user cannot dismiss it before onPostExecute does.
					m_loadingDialog.setCancelable(false);
					m_loadingDialog.show();
				}} else {
					m_pDialog = new ProgressDialog(Setting.this);
					m_pDialog.setMessage("loading");
					m_pDialog.show();
				}

		}

		@Override
		protected Void doInBackground(Void... params) {
			verchecked();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The result is handled only after dismissing a dialog that is still referenced; if
			// setitemnull already cleared both fields, the reply is ignored.
			if (m_loadingDialog != null) {
				m_loadingDialog.dismiss();
				m_loadingDialog = null;
				restultcomple(mResult);
			} else if (m_pDialog != null) {
				m_pDialog.dismiss();
				m_pDialog = null;
				restultcomple(mResult);
			}
		}
	}

	/**
	 * Indexing task, the same as connnAsyn except that it calls train and restultraintcomple. Both
	 * tasks share the dialog fields, so a task started while the spinner dialog is referenced
	 * skips creating its own.
	 */
	private class connnAsyntrain extends AsyncTask<Void, Void, Void>{

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				if (m_loadingDialog == null) {
					m_loadingDialog = new Dialog(Setting.this, R.style.TransDialog);
					ProgressBar pb = new ProgressBar(Setting.this);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					m_loadingDialog.addContentView(pb, params);
					m_loadingDialog.setCancelable(false);
					m_loadingDialog.show();
				}} else {
					m_pDialog = new ProgressDialog(Setting.this);
					m_pDialog.setMessage("loading");
					m_pDialog.show();
				}

		}

		@Override
		protected Void doInBackground(Void... params) {
			train();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (m_loadingDialog != null) {
				m_loadingDialog.dismiss();
				m_loadingDialog = null;
				restultraintcomple(mResult);
			} else if (m_pDialog != null) {
				m_pDialog.dismiss();
				m_pDialog = null;
				restultraintcomple(mResult);
			}
		}
	}

	//알람창 셋팅
	private void alertviewinit2() {

		// Builds the custom dialog from custom_dialog2 with no title bar and a transparent window
		// background, so only the layout's own shapes show.
		dialog = new Dialog(this);                       // Dialog 초기화
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 삭제
		dialog.setContentView(R.layout.custom_dialog2);        // xml 레이아웃 파일과 연결
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));


		TextView ct2_title = (TextView) dialog.findViewById(R.id.ct2_title);
		TextView ct2_cont = (TextView) dialog.findViewById(R.id.ct2_text);
		Button ct2_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes);


		// Close dismisses the dialog and drops the reference held in the field.
		ct2_closes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});

		ct2_title.setText(m_alerttitle);
		ct2_cont.setText(m_alertcont);
		ct2_closes.setText(m_alertcloses);

	}
	//아이템 초기화
	public void setitemnull(){
		// Only clears references held by this activity; a dialog that is showing is not dismissed
		// by this.
		if(m_Btnback!=null){
			m_Btnback = null;
		}
		if(m_loadingDialog!=null){
			m_loadingDialog = null;
		}
		if(m_Text_myver!=null){
			m_Text_myver = null;
		}
		if(m_Text_newver!=null){
			m_Text_newver = null;
		}
		if(m_pDialog!=null){
			m_pDialog = null;
		}
		if(dialog!=null){
			dialog = null;
		}
		if(m_Webview!=null){
			m_Webview = null;
		}
		if(m_backBtn!=null){
			m_backBtn = null;
		}
		if(m_BtnHome!=null){
			m_BtnHome = null;
		}
		if(trainbtn!=null){
			trainbtn = null;
		}
	}
	/**
	 * Loads each link in the same WebView instead of handing it to another app; returning true
	 * tells WebView the load is handled here.
	 */
	class WebClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
}
