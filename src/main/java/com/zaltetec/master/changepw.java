/*
 * Lets the signed-in user change their password against the server. The change button checks the
 * three fields locally and reports problems by toast; once they pass, it lowercases the current
 * and new passwords, shows a loading indicator and starts connnAsyn. On a background thread
 * connectserver encodes the stored id and both passwords with datastr.encoding, POSTs them as a
 * form to "/pwchange.mobile", and leaves the raw reply (or "Notdata" on an I/O error) in mResult.
 * Back on the UI thread restultcomple hides the indicator and shows either an error dialog, a
 * failure toast, or a success toast, after which it saves the encoded new password under "pw" and
 * finishes. The plain and encoded password fields and mResult are the state shared between these
 * steps.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.datastr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class changepw extends Activity implements OnClickListener{
	/**
	 * Taken from Loading.app_url when the activity object is created, so a later change to that
	 * value does not reach this instance.
	 */
	String URLjs = Loading.app_url;

	String m_level = null;
	String m_status = null;
	String m_nick = null;
    String m_nickname = null;
	String m_sectiondata = null;
	String mResult = null;
	
	String m_id = null;
	String m_pwstr = "";
	String m_changepw_id = "";
	String m_changepw_sid = "";
	String m_changepw_gubun = "";
	String m_oripw_str = "";
	String m_changepw_str = "";
	
	String m_encodeid = null;
	String m_encodesid = null;
	String m_encodeoripw = null;
	String m_encodechangepw = null;
	
	EditText m_oripw = null;
	EditText m_changepw = null;
	EditText m_changepw2 = null;
	RelativeLayout m_backBtn = null;
	RelativeLayout m_btn_change = null;
	RelativeLayout m_BtnHome = null;

	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	
	Dialog dialog = null;
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_change);

		m_oripw = (EditText) findViewById(R.id.change_oripw);
		m_oripw.requestFocus();

		m_changepw = (EditText) findViewById(R.id.change_updatapw);
		m_changepw2 = (EditText) findViewById(R.id.change_updatapw2);
		// The stored login id is what the request sends as "id".
		m_changepw_id = Tservice.getSharePrefrerenceStringData(changepw.this,"id");
		m_changepw_gubun = Tservice.getSharePrefrerenceStringData(changepw.this,"usergubun");

		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideSoftKeyboard(arg0);
				finish();

			}
		});
		m_btn_change = (RelativeLayout)findViewById(R.id.chagne_btn);
		m_btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (current empty, either new field empty, new fields differ),
				// and only the first failure is shown; the request starts only when all three
				// pass.
				if (m_oripw.getText().toString().length() == 0) {
		      		      Toast toast = Toast.makeText(changepw.this, getResources().getString(R.string.text_password_push_checkcurrent),Toast.LENGTH_SHORT);
		      		      toast.show();
		      	} else if (m_changepw.getText().toString().length() == 0	|| m_changepw2.getText().toString().length() == 0) {
		      		   Toast toast = Toast.makeText(changepw.this, getResources().getString(R.string.text_password_push_checknew),Toast.LENGTH_SHORT);
		      		   toast.show();
                } else if (!m_changepw.getText().toString().equals(m_changepw2.getText().toString())) {
                	   Toast toast = Toast.makeText(changepw.this, getResources().getString(R.string.text_password_push_newfail),Toast.LENGTH_SHORT);
		      		   toast.show();
                } else {
					// Both values are lowercased, so "Abc" and "abc" are sent identically, and the
					// server sees only lowercase passwords from this screen.
					m_oripw_str = m_oripw.getText().toString().toLowerCase();
					m_changepw_str = m_changepw.getText().toString().toLowerCase();
					// The indicator is shown before execute so it covers the whole network call;
					// restultcomple hides it.
					dialogshow();
					new connnAsyn().execute();
				}
			}
		});

		m_BtnHome = (RelativeLayout)findViewById(R.id.change_main);
		m_BtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}
	
	/* 로딩 표시 */
	private void dialogshow() {
		// Above HONEYCOMB a non-cancelable transparent Dialog holding a bare ProgressBar is used,
		// created only when none exists so repeated calls do not stack; older versions get a new
		// ProgressDialog with the text "loading".
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (m_loadingDialog == null) {
				m_loadingDialog = new Dialog(changepw.this,R.style.TransDialog);
				ProgressBar pb = new ProgressBar(changepw.this);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				m_loadingDialog.addContentView(pb, params);
				m_loadingDialog.setCancelable(false);
				m_loadingDialog.show();
			}
		} 
		else {
			m_pDialog = new ProgressDialog(changepw.this);
			m_pDialog.setMessage("loading");
			m_pDialog.show();
		}
	}

		
	/* 로딩 종료 */
	private void dialoghide() {
		// Dismisses whichever indicator exists, checking m_loadingDialog first, and nulls it so
		// dialogshow builds a fresh one next time.
		if(m_loadingDialog != null){
			m_loadingDialog.dismiss(); 
			m_loadingDialog = null;
		}else if(m_pDialog != null){
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}


	/* 비밀번호 변경 요청 */
	private class connnAsyn extends AsyncTask<Void, Void, Void> {
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; connectserver leaves its outcome in mResult and
			// m_encodechangepw for onPostExecute.
			connectserver();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, where the toasts, dialog and finish below have
			// to happen.
			restultcomple(mResult);
		}

		/** 서버 응답 처리 */
		private void restultcomple(String mResult) {
			dialoghide();
			// "Notdata" is the value connectserver sets when the connection fails, so it gets the
			// network error dialog.
			if (mResult.equals("Notdata")) {
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
		        m_alertcont = getResources().getString(R.string.text_popup_network_error);
		        m_alertcloses = getResources().getString(R.string.text_common_confirm);
		        m_alertgubun = "error";
		        
		        alertviewinit2();
		        dialog.show();

			}else if (mResult.equals("<RET>F</RET>")  || mResult.equals("F") || mResult.equals("") || mResult == null) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_password_push_currentfail),Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_password_push_confirm),Toast.LENGTH_SHORT).show();
				// The saved value is the datastr.encoding output from connectserver, not the typed
				// text.
				Tservice.saveSharePrefrerenceStringData(changepw.this,"pw", m_encodechangepw);
				finish();
			}
		}
	}
	
	/* 서버로 비밀번호 변경 전송 */
	public void connectserver() {
		// An encoding failure is only logged; the request below still goes out with whatever the
		// encoded fields hold.
		try {
		        m_encodeid = datastr.encoding(m_changepw_id);
		        m_encodeoripw = datastr.encoding(m_oripw_str);
		        m_encodechangepw = datastr.encoding(m_changepw_str);
		} catch (Exception e) {
		        PrinLog.Debug("error", "changepw_connectserver_error :: "+ e);
		        e.printStackTrace();
		}

		try {
			URL url = new URL(URLjs + "/pwchange.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// A 60-second connect timeout; no read timeout is set, so the read waits as long as
			// the platform default allows.
			con.setConnectTimeout(60000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			// Uri.Builder is used only to percent-encode the pairs; getEncodedQuery gives
			// "id=...&password=...&ch_password=...&ver=...&lang=..." without a leading "?", which
			// becomes the POST body.
			Uri.Builder builder = new Uri.Builder().appendQueryParameter("id",m_encodeid)
					                               .appendQueryParameter("password",m_encodeoripw)
					                               .appendQueryParameter("ch_password",m_encodechangepw)
					                               .appendQueryParameter("ver", Loading.app_version)
					                               .appendQueryParameter("lang", getResources().getString(R.string.lang));

			String query = builder.build().getEncodedQuery();
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			// Asking for the input stream after the flush sends the request; the loop then reads
			// one char at a time until -1, so the whole reply ends up in mResult.
			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			while (true) {
				int ch = in.read();
				if (ch == -1) {
					break;
				}
				b.append((char) ch);
			}
			mResult = b.toString();
			PrinLog.Debug("httpconn result :", mResult);
			writer.close();
			in.close();
			con.disconnect();
		} catch (UnsupportedEncodingException e) {
			mResult = "Notdata";
			PrinLog.Debug("error", "changepw_connectserver_error2 :: "+ e);
			e.printStackTrace();
		} catch (IOException e) {
			mResult = "Notdata";
			PrinLog.Debug("error", "changepw_connectserver_error4 :: "+ e);
			e.printStackTrace();
		}
	}

	
	 // 뒤로가기 키 처리
		  @Override   
		  public boolean onKeyDown(int keyCode, KeyEvent event) { 
		  // The back key drops view and dialog references and finishes, then still passes the
		  // event to super and returns its result.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {   
		   m_changepw = null;
		    m_oripw = null;
		    m_loadingDialog = null; 
		     m_pDialog = null;
		     dialog = null;
		      System.gc();
		   finish();
		   }   
		   return super.onKeyDown(keyCode, event);  }

		@Override
		public void onClick(View v) {
			
		}
		/**
		 * Builds a new dialog from the m_alert* fields on each call; the close button dismisses it
		 * and nulls the field.
		 */
		private void alertviewinit2() {
			dialog = new Dialog(changepw.this);
			// 다이얼로그 생성
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog2);

			// 다이얼로그 배경
			dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

			// 타이틀
			TextView ct_title = (TextView) dialog.findViewById(R.id.ct2_title);
		
			// 내용
			TextView ct_cont = (TextView)dialog.findViewById(R.id.ct2_text);
	
			// 닫기 버튼
			Button ct_closes = (Button)dialog.findViewById(R.id.ct2_btn_cloes);
			
			ct_closes.setOnClickListener(new OnClickListener(){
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

		/**
		 * Uses the clicked view's window token to hide the keyboard; the back button calls this
		 * before finish.
		 */
		protected void hideSoftKeyboard(View view) {
		    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

}
