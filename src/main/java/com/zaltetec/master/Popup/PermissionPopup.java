/*
 * Shows a non-cancelable dialog telling the user that a permission is needed, with a button that
 * opens this app's page in the system settings. The constructors only store the context, the
 * message text and any button listeners. onCreate inflates custom_dialog and, for any listener
 * left null, builds a default: the settings button opens the application-details screen and
 * dismisses, and the close button dismisses. Title and body are filled in only when the message
 * has visible text.
 */
package com.zaltetec.master.Popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cknb.zaltetec.master.R;

public class PermissionPopup extends Dialog {	

	Context mContext;
	String content = "";
	Button btnCancel,btnSetPerm;
	TextView txtTitle,txtContent;
	View.OnClickListener closeListener,setListener;
	
	/**
	 * setLis goes to the settings button and clLis to the close button. A null for either gets a
	 * default in onCreate. Because of setCancelable(false), the back key does not close the
	 * dialog, so only the buttons do.
	 */
	public PermissionPopup(Context context, View.OnClickListener setLis, View.OnClickListener clLis, String content) {
		super(context);
		mContext = context;
		this.content = content;
		closeListener = clLis;
		setListener = setLis;
		setCancelable(false);
	}
	
	public PermissionPopup(Context context, View.OnClickListener clLis, String content) {
		super(context);
		mContext = context;
		this.content = content;
		setListener = null;
		closeListener = clLis;
		setCancelable(false);
	}
	
	public PermissionPopup(Context context, String content) {
		super(context);
		mContext = context;
		this.content = content;
		setListener = null;
		closeListener = null;
		setCancelable(false);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);

		// Replaces the default dialog window background with a transparent one, so only the
		// layout's own views are drawn.
		getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

		btnSetPerm = (Button) findViewById(R.id.ct_btn_ok);
		btnCancel = (Button) findViewById(R.id.ct_btn_cloes);

		
		btnSetPerm.setText( mContext.getString(R.string.text_notice_nav_setting) );

		txtTitle = (TextView) findViewById(R.id.ct_title);
		txtContent = (TextView) findViewById(R.id.ct_text);

		// The defaults switch on the clicked view's id, so each one acts only when attached to its
		// matching button.
		if( setListener == null ){
			setListener = new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ct_btn_ok:
	
						// open this app's details page in the system settings
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				
						String packageName = mContext.getPackageName();
						
						intent.setData(Uri.parse("package:" + packageName));
						mContext.startActivity(intent);
	
						dismiss();
						break;
	
					default:
						break;
					}
				}
			};
		}
		
		if( closeListener == null ){
			closeListener = new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ct_btn_cloes:
						dismiss();
						break;
	
					default:
						break;
					}
				}
			};
		}
		
		btnCancel.setOnClickListener( closeListener );
		btnSetPerm.setOnClickListener( setListener );
		
		// Text made only of whitespace leaves the title and body as the layout inflated them.
		if( !content.trim().equals("") ) setText(content);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setText( String content ){
		// The title is always this fixed string, whatever content is passed in.
		txtTitle.setText( mContext.getString(R.string.text_setting_permission) );
		txtContent.setText(content);
	}

}
