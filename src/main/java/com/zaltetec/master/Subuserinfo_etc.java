/*
 * Shows a dimmed, see-through popup with two account actions: changing the password, which opens
 * changepw and closes this popup, and deleting the account. Deleting first asks for confirmation
 * in a yes/no dialog. Yes starts userdeleteAsyn, which runs serverconnnet on a worker thread to
 * POST the encoded id and the app version and store the reply in mResult. The reply is then handed
 * to restultcomple on the main thread, which either finishes with udelete set to "delete" or shows
 * a one-button error alert. The alert builders read the m_alert* text fields when they build, so
 * callers fill those fields first, and all alerts share the one dialog field.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

@SuppressLint("CutPasteId") @TargetApi(Build.VERSION_CODES.HONEYCOMB) public class Subuserinfo_etc extends Activity{
	Bundle extra;
	Intent intent;
	public final static int sgg_delete_activity = 0;
		
	/**
	 * Starts as "" and becomes "delete" after a confirmed deletion or "error" after a failed one;
	 * being static, the value outlives this activity instance.
	 */
	public  static String udelete = "";
	
	/**
	 * Base server address copied from Loading.app_url when the activity is created; serverconnnet
	 * appends the endpoint path to it.
	 */
	String URLjs = Loading.app_url;

	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	/**
	 * Written by serverconnnet on the worker thread and read by restultcomple afterwards; the
	 * value "Notdata" marks a failed request rather than a server reply.
	 */
	String mResult = "";
	String m_id = ""; // 앱 아이디
	
	/**
	 * These title, body and button texts are copied into a dialog only at build time, so they must
	 * be set before alertviewinit or alertviewinit2 runs.
	 */
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "";
	/**
	 * Filled just before each request; if encoding throws, it keeps its earlier value, which is ""
	 * on the first attempt.
	 */
	String m_encodeid = ""; // 앱 아이디 인코딩.
	String m_user_content = "";
	
	/**
	 * Both alert builders replace this one reference, so the dismiss listeners act on whichever
	 * dialog was built last.
	 */
	Dialog dialog;
	RelativeLayout m_bgbtn;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // window title 설정 안함.
		// Dims whatever is behind the activity to 0.7 while the window background is transparent,
		// so the layout shows as an overlay on the previous screen.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7F; // 투명도 설정 (0:투명 ~ 1:불투명)
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.getWindow().setAttributes(lpWindow);
		this.setContentView(R.layout.subuserinfo_etct); // xml 설정
		
		extra = new Bundle();
		intent = new Intent();
		
		try {

			// If reading the stored id fails, the error is only logged and m_id stays "", which is
			// then what gets encoded and sent.
			m_id = Tservice.getSharePrefrerenceStringData(Subuserinfo_etc.this, "id");
		} catch (Exception e) {
			PrinLog.Debug("error", "Subuserinfo_error :: "+e);
			e.printStackTrace();
			
		} 
		
				
		// 비밀번호 변경 레이아웃
		RelativeLayout btn_pwchange = (RelativeLayout)findViewById(R.id.change_pw);
		btn_pwchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 비밀번호 변경창 화면 전환
				Intent intent = new Intent(Subuserinfo_etc.this,changepw.class);
				// Finishing right after starting the password screen keeps this popup from
				// reappearing when the user goes back.
				startActivity(intent);
				System.gc();
				finish();
			} 
		});
		
		// 회원탈퇴 레이아웃
		RelativeLayout btn_user_out = (RelativeLayout)findViewById(R.id.user_out);
		btn_user_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 알럿창 띄우고 터치시 서버 접속 탈퇴 처리.
				m_alerttitle = getResources().getString(R.string.text_logout_menu_quit);
				m_alertcont = getResources().getString(R.string.text_logout_pop_tipquit);
				m_alertcloses = getResources().getString(R.string.text_common_no);
				m_alertok = getResources().getString(R.string.text_common_yes);
				
				alertviewinit(); // 다이얼로그 생성.
				dialog.show();
				
			}
		});
		
		m_bgbtn = (RelativeLayout)findViewById(R.id.sub_userinfoetc);
		// A tap on the outer layout closes the popup without doing anything else.
		m_bgbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
		
	}
	
	/**
	 * Builds a new two-button confirmation dialog on each call; No only dismisses it, and Yes
	 * dismisses it and starts the delete request.
	 */
	private void alertviewinit() {			
		dialog = new Dialog(Subuserinfo_etc.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Title bar 없애기
		dialog.setContentView(R.layout.custom_dialog);// xml 레이아웃 파일과 연결
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		
		TextView ct_title = (TextView)dialog.findViewById(R.id.ct_title);
		TextView ct_cont = (TextView)dialog.findViewById(R.id.ct_text);
		Button ct_closes = (Button)dialog.findViewById(R.id.ct_btn_cloes);
		ct_closes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
			}
		});
		
		Button ct_ok = (Button)dialog.findViewById(R.id.ct_btn_ok);
		ct_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Dismissing before the task starts keeps the confirmation from staying on screen
				// while the request runs.
				dialog.dismiss();
				
				// 서버에 회원 탈퇴 요청.
				new userdeleteAsyn().execute();
				
			}
		});
		
		ct_title.setText(m_alerttitle);
		ct_cont.setText(m_alertcont);
		ct_closes.setText(m_alertcloses);
		ct_ok.setText(m_alertok);
	}
	
	/**
	 * The network call runs in doInBackground off the main thread; onPostExecute runs on the main
	 * thread, so all dialog and finish handling happens in restultcomple.
	 */
	private class userdeleteAsyn extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		 }		
		
		
		@Override
		 protected Void doInBackground(Void... params) {
		 
			serverconnnet();
		 
			return null;
		 }
		
		@Override
		 protected void onPostExecute(Void result) {
		 super.onPostExecute(result);
		 
		 restultcomple(mResult);
		 }
	}

	// 서버 접속 부분.
	public void serverconnnet() {
		
		try {

			m_encodeid = datastr.encoding(m_id); // 인코딩
			
		} catch (Exception e) {
			PrinLog.Debug("error", "userinfoetc_content_serverconnnet_error :: "+e);
			e.printStackTrace();
		}
		
		try {
			// Deletion endpoint on the base server.
			URL url = new URL(URLjs+"/deleteUser.mobile");
			
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			
			// Only the connect wait is limited, to 60 seconds; reading uses the connection's
			// default timeout.
			con.setConnectTimeout(60000);// 타임아웃
			con.setDoInput(true); // 입력 사용 
			con.setDoOutput(true); // 출력 사용
			con.setUseCaches(false); // 캐시 사용 안함.
			con.setRequestMethod("POST");
			
			// 서버 쿼리개체 설정.
			Uri.Builder builder = new Uri.Builder() 
				.appendQueryParameter("id", m_encodeid)
				.appendQueryParameter("ver",Loading.app_version);
			String query = builder.build().getEncodedQuery(); // 쿼리 데이터를 담음.
		    
			// 출력
			OutputStream os = con.getOutputStream();
			// The body is written as UTF-8 and flushed so it is fully sent before getInputStream
			// waits for the reply.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			
			// 수신
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			int ch;
			// Reads one character at a time until read returns -1 at the end of the stream, so the
			// whole reply ends up in b.
			while (true) {
				  if ((ch = in.read()) == -1) {
				   break;
				  }
				  b.append((char) ch);
				 }
			mResult = b.toString();
			PrinLog.Debug("httpconn result :",mResult);
			writer.close();
			in.close();
			con.disconnect();
			
			
		} catch (Exception e) {
			
			// Any failure in connecting, writing or reading replaces the reply with this marker,
			// which restultcomple treats as a network error.
			mResult = "Notdata";
			PrinLog.Debug("error", "userinfoetc_content_serverconnnet_error2 :: "+e);
			e.printStackTrace();
			dialoghide(); // 다이얼로그 감춤
		}
	}
	
	// 완료후 처리 메소드.
	public void restultcomple(String resultstr) {
		
		String l_result;
		
		if(mResult.equals("Notdata")) {
			// 네트워크 에러 메시지 뛰어줌.
			dialoghide(); // 다이얼로그 감춤
			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_popup_network_error);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "error";
			
			alertviewinit2(); // 다이얼로그 생성.
			dialog.show();
			
		} else {
			
			try {
				
				// Worked example: for "<RET>T</RET>", temp is 0 and temp2 is 6, so substring(5, 6)
				// gives "T", which counts as success; "<RET>F</RET>" gives "F" and the retry
				// alert.
				int temp = resultstr.indexOf("<RET>");
				int temp2 = resultstr.indexOf("</RET>");
				
				// If either tag is missing, indexOf returns -1 and substring throws. The outer
				// catch then sets udelete to "error" and shows the network error alert.
				l_result=resultstr.substring(temp+5, temp2);
				
				// "F" or an empty value between the tags is a refusal, so udelete becomes "error"
				// and the user is told to retry.
				if(l_result.equals("F") || l_result.equals("") || l_result == null || l_result.equals("<RET>F</RET>")) {
					
					udelete = "error";
					
					dialoghide(); // 다이얼로그 감춤
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_connpoor_retry);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "error";
					
					alertviewinit2(); // 다이얼로그 생성.
					dialog.show();
					
				} else {
					
						try {
							
							dialoghide(); // 다이얼로그 감춤
							
							// On success the flag is set before finish so it is already in place
							// when this activity closes.
							udelete = "delete";
							System.gc();
							finish();
							
						} catch (Exception e) {
							
							udelete = "error";
							
							PrinLog.Debug("error", "userinfo_restultcomple_error :: "+e);
							e.printStackTrace();
							
							m_alerttitle = getResources().getString(R.string.text_common_alarm);
							m_alertcont = getResources().getString(R.string.text_popup_network_error);
							m_alertcloses = getResources().getString(R.string.text_common_confirm);
							m_alertgubun = "error";
							
							alertviewinit2(); // 다이얼로그 생성.
							dialog.show();
						}
				}
				
			} catch (Exception e) {
				
				// Reached when the tags are missing or out of order and substring throws; the user
				// sees the same alert as for a network failure.
				udelete = "error";
				
				PrinLog.Debug("error", "userinfo_restultcomple_error2 :: "+e);
				e.printStackTrace();
				
				dialoghide(); // 다이얼로그 감춤
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_popup_network_error);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				m_alertgubun = "error";
				
				alertviewinit2(); // 다이얼로그 생성.
				dialog.show();
			}
		}
	}
	
	/**
	 * Above Honeycomb it builds a transparent, non-cancelable spinner dialog, and only when none
	 * exists yet; otherwise it shows a ProgressDialog. dialoghide checks both fields.
	 */
	private void dialogshow() {
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (m_loadingDialog == null) {
				m_loadingDialog = new Dialog(Subuserinfo_etc.this, R.style.TransDialog);
				ProgressBar pb = new ProgressBar(Subuserinfo_etc.this);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				
				m_loadingDialog.addContentView(pb, params);
				m_loadingDialog.setCancelable(false);
				m_loadingDialog.show();
				
			}
		} else {
			
			m_pDialog = new ProgressDialog(Subuserinfo_etc.this);
			m_pDialog.setMessage("loading");
			m_pDialog.show();
		}
	}
	
	/**
	 * Dismisses whichever loading dialog exists and nulls the field, so a second call does
	 * nothing.
	 */
	private void dialoghide() {
		if (m_loadingDialog != null) {
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		} else if (m_pDialog != null) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}		
	}
	
	/**
	 * Single-button variant using custom_dialog2 and the ct2 ids; the button only dismisses, so
	 * the activity stays open after an error.
	 */
	private void alertviewinit2() {			
		dialog = new Dialog(Subuserinfo_etc.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Title bar 없애기
		dialog.setContentView(R.layout.custom_dialog2);// xml 레이아웃 파일과 연결
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		
		TextView ct_title = (TextView)dialog.findViewById(R.id.ct2_title);
		TextView ct_cont = (TextView)dialog.findViewById(R.id.ct2_text);
		Button ct_closes = (Button)dialog.findViewById(R.id.ct2_btn_cloes);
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
	
	
}
