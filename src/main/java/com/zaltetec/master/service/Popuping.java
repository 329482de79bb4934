/*
 * Shows a pushed message over the lock screen with a title chosen by a type code, like Popup but
 * with no buttons, and closes itself after two seconds. onCreate reads the "MSG" and "TYPE" extras
 * and maps TYPE "0" to "14" to a title resource; any other value gives an empty title. It then
 * fills the two TextViews and clears the fields. Finally it posts a Runnable delayed by 2000 ms,
 * which sends an empty message to mHandler, whose handleMessage finishes the activity.
 */
package com.zaltetec.master.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import cknb.zaltetec.master.R;

public class Popuping extends Activity {
	String m_cont = "";
	String m_title = "";
	String m_type = "";
	Handler mHandler = null;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuping);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Intent l_intent = getIntent();
		m_cont = l_intent.getStringExtra("MSG");
		// TYPE must be present, since m_type.equals is called on it right away.
		m_type = l_intent.getStringExtra("TYPE");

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

		// 팝업타이틀
		TextView popup_title = (TextView) findViewById(R.id.popuping_title);
		popup_title.setText(m_title);

		// 팝업텍스트
		TextView popup_cont = (TextView) findViewById(R.id.popuping_cont);
		popup_cont.setText(m_cont);

		m_title = "";
		m_cont = "";
		m_type = "";

		// The Runnable reads mHandler only when it runs 2000 ms later. By then the assignment
		// below has happened, because this post and onCreate both run on the main thread and
		// onCreate completes first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 2000);

		// Any message finishes the activity; its what value is not checked.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				System.gc();
				finish();
			}
		};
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
