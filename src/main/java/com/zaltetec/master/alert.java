/*
 * Shows a dimmed, titleless consent screen over the previous activity and records the user's
 * choice in shared preferences. Opening the screen clears "first"; the agree button writes "YES"
 * to both "first" and "GPS" and closes, but only while m_check is "T", otherwise it shows a
 * one-button notice dialog. The cancel button writes an empty "first" and "NO" for "GPS" and
 * closes. The two text links open AlertWeb with a URL built from Loading.app_url plus a path
 * chosen by the locale worked out in onCreate.
 */
package com.zaltetec.master;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;

public class alert extends Activity{

	RelativeLayout m_agreedbtn = null; // 동의
	RelativeLayout m_cancel = null; // 취소
	String m_agreedata = null;
	TextView m_textview1 = null;
	TextView m_textview2 = null;
	CheckBox m_checkbox = null;
	/**
	 * Starts as "T", so agree is accepted before the checkbox is ever clicked, whatever the box
	 * shows in the layout.
	 */
	String m_check ="T";
	Dialog m_dialog = null;
	String cnt = "";
	
	String m_logoutstr = "";
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "";
	Dialog dialog = null;
	
	
	/**
	 * Both arrays are indexed by locale, so entries must stay in LOCALE_KO, LOCALE_CN, LOCALE_EN
	 * order; for example lang "cn" gives locale 1 and picks the second path.
	 */
	String [] serviceTerm = new String[]{"/selvonor1.jsp",
			                              "/selvonor1_1.jsp",
			                              "/selvonor1_2.jsp"};
	
	String [] privInfoTerm = new String[]{"/selvonor3.jsp",
			                               "/selvonor3_1.jsp",
                                           "/selvonor3_2.jsp"};
	
	final int LOCALE_KO = 0;
	final int LOCALE_CN = 1;
	final int LOCALE_EN = 2;

	int locale = LOCALE_EN;
	
	
	/** 화면 생성 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// A fresh LayoutParams replaces the window attributes; FLAG_DIM_BEHIND with dimAmount 0.7
		// darkens the screen behind, and the transparent background lets only the layout show.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.activity_alert);
		
		m_agreedbtn = (RelativeLayout)findViewById(R.id.alert_agree);
		m_cancel = (RelativeLayout)findViewById(R.id.alert_cancel);
		m_textview1 = (TextView)findViewById(R.id.alert_click1);
		m_textview2 = (TextView)findViewById(R.id.alert_click2);
		m_checkbox = (CheckBox)findViewById(R.id.alert_checkd);
		
		m_agreedbtn.setOnClickListener(clickListener);
		m_cancel.setOnClickListener(clickListener);
		m_textview1.setOnClickListener(clickListener);
		m_textview2.setOnClickListener(clickListener);
		m_checkbox.setOnClickListener(clickListener);
		
		// Clears the flag on every open, so it holds "YES" only after an explicit agree; leaving
		// by the back key keeps it empty.
		Tservice.saveSharePrefrerenceStringData(alert.this,"first","");
		
		String lang = getResources().getString(R.string.lang);
		// Any lang value other than "ko" or "cn" falls back to English.
		if (lang.equals("ko")){
			locale = LOCALE_KO;
		}else if (lang.equals("cn")){
			locale = LOCALE_CN;
		}else{
			locale = LOCALE_EN;
		}
		
	}
	/** 버튼 리스너 설정 */
	private OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.alert_agree){
			   // m_check changes only in the checkbox branch below, so this reflects the last
			   // checkbox click.
			   if(m_check.equals("T")){
				   m_agreedata = "YES";
				   Tservice.saveSharePrefrerenceStringData(alert.this,"first", "YES");
				   Tservice.saveSharePrefrerenceStringData(alert.this,"GPS", "YES");
				   m_agreedbtn = null; 
				   m_cancel = null; 
					m_textview1 = null;
					m_textview2 = null;
				
					System.gc();
				   finish();
			   }else{
				   // The texts go into fields first because alertviewinit2 reads them while
				   // building the dialog.
				   m_alerttitle = getResources().getString(R.string.text_common_alarm);
	               m_alertcont = getResources().getString(R.string.text_alert_check);
		           m_alertcloses = getResources().getString(R.string.text_common_confirm);
	               m_alertgubun = "error";
	               
	               alertviewinit2();
                   // alertviewinit2 has just assigned a new Dialog, so dialog is not null here.
                   dialog.show();
			   }
			}else if(v.getId() == R.id.alert_cancel){
				Tservice.saveSharePrefrerenceStringData(alert.this,"first","");
				Tservice.saveSharePrefrerenceStringData(alert.this,"GPS", "NO");
				finish();
			}else if(v.getId() == R.id.alert_click1 ){
		        // For example locale 2 gives Loading.app_url + "/selvonor1_2.jsp", passed to
		        // AlertWeb under the key "urldata".
		        String serviceTermUrl = Loading.app_url + serviceTerm[locale];
		        Intent intent = new Intent(alert.this, AlertWeb.class);
		        intent.putExtra("urldata", serviceTermUrl);
		        PrinLog.Debug("test",serviceTermUrl);
		        startActivity(intent);
			}else if(v.getId() == R.id.alert_click2 ){
				String privInfoTermUrl = Loading.app_url + privInfoTerm[locale];
            	Intent intent = new Intent(alert.this, AlertWeb.class);
            	intent.putExtra("urldata", privInfoTermUrl);
            	PrinLog.Debug("test",privInfoTermUrl);
            	startActivity(intent);
			}else if(v.getId() == R.id.alert_checkd){
				 // The second test is always true when the first fails, so m_check is simply "T"
				 // when checked and "F" when not.
				 if(m_checkbox.isChecked()){
						m_check ="T";
					}else if(!m_checkbox.isChecked()){
						m_check ="F";
					}
				 
				
			}
		}
	};

//알림 다이얼로그 
private void alertviewinit2() {
	// Builds a new dialog on each call; the close handler dismisses it and nulls the field, and
	// the null check keeps a second tap from dismissing twice.
	dialog = new Dialog(this);
	// 다이얼로그 생성
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.custom_dialog2);

	// 다이얼로그 배경
	dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

	TextView ct2_title = (TextView) dialog.findViewById(R.id.ct2_title);
	// 내용
	TextView ct2_cont = (TextView) dialog.findViewById(R.id.ct2_text);

	// 버튼
	Button ct2_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes);

	// 닫기버튼 눌렀을때
	ct2_closes.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
		}
	});

	// 다이얼로그 타이틀
	ct2_title.setText(m_alerttitle);

	// 다이얼로그 컨텐트
	ct2_cont.setText(m_alertcont);

	// 다이얼로그 버튼
	ct2_closes.setText(m_alertcloses);

}
		

}
