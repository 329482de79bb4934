/*
 * Shows a dimmed, title-less, dialog-style screen where the user enters an email address and a
 * phone number (a prefix chosen from a spinner plus two typed parts). It validates them and POSTs
 * them, AES-encoded together with the id from the intent, to the server's askuploader.mobile
 * endpoint. The OK click reads the stored status, then shows a loading indicator and runs
 * publicAsyn, whose background step calls publicconnnet to fill mResult and whose UI step passes
 * it to restultcomple. restultcomple reads the text between RET tags and builds a one-button alert
 * through alertviewinit2; on success, closing that alert updates Login, finishes publication and
 * closes this screen. onPause and onResume keep timing in CommonData and restart at Loading after
 * a long absence.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;

import data.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Pub extends Activity {
	/**
	 * Read from Loading.app_url when the activity object is constructed, so the endpoint base is
	 * whatever that static holds at that moment.
	 */
	String URLjs = Loading.app_url; // http 통신관련
	/**조회중 Dialog**/
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	
	/**택스트 스피너관련**/
	Spinner m_spin = null;
	/**이메일관련**/
	EditText m_email = null;
	/**연락처관련**/
	EditText m_centertel = null;
	EditText m_lasttel = null;
	/**확인/취소버튼**/
	Button m_ok = null;
	Button m_close = null;
	/**선택된 국번값**/
	public String m_ftel = "010";
	//mail 정규식체크return값
	Boolean m_isNormal;
	String m_backbtngubun = ""; //별지어떤 페이지에서 왔는지에 대한 구분값
	String m_id="";
	/****통신관련*****/
	String mResult ="";
	String m_encodeid = "";
	String m_encodetel = "";
	String m_encodemail = "";
	
	/*****alert2관련변수*******/
	public String m_alerttitle = "";
	public String m_alertcont = "";
	public String m_alertok = "";
	public String m_alertcloses = "";
	/**
	 * "comple" makes the alert button close this whole flow; "error" only dismisses the alert.
	 */
	public String m_alertgubun = "";
	/******alert관련변수********/
	Dialog dialog = null;
	/**
	 * Refilled from shared preferences by getlogin on each OK click; the value "2" blocks the
	 * request and shows a waiting message instead.
	 */
	String m_status = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND with a 0.7 dim amount darkens the activity underneath, so this screen
		// appears as a floating dialog over a transparent background.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(lpWindow);		
		
		setContentView(R.layout.activity_pub);
		Intent intent = getIntent();			
		// If the intent has no extras, getExtras returns null, the exception is only logged and
		// both fields keep their empty defaults; a bundle without a key yields null instead.
		try{
			m_backbtngubun = intent.getExtras().getString("backgubun"); 
			m_id = intent.getExtras().getString("signid");
		}
		catch(Exception e){
			PrinLog.Debug("error","pub_error :: " + e);
		}
		m_spin = (Spinner) findViewById(R.id.pubdia_spinner); // 국번
		ArrayAdapter<CharSequence> tel =ArrayAdapter.createFromResource(this, R.array.distance_array, R.layout.spinner_item);   
	    tel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    m_spin.setAdapter(tel);
        m_spin.setOnItemSelectedListener(
        		new  AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						m_ftel = parent.getItemAtPosition(position).toString();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
        		
        		}
        )
        ;
		m_email = (EditText) findViewById(R.id.pubdia_etext_mail); //mail
		m_centertel = (EditText) findViewById(R.id.pubdia_centtext); //center tel
		m_lasttel= (EditText) findViewById(R.id.pubdia_lasttext); //last tel
		m_ok= (Button) findViewById(R.id.pubdia_btn_ok); //ok
		m_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The status is read before validation so the waiting check below uses current
				// preference data.
				getlogin();
				
				//이메일 체크
				checkEmail(m_email.getText().toString());
				// 이메일 체크 
				if(!m_isNormal) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_levelup_pop_checkemail),Toast.LENGTH_LONG).show();
				}
				// 이메일 입력 체크
				else if(m_email.getText().toString().length() < 2  ){
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_findpass_push_email),Toast.LENGTH_LONG).show();
				}
			
				// 폰번호 체크
				else if(m_centertel.getText().toString().length() < 2 || m_lasttel.getText().toString().length() < 2  ){
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.text_levelup_pop_checknumber),Toast.LENGTH_LONG).show();
				}
				else {
					
					//대기 상태체크
					if(m_status.equals("2")) {
			 			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			 			m_alertcont = getResources().getString(R.string.text_setting_list_levelwaiting);
			 			//확인
			 			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			 			m_alertgubun = "error";
			 			alertviewinit2();
			 			dialog.show();
					}
					else {
						//loading show
						dialogshow();
						new publicAsyn().execute();
					}
				}				
			}
		});
		m_close= (Button) findViewById(R.id.pubdia_btn_cloes); // cloases
		m_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setitemnull();
				System.gc();
				finish();
			}
		});		
	}


	/**
	 * Runs on the background thread, so it only reads the EditText text and writes fields. The
	 * phone string is prefix plus middle plus last, e.g. "010"+"1234"+"5678" gives "01012345678"
	 * before encoding. An encoding failure is only logged, and the request still goes out with
	 * whatever the encoded fields hold.
	 */
	public void publicconnnet(){
		try {
			m_encodeid = AES256Cipher.AES_Encode(m_id);
			String tel = m_ftel + m_centertel.getText().toString() + m_lasttel.getText().toString();
			m_encodetel = AES256Cipher.AES_Encode(tel);
			m_encodemail = AES256Cipher.AES_Encode(m_email.getText().toString());
		}
		catch(Exception e) {
			PrinLog.Debug("error", "Pub_publicconnnet_error ::" + e);
			e.printStackTrace();	
		}
          
		
		try {
		
			URL url = new URL(URLjs + "/askuploader.mobile");	
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			
			// Only the connect timeout is set; reading the response has no timeout here.
			con.setConnectTimeout(60000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");		
			// 만들어줄 인자값들 만들기
			Uri.Builder builder = new Uri.Builder()
				.appendQueryParameter("id", m_encodeid)
				.appendQueryParameter("tel",m_encodetel)
				.appendQueryParameter("mail",m_encodemail)
				.appendQueryParameter("ver",Loading.app_version);
			
			// Produces a percent-encoded "id=...&tel=...&mail=...&ver=..." string, which is
			// written as the POST body.
			String query = builder.build().getEncodedQuery();
	
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
			new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
																
			BufferedReader in = new BufferedReader(
					new InputStreamReader(
					con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			
			// Reads one character at a time until end of stream, so the whole response body ends
			// up in mResult.
			for (;;) {
				int ch = in.read();
					if (ch == -1) {
						break;
					}
				b.append((char) ch);
			}							
			mResult = b.toString(); //result 받음	
			PrinLog.Debug("httpconn result :",mResult);  
			writer.close();
			in.close();
			con.disconnect();
		}
		catch(Exception e) {
			PrinLog.Debug("error", "Pub_publicconnnet_error2 ::" + e);
			e.printStackTrace();	
			mResult = "Notdata";
		}
	
	}
	
	/**
	 * Runs on the UI thread from onPostExecute. Every branch hides the loading indicator and then
	 * shows an alert built from the m_alert fields.
	 */
	public void restultcomple(String resultstr) {
		try {
			
			
				/* 네트워크 에러시 */
				if(mResult.equals("Notdata"))
		        {
					dialoghide();
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_popup_network_error);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "error";
					//alert 창 호출
					alertviewinit2();
	 			    dialog.show();
	 			    
		        }
				/* 조회후 RET 값이 있다면 */
				else {
					// For "<RET>OK</RET>", temp is 0 and temp2 is 7, so substring(5,7) gives "OK".
					// If the tags are missing, indexOf returns -1 and substring throws; the catch
					// below then shows the network-error alert.
					int temp = mResult.indexOf("<RET>");
					int temp2 = mResult.indexOf("</RET>");
					String l_result= mResult.substring((temp+5),temp2);
					// Only "F" or "FAIL" count as failure; any other content, including an empty
					// "<RET></RET>", shows the completion message.
					if(l_result.equals("F") || l_result.equals("FAIL")) {
						//네트워크 불안정으로 확인 부탁드립니다.
						dialoghide();
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_popup_network_error);
			 			//확인
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
			 			m_alertgubun = "error";
			 			alertviewinit2();
			 			dialog.show();						
					}
					else {
						dialoghide();
						m_alertgubun = "comple";
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_copy_request_compl);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						alertviewinit2();
		 			    dialog.show();
		 			 
					}
				}
		
		}
		catch(Exception e) {
			dialoghide();
			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_popup_network_error);
 			//확인
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
 			m_alertgubun = "error";
 			alertviewinit2();
 			dialog.show();
	    }	
	}
	
	
	//alertview 창초기화
	private void alertviewinit2() {
		// Builds a new Dialog on each call from the current m_alert fields, so those fields must
		// be set before calling; the caller shows the dialog.
		dialog = new Dialog(this);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);				
		dialog.setContentView(R.layout.custom_dialog2);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT)); 

		
		TextView ct_title = (TextView) dialog.findViewById(R.id.ct2_title);
			
		// 텍스트창 세팅
		TextView ct_cont = (TextView) dialog.findViewById(R.id.ct2_text);
		Button ct_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes); //경고메시지 닫기 버튼
		ct_closes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {  
				// On completion the button refreshes Login through its static loActivity and
				// finishes the publication screen through publication.publActivity before closing
				// this one; if either static is null, the call throws.
				if(m_alertgubun.equals("comple")) {
					dialog.dismiss();
					dialog = null;
		 			Login lActivity = (Login)Login.loActivity;
		 			lActivity.updatestatus();
		 			publication publActivity = (publication)publication.publActivity;
		 			publActivity.finish();
		 			setitemnull();
		 			System.gc();
		 			finish();
				}
				else{
				dialog.dismiss();
				dialog = null;
				}
			}  
			});	
		ct_title.setText(m_alerttitle);
		ct_cont.setText(m_alertcont);
		ct_closes.setText(m_alertcloses);
	}
	
	
	
	
	
	
	//이메일 체크
	public boolean checkEmail(String email){

		

		String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
		
		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(email);

		m_isNormal = m.matches();

		return m_isNormal;

		} 
	
	//loading start
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void dialogshow(){ //loading
		// Above HONEYCOMB, a transparent Dialog holding a ProgressBar is created only when none
		// exists. Otherwise a new ProgressDialog is created on every call.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { // 3.1 이상일 경우
			if(m_loadingDialog == null){
				m_loadingDialog = new Dialog(this,R.style.TransDialog);
		        ProgressBar pb = new ProgressBar(this);
		        ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        m_loadingDialog .addContentView(pb, params);
		        m_loadingDialog.setCancelable(false);
		        m_loadingDialog.show();
			}
		}
		else { //3.0 이하일 경우
			 m_pDialog = new ProgressDialog(this);
			    m_pDialog.setMessage("loading");
			    m_pDialog.show();
		}
	}
	   
	
	//loading end
	public void dialoghide(){
		// Dismisses whichever indicator exists, checking the newer kind first, and clears the
		// reference so dialogshow can create another.
		if(m_loadingDialog != null) {
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		}
		else if(m_pDialog != null) {
			 m_pDialog.dismiss();
			 m_pDialog = null;
		} 
	}
	
	
	
	public void onClick(View arg0) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent l_intent = new Intent(Pub.this, EmptyService.class);
		
		//Android Service 종료
		stopService(l_intent);
		
		// Elapsed seconds since onPause stored g_startTime; for example, a gap of 400000 ms gives
		// 400.
		CommonData.g_endTime	= System.currentTimeMillis();
		
		long l_delayTime		= (CommonData.g_endTime - CommonData.g_startTime) / 1000;
		
		// Acts once per pause because the flag is cleared here. If the gap exceeds
		// CommonData.g_delayTime seconds, Loading is started and this screen is closed.
		if( CommonData.g_tipPage == true ){
			
			CommonData.g_tipPage = false;
			
			//5분 이상 딜레이
			if( l_delayTime > CommonData.g_delayTime ){
				
				Intent 	intent	= new Intent(Pub.this, Loading.class);
				startActivity(intent);
				
				System.gc();
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Records this activity, the pause time and the flag that onResume checks, then starts
		// EmptyService, which onResume stops.
		CommonData.g_activity	= Pub.this;			
		CommonData.g_tipPage 	= true;	
		CommonData.g_startTime 	= System.currentTimeMillis();
		
		//Android Service 실행
		Intent l_intent = new Intent(Pub.this, EmptyService.class);
		
		startService(l_intent);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back drops the view references and finishes the screen; super still receives the event.
		if(keyCode == KeyEvent.KEYCODE_BACK) {

			setitemnull();
			System.gc();
			finish();
			
			
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	//상태값 조회
	 private void getlogin(){
		 // Reads the "status" string preference through Tservice for the waiting check in the OK
		 // handler.
		 m_status = Tservice.getSharePrefrerenceStringData(Pub.this, "status");
		 
	}
	 
	 
	//스레드 클래스 
	private class publicAsyn extends AsyncTask<Void, Void, Void> {
	    @SuppressLint("NewApi")
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    @Override
	    protected Void doInBackground(Void... params) {
	    	// Keeps the network call off the UI thread; onPostExecute then processes mResult on
	    	// the UI thread.
	    	publicconnnet();		
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        restultcomple(mResult);
	     
	    }
	}
	 
	 /**
	  * Only clears references to dialogs and views and dismisses nothing, so dismissal is left to
	  * dialoghide and the alert button.
	  */
	 public void setitemnull(){
		 //다이야로그 창제거
		 if(m_loadingDialog != null){
			m_loadingDialog = null;
		}
		 if(m_pDialog != null) {
			 m_pDialog = null;
		 }
		 //텍스트 스피너관련
		 if(m_spin != null){
			 m_spin = null;
		 }
		//이메일 관련
		if(m_email != null) {
			m_email = null;
		}
		//연락처관련
		if(m_centertel != null){
			m_centertel = null;
		}
		if(m_lasttel != null){
			m_lasttel = null;
		}
		//확인 버튼
		if(m_ok != null){
			m_ok = null;
		}
		//종료버튼
		if(m_close != null){
			m_close = null;
		}
		//alert창정의
		if(dialog != null) {
			dialog = null;
		}
	 }
}
