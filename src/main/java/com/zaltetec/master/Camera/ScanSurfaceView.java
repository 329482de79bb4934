/*
 * Shows a live preview from camera 0 on a SurfaceView and manages that camera across the surface
 * lifecycle. surfaceCreated opens the camera, sets its display orientation and binds it to the
 * holder; on API 23 and above it first checks the CAMERA permission at runtime. surfaceChanged
 * picks preview and picture sizes, starts the preview, sets g_cameraAble and records zoom and
 * flash values, and surfaceDestroyed stops and releases the camera. Errors and a missing
 * permission become messages to mHandler, which shows toasts or a PermissionPopup and can
 * reschedule either one every popTime milliseconds.
 */
package com.zaltetec.master.Camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Popup.PermissionPopup;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.RuntimePermissionCheck;

import java.io.IOException;
import java.util.List;

public class ScanSurfaceView extends SurfaceView  implements SurfaceHolder.Callback{
	private SurfaceHolder m_holder = null;
	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed; it is null when
	 * opening failed or permission is missing, which each surface callback checks before use.
	 */
	public Camera m_camera = null;
	private Context m_context = null;
	/**
	 * Becomes true only in surfaceChanged, after startPreview and when permission holds (or on API
	 * 22 and below); it is cleared on destroy.
	 */
	public boolean g_cameraAble = false;
	PermissionPopup popup;
	private int m_Maxzoom=0;
	public int g_SizeWidth=0;
	public int g_SizeHeight=0;
	/**
	 * Static, so the value is shared by every instance of this view.
	 */
	static public int m_zoomlevel=0;
	/**
	 * Static flash mode read from the last configured camera; it is null when the camera reports
	 * no flash support.
	 */
	static public String currentlevel = null;

	public ScanSurfaceView(Context context) {
		super(context);
		// Install a SurfaceHolder.Callback so we get notified when the surface is created and destroyed
		g_cameraAble = false;
		m_context = context;
		m_holder = getHolder();
		m_holder.addCallback(this);
		// The legacy Camera preview needs the push-buffer type on old platform versions; newer
		// versions set it automatically and ignore this call.
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	}
	
