/*
 * Shared constants for runtime permissions: the permission names that get checked, the request
 * codes paired with them, and the Handler message kinds that RuntimePermissionCheck sends back.
 */
package com.zaltetec.master.util;

public class PermConstant {
	public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
	public static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
	public static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
	/**
	 * Has no request code of its own, so checkPermission gives it the camera code, 100.
	 */
	public static final String PERMISSION_ACCOUT = "android.permission.GET_ACCOUNTS";
	
	public static final int REQ_PERMISSION_CAMERA = 100;
	public static final int REQ_PERMISSION_READ_STORAGE = 200;
	public static final int REQ_PERMISSION_WRITE_STORAGE = 300;
	public static final int REQ_PERMISSION_LOCATION = 400;
	
	public static final int PERMISSION_GET_SUCCESS = 1;
	public static final int PERMISSION_REQUEST = 2;
	
	
}
