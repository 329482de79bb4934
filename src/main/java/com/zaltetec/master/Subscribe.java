/*
 * Shows the user's follow page in a WebView and turns the page's JavaScript alerts into native
 * actions. The page URL carries the stored id, app version and language. onJsAlert reads tagged
 * alert messages to open another web screen or show a follow toast, while onJsConfirm hands
 * confirms to a shared helper.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Subscribe extends Activity {
	
	String m_id = "";
	String URLjs = Loading.app_url;
	String m_urllanding = "";
	
	WebView m_webview = null;
	
	String langParam;
	String mParser = "";
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lang string resource is added last to the page URL, after userid and ver; the URL is
		// built once in onCreate.
		langParam = "&lang=" + getResources().getString(R.string.lang);
        getWindow().setContentView(R.layout.activity_subscribe);
           
        getid();
        //url 정보 만들기
        m_urllanding = URLjs + "/userFollow.app?userid=" + m_id + "&ver=" +Loading.app_version+langParam;
        
        m_webview = (WebView) findViewById(R.id.subscribe_webview);
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.loadUrl(m_urllanding);
        
        
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser.
        m_webview.setWebViewClient(new WebViewClient());
        
        WebChromeClient mChromeClient = new WebChromeClient() {
	    	
	        @Override
	        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

	            // Returning true stops WebView from showing its own dialog; the page's confirm()
	            // stays blocked until result is confirmed or cancelled, which is left to
	            // confirm.confirmstr.
	            confirm.confirmstr(Subscribe.this, message, result);
	           
	            return true;
	        }
	        
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        	PrinLog.Debug("test_Subscribe", "alert: "+message);
	        	mParser = message;
	        	// Alerts act as a message channel: only messages starting with one of the two tags
	        	// trigger an action, and any other message is just logged and acknowledged.
	        	boolean isHitter = message.startsWith("<HITTER>");
	    		boolean isUserFollow = message.startsWith("<USERFOLLOW>");
                
                
	    		
	    		if(isHitter){
					
					try{
						int temp = message.indexOf("<HITTER>");
						int temp2 = message.indexOf("</HITTER>");
						// "<HITTER>" is 8 characters long, so "<HITTER>abc</HITTER>" yields "abc",
						// which is passed to Main_webvew as its URL.
						String l_result = message.substring(temp+8, temp2);
						
						String l_webviewcheck = "Hit";
					
						Intent intent = new Intent(Subscribe.this, Main_webvew.class);
						intent.putExtra("dataurl", l_result);
						// If Main_webvew is already in the task, the activities above it are
						// closed rather than a new copy being stacked on top.
						intent.addFlags(
							    Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("dataurlcheck", l_webviewcheck);
						startActivity(intent);
					}catch(Exception e){
						PrinLog.Debug("error", "Subscribe_startsWith_error3 :: "+e);
						e.printStackTrace();
					}
				}
	    		
	    		//구독 스타트 유무 토스트 메세지 띠우기
	    		if(isUserFollow){
	    			try{
	    				int temp = message.indexOf("<USERFOLLOW>");
	    				int temp2 = message.indexOf("</USERFOLLOW>");
	    				// 12 is the length of "<USERFOLLOW>"; "F" means the follow was cancelled,
	    				// and any other text means it started.
	    				String l_result = message.substring(temp+12, temp2);
	    				
	    				if(l_result.equals("F")){
		    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_follow_cancel),2).show();
		    			}else{
		    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_common_follow_start),2).show();
		    			}
	    			}catch(Exception e){
	    				PrinLog.Debug("error", "Subscribe_isUserfollow_error :: "+e);
	    				e.printStackTrace();
	    			}
	    		}
	    		
	    		// Confirming after every alert releases the page's blocked alert() call, and
	    		// returning true keeps WebView from showing it.
	    		result.confirm();
	            return true;
	        }

	    };
        m_webview.setWebChromeClient(mChromeClient);
        
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.subscribe_backbtn);
        backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
		        finish();				
			}
		});
	}
	
	//local db id 값 가져오기
	private void getid(){
		m_id = Tservice.getSharePrefrerenceStringData(this, "id");
	}
}
