/*
 * Debug logging helpers that write at error level under a fixed tag prefix, gated either by a flag
 * passed in or, for the short overloads, by DBG.
 */
package com.zaltetec.master.util;

import android.util.Log;

public class PrinLog {

	static String TAG = "CKNB_DBG_";
	/**
	 * False, so every overload without a dbg argument logs nothing.
	 */
	static boolean DBG = false;
	
	public static void Debug(boolean dbg,String tag, String msg){
		if(dbg){
			Log.e(TAG+tag, msg);
		}
	}
	
	public static void Debug(boolean dbg,String tag, int msg) {
		if(dbg){
			String smsg = Integer.toString(msg);
			Log.e(TAG+tag, smsg);
		}
	}
	
	public static void Debug(boolean dbg,String tag, String[] msg,int i) {
		if(dbg){
			String b;
			Log.e(TAG+tag, "string[] ready");
			
			// An index past the end falls back to the first element: with length 2 and i 5, msg[0]
			// is logged.
			if(msg.length <= i){
				b = msg[0];
			}else{
				b = msg[i];
			}
			Log.e(TAG+tag, "string[]");
			Log.e(TAG+tag, b);
		}
	}
	
	public static void Debug(String tag, String msg) {
		Debug(DBG,tag,msg);
	}
	
	public static void Debug(String tag, int msg) {
		Debug(DBG,tag,msg);
	}
	
	public static void Debug(String msg) {
		Debug(DBG,"",msg);
	}
	
	public static void Debug(String tag, String[] msg,int i) {
		Debug(DBG,tag,msg,i);
	}
}
