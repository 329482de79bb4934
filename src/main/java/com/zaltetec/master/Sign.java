/*
 * Registers a new account, either by email and password or by linking an account that an earlier
 * screen passed in through intent extras. Two button handlers first validate the email and the
 * nickname locally with regexes and then ask the server whether each is free. The final sign-up
 * button re-checks every field and posts the account. Each network call runs on an AsyncTask
 * worker and writes its raw reply into a shared field (checkresult or mResult); the matching
 * result method then reads the T/other flag between RET tags on the UI thread and updates the
 * status labels and check flags. The sign-up button relies on those flags. A successful sign-up
 * stores login and push preferences and opens the publication screen.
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
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;

import data.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for the sign-up form. Every piece of form state lives in instance fields, so the click
 * handlers, worker tasks and result methods all share them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Sign extends Activity	{
	/**
	 * Base server address; the id check, nickname check and insert requests add their own path to
	 * it.
	 */
	String URLjs = Loading.app_url;
	EditText m_edittext_id = null, m_edittext_nickname = null, m_edittext_pw = null, m_edittext_pwre = null;
	RelativeLayout m_layoutbtn_idcheck = null, m_layoutbtn_nicknamecheck = null;
	RelativeLayout m_layoutbtn_sign = null,  m_layoutbtn_back = null;
	TextView m_text_idstate = null, m_text_nicknamestate = null, m_text_pwstate = null;
	/**
	 * Encoded values sent to the server. onCreate resets all three to null, and serverconnnetid
	 * and serverconnnet fill them in.
	 */
	String m_encodeid = "", m_socialid = "", m_encodepw = ""; 
	/**
	 * m_mailcheck and m_mailckecked become true only after the server reports the email as free.
	 * m_nickcheck and m_nickchecked become true only after it reports the nickname as free. The
	 * sign-up button requires m_mailcheck, m_nickcheck and m_nickchecked.
	 */
	Boolean m_mailcheck = false, m_nickcheck = false, m_mailckecked = false, m_nickchecked = false;
	/**
	 * Written by checkEmail and read by the id-check button; m_isNormal2 is the same for
	 * checkNick.
	 */
	boolean m_isNormal = false;     //형식체크
	boolean m_isNormal2 = false;
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	/**
	 * Sign-up type and account data from the launching intent. "id" means plain email sign-up; any
	 * other value carries lid, lnickname and ltoken, and "tw" also carries lstoken.
	 */
	public String m_signgubun = "", m_lid  = "", m_lnickname = "", m_ltoken = "", m_lstoken = "";	
	String m_param = "", m_param2 = "";
	String m_socialdata_id = "", m_socialdata_nickname = "";	
	/**
	 * Raw reply of the nickname check and of the sign-up request, or "Notdata" when the request
	 * failed. Both tasks write this one field.
	 */
	String mResult = "";	
	
	String m_mail = "", m_pw = "", m_pwre = "", m_nick = "";
	
	Dialog dialog = null;
	String m_alerttitle = "", m_alertcont = "", m_alertcloses = "", m_alertok = "", m_alertgubun = "";
	RelativeLayout m_gomain = null;
	
	/**
	 * Raw reply of the email check, or "Notdata" on failure; restultcompleid sets it to null once
	 * it has been read.
	 */
	String checkresult = "";
	
	
	private GoogleApiClient mGoogleApiClient;
	
	byte[] test;

	/**
	 * Reads the sign-up type, wires the four buttons, then puts the default hints into the status
	 * labels and resets the check state.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		// Calls CommonData.allFalse() before the layout is set.
		CommonData.allFalse();
		setContentView(R.layout.activity_sign);
		
		Intent l_intent = getIntent();
		// The intent must carry "lgubun"; every later branch calls equals on this value, so a
		// missing extra would throw here.
		m_signgubun = l_intent.getStringExtra("lgubun");
		
		if(!m_signgubun.equals("id")){			
			m_lid = l_intent.getStringExtra("lid");
			m_lnickname = l_intent.getStringExtra("lnickname");
			m_ltoken = l_intent.getStringExtra("ltoken");
			
			if(m_signgubun.equals("tw")){
				m_lstoken = l_intent.getStringExtra("lstoken");
			}
		}
		
		m_edittext_id = (EditText)findViewById(R.id.sign_etext_id);
		m_edittext_nickname= (EditText)findViewById(R.id.sign_etext_nickname);
		m_edittext_pw= (EditText)findViewById(R.id.sign_etext_password);
		m_edittext_pwre= (EditText)findViewById(R.id.sign_etext_passwordre);
		
		m_text_idstate= (TextView)findViewById(R.id.sign_mtext_emailstate);
		m_text_nicknamestate= (TextView)findViewById(R.id.sign_mtext_nicknamestate);
		m_text_pwstate= (TextView)findViewById(R.id.sign_mtext_passwordstate);

		
		//뒤로가기 버튼	
		m_layoutbtn_back = (RelativeLayout) findViewById(R.id.backBtn);
		m_layoutbtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back button: signs out of the linked account, returns to Login and finishes. The
				// same steps run in onKeyDown for the hardware back key.
				removelogin();
				
				Intent intent = new Intent(Sign.this, Login.class);
				intent.putExtra("loginstr", "mylogin");			
				startActivity(intent);
				
				
				// Drops the view references just before finish(), so nothing may use them after
				// this point.
				setitemnull();
				System.gc();
				
				finish();
			}
		});
		
		//아이디 중복확인
		m_layoutbtn_idcheck = (RelativeLayout) findViewById(R.id.sign_Btnidch);
		m_layoutbtn_idcheck.setOnClickListener(new View.OnClickListener() {			
			@SuppressLint({ "NewApi", "InlinedApi" })
			public void onClick(View v) {
				// checkEmail stores its verdict in m_isNormal, which the next line reads instead
				// of the return value.
				checkEmail(m_edittext_id.getText().toString());
				
				if(!m_isNormal)
				{
					m_text_idstate.setText(getResources().getString(R.string.text_levelup_pop_checkemail));
					m_text_idstate.setTextColor(Color.RED);
					// A badly formed email clears both email flags, so an address that passed
					// earlier has to be checked again.
					m_mailcheck = false;
					m_mailckecked = false;
				}		
				else{
					// The loading dialog stays up until restultcompleid calls dialoghide on the UI
					// thread.
					dialogshow();
					new connnidAsyn().execute();		
				}
			}
		});		
		
		//닉네임 중복확인
		m_layoutbtn_nicknamecheck= (RelativeLayout) findViewById(R.id.sign_Btnnickcheck);
		m_layoutbtn_nicknamecheck.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {					
				checkNick(m_edittext_nickname.getText().toString());
				// The regex rejects empty input and any space or symbol, so blank or punctuated
				// nicknames stop here.
				if(!m_isNormal2)
				{
					m_text_nicknamestate.setText(getResources().getString(R.string.text_sign_cantuse_blank));
					m_text_nicknamestate.setTextColor(Color.RED);
					m_nickcheck = false;
				}		
				else if(m_edittext_nickname.length() >= 16)
				{
					m_text_nicknamestate.setText(getResources().getString(R.string.text_sign_input_nickname_length));
					m_text_nicknamestate.setTextColor(Color.RED);
					m_nickcheck = false;
				}
				else{
					// Starts the nickname check; its reply comes back through restultcomplenick.
					dialogshow();
					new connnickAsyn().execute();		
				}
			}
		});	
		
		//회원가입 아래 메인버튼
		m_gomain = (RelativeLayout) findViewById(R.id.sign_main);		
		m_gomain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		//회원가입 버튼
		m_layoutbtn_sign = (RelativeLayout) findViewById(R.id.sign_Btnsigncomple);
		m_layoutbtn_sign.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				m_mail = m_edittext_id.getText().toString();
				m_nick = m_edittext_nickname.getText().toString();
				m_pw = m_edittext_pw.getText().toString();
				m_pwre = m_edittext_pwre.getText().toString();
				// The checks run in order and the first failing one sets its label and stops.
				// Example: an email checked as free, with password "abc" and confirmation "abd",
				// fails at the mismatch test, so the nickname is not looked at.
				if(m_mail.equals(""))
				{
					m_text_idstate.setText(getResources().getString(R.string.text_setting_pop_inputnickname));
					m_text_idstate.setTextColor(Color.RED);
				}else if(m_mailcheck == false){
					m_text_idstate.setText(getResources().getString(R.string.text_sign_id_check));
					m_text_idstate.setTextColor(Color.RED);
				}else if(m_pw.equals("")){
					m_text_pwstate.setText(getResources().getString(R.string.text_sign_input_pw));
					m_text_pwstate.setTextColor(Color.RED);
				}else if(m_pw.length() > 14)
				{
					m_text_pwstate.setText(getResources().getString(R.string.text_sign_input_pwlength));
					m_text_pwstate.setTextColor(Color.RED);
				}else if(!m_pw.equals(m_pwre))
				{
					m_text_pwstate.setText(getResources().getString(R.string.text_sign_input_pwdiff));
					m_text_pwstate.setTextColor(Color.RED);
				}else if(m_nick.equals("") || m_nickcheck == false || m_nick.length() < 2)
				{
					m_text_nicknamestate.setText(getResources().getString(R.string.text_sign_input_nickname));
					m_text_nicknamestate.setTextColor(Color.RED);
				}else if(m_nickchecked.equals(false))
				{
					m_text_nicknamestate.setText(getResources().getString(R.string.text_sign_nickname_check));
					m_text_nicknamestate.setTextColor(Color.RED);
				}
				else{
					// Every check passed: the password label turns black before the request goes
					// out.
					m_text_pwstate.setText(getResources().getString(R.string.text_sign_samepw));
					m_text_pwstate.setTextColor(Color.BLACK);		
					
					// setFlags with the FULLSCREEN mask clears that bit, because
					// FORCE_NOT_FULLSCREEN lies outside the mask. The window leaves full screen
					// while the request runs, and restultcomple sets full screen again on success.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
					
					dialogshow();
					new connnAsyn().execute();		
				}				
			}
		});
		
		m_text_nicknamestate.setText(getResources().getString(R.string.text_join_list_nicknamemax));
		m_text_idstate.setText(getResources().getString(R.string.text_join_list_tipemail));
		m_text_pwstate.setText("");
		
		// Clears the encoded values and the check flags so that a new screen always starts
		// unchecked.
		m_encodeid = null;	
		m_socialid = null;	
		m_encodepw = null;
		m_mailcheck = false;
		m_nickcheck = false;
		
		// For a linked account, the email and nickname fields start filled with the values from
		// the intent, but both still have to pass the server checks.
		if(!m_signgubun.equals("id")){			
			m_edittext_id.setText(m_lid);
			m_edittext_nickname.setText(m_lnickname);
		}
		
        m_edittext_id.requestFocus();		        
	}
	
	/**
	 * Shows a blocking spinner. Above Honeycomb it reuses a single transparent Dialog. On older
	 * versions it makes a new ProgressDialog on each call.
	 */
	public void dialogshow() {	
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {	//하니콤버전 이상부터		
			// The null test stops a second spinner from stacking on top when a check is started
			// while one is still showing.
			if(m_loadingDialog == null) {
				m_loadingDialog = new Dialog(this, R.style.TransDialog);
				ProgressBar pb = new ProgressBar(this);				
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            m_loadingDialog.addContentView(pb, params);	            
	            m_loadingDialog.setCancelable(false);
	            m_loadingDialog.show();
	        }
		} 
		else{	
			m_pDialog = new ProgressDialog(this);
			m_pDialog.setMessage("loading");
			m_pDialog.show();			
		}		
	}
	
	/**
	 * Dismisses whichever spinner exists and nulls it, so the next dialogshow builds a fresh one.
	 * The transparent dialog is checked first.
	 */
	public void dialoghide(){
		if(m_loadingDialog != null){
			m_loadingDialog.dismiss();			
			m_loadingDialog = null;
		} else if(m_pDialog != null){            
			m_pDialog.dismiss();            
			m_pDialog= null;
        }		
	}	
	
	/**
	 * Runs on the connnidAsyn worker thread. It lowercases the typed email, encodes it, posts it
	 * to idchk.mobile and puts the whole reply into checkresult, or "Notdata" when the connection
	 * or the URL fails.
	 */
	@SuppressLint("DefaultLocale") public void serverconnnetid(){
		String mail = m_edittext_id.getText().toString();
		String s = mail.toLowerCase();		
		try {
			m_encodeid = AES256Cipher.AES_Encode(s);
		} catch (Exception e) {
			PrinLog.Debug("error", "Sign_serverconnnetid_error :: "+e);
			e.printStackTrace();   
		} 
		try {
			URL url = new URL(URLjs+"/idchk.mobile");
			try{
				HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
				// Waits up to 60 seconds for the connection to open.
				con.setConnectTimeout(60*1000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false); 
				con.setRequestMethod("POST");		
				
				// The body is form-encoded: the encoded id under "idchk" and the app version under
				// "ver".
				Uri.Builder builder = new Uri.Builder()  
				.appendQueryParameter("idchk", m_encodeid) 
				.appendQueryParameter("ver", Loading.app_version);
				String query = builder.build().getEncodedQuery();
	
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);  
				writer.flush();
				
				// Reading the input stream sends the request and waits for the reply, which is
				// decoded as UTF-8.
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
		        StringBuffer b = new StringBuffer();	
		        // Copies the reply one character at a time until read returns -1 at the end of the
		        // stream.
		        while(true)         
		        {             
		        	int ch = in.read();             
		        	if(ch == -1){                
		        		break;             
		        	}             
		        	b.append((char)ch);  
		        }
		        checkresult =  b.toString();	
		        PrinLog.Debug("httpconn result :", checkresult);		        
		        writer.close();	
		        in.close();
		        con.disconnect();
			}catch (IOException e) {
				PrinLog.Debug("error", "imgupload_uploadhttp_error9 :: "+e);
				e.printStackTrace();  
				// "Notdata" is the marker restultcompleid tests for to show the network error
				// popup.
				checkresult = "Notdata";
			}
		} catch (MalformedURLException e) {
			PrinLog.Debug("error", "imgupload_uploadhttp_error10 :: "+e);
			e.printStackTrace();
			checkresult = "Notdata";
		}
	}
	
	/**
	 * Runs on the UI thread after the email check. It hides the spinner and then shows an error
	 * popup, an "available" label with both email flags set, or a "duplicate" label with both
	 * flags cleared.
	 */
	public void restultcompleid(String resultstr){
		dialoghide();		
		if(checkresult.equals("Notdata")){
			m_alerttitle = getResources().getString(R.string.text_common_alarm); 
			m_alertcont = getResources().getString(R.string.text_popup_network_error); 
			m_alertcloses = getResources().getString(R.string.text_common_confirm);				
			m_alertgubun = "error";
			alertviewinit2();
			dialog.show();
		}
		else{
			try{
				// Example reply "<RET>T</RET>": temp is 0 and temp2 is 6, so substring(5, 6) gives
				// "T". Without the tags, indexOf returns -1 and substring throws, which lands in
				// the catch below and shows the network popup.
				int temp = checkresult.indexOf("<RET>");
				int temp2 = checkresult.indexOf("</RET>");
				PrinLog.Debug("temp", temp);
				PrinLog.Debug("temp2", temp2);
				if(resultstr.substring(temp+5, temp2).equals("T")){
					m_text_idstate.setText(getResources().getString(R.string.text_sign_available_mail));
					m_text_idstate.setTextColor(Color.BLACK);
					m_mailcheck = true;
					m_mailckecked = true;
					// Clears the reply once it has been read; the next serverconnnetid assigns it
					// again before it is tested.
					checkresult = null;
				}
				else{
					m_text_idstate.setText(getResources().getString(R.string.text_sign_dupmail));
					m_text_idstate.setTextColor(Color.RED);
					m_mailcheck = false;
					m_mailckecked = false;
					checkresult = null;
				}
			}
			catch (Exception e) {
				PrinLog.Debug("error", "Sign_restultcompleid_error :: "+e);
				e.printStackTrace();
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
	 * Runs on the connnickAsyn worker. It posts the typed nickname to nickchk.mobile and stores
	 * the reply in mResult. Any exception, including a failure while encoding, sets "Notdata" and
	 * clears both nickname flags.
	 */
	@SuppressLint("DefaultLocale") public void serverconnnetnick(){
		try {
			URL url = new URL(URLjs+"/nickchk.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
			con.setConnectTimeout(60*1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false); 
			con.setRequestMethod("POST");	
			
			Uri.Builder builder = new Uri.Builder()  
			.appendQueryParameter("nickchk", m_edittext_nickname.getText().toString())
			.appendQueryParameter("ver", Loading.app_version);
		
			// Linked accounts also send their lowercased, encoded id under a key equal to the
			// sign-up type itself, for example "tw".
			if(!m_signgubun.equals("id")){
				builder.appendQueryParameter(m_signgubun, AES256Cipher.AES_Encode(m_lid.toLowerCase()));
			}
			
			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);  
			writer.flush();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
	        StringBuffer b = new StringBuffer();	
	        while(true)         
	        {             
	        	int ch = in.read();             
	        	if(ch == -1){                
	        		break;             
	        	}             
	        	b.append((char)ch);  
	        }
	        mResult =  b.toString();	
	        PrinLog.Debug("httpconn result :", mResult);		        
	        writer.close();	
	        in.close();
	        con.disconnect();
			// The flag stays false until restultcomplenick reads a T reply.
			m_nickchecked = false;
		}catch (Exception e) {
			PrinLog.Debug("error", "Sign_serverconnnetnick_error :: "+e);
			e.printStackTrace();
			mResult = "Notdata";
			m_nickcheck = false;
			m_nickchecked = false;
		}
	}
	
	/**
	 * Works like restultcompleid but for the nickname, setting or clearing m_nickcheck and
	 * m_nickchecked together. It reads the RET value from the string that is passed in, which is
	 * mResult.
	 */
	public void restultcomplenick(String resultstr){
		dialoghide();
		if(mResult.equals("Notdata")){
			m_alerttitle = getResources().getString(R.string.text_common_alarm); 
			m_alertcont = getResources().getString(R.string.text_popup_network_error); 
			m_alertcloses = getResources().getString(R.string.text_common_confirm);				
			m_alertgubun = "error";
			alertviewinit2();
			dialog.show();
		}
		else{
			try{
				int temp = mResult.indexOf("<RET>");
				int temp2 = mResult.indexOf("</RET>");
				// Anything other than T between the tags is taken to mean the nickname is taken.
				if(resultstr.substring(temp+5, temp2).equals("T")){				
					m_text_nicknamestate.setText(getResources().getString(R.string.text_sign_available_nickname));
					m_text_nicknamestate.setTextColor(Color.BLACK);
					m_nickcheck = true;
					m_nickchecked = true;
				}
				else{					
					m_text_nicknamestate.setText(getResources().getString(R.string.text_setting_pop_overlapnickname));
					m_text_nicknamestate.setTextColor(Color.RED);
					m_nickcheck = false;
					m_nickchecked = false;
				}					
			}
			catch (Exception e) {
				PrinLog.Debug("error", "Sign_restultcomplenick_error :: "+e);
				e.printStackTrace(); 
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
	 * Runs on the connnAsyn worker. It lowercases and encodes the email, the confirmed password
	 * and any linked id, chooses the token parameter names for the sign-up type and posts
	 * everything to insert.mobile, writing the reply into mResult.
	 */
	@SuppressLint("DefaultLocale") public void serverconnnet(){
		m_mail = m_edittext_id.getText().toString();
		m_pw = m_edittext_pwre.getText().toString();
		m_mail = m_mail.toLowerCase();
		m_pw = m_pw.toLowerCase();
		if(!m_signgubun.equals("id"))
			m_lid = m_lid.toLowerCase();

		
		try {
			// If encoding throws, the error is only logged and the request still goes out with
			// whatever the encoded fields hold.
			m_encodeid = AES256Cipher.AES_Encode(m_mail);
			m_encodepw = AES256Cipher.AES_Encode(m_pw);
			if(!m_signgubun.equals("id"))
				m_socialid = AES256Cipher.AES_Encode(m_lid);
		} catch (Exception e) {
			PrinLog.Debug("error", "Sign_serverconnnet_error :: "+e);
			e.printStackTrace();
		}		
		
		// Token parameter names for each type: "fc" uses ftocken, "tw" uses ttocken plus tstocken
		// for the secret, and "gl" uses gltocken.
		if(m_signgubun.equals("fc")){
			m_param = "ftocken";
		}
		else if(m_signgubun.equals("tw")){
			m_param= "ttocken";
			m_param2= "tstocken";
		}
		else if(m_signgubun.equals("gl")){
			m_param = "gltocken";
		}
		
		
		try {
			URL url = new URL(URLjs+"/insert.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection(); 
			con.setConnectTimeout(60*1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false); 
			con.setRequestMethod("POST");		
			
			// Fields sent in every request; the nickname goes as typed and the level is always
			// "1".
			Uri.Builder builder = new Uri.Builder()  
			.appendQueryParameter("id", m_encodeid) 
			.appendQueryParameter("password", m_encodepw)
			.appendQueryParameter("nick", m_nick)
			.appendQueryParameter("level", "1")
			.appendQueryParameter("ver", Loading.app_version);
		
			// Linked accounts add their encoded id under the type key and their token under
			// m_param. Only "tw" also sends the second token.
			if(!m_signgubun.equals("id")){
				builder.appendQueryParameter(m_signgubun, m_socialid).appendQueryParameter(m_param, m_ltoken);
				
				if(m_signgubun.equals("tw")){
					builder.appendQueryParameter(m_param2, m_lstoken);
				}
			}
			
			String query = builder.build().getEncodedQuery();

			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);  
			writer.flush();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
	        StringBuffer b = new StringBuffer();	
	        while(true)         
	        {             
	        	int ch = in.read();             
	        	if(ch == -1){                
	        		break;             
	        	}             
	        	b.append((char)ch);  
	        }
	        mResult =  b.toString();	
	        PrinLog.Debug("httpconn result :", mResult);		        
	        writer.close();	
	        in.close();
	        con.disconnect();
		}catch (Exception e) {
			PrinLog.Debug("error", "Sign_serverconnnet_error2 :: "+e);
			e.printStackTrace(); 
			mResult = "Notdata";
		}
	}
	
	/**
	 * After a T reply it saves the login data and the push defaults, sets full screen again, shows
	 * a toast and goes to publication with the email. Any other reply only shows a server-error
	 * toast and the user stays on the form.
	 */
	public void restultcomple(String resultstr){		
		dialoghide();
		if(mResult.equals("Notdata")){
			m_alerttitle = getResources().getString(R.string.text_common_alarm); 
			m_alertcont = getResources().getString(R.string.text_popup_network_error); 
			m_alertcloses = getResources().getString(R.string.text_common_confirm);				
			m_alertgubun = "error";
			alertviewinit2();
			dialog.show();			
		}
		else{	
			try{
				int temp = mResult.indexOf("<RET>");
				int temp2 = mResult.indexOf("</RET>");
				// Unlike the two check methods, this one parses mResult directly, and a parse
				// failure is only logged, with no popup.
				if(mResult.substring(temp+5, temp2).equals("T")){
					//user 정보 저장
					savelogininfo();
					
					savepush();
					// Sets full screen again; the sign-up button turned it off before the request.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);   		
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_sign_complete), Toast.LENGTH_LONG).show();
					
					// The "Sign" back marker and the lowercased email go to the next screen.
					Intent intent = new Intent(this, publication.class);
					intent.putExtra("backgubun", "Sign");
					intent.putExtra("signid", m_mail);
					startActivity(intent);
					System.gc();
					finish();
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_popup_server_error), Toast.LENGTH_LONG).show();
				}
				
			}catch (Exception e) {
				PrinLog.Debug("error", "Sign_restultcomple_error :: "+e);
				e.printStackTrace();
			}					
		}
	}
	
	/**
	 * Works with onPause to detect a long absence. It stops EmptyService, works out how many
	 * seconds have passed since the pause, and if that exceeds CommonData.g_delayTime it restarts
	 * Loading and closes this screen. Example: paused at 1,000,000 ms and resumed at 1,400,000 ms
	 * gives 400 s, which is over a 300 s limit.
	 */
	protected void onResume() {
		super.onResume();
		
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		
		CommonData.g_endTime = System.currentTimeMillis();			
		// Whole seconds, because integer division drops the rest of the milliseconds.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		
		if(CommonData.g_memberPage){
			CommonData.g_memberPage = false;
			
			// Only a resume that follows onPause does this, because of the g_memberPage guard; a
			// short absence keeps the form as it is.
			if(l_delayTime > CommonData.g_delayTime){
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				
				System.gc();
				finish();
			}
		}
	}
	
	/**
	 * Records the pause time and raises g_memberPage for onResume, then starts EmptyService while
	 * the screen is hidden.
	 */
	protected void onPause() {
		super.onPause();
		
		CommonData.g_memberPage = true;		
		CommonData.g_startTime = System.currentTimeMillis();		
		
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
		
	/**
	 * The back key signs out, goes to Login and finishes, the same as the back button. Other keys
	 * fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			removelogin();
			
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("loginstr", "mylogin");			
			startActivity(intent);
			
			
			setitemnull();
			System.gc();
			
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	public boolean checkEmail(String email)
	{
		String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		m_isNormal = m.matches();
		return m_isNormal;
	}
	
	/**
	 * Allows only ASCII letters, digits, Hangul letters and syllables, and CJK ideograph ranges,
	 * including supplementary ones written as \x{...}. The + means the empty string fails. The
	 * result is also stored in m_isNormal2.
	 */
	public boolean checkNick(String nick)
	{
		String regex = "^[a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3\\x{20000}-\\x{2a6d6}\\x{2a700}-\\x{2b734}\\x{2b740}-\\x{2b81d}\\x{2b820}-\\x{2cea1}\u3400-\u4db5\u4e00-\u9fd5]+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(nick);
		m_isNormal2 = m.matches();
		return m_isNormal2;
	}
	
	/**
	 * Worker for the email check: the network call runs off the UI thread and restultcompleid runs
	 * on it after the call finishes.
	 */
	private class connnidAsyn extends AsyncTask<Void, Void, Void>{	
		@SuppressLint("NewApi")
		protected void onPreExecute() { 	
			super.onPreExecute();
		}	
		protected Void doInBackground(Void... arg0){
			serverconnnetid();
			return null;
		} 
		protected void onPostExecute(Void res){
			super.onPostExecute(res);
			restultcompleid(checkresult);
		} 
	}
	
	/**
	 * Worker for the nickname check, passing the reply on through mResult.
	 */
	private class connnickAsyn extends AsyncTask<Void, Void, Void>{	
		@SuppressLint("NewApi") 
		protected void onPreExecute() { super.onPreExecute();	} 
		protected Void doInBackground(Void... arg0){
			serverconnnetnick();
			return null;
		} 
		protected void onPostExecute(Void res){
			super.onPostExecute(res);
			restultcomplenick(mResult);
		} 
	}
	
	/**
	 * Worker for the final sign-up request; its result goes to restultcomple on the UI thread.
	 */
	private class connnAsyn extends AsyncTask<Void, Void, Void>{	
		protected void onPreExecute() { super.onPreExecute();	} 
		protected Void doInBackground(Void... arg0){
			serverconnnet();
			return null;
		}
		protected void onPostExecute(Void res){
			super.onPostExecute(res);
			restultcomple(mResult);
		} 
	}
	
	/**
	 * Stores the sign-up type, login data and any tokens through Tservice. The saved id is the
	 * lowercased plain email and the saved password is the encoded one.
	 */
	private void savelogininfo()	{
		Tservice.saveSharePrefrerenceStringData(this, "usergubun", m_signgubun);
		if(m_signgubun.equals("fc")){
			 Tservice.saveSharePrefrerenceStringData(this, "facebook", "YES");
		}
		else if(m_signgubun.equals("tw")){
			 Tservice.saveSharePrefrerenceStringData(this, "twitter", "YES");
		}
		else if(m_signgubun.equals("gl")){
			 Tservice.saveSharePrefrerenceStringData(this, "google", "YES");
		 }
		else{
			 Tservice.saveSharePrefrerenceStringData(this, "facebook", "NO");
			 Tservice.saveSharePrefrerenceStringData(this, "twitter", "NO");
			 Tservice.saveSharePrefrerenceStringData(this, "google", "NO");
		}
		
		 Tservice.saveSharePrefrerenceStringData(this, "id", m_mail);
		 Tservice.saveSharePrefrerenceStringData(this, "pw", m_encodepw);
		 Tservice.saveSharePrefrerenceStringData(this, "nickname", m_nick);
		
		if(!m_signgubun.equals("id")){
			 Tservice.saveSharePrefrerenceStringData(this, "logintocken", m_ltoken);
			if(m_signgubun.equals("tw"))
				 Tservice.saveSharePrefrerenceStringData(this, "loginstocken", m_lstoken);			
		}
	}
	
	/**
	 * A new account starts with every push category saved as "YES".
	 */
	private void savepush(){
		 Tservice.saveSharePrefrerenceStringData(this, "pushall", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushimage", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushimagelink", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushreply", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushget", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushsubscribenewimage", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushimagelike", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushsubscribe", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushsubscribeimage", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushsubscribenewcontents", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushsubscribenewhash", "YES");
		 Tservice.saveSharePrefrerenceStringData(this, "pushsubscribeupdatahash", "YES");
	}
	
	/**
	 * Signs out of the linked account before going back to Login; the "id" type has nothing to
	 * clear.
	 */
	private void removelogin(){
		if(m_signgubun.equals("fc")){
			try {
				// Closes an open session and its token. When no session is active it makes one,
				// sets it active and clears it, so stored token data is wiped in both cases.
				Session session = Session.getActiveSession();
			    if (session != null) {
			    	if (!session.isClosed()) {
			    		session.closeAndClearTokenInformation();
			    	}
			    } 
			    else {
			    	session = new Session(this);
			    	Session.setActiveSession(session);
			    	session.closeAndClearTokenInformation();
			    }
			} catch (Exception e) {
				PrinLog.Debug("error", "Sign_removelogin_error :: "+e);
				e.printStackTrace();
			}		
		}
		else if(m_signgubun.equals("tw")){
			// Writes the logout state into two preference entries through Util.
			Util.setAppPreferences(this, "TWITTER_ACCESS_TOKEN_PLACEHOLDER", "STATE_IS_LOGOUT");
			Util.setAppPreferences(this, "TWITTER_ACCESS_TOKEN_SECRET_PLACEHOLDER", "STATE_IS_LOGOUT");
		}
		else if(m_signgubun.equals("gl")){			
			// Disconnects only a client that exists and is connected.
			if(mGoogleApiClient!=null&&mGoogleApiClient.isConnected()){
				mGoogleApiClient.disconnect();		
		   }			
		}
	}
		
	
	/**
	 * Builds a new untitled popup from m_alerttitle, m_alertcont and m_alertcloses. Callers set
	 * those fields first and call dialog.show() after this method returns.
	 */
	private void alertviewinit2() {
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog2);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		TextView ct_title = (TextView)dialog.findViewById(R.id.ct2_title); 
    	TextView ct_cont = (TextView)dialog.findViewById(R.id.ct2_text);    	
    	Button ct_closes = (Button)dialog.findViewById(R.id.ct2_btn_cloes);
    	// Closing the popup also nulls the field, so each error gets a popup built from scratch.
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
	
	/**
	 * Nulls every view and dialog reference. It is only called right before finish(), because any
	 * handler running after it would find these fields null.
	 */
	public void setitemnull(){
		if(m_edittext_id != null){
			m_edittext_id = null;
		}
		if(m_edittext_nickname != null){
			m_edittext_nickname = null;
		}
		if(m_edittext_pw != null){
			m_edittext_pw = null;
		}
		if(m_edittext_pwre != null){
			m_edittext_pwre = null;
		}
		if(m_layoutbtn_idcheck != null){
			m_layoutbtn_idcheck = null;
		}
		if(m_layoutbtn_nicknamecheck != null){
			m_layoutbtn_nicknamecheck = null;
		}
		if(m_layoutbtn_sign != null){
			m_layoutbtn_sign = null;
		}
		if(m_layoutbtn_back != null){
			m_layoutbtn_back = null;
		}
		if(m_text_idstate != null){
			m_text_idstate = null;
		}
		if(m_text_nicknamestate != null){
			m_text_nicknamestate = null;
		}
		if(m_text_pwstate != null){
			m_text_pwstate = null;
		}
		if(m_loadingDialog != null){
			m_loadingDialog = null;
		}
		if(m_pDialog != null){
			m_pDialog = null;
		}
		if(dialog != null){
			dialog = null;
		}
        if(m_gomain != null){
        	m_gomain = null;
        }
	}
}
