/*
 * Shows a settings screen of push-notification switches: one master switch and eleven category
 * check boxes, each backed by a YES/NO string in shared preferences that is read and written
 * through Tservice. onCreate first loads every stored value with getpush_info, then looks up the
 * views and attaches a listener to each, and finally redraws each switch from its loaded value
 * while flipping its field to the opposite value. From then on each field holds the value its next
 * click will store: "YES" means the switch is drawn off and a tap turns it on, and "NO" means it
 * is drawn on and a tap turns it off. A category tap does anything only while the master field is
 * "NO", that is, while the master is drawn on; a master tap rewrites every key and redraws every
 * box at once. The back button, the back key and the home area leave the screen.
 */
package com.zaltetec.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;

/**
 * Tells Android lint not to report uses of APIs newer than the app's minimum SDK anywhere in this
 * class.
 */
@SuppressLint("NewApi")
public class Push extends Activity implements View.OnClickListener {
	/**
	 * Views of the master switch and the eleven category boxes, looked up in onCreate. Each
	 * listener reads and redraws several of them, and setitemnull clears them all.
	 */
	Button m_push = null, m_push_image = null, m_push_imagelink = null, m_push_reply = null,
	        m_push_get = null, m_push_imglike = null, m_push_subscribe = null, m_push_image_subscribe = null,
	        m_push_subscribe_newcontents = null, m_push_subscribe_newimage = null, m_push_subscribe_newhash = null,
	        m_push_subscribe_updatahash = null;
	/**
	 * One string per button above. Right after getpush_info each holds the stored preference.
	 * After the redraw at the end of onCreate it holds the inverse: "YES" means the button is
	 * drawn off and its next tap will store "YES", and "NO" means it is drawn on and its next tap
	 * will store "NO".
	 */
	String m_push_checked = "", m_push_image_checked = "", m_push_imagelink_checked = "", m_push_reply_checked = "",
	        m_push_get_checked = "", m_push_imagelike_checked = "", m_push_subscribe_checked = "",
	        m_push_image_subscribe_checked = "", m_push_subscribe_newcontents_checked = "",
	        m_push_subscribe_newimage_checked = "", m_push_subscribe_newhash_checked = "",
	        m_push_subscribe_updatahash_checked = "";
	/**
	 * Tappable layouts rather than buttons: m_backBtn closes this screen and m_BtnHome opens Main.
	 */
	RelativeLayout m_backBtn = null , m_BtnHome = null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		// This must run before the redraw at the end of onCreate, which reads these fields as
		// stored preference values and inverts them. The views must also be found before that
		// redraw, since it sets their backgrounds.
		getpush_info();

		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same exit path as the back key in onKeyDown: drop the view references, ask the
				// VM for a collection, then close the activity.
				setitemnull();
				System.gc();
				Push.this.finish();
			}
		});
		
		// The master switch. Its listener refers to every category button, and those are looked up
		// further down; this works because taps can only arrive after onCreate has assigned them
		// all.
		m_push = (Button) findViewById(R.id.push_btn_all);
		m_push.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The toggle logic lives in the else branch and is chosen by the field's YES or NO
				// value; any other value falls through with no change.
				if (m_push_checked.equals(null)) {
					m_push.setBackgroundResource(R.drawable.btn_off);
					m_push_checked = "NO";
				}
				else {
					// The master is drawn off and is being turned on. pushon writes pushall and
					// pushmain as YES, and savemainpushon then writes YES to pushall again and to
					// every category key. Any earlier per-category choices are overwritten.
					if (m_push_checked.equals("YES")) {
						m_push.setBackgroundResource(R.drawable.btn_on);
						m_push_checked = "NO";
						pushon();
						savemainpushon();
						
						// The boxes are redrawn here directly rather than through their own
						// listeners, so no per-category save method runs; savemainpushon has
						// already stored them. Each field is set to NO, so the box's next tap will
						// uncheck it.
						m_push_image.setBackgroundResource(R.drawable.btn_check_on);
						m_push_image_checked = "NO";
						m_push_imagelink.setBackgroundResource(R.drawable.btn_check_on);
						m_push_imagelink_checked = "NO";
						m_push_reply.setBackgroundResource(R.drawable.btn_check_on);
						m_push_reply_checked = "NO";
						m_push_get.setBackgroundResource(R.drawable.btn_check_on);
						m_push_get_checked = "NO";
						m_push_imglike.setBackgroundResource(R.drawable.btn_check_on);
						m_push_imagelike_checked = "NO";
						m_push_subscribe.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_checked = "NO";
						m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_on);
						m_push_image_subscribe_checked = "NO";
						m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_newcontents_checked = "NO";
						m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_newimage_checked = "NO";
						m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_newhash_checked = "NO";
						m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_updatahash_checked = "NO";
					}
					else if (m_push_checked.equals("NO")) {
						// The master is drawn on and is being turned off. pushoff and
						// savemainpushoff store NO for pushall, pushmain and every category key,
						// and every box is drawn unchecked with its field set to YES. From now on
						// category taps are ignored, since their listeners require the master
						// field to be NO.
						m_push.setBackgroundResource(R.drawable.btn_off);
						m_push_checked = "YES";
						pushoff();
						savemainpushoff();
						
						m_push_image.setBackgroundResource(R.drawable.btn_check_off);
						m_push_image_checked = "YES";
						
						m_push_imglike.setBackgroundResource(R.drawable.btn_check_off);
						m_push_imagelike_checked = "YES";
						
						m_push_imagelink.setBackgroundResource(R.drawable.btn_check_off);
						m_push_imagelink_checked = "YES";
						
						m_push_reply.setBackgroundResource(R.drawable.btn_check_off);
						m_push_reply_checked = "YES";
						
						m_push_get.setBackgroundResource(R.drawable.btn_check_off);
						m_push_get_checked = "YES";
						
						m_push_subscribe.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_checked = "YES";
						
						m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_off);
						m_push_image_subscribe_checked = "YES";
						
						m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newcontents_checked = "YES";
						
						m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newimage_checked = "YES";
						
						m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newhash_checked = "YES";
						
						m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_updatahash_checked = "YES";
					}
				}
			}
		});
		
		// Every category box below follows this pattern, each with its own field, preference key
		// and pair of save methods. This one uses the pushimage key.
		m_push_image = (Button)findViewById(R.id.push_btn_image);
		m_push_image.setOnClickListener(new Button.OnClickListener() {
			@Override			
			public void onClick(View view) {
				// Acts only while the master is drawn on. Otherwise the tap is silently ignored
				// and nothing is saved.
				if (m_push_checked.equals("NO")) {
					// For an empty field the box is drawn unchecked and the field set to NO,
					// without writing any preference.
					if (m_push_image_checked.equals(null) || m_push_image_checked.equals("")) {
						m_push_image.setBackgroundResource(R.drawable.btn_check_off);
						m_push_image_checked = "NO";
					}
					else if (m_push_image_checked.equals("YES")) {
						// A field of YES means the box is drawn unchecked: draw it checked, store
						// YES, and leave NO so that the next tap reverses it. Example: with the
						// master on, a stored pushimage of NO loads as field YES and an unchecked
						// box; one tap draws it checked and saves pushimage as YES.
						m_push_image.setBackgroundResource(R.drawable.btn_check_on);
						m_push_image_checked = "NO";
						pushimageon();
					}
					else if (m_push_image_checked.equals("NO")) {
						m_push_image.setBackgroundResource(R.drawable.btn_check_off);
						m_push_image_checked = "YES";
						pushimageoff();
					}
				}
			}
		});
		
		// Tapping this area starts Main with FLAG_ACTIVITY_CLEAR_TOP. If a Main instance is
		// already in the task, the activities above it are closed and that instance is brought
		// forward instead of a new one being stacked. This screen is not finished here directly.
		m_BtnHome = (RelativeLayout)findViewById(R.id.push_main);
		m_BtnHome.setOnClickListener(new Button.OnClickListener() {
			@Override			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),Main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// Same toggle as the image box, backed by the pushimagelike key.
		m_push_imglike = (Button)findViewById(R.id.push_btn_imglike);
		m_push_imglike.setOnClickListener(new Button.OnClickListener() {
			@Override			
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_imagelike_checked.equals(null) || m_push_imagelike_checked.equals("")) {
						m_push_imglike.setBackgroundResource(R.drawable.btn_check_off);
						m_push_imagelike_checked = "NO";
					}
					else if (m_push_imagelike_checked.equals("YES")) {
						m_push_imglike.setBackgroundResource(R.drawable.btn_check_on);
						m_push_imagelike_checked = "NO";
						pushimagelikeon();
					}
					else if (m_push_imagelike_checked.equals("NO")) {
						m_push_imglike.setBackgroundResource(R.drawable.btn_check_off);
						m_push_imagelike_checked = "YES";
						pushimagelikeoff();
					}
				}
			}
		});
		
		// Backed by the pushimagelink key; its on-method is spelled pushimagelinkeon.
		m_push_imagelink = (Button)findViewById(R.id.push_btn_imglink);
		m_push_imagelink.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_imagelink_checked.equals(null) || m_push_imagelink_checked.equals("")) {
						m_push_imagelink.setBackgroundResource(R.drawable.btn_check_off);
						m_push_imagelink_checked = "NO";
					}
					else if (m_push_imagelink_checked.equals("YES")) {
						m_push_imagelink.setBackgroundResource(R.drawable.btn_check_on);
						m_push_imagelink_checked = "NO";
						pushimagelinkeon();
					}
					else if (m_push_imagelink_checked.equals("NO")) {
						m_push_imagelink.setBackgroundResource(R.drawable.btn_check_off);
						m_push_imagelink_checked = "YES";
						pushimagelinkoff();
					}
				}
			}
		});
		
		// Backed by the pushreply key.
		m_push_reply = (Button)findViewById(R.id.push_btn_reply);
		m_push_reply.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_reply_checked.equals(null) || m_push_reply_checked.equals("")) {
						m_push_reply.setBackgroundResource(R.drawable.btn_check_off);
						m_push_reply_checked = "NO";
					}
					else if (m_push_reply_checked.equals("YES")) {
						m_push_reply.setBackgroundResource(R.drawable.btn_check_on);
						m_push_reply_checked = "NO";
						pushreplyon();
					}
					else if (m_push_reply_checked.equals("NO")) {
						m_push_reply.setBackgroundResource(R.drawable.btn_check_off);
						m_push_reply_checked = "YES";
						pushreplyoff();
					}
				}
			}
		});
		
		// Backed by the pushget key.
		m_push_get = (Button)findViewById(R.id.push_btn_get);
		m_push_get.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_get_checked.equals(null) || m_push_get_checked.equals("")) {
						m_push_get.setBackgroundResource(R.drawable.btn_check_off);
						m_push_get_checked = "NO";
					}
					else if (m_push_get_checked.equals("YES")) {
						m_push_get.setBackgroundResource(R.drawable.btn_check_on);
						m_push_get_checked = "NO";
						pushgeton();
					}
					else if (m_push_get_checked.equals("NO")) {
						m_push_get.setBackgroundResource(R.drawable.btn_check_off);
						m_push_get_checked = "YES";
						pushgetoff();
					}
				}
			}
		});
		
		// Backed by the pushsubscribe key.
		m_push_subscribe = (Button)findViewById(R.id.push_btn_subscribe);
		m_push_subscribe.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_subscribe_checked.equals(null) || m_push_subscribe_checked.equals("")) {
						m_push_subscribe.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_checked = "NO";
					}
					else if (m_push_subscribe_checked.equals("YES")) {
						m_push_subscribe.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_checked = "NO";
						pushsubscribeon();
					}
					else if (m_push_subscribe_checked.equals("NO")) {
						m_push_subscribe.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_checked = "YES";
						pushsubscribeoff();
					}
				}
			}
		});
		
		// Backed by the pushsubscribeimage key, whose word order differs from that of this field
		// and its methods.
		m_push_image_subscribe = (Button)findViewById(R.id.push_btn_imgsubscribe);
		m_push_image_subscribe.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_image_subscribe_checked.equals(null) || m_push_image_subscribe_checked.equals("")) {
						m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_off);
						m_push_image_subscribe_checked = "NO";
					}
					else if (m_push_image_subscribe_checked.equals("YES")) {
						m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_on);
						m_push_image_subscribe_checked = "NO";
						pushimagesubscribeon();
					}
					else if (m_push_image_subscribe_checked.equals("NO")) {
						m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_off);
						m_push_image_subscribe_checked = "YES";
						pushimagesubscribeoff();
					}
				}
			}
		});
		
		// Backed by the pushsubscribenewcontents key.
		m_push_subscribe_newcontents = (Button)findViewById(R.id.push_btn_subscribe_newcontents);
		m_push_subscribe_newcontents.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_subscribe_newcontents_checked.equals(null) || m_push_subscribe_newcontents_checked.equals("")) {
						m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newcontents_checked = "NO";
					}
					else if (m_push_subscribe_newcontents_checked.equals("YES")) {
						m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_newcontents_checked = "NO";
						pushsubscribenewcontentson();
					}
					else if (m_push_subscribe_newcontents_checked.equals("NO")) {
						m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newcontents_checked = "YES";
						pushsubscribenewcontentsoff();
					}
				}
			}
		});
		
		// Backed by the pushsubscribenewimage key.
		m_push_subscribe_newimage = (Button)findViewById(R.id.push_btn_subscribe_newimage);
		m_push_subscribe_newimage.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_subscribe_newimage_checked.equals(null) || m_push_subscribe_newimage_checked.equals("")) {
						m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newimage_checked = "NO";
					}
					else if (m_push_subscribe_newimage_checked.equals("YES")) {
						m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_newimage_checked = "NO";
						pushsubscribenewimageon();
					}
					else if (m_push_subscribe_newimage_checked.equals("NO")) {
						m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newimage_checked = "YES";
						pushsubscribenewimageoff();
					}
				}
			}
		});
		
		// Backed by the pushsubscribenewhash key.
		m_push_subscribe_newhash = (Button)findViewById(R.id.push_btn_subscribe_newhash);
		m_push_subscribe_newhash.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_subscribe_newhash_checked.equals(null) || m_push_subscribe_newhash_checked.equals("")) {
						m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newhash_checked = "NO";
					}
					else if (m_push_subscribe_newhash_checked.equals("YES")) {
						m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_newhash_checked = "NO";
						pushsubscribenewhashon();
					}
					else if (m_push_subscribe_newhash_checked.equals("NO")) {
						m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_newhash_checked = "YES";
						pushsubscribenewhashoff();
					}
				}
			}
		});
		
		// Backed by the pushsubscribeupdatahash key.
		m_push_subscribe_updatahash = (Button)findViewById(R.id.push_btn_subscribe_updatahash);
		m_push_subscribe_updatahash.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (m_push_checked.equals("NO")) {
					if (m_push_subscribe_updatahash_checked.equals(null) || m_push_subscribe_updatahash_checked.equals("")) {
						m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_updatahash_checked = "NO";
					}
					else if (m_push_subscribe_updatahash_checked.equals("YES")) {
						m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_on);
						m_push_subscribe_updatahash_checked = "NO";
						pushsubscribeupdatahashon();
					}
					else if (m_push_subscribe_updatahash_checked.equals("NO")) {
						m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_off);
						m_push_subscribe_updatahash_checked = "YES";
						pushsubscribeupdatahashoff();
					}
				}
			}
		});
		
		// Turns the loaded master value into its on-screen form. A stored YES draws the switch on
		// and leaves NO as its next value; anything else, including a stored NO or an empty
		// string, draws it off and leaves YES.
		if (m_push_checked.equals("YES")) {
			m_push.setBackgroundResource(R.drawable.btn_on);
			m_push_checked = "NO";
		}
		else {
			m_push.setBackgroundResource(R.drawable.btn_off);
			m_push_checked = "YES";
		}
		
		// With the master on, each box is drawn from its own stored value and inverted the same
		// way. Example: a stored pushreply of YES draws a checked box with field NO, while a
		// stored NO or empty value draws an unchecked box with field YES.
		if (m_push_checked.equals("NO")) {
			if (m_push_image_checked.equals("YES")) {
				m_push_image.setBackgroundResource(R.drawable.btn_check_on);
				m_push_image_checked = "NO";
			}
			else {
				m_push_image.setBackgroundResource(R.drawable.btn_check_off);
				m_push_image_checked = "YES";
			}
			if (m_push_imagelike_checked.equals("YES")) {
				m_push_imglike.setBackgroundResource(R.drawable.btn_check_on);
				m_push_imagelike_checked = "NO";
			}
			else {
				m_push_imglike.setBackgroundResource(R.drawable.btn_check_off);
				m_push_imagelike_checked = "YES";
			}
			if (m_push_imagelink_checked.equals("YES")) {
				m_push_imagelink.setBackgroundResource(R.drawable.btn_check_on);
				m_push_imagelink_checked = "NO";
			}
			else {
				m_push_imagelink.setBackgroundResource(R.drawable.btn_check_off);
				m_push_imagelink_checked = "YES";
			}
			if (m_push_reply_checked.equals("YES")) {
				m_push_reply.setBackgroundResource(R.drawable.btn_check_on);
				m_push_reply_checked = "NO";
			}
			else {
				m_push_reply.setBackgroundResource(R.drawable.btn_check_off);
				m_push_reply_checked = "YES";
			}
			if (m_push_get_checked.equals("YES")) {
				m_push_get.setBackgroundResource(R.drawable.btn_check_on);
				m_push_get_checked = "NO";
			}
			else {
				m_push_get.setBackgroundResource(R.drawable.btn_check_off);
				m_push_get_checked = "YES";
			}
			if (m_push_subscribe_checked.equals("YES")) {
				m_push_subscribe.setBackgroundResource(R.drawable.btn_check_on);
				m_push_subscribe_checked = "NO";
			}
			else {
				m_push_subscribe.setBackgroundResource(R.drawable.btn_check_off);
				m_push_subscribe_checked = "YES";
			}
			if (m_push_image_subscribe_checked.equals("YES")) {
				m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_on);
				m_push_image_subscribe_checked = "NO";
			}
			else {
				m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_off);
				m_push_image_subscribe_checked = "YES";
			}
			if (m_push_subscribe_newcontents_checked.equals("YES")) {
				m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_on);
				m_push_subscribe_newcontents_checked = "NO";
			}
			else {
				m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_off);
				m_push_subscribe_newcontents_checked = "YES";
			}
			if (m_push_subscribe_newimage_checked.equals("YES")) {
				m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_on);
				m_push_subscribe_newimage_checked = "NO";
			}
			else {
				m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_off);
				m_push_subscribe_newimage_checked = "YES";
			}
			if (m_push_subscribe_newhash_checked.equals("YES")) {
				m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_on);
				m_push_subscribe_newhash_checked = "NO";
			}
			else {
				m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_off);
				m_push_subscribe_newhash_checked = "YES";
			}
			if (m_push_subscribe_updatahash_checked.equals("YES")) {
				m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_on);
				m_push_subscribe_updatahash_checked = "NO";
			}
			else {
				m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_off);
				m_push_subscribe_updatahash_checked = "YES";
			}
		}
		else {
			// With the master off, every box is drawn unchecked and set to YES whatever its stored
			// value was. The stored category values are not changed here.
			m_push_image.setBackgroundResource(R.drawable.btn_check_off);
			m_push_image_checked = "YES";
			
			m_push_imglike.setBackgroundResource(R.drawable.btn_check_off);
			m_push_imagelike_checked = "YES";
			
			m_push_imagelink.setBackgroundResource(R.drawable.btn_check_off);
			m_push_imagelink_checked = "YES";
			
			m_push_reply.setBackgroundResource(R.drawable.btn_check_off);
			m_push_reply_checked = "YES";
			
			m_push_get.setBackgroundResource(R.drawable.btn_check_off);
			m_push_get_checked = "YES";
			
			m_push_subscribe.setBackgroundResource(R.drawable.btn_check_off);
			m_push_subscribe_checked = "YES";
			
			m_push_image_subscribe.setBackgroundResource(R.drawable.btn_check_off);
			m_push_image_subscribe_checked = "YES";
			
			m_push_subscribe_newcontents.setBackgroundResource(R.drawable.btn_check_off);
			m_push_subscribe_newcontents_checked = "YES";
			
			m_push_subscribe_newimage.setBackgroundResource(R.drawable.btn_check_off);
			m_push_subscribe_newimage_checked = "YES";
			
			m_push_subscribe_newhash.setBackgroundResource(R.drawable.btn_check_off);
			m_push_subscribe_newhash_checked = "YES";
			
			m_push_subscribe_updatahash.setBackgroundResource(R.drawable.btn_check_off);
			m_push_subscribe_updatahash_checked = "YES";
		}
	}
		
	/**
	 * Called only by the master listener, just before savemainpushon. Besides pushall it writes
	 * pushmain, which no other method here writes except pushoff.
	 */
	private void pushon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushall", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushmain", "YES");
	}
	
	/**
	 * Mirror of pushon, writing NO to the same two keys; it is followed by savemainpushoff.
	 */
	private void pushoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushall", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushmain", "NO");
	}
	
	/**
	 * Each per-category save method writes one key with YES or NO. These key names must match the
	 * ones read in getpush_info, or a saved choice will not show on the next visit.
	 */
	private void pushimageon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimage", "YES");
	}
	
	private void pushimageoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimage", "NO");
	}
	
	private void pushimagelikeon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelike", "YES");
	}
	
	private void pushimagelikeoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelike", "NO");
	}
	
	private void pushimagelinkeon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelink", "YES");
	}
	
	private void pushimagelinkoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelink", "NO");
	}
	
	private void pushreplyon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushreply", "YES");
	}
	
	private void pushreplyoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushreply", "NO");
	}
	
	private void pushgeton() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushget", "YES");
	}
	
	private void pushgetoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushget", "NO");
	}
	
	private void pushsubscribeon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribe", "YES");
	}
	
	private void pushsubscribeoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribe", "NO");
	}
	
	/**
	 * Writes pushsubscribeimage, the key that getpush_info reads into
	 * m_push_image_subscribe_checked.
	 */
	private void pushimagesubscribeon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeimage", "YES");
	}
	
	private void pushimagesubscribeoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeimage", "NO");
	}
	
	private void pushsubscribenewcontentson() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewcontents", "YES");
	}
	
	private void pushsubscribenewcontentsoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewcontents", "NO");
	}
	
	private void pushsubscribenewimageon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewimage", "YES");
	}
	
	private void pushsubscribenewimageoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewimage", "NO");
	}
	
	private void pushsubscribenewhashon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewhash", "YES");
	}
	
	private void pushsubscribenewhashoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewhash", "NO");
	}
	
	private void pushsubscribeupdatahashon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeupdatahash", "YES");
	}
	
	private void pushsubscribeupdatahashoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeupdatahash", "NO");
	}
	
	/**
	 * Reads the twelve values that onCreate redraws. pushmain is written elsewhere but is not read
	 * here.
	 */
	private void getpush_info() {
		m_push_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushall");
		m_push_image_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushimage");
		m_push_imagelink_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushimagelink");
		m_push_reply_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushreply");
		m_push_get_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushget");
		m_push_imagelike_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushimagelike");
		m_push_subscribe_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushsubscribe");
		m_push_image_subscribe_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushsubscribeimage");
		m_push_subscribe_newcontents_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushsubscribenewcontents");
		m_push_subscribe_newimage_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushsubscribenewimage");
		m_push_subscribe_newhash_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushsubscribenewhash");
		m_push_subscribe_updatahash_checked = Tservice.getSharePrefrerenceStringData(Push.this, "pushsubscribeupdatahash");
	}
	
	/**
	 * Writes NO to pushall and to each category key. pushmain is written by pushoff instead, which
	 * the master listener calls first.
	 */
	private void savemainpushoff() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushall", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimage", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelink", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushreply", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushget", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewimage", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelike", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribe", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeimage", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewcontents", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewimage", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewhash", "NO");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeupdatahash", "NO");
	}
	
	/**
	 * Writes YES to pushall and to every category key, so turning the master on switches every
	 * category back on.
	 */
	private void savemainpushon() {
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushall", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimage", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelink", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushreply", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushget", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewimage", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushimagelike", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribe", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeimage", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewcontents", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewimage", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribenewhash", "YES");
		Tservice.saveSharePrefrerenceStringData(Push.this, "pushsubscribeupdatahash", "YES");
	}
	
	/**
	 * The back key closes the screen the same way the back button does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK :{
				setitemnull();
				System.gc();
				this.finish();
				break;
			}
		}
		// The event is still passed to the superclass, both for the back key after finish and for
		// every other key.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Required by the implemented interface but does nothing; every view here has its own
	 * anonymous listener and none is pointed at this activity.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Clears the activity's view references. It is called only right before finish, in both the
	 * back-button and back-key exit paths.
	 */
	public void setitemnull() {
		if (m_push != null) { m_push = null; }
		if (m_push_image != null) { m_push_image = null; }
		if (m_push_imagelink != null) { m_push_imagelink = null; }
		if (m_push_reply != null) { m_push_reply = null; }
		if (m_push_get != null) { m_push_get = null; }
		if (m_push_imglike != null) { m_push_imglike = null; }
		if (m_push_subscribe != null) { m_push_subscribe = null; }
		if (m_push_image_subscribe != null) { m_push_image_subscribe = null; }
		if (m_push_subscribe_newcontents != null) { m_push_subscribe_newcontents = null; }
		if (m_push_subscribe_newimage != null) { m_push_subscribe_newimage = null; }
		if (m_push_subscribe_newhash != null) { m_push_subscribe_newhash = null; }
		if (m_push_subscribe_updatahash != null) { m_push_subscribe_updatahash = null; }
		if (m_backBtn != null) { m_backBtn = null;}
		if (m_BtnHome != null) { m_BtnHome = null;};
	}
	
}
