/*
 * Builds the app's custom dialogs that stand in for JavaScript confirm prompts and plain notices,
 * answering each JsResult from its buttons. confirmstr handles ordinary confirms and, for a delete
 * message, closes the Main_webvew screen and refreshes User_info. confirmstrhash reads tagged
 * values out of the message, stores them in static fields here and on Main_webvew, and on OK
 * starts the hash action or a login alert. confirm2 is a one-button notice, also used as
 * confirmstrhash's fallback. The static fields are shared across calls, so a pending dialog sees
 * the latest call's values.
 */
package com.zaltetec.master.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Logininfo.User_info;
import com.zaltetec.master.Main_webvew;

public class confirm {
	/**
	 * Set on each confirmstr call and read when OK is clicked, not captured, so the most recent
	 * confirmstr call decides the branch.
	 */
	static boolean m_check = false;
	
	public static Intent m_intent = null;
	public static String mResult = "";
	public static String m_id = "";
	/**
	 * These three are filled by confirmstrhash from the HASHURL, HASHOPTION and LOG tags.
	 */
	public static String m_strurl = "";
	public static String m_option = "";
	public static String m_log = "";
	
	public static void confirmstr(Context view, String message, final JsResult result){
		
		 final Dialog dialog = new Dialog(view);	// Dialog 선언
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.custom_dialog);	//레이아웃 적용
		 dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT)); // 배경을 투명으로 만들기
		 dialog.setCanceledOnTouchOutside(false);
		 // Neither the back key nor an outside touch can close it, so the JsResult is settled only
		 // by one of the two buttons.
		 dialog.setCancelable(false);
		 
		 TextView ct_title = (TextView) dialog.findViewById(R.id.ct_title);	// 텍스트
		 TextView ct_cont = (TextView) dialog.findViewById(R.id.ct_text);	// 내용
		 
		 Button ct_closes = (Button) dialog.findViewById(R.id.ct_btn_cloes);
		 Button ct_ok = (Button) dialog.findViewById(R.id.ct_btn_ok);
		 
		 m_check = false;
		 // A prefix match against the localized delete text selects the delete path for the OK
		 // button.
		 boolean startsWithmessage = message.startsWith(view.getResources().getString(R.string.text_delete_message));
		 if(startsWithmessage)
		 {
			 m_check = true;
		 }

		 
		 ct_closes.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) {
				 // cancel makes the page's confirm() return false; confirm below makes it return
				 // true.
				 result.cancel();
				 dialog.dismiss();	// 지우지 않으면 창이 안닫힘 ㅠㅠ
			 }
		});
	 
		 ct_ok.setOnClickListener(new View.OnClickListener() 
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 // 확인 버튼눌렀을때 할 작업
				 if(m_check) 
				 {
					 result.confirm();
					 dialog.dismiss();
					 
					 // Closes the content page, and reloads my page when it is open.
					 Main_webvew aActivity = (Main_webvew) Main_webvew.AActivity;
					 User_info bActivity = (User_info) User_info.uiActivity;
					 // Requires Main_webvew.AActivity to be set; User_info's deleteurl runs only
					 // while that screen is still alive.
					 aActivity.finish();
					 System.gc();
					 if(bActivity != null && !bActivity.isFinishing()) bActivity.deleteurl();
					 
				 } 
				 else 
				 {
					 result.confirm();
					 dialog.dismiss();
				 }
			 
			 }
		 });
 
		 ct_title.setText(view.getResources().getString(R.string.text_common_alarm));
		 ct_cont.setText(message);
		 ct_closes.setText(view.getResources().getString(R.string.text_common_cancel));
		 ct_ok.setText(view.getResources().getString(R.string.text_common_confirm));
		 
		 dialog.show();
	}


	public static void confirm2(Context view, String message )
	{
		 final Dialog dialog = new Dialog(view);	// Dialog 선언
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.custom_dialog2);	//레이아웃 적용
		 // The back key still closes this dialog because setCancelable is not called, and there is
		 // no JsResult to answer.
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT)); // 배경을 투명으로 만들기
	 
		 TextView ct2_title = (TextView) dialog.findViewById(R.id.ct2_title);	// 텍스트
		 TextView ct2_cont = (TextView) dialog.findViewById(R.id.ct2_text);	// 내용
		 Button ct2_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes);
		 
		 ct2_closes.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 dialog.dismiss();	// 지우지 않으면 창이 안닫힘 ㅠㅠ
			 }
		  });
 
	 
		 ct2_title.setText(view.getResources().getString(R.string.text_common_alarm));
		 ct2_cont.setText(message);
		 ct2_closes.setText(view.getResources().getString(R.string.text_common_confirm));
		 
		 dialog.show();
	}

	
	public static void confirmstrhash(final Context view, String message, final JsResult result){
		
		 final Dialog dialog = new Dialog(view);	// Dialog 선언
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.custom_dialog);	//레이아웃 적용
		 dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT)); // 배경을 투명으로 만들기
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setCancelable(false);
		 
		 TextView ct_title = (TextView) dialog.findViewById(R.id.ct_title);	// 텍스트
		 TextView ct_cont = (TextView) dialog.findViewById(R.id.ct_text);	// 내용
		 
		 Button ct_closes = (Button) dialog.findViewById(R.id.ct_btn_cloes);
		 Button ct_ok = (Button) dialog.findViewById(R.id.ct_btn_ok);
		 
		 // Each value is the text between an opening and a closing tag; the offsets 12, 9 and 5
		 // are the lengths of <HASHOPTION>, <HASHURL> and <LOG>. For example, ...<LOG>1</LOG>
		 // gives m_log "1". The message must contain every tag pair, with each opening tag before
		 // its closing tag.
		 int temp = message.indexOf("<HASHOPTION>");
		 int temp2 = message.indexOf("</HASHOPTION>");
			 m_option = message.substring(temp+12, temp2);
			 // Mirrors the option and URL into Main_webvew's static fields for that activity to
			 // use.
			 Main_webvew.m_option = message.substring(temp+12, temp2);
			 	 
		 temp = message.indexOf("<HASHURL>");
		 temp2 = message.indexOf("</HASHURL>");
			 m_strurl = message.substring(temp+9, temp2);
			 Main_webvew.m_opurl = message.substring(temp+9, temp2);
			 
		 temp = message.indexOf("<LOG>");
		 temp2 = message.indexOf("</LOG>");
			 m_log = message.substring(temp+5, temp2);

		 ct_closes.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 result.cancel();
				 dialog.dismiss();	// 지우지 않으면 창이 안닫힘 ㅠㅠ
			 }
		});
	 
		 ct_ok.setOnClickListener(new View.OnClickListener() 
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 // A LOG value of "1" starts the hash action directly; any other value goes
				 // through the login alert.
				 if(m_log.equals("1"))
				 {
					 Main_webvew aActivity = (Main_webvew) Main_webvew.AActivity;
					 aActivity.startayanhash();
					 result.confirm();
					 dialog.dismiss();
					 
				 }
				 else
				 {
					 // 확인 버튼눌렀을때 할 작업
					try
					{
						 Main_webvew aActivity = (Main_webvew) Main_webvew.AActivity;
						 aActivity.loginalert();
						 result.confirm();
						 dialog.dismiss();
					}
					catch(Exception e2)
					{
						// Any exception from the login alert, including a null AActivity, falls
						// back to a plain login notice, and the JsResult is still confirmed.
						confirm2(view, view.getResources().getString(R.string.text_popup_login));
						 result.confirm();
						 dialog.dismiss();
					}
					 
				 }
			 
			 }
		 });
	 
		 ct_title.setText(view.getResources().getString(R.string.text_common_alarm));
		 // The dialog shows a fixed hash prompt instead of the raw tagged message.
		 ct_cont.setText(view.getResources().getString(R.string.text_content_pop_hash));
		 ct_cont.setGravity(Gravity.CENTER);
		 ct_closes.setText(view.getResources().getString(R.string.text_content_pop_hashview));
		 
		 // Option "0" labels OK as follow and "1" as unfollow; any other value keeps the layout's
		 // default label.
		 if(m_option.equals("0"))
		 {
			 ct_ok.setText(view.getResources().getString(R.string.text_content_pop_hashfollow));
		 }
		 else if(m_option.equals("1"))
		 {
		 ct_ok.setText(view.getResources().getString(R.string.text_content_pop_hashunfollow));
		 }
		 
		 dialog.show();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		PrinLog.Debug("eeeeeE", "eeeeeeeeee");
		return true;
	}
}
