/*
 * Lets the user pick images from CustomGalleryActivity and edit link and hashtag lists on
 * Subimg_upload, which shares them through the static lists, then upload everything. Sending shows
 * a spinner and runs uploadAsyn. Its background step posts each image in its own request with all
 * links and hashtags, and stops at the first reply other than <RET>T</RET>. onPostExecute then
 * hands that last reply to restultcomple, which clears the selection on success or shows an error.
 * onPause and onResume share timing state in CommonData, and after a long enough absence they send
 * the user back to Loading.
 */
package com.zaltetec.master;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.datastr;

import data.CommonData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 이미지 업로드 화면: 이미지 선택, 링크와 해시태그 입력 (Subimg_upload), 서버 전송.
 */
public class imgupload extends Activity implements OnClickListener {
	String URLjs = Loading.app_url;
	// Subimg_upload 가 읽고 바꾸는 링크와 해시태그 목록
	public static ArrayList<String> m_urlstrarraydata = new ArrayList<String>();
	public static ArrayList<String> m_hashstrarraydata = new ArrayList<String>();

	/**
	 * Request code that onActivityResult checks to recognise the gallery's reply.
	 */
	static final int REQ_PICK = 1;
	// 한 번에 올릴 수 있는 이미지 수
	static final int MAX_IMAGES = 5;

	/**
	 * Starts as an empty array, so the send check, showchosen and the upload loop all work before
	 * anything is picked.
	 */
	String[] m_paths = new String[0];
	/**
	 * Written by uploadconnnet on the background thread and read in onPostExecute. It holds
	 * <RET>T</RET>, Notdata after an exception, or the server's raw reply.
	 */
	String mResult = "";
	ImageView m_image = null;
	TextView m_chosenimages = null, m_chosenlinks = null, m_chosenhash = null;
	RelativeLayout m_backBtn = null, m_btnpick = null, m_btnlinks = null, m_btnhash = null, m_btnsend = null;
	/**
	 * Non-null exactly while the upload spinner is showing; dialogshow and dialoghide use it as
	 * that flag.
	 */
	public Dialog m_loadingDialog = null;
	Dialog dialog = null;
	String m_alerttitle = "", m_alertcont = "", m_alertcloses = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		setContentView(R.layout.activity_imgupload);

