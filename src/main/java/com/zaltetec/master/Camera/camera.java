/*
 * Scan screen that decodes each camera preview frame as a QR code with ZXing. On success it stores
 * the text, a grayscale thumbnail and the frame size in StaticData, then starts OtherQR_Result for
 * a result. From then until onActivityResult, m_showing blocks further decoding, so one code opens
 * one result screen. The preview callback is attached in surfaceChanged once ScanSurfaceView has a
 * camera. onPause records the time and starts EmptyService. onResume stops the service and
 * restarts from Loading if more than g_delayTime seconds have passed.
 */
package com.zaltetec.master.Camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaltetec.master.Loading;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.util.PermConstant;
import com.zaltetec.master.util.PrinLog;
import com.zaltetec.master.util.RuntimePermissionCheck;
import com.zaltetec.master.utillity.ConvertData;

import data.CommonData;

/**
 * 스캔 화면: 카메라 미리보기 프레임에서 QR 코드를 찾아 OtherQR_Result 로 넘긴다.
 */
public class camera extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	// 화면 크기 (미리보기 크기 선택에 사용)
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Request code that onActivityResult matches before clearing m_showing.
	 */
	static final int REQ_RESULT = 1;

	ScanSurfaceView m_preview = null;
	RelativeLayout m_backBtn = null;
	// 결과 화면이 떠 있는 동안에는 인식하지 않는다
	boolean m_showing = false;
	/**
	 * A single reader is reused for every frame and reset after each attempt.
	 */
	QRCodeReader m_reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();

		DisplayMetrics l_metrics = getResources().getDisplayMetrics();
		screenWidth = l_metrics.widthPixels;
		screenHeight = l_metrics.heightPixels;

		setContentView(R.layout.camera);
		m_preview = (ScanSurfaceView)findViewById(R.id.camera_preview);
		m_preview.getHolder().addCallback(this);

		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});

		// The outcome arrives in m_permHandler, either as a request to ask the user or as success.
		RuntimePermissionCheck.checkPermission(this, PermConstant.PERMISSION_CAMERA, m_permHandler);
	}

	// 권한 확인 결과
	Handler m_permHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == PermConstant.PERMISSION_REQUEST){
				// msg.obj carries the permission name and msg.arg1 the request code.
				// onRequestPermissionsResult later compares that request code with
				// REQ_PERMISSION_CAMERA.
				ActivityCompat.requestPermissions(camera.this, new String[]{(String)msg.obj}, msg.arg1);
			}else if(msg.what == PermConstant.PERMISSION_GET_SUCCESS){
				PrinLog.Debug("camera", "permission ok");
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 권한을 받으면 카메라를 다시 연다
		if(requestCode == PermConstant.REQ_PERMISSION_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
			// Rebuilds the activity so onCreate and the preview surface run again now that camera
			// access is granted.
			recreate();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// ScanSurfaceView owns the camera. While the camera is null, no callback is set and
		// onPreviewFrame never runs.
		if(m_preview.m_camera != null){
			m_preview.m_camera.setPreviewCallback(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames are dropped while a result screen is open or while the view reports the camera
		// unusable.
		if(m_showing || !m_preview.g_cameraAble){
			return;
		}
		Camera.Size l_size = cam.getParameters().getPreviewSize();
		try {
			// Treats the first width×height bytes of the preview data as the luminance plane. For
			// example, a 1280×720 frame uses the first 921,600 bytes and ignores the colour data
			// after them.
			PlanarYUVLuminanceSource l_source = new PlanarYUVLuminanceSource(data, l_size.width, l_size.height,
					0, 0, l_size.width, l_size.height, false);
			// decode throws when no code is found. The catch swallows that, so the next frame is
			// simply tried.
			Result l_result = m_reader.decode(new BinaryBitmap(new HybridBinarizer(l_source)));

			// 프레임의 흑백 축소 이미지
			Bitmap l_bitmap = Bitmap.createBitmap(l_source.renderThumbnail(), l_source.getThumbnailWidth(),
					l_source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);

			// These fields are set only after a successful decode, so OtherQR_Result reads values
			// from this scan.
			StaticData.result = l_result.getText();
			StaticData.image = ConvertData.convertbitmapToByteArray(l_bitmap);
			StaticData.width = l_size.width;
			StaticData.height = l_size.height;

			// Set before the result screen starts, so frames that arrive in the meantime return
			// early.
			m_showing = true;
			Intent intent = new Intent(this, OtherQR_Result.class);
			startActivityForResult(intent, REQ_RESULT);
		} catch (Exception e) {
			// 코드가 없는 프레임
		} finally {
			// Runs on both success and failure, so reader state never carries into the next frame.
			m_reader.reset();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQ_RESULT){
			m_showing = false;
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);
		CommonData.g_endTime = System.currentTimeMillis();
		// Seconds since the last onPause, using integer division. Only when this screen's own
		// onPause set g_cameraPage, a value above g_delayTime restarts the app through Loading and
		// closes this screen.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime)/1000;
		if(CommonData.g_cameraPage){
			CommonData.g_cameraPage = false;
			if(l_delayTime > CommonData.g_delayTime){
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
			}
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Records this screen and the leave time for the check in onResume.
		CommonData.g_activity = this;
		CommonData.g_cameraPage = true;
		CommonData.g_startTime = System.currentTimeMillis();
		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
	}
}
