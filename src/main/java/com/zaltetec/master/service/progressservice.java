/*
 * Keeps one shared wait ProgressDialog in a static field. startprogress shows it only when none is
 * held, and stoptprogress dismisses and clears it, so repeated starts before a stop show only one.
 */
package com.zaltetec.master.service;

import android.app.ProgressDialog;
import android.content.Context;

import cknb.zaltetec.master.R;

public class progressservice {
	/**
	* 다이얼로그
	*/
	public static ProgressDialog mProgress = null;
	
	public static void startprogress(Context activity){
		if (mProgress == null) {
			mProgress = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.text_popup_waitamoment));
		}
	}
	
	public static void stoptprogress(){		
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
}