		m_image = (ImageView)findViewById(R.id.imgupload_image);
		m_chosenimages = (TextView)findViewById(R.id.imgupload_chosenimages);
		m_chosenlinks = (TextView)findViewById(R.id.imgupload_chosenlinks);
		m_chosenhash = (TextView)findViewById(R.id.imgupload_chosenhash);
		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_btnpick = (RelativeLayout)findViewById(R.id.imgupload_pick);
		m_btnlinks = (RelativeLayout)findViewById(R.id.imgupload_links);
		m_btnhash = (RelativeLayout)findViewById(R.id.imgupload_hashtags);
		m_btnsend = (RelativeLayout)findViewById(R.id.imgupload_send);
		m_backBtn.setOnClickListener(this);
		m_btnpick.setOnClickListener(this);
		m_btnlinks.setOnClickListener(this);
		m_btnhash.setOnClickListener(this);
		m_btnsend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backBtn){
			System.gc();
			finish();
		}else if(v.getId() == R.id.imgupload_pick){
			// 갤러리는 count 를 마지막 선택 칸 번호로 읽는다
			Tservice.saveSharePrefrerenceStringData(this, "count", String.valueOf(MAX_IMAGES - 1));
			Intent intent = new Intent(this, CustomGalleryActivity.class);
			intent.setAction("ACTION_MULTIPLE_PICK2");
			startActivityForResult(intent, REQ_PICK);
		}else if(v.getId() == R.id.imgupload_links){
			Intent intent = new Intent(this, Subimg_upload.class);
			intent.putExtra("imggubun", "url");
			// Only a true/false flag goes in the intent; the lists themselves are shared through
			// the static fields.
			intent.putExtra("urldata", m_urlstrarraydata.isEmpty() ? "false" : "true");
			startActivity(intent);
		}else if(v.getId() == R.id.imgupload_hashtags){
			Intent intent = new Intent(this, Subimg_upload.class);
			intent.putExtra("imggubun", "hash");
			intent.putExtra("hashdata", m_hashstrarraydata.isEmpty() ? "false" : "true");
			startActivity(intent);
		}else if(v.getId() == R.id.imgupload_send){
			if(m_paths.length == 0){
				showalert(getResources().getString(R.string.text_imgupload_pick_first));
			}else{
				dialogshow();
				new uploadAsyn().execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a reply without data, keeps the earlier selection.
		if(requestCode == REQ_PICK && resultCode == RESULT_OK && data != null){
			m_paths = data.getStringArrayExtra("all_path");
			showchosen();
		}
	}

	// 선택한 이미지, 링크, 해시태그 표시
	private void showchosen(){
		// Only the first image is previewed; the label shows the count, so three paths give the
		// images label followed by 3.
		m_image.setImageBitmap(m_paths.length > 0 ? BitmapFactory.decodeFile(m_paths[0]) : null);
		m_chosenimages.setText(getResources().getString(R.string.text_imgupload_images) + " " + m_paths.length);
		m_chosenlinks.setText(android.text.TextUtils.join("\n", m_urlstrarraydata));
		StringBuilder l_hash = new StringBuilder();
		// Tags are stored without #; the list a, b becomes "#a #b " and trim drops the last space.
		for(String l_tag : m_hashstrarraydata){
			l_hash.append("#").append(l_tag).append(" ");
		}
		m_chosenhash.setText(l_hash.toString().trim());
	}

	// 선택한 이미지를 한 장씩 링크, 해시태그와 함께 보낸다
	public void uploadconnnet(){
		String l_id = datastr.encoding(Tservice.getSharePrefrerenceStringData(this, "id"));
		mResult = "";
		for(String l_path : m_paths){
			try {
				byte[] l_bytes = new byte[(int) new File(l_path).length()];
				FileInputStream l_in = new FileInputStream(l_path);
				int l_read = 0;
				// read may return fewer bytes than asked, so it repeats until the buffer is full.
				while(l_read < l_bytes.length){
					l_read += l_in.read(l_bytes, l_read, l_bytes.length - l_read);
				}
				l_in.close();

				URL url = new URL(URLjs + "/imgupload.mobile");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(60 * 1000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");

				// The body is a form-encoded query: Uri.Builder percent-encodes each value and
				// getEncodedQuery joins them as id=...&ver=.... Links are joined by newlines and
				// hashtags by commas, the same for every image, and NO_WRAP keeps the Base64 image
				// on one line.
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("id", l_id)
						.appendQueryParameter("ver", Loading.app_version)
						.appendQueryParameter("links", android.text.TextUtils.join("\n", m_urlstrarraydata))
						.appendQueryParameter("hashtags", android.text.TextUtils.join(",", m_hashstrarraydata))
						.appendQueryParameter("image", Base64.encodeToString(l_bytes, Base64.NO_WRAP));
				String query = builder.build().getEncodedQuery();

				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();

				// The whole response body, read to the end of the stream, becomes the result that
				// is compared against <RET>T</RET>.
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
				StringBuffer b = new StringBuffer();
				while(true) {
					int ch = in.read();
					if(ch == -1)break;
					b.append((char)ch);
				}
				mResult = b.toString();
				PrinLog.Debug("httpconn result :", mResult);
				writer.close();
			} catch (Exception e) {
				PrinLog.Debug("error", "imgupload_uploadconnnet_error :: " + e);
				e.printStackTrace();
				mResult = "Notdata";
			}
			// Stops at the first reply that is not exactly <RET>T</RET>. With three images and a
			// failing second, the third is never sent and the first stays uploaded.
			if(!mResult.equals("<RET>T</RET>")){
				return;
			}
		}
	}

	/**
	 * Runs on the UI thread. After success the static lists are replaced by new empty lists and
	 * the view is refreshed, so the next upload starts from nothing.
	 */
	public void restultcomple(String resultstr){
		dialoghide();
		if(resultstr.equals("<RET>T</RET>")){
			m_paths = new String[0];
			m_urlstrarraydata = new ArrayList<String>();
			m_hashstrarraydata = new ArrayList<String>();
			showchosen();
			showalert(getResources().getString(R.string.text_imgupload_complete));
		}else if(resultstr.equals("Notdata")){
			showalert(getResources().getString(R.string.text_popup_network_error));
		}else{
			showalert(getResources().getString(R.string.text_popup_server_error));
		}
	}

	/**
	 * Keeps the network work off the main thread; onPostExecute runs back on it, so the UI calls
	 * in restultcomple are allowed.
	 */
	private class uploadAsyn extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			uploadconnnet();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			restultcomple(mResult);
		}
	}

	public void dialogshow() {
		// A second call while the spinner shows does nothing; the dialog is not cancelable, so the
		// user cannot dismiss it early.
		if(m_loadingDialog == null) {
			m_loadingDialog = new Dialog(this, R.style.TransDialog);
			ProgressBar pb = new ProgressBar(this);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			m_loadingDialog.addContentView(pb, params);
			m_loadingDialog.setCancelable(false);
			m_loadingDialog.show();
		}
	}

	public void dialoghide(){
		if(m_loadingDialog != null){
			m_loadingDialog.dismiss();
			m_loadingDialog = null;
		}
	}

	private void showalert(String p_message) {
		m_alerttitle = getResources().getString(R.string.text_common_alarm);
		m_alertcont = p_message;
		m_alertcloses = getResources().getString(R.string.text_common_confirm);
		// Each alert builds a new dialog; the field points only at the latest one, and its button
		// clears the field when pressed.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog2);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		TextView ct_title = (TextView)dialog.findViewById(R.id.ct2_title);
		TextView ct_cont = (TextView)dialog.findViewById(R.id.ct2_text);
		Button ct_closes = (Button)dialog.findViewById(R.id.ct2_btn_cloes);
		ct_closes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});
		ct_title.setText(m_alerttitle);
		ct_cont.setText(m_alertcont);
		ct_closes.setText(m_alertcloses);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		// Time since onPause in whole seconds; integer division truncates, so 90,999 ms counts as
		// 90.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		// The timeout applies only when onPause marked this screen as the one paused; going back
		// to Loading skips the refresh below.
		if(CommonData.g_imageUploadPage){
			CommonData.g_imageUploadPage = false;
			if(l_delayTime > CommonData.g_delayTime){
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
				return;
			}
		}
		// Refreshes the summary so that list changes made on Subimg_upload show on return.
		showchosen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records this screen, the flag and the pause time that onResume reads, then starts
		// EmptyService for the time away.
		CommonData.g_activity = this;
		CommonData.g_imageUploadPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
}
