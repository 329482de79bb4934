/*
 * Shows a dimmed popup with no title whose WebView loads a page built from the IURL extra, the
 * stored user id, the type extra and the app version. The page answers only through JavaScript
 * alerts. An alert containing <RET>T</RET> sets RESULT_OK and closes the popup, one containing
 * <RET>F</RET> shows a network toast, and any other message is only acknowledged. The close button
 * finishes without setting a result.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;

/**
 * 구독 그룹 선택 팝업: IURL 페이지를 보여주고, 페이지가 alert 로 알려준 결과 (<RET>T</RET>) 를 돌려준다.
 */
public class Subscribe_Popup extends Activity {
	String URLjs = Loading.app_url;
	WebView m_webview = null;
	String m_url = "", m_type = "", m_id = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.subscribe_popup);

		Intent mintent = getIntent();
		m_type = mintent.getStringExtra("type");
		m_id = Tservice.getSharePrefrerenceStringData(this, "id");
		// The IURL extra comes right after the base URL and is followed by &-parameters, so it has
		// to carry its own path and the start of its query. For example, IURL sub.do?g=1 gives
		// base/sub.do?g=1&userid=...&type=...&ver=...
		m_url = URLjs + "/" + mintent.getStringExtra("IURL") + "&userid=" + m_id + "&type=" + m_type
				+ "&ver=" + Loading.app_version;

		m_webview = (WebView)findViewById(R.id.subpopup_webview);
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.setWebViewClient(new WebViewClient());
		m_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				if(message.contains("<RET>T</RET>")){
					setResult(RESULT_OK, new Intent());
					finish();
				}else if(message.contains("<RET>F</RET>")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_popup_check_network), Toast.LENGTH_SHORT).show();
				}
				// Confirming releases the page's blocked alert call, and returning true keeps
				// WebView from drawing its own dialog.
				result.confirm();
				return true;
			}
		});
		m_webview.loadUrl(m_url);

		Button closeBtn = (Button)findViewById(R.id.subpopup_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
	}
}
