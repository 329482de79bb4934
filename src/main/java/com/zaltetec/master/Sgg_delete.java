/*
 * Asks the server to delete one followed category, then reports the outcome and closes. onCreate
 * reads the category number from the launching intent and wires two buttons: one just closes, the
 * other starts deleteAsyn. deleteAsyn posts the stored user id, app version, app info and category
 * number on a worker thread and keeps the response text in mResult. It then hands mResult to
 * deleteRestultcomple on the main thread, which shows an alert for an empty or failed response, or
 * otherwise shows a toast, sets RESULT_OK and finishes. m_loadingDialog is shared by the loading
 * spinner and the alert dialog.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
public class Sgg_delete extends Activity{

	
	public Dialog m_loadingDialog = null;															    //로딩창
	public ProgressDialog m_pDialog = null;															//프로그래스바!!
	
	/**
	 * Read once from Loading.app_url when the activity is constructed; serverDeleteConnect appends
	 * the endpoint path.
	 */
	String URLjs = Loading.app_url;																			//소스를 가져낼 URL
	
	/**
	 * Written on the worker thread and read in onPostExecute; the value "Notdata" marks a failed
	 * request.
	 */
	String mResult = "";																				//httppost 결과


	EditText m_Editbox_group = null;
	String m_group = "";
	String m_id ="";
	String m_Title="";
	
	String m_alerttitle = "";																			//팝업창 alert 타이틀
	String m_alertcont = "";																			//팝업창 alert 텍스트
	String m_alertcloses = "";																			//팝업창 alert 버튼
	String m_alertok = "";																				//팝업창 alert 버튼2
	String m_alertgubun = "";																			//팝업창 alert 구분
	/**
	 * Taken from the intent extra "category_no" and sent to the server unchanged.
	 */
	String m_category_no = "";																			//카테고리 인덱스 가져오기

	Bundle extra=null;
	/**
	 * Result intent handed to setResult on success; setitemnull clears it.
	 */
	Intent intent=null;
	
	Button m_closeBtn = null;
	Button m_generationBtn = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        /*REGISTER WINDOW*/
        Window win = getWindow();
        win.setContentView(R.layout.sgg_delete);

        win.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        
        Intent mintent = getIntent();
		// getExtras() returns null when the launching intent carries no extras, so a
		// NullPointerException is thrown here in that case.
		m_category_no = mintent.getExtras().getString("category_no");
        
		//닫기 버튼 클릭!!
		m_closeBtn = (Button)findViewById(R.id.sggdel_close);
        extra=new Bundle();
        intent=new Intent();
		m_closeBtn.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller receives the default
				// RESULT_CANCELED.
				setitemnull();
				System.gc();
				finish();
			}
		});
		
		m_generationBtn = (Button)findViewById(R.id.sggdel_generation);
		m_generationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh task is needed for every click because an AsyncTask instance can be
				// executed only once.
				new deleteAsyn().execute();
			}
		});
		
		
	}
	
    private class deleteAsyn extends AsyncTask<Void, Void , Void>{
    	@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The response is passed on through the mResult field, not through the return value.
			serverDeleteConnect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the main thread, so the dialog, toast and finish calls in
			// deleteRestultcomple are made from there.
			deleteRestultcomple(mResult);
		}
    	
    	
    }
    
  //서버접속
  	public void serverDeleteConnect(){
  		try{
  			m_id = Tservice.getSharePrefrerenceStringData(Sgg_delete.this,"id");
  			// Only the id goes through datastr.encoding; the other parameters are sent as they
  			// are.
  			String l_encodeid=datastr.encoding(m_id);
  		
  		    URL url=new URL(URLjs+"/deleteFollowCategory.mobile");
  		    
  			HttpURLConnection con = (HttpURLConnection) url.openConnection();

  			con.setConnectTimeout(60000);
  			con.setDoInput(true);
  			con.setDoOutput(true);
  			con.setUseCaches(false);
  			con.setRequestMethod("POST");
  			
  			// Built as a form body, e.g. category_no 12 gives
  			// "id=...&ver=...&app_info=...&category_no=12".
  			Uri.Builder builder = new Uri.Builder().
  					appendQueryParameter("id" , l_encodeid).
  					appendQueryParameter("ver", Loading.app_version).
  					appendQueryParameter("app_info", Loading.app_info).
  		
  					appendQueryParameter("category_no", m_category_no);

  			String query=builder.build().getEncodedQuery();
  			
  			OutputStream os=con.getOutputStream();
  			
  			BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
  			writer.write(query);
  			writer.flush();
  			// getInputStream waits for the response; a status of 400 or above throws an
  			// IOException, which sets mResult to "Notdata" in the catch.
  			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
  			
  			int ch;
  			StringBuffer b = new StringBuffer();

  			// Reads one char at a time until end of stream, so the whole body becomes mResult.
  			while( (ch = in.read()) != -1){
  				b.append( (char) ch );
  			}				
  			
  			mResult = b.toString();
  			PrinLog.Debug("httpconn result :", mResult);
  			writer.close();
  			in.close();
  			con.disconnect();
  		}catch(Exception e){
  			//에러처리
  			mResult = "Notdata";
  			PrinLog.Debug("error", "sgg_delete_serverconnnet_error :: "+e);
  			e.printStackTrace();
  			dialoghide();
  		}
  	}
  	
    //결과처리
  	public void deleteRestultcomple(String resultstr){
  		try{
  			
  			// Null, empty and the "Notdata" value set by the catch all count as a network error.
  			if(resultstr==null || resultstr.equals("") || resultstr.equals("Notdata")){
  				
  				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_popup_network_error);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				
				m_alertgubun="error";
				// alertviewinit2 replaces m_loadingDialog with the alert dialog, which is then
				// shown.
				alertviewinit2();
				m_loadingDialog.show();
			
  			}else{
  				// Any other response counts as success; its content is not parsed.
  				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_pop_deletecategory), Toast.LENGTH_SHORT).show();
    			// Tells the caller the category was deleted.
    			setResult(RESULT_OK,intent);
    			// Must come after setResult, because setitemnull sets intent to null.
    			setitemnull();
    			System.gc();
    			finish();
  			}
  			
  		}catch(Exception e){
  			//에러처리
  			PrinLog.Debug("error", "error sgg_deleterestultcomle error :: "+e);
  			e.printStackTrace();
  		}
  	}
  	
	@SuppressLint("InlinedApi")
	private void dialogshow(){
		// Above Honeycomb, a spinner in a transparent Dialog is used and is only created if none
		// exists. Otherwise a new ProgressDialog is created on each call.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){    			
			if(m_loadingDialog==null){
				m_loadingDialog = new Dialog(Sgg_delete.this,R.style.TransDialog);																			
				ProgressBar pb = new ProgressBar(Sgg_delete.this);															
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);		
				m_loadingDialog.addContentView(pb, params);
				m_loadingDialog.setCancelable(false);
				m_loadingDialog.show();
			}
		}else{																																	
			m_pDialog = new ProgressDialog(Sgg_delete.this);	//프로그래스바						
			m_pDialog.setMessage("loading");
			m_pDialog.show();
		}
	}
	
	/**
	 * Only one dialog is dismissed per call, and m_loadingDialog is checked first.
	 */
	private void dialoghide(){
		if (m_loadingDialog != null){
			m_loadingDialog.dismiss();
			m_loadingDialog=null;
		}else if (m_pDialog != null) {
			m_pDialog.dismiss();
			m_pDialog=null;
		}
		
	}
	
	private void alertviewinit2(){
		
		// Reuses the loading dialog field, so dialoghide and setitemnull also act on this alert.
		m_loadingDialog = new Dialog(Sgg_delete.this);
		m_loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_loadingDialog.setContentView(R.layout.custom_dialog2);
		m_loadingDialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT)); 

		final TextView ct2_title = (TextView)m_loadingDialog.findViewById(R.id.ct2_title);
		final TextView ct2_cont = (TextView)m_loadingDialog.findViewById(R.id.ct2_text);

		final Button ct2_closes = (Button)m_loadingDialog.findViewById(R.id.ct2_btn_cloes);
		
		ct2_closes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Clearing the field after dismissing lets the next error build a fresh alert.
					m_loadingDialog.dismiss();
					m_loadingDialog = null;	
			}
		});
				
		ct2_title.setText(m_alerttitle);
		ct2_cont.setText(m_alertcont);
		ct2_closes.setText(m_alertcloses);

	}
	
	/**
	 * Only drops references and dismisses nothing, so a dialog still showing is not closed here.
	 */
	public void setitemnull(){
		if(m_loadingDialog!=null){
			m_loadingDialog=null;
		}
		if(m_pDialog!=null){
			m_pDialog=null;
		}
		if(m_Editbox_group!=null){
			m_Editbox_group=null;
		}
		if(extra!=null){
			extra=null;
		}
		if(intent!=null){
			intent=null;
		}
	}
	
}
