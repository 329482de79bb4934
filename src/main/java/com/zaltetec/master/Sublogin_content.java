/*
 * Shows a dimmed, titleless pop-up where the user edits a profile introduction and sends it to the
 * server. onCreate fills the edit box from the launching intent, reads the stored id and wires the
 * cancel and update buttons. Update starts introAsyn: its background step serverconnnet posts the
 * text and keeps the raw reply in mResult, and its UI-thread step passes that reply to
 * restultcomple. restultcomple either saves the text locally under "intro" and closes, or shows an
 * alert built by alertviewinit2. The static sup holds the outcome: empty when opened or cancelled,
 * "change" when sent or saved, and "error" on failure.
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
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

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

@SuppressLint("CutPasteId") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Sublogin_content extends Activity {
	public static final int sgg_delete_activity = 0;
	/**
	 * Being static, the last value written stays readable after this activity finishes, until the
	 * next onCreate resets it to "".
	 */
	public static String sup = ""; 
	String URLjs = Loading.app_url;
	
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	
	/**
	 * serverconnnet writes it on the background thread and onPostExecute reads it on the UI
	 * thread; "Notdata" marks a failed request.
	 */
	String mResult ="";//internet result data
	
	String m_id = "";
	EditText m_introtext = null;
	
	//intence
	Bundle extra = null; //intence
	Intent intent = null;
	
	//alert
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "" ;
	
	//id enc
	String m_encodeid = "";
	
	
	String m_user_content = "";
	
	//알럿 다이얼로그
	Dialog dialog= null;

	
	String m_introstr = "";
	
	
	Button cancel = null;
	Button update = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Darkens whatever lies behind this window by 0.7, on a scale from 0 (none) to 1 (black),
        // so with the transparent background the layout appears as a pop-up over the previous
        // screen.
        lpWindow.dimAmount = 0.7f;

		 this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setAttributes(lpWindow);
        
		setContentView(R.layout.sublogin_content);

		sup = "";//전송체크
		
		extra = new Bundle();
				
		intent = new Intent();
		
		m_introtext = (EditText) findViewById(R.id.sublogin_editbox);
		
		Intent mintent = getIntent();
		try{
			// Only the exact string "true" pre-fills the box. getExtras() is null when no extras
			// were passed, and a missing "check" gives null.equals; either case throws into the
			// catch below and leaves the box empty.
			if(mintent.getExtras().getString("check").equals("true")){//기존 소개글 채우기
				m_introstr = mintent.getExtras().getString("introstr");
				m_introtext.setText(m_introstr);
				// Puts the cursor after the last character so typing continues the existing text.
				m_introtext.setSelection(m_introtext.length());
			}
		}catch(Exception e){
			PrinLog.Debug("error", "subloing_getextra_error :: " + e);
		}
		
		
		try{
			// If reading fails, m_id keeps its initial value and that value is later encoded and
			// sent.
			m_id = Tservice.getSharePrefrerenceStringData(this, "id");//local db id 값 가져오기
		}catch(Exception e){
			PrinLog.Debug("error", "Sublogin_error :: " + e);
			e.printStackTrace();
		}
		
		cancel = (Button) findViewById(R.id.sub_loginc);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves sup empty, marking that nothing was sent.
				sup = "";
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(m_introtext.getWindowToken(), 0);	//키보드 내리기
		        System.gc();
		        finish();
			}
		});
		
		update = (Button) findViewById(R.id.sub_loginup);
		update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Only zero-length text is rejected here; text made only of spaces is sent.
				 if(m_introtext.getText().toString().length()<=0){
					 // With no loading dialog open this does nothing.
					 dialoghide();
					 m_alerttitle = getResources().getString(R.string.text_common_alarm);
					 m_alertcont = getResources().getString(R.string.text_mypage_pop_prfcmtcheck);
					 m_alertcloses = getResources().getString(R.string.text_common_confirm);
					 m_alertgubun = "error";
					 alertviewinit2();
					 dialog.show();
				 }else{
					 // sup becomes "change" when the request starts, before the reply is known;
					 // restultcomple overwrites it with "error" on failure.
					 sup = "change";
					 // The request runs off the UI thread, as Android does not allow network
					 // access on the main thread; the reply comes back through
					 // introAsyn.onPostExecute.
					 new introAsyn().execute();
					 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			         imm.hideSoftInputFromWindow(m_introtext.getWindowToken(), 0);	//키보드 내리기
			         System.gc();
				 }
			}
		});
		
		Handler mhandle = new Handler();
		// Asks for the keyboard 100 ms later, after onCreate has returned and the window is being
		// shown, rather than during setup.
		mhandle.postDelayed(new Runnable(){
			@Override
			public void run() {
				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						                           imm.showSoftInput(m_introtext , 0); 
			}
		},100);
	}
	
	//////////////////////////////////// alert 모음 ////////////////////////////////////////
		private void alertviewinit2(){
			
			
			// A new dialog is built on every call from the m_alert* fields, so callers set the
			// title, text and button label first and then call dialog.show(); its close button
			// only dismisses it.
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			
			dialog.setContentView(R.layout.custom_dialog2);
			// The transparent window background lets the custom_dialog2 layout draw its own frame.
			dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
			
			
			TextView ct_title = (TextView) dialog.findViewById(R.id.ct2_title);
			TextView ct_cont = (TextView) dialog.findViewById(R.id.ct2_text);
			
			Button ct_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes);
			ct_closes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			ct_title.setText(m_alerttitle);
			ct_cont.setText(m_alertcont);
			ct_closes.setText(m_alertcloses);
			
		}
		//////////////////////////////////// alert 모음 끝////////////////////////////////////
	
	/*************************** 다이얼로그 공통 부분 *******************************/
		
		private void dialogshow(){
			// Above API 11 a single borderless spinner dialog is created only when none is open,
			// so a second call does nothing. On older versions a new ProgressDialog is created on
			// every call and replaces m_pDialog.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				if(m_loadingDialog == null){			
					
					m_loadingDialog = new Dialog(this,R.style.TransDialog); 
					ProgressBar pb = new ProgressBar(this);
					ActionBar.LayoutParams  params = new ActionBar.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					m_loadingDialog.addContentView(pb,params);
					// Back cannot close it, so only dialoghide removes it.
					m_loadingDialog.setCancelable(false); 
					m_loadingDialog.show();
				} 
			}else{
				m_pDialog = new ProgressDialog(Sublogin_content.this);
				m_pDialog.setMessage("loading");
				m_pDialog.show();
			}
		}
			
			
		private void dialoghide(){
			
			// Checks m_loadingDialog first, so if both are set one call closes only the spinner.
			// Nulling the field lets dialogshow build a new one next time.
			if(m_loadingDialog != null){
	    		m_loadingDialog.dismiss();	
	    		m_loadingDialog = null;
	    	}else if(m_pDialog != null){
	    	    m_pDialog.dismiss();
	    	    m_pDialog = null;
	    	}
		}
	/*************************** 다이얼로그 공통 부분 끝*******************************/	
		
	
		private class introAsyn extends AsyncTask<Void, Void, Void> {
			@SuppressLint("NewApi")
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Blocks on the network; the result travels through the mResult field, not through
				// the return value.
				serverconnnet();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread, where showing dialogs and finishing the activity are
				// allowed.
				restultcomple(mResult);
			}
		}
		
		
		//http 연결&&&&&&&&&&&&&&&&&&&&&&
		public void serverconnnet(){
			try {
				try {
					// If encoding fails, the request still goes out with the current m_encodeid,
					// which starts as "".
					m_encodeid = datastr.encoding(m_id);
				} catch (Exception e) {
					PrinLog.Debug("error", "sublogin_content_serverconnnet_error :: " + e);
					e.printStackTrace();
				}
				URL url = new URL(URLjs+"/updateIntro.mobile"  );
				HttpURLConnection con= (HttpURLConnection)url.openConnection(); 
				// Allows 60000 ms (60 s) to establish the connection.
				con.setConnectTimeout(60000);
				con.setDoInput(true);
				con.setDoOutput(true); 
				con.setUseCaches(false);
				con.setRequestMethod("POST"); 
				
				Uri.Builder builder = new Uri.Builder() 
				.appendQueryParameter("ver", Loading.app_version)
				.appendQueryParameter("intro", m_introtext.getText().toString())
				.appendQueryParameter("id", m_encodeid);
				// Produces a percent-encoded form body such as ver=V&intro=hi%20there&id=E, which
				// is written as the POST body.
				String query = builder.build().getEncodedQuery();

				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8")); 
				
				writer.write(query); 
				// Flushing before getInputStream makes sure the whole body is sent before the
				// reply is awaited.
				writer.flush();
			
				BufferedReader in = new BufferedReader(new InputStreamReader( 
					con.getInputStream(), "utf-8"));

				StringBuffer b = new StringBuffer();
				// Reads one char at a time until end of stream (-1), decoding the reply as UTF-8.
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
				// getInputStream; restultcomple checks for this exact marker.
				mResult = "Notdata";
				PrinLog.Debug("error", "sublogin_content_serverconnnet_error2 :: " + e);
				e.printStackTrace();
				dialoghide();
			}
		}

		//http 연결 결과 처리&&&&&&&&&&&&&&&&&&&&&&
		public void restultcomple(String resultstr){
			// A "Notdata" reply means the request itself failed, so the user sees the network
			// error text instead of a server answer.
			if(mResult.equals("Notdata")){//네트워크 오류
					sup = "error";
					dialoghide();
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_popup_network_error);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "error";
					alertviewinit2();
					dialog.show();
			}else{
				try{
					// Takes the text between the first "<RET>" and "</RET>", e.g. "<RET>Y</RET>"
					// gives "Y". If a tag is missing, substring throws and the outer catch shows
					// the network error alert.
					int temp = resultstr.indexOf("<RET>");//정보수정 결과 체크
					int temp2 = resultstr.indexOf("</RET>");
					String l_result = resultstr.substring(temp+5, temp2);
					// "F" or an empty tag body counts as a server-side failure, e.g. "<RET></RET>"
					// gives ""; any other text between the tags counts as success.
					if(l_result.equals("F")||l_result.equals("")||l_result==null||l_result.equals("<RET>F</RET>")){
						sup = "error";
						dialoghide();
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_connpoor_retry);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "error";
						alertviewinit2();
						dialog.show();
					}else{//소개글 저장
						try{
							dialoghide();
							sup = "change";
							// Stores the sent text under "intro" in shared preferences before the
							// pop-up closes.
							Tservice.saveSharePrefrerenceStringData(this, "intro", m_introtext.getText().toString());
							System.gc();
							finish();
									
						}catch(Exception e){
							// Reached only if saving or finishing throws; the user then sees the
							// network error text.
							sup = "error";
							PrinLog.Debug("error", "login_restultcomple_error :: " + e);
							e.printStackTrace();
							m_alerttitle = getResources().getString(R.string.text_common_alarm);
							m_alertcont = getResources().getString(R.string.text_popup_network_error);
							m_alertcloses = getResources().getString(R.string.text_common_confirm);
							m_alertgubun = "error";
							alertviewinit2();
							dialog.show();
						}
					}
				}catch(Exception e){
					// Reached when a tag is missing: indexOf returns -1, e.g. no "</RET>" gives
					// substring(temp+5, -1), which throws.
					sup = "error";
					PrinLog.Debug("error", "login_restultcomple_error2 :: " + e);
					e.printStackTrace();
					dialoghide();
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_popup_network_error);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "error";
					alertviewinit2();
					dialog.show();
				}
			}
		}
		//http 연결 끝&&&&&&&&&&&&&&&&&&&&&&
}
