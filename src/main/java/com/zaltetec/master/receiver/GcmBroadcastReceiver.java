/*
 * Receives GCM push messages, turns a coded payload into localized text, then opens a popup
 * activity and posts a system notification with that text. The "msg" extra is URL-decoded and
 * split on ";". The first field selects a type from "0" to "14", and for most types the second
 * field is inserted into the text. Per-type settings read from shared preferences can suppress a
 * type. Whether the app is in front decides which popup activity receives the text. Tapping the
 * notification opens Loading with the payload as it arrived.
 */
package com.zaltetec.master.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cknb.zaltetec.master.R;

import com.google.android.gms.gcm.GcmListenerService;
import com.zaltetec.master.Loading;
import com.zaltetec.master.service.Popup;
import com.zaltetec.master.service.Popuping;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class GcmBroadcastReceiver  extends GcmListenerService {
	/**
	 * A single fixed id means each new push replaces the previous notification instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * These flags are static, so all instances share them. This class only ever sets them to 1:
	 * push_icon2 for type "0", and push_icon for every type from "2" to "14". Type "1" sets
	 * neither flag.
	 */
	public static int push_icon = 0;
	public static int push_icon2 = 0;
	public String m_push_checked = "";
	public String m_push_image_checked = "";
	public String m_push_imagelike_checked = "";
	public String m_push_imagelink_checked = "";
	public String m_push_reply_checked = "";
	public String m_push_get_checked = "";
	public String m_push_subscribe_checked = "";
	public String m_push_imgsubscribe_checked = "";
	public String m_push_subscribenewcontents_checked = "";
	public String m_push_subscribenewimage_checked = "";
	public String m_push_subscribenewhash_checked = "";
	public String m_push_subscribeupdatahash_checked = "";
	
	/**
	 * Refers to the service itself, which serves as the context for system services and for
	 * building notifications.
	 */
	public Context mcontext = this;	
	/**
	 * Holds the type code of the current message and is passed to the popup as "TYPE".
	 */
	public String m_type = "";
	public String check_id = "";
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		PrinLog.Debug("onMessagereceived", data.toString());
		// Only the "msg" extra is used; any other keys in the bundle are only logged.
		String msg = data.getString("msg");
		sendNotification(msg);
	}
	
	private void sendNotification(String msg) {
		
		NotificationManager mNotificationManager = (NotificationManager) mcontext.getSystemService( NOTIFICATION_SERVICE );
		Intent intent = new Intent(mcontext, Loading.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra is set before decoding, so Loading receives the payload still URL-encoded and
		// with all of its fields.
		intent.putExtra("msg", msg);
		
		// load the stored push notification settings
		check_id = Tservice.getSharePrefrerenceStringData(this, "id");
		m_push_checked = Tservice.getSharePrefrerenceStringData(this, "pushall");
		m_push_image_checked = Tservice.getSharePrefrerenceStringData(this, "pushimage");
		m_push_imagelike_checked = Tservice.getSharePrefrerenceStringData(this, "pushimagelike");
		m_push_imagelink_checked = Tservice.getSharePrefrerenceStringData(this, "pushimagelink");
		m_push_reply_checked = Tservice.getSharePrefrerenceStringData(this, "pushreply");
		m_push_get_checked = Tservice.getSharePrefrerenceStringData(this, "pushget");
		m_push_subscribe_checked = Tservice.getSharePrefrerenceStringData(this, "pushsubscribe");
		m_push_imgsubscribe_checked = Tservice.getSharePrefrerenceStringData(this, "pushsubscribeimage");
		m_push_subscribenewcontents_checked = Tservice.getSharePrefrerenceStringData(this, "pushsubscribenewcontents");
		m_push_subscribenewimage_checked = Tservice.getSharePrefrerenceStringData(this, "pushsubscribenewimage");
		m_push_subscribenewhash_checked = Tservice.getSharePrefrerenceStringData(this, "pushsubscribenewhash");
		m_push_subscribeupdatahash_checked = Tservice.getSharePrefrerenceStringData(this, "pushsubscribeupdatahash");
		
		try 
		{
			// Turns "+" into a space and %XX sequences into UTF-8 characters; for example,
			// "2%3Babc" becomes "2;abc".
			msg = URLDecoder.decode(msg, "UTF-8");
			PrinLog.Debug(msg);
		} catch (UnsupportedEncodingException e) {
			PrinLog.Debug("error","GcmIntentService_sendNotification_error :: "+e);
			e.printStackTrace();
		}
		
		String[] array = null;
		try{
			// For example, "2;abc" splits into {"2", "abc"}, so msg becomes "2" and array[1] is
			// "abc". A payload without ";" gives a one-element array holding the whole text.
			array = msg.split(";");
		}catch (Exception e) {
			PrinLog.Debug("error","GcmIntentService_sendNotification_error :: "+e);
			e.printStackTrace();
		}
		try {
			if(array.length > 0){
				msg = array[0];
			}
		}catch (Exception e) {
			PrinLog.Debug("error","GcmIntentService_sendNotification_error :: "+e);
			e.printStackTrace();
			msg = "";
		}
		
		try {
			if(msg.equals("0"))
			{
				m_type ="0";
				msg	= getResources().getString(R.string.text_main_push_newnotice); 
				push_icon2 = 1;
			}
			else if(msg.equals("1"))
			{
				m_type ="1";
				msg	= getResources().getString(R.string.text_push_latestupdate); 
			}
			else if(msg.equals("2"))
			{
				// Only a stored value of exactly "NO" suppresses a type; any other value lets it
				// through. Types "0", "1", "7" and "8" are not tied to any setting.
				if("NO".equals(m_push_reply_checked)){
					return;
				}
				m_type ="2";
				// The text is a prefix, then the second field, then a suffix; "2;abc" gives reply1
				// + "abc" + reply2. If the payload is just "2", reading array[1] throws and the
				// catch below empties msg.
				msg	= getResources().getString(R.string.text_main_push_reply1) + array[1]+getResources().getString(R.string.text_main_push_reply2); 
				push_icon = 1;
			}
			else if(msg.equals("3"))
			{
				if("NO".equals(m_push_get_checked)){
					return;
				}
				m_type ="3";
				msg	= getResources().getString(R.string.text_main_push_replylike1) + array[1]+getResources().getString(R.string.text_main_push_replylike2); 
				push_icon = 1;
			}
			else if(msg.equals("4"))
			{
				if("NO".equals(m_push_imagelink_checked)){
					return;
				}
				m_type ="4";
				msg	= getResources().getString(R.string.text_main_push_share1) + array[1]+getResources().getString(R.string.text_main_push_share2); 
				push_icon = 1;
			}
			else if(msg.equals("5"))
			{
				if("NO".equals(m_push_image_checked)){
					return;
				}
				m_type ="5";
				msg	= getResources().getString(R.string.text_push_regi_img1) + array[1] + getResources().getString(R.string.text_push_regi_img2);  
				push_icon = 1;
			}
			else if(msg.equals("6"))
			{
				if("NO".equals(m_push_imagelike_checked)){
					return;
				}
				m_type ="6";
				msg	= getResources().getString(R.string.text_main_push_imglike1) + array[1] + getResources().getString(R.string.text_main_push_imglike2);  
				push_icon = 1;
			}
			else if(msg.equals("7"))
			{
				m_type ="7";
				msg	= getResources().getString(R.string.text_main_push_levelupconfirm); 
				push_icon = 1;
			}
			else if(msg.equals("8"))
			{
				m_type ="8";
				msg	= getResources().getString(R.string.text_push_alarm_pubchage); 
				push_icon = 1;
			}
			else if(msg.equals("9"))
			{
				if("NO".equals(m_push_subscribe_checked)){
					return;
				}
				m_type ="9";
				// Types "9", "11" and "13" put the second field first and follow it with a single
				// suffix string.
				msg	= array[1] + getResources().getString(R.string.text_main_push_userfollow);  
				push_icon = 1;
			}
			else if(msg.equals("10"))
			{
				if("NO".equals(m_push_imgsubscribe_checked)){
					return;
				}
				m_type ="10";
				msg	= getResources().getString(R.string.text_main_push_imgfollow1) + array[1] + getResources().getString(R.string.text_main_push_imgfollow2);  
				push_icon = 1;
			}
			else if(msg.equals("11"))
			{
				if("NO".equals(m_push_subscribenewcontents_checked)){
					return;
				}
				m_type ="11";
				msg	= array[1] + getResources().getString(R.string.text_main_push_userfollowing);  
				push_icon = 1;
			}
			else if(msg.equals("12"))
			{
				if("NO".equals(m_push_subscribenewimage_checked)){
					return;
				}
				m_type ="12";
				// Types "12" and "14" ignore the second field, so a payload without it still shows
				// a message.
				msg	= getResources().getString(R.string.text_push_regi_linkimg);  
				push_icon = 1;
			}
			else if(msg.equals("13"))
			{
				if("NO".equals(m_push_subscribeupdatahash_checked)){
					return;
				}
				m_type ="13";
				msg	= array[1] + getResources().getString(R.string.text_main_push_hashfollow);  
				push_icon = 1;
			}
			else if(msg.equals("14"))
			{
				if("NO".equals(m_push_subscribenewhash_checked)){
					return;
				}
				m_type ="14";
				msg	= getResources().getString(R.string.text_main_push_hashfollowing);  
				push_icon = 1;
			}			
			else msg = "";
		} catch (Exception e) {
			// Reached when building the text fails, for example when a type needs a second field
			// that is missing. Like an unknown code, this leaves msg empty.
			msg = "";
		}
		
		// An empty msg covers suppressed, unknown and malformed payloads, and none of them produce
		// a popup or a notification.
		if(!msg.equals("")){
			
			String className = "";
			boolean isTopActivity = false;
			ActivityManager mActMng = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// A closed app has no task, which counts as not in front.
			List<ActivityManager.RunningTaskInfo> l_tasks = mActMng.getRunningTasks(10);
			// The task list is ordered most recent first and holds at most ten entries, so index 0
			// is the task currently in front.
			if(!l_tasks.isEmpty()){
				ComponentName _cnTop = l_tasks.get(0).topActivity;
				className = _cnTop.getClassName();
			}
			// From Android 5 the list holds only this app's own tasks, in front or not, so the
			// app's process must be in the foreground too.
			List<ActivityManager.RunningAppProcessInfo> l_processes = mActMng.getRunningAppProcesses();
			// A null process list counts as no processes, which leaves the class name found above
			// unchanged.
			for(int i = 0; l_processes != null && i < l_processes.size(); i++){
				if(l_processes.get(i).pid == android.os.Process.myPid()
						&& l_processes.get(i).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
					className = "";
				}
			}
			
			
			// A class name containing the app's Java package means the app is in front, so
			// Popuping is used; otherwise Popup.
			if(className.contains("com.zaltetec.master")){
				isTopActivity = true;
			}else{
				isTopActivity = false;
			}
			
			if(isTopActivity) {
				// FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, starts
				// this activity. CLEAR_TOP brings an existing instance forward by closing any
				// activities above it in its task.
				Intent run_popup = new Intent(getBaseContext(), Popuping.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				run_popup.putExtra("MSG", msg);//날라오는 푸시 얻음
				run_popup.putExtra("TYPE", m_type);//푸시가 어떤 큰 카테고리인지 농음
				startActivity(run_popup);	
			}else{
				Intent run_popup = new Intent(getBaseContext(), Popup.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				run_popup.putExtra("MSG", msg);//날라오는 푸시 얻음
				run_popup.putExtra("TYPE", m_type);//푸시가 어떤 큰 카테고리인지 농음
				getBaseContext().startActivity(run_popup);
				
			}
				
			
			
			//sdk 버전 호환 처리
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {//LOLLIPOP_MR1 = SDK 22
				// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent and
				// replaces its extras, so a tap opens Loading with the newest payload.
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
														.setSmallIcon(R.drawable.icon)
														.setContentTitle("SelvoNor")
														.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
														.setContentText(msg)
														.setAutoCancel(true)
														.setDefaults(Notification.DEFAULT_SOUND)
														.setVibrate(new long[] { 0, 500 });

				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
			} else {
				//sdk 버전 호환 처리
				int icon = R.drawable.push_icon;
				// The large icon is decoded into a bitmap each time a notification is built.
				int largeIcon = R.drawable.icon;
	
				PendingIntent contentIntent = PendingIntent.getActivity(mcontext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mcontext);
				Notification n = mBuilder.setTicker("Selvonor")
										.setSmallIcon(icon)
										.setContentTitle("SelvoNor")
										.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
										.setContentText(msg).setAutoCancel(true)
										.setContentIntent(contentIntent)
										.setLargeIcon(BitmapFactory.decodeResource(mcontext.getResources(), largeIcon))
										.setDefaults(Notification.DEFAULT_SOUND)
										.setVibrate(new long[] { 0, 500 }).build();
	
				mNotificationManager.notify(NOTIFICATION_ID, n);
			}			
		}
	}
}
