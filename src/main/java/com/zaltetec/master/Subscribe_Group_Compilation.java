/*
 * Shows a dimmed pop-up where the user names a new follow group and creates it on the server. The
 * create button starts the groupMakeConn task. Its background step posts the encoded id, app
 * version, app info and group name and keeps the raw reply in mResult, and its UI-thread step
 * passes that reply to groupMakeRestultComple. Only a reply that is neither the duplicate marker
 * nor the failure marker ends the activity with RESULT_OK. The close button and a tap on the
 * background finish it without a result, so the caller receives RESULT_CANCELED.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.datastr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Subscribe_Group_Compilation extends Activity {

	//layout
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	
	String URLjs = Loading.app_url;
	/**
	 * The background step writes it and onPostExecute reads it on the UI thread; "Notdata" marks a
	 * failed request.
	 */
	String mResult ="";//internet result data
	
	//ui
	EditText m_Editbox_group = null;
	String m_group = "";
	String m_id = "";

	//intence
	Bundle extra = null;
	/**
	 * This empty Intent is returned with RESULT_OK on success and carries no extras.
	 */
	Intent intent = null;
	RelativeLayout m_bgback = null;
	Button closeBtn = null;
	Button generationBtn = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Darkens the screen behind by 0.7, on a scale from 0 (none) to 1 (black), so the layout
        // appears as a pop-up.
        lpWindow.dimAmount = 0.7f;
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setAttributes(lpWindow);
        
		setContentView(R.layout.subscribe_group_compilation);
        
		m_Editbox_group = (EditText) findViewById(R.id.sgc_editbox);
		extra = new Bundle();
		intent = new Intent();
		
		closeBtn = (Button) findViewById(R.id.sgc_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		           imm.hideSoftInputFromWindow(m_Editbox_group.getWindowToken(), 0);	//키보드 내리기
		           System.gc();
		           // Finishing without setResult returns RESULT_CANCELED to a caller that used
		           // startActivityForResult.
		           finish();
			}
		});
		
		generationBtn = (Button) findViewById(R.id.sgc_generation);
		generationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty name is stopped here; a name made of spaces is sent.
				if(m_Editbox_group.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_insertgrp), 2).show();
				}else{
					// Each tap creates and runs a new task object, because an AsyncTask instance
					// can execute only once.
					new groupMakeConn().execute();
				}
			}
		});
		
		m_bgback = (RelativeLayout) findViewById(R.id.sgc_bg);
		// A tap on the dimmed background closes the pop-up the same way as the close button.
		m_bgback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		           imm.hideSoftInputFromWindow(m_Editbox_group.getWindowToken(), 0);	//키보드 내리기
		           System.gc();
		           finish();
			}
		});
	}
	
	/*************************** 다이얼로그 공통 부분 *******************************/
		private void dialogshow(){
			// Above API 11 one spinner dialog is built only when none is open; older versions get
			// a new ProgressDialog on every call.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				if(m_loadingDialog == null){			
					m_loadingDialog = new Dialog(this,R.style.TransDialog); 
					ProgressBar pb = new ProgressBar(this);
					ActionBar.LayoutParams  params = new ActionBar.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					m_loadingDialog.addContentView(pb,params);
					m_loadingDialog.setCancelable(false); 
					m_loadingDialog.show();
				} 
			}else{
				m_pDialog = new ProgressDialog(this);
				m_pDialog.setMessage("loading");
				m_pDialog.show();
			}
		}
			
		//다이얼로그 삭제
		private void dialoghide(){
	    	// Closes the spinner first, otherwise the ProgressDialog; with neither open it does
	    	// nothing, so callers can call it unconditionally.
	    	if(m_loadingDialog != null){
	    		m_loadingDialog.dismiss();	
	    		m_loadingDialog = null;
	    	}else if(m_pDialog != null){
	    		m_pDialog.dismiss();
	    		m_pDialog = null;
	    	}
		}
	/*************************** 다이얼로그 공통 부분 끝*******************************/
		
		//그룹 등록 api 연결 비동기처리
		private class groupMakeConn extends AsyncTask<Void, Void, Void> {
			@SuppressLint("NewApi")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// This call resolves to the activity's groupMakeConn() method, not to the task
				// class of the same name; the reply comes back through mResult.
				groupMakeConn();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread, where Toasts, setResult and finish are allowed.
				groupMakeRestultComple(mResult);
			}
		}
		
		//그룹 등록용 http 연결&&&&&&&&&&&&&&&&&&&&&&
		public void groupMakeConn(){
			try {
				m_group = m_Editbox_group.getText().toString();
				// If reading the id or the datastr.encoding call below throws, no request is sent
				// and the outer catch sets "Notdata".
				m_id = Tservice.getSharePrefrerenceStringData(this, "id");
				//encoding
				String l_encodeid = datastr.encoding(m_id);
				
				URL url = new URL(URLjs+"/followGroupMake.mobile"  );
				HttpURLConnection con= (HttpURLConnection)url.openConnection(); 
				// Allows 60000 ms (60 s) to establish the connection.
				con.setConnectTimeout(60000);
				con.setDoInput(true);
				con.setDoOutput(true); 
				con.setUseCaches(false);
				con.setRequestMethod("POST"); 
				Uri.Builder builder = new Uri.Builder() 
				//id
				.appendQueryParameter("id", l_encodeid)
				.appendQueryParameter("ver", Loading.app_version)
				.appendQueryParameter("app_info", Loading.app_info)
				//groupname
				.appendQueryParameter("group_name", m_group);
				
				// Gives a percent-encoded form body such as
				// id=E&ver=V&app_info=I&group_name=my%20group, which is sent as the POST body.
				String query = builder.build().getEncodedQuery();
				OutputStream os = con.getOutputStream();
				
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8")); 
				writer.write(query); 
				// Flushing before getInputStream makes sure the whole body is sent before the
				// reply is read.
				writer.flush();
				
				BufferedReader in = new BufferedReader(new InputStreamReader( 
					con.getInputStream(), "utf-8"));
				StringBuffer b = new StringBuffer();
				// Reads char by char until -1, decoding as UTF-8; the whole body becomes mResult
				// untrimmed and is compared exactly below.
				while (true) {
					int ch = in.read();
					if (ch == -1)
						break;
					b.append((char) ch);
				}
				
				this.mResult = b.toString();
				PrinLog.Debug("httpconn result :", mResult);
				writer.close();
				in.close();
				con.disconnect();
			} catch (Exception e) {
				// Any exception ends here, including an HTTP error status thrown by
				// getInputStream.
				mResult = "Notdata";
				PrinLog.Debug("error", "login_serverconnnet_error2 :: " + e);
				e.printStackTrace();
				dialoghide();
			}
		}
		
		//그룹 등록용 http 연결 리턴값 체크&&&&&&&&&&&&&&&&&&&&&&
		public void groupMakeRestultComple(String resultstr){//<RET>F</RET>
			// Only the exact body "<RET>F</RET>" means the group name already exists; "Notdata" is a
			// failed request.
			if(mResult.equals("<RET>F</RET>")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_push_overlapgrp), Toast.LENGTH_SHORT).show();
				dialoghide();
			}else if(mResult.equals("Notdata")){
				// On a network failure the pop-up stays open, so the user can tap create again.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_popup_network_error), Toast.LENGTH_SHORT).show();
				dialoghide();
			}else{
				// Any other reply, including an empty body, counts as success.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_push_newgrp), Toast.LENGTH_SHORT).show();
				// Hands RESULT_OK and the empty intent to the caller before closing.
				setResult(Activity.RESULT_OK, intent);
				System.gc();
				finish();
			}
		}
}
