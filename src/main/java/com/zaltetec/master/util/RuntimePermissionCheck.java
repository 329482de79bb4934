/*
 * Checks one runtime permission and reports the outcome either to a Handler or, through the system
 * prompt, to the Activity. A granted permission posts PERMISSION_GET_SUCCESS. A denied one the
 * user already refused posts PERMISSION_REQUEST, so the caller can explain and ask again.
 * Otherwise the system dialog is shown, and its answer goes to the Activity's permission result
 * callback under the chosen request code.
 */
package com.zaltetec.master.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissionCheck {
	public static void checkPermission(Context context, String permission, Handler handler){
		// Defaults to the camera code, so any permission not matched below, such as GET_ACCOUNTS,
		// reuses 100.
		int requestCode = PermConstant.REQ_PERMISSION_CAMERA;
		
		if(permission.equals(PermConstant.PERMISSION_CAMERA)){
			requestCode = PermConstant.REQ_PERMISSION_CAMERA;
		}else if(permission.equals(PermConstant.PERMISSION_READ_STORAGE)){
			requestCode = PermConstant.REQ_PERMISSION_READ_STORAGE;
		}else if(permission.equals(PermConstant.PERMISSION_WRITE_STORAGE)){
			requestCode = PermConstant.REQ_PERMISSION_WRITE_STORAGE;
		}else if(permission.equals(PermConstant.PERMISSION_LOCATION)){
			requestCode = PermConstant.REQ_PERMISSION_LOCATION;			
		}
		
		
		PrinLog.Debug("!!!checkcheck!!");
		
		
		//permission체크
		if(ContextCompat.checkSelfPermission(context, permission)
				!=PackageManager.PERMISSION_GRANTED){
			
			// The context is cast to Activity here and below, so callers must pass an Activity.
			if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)){
				//한번 거부시 재요청했을때 보여지는 정보(핸들러 메세지 전송)
				PrinLog.Debug("shouldShowRequestPermissionRationale!!: "+permission);
				Message msg = new Message();
				msg.what = PermConstant.PERMISSION_REQUEST;
				msg.arg1 = requestCode;
				// The permission name travels in obj so the handler knows which one to explain and
				// request again.
				msg.obj = permission;
				handler.sendMessage(msg);
			}else{
				PrinLog.Debug("hi!!!! else!!!!: "+permission);
				//최초퍼미션 요청시 requestPermission메소드를 호출하여 사용자에게 퍼미션동의를 받음
				ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
			}
		}else{
			PrinLog.Debug("permission get success: "+permission);
			// The success message carries only the request code in arg1 and no permission name.
			Message msg = new Message();
			msg.what = PermConstant.PERMISSION_GET_SUCCESS;
			msg.arg1 = requestCode;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Only reads the current grant state and never shows a prompt.
	 */
	public static boolean getIsAllowdPermission(Context context, String string){
		boolean retval = false;
		int chkval = ContextCompat.checkSelfPermission(context, string);
		
		// Any value other than PERMISSION_GRANTED counts as not allowed.
		if(chkval == PackageManager.PERMISSION_GRANTED){
			retval = true;
		}else{
			retval = false;
		}
		
		return retval;
	}
}