	public ScanSurfaceView(Context context, AttributeSet attrs){
		super(context, attrs);
		g_cameraAble = false;
		m_context = context;
		m_holder = getHolder();
		m_holder.addCallback(this);
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public ScanSurfaceView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		g_cameraAble = false;
		m_context = context;
		m_holder = getHolder();
		m_holder.addCallback(this);
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		PrinLog.Debug("surfaceCreated!! khm");

		// Up to API 22 permissions are granted at install time, so the camera is opened without a
		// runtime check.
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				m_camera = Camera.open(0);
				setCameraDisplayOrientation((Activity)m_context,0,m_camera);
			} catch (RuntimeException e) {
				e.printStackTrace();

				String strErr = e.getMessage();
				// Appending this text makes the SHOW_TOAST handler repeat the toast every popTime
				// until surfaceDestroyed removes pending SHOW_TOAST messages.
				if(strErr.contains("Fail to connect to camera service")) {
					strErr += ". Please check the camera permission!";
				}

				Message msg = new Message();
				msg.what = SHOW_TOAST;
				msg.obj = strErr;
				mHandler.sendMessage(msg);

				g_cameraAble = false;
				m_camera = null;
			}
		}
		else {
			// From API 23 the permission must be granted at runtime; without it no open is
			// attempted, and the permission popup is requested instead.
			if(RuntimePermissionCheck.getIsAllowdPermission(getContext(), Manifest.permission.CAMERA)) {
				try {
					m_camera = Camera.open(0);
					setCameraDisplayOrientation((Activity)m_context,0,m_camera);
				} catch (RuntimeException e) {
					// The camera is in use by another app or its service is unavailable.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = SHOW_TOAST;
					msg.obj = String.valueOf(e.getMessage());
					mHandler.sendMessage(msg);
					m_camera = null;
				}
			}
			else {
				m_camera = null;
				mHandler.sendEmptyMessage(POPUP_CAMERA_PERM);
			}
		}

		// The preview must be bound to this holder before startPreview in surfaceChanged; if
		// binding fails, the callback is removed, so this view gets no further surface events.
		try {
			if (m_camera != null) {
				m_camera.setPreviewDisplay(m_holder);
			}
		} catch (IOException e) {
			getHolder().removeCallback(this);
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		PrinLog.Debug("surfaceChanged!!!! khm!!");
		if (m_camera != null) {
			Camera.Parameters parameters = m_camera
					.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			PrinLog.Debug("int","int width :: " + width);
			PrinLog.Debug("int","int Height :: " + height);
			
			Camera.Size previewSize = getBestPreviewSize();
			Camera.Size pictureSize = getBestPictureSize();

			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
						
			// NV21 is the default preview format of the legacy Camera API.
			parameters.setPreviewFormat(ImageFormat.NV21);
			m_camera.setParameters(parameters);
			m_camera.startPreview();
			
			// Permission is checked again because it can be revoked between surface creation and
			// this change.
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1)
				g_cameraAble = true;
			else {
				if(RuntimePermissionCheck.getIsAllowdPermission(m_context, Manifest.permission.CAMERA)) {
					g_cameraAble = true;
				}
				else {
					g_cameraAble = false;
				}
			}

			boolean zoom = parameters.isZoomSupported();
			PrinLog.Debug("zoom: "+zoom);
			if(zoom)
			{
				m_Maxzoom = parameters.getMaxZoom();
				// A fifth of the maximum zoom, truncated; for example, a getMaxZoom of 99 gives
				// 19.
				m_zoomlevel = (int)(m_Maxzoom/5.0);

			}
			currentlevel = parameters.getFlashMode();
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		PrinLog.Debug("surfaceDes khm!!");
		g_cameraAble = false;
		// Dropping pending toasts stops the repeating permission toast once the surface is gone.
		mHandler.removeMessages(SHOW_TOAST);

		// The callback stays, so the camera opens again when the surface is created on return.
		if (m_camera != null) {
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}

		// Dismisses any permission popup so it does not stay on screen after the preview ends.
		if(popup != null) {
			if(popup.isShowing())	popup.dismiss();
			popup = null;
		}
	}

	public static final int SHOW_TOAST	= 2;
	public static final int POPUP_CAMERA_PERM = 1;
	/**
	 * Delay in milliseconds before the permission popup or the permission toast is shown again.
	 */
	private final int popTime = 5000;

	/**
	 * Looks first for an exact screen match, comparing the long side to screenHeight and the short
	 * side to screenWidth, so a 1080x1920 screen matches 1920x1080; otherwise it uses the
	 * width-plus-height scan below, and it starts from the current preview size.
	 */
	private Camera.Size getBestPreviewSize() {
		Camera.Parameters param = m_camera.getParameters();
		Camera.Size preSize;
		Camera.Size bestSize = param.getPreviewSize();
		int dwidth = camera.screenWidth;
		int dheight = camera.screenHeight;
		List<Camera.Size> supportedPvformatList = param.getSupportedPreviewSizes();
		int supportWidth,supportHeight;
		int supportMinusDisplay=0;
		int displayMinusPreview=0;
		for(int i=0;i<supportedPvformatList.size();i++)
		{
			preSize = supportedPvformatList.get(i);

			// Normalises each size so that supportWidth is the longer side.
			if(preSize.width>preSize.height)
			{
				supportWidth=preSize.width;
				supportHeight=preSize.height;
			}
			else
			{
				supportWidth=preSize.height;
				supportHeight=preSize.width;
			}

			//best size is same size
			if(dheight==supportWidth&&dwidth==supportHeight)
			{
				bestSize = preSize;
				return bestSize;
			}
		}
		//찾는것이 없는경우
		supportMinusDisplay=0;
		// Compares width+height sums: for a 1080x1920 screen (sum 3000), entries 1280x720 (diff
		// 1000) then 1600x1200 (diff 200) yield 1600x1200, because the loop breaks at the first
		// entry closer than the first one.
		for(int i=0;i<supportedPvformatList.size();i++)
		{
			preSize = supportedPvformatList.get(i);
			//find smallest size
			displayMinusPreview = dwidth+dheight-(preSize.width+preSize.height);
			//set size
			if(supportMinusDisplay==0)
			{
				supportMinusDisplay = Math.abs(displayMinusPreview);
				bestSize=preSize;
			}
			else if(supportMinusDisplay > Math.abs(displayMinusPreview))
			{
				bestSize = preSize;
				break;
			}
		}
		return bestSize;
	}

	/**
	 * Runs the same two-pass search as getBestPreviewSize, over the supported picture sizes,
	 * starting from the current picture size.
	 */
	private Camera.Size getBestPictureSize() {
		Camera.Parameters param = m_camera.getParameters();
		Camera.Size preSize;
		Camera.Size bestSize = param.getPictureSize();
		int dwidth = camera.screenWidth;
		int dheight = camera.screenHeight;
		List<Camera.Size> supportedPicformatList = param.getSupportedPictureSizes();
		int supportWidth,supportHeight;
		int supportMinusDisplay=0;
		int displayMinusPreview=0;
		for(int i=0;i<supportedPicformatList.size();i++)
		{
			preSize = supportedPicformatList.get(i);

			if(preSize.width>preSize.height)
			{
				supportWidth=preSize.width;
				supportHeight=preSize.height;
			}
			else
			{
				supportWidth=preSize.height;
				supportHeight=preSize.width;
			}

			//best size is same size
			if(dheight==supportWidth&&dwidth==supportHeight)
			{
				bestSize = preSize;
				return bestSize;
			}
		}
		//찾는것이 없는경우
		supportMinusDisplay=0;
		for(int i=0;i<supportedPicformatList.size();i++)
		{
			preSize = supportedPicformatList.get(i);
			//find smallest size
			displayMinusPreview = dwidth+dheight-(preSize.width+preSize.height);
			//set size
			if(supportMinusDisplay==0)
			{
				supportMinusDisplay = Math.abs(displayMinusPreview);
				bestSize=preSize;
			}
			else if(supportMinusDisplay > Math.abs(displayMinusPreview))
			{
				bestSize = preSize;
				break;
			}
		}

		return bestSize;
	}

	/**
	 * Exposes mHandler so other code can post POPUP_CAMERA_PERM or SHOW_TOAST messages.
	 */
	public Handler getPopupHandler() {
		return mHandler;
	}

	/**
	 * Closing the popup schedules it to reappear after popTime, so the request repeats after each
	 * close.
	 */
	View.OnClickListener popupCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();
			mHandler.sendEmptyMessageDelayed(POPUP_CAMERA_PERM, popTime);
		}
	};

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case POPUP_CAMERA_PERM:
					// Any earlier popup is dismissed first, so at most one popup from this view is
					// showing.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
							PrinLog.Debug("popup dismiss");
						}
						popup = null;
					}

					PrinLog.Debug("popup new");
					// The chosen string depends on whether location permission is already held.
					String content;
					if(RuntimePermissionCheck.getIsAllowdPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION)) {
						content = m_context.getString(R.string.text_please_camera);
					}
					else {
						content = m_context.getString(R.string.text_please_camera_location);
					}
					popup = new PermissionPopup(m_context, popupCloseListener, content);
					popup.show();
					break;
				case SHOW_TOAST:
					String strToast = (String)msg.obj;
					Toast.makeText(m_context, strToast, Toast.LENGTH_SHORT).show();

					// The reposted copy keeps the same text, so the toast repeats every popTime
					// until the messages are removed.
					if(strToast.contains("Please check the camera permission!")) {
						Message newmsg = new Message();
						newmsg.what = SHOW_TOAST;
						newmsg.obj = strToast;
						mHandler.sendMessageDelayed(newmsg, popTime);
					}
					break;
			}
		}
	};

	/**
	 * Combines the sensor mounting angle with the display rotation. For the front camera, a sensor
	 * at 270 with the display at 90 gives (270+90)%360=0, then (360-0)%360=0, where the second
	 * step undoes the mirroring. For the back camera, a sensor at 90 with the display at 270 gives
	 * (90-270+360)%360=180.
	 */
	public static void setCameraDisplayOrientation(Activity activity,
												   int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		// Any other rotation value leaves degrees at 0.
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		PrinLog.Debug("camera ID : ",cameraId);
		PrinLog.Debug("camerainfo.facing : ",info.facing);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;

		} else {
			result = (info.orientation - degrees +360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

}
