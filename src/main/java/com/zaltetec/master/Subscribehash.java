/*
 * Shows a hashtag web page in a WebView and reacts to messages the page sends through JavaScript
 * alert(). The page address comes from the "dataurl" extra, with the app version, the AES-encoded
 * stored id and a language code appended. Alerts wrapped in <HASHTAG> open Main_webvew with the
 * enclosed text as its dataurl. Alerts wrapped in <HASHFOLLOW> show a follow or unfollow toast.
 * Confirm dialogs are passed to confirm.confirmstr. Back closes the screen, and the home button
 * returns to Main.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.confirm;

public class Subscribehash extends Activity {
	String m_id = "";
	String URLjs = Loading.app_url;
	
	String m_urllanding = "";
	WebView m_webview = null;
	String mParser = "";
	Intent mintent = null;
	String m_url = "";
	RelativeLayout m_homebtn = null;
	RelativeLayout backBtn = null;
	String langParam = null;
	String m_encodeid = "";
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribehash);
		// Must run before AES_Encode below reads m_id.
		getid();
		
		langParam = "&lang="+getResources().getString(R.string.lang);
				
		mintent = getIntent();			
		
		try{
			m_url = mintent.getExtras().getString("dataurl");
		} catch (Exception ex) {			
			PrinLog.Debug("error", "Subscribehash_error :: "+ex);
	
		}
		try{
			m_encodeid = AES256Cipher.AES_Encode(m_id);
		}catch(Exception ex) {		
			PrinLog.Debug("error", "eeeeeee :: "+ex);
			
		}
		
		
		backBtn = (RelativeLayout) findViewById(R.id.subscribehash_backbtn);
		m_homebtn = (RelativeLayout)findViewById(R.id.hastag_main);
		
		// With m_url "P", version "V", encoded id "E" and lang "ko", this yields
		// "P?ver=V&id=E&lang=ko"; if encoding threw, the id value is empty.
		m_urllanding = m_url+"?ver="+Loading.app_version+"&id="+m_encodeid+langParam;
		
		m_webview = (WebView) findViewById(R.id.subscribehash_webview);
		
		m_webview.clearHistory(); 
		// Clears history and, with true, also the disk cache, so the page is fetched fresh.
		m_webview.clearCache(true); 
		m_webview.getSettings().setJavaScriptEnabled(true);
		PrinLog.Debug("test", "hashtag loadUrl: "+m_urllanding);
		m_webview.loadUrl(m_urllanding); 
		// A plain WebViewClient keeps link navigation inside this WebView instead of opening
		// another app.
		m_webview.setWebViewClient(new WebViewClient());		
		
		final WebChromeClient mChromeClient = new WebChromeClient()
		{ 
			
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result)
	        {
				// Hands the message and the JsResult to confirm.confirmstr; returning true stops
				// WebView from showing its own confirm dialog.
				confirm.confirmstr(Subscribehash.this, message, result);				
	            return true;
	        }
		   
		   @Override
		   public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			   
			   
			   mParser = message;		   		   
			   PrinLog.Debug("test_Subscribehash", "alert: "+message);
			   
			   // Both prefixes are checked on the raw message; a message with neither prefix is
			   // only logged and confirmed.
			   boolean starthash = message.startsWith("<HASHTAG>");
			   boolean isHashFollow = message.startsWith("<HASHFOLLOW>");			   
			   
			   
			   if (starthash) {
				   
				   try{
					   int temp = mParser.indexOf("<HASHTAG>");
					   int temp2 = mParser.indexOf("</HASHTAG>");
					   
					   // 9 is the length of "<HASHTAG>". For "<HASHTAG>abc</HASHTAG>" the indexes
					   // are 0 and 12, so substring(9, 12) gives "abc". Without a closing tag
					   // indexOf returns -1, substring throws, and the exception is logged.
					   final String l_result = mParser.substring(temp+9, temp2);
					   String l_webviewcheck = "Hit";
					   
					   Intent intent = new Intent(Subscribehash.this, Main_webvew.class);
					   intent.putExtra("dataurl", l_result);
					   intent.putExtra("dataurlcheck", l_webviewcheck);
					   startActivity(intent);
					   overridePendingTransition(0, 0);

				   } catch(Exception e) {
						PrinLog.Debug("error", "Subscribe_HASHTAG_error :: "+e);	
						e.printStackTrace();
					}
			   } 
			   
			    if(isHashFollow) {							
			   		try{
						int temp = mParser.indexOf("<HASHFOLLOW>");
						int temp2 = mParser.indexOf("</HASHFOLLOW>");						
						// 12 is the length of "<HASHFOLLOW>". The value "F" shows the
						// follow-cancel toast, and any other value shows the follow-start toast.
						final String l_resultfollow = mParser.substring(temp+12, temp2);
						
						if(l_resultfollow.equals("F")) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_follow_cancel), 2).show();
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_follow_start), 2).show();
						}

					}catch(Exception e) {
						PrinLog.Debug("error", "Subscribe_isHashFollow_error :: "+e);	
						e.printStackTrace();
					}
			   }		   					   			   			   
			   			   
		       result.confirm(); // 확인 버튼이 눌렸다는 신호를 웹뷰에 보내줌
			   // Returning true tells WebView the alert was handled, so no native alert dialog
			   // appears.
			   return true;
		   }
		 };		 
		
		 m_webview.setWebChromeClient(mChromeClient);
		 
		// 뒤로가기가 눌렸을때 
			backBtn.setOnClickListener(new RelativeLayout.OnClickListener() {
				public void onClick(View v) {					

					System.gc();
					finish();
				}
			});
		// 홈으로 이동
			m_homebtn.setOnClickListener(new RelativeLayout.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),Main.class);
					// CLEAR_TOP removes the activities above an existing Main in the task instead
					// of stacking a new copy on top of this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

	}	

	// 하드웨어 버튼 종료 처리
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {

		// Back finishes the screen directly rather than stepping back through the WebView's page
		// history.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			System.gc();
			finish();
		}		
		// Other hardware keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads the stored "id" preference into m_id, which onCreate then encodes for the page URL.
	 */
	private void getid(){
		//id 가져 오기
		m_id = Tservice.getSharePrefrerenceStringData(Subscribehash.this, "id");
		
	}

}
