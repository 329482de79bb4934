/*
 * Runs a dimmed, untitled popup that edits one of two short lists, either web addresses or
 * hashtags, picked by the "imggubun" extra ("url" or any other value). Each list holds up to five
 * strings. The add paths put the newest entry at index 0, and index i is drawn in row 5 − i, so
 * row 5 shows index 0. Every add rebuilds the list from the front, and every delete redraws all
 * five rows. Entries come from an add button or the keyboard's done action, and invalid input
 * raises a one-button alert built by alertviewinit2. Closing, by button or back key, points
 * imgupload's static list at a non-empty list before finishing. onPause and onResume share timing
 * state in CommonData and send the user to Loading after too long away.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.util.PrinLog;

import data.CommonData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each list has five fixed rows whose visibility and text change while the rows themselves stay.
 * The list size must stay between 0 and 5 for the index-to-row mapping (index 0 in row 5, index 4
 * in row 1) to hold.
 */
@SuppressLint("CutPasteId")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Subimg_upload extends Activity {
	String URLjs = Loading.app_url;

	public static final int sgg_delete_activity = 0x00;
	public Dialog m_loadingDialog = null;
	public ProgressDialog m_pDialog = null;

	String mResult = "";

	TextView m_Title = null;

	Bundle extra = null;
	Intent intent = null;

	/**
	 * Text for the next alert. Each caller sets these before calling alertviewinit2, which reads
	 * them once when it builds the dialog.
	 */
	String m_alerttitle = "";
	String m_alertcont = "";
	String m_alertcloses = "";
	String m_alertok = "";
	String m_alertgubun = "";
	String m_encodeid = "";

	/**
	 * Mode read from the "imggubun" extra in onCreate. "url" selects the address list and any
	 * other value selects the hashtag list, and onKeyDown uses it to choose which close button to
	 * press.
	 */
	String m_imggubun = "";

	Dialog dialog = null;

	LinearLayout m_frameurl = null;
	LinearLayout m_framhash = null;

	EditText m_urlinput = null;
	RelativeLayout m_addbtn = null;
	RelativeLayout m_closesbtn = null;
	LinearLayout m_urlview1 = null;
	LinearLayout m_urlview2 = null;
	LinearLayout m_urlview3 = null;
	LinearLayout m_urlview4 = null;
	LinearLayout m_urlview5 = null;
	TextView m_url1 = null;
	TextView m_url2 = null;
	TextView m_url3 = null;
	TextView m_url4 = null;
	TextView m_url5 = null;
	RelativeLayout m_url1del = null;
	RelativeLayout m_url2del = null;
	RelativeLayout m_url3del = null;
	RelativeLayout m_url4del = null;
	RelativeLayout m_url5del = null;
	/**
	 * Scratch copies of the entry being added, each named after the row it first lands in. Every
	 * successful add and every address-add alert resets all five to empty, so they hold nothing
	 * useful between clicks.
	 */
	String m_urlstr1 = "";
	String m_urlstr2 = "";
	String m_urlstr3 = "";
	String m_urlstr4 = "";
	String m_urlstr5 = "";
	/**
	 * Raw "urldata" extra. Only the exact string "true" makes onCreate load the saved address
	 * list.
	 */
	String urldata = "";

	/**
	 * Snapshot of m_urlstrarray.size(), retaken at the start of each add, delete and redraw. It is
	 * not kept in step between those calls.
	 */
	int m_urlcount = 0;
	/**
	 * Address list in display order. The add paths cap it at five, index 0 is drawn in m_url5 and
	 * index 4 in m_url1.
	 */
	ArrayList<String> m_urlstrarray = new ArrayList<String>();

	EditText m_hashinput = null;
	RelativeLayout m_hashaddbtn = null;
	RelativeLayout m_hashclosesbtn = null;
	LinearLayout m_hashview1 = null;
	LinearLayout m_hashview2 = null;
	LinearLayout m_hashview3 = null;
	LinearLayout m_hashview4 = null;
	LinearLayout m_hashview5 = null;
	TextView m_hash1 = null;
	TextView m_hash2 = null;
	TextView m_hash3 = null;
	TextView m_hash4 = null;
	TextView m_hash5 = null;
	RelativeLayout m_hash1del = null;
	RelativeLayout m_hash2del = null;
	RelativeLayout m_hash3del = null;
	RelativeLayout m_hash4del = null;
	RelativeLayout m_hash5del = null;
	String m_hashstr1 = "";
	String m_hashstr2 = "";
	String m_hashstr3 = "";
	String m_hashstr4 = "";
	String m_hashstr5 = "";
	/**
	 * Raw "hashdata" extra. Only the exact string "true" loads the saved hashtag list.
	 */
	String hashdata = "";

	int m_hashcount = 0;
	/**
	 * Hashtag list in the same order and row mapping as the address list. Tags are stored without
	 * '#', and the rows add it only for display.
	 */
	ArrayList<String> m_hashstrarray = new ArrayList<String>();

	TextView m_urlsubtitle = null;
	/**
	 * Result of the last checkStr call. The hashtag add paths read this field rather than the
	 * return value, so checkStr must run just before it is read.
	 */
	boolean m_isNormal = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be turned off before setContentView. The transparent background and the
		// 0.7 dim behind make the activity look like a dialog over the previous screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setAttributes(layoutParams);
		setContentView(R.layout.sub_imgupload);

		extra = new Bundle();
		intent = new Intent();

		m_Title = (TextView) findViewById(R.id.imgupload_title);
		m_urlsubtitle = (TextView) findViewById(R.id.imgupload_subtitle);

		m_frameurl = (LinearLayout) findViewById(R.id.imguploadurl_view);
		m_framhash = (LinearLayout) findViewById(R.id.imguploadhash_view);

		m_urlinput = (EditText) findViewById(R.id.imgupload_webtext);
		m_addbtn = (RelativeLayout) findViewById(R.id.imgupload_urladd);
		m_closesbtn = (RelativeLayout) findViewById(R.id.imgupload_cansel);
		m_urlview1 = (LinearLayout) findViewById(R.id.imgurl_view1);
		m_urlview2 = (LinearLayout) findViewById(R.id.imgurl_view2);
		m_urlview3 = (LinearLayout) findViewById(R.id.imgurl_view3);
		m_urlview4 = (LinearLayout) findViewById(R.id.imgurl_view4);
		m_urlview5 = (LinearLayout) findViewById(R.id.imgurl_view5);
		m_url1 = (TextView) findViewById(R.id.url_text_1);
		m_url2 = (TextView) findViewById(R.id.url_text_2);
		m_url3 = (TextView) findViewById(R.id.url_text_3);
		m_url4 = (TextView) findViewById(R.id.url_text_4);
		m_url5 = (TextView) findViewById(R.id.url_text_5);
		m_url1del = (RelativeLayout) findViewById(R.id.imgupload_urldelete1);
		m_url2del = (RelativeLayout) findViewById(R.id.imgupload_urldelete2);
		m_url3del = (RelativeLayout) findViewById(R.id.imgupload_urldelete3);
		m_url4del = (RelativeLayout) findViewById(R.id.imgupload_urldelete4);
		m_url5del = (RelativeLayout) findViewById(R.id.imgupload_urldelete5);

		m_hashinput = (EditText) findViewById(R.id.imgupload_hashtext);
		m_hashaddbtn = (RelativeLayout) findViewById(R.id.imgupload_hashadd);
		m_hashclosesbtn = (RelativeLayout) findViewById(R.id.imgupload_hashcansel);
		m_hashview1 = (LinearLayout) findViewById(R.id.imghash_view1);
		m_hashview2 = (LinearLayout) findViewById(R.id.imghash_view2);
		m_hashview3 = (LinearLayout) findViewById(R.id.imghash_view3);
		m_hashview4 = (LinearLayout) findViewById(R.id.imghash_view4);
		m_hashview5 = (LinearLayout) findViewById(R.id.imghash_view5);
		m_hash1 = (TextView) findViewById(R.id.hash_text_1);
		m_hash2 = (TextView) findViewById(R.id.hash_text_2);
		m_hash3 = (TextView) findViewById(R.id.hash_text_3);
		m_hash4 = (TextView) findViewById(R.id.hash_text_4);
		m_hash5 = (TextView) findViewById(R.id.hash_text_5);
		m_hash1del = (RelativeLayout) findViewById(R.id.imgupload_hashdelete1);
		m_hash2del = (RelativeLayout) findViewById(R.id.imgupload_hashdelete2);
		m_hash3del = (RelativeLayout) findViewById(R.id.imgupload_hashdelete3);
		m_hash4del = (RelativeLayout) findViewById(R.id.imgupload_hashdelete4);
		m_hash5del = (RelativeLayout) findViewById(R.id.imgupload_hashdelete5);

		Intent mintent = getIntent();

		// All reads of the extras share one try. If getExtras() is null or the mode key is
		// missing, the exception is only logged, and neither frame is made visible here. The
		// listeners below are attached either way.
		try {
			m_imggubun = mintent.getExtras().getString("imggubun");

			if (m_imggubun.equals("url")) {
				m_frameurl.setVisibility(View.VISIBLE);

				m_Title.setText(getResources().getString(R.string.text_imgupload_pop_addurl));
				m_Title.setTextColor(Color.parseColor("#2bb5e2"));

				m_urlsubtitle.setVisibility(View.VISIBLE);
				m_urlsubtitle.setText(R.string.text_imgupload_pop_maxurl);

				urldata = mintent.getExtras().getString("urldata");

				if (urldata.equals("true")) {
					// The saved list is taken as the same object held in
					// imgupload.m_urlstrarraydata, not a copy, so adds and deletes here change it
					// directly. The new ArrayList on the line before is replaced at once, and
					// add() then draws indexes 0 to 4 into rows 5 down to 1.
					m_urlstrarray = new ArrayList<String>();
					m_urlstrarray = imgupload.m_urlstrarraydata;
					add();
				}

				m_urlinput.requestFocus();

				// The runnable runs on the main thread 200 ms later, after onCreate has returned
				// and the popup's window is up, when asking for the soft keyboard on the focused
				// field can take effect.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(m_urlinput, 0);
					}
				}, 200);
			} else {
				m_framhash.setVisibility(View.VISIBLE);

				m_Title.setText(getResources().getString(R.string.text_common_addhash));
				m_Title.setTextColor(Color.parseColor("#2bb5e2"));

				hashdata = mintent.getExtras().getString("hashdata");

				if (hashdata.equals("true")) {
					// Same shared-object load as for addresses. addhash draws each tag with a
					// leading '#'.
					m_hashstrarray = new ArrayList<String>();
					m_hashstrarray = imgupload.m_hashstrarraydata;
					addhash();
				}

				m_hashinput.requestFocus();

				new Handler().postDelayed(new Runnable() {
					public void run() {
						InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						mImm.showSoftInput(((EditText) findViewById(R.id.imgupload_hashtext)), InputMethodManager.SHOW_IMPLICIT);
					}
				}, 200);
			}
		} catch (Exception ex) {
			PrinLog.Debug("error", "sublogin_oncre_error :: " + ex);
		}

		// The order of checks matters here. A full list alerts before the empty-input test, so
		// with five entries any text gets the limit message. Unlike hashtags, an address is
		// neither trimmed nor validated, so surrounding spaces are stored as typed.
		m_addbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_urlcount = m_urlstrarray.size();

				if (m_urlcount >= 5) {
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_nomore_add);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "img";

					alertviewinit2();
					dialog.show();
				} else if (m_urlinput.getText().toString().length() <= 0) {
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_imgupload_pop_content);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "img";

					alertviewinit2();
					dialog.show();
				} else {
					// Each branch puts the new text at index 0 and shifts the old entries up by
					// one, then rewrites every row in use. For example, with [A, B] and input C,
					// both are saved and removed, then re-added as [C, A, B]. m_url5 then shows C,
					// m_url4 shows A and m_url3 shows B, and row 3 is made visible.
					if (m_urlcount == 0) {
						m_urlview5.setVisibility(View.VISIBLE);
						m_urlstr5 = m_urlinput.getText().toString();
						m_urlstrarray.add(m_urlstr5);
						m_url5.setText(m_urlstr5);
					} else if (m_urlcount == 1) {
						m_urlview4.setVisibility(View.VISIBLE);
						m_urlstr4 = m_urlinput.getText().toString();
						String l_str1 = m_urlstrarray.get(0);
						m_urlstrarray.remove(0);
						m_urlstrarray.add(m_urlstr4);
						m_urlstrarray.add(l_str1);
						m_url5.setText(m_urlstrarray.get(0));
						m_url4.setText(m_urlstrarray.get(1));
					} else if (m_urlcount == 2) {
						m_urlview3.setVisibility(View.VISIBLE);
						m_urlstr3 = m_urlinput.getText().toString();
						String l_str1 = m_urlstrarray.get(0);
						String l_str2 = m_urlstrarray.get(1);
						// Removals run from the highest index down. Removing index 0 first would
						// shift the remaining entries, so the second call would hit the wrong slot
						// or run past the end.
						m_urlstrarray.remove(1);
						m_urlstrarray.remove(0);
						m_urlstrarray.add(m_urlstr3);
						m_urlstrarray.add(l_str1);
						m_urlstrarray.add(l_str2);
						m_url5.setText(m_urlstrarray.get(0));
						m_url4.setText(m_urlstrarray.get(1));
						m_url3.setText(m_urlstrarray.get(2));
					} else if (m_urlcount == 3) {
						m_urlview2.setVisibility(View.VISIBLE);
						m_urlstr2 = m_urlinput.getText().toString();
						String l_str1 = m_urlstrarray.get(0);
						String l_str2 = m_urlstrarray.get(1);
						String l_str3 = m_urlstrarray.get(2);
						m_urlstrarray.remove(2);
						m_urlstrarray.remove(1);
						m_urlstrarray.remove(0);
						m_urlstrarray.add(m_urlstr2);
						m_urlstrarray.add(l_str1);
						m_urlstrarray.add(l_str2);
						m_urlstrarray.add(l_str3);
						m_url5.setText(m_urlstrarray.get(0));
						m_url4.setText(m_urlstrarray.get(1));
						m_url3.setText(m_urlstrarray.get(2));
						m_url2.setText(m_urlstrarray.get(3));
					} else if (m_urlcount == 4) {
						// With four stored, the new entry fills row 1 and the list reaches five,
						// so the next click takes the limit alert above.
						m_urlview1.setVisibility(View.VISIBLE);
						m_urlstr1 = m_urlinput.getText().toString();
						String l_str1 = m_urlstrarray.get(0);
						String l_str2 = m_urlstrarray.get(1);
						String l_str3 = m_urlstrarray.get(2);
						String l_str4 = m_urlstrarray.get(3);
						m_urlstrarray.remove(3);
						m_urlstrarray.remove(2);
						m_urlstrarray.remove(1);
						m_urlstrarray.remove(0);
						m_urlstrarray.add(m_urlstr1);
						m_urlstrarray.add(l_str1);
						m_urlstrarray.add(l_str2);
						m_urlstrarray.add(l_str3);
						m_urlstrarray.add(l_str4);
						m_url5.setText(m_urlstrarray.get(0));
						m_url4.setText(m_urlstrarray.get(1));
						m_url3.setText(m_urlstrarray.get(2));
						m_url2.setText(m_urlstrarray.get(3));
						m_url1.setText(m_urlstrarray.get(4));
					}
				}

				// This runs on every path, including both alerts, so a rejected or over-limit
				// attempt also empties what the user typed.
				m_urlinput.setText("");

				m_urlstr1 = "";
				m_urlstr2 = "";
				m_urlstr3 = "";
				m_urlstr4 = "";
				m_urlstr5 = "";
			}
		});

		// Closing with an empty list writes nothing back. When the list came from imgupload in
		// onCreate it is that same object, so deleting every entry has already emptied the stored
		// list even though the write-back is skipped. The keyboard is hidden before finish so it
		// does not stay up over the previous screen.
		m_closesbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_urlstrarray.size() == 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_urlinput.getWindowToken(), 0);

					System.gc();
					finish();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_urlinput.getWindowToken(), 0);
					// The static field now refers to this activity's list object. Later changes
					// through either reference are seen by both.
					imgupload.m_urlstrarraydata = m_urlstrarray;

					System.gc();
					finish();
				}
			}
		});

		// Row 1's delete button removes index 4, row 2's removes index 3, and so on down to row 5
		// and index 0. Pressing the button of a row with no entry makes get throw
		// IndexOutOfBoundsException, which is caught and logged, so the list and rows stay as they
		// were.
		m_url1del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_urlstrarray.get(4).length() > 0) {
						m_urlstrarray.remove(4);
						deleview(4);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn1 :: " + ex);
				}
			}
		});

		m_url2del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_urlstrarray.get(3).length() > 0) {
						m_urlstrarray.remove(3);
						deleview(3);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn2 :: " + ex);
				}
			}
		});

		m_url3del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_urlstrarray.get(2).length() > 0) {
						m_urlstrarray.remove(2);
						deleview(2);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn3 :: " + ex);
				}
			}
		});

		m_url4del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_urlstrarray.get(1).length() > 0) {
						m_urlstrarray.remove(1);
						deleview(1);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn4 :: " + ex);
				}
			}
		});

		// Row 5 holds index 0, the newest entry. Removing it moves every other entry down one
		// index, and deleview then redraws the rows.
		m_url5del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_urlstrarray.get(0).length() > 0) {
						m_urlstrarray.remove(0);
						deleview(0);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn5 :: " + ex);
				}
			}
		});

		m_url5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_urlstrarray.size() >= 1) {
					String l_url = m_urlstrarray.get(0);

					if (!l_url.startsWith("https://") && !l_url.startsWith("http://")) {
						l_url = "http://" + l_url;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_url));
					startActivity(intent);
				}
			}
		});

		m_url4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_urlstrarray.size() >= 2) {
					String l_url = m_urlstrarray.get(1);

					if (!l_url.startsWith("https://") && !l_url.startsWith("http://")) {
						l_url = "http://" + l_url;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_url));
					startActivity(intent);
				}
			}
		});

		m_url3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_urlstrarray.size() >= 3) {
					String l_url = m_urlstrarray.get(2);

					if (!l_url.startsWith("https://") && !l_url.startsWith("http://")) {
						l_url = "http://" + l_url;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_url));
					startActivity(intent);
				}
			}
		});

		m_url2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_urlstrarray.size() >= 4) {
					String l_url = m_urlstrarray.get(3);

					if (!l_url.startsWith("https://") && !l_url.startsWith("http://")) {
						l_url = "http://" + l_url;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_url));
					startActivity(intent);
				}
			}
		});

		m_url1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_urlstrarray.size() >= 5) {
					String l_url = m_urlstrarray.get(4);

					if (!l_url.startsWith("https://") && !l_url.startsWith("http://")) {
						l_url = "http://" + l_url;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l_url));
					startActivity(intent);
				}
			}
		});

		// Checks run in this order: empty after trimming, then 31 or more characters, then
		// checkStr. The five-entry limit comes only in the final else. Length counts UTF-16 chars
		// after trimming, so 30 is the longest accepted. An ideograph from the supplementary
		// ranges counts as two.
		m_hashaddbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_hashcount = m_hashstrarray.size();

				String l_trimstr = trimstr(m_hashinput.getText().toString());

				if (l_trimstr.length() <= 0) {
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_imgupload_pop_content);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "img";

					// Only the empty case clears the field on this button. Text rejected for
					// length or characters stays in the field for the user to edit.
					m_hashinput.setText("");

					alertviewinit2();
					dialog.show();
				} else if (l_trimstr.length() >= 31) {
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_input_length_limit_30);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "img";

					alertviewinit2();
					dialog.show();
				} else {
					// checkStr writes its answer to m_isNormal, which the next test reads.
					checkStr(l_trimstr);

					if (!m_isNormal) {
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_main_pop_specialletter);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "img";

						alertviewinit2();
						dialog.show();
					} else {
						if (m_hashcount == 0) {
							// checkStr admits neither '#' nor whitespace, so by this point the tag
							// is stored as typed, without '#'. The '#' appears only in the row
							// text.
							String l_replacestr = trimstr(l_trimstr.replace("#", ""));

							if (l_replacestr.length() <= 0) {
								m_alerttitle = getResources().getString(R.string.text_common_alarm);
								m_alertcont = getResources().getString(R.string.text_input_onlyblank);
								m_alertcloses = getResources().getString(R.string.text_common_confirm);
								m_alertgubun = "img";

								alertviewinit2();
								dialog.show();

								return;
							} else {
								m_hashview5.setVisibility(View.VISIBLE);
								m_hashstr5 = l_replacestr;
								m_hashstrarray.add(m_hashstr5);
								m_hash5.setText("#" + m_hashstr5);
							}
						} else if (m_hashcount == 1) {
							String l_replacestr = trimstr(l_trimstr.replace("#", ""));

							if (l_replacestr.length() <= 0) {
								m_alerttitle = getResources().getString(R.string.text_common_alarm);
								m_alertcont = getResources().getString(R.string.text_input_onlyblank);
								m_alertcloses = getResources().getString(R.string.text_common_confirm);
								m_alertgubun = "img";

								alertviewinit2();
								dialog.show();

								return;
							} else {
								m_hashview4.setVisibility(View.VISIBLE);
								m_hashstr4 = l_replacestr;
	
								// The same front insertion as for addresses. For example, [x] plus
								// y becomes [y, x], so m_hash5 shows "#y" and m_hash4 shows "#x".
								String l_str1 = m_hashstrarray.get(0);
								m_hashstrarray.remove(0);
								m_hashstrarray.add(m_hashstr4);
								m_hashstrarray.add(l_str1);
								m_hash5.setText("#" + m_hashstrarray.get(0));
								m_hash4.setText("#" + m_hashstrarray.get(1));
							}
						} else if (m_hashcount == 2) {
							String l_replacestr = trimstr(l_trimstr.replace("#", ""));

							if (l_replacestr.length() <= 0) {
								m_alerttitle = getResources().getString(R.string.text_common_alarm);
								m_alertcont = getResources().getString(R.string.text_input_onlyblank);
								m_alertcloses = getResources().getString(R.string.text_common_confirm);
								m_alertgubun = "img";

								alertviewinit2();
								dialog.show();

								return;
							} else {
								m_hashview3.setVisibility(View.VISIBLE);
								m_hashstr3 = l_replacestr;
	
								String l_str1 = m_hashstrarray.get(0);
								String l_str2 = m_hashstrarray.get(1);
								m_hashstrarray.remove(1);
								m_hashstrarray.remove(0);
								m_hashstrarray.add(m_hashstr3);
								m_hashstrarray.add(l_str1);
								m_hashstrarray.add(l_str2);
								m_hash5.setText("#" + m_hashstrarray.get(0));
								m_hash4.setText("#" + m_hashstrarray.get(1));
								m_hash3.setText("#" + m_hashstrarray.get(2));
							}
						} else if (m_hashcount == 3) {
							String l_replacestr = trimstr(l_trimstr.replace("#", ""));

							if (l_replacestr.length() <= 0) {
								m_alerttitle = getResources().getString(R.string.text_common_alarm);
								m_alertcont = getResources().getString(R.string.text_input_onlyblank);
								m_alertcloses = getResources().getString(R.string.text_common_confirm);
								m_alertgubun = "img";

								alertviewinit2();
								dialog.show();

								return;
							} else {
								m_hashview2.setVisibility(View.VISIBLE);
								m_hashstr2 = l_replacestr;
	
								String l_str1 = m_hashstrarray.get(0);
								String l_str2 = m_hashstrarray.get(1);
								String l_str3 = m_hashstrarray.get(2);
								m_hashstrarray.remove(2);
								m_hashstrarray.remove(1);
								m_hashstrarray.remove(0);
								m_hashstrarray.add(m_hashstr2);
								m_hashstrarray.add(l_str1);
								m_hashstrarray.add(l_str2);
								m_hashstrarray.add(l_str3);
								m_hash5.setText("#" + m_hashstrarray.get(0));
								m_hash4.setText("#" + m_hashstrarray.get(1));
								m_hash3.setText("#" + m_hashstrarray.get(2));
								m_hash2.setText("#" + m_hashstrarray.get(3));
							}
						} else if (m_hashcount == 4) {
							String l_replacestr = trimstr(l_trimstr.replace("#", ""));

							if (l_replacestr.length() <= 0) {
								m_alerttitle = getResources().getString(R.string.text_common_alarm);
								m_alertcont = getResources().getString(R.string.text_input_onlyblank);
								m_alertcloses = getResources().getString(R.string.text_common_confirm);
								m_alertgubun = "img";

								alertviewinit2();
								dialog.show();

								return;
							} else {
								m_hashview1.setVisibility(View.VISIBLE);
								m_hashstr1 = l_replacestr;
	
								String l_str1 = m_hashstrarray.get(0);
								String l_str2 = m_hashstrarray.get(1);
								String l_str3 = m_hashstrarray.get(2);
								String l_str4 = m_hashstrarray.get(3);
								m_hashstrarray.remove(3);
								m_hashstrarray.remove(2);
								m_hashstrarray.remove(1);
								m_hashstrarray.remove(0);
								m_hashstrarray.add(m_hashstr1);
								m_hashstrarray.add(l_str1);
								m_hashstrarray.add(l_str2);
								m_hashstrarray.add(l_str3);
								m_hashstrarray.add(l_str4);
								m_hash5.setText("#" + m_hashstrarray.get(0));
								m_hash4.setText("#" + m_hashstrarray.get(1));
								m_hash3.setText("#" + m_hashstrarray.get(2));
								m_hash2.setText("#" + m_hashstrarray.get(3));
								m_hash1.setText("#" + m_hashstrarray.get(4));
							}
						} else {
							// Reached with five or more stored. Unlike the address button, this
							// returns before the field is cleared, so the rejected tag stays
							// typed.
							m_alerttitle = getResources().getString(R.string.text_common_alarm);
							m_alertcont = getResources().getString(R.string.text_nomore_add);
							m_alertcloses = getResources().getString(R.string.text_common_confirm);
							m_alertgubun = "img";

							alertviewinit2();
							dialog.show();

							return;
						}

						// Reached only after a successful add. The scratch strings are reset so
						// they hold nothing between clicks.
						m_hashinput.setText("");

						m_hashstr1 = "";
						m_hashstr2 = "";
						m_hashstr3 = "";
						m_hashstr4 = "";
						m_hashstr5 = "";
					}
				}
			}
		});

		// Same close rule as for addresses: an empty list writes nothing back, and otherwise
		// imgupload's static hashtag field is pointed at this list.
		m_hashclosesbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (m_hashstrarray.size() == 0) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_hashinput.getWindowToken(), 0);

					System.gc();
					finish();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_hashinput.getWindowToken(), 0);
					imgupload.m_hashstrarraydata = m_hashstrarray;

					System.gc();
					finish();
				}
			}
		});

		// Same index mapping as the address rows: row 1 deletes index 4 and row 5 deletes index 0.
		// A row with no entry makes get throw, which is only logged.
		m_hash1del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_hashstrarray.get(4).length() > 0) {
						m_hashstrarray.remove(4);
						hashdeleview(4);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn1 :: " + ex);
				}
			}
		});

		m_hash2del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_hashstrarray.get(3).length() > 0) {
						m_hashstrarray.remove(3);
						hashdeleview(3);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn2 :: " + ex);
				}
			}
		});

		m_hash3del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_hashstrarray.get(2).length() > 0) {
						m_hashstrarray.remove(2);
						hashdeleview(2);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn3 :: " + ex);
				}
			}
		});

		m_hash4del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_hashstrarray.get(1).length() > 0) {
						m_hashstrarray.remove(1);
						hashdeleview(1);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn4 :: " + ex);
				}
			}
		});

		m_hash5del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (m_hashstrarray.get(0).length() > 0) {
						m_hashstrarray.remove(0);
						hashdeleview(0);
					}
				} catch (Exception ex) {
					PrinLog.Debug("error", "error del_btn5 :: " + ex);
				}
			}
		});

		// The done action adds through addkey. Returning true for every action marks it as
		// handled, so the editor's default handling of the action does not run and the field keeps
		// focus.
		m_urlinput.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addkey();
				}

				return true;
			}
		});

		// The hashtag field's done action goes through addhashkey, with the same consumed return.
		m_hashinput.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addhashkey();
				}

				return true;
			}
		});
	}

	/**
	 * Draws a loaded list into the rows without changing it: index 0 goes to row 5 and index 4 to
	 * row 1. An empty list, or one longer than five, matches no branch, so no row is shown.
	 */
	private void add() {
		m_urlcount = m_urlstrarray.size();

		if (m_urlcount == 1) {
			m_urlview5.setVisibility(View.VISIBLE);
			m_urlstr5 = m_urlstrarray.get(0);
			m_url5.setText(m_urlstr5);
		} else if (m_urlcount == 2) {
			m_urlview5.setVisibility(View.VISIBLE);
			m_urlstr5 = m_urlstrarray.get(0);
			m_url5.setText(m_urlstr5);

			m_urlview4.setVisibility(View.VISIBLE);
			m_urlstr4 = m_urlstrarray.get(1);
			m_url4.setText(m_urlstr4);
		} else if (m_urlcount == 3) {
			m_urlview5.setVisibility(View.VISIBLE);
			m_urlstr5 = m_urlstrarray.get(0);
			m_url5.setText(m_urlstr5);

			m_urlview4.setVisibility(View.VISIBLE);
			m_urlstr4 = m_urlstrarray.get(1);
			m_url4.setText(m_urlstr4);

			m_urlview3.setVisibility(View.VISIBLE);
			m_urlstr3 = m_urlstrarray.get(2);
			m_url3.setText(m_urlstr3);
		} else if (m_urlcount == 4) {
			m_urlview5.setVisibility(View.VISIBLE);
			m_urlstr5 = m_urlstrarray.get(0);
			m_url5.setText(m_urlstr5);

			m_urlview4.setVisibility(View.VISIBLE);
			m_urlstr4 = m_urlstrarray.get(1);
			m_url4.setText(m_urlstr4);

			m_urlview3.setVisibility(View.VISIBLE);
			m_urlstr3 = m_urlstrarray.get(2);
			m_url3.setText(m_urlstr3);

			m_urlview2.setVisibility(View.VISIBLE);
			m_urlstr2 = m_urlstrarray.get(3);
			m_url2.setText(m_urlstr2);
		} else if (m_urlcount == 5) {
			m_urlview5.setVisibility(View.VISIBLE);
			m_urlstr5 = m_urlstrarray.get(0);
			m_url5.setText(m_urlstr5);

			m_urlview4.setVisibility(View.VISIBLE);
			m_urlstr4 = m_urlstrarray.get(1);
			m_url4.setText(m_urlstr4);

			m_urlview3.setVisibility(View.VISIBLE);
			m_urlstr3 = m_urlstrarray.get(2);
			m_url3.setText(m_urlstr3);

			m_urlview2.setVisibility(View.VISIBLE);
			m_urlstr2 = m_urlstrarray.get(3);
			m_url2.setText(m_urlstr2);

			m_urlview1.setVisibility(View.VISIBLE);
			m_urlstr1 = m_urlstrarray.get(4);
			m_url1.setText(m_urlstr1);
		}
	}

	/**
	 * Address add from the keyboard's done action. Here the empty-field check comes before the
	 * limit, so with five entries empty text gets the empty-input alert rather than the limit one.
	 */
	private void addkey() {
		m_urlcount = m_urlstrarray.size();

		if (m_urlinput.getText().toString().length() <= 0) {
			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_imgupload_pop_content);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "img";

			alertviewinit2();
			dialog.show();
		} else {
			// This is the same newest-first insertion as the add button. It is reached from the
			// keyboard "done" action, and a count of 5 shows the same limit alert.
			if (m_urlcount == 0) {
				m_urlview5.setVisibility(View.VISIBLE);
				m_urlstr5 = m_urlinput.getText().toString();
				m_urlstrarray.add(m_urlstr5);
				m_url5.setText(m_urlstr5);
			} else if (m_urlcount == 1) {
				m_urlview4.setVisibility(View.VISIBLE);
				m_urlstr4 = m_urlinput.getText().toString();
				String l_str1 = m_urlstrarray.get(0);
				m_urlstrarray.remove(0);
				m_urlstrarray.add(m_urlstr4);
				m_urlstrarray.add(l_str1);
				m_url5.setText(m_urlstrarray.get(0));
				m_url4.setText(m_urlstrarray.get(1));
			} else if (m_urlcount == 2) {
				m_urlview3.setVisibility(View.VISIBLE);
				m_urlstr3 = m_urlinput.getText().toString();
				String l_str1 = m_urlstrarray.get(0);
				String l_str2 = m_urlstrarray.get(1);
				m_urlstrarray.remove(1);
				m_urlstrarray.remove(0);
				m_urlstrarray.add(m_urlstr3);
				m_urlstrarray.add(l_str1);
				m_urlstrarray.add(l_str2);
				m_url5.setText(m_urlstrarray.get(0));
				m_url4.setText(m_urlstrarray.get(1));
				m_url3.setText(m_urlstrarray.get(2));
			} else if (m_urlcount == 3) {
				m_urlview2.setVisibility(View.VISIBLE);
				m_urlstr2 = m_urlinput.getText().toString();
				String l_str1 = m_urlstrarray.get(0);
				String l_str2 = m_urlstrarray.get(1);
				String l_str3 = m_urlstrarray.get(2);
				m_urlstrarray.remove(2);
				m_urlstrarray.remove(1);
				m_urlstrarray.remove(0);
				m_urlstrarray.add(m_urlstr2);
				m_urlstrarray.add(l_str1);
				m_urlstrarray.add(l_str2);
				m_urlstrarray.add(l_str3);
				m_url5.setText(m_urlstrarray.get(0));
				m_url4.setText(m_urlstrarray.get(1));
				m_url3.setText(m_urlstrarray.get(2));
				m_url2.setText(m_urlstrarray.get(3));
			} else if (m_urlcount == 4) {
				m_urlview1.setVisibility(View.VISIBLE);
				m_urlstr1 = m_urlinput.getText().toString();
				String l_str1 = m_urlstrarray.get(0);
				String l_str2 = m_urlstrarray.get(1);
				String l_str3 = m_urlstrarray.get(2);
				String l_str4 = m_urlstrarray.get(3);
				m_urlstrarray.remove(3);
				m_urlstrarray.remove(2);
				m_urlstrarray.remove(1);
				m_urlstrarray.remove(0);
				m_urlstrarray.add(m_urlstr1);
				m_urlstrarray.add(l_str1);
				m_urlstrarray.add(l_str2);
				m_urlstrarray.add(l_str3);
				m_urlstrarray.add(l_str4);
				m_url5.setText(m_urlstrarray.get(0));
				m_url4.setText(m_urlstrarray.get(1));
				m_url3.setText(m_urlstrarray.get(2));
				m_url2.setText(m_urlstrarray.get(3));
				m_url1.setText(m_urlstrarray.get(4));
			} else {
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_nomore_add);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				m_alertgubun = "img";

				alertviewinit2();
				dialog.show();
			}
		}

		// As on the button, the field is cleared after alerts too.
		m_urlinput.setText("");

		m_urlstr1 = "";
		m_urlstr2 = "";
		m_urlstr3 = "";
		m_urlstr4 = "";
		m_urlstr5 = "";
	}

	/**
	 * Redraws the address rows after a delete handler has removed one entry. All five rows are
	 * hidden with INVISIBLE, so they keep their space, and blanked. The list is then copied to
	 * locals, emptied and re-added in the same order while each row is shown again, so the order
	 * is unchanged. For example, [C, A, B] after removing index 1 is [C, B], and rows 5 and 4 show
	 * C and B while row 3 stays hidden.
	 */
	private void deleview(int l_count) {
		m_urlcount = m_urlstrarray.size();

		m_urlview1.setVisibility(View.INVISIBLE);
		m_urlview2.setVisibility(View.INVISIBLE);
		m_urlview3.setVisibility(View.INVISIBLE);
		m_urlview4.setVisibility(View.INVISIBLE);
		m_urlview5.setVisibility(View.INVISIBLE);

		m_url1.setText("");
		m_url2.setText("");
		m_url3.setText("");
		m_url4.setText("");
		m_url5.setText("");

		// An empty list leaves all rows hidden and blank.
		if (m_urlcount == 0) {
		} else {
			if (m_urlstrarray.size() >= 0) {
				String l_str1 = "";
				String l_str2 = "";
				String l_str3 = "";
				String l_str4 = "";
				String l_str5 = "";
				int nowcount = m_urlstrarray.size();
	
				// Index i is copied to local l_str(5 − i), mirroring the row numbering. Only
				// indexes 0 to 4 have a local.
				for (int i = 0; i < m_urlstrarray.size(); i++) {
					if (i == 0) {
						l_str5 = m_urlstrarray.get(0);
					}
	
					if (i == 1) {
						l_str4 = m_urlstrarray.get(1);
					}
	
					if (i == 2) {
						l_str3 = m_urlstrarray.get(2);
					}
	
					if (i == 3) {
						l_str2 = m_urlstrarray.get(3);
					}
	
					if (i == 4) {
						l_str1 = m_urlstrarray.get(4);
					}
				}
	
				// Removing from the last index down needs no shifting and leaves an empty list for
				// the re-adds below.
				for (int i = nowcount - 1; i >= 0; i--) {
					m_urlstrarray.remove(i);
				}
	
				// Each get right after add reads the element just appended, so the row text
				// matches the rebuilt list.
				for (int j = 0; j < nowcount; j++) {
					if (j == 0) {
						m_urlstrarray.add(l_str5);
	
						m_urlview5.setVisibility(View.VISIBLE);
						m_url5.setText(m_urlstrarray.get(0));
					}
	
					if (j == 1) {
						m_urlstrarray.add(l_str4);
	
						m_urlview4.setVisibility(View.VISIBLE);
						m_url4.setText(m_urlstrarray.get(1));
					}
	
					if (j == 2) {
						m_urlstrarray.add(l_str3);
	
						m_urlview3.setVisibility(View.VISIBLE);
						m_url3.setText(m_urlstrarray.get(2));
					}
	
					if (j == 3) {
						m_urlstrarray.add(l_str2);
	
						m_urlview2.setVisibility(View.VISIBLE);
						m_url2.setText(m_urlstrarray.get(3));
					}
	
					if (j == 4) {
						m_urlstrarray.add(l_str1);
	
						m_urlview1.setVisibility(View.VISIBLE);
						m_url1.setText(m_urlstrarray.get(4));
					}
				}
			}
		}
	}

	/**
	 * Draws a loaded hashtag list like add() does for addresses, putting a '#' before each tag.
	 * Sizes of 0 or above five show no row.
	 */
	private void addhash() {
		m_hashcount = m_hashstrarray.size();

		if (m_hashcount == 1) {
			m_hashview5.setVisibility(View.VISIBLE);
			m_hashstr5 = m_hashstrarray.get(0);
			m_hash5.setText("#" + m_hashstr5);
		} else if (m_hashcount == 2) {
			m_hashview5.setVisibility(View.VISIBLE);
			m_hashstr5 = m_hashstrarray.get(0);
			m_hash5.setText("#" + m_hashstr5);

			m_hashview4.setVisibility(View.VISIBLE);
			m_hashstr4 = m_hashstrarray.get(1);
			m_hash4.setText("#" + m_hashstr4);
		} else if (m_hashcount == 3) {
			m_hashview5.setVisibility(View.VISIBLE);
			m_hashstr5 = m_hashstrarray.get(0);
			m_hash5.setText("#" + m_hashstr5);

			m_hashview4.setVisibility(View.VISIBLE);
			m_hashstr4 = m_hashstrarray.get(1);
			m_hash4.setText("#" + m_hashstr4);

			m_hashview3.setVisibility(View.VISIBLE);
			m_hashstr3 = m_hashstrarray.get(2);
			m_hash3.setText("#" + m_hashstr3);
		} else if (m_hashcount == 4) {
			m_hashview5.setVisibility(View.VISIBLE);
			m_hashstr5 = m_hashstrarray.get(0);
			m_hash5.setText("#" + m_hashstr5);

			m_hashview4.setVisibility(View.VISIBLE);
			m_hashstr4 = m_hashstrarray.get(1);
			m_hash4.setText("#" + m_hashstr4);

			m_hashview3.setVisibility(View.VISIBLE);
			m_hashstr3 = m_hashstrarray.get(2);
			m_hash3.setText("#" + m_hashstr3);

			m_hashview2.setVisibility(View.VISIBLE);
			m_hashstr2 = m_hashstrarray.get(3);
			m_hash2.setText("#" + m_hashstr2);
		} else if (m_hashcount == 5) {
			m_hashview5.setVisibility(View.VISIBLE);
			m_hashstr5 = m_hashstrarray.get(0);
			m_hash5.setText("#" + m_hashstr5);

			m_hashview4.setVisibility(View.VISIBLE);
			m_hashstr4 = m_hashstrarray.get(1);
			m_hash4.setText("#" + m_hashstr4);

			m_hashview3.setVisibility(View.VISIBLE);
			m_hashstr3 = m_hashstrarray.get(2);
			m_hash3.setText("#" + m_hashstr3);

			m_hashview2.setVisibility(View.VISIBLE);
			m_hashstr2 = m_hashstrarray.get(3);
			m_hash2.setText("#" + m_hashstr2);

			m_hashview1.setVisibility(View.VISIBLE);
			m_hashstr1 = m_hashstrarray.get(4);
			m_hash1.setText("#" + m_hashstr1);
		}
	}

	/**
	 * Hashtag add from the keyboard's done action, with the same checks in the same order as the
	 * button. The bad-character alert uses text_input_specialcharacter instead of the button's
	 * text_main_pop_specialletter.
	 */
	private void addhashkey() {
		m_hashcount = m_hashstrarray.size();

		String l_trimstr = trimstr(m_hashinput.getText().toString());

		if (l_trimstr.length() <= 0) {
			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_imgupload_pop_content);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "img";

			m_hashinput.setText("");
			alertviewinit2();
			dialog.show();
		} else if (l_trimstr.length() >= 31) {
			m_alerttitle = getResources().getString(R.string.text_common_alarm);
			m_alertcont = getResources().getString(R.string.text_input_length_limit_30);
			m_alertcloses = getResources().getString(R.string.text_common_confirm);
			m_alertgubun = "img";

			alertviewinit2();
			dialog.show();
		} else {
			checkStr(l_trimstr);

			if (!m_isNormal) {
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_input_specialcharacter);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				m_alertgubun = "img";

				alertviewinit2();
				dialog.show();
			} else {
				if (m_hashcount == 0) {
					String l_replacestr = trimstr(l_trimstr.replace("#", ""));

					if (l_replacestr.length() <= 0) {
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_input_onlyblank);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "img";

						alertviewinit2();
						dialog.show();

						return;
					} else {
						m_hashview5.setVisibility(View.VISIBLE);
						m_hashstr5 = l_replacestr;
						m_hashstrarray.add(m_hashstr5);
						m_hash5.setText("#" + m_hashstr5);
					}
				} else if (m_hashcount == 1) {
					String l_replacestr = trimstr(l_trimstr.replace("#", ""));

					if (l_replacestr.length() <= 0) {
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_input_onlyblank);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "img";

						alertviewinit2();
						dialog.show();

						return;
					} else {
						m_hashview4.setVisibility(View.VISIBLE);
						m_hashstr4 = l_replacestr;
						String l_str1 = m_hashstrarray.get(0);
						m_hashstrarray.remove(0);
						m_hashstrarray.add(m_hashstr4);
						m_hashstrarray.add(l_str1);
						m_hash5.setText("#" + m_hashstrarray.get(0));
						m_hash4.setText("#" + m_hashstrarray.get(1));
					}
				} else if (m_hashcount == 2) {
					String l_replacestr = trimstr(l_trimstr.replace("#", ""));

					if (l_replacestr.length() <= 0) {
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_input_onlyblank);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "img";

						alertviewinit2();
						dialog.show();

						return;
					} else {
						m_hashview3.setVisibility(View.VISIBLE);
						m_hashstr3 = l_replacestr;
						String l_str1 = m_hashstrarray.get(0);
						String l_str2 = m_hashstrarray.get(1);
						m_hashstrarray.remove(1);
						m_hashstrarray.remove(0);
						m_hashstrarray.add(m_hashstr3);
						m_hashstrarray.add(l_str1);
						m_hashstrarray.add(l_str2);
						m_hash5.setText("#" + m_hashstrarray.get(0));
						m_hash4.setText("#" + m_hashstrarray.get(1));
						m_hash3.setText("#" + m_hashstrarray.get(2));
					}
				} else if (m_hashcount == 3) {
					String l_replacestr = trimstr(l_trimstr.replace("#", ""));

					if (l_replacestr.length() <= 0) {
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_input_onlyblank);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "img";

						alertviewinit2();
						dialog.show();

						return;
					} else {
						m_hashview2.setVisibility(View.VISIBLE);
						m_hashstr2 = l_replacestr;
						String l_str1 = m_hashstrarray.get(0);
						String l_str2 = m_hashstrarray.get(1);
						String l_str3 = m_hashstrarray.get(2);
						m_hashstrarray.remove(2);
						m_hashstrarray.remove(1);
						m_hashstrarray.remove(0);
						m_hashstrarray.add(m_hashstr2);
						m_hashstrarray.add(l_str1);
						m_hashstrarray.add(l_str2);
						m_hashstrarray.add(l_str3);
						m_hash5.setText("#" + m_hashstrarray.get(0));
						m_hash4.setText("#" + m_hashstrarray.get(1));
						m_hash3.setText("#" + m_hashstrarray.get(2));
						m_hash2.setText("#" + m_hashstrarray.get(3));
					}
				} else if (m_hashcount == 4) {
					String l_replacestr = trimstr(l_trimstr.replace("#", ""));

					if (l_replacestr.length() <= 0) {
						m_alerttitle = getResources().getString(R.string.text_common_alarm);
						m_alertcont = getResources().getString(R.string.text_input_onlyblank);
						m_alertcloses = getResources().getString(R.string.text_common_confirm);
						m_alertgubun = "img";

						alertviewinit2();
						dialog.show();

						return;
					} else {
						m_hashview1.setVisibility(View.VISIBLE);
						m_hashstr1 = l_replacestr;
						String l_str1 = m_hashstrarray.get(0);
						String l_str2 = m_hashstrarray.get(1);
						String l_str3 = m_hashstrarray.get(2);
						String l_str4 = m_hashstrarray.get(3);
						m_hashstrarray.remove(3);
						m_hashstrarray.remove(2);
						m_hashstrarray.remove(1);
						m_hashstrarray.remove(0);
						m_hashstrarray.add(m_hashstr1);
						m_hashstrarray.add(l_str1);
						m_hashstrarray.add(l_str2);
						m_hashstrarray.add(l_str3);
						m_hashstrarray.add(l_str4);
						m_hash5.setText("#" + m_hashstrarray.get(0));
						m_hash4.setText("#" + m_hashstrarray.get(1));
						m_hash3.setText("#" + m_hashstrarray.get(2));
						m_hash2.setText("#" + m_hashstrarray.get(3));
						m_hash1.setText("#" + m_hashstrarray.get(4));
					}
				} else {
					m_alerttitle = getResources().getString(R.string.text_common_alarm);
					m_alertcont = getResources().getString(R.string.text_nomore_add);
					m_alertcloses = getResources().getString(R.string.text_common_confirm);
					m_alertgubun = "img";

					alertviewinit2();
					dialog.show();

					return;
				}

				m_hashinput.setText("");

				m_hashstr1 = "";
				m_hashstr2 = "";
				m_hashstr3 = "";
				m_hashstr4 = "";
				m_hashstr5 = "";
			}
		}

		// Reached after the empty, too-long and bad-character alerts as well as after success, so
		// on this path those alerts leave an empty field, unlike the button. Only the blank-tag
		// and limit alerts return first and keep the typed text.
		m_hashinput.setText("");

		m_hashstr1 = "";
		m_hashstr2 = "";
		m_hashstr3 = "";
		m_hashstr4 = "";
		m_hashstr5 = "";
	}

	/**
	 * Hashtag twin of deleview. It hides and blanks all five rows, then rebuilds the list in the
	 * same order and shows each remaining tag with '#'. For example, ["a", "b", "c"] after
	 * removing index 0 is ["b", "c"], shown as "#b" in row 5 and "#c" in row 4.
	 */
	private void hashdeleview(int l_count) {
		m_hashcount = m_hashstrarray.size();

		m_hashview1.setVisibility(View.INVISIBLE);
		m_hashview2.setVisibility(View.INVISIBLE);
		m_hashview3.setVisibility(View.INVISIBLE);
		m_hashview4.setVisibility(View.INVISIBLE);
		m_hashview5.setVisibility(View.INVISIBLE);

		m_hash1.setText("");
		m_hash2.setText("");
		m_hash3.setText("");
		m_hash4.setText("");
		m_hash5.setText("");

		if (m_hashcount == 0) {
		} else {
			if (m_hashstrarray.size() >= 0) {
				// Local l_str(5 − i) keeps the entry at index i, so l_str5 is the newest tag.
				String l_str1 = "";
				String l_str2 = "";
				String l_str3 = "";
				String l_str4 = "";
				String l_str5 = "";
				int nowcount = m_hashstrarray.size();
	
				for (int i = 0; i < m_hashstrarray.size(); i++) {
					if (i == 0) {
						l_str5 = m_hashstrarray.get(0);
					}
	
					if (i == 1) {
						l_str4 = m_hashstrarray.get(1);
					}
	
					if (i == 2) {
						l_str3 = m_hashstrarray.get(2);
					}
	
					if (i == 3) {
						l_str2 = m_hashstrarray.get(3);
					}
	
					if (i == 4) {
						l_str1 = m_hashstrarray.get(4);
					}
				}
	
				// The list is emptied from the end before the re-adds, so they start from index 0.
				for (int i = nowcount - 1; i >= 0; i--) {
					m_hashstrarray.remove(i);
				}
	
				for (int j = 0; j < nowcount; j++) {
					if (j == 0) {
						m_hashstrarray.add(l_str5);
	
						m_hashview5.setVisibility(View.VISIBLE);
						m_hash5.setText("#" + m_hashstrarray.get(0));
					}
	
					if (j == 1) {
						m_hashstrarray.add(l_str4);
	
						m_hashview4.setVisibility(View.VISIBLE);
						m_hash4.setText("#" + m_hashstrarray.get(1));
					}
	
					if (j == 2) {
						m_hashstrarray.add(l_str3);
	
						m_hashview3.setVisibility(View.VISIBLE);
						m_hash3.setText("#" + m_hashstrarray.get(2));
					}
	
					if (j == 3) {
						m_hashstrarray.add(l_str2);
	
						m_hashview2.setVisibility(View.VISIBLE);
						m_hash2.setText("#" + m_hashstrarray.get(3));
					}
	
					if (j == 4) {
						m_hashstrarray.add(l_str1);
	
						m_hashview1.setVisibility(View.VISIBLE);
						m_hash1.setText("#" + m_hashstrarray.get(4));
					}
				}
			}
		}
	}

	/**
	 * Back is consumed and routed to the current mode's close button, so leaving by back also
	 * writes a non-empty list back to imgupload. Other keys get the default handling and result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean l_result = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				l_result = true;

				if (m_imggubun.equals("url")) {
					m_closesbtn.performClick();
				} else {
					m_hashclosesbtn.performClick();
				}

				break;
			default:
				l_result = super.onKeyDown(keyCode, event);
		}

		return l_result;
	}

	/**
	 * Builds a new one-button dialog into the dialog field from m_alerttitle, m_alertcont and
	 * m_alertcloses. It does not show the dialog, so callers set those fields first and call
	 * dialog.show() afterwards. Each call replaces the previous Dialog object. The close listener
	 * reads the field when tapped, so it dismisses whichever dialog the field holds at that
	 * moment.
	 */
	private void alertviewinit2() {
		dialog = new Dialog(Subimg_upload.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog2);

		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

		TextView ct_title = (TextView) dialog.findViewById(R.id.ct2_title);
		TextView ct_cont = (TextView) dialog.findViewById(R.id.ct2_text);
		Button ct_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes);

		ct_closes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ct_title.setText(m_alerttitle);
		ct_cont.setText(m_alertcont);
		ct_closes.setText(m_alertcloses);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Stops the EmptyService that onPause started, then measures the time away in whole
		// seconds. For example, g_startTime 1,000,000 ms and g_endTime 1,301,500 ms give 301 after
		// integer division.
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		
		CommonData.g_endTime = System.currentTimeMillis();
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime) / 1000;
		
		// The flag is cleared before the test, so one pause leads to at most one timeout check
		// here. The comparison is strict, so a gap of exactly g_delayTime seconds stays on this
		// screen.
		if (CommonData.g_imageUploadPage) {
			CommonData.g_imageUploadPage = false;
			
			// back to the loading screen after more than 300 seconds in the background
			if (l_delayTime > CommonData.g_delayTime) {
				// Loading is started and this popup finished, so a return after the timeout
				// restarts at Loading instead of resuming the edit.
				Intent intent = new Intent(Subimg_upload.this, Loading.class);
				startActivity(intent);
				
				System.gc();
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Records this activity, marks the image-upload screen for onResume and stamps the time of
		// leaving. It then starts EmptyService, which onResume stops.
		CommonData.g_activity = this;
		CommonData.g_imageUploadPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
			
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}

	/**
	 * Strips leading and then trailing whitespace with two regexes. Java's \s matches only ASCII
	 * whitespace by default, so a full-width space is kept. "  ab c " gives "ab c", all-blank text
	 * gives "", and a null argument throws NullPointerException.
	 */
	public static String trimstr(String args) {
		String str = args;
		String retStr = "";

		retStr = str.replaceAll("^\\s+", "");
		retStr = retStr.replaceAll("\\s+$", "");

		return retStr;
	}

	/**
	 * Full-match test for one or more characters, each an ASCII letter or digit, a Hangul
	 * consonant (U+3131 to U+314E), a Hangul syllable, or a CJK ideograph from the basic block,
	 * extension A or the supplementary ranges. Spaces, '#', punctuation and the empty string fail,
	 * so "tag1" passes and "tag 1" fails. The pattern is compiled on every call, and the result is
	 * also stored in m_isNormal.
	 */
	public boolean checkStr(String nick) {
		String p = "^[a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3\\x{20000}-\\x{2a6d6}\\x{2a700}-\\x{2b734}\\x{2b740}-\\x{2b81d}\\x{2b820}-\\x{2cea1}\u3400-\u4db5\u4e00-\u9fd5]+$";
		Pattern pattern = Pattern.compile(p);
   
		Matcher matcher = pattern.matcher(nick);
		m_isNormal = matcher.matches();
		
		return m_isNormal;
	}
}
