/*
 * Shows a server page in a WebView and uses JavaScript alerts from that page as commands to open
 * other screens. A message wrapped in <SETTING> tags opens the group generation screen with the
 * category number taken from it; one wrapped in <FOLLOW> tags opens the detail screen with the
 * enclosed URL. A progress dialog covers each page load, and a load error shows a retry dialog
 * that loads the landing URL again. When a child screen comes back with RESULT_OK, the page
 * reloads.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.service.mprogressDialog;
import com.zaltetec.master.util.PrinLog;

/**
 * ImageTag class
 * @see
 * ImageTag 를 해주는 주요 Activity
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImageTag extends Activity 
{
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int sgg_activity = 0;
	public static final int sgc_activity = 1;
	public static final int imagetag_detail_activity = 2;
	
	String langParam;
	String m_id = ""; //ID
	String URLjs = Loading.app_url; //웹URL
	String m_urllanding = ""; //웹URL
	WebView m_webview = null; // 웹뷰 등록용 변수
	public Dialog m_loadingDialog = null; //웹로딩용 다이얼로그
	public ProgressDialog m_pDialog = null; //웹로딩용 다이얼로그
	public mprogressDialog m_prodialog = null; //웹로딩용 다이얼로그
	public boolean m_webviewcheck = false; //웹로딩 여부 체크
	String m_category_no = ""; //그룹 번호
	Bundle extra = null; //번들 인스턴스
	Intent intent = null; //인텐트 인스턴스
	
	/**
	 * OnCreate method
	 * @param Bundle savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setContentView(R.layout.activity_imagetag);
		
		langParam = "&lang=" + getResources().getString(R.string.lang);
		m_id = Tservice.getSharePrefrerenceStringData(this, "id");
		
		// Landing URL: base URL, then the page path, the stored user id, the app version and the
		// lang parameter from resources.
		m_urllanding = URLjs + "/imageFollowCategory.app?userid=" + m_id + "&ver=" + Loading.app_version + langParam;
		m_webview = (WebView)findViewById(R.id.imagetag_webview);
		m_webview.getSettings().setJavaScriptEnabled(true);
	    m_webview.loadUrl(m_urllanding);
	    
	    WebChromeClient mChromeClient = new WebChromeClient()
	    {
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
	        {
	        	PrinLog.Debug("test_ImageTag", "alert: " + message);
	        	System.gc();
	        	Runtime.getRuntime().gc();
	        	
				// Only the start of the message is checked; a message matching neither tag is
				// simply confirmed.
				boolean startlanding = message.startsWith("<SETTING>");
				boolean imgtag = message.startsWith("<FOLLOW>");
				
				// 번들 리셋
				extra = new Bundle();
				// The back button returns this field: null before the first alert, then an empty
				// Intent; the Intents built in the branches below are locals that hide it.
				intent = new Intent();
				
				// 그룹 들어갈때
				if (startlanding) 
				{
					try {
						int temp = message.indexOf("<SETTING>");
						int temp2 = message.indexOf("</SETTING>");
						// 9 is the length of "<SETTING>"; a missing closing tag makes substring
						// throw, which is logged. Example: "<SETTING>p?category=12&x=1</SETTING>"
						// gives "p?category=12&x=1".
						String l_result = message.substring(temp+9, temp2);
						
						// The text after "category=" up to the first "&" is the number, "12" in
						// the example; without "category=" the index access throws and is logged.
						String[] l_parts = l_result.split("category=");
						String[] category_no = l_parts[1].split("&");
						
						Intent intent = new Intent(ImageTag.this, Subscribe_Group_Generation.class);
		                intent.putExtra("category_no", category_no[0]);
		                startActivityForResult(intent, sgg_activity);
						overridePendingTransition(0, 0);
					} catch (Exception e) {
						PrinLog.Debug("error", "imageTag startlanding error :: " + e);
						e.printStackTrace();
					}
	            }
				if (imgtag) {
					try {
						int temp = message.indexOf("<FOLLOW>");
						int temp2 = message.indexOf("</FOLLOW>");
						// 8 is the length of "<FOLLOW>"; the whole enclosed text is passed on as
						// the detail URL.
						String l_result = message.substring(temp+8, temp2);
						
						Intent intent = new Intent(ImageTag.this, ImageTag_Detail.class);
		                intent.putExtra("url", l_result);
		                startActivityForResult(intent, imagetag_detail_activity);
						overridePendingTransition(0, 0);
					} catch (Exception e) {
						PrinLog.Debug("error", "imageTag imgtag error :: " + e);
						e.printStackTrace();
					}
	            }
				
	            // Every alert is confirmed and true is returned, so the page's alert call returns
	            // without the WebView showing its own dialog.
	            result.confirm();
	            return true;

	        }
	    };
		m_webview.setWebChromeClient(mChromeClient);
	    m_webview.setWebViewClient(new WebViewClient() 
	    {
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon)
	    	{
	    		super.onPageStarted(view, url, favicon);
	    		// The flag keeps a single progress dialog per load even if onPageStarted fires
	    		// more than once before the page finishes.
	    		if (m_webviewcheck == false) 
				{
					m_prodialog = mprogressDialog.show(ImageTag.this, "", "", true, true, null);
					m_webviewcheck = true;
				}
	    	}
	    	
	    	@Override
			public void onPageFinished(WebView view, String url)
			{
	    		// Dismisses only when a dialog was shown, then clears the flag so the next load
	    		// can show one again.
	    		if (m_webviewcheck == true) 
				{
	    			m_prodialog.dismiss();
					m_webviewcheck = false;
				}
	    		super.onPageFinished(view, url);
			}
	    	@Override
	         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	    	{
	    		if (m_webviewcheck == true) 
				{
	    			m_prodialog.dismiss();
					m_webviewcheck = false;
				}
	    		
	    		// Clears the failed page before the retry prompt; the retry button loads the page
	    		// again.
	    		m_webview.loadUrl("");
	    		webalert(ImageTag.this);
	         }
	    	
		});
	    
	    RelativeLayout backBtn = (RelativeLayout)findViewById(R.id.imagetag_backbtn);
	    backBtn.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				// RESULT_OK is always returned, so the caller treats leaving this screen as a
				// success.
				setResult(RESULT_OK, intent);
				System.gc();
				finish();
			}
		});
		
		RelativeLayout groupAddBtn = (RelativeLayout)findViewById(R.id.imagetag_groupadd);
		groupAddBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(ImageTag.this, Subscribe_Group_Compilation.class);
		        startActivityForResult(intent, sgc_activity);
			}
		});
	}
	
	/**
	 * activity result 핸들러
	 * @param int requestCode
	 * @param int resultCode
	 * @param Intent intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) 
		{
			// Every child screen reloads the page when it returns RESULT_OK.
			case sgg_activity:
				if (resultCode == RESULT_OK) 
				{
					webviewRefresh();
				}
				break;
			case sgc_activity:
				if (resultCode == RESULT_OK) 
				{
					webviewRefresh();
				}
				break;
			case imagetag_detail_activity:
				if (resultCode == RESULT_OK) 
				{
					webviewRefresh();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 웹뷰 새로고침 메소드
	 * @param 
	 * @return
	 * void
	 */
	public void webviewRefresh() 
	{
		m_webview.reload();
	}
	
	/**
	 * 확인 창 다이얼로그 메소드
	 * @param 
	 * @return
	 * void
	 */
	public static void webalert(final Context view) 
	{
		// The dialog cannot be closed by touching outside it; the user must choose close or retry.
		final Dialog dialog = new Dialog(view);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		
		TextView ct_title = (TextView) dialog.findViewById(R.id.ct_title);
		TextView ct_cont = (TextView) dialog.findViewById(R.id.ct_text);
		
		Button ct_closes = (Button) dialog.findViewById(R.id.ct_btn_cloes);
		ct_closes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button ct_ok = (Button) dialog.findViewById(R.id.ct_btn_ok);
		ct_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Retry casts the passed Context to ImageTag, so this method must be called with
				// an ImageTag activity.
				ImageTag l_page = (ImageTag) view;
				l_page.m_webview.loadUrl(l_page.m_urllanding);
			}
		});

		ct_title.setText(view.getResources().getString(R.string.text_common_alarm));
		ct_cont.setText(view.getResources().getString(R.string.text_popup_network_error));
		ct_closes.setText(view.getResources().getString(R.string.text_common_close));
		ct_ok.setText(view.getResources().getString(R.string.text_imgtag_retry));
		
		dialog.show();
	}
}
