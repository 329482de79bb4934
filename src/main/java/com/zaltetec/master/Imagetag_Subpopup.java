/*
 * A dimmed, transparent popup for one image and category, received as the "image_no" and
 * "category_no" extras. Its cancel button posts an unsubscribe request on a background task; on
 * success it shows a toast and closes with RESULT_OK, and on failure it shows a network toast and
 * stays open. Its compile button opens Subscribe_Popup for the image, and a RESULT_OK from there
 * is passed straight back to this popup's caller. mResult carries the server reply from the
 * background thread to the result handler.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class Imagetag_Subpopup extends Activity {
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;
	String URLjs = Loading.app_url;
	String mResult = "";
	EditText m_Editbox_group = null;
	String m_group = "";
	String m_id = "";
	String m_category_no = "";
	String m_image_no = "";
	Bundle extra = null;
	Intent intent = null;
	public static final int subspopActivity = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND darkens the screen behind the popup; dimAmount runs from 0 (no dimming)
		// to 1 (fully dark), so 0.7 leaves the caller faintly visible.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;

		// A transparent window background means only the layout's own views are drawn over the
		// dimmed caller.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.imagetag_subpopup);
		extra = new Bundle();
		intent = new Intent();
		Intent mintent = getIntent();
		// getExtras() must be non-null; both values are later sent to the server and used in the
		// follow URL.
		m_image_no = mintent.getExtras().getString("image_no");
		m_category_no = mintent.getExtras().getString("category_no");
		LinearLayout closeBtn = (LinearLayout) findViewById(R.id.subscribe_cancel_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The request runs off the UI thread, and the result decides whether the popup
				// closes.
				new imageSubsStopAsync().execute();
			}
		});
		LinearLayout generationBtn = (LinearLayout) findViewById(R.id.subscribe_compile_btn);
		generationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(Imagetag_Subpopup.this, Subscribe_Popup.class);
				// Relative path carrying the image number, e.g. m_image_no "12" gives
				// "imageFollowCategory.mobile?no=12".
				intent.putExtra("IURL", "imageFollowCategory.mobile?no="+m_image_no);
				intent.putExtra("type", "imagetag");
				startActivityForResult(intent, subspopActivity);
				overridePendingTransition(0, 0);
			}
		});
	}
	
	/**
	 * Runs groupMakeConn in the background, then groupMakeRestultComple on the UI thread with the
	 * reply.
	 */
	private class imageSubsStopAsync extends AsyncTask<Void, Void, Void>{
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			groupMakeConn();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			groupMakeRestultComple(mResult);
			
		}
	}
	
	/**
	 * Posts the encoded user id, app version, app_info, category_no and image_no as a form body to
	 * /imageSubscribeStop.mobile and stores the reply in mResult, or "Notdata" on any exception.
	 * It blocks on network I/O and is only called from imageSubsStopAsync.
	 */
	public void groupMakeConn() {
		try {
			m_id = Tservice.getSharePrefrerenceStringData(Imagetag_Subpopup.this,"id");
			String l_encodeid = datastr.encoding(m_id);
			final URL url = new URL(URLjs + "/imageSubscribeStop.mobile");
			final HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 60000 ms, a one-minute connect limit; no read timeout is set.
			con.setConnectTimeout(1000 * 60);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			final android.net.Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("id", l_encodeid).appendQueryParameter("ver", Loading.app_version)
					.appendQueryParameter("app_info", Loading.app_info).appendQueryParameter("category_no", m_category_no)
					.appendQueryParameter("image_no", m_image_no);
			final String query = builder.build().getEncodedQuery();
			final OutputStream os = con.getOutputStream();
			final BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(query);
			writer.flush();
			final BufferedReader in = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "utf-8"));
			StringBuffer b = new StringBuffer();
			while (true) {
				// Reads one character at a time until end of stream (-1).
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
		} catch (final Exception e) {
			mResult = "Notdata";
			PrinLog.Debug("error", "login_serverconnnet_error2 :: " + e);
			e.printStackTrace();
			dialoghide();
		}
	}
	
	public void groupMakeRestultComple(String resultstr) {
		// The reply "<RET>F</RET>" and "Notdata" (a failed request) count as failure. Every other
		// reply takes the success branch and closes the popup with RESULT_OK.
		if (mResult.equals("<RET>F</RET>") || mResult.equals("Notdata")) {
			// Dismisses whichever loading dialog exists; when none is showing this does nothing.
			dialoghide();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_popup_check_network), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_imgfollow_menu_imgunfollow), Toast.LENGTH_SHORT).show();;
			setResult(RESULT_OK, intent);
			System.gc();
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case subspopActivity:
			if (resultCode == RESULT_OK) {
				// The child's data is forwarded unchanged, so a caller such as ImageTag_Detail
				// (request code sgg_activity) sees RESULT_OK and reloads its page.
				setResult(RESULT_OK, data);
				System.gc();
				finish();
			}
			break;
		}
	}
	
	/**
	 * Above Honeycomb (SDK > 11) a non-cancelable spinner dialog is created only while
	 * m_loadingDialog is null; on older versions a new ProgressDialog with the text "loading" is
	 * shown on each call.
	 */
	@SuppressLint("NewApi") private void dialogshow() {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) { 
			if (m_loadingDialog == null) {
				m_loadingDialog = new Dialog(Imagetag_Subpopup.this, R.style.TransDialog);
				ProgressBar pb = new ProgressBar(this);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
				m_loadingDialog.addContentView(pb, params);
				m_loadingDialog.setCancelable(false);
				m_loadingDialog.show();
			}
		}else{
			m_pDialog = new ProgressDialog(Imagetag_Subpopup.this);
			m_pDialog.setMessage("loading");
			m_pDialog.show();
		}
	}
	
	private void dialoghide() {
		// m_loadingDialog is checked first, so only one dialog is dismissed per call, and the
		// field is cleared so dialogshow can create it again.
		if(m_loadingDialog != null){
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		}else if(m_pDialog != null){
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}
}
