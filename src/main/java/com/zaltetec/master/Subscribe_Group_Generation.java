/*
 * A dimmed popup activity for renaming the follow category given by the "category_no" extra. On
 * creation it reads the stored user id and encodes it. It then starts connnAsyn, which posts to
 * followCategoryTitle.mobile and puts the returned title into the edit box and into m_oristr. The
 * submit button rejects an empty or unchanged title; otherwise generationAsyn posts the new title
 * to updateFollowCategoryTitle.mobile, and on success the activity returns RESULT_OK and closes.
 * Both tasks pass their response through the shared mResult field: the worker thread writes it and
 * onPostExecute reads it. The delete button opens Sgg_delete for a result and passes its RESULT_OK
 * back to this screen's caller.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Subscribe_Group_Generation extends Activity {

	/**
	 * Request code for the Sgg_delete launch, matched again in onActivityResult; it is the only
	 * request code this activity uses.
	 */
	final static public int sgg_delete_activity = 0;
	Bundle extra;
	Intent intent;
	/**
	 * Read once when the activity object is built, so both endpoint URLs use whatever
	 * Loading.app_url holds at that moment.
	 */
	String URLjs = Loading.app_url;
	/**
	 * Holds either the spinner from dialogshow or the alert built by alertviewinit2; each
	 * assignment replaces the previous dialog, and dialoghide dismisses whichever one is current.
	 */
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	RelativeLayout m_sgg_bgback;
	String m_category_no = "";
	/**
	 * Response text of the latest request, written on the worker thread in doInBackground and read
	 * on the UI thread in onPostExecute; both tasks share it, and "Notdata" marks a failed
	 * request.
	 */
	String mResult = "";
	String m_id = "";
	String m_category_title = "";
	EditText m_Title = null;
	
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "";
	
	/**
	 * Stays "" if reading or encoding the stored id throws, and is then sent as an empty id
	 * parameter.
	 */
	String m_encodeid = "";
	/**
	 * Title last received from the server, used to reject an unchanged submit. It stays "" until
	 * the fetch succeeds, and since empty input is rejected first, an empty baseline never blocks
	 * a submit.
	 */
	String m_oristr = "";
	
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the window setup
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND with dimAmount 0.7 darkens the screen underneath, and the transparent
		// background lets it show through, so the layout appears as a popup.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.subscribe_group_generation);
		
		extra = new Bundle();
		intent = new Intent();
		
		try{
			m_id = Tservice.getSharePrefrerenceStringData(this, "id");
			m_encodeid = datastr.encoding(m_id);
			
		} catch (Exception e) {
			PrinLog.Debug("error", "Subscribe_error :: "+e);		
			e.printStackTrace();
		}
		
		m_Title = (EditText) findViewById(R.id.sgg_editbox);
		Intent mintent = getIntent();
		
		try{
			// With no extras, getExtras() returns null; the exception is logged and m_category_no
			// stays "" for both requests.
			m_category_no = mintent.getExtras().getString("category_no");			
		} catch (Exception ex) {			
			PrinLog.Debug("error", "subscribe_oncre_error :: "+ex);
	
		}

		// X 버튼 클릭
		Button closeBtn = (Button) findViewById(R.id.sgg_close);
		closeBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard tied to the title box before the activity finishes.
				imm.hideSoftInputFromWindow(m_Title.getWindowToken(), 0);
				System.gc();
				finish();
			}
		});
		
		// 삭제하기 버튼 클릭
		Button deleteBtn = (Button) findViewById(R.id.sgc_delete);
		deleteBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Subscribe_Group_Generation.this, Sgg_delete.class);
				intent.putExtra("category_no", m_category_no);
				// The category number is the only data passed; the answer arrives in
				// onActivityResult under sgg_delete_activity.
				startActivityForResult(intent, sgg_delete_activity);
				overridePendingTransition(0, 0);
			}
		});
		
		// 입력완료 버튼 클릭
		Button generationBtn = (Button) findViewById(R.id.sgg_generation);
		generationBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
					// Two guards run before any network call. A blank box shows the insert-group
					// toast. A title equal to m_oristr (for example "Travel" left as received)
					// shows the duplicate toast. Anything else starts generationAsyn.
					if(m_Title.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_insertgrp), 2).show();					
					} else {
						if(m_oristr.equals(m_Title.getText().toString())) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_pop_overlapgrp), 2).show();
						} else {
							new generationAsyn().execute();	
						}						
					}				
			}
		});
		
		//빈값 클릭시 화면 사라지게 처리함
		m_sgg_bgback = (RelativeLayout) findViewById(R.id.sgg_bg);
		m_sgg_bgback.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_Title.getWindowToken(), 0);
				System.gc();
				finish();
			}
		});
		// Started after all views exist, because its onPostExecute writes into m_Title.
		new connnAsyn().execute();
	}
	
	// 액트비티 결과 함수
	public void onActivityResult(int requestcode, int resultcode, Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);

		switch (requestcode) {
			case sgg_delete_activity: // 첫번째로 실행한 실핼된 인텐트일때
				// Only a successful delete is forwarded: the intent returned by Sgg_delete is
				// passed up with RESULT_OK and this screen closes; any other result leaves the
				// editor open.
				if (resultcode == RESULT_OK) { //성공적으로 데이터가 넘어왔을때
				
					setResult(RESULT_OK, intent);
					System.gc();
					finish();
				}
			break;
		}
	}
	
	//서버 접속해서 결과 값 받아오기
	public void serverconnnet() {

		try {

			// Sends id, ver, app_info and category_no as a UTF-8 form body; the connect step waits
			// up to 60000 ms, that is 60 s.
			URL url = new URL(URLjs + "/followCategoryTitle.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			Uri.Builder builder = new Uri.Builder()
			.appendQueryParameter("id", m_encodeid)
			.appendQueryParameter("ver", Loading.app_version)
			.appendQueryParameter("app_info", Loading.app_info)
			.appendQueryParameter("category_no", m_category_no);

			// getEncodedQuery gives the percent-encoded "key=value&key=value" string without a
			// leading "?", which is the form-body format.
			String query = builder.build().getEncodedQuery();
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			// Reads one char at a time until -1 marks end of stream, so the whole body, line
			// breaks included, ends up in mResult.
			while (true) {
				int ch = in.read();
				if (ch == -1)
					break;
				b.append((char) ch);
			}
			mResult = b.toString();
			PrinLog.Debug("httpconn result :", mResult);

			writer.close();
			in.close();
			con.disconnect();

		} catch (Exception e) {
			// restultcomple shows the network alert for this marker.
			mResult = "Notdata";

			PrinLog.Debug("error", "Subscribe_serverconnet_error :: "+e);	
			e.printStackTrace();
			dialoghide();
		}		
	}
	
	//결과값 처리 좀더 나은 방법필요
	public void restultcomple(String resultstr) {
		try{
			// A non-empty response is taken as the current title and becomes the baseline for the
			// duplicate check; "Notdata" is a failed request and shows the network alert.
			if("Notdata".equals(resultstr)) {
				// The alert fields must be set before alertviewinit2 copies them into the views,
				// and show() must follow because the builder does not show the dialog.
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_popup_network_error);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				m_alertgubun = "error";
				alertviewinit2();
				m_loadingDialog.show();
			} else if(resultstr != null && !resultstr.equals("")) {
				m_oristr = resultstr;
				m_Title.setText(resultstr);			
			} else {
				// Reached only for a null or empty body; m_oristr and the edit box keep their
				// previous values.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_push_overlapgrp), Toast.LENGTH_SHORT).show();
				m_loadingDialog.show();
			}			
		} catch (Exception e) {
			PrinLog.Debug("error", "error subscribe_resultcomple_error :: "+e);	
			e.printStackTrace();
		}
	}
	
	//입력버튼 눌렀을때 서버연결해서 처리 하는 부분
	public void generationserverconnnect() {

		try {

			// Same request as serverconnnet plus category_title, which is read from the edit box
			// at send time.
			URL url = new URL(URLjs + "/updateFollowCategoryTitle.mobile");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			Uri.Builder builder = new Uri.Builder()
			.appendQueryParameter("id", m_encodeid)
			.appendQueryParameter("ver", Loading.app_version)
			.appendQueryParameter("app_info", Loading.app_info)
			.appendQueryParameter("category_no", m_category_no)
			.appendQueryParameter("category_title", m_Title.getText().toString());

			String query = builder.build().getEncodedQuery();
			OutputStream os = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			while (true) {
				int ch = in.read();
				if (ch == -1)
					break;
				b.append((char) ch);
			}
			mResult = b.toString();
			PrinLog.Debug("httpconn result :", mResult);

			writer.close();
			in.close();
			con.disconnect();

		} catch (Exception e) {
			// This marker sends generationrestultcomple into its network-error branch.
			mResult = "Notdata";

			PrinLog.Debug("error", "login_serverconnnet_error2 :: "+e);	
			e.printStackTrace();
			dialoghide();
		}		
	}
	
	//입력버튼 눌렀을때 나오는 결과
	public void generationrestultcomple(String resultstr) {
		try{
		// <RET>F</RET> is a refused title and "Notdata" a network error; anything else is
		// success and closes the screen.
		if(resultstr != null && !resultstr.equals("<RET>F</RET>") && !resultstr.equals("Notdata")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_pop_changegrp), 2).show();
			// intent is the empty Intent created in onCreate, so the caller receives RESULT_OK
			// with no extras.
			setResult(RESULT_OK, intent);
			System.gc();
			finish();		
		} else if(resultstr != null && resultstr.equals("<RET>F</RET>")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_pop_overlapgrp), 2).show();
		} else {
			
			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_popup_network_error);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "error";
			alertviewinit2();
			m_loadingDialog.show();
		}
		}catch (Exception e) {
			PrinLog.Debug("error", "generationrestultcomple _ error :: "+e);	
			e.printStackTrace();
		}
		
	}
	
	//간단하게 알림창 만드는 부분
	@SuppressWarnings("deprecation")
	private void alertviewinit2() {
		// Each call builds a new dialog and overwrites m_loadingDialog.
		m_loadingDialog = new Dialog(Subscribe_Group_Generation.this);
		m_loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_loadingDialog.setContentView(R.layout.custom_dialog2);
		m_loadingDialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

		TextView ct2_title = (TextView) m_loadingDialog.findViewById(R.id.ct2_title);
		TextView ct2_cont = (TextView) m_loadingDialog.findViewById(R.id.ct2_text);
		Button ct2_closes = (Button) m_loadingDialog.findViewById(R.id.ct2_btn_cloes);

		ct2_closes.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				m_loadingDialog.dismiss();
			}
		});

		ct2_title.setText(m_alerttitle);
		ct2_cont.setText(m_alertcont);
		ct2_closes.setText(m_alertcloses);
	}
	
	//구분값 비교해서 로딩창 만들줄
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	private void dialogshow() {
		// Above API 11 this creates a non-cancelable Dialog holding only a ProgressBar, and only
		// when m_loadingDialog is null. On API 11 or lower it shows a ProgressDialog with the text
		// "loading".
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (m_loadingDialog == null) {

				m_loadingDialog = new Dialog(Subscribe_Group_Generation.this,
						R.style.TransDialog);
				ProgressBar pb = new ProgressBar(Subscribe_Group_Generation.this);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT);
				m_loadingDialog.addContentView(pb, params);
				m_loadingDialog.setCancelable(false);
				m_loadingDialog.show();
			}
		} else {

			m_pDialog = new ProgressDialog(Subscribe_Group_Generation.this);
			m_pDialog.setMessage("loading");
			m_pDialog.show();
		}
	}
	
	//로딩창 없애는 부분
	private void dialoghide() {
		// m_loadingDialog is checked first, so when both dialogs exist only it is dismissed in
		// this call; setting it to null lets dialogshow build a fresh one next time.
		if (m_loadingDialog != null) {
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		} else if (m_pDialog != null) {
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}
	
	
	//연결해주는 부분 
	private class connnAsyn extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs the title fetch off the UI thread; the result is handed over through mResult rather
		 * than the return value.
		 */
		protected Void doInBackground(Void... params) { // thread
			serverconnnet();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) { // ui thread
			super.onPostExecute(result);
			// Runs on the UI thread, so restultcomple can update m_Title and show dialogs.
			restultcomple(mResult);
		}
	}
	
	//연결해주는 부분
	private class generationAsyn extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) { // thread
			// Runs the update request off the UI thread, again leaving its result in mResult.
			generationserverconnnect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) { // ui thread
			super.onPostExecute(result);
			// Runs on the UI thread, where generationrestultcomple may toast, show the alert or
			// finish the activity.
			generationrestultcomple(mResult);
		}
	}
}
