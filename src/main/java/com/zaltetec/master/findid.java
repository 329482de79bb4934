/*
 * Lets the user type an email address, posts it to the server's findpwd.mobile endpoint and
 * reports the outcome with a toast or a dialog. The submit button's handler stores the result of
 * datastr.encoding in m_encodeid and starts connnAsyn. Its onPreExecute shows a loading dialog,
 * doInBackground calls connectserver to post the request and leave the raw reply in mresult, and
 * onPostExecute dismisses the dialog and passes mresult to restultcomple. m_encodeid and mresult
 * are the state shared between the UI thread and the background thread, and AsyncTask's ordering
 * makes connectserver finish before restultcomple reads mresult.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cknb.zaltetec.master.R;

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

public class findid extends Activity implements OnClickListener {
	/**
	 * Copied once when the instance is created, so a later change to Loading.app_url does not
	 * reach this activity.
	 */
	String URLjs = Loading.app_url;
	String m_level = null;
	String m_status = null;
	String m_nick = null;
	String m_nickname = null;
	String m_sectiondata = null;
	/**
	 * Set on the UI thread before the task starts, then read by connectserver on the background
	 * thread.
	 */
	String m_encodeid = null;
	String m_encodepw = null;
	/**
	 * Raw server reply, or "Notdata" after an encoding or I/O failure; written in the background
	 * and read in onPostExecute.
	 */
	String mresult = null;
	// 로딩바 띄워주는 화면을 위한 변수 선언
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	EditText m_email = null;
	RelativeLayout m_backBtn = null;
	RelativeLayout m_btn_pwfind = null;
	RelativeLayout m_BtnHome = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		m_email = (EditText) findViewById(R.id.find_idtext);
		m_email.requestFocus();

		m_backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.gc();
				finish();

			}
		});

		m_btn_pwfind = (RelativeLayout) findViewById(R.id.find_idbtn);
		m_btn_pwfind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field only shows a prompt, and no request is sent.
				if(m_email.getText().toString().length() == 0){
					Toast    toast   = Toast.makeText(findid.this, getResources().getString(R.string.text_findpass_push_email), Toast.LENGTH_SHORT);
					toast.show(); 
				}else{
					try {
						m_encodeid = datastr.encoding(m_email.getText().toString());
					} catch (Exception e) {
						PrinLog.Debug("error","findid_oncreate_error :: " + e);
						e.printStackTrace();
					}

					new connnAsyn().execute();
				}
				
			}
		});
		
		m_BtnHome = (RelativeLayout) findViewById(R.id.find_main);
		m_BtnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( getApplicationContext(), Main.class);
				// If Main is already in the task, CLEAR_TOP brings it to the top and finishes the
				// activities above it, this one included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);			
				
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Posts id, ver and lang as a form-encoded body and reads the whole reply one character at a
	 * time into mresult. It runs on the background thread, and the 60-second timeout covers only
	 * connection setup, not reading.
	 */
	public void connectserver() {
		
		try {
		
			URL url = new URL(URLjs + "/findpwd.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			Uri.Builder builder = new Uri.Builder()
			.appendQueryParameter("id",m_encodeid)
			.appendQueryParameter("ver", Loading.app_version)
						.appendQueryParameter("lang",getResources().getString(R.string.lang));
			// getEncodedQuery gives the percent-encoded id=...&ver=...&lang=... string without a
			// leading '?', which is exactly the form body written below.
			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			bw.write(query);
			// The body has to be flushed before getInputStream sends the request and waits for the
			// reply.
			bw.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = in.read()) != -1) {
				b.append((char) ch);
			}
			mresult = b.toString();
			PrinLog.Debug("httpconn result :",mresult);
							
			bw.close();
			in.close();
			con.disconnect();

		} catch (UnsupportedEncodingException e) {
			// The "Notdata" marker makes restultcomple show the network-error dialog instead of
			// parsing.
			mresult = "Notdata";
			PrinLog.Debug("error","findid_connectserver_error :: " + e);
			e.printStackTrace();
		} catch (IOException e) {
			mresult = "Notdata";
			PrinLog.Debug("error","findid_connectserver_error3 :: " + e);
			e.printStackTrace();
		}

	}

	/**
	 * Chooses what the user sees. "Notdata" or an empty reply gives a network-error dialog. A RET
	 * value of "F", an empty or missing RET, or an HTML page gives a failure toast. Any other
	 * reply shows a success toast and closes the activity.
	 */
	private void restultcomple(String mResult) {		
		PrinLog.Debug( mResult);		

		if (mResult.equals("Notdata") || mResult.equals("")) {
			// 정보없음 및 입력오류
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setPositiveButton(
					getResources().getString(R.string.text_common_confirm),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();

						}
					});

			alert.setMessage(getResources().getString(R.string.text_popup_network_error));
			alert.show();
			
		} else {

			int temp = mResult.indexOf("<RET>");
			int temp2 = mResult.indexOf("</RET>");
			// <RET> 태그가 없으면 실패로 처리
			String l_result = (temp == -1 || temp2 < temp + 5) ? "" : mResult.substring(temp + 5, temp2);
			
			// A reply containing an HTML doctype counts as a failure even when it carries a RET
			// value.
			if (l_result.equals("F") || l_result.equals("") || l_result == null || mResult.indexOf("!DOCTYPE html PUBLIC") != -1) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_findpass_push_failemail), Toast.LENGTH_SHORT)
						.show();
			} else {				
				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_findpass_push_complete),
								Toast.LENGTH_SHORT).show();		
				System.gc();
				setitemnull();
				finish();

			}
		}
	}

	// 비동기 방식으로 네트워트 처리
	private class connnAsyn extends AsyncTask<Void, Void, Void> {
		/**
		 * Above Honeycomb it shows a borderless dialog holding only a spinner, made non-cancelable
		 * so it stays up for the whole request, and creates it only when none exists. Older
		 * versions use a ProgressDialog with the text "loading".
		 */
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
				if (m_loadingDialog == null) {
					m_loadingDialog = new Dialog(findid.this, R.style.TransDialog);
					ProgressBar pb = new ProgressBar(findid.this);
					ActionBar.LayoutParams params = new ActionBar.LayoutParams(
							ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

					m_loadingDialog.addContentView(pb, params);
					m_loadingDialog.setCancelable(false);
					m_loadingDialog.show();

				}
			} else {
				m_pDialog = new ProgressDialog(findid.this);
				m_pDialog.setMessage("loading");
				m_pDialog.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			connectserver();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// restultcomple runs only when one of the two dialogs is still set. Each dialog is
			// cleared here so the next task builds a fresh one.
			super.onPostExecute(result);
			if (m_loadingDialog != null) {
				m_loadingDialog.dismiss();
				m_loadingDialog = null;
				restultcomple(mresult);

			} else if (m_pDialog != null) {
				m_pDialog.dismiss();
				m_pDialog = null;
				restultcomple(mresult);
			}

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the event to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)){
			System.gc();
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Only drops the references to the dialogs and views; it does not dismiss or detach them.
	 */
	public void setitemnull(){
		if(m_loadingDialog != null){
			m_loadingDialog = null;
		}
		if(m_pDialog != null){
			m_pDialog = null;
		}
		if(m_email != null){
			m_email = null;
		}
		if(m_backBtn != null){
			m_backBtn = null;
		}
		if(m_btn_pwfind != null){
			m_btn_pwfind = null;
		}
	}
}
