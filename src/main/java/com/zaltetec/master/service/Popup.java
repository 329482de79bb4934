/*
 * Shows a pushed message over the lock screen, with a title picked from a type code, and offers
 * two buttons: one only closes the popup, the other opens Loading and closes it. All the work
 * happens in onCreate. It reads the "MSG" and "TYPE" extras from the launching intent, maps TYPE
 * to a title string resource, fills the two TextViews and wires the buttons. The fields carry
 * values only within onCreate and are reset to empty once the views hold the text.
 */
package com.zaltetec.master.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Loading;

public class Popup extends Activity {
	String m_cont = "";
	String m_title = "";
	String m_type = "";

	Button m_close = null;
	Button m_show = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup);
		// Lets the popup appear on top of the lock screen, dismiss a non-secure keyguard and
		// switch the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Intent l_intent = getIntent();
		m_cont = l_intent.getStringExtra("MSG");
		// TYPE must be present, since m_type.equals is called on it right away.
		m_type = l_intent.getStringExtra("TYPE");

		// Codes "0" to "14" each select one title resource, e.g. "3" gives text_push_replike;
		// anything else, such as "15", leaves the title empty.
		if (m_type.equals("0")) {
			m_title = getResources().getString(R.string.text_main_hidemenu_notice);
		} else if (m_type.equals("1")) {
			m_title = getResources().getString(R.string.text_push_update);
		} else if (m_type.equals("2")) {
			m_title = getResources().getString(R.string.text_push_repupdate);
		} else if (m_type.equals("3")) {
			m_title = getResources().getString(R.string.text_push_replike);
		} else if (m_type.equals("4")) {
			m_title = getResources().getString(R.string.text_push_imgshare);
		} else if (m_type.equals("5")) {
			m_title = getResources().getString(R.string.text_push_imgregicompl);
		} else if (m_type.equals("6")) {
			m_title = getResources().getString(R.string.text_push_imglike);
		} else if (m_type.equals("7")) {
			m_title = getResources().getString(R.string.text_push_pub_author);
		} else if (m_type.equals("8")) {
			m_title = getResources().getString(R.string.text_push_pub_change);
		} else if (m_type.equals("9")) {
			m_title = getResources().getString(R.string.text_push_usersub);
		} else if (m_type.equals("10")) {
			m_title = getResources().getString(R.string.text_common_imgfollow);
		} else if (m_type.equals("11")) {
			m_title = getResources().getString(R.string.text_push_newupload);
		} else if (m_type.equals("12")) {
			m_title = getResources().getString(R.string.text_push_imglink);
		} else if (m_type.equals("13")) {
			m_title = getResources().getString(R.string.text_common_hashfollow);
		} else if (m_type.equals("14")) {
			m_title = getResources().getString(R.string.text_push_hashimg);
		} else {
			m_title = "";
		}

		// 팝업텍스트
		TextView popup_text = (TextView) findViewById(R.id.popup_text);
		popup_text.setText(m_cont);

		// 팝업타이틀
		TextView popup_title = (TextView) findViewById(R.id.popup_title);
		popup_title.setText(m_title);

		m_title = "";
		m_cont = "";
		m_type = "";

		// 확인
		m_close = (Button) findViewById(R.id.pop_btn_cloes);
		m_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});

		// 앱실행
		m_show = (Button) findViewById(R.id.pop_btn_show);
		m_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing right after starting Loading takes this popup off the back stack, so
				// going back from Loading does not return here.
				Intent intent = new Intent(Popup.this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
