/*
 * Shows a web page whose address arrives in the intent extra "urldata", with JavaScript enabled.
 * The back button only closes the screen.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

/**
 * 약관 페이지 (extra urldata) 를 보여주는 화면.
 */
public class AlertWeb extends Activity {

	WebView m_Webview = null;
	RelativeLayout m_backBtn = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertweb);

		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_Webview = (WebView)findViewById(R.id.alertweb_webview);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an outside browser.
		m_Webview.setWebViewClient(new WebViewClient());
		m_Webview.getSettings().setJavaScriptEnabled(true);
		m_Webview.loadUrl(getIntent().getStringExtra("urldata"));
	}
}
