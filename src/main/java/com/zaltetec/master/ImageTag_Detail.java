/*
 * Shows an image-tag detail page in a WebView and turns JavaScript alerts from that page into
 * native screens. The page URL is the launching intent's "url" extra with the stored user id and
 * the app version appended. Alerts wrapped in SETTING, FOLLOW or LANDING tags open the subpopup,
 * the group-generation screen or a landing web page, and a LANDING alert also posts the image
 * number to the server on a background task. When a child started for a result returns RESULT_OK
 * the page reloads, and a progress dialog covers each page load.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.service.mprogressDialog;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.datastr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled") public class ImageTag_Detail extends Activity {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to decide
	 * whether to reload the page.
	 */
	public static final int sgg_activity = 0;
	public static final int sgc_activity = 1;
	public static final int imagetag_detail_activity = 2;
	String m_id = "";
	/**
	 * Server base URL read from Loading when the activity is constructed; serverimgconnnet appends
	 * the endpoint path to it.
	 */
	String URLjs = Loading.app_url;
	String m_urllanding = "";
	WebView m_webview = null;
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	public mprogressDialog m_prodialog;
	/**
	 * True while the dialog opened in onPageStarted is showing; together with the m_prodialog null
	 * check it stops repeated page-start events (such as redirects) from stacking dialogs.
	 */
	public boolean m_webviewcheck = false;

	String m_category_no = "";
	Bundle extra = null;
	Intent intent = null;
	/**
	 * Written by serverimgconnnet on the background thread and read in onPostExecute on the UI
	 * thread; holds "Notdata" when the request failed.
	 */
	String mResult = null;
	/**
	 * Set from a LANDING alert just before landingAsyn starts, and sent as the image_no form
	 * field.
	 */
	String image_no = "";
	Intent mintent = null;
	LinearLayout m_backBtn = null;
	RelativeLayout m_groupAddBtn = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetag_detail);
		m_id = Tservice.getSharePrefrerenceStringData(ImageTag_Detail.this,"id");
		
		mintent = getIntent();
		// getExtras() must be non-null and hold "url"; the added parameters begin with "&", so the
		// given URL is expected to already carry a query string.
		m_urllanding = mintent.getExtras().getString("url")+"&userid="+m_id
				+"&ver="+Loading.app_version;
		extra = new Bundle();
		intent = new Intent();
		
		m_webview = (WebView) findViewById(R.id.imagetag_detail_webview);
		m_webview.getSettings().setJavaScriptEnabled(true);
		
		// Clearing history and cache before the first load makes the page come from the server
		// rather than a cached copy.
		m_webview.clearHistory();
		m_webview.clearCache (true);
		
		m_webview.loadUrl(m_urllanding);
		
		final WebChromeClient mChromeClient = new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url,String message, final android.webkit.JsResult result) {
				PrinLog.Debug("test_ImageTagDetail", "alert: "+message);
				// Each tag counts only when the message begins with it; a message that matches
				// none is simply confirmed.
				boolean startlanding = message.startsWith("<SETTING>");
				boolean imgtag = message.startsWith("<FOLLOW>");
				boolean landingPage = message.startsWith("<LANDING>");
				
				String l_result = "";
				int temp;
				int temp2;
				if(startlanding){
					try{
						// If the closing tag is missing, indexOf returns -1, substring throws, and
						// the catch below logs it without opening anything.
						temp = message.indexOf("<SETTING>");
						temp2 = message.indexOf("</SETTING>");
						// 9 is the length of "<SETTING>". Example:
						// "<SETTING>no=12&category=5&x=1</SETTING>" gives "no=12&category=5&x=1",
						// so img_no is "12", arr1[1] is "5&x=1" and category_no is "5".
						l_result = message.substring(temp+9, temp2);
						String[] arr = l_result.split("no=");	
						String[] arr1 = arr[1].split("&category=");	
						String img_no = arr1[0];
						PrinLog.Debug("test", arr1[1]);
						String category_no = arr1[1].split("&")[0];
							Intent intent = new Intent(ImageTag_Detail.this, Imagetag_Subpopup.class);
							intent.putExtra("image_no", img_no);
							intent.putExtra("category_no", category_no);
							// Started with sgg_activity, so a RESULT_OK from the popup reloads
							// this page.
							startActivityForResult(intent, sgg_activity);
							overridePendingTransition(0, 0);
					}catch (Exception e) {
						PrinLog.Debug("error", "imageTag_detail startlanding error :: )" + e);
						e.printStackTrace();
					}
				}
				if(imgtag){
					try{
						temp = message.indexOf("<FOLLOW>");
						temp2 = message.indexOf("</FOLLOW>");
						// 8 is the length of "<FOLLOW>"; the enclosed text is passed on unchanged
						// as category_no, e.g. "<FOLLOW>7</FOLLOW>" gives "7".
						l_result = message.substring(temp+8, temp2);
							Intent intent = new Intent(ImageTag_Detail.this, Subscribe_Group_Generation.class);
							intent.putExtra("category_no", l_result);
							startActivityForResult(intent, imagetag_detail_activity);
					}catch (Exception e) {
						PrinLog.Debug("error", "imageTag_detail imgtag error :: )" + e);
						e.printStackTrace();
					}
				}
				if(landingPage){
					try{
						temp = message.indexOf("<LANDING>");
						temp2 = message.indexOf("</LANDING>");
						// Example: "<LANDING>page?no=42&k=v</LANDING>" gives image_no "42", and
						// the whole enclosed text becomes the dataurl extra. Without "no=", arr[1]
						// throws and nothing opens.
						l_result = message.substring(temp+9, temp2);
						String[] arr = l_result.split("no=");	
						String[] arr1 = arr[1].split("&");	
						image_no = arr1[0];
						PrinLog.Debug("test_ImageTag_detail", "image_no: "+image_no);
						// The post runs in the background while Main_webvew starts straight away;
						// nothing here waits for its reply.
						new landingAsyn().execute();
							Intent intent = new Intent(ImageTag_Detail.this, Main_webvew.class);
							intent.putExtra("dataurl", l_result);
							intent.putExtra("dataurlcheck", "landing");
							startActivity(intent);
							overridePendingTransition(0, 0);
					}catch (Exception e) {
						PrinLog.Debug("error", "imageTag_detail landingPage error :: )" + e);
						e.printStackTrace();
					}
				}

				 // confirm() is reached on every path, because each branch catches its own
				 // exceptions, so the page's alert() call returns; returning true means the
				 // WebView shows no native alert dialog.
				 result.confirm();
				 return true;
			}
		};
		m_webview.setWebChromeClient(mChromeClient);
		m_webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (m_prodialog == null && !m_webviewcheck) {
					m_prodialog = mprogressDialog.show(ImageTag_Detail.this, "",
							"", true, true, null);
					m_webviewcheck = true;
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses only the dialog this client opened and resets both fields, so the next
				// page start can show a new one.
				if (m_prodialog != null && m_webviewcheck) {
					m_prodialog.dismiss();
					m_webviewcheck = false;
					m_prodialog = null;
				}
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (m_prodialog != null && m_webviewcheck) {
					m_prodialog.dismiss();
					m_webviewcheck = false;
					m_prodialog = null;
				}
				m_webview.loadUrl("");
			}
		});

		m_backBtn = (LinearLayout)findViewById(R.id.imagetag_detail_backbtn);
		m_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands back RESULT_OK with the empty intent, so a caller that reloads on
				// RESULT_OK refreshes its own page.
				setResult(RESULT_OK, intent);
				System.gc();
				finish();
			}
		});
		
		m_groupAddBtn = (RelativeLayout) findViewById(R.id.imagetag_detail_home);
		m_groupAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getApplicationContext(), Main.class);
	                // With CLEAR_TOP, if Main is already in the task, the activities above it,
	                // this one included, are closed.
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);
	                overridePendingTransition(0, 0);
			}
		});
	}
	
	/**
	 * Runs serverimgconnnet off the UI thread, then passes mResult to imgrestultcomple on the UI
	 * thread.
	 */
	private class landingAsyn extends AsyncTask<Void, Void, Void>{
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			serverimgconnnet();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imgrestultcomple(mResult);
			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case sgg_activity:
			if (resultCode == RESULT_OK) {
				webviewRefresh();
			}	
		case sgc_activity:
			if (resultCode == RESULT_OK) {
				webviewRefresh();
			}		
		case imagetag_detail_activity:
			if (resultCode == RESULT_OK) {
				webviewRefresh();
			}		break;
		}
	}
	
	public void webviewRefresh(){
		m_webview.reload();
	}
	
	public void imgrestultcomple(String resultstr){
	}
	
	/**
	 * Posts the encoded user id, app version and image_no as a form body to /setNewImageOff.mobile
	 * and keeps the reply text in mResult; any exception sets mResult to "Notdata". It blocks on
	 * network I/O, so it is only called from landingAsyn.
	 */
	public void serverimgconnnet() {
		try {
			m_id = Tservice.getSharePrefrerenceStringData(ImageTag_Detail.this,"id");
			String l_encodeid = datastr.encoding(m_id);
			final URL url = new URL(URLjs + "/setNewImageOff.mobile");
			final HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 1000 * 60 = 60000 ms, a one-minute limit for connecting; no read timeout is set.
			con.setConnectTimeout(1000 * 60);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			final android.net.Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("id", l_encodeid).appendQueryParameter("ver", Loading.app_version).appendQueryParameter("image_no", image_no);
			// Yields the URL-encoded "id=…&ver=…&image_no=…" string, which is written as the
			// request body.
			final String query = builder.build().getEncodedQuery();
			final OutputStream os = con.getOutputStream();
			final BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			// getInputStream sends the request; for an HTTP error status it throws an IOException,
			// which ends in the catch with "Notdata".
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			while (true) {
				// Reads one character at a time until end of stream (-1), so the whole reply is
				// collected.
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
			PrinLog.Debug("error", "dna_result_error_serverimgconnnet_2 :: " + e);
			e.printStackTrace();
			mResult = "Notdata";
		}
	}
	
	/**
	 * Drops references only; no dialog is dismissed here.
	 */
	public void setitemnull() {
		if (m_loadingDialog != null) m_loadingDialog = null;
		if(m_pDialog != null) m_pDialog = null;
		if(m_prodialog != null) m_prodialog = null;
		if(extra != null) extra = null;
		if(mintent != null) mintent = null;
		if(m_backBtn != null) m_backBtn = null;
		if(m_groupAddBtn != null) m_groupAddBtn = null;
	}	
}
