/*
 * Shows one image, downloaded from the URL in the launching intent's "IURL" extra, in a dimmed,
 * untitled, transparent popup window. onCreate sets up the window, reads the URL, makes a tap on
 * the background layout close the popup and starts imagepopAsyn. Its doInBackground runs
 * imageloding off the UI thread, and its onPostExecute then runs imagecomple on the UI thread. The
 * two steps pass their result through m_img and m_error. Closing by the background tap or the back
 * key sets m_imageview to null, so a download that finishes afterwards is not applied.
 */
package com.zaltetec.master.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.zaltetec.master.util.PrinLog;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImagePopup extends Activity {
	// 이전이미지화면에서 받아온 이미지주소
	public String m_urlstr = "";
	// 보여줄이미지
	ImageView m_imageview = null;
	// 이미지 다운 결과
	String m_error = "";
	// 비트맵용
	Bitmap m_img = null;
	// 배경 레이아웃
	RelativeLayout m_bgbackbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Darkens whatever is behind the popup by 70%.
		lp.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(lp);
		setContentView(R.layout.imagepopup);

		Intent l_intent = getIntent();
		try {
			// If the extra is absent this is null, and the URL constructor in imageloding then
			// fails into its catch.
			m_urlstr = l_intent.getStringExtra("IURL");
		} catch (Exception e) {
			PrinLog.Debug("error", "intent error :: "+e);
		}
		
		m_imageview = (ImageView) findViewById(R.id.popupimage);		
		m_bgbackbtn = (RelativeLayout) findViewById(R.id.backlay);
		m_bgbackbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_urlstr = "";
				m_imageview = null;
				m_img = null;
				System.gc();
				finish();
			}
		});

		new imagepopAsyn().execute();
	}

	// 이미지 다운용
	protected void imageloding() {
		// Runs on the AsyncTask worker thread. Any failure, from a bad URL to a network error, is
		// logged and sets m_error to "error". If the bytes are not a decodable image, decodeStream
		// returns null and m_error stays empty.
		try {
			URL url = new URL(m_urlstr);
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			m_img = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception e) {
			PrinLog.Debug("error", "error imagepopup :: "+e);
			m_error = "error";
		}
	}

	// 이미지 다운끝나고
	protected void imagecomple() {
		// Runs on the UI thread after imageloding; a null m_img with no error still reaches
		// setImageBitmap.
		PrinLog.Debug("error", "ok");
		// 닫힌 뒤에 다운이 끝나면 뷰가 없음
		if (!m_error.equals("error") && m_imageview != null) {
			// 이미지적용
			m_imageview.setImageBitmap(m_img);
		}
	}

	private class imagepopAsyn extends AsyncTask<Void, Void, Void> {
		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			imageloding();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			imagecomple();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// 뒤로가기 버튼 선택시
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the fields and finishes, and the event is still passed on to the superclass
		// afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			m_urlstr = "";
			m_imageview = null;
			m_img = null;
			System.gc();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
