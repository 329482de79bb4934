/*
 * Shows a screen whose text and back behaviour depend on the "backgubun" extra. For "Sign" it uses
 * the "signid" extra, and for any other value it uses the id stored through Tservice. The select
 * button opens Pub with the same backgubun and an id, and the home button returns to Main. onPause
 * and onResume form an idle timeout through CommonData: pausing records the time and starts
 * EmptyService, and resuming stops the service and restarts from Loading when the pause lasted
 * longer than CommonData.g_delayTime seconds.
 */
package com.zaltetec.master;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Camera.camera;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;

import data.CommonData;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class publication extends Activity implements OnClickListener {

	String URLjs = Loading.app_url;
	// 로딩바 띄워주는 화면을 위한 변수 선언
	public static Activity publActivity = null;
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	RelativeLayout m_Btnback = null;
	RelativeLayout m_Btnselect = null;
	AlertDialog.Builder builder = null;
	int DIALOG_GAME_RESTART = 100;
	/**
	 * Origin tag from the "backgubun" extra; compared in both back handlers and forwarded to Pub.
	 */
	String m_backbtngubun = "";
	public String m_alerttitle = "";
	public String m_alertcont = "";
	public String m_alertok = "";
	public String m_alertcloses = "";
	public String m_alertgubun = "";
	public String m_mail = "";
	public String m_main_id = "";
	public String mResult = "";
	public String m_encodeid = "";

	
	TextView m_text = null;
	Spinner m_spin = null;
	RelativeLayout m_BtnHome = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		setContentView(R.layout.activity_publication);

		publActivity = this;

		// 인텐트 받아온 정보
		Intent intent = getIntent();
		// getExtras() returns null when the starting intent carries no extras, so callers must
		// supply "backgubun".
		m_backbtngubun = intent.getExtras().getString("backgubun");
		String l_text = null;
		
		// After sign-up the id comes from the intent; for any other origin the saved id is read.
		if (m_backbtngubun.equals("Sign")) {
			m_mail = intent.getExtras().getString("signid");
			l_text = getResources().getString(R.string.text_pub_start_right);
		} else {

			getdatainfo();

			l_text = getResources().getString(R.string.text_levelup_btn_back);
		}
		
		m_text = (TextView) findViewById(R.id.publication_text);
		m_text.setText(l_text);
		// 뒤로가기 핸들러
		m_Btnback = (RelativeLayout) findViewById(R.id.bm_back_btn);
		m_Btnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// "camera" and "cameradecting" reopen the camera screen before finishing. Every
				// other origin just finishes and returns to whatever lies below in the back stack.
				if (m_backbtngubun.equals("camera")) {
					Intent intent = new Intent(publication.this, camera.class);
					startActivity(intent);
					setitemnull();
					System.gc();
					finish();
				} else if (m_backbtngubun.equals("cameradecting")) {
					Intent intent = new Intent(publication.this, camera.class);
					startActivity(intent);
					setitemnull();
					System.gc();
					finish();
				} else if (m_backbtngubun.equals("logininfo")) {
					setitemnull();
					System.gc();
					finish();
				} else {
					setitemnull();
					System.gc();
					finish();
				}

			}
		});
		// 선택 핸들러
		m_Btnselect = (RelativeLayout) findViewById(R.id.bm_select_btn);
		m_Btnselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_alertgubun = "frist";
				Intent intent = new Intent(publication.this, Pub.class);
				intent.putExtra("backgubun", m_backbtngubun);
				if (m_backbtngubun.equals("Sign")) {
					intent.putExtra("signid", m_mail);
				} else {
					// The stored id is read again on each tap, so a value saved while this screen
					// was open is picked up.
					getdatainfo();
					intent.putExtra("signid", m_main_id);
				}
				startActivity(intent);

			}
		});
		
		m_BtnHome = (RelativeLayout) findViewById(R.id.publication_main);
		m_BtnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( getApplicationContext(), Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Stops the service that onPause started as soon as the screen comes back.
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		// Elapsed pause in whole seconds: pausing at 10,000 ms and resuming at 75,500 ms gives 65,
		// because integer division drops the remainder.
		long l_delayTime = ( CommonData.g_endTime - CommonData.g_startTime )/1000;

		// The flag set in onPause is cleared first, so the check runs once per pause. Only a pause
		// longer than g_delayTime sends the user back to Loading.
		if (CommonData.g_publicationPage == true) {
			CommonData.g_publicationPage = false;
			if (l_delayTime > CommonData.g_delayTime) {
				Intent intent = new Intent(publication.this, Loading.class);
				startActivity(intent);

				System.gc();
				finish();

			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Records this activity and the pause time in shared static state that onResume reads
		// back.
		CommonData.g_activity = this;
		CommonData.g_publicationPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button, then still passes the key to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (m_backbtngubun.equals("camera")) {
				Intent intent = new Intent(publication.this, camera.class);
				startActivity(intent);
				setitemnull();
				System.gc();
				finish();
			} else if (m_backbtngubun.equals("cameradecting")) {
				Intent intent = new Intent(publication.this, camera.class);
				startActivity(intent);
				setitemnull();
				System.gc();
				finish();
			} else if (m_backbtngubun.equals("logininfo")) {
				setitemnull();
				System.gc();
				finish();
			} else {
				setitemnull();
				System.gc();
				finish();
			}
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	// 저장된 아이디 정보를 받아옴
	private void getdatainfo() {
		// Reads the "id" entry saved through Tservice into m_main_id.
		m_main_id = Tservice.getSharePrefrerenceStringData(this, "id");	
	}
	
	/**
	 * Only clears references; the views and dialogs themselves are left as they are.
	 */
	public void setitemnull(){
		if(m_loadingDialog != null){
			m_loadingDialog = null;
		}
		if(m_pDialog != null){
			m_pDialog = null;
		}
		if(m_Btnback != null){
			m_Btnback = null;
		}
		if(m_Btnselect != null){
			m_Btnselect = null;
		}
		if(builder != null){
			builder = null;
		}
		if(m_text != null){
			m_text = null;
		}
		if(m_spin != null){
			m_spin = null;
		}
	}

	
}
