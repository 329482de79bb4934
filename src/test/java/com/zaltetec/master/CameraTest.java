/*
 * Robolectric tests for scanning codes and storing them. A back camera is registered before each
 * test. startScanning opens the scan screen from Main and fires its surface callbacks by hand, and
 * showFrame feeds the preview callback a synthetic NV21 frame that may hold a QR code. classify
 * skips the camera by setting StaticData and running OtherQR_Result directly. Stored rows are read
 * back from ht_datainfo through DBHelper, and HistoryTest reuses classify and rows to seed and
 * count records.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import cknb.zaltetec.master.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltetec.master.Camera.OtherQR_Result;
import com.zaltetec.master.Camera.ScanSurfaceView;
import com.zaltetec.master.Camera.StaticData;
import com.zaltetec.master.Popup.PermissionPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * Camera 0 is registered as back-facing with orientation 90, so the scan screen has a camera
	 * to open.
	 */
	@Before
	public void addCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	/** Opens the scan screen from Main and runs its preview surface. */
	static ScanSurfaceView startScanning(Activity main) throws Exception {
		main.findViewById(R.id.main_scan).performClick();
		Activity scan = RunApp.open(main);
		ScanSurfaceView view = (ScanSurfaceView) scan.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// The callbacks are copied to an array first, so the loop does not walk the holder's live
		// list while they run. Created comes before changed, with a 480x800 surface, in the order
		// a real surface reports them.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 800);
		}
		// Runs anything the callbacks posted to the main looper before the view is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** An NV21 preview frame of the camera's preview size, showing the text as a QR code (null: no code). */
	static void showFrame(ScanSurfaceView view, String text) throws Exception {
		Camera.Size size = view.m_camera.getParameters().getPreviewSize();
		// NV21 is a full luma plane followed by half as many interleaved chroma bytes, so a
		// 640x480 preview needs 640*480*3/2 = 460,800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luma 255 makes the frame white and chroma 128 is neutral, so a frame without text holds
		// no code.
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		if (text != null) {
			// The code is drawn as a square in the top-left corner, with its side equal to the
			// shorter preview edge, by setting the luma of dark modules to 0.
			int side = Math.min(size.width, size.height);
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						frame[y * size.width + x] = 0;
					}
				}
			}
		}
		shadowOf(view.m_camera).invokePreviewCallback(frame);
	}

	static int rows() {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id FROM ht_datainfo", null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void aFrameWithACodeOpensTheResultWhichStoresTheScan() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		ScanSurfaceView view = startScanning(main);
		Activity scan = (Activity) view.getContext();

		// A blank frame must start nothing. The first decoded code then opens OtherQR_Result and
		// fills StaticData, and a later code starts nothing more.
		showFrame(view, null);
		assertNull(shadowOf(scan).peekNextStartedActivity());

		showFrame(view, "MECARD:N:Kim;TEL:0101234;EMAIL:kim@mail.example;;");
		Intent intent = shadowOf(scan).getNextStartedActivity();
		assertEquals(OtherQR_Result.class.getName(), intent.getComponent().getClassName());
		assertEquals("MECARD:N:Kim;TEL:0101234;EMAIL:kim@mail.example;;", StaticData.result);
		assertNotNull(BitmapFactory.decodeByteArray(StaticData.image, 0, StaticData.image.length));
		showFrame(view, "http://www.example.com/again");
		assertNull(shadowOf(scan).peekNextStartedActivity());

		// Destroying the surface releases the camera, and creating it again reopens it.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceDestroyed(holder);
		}
		assertNull(view.m_camera);
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		assertNotNull(view.m_camera);

		// Running the result screen with the scan's intent stores exactly one row: type 1, with
		// the contact fields joined by ' ;'.
		Robolectric.buildActivity(OtherQR_Result.class, intent).setup();
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT type, info, image, width, height FROM ht_datainfo", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(0));
		assertEquals("Kim ; ; ;0101234 ; ;kim@mail.example ; ; ; ;", cursor.getString(1));
		byte[] image = cursor.getBlob(2);
		assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
		assertEquals(StaticData.width, cursor.getInt(3));
		cursor.close();
	}

	/** Stores a scan of the text through OtherQR_Result and returns its row's type and info. */
	static Object[] classify(String text) {
		// Only the text matters here; the image is set to an empty array.
		StaticData.result = text;
		StaticData.image = new byte[0];
		Robolectric.buildActivity(OtherQR_Result.class).setup();
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The newest row has the highest id.
		Cursor cursor = db.rawQuery("SELECT type, info FROM ht_datainfo ORDER BY id DESC LIMIT 1", null);
		cursor.moveToFirst();
		Object[] row = {cursor.getInt(0), cursor.getString(1)};
		cursor.close();
		return row;
	}

	@Test
	public void resultClassifiesTheScannedText() {
		// Expected type codes are 1 contact, 2 email, 3 location, 4 phone, 5 SMS, 6 URL and 7
		// plain text. Scheme prefixes are dropped, and an SMS body follows the number after ' ;'.
		// An smsto scan with no body still ends in ' ;', and an upper-case HTTP address is kept as
		// written. A vCard gives the same info as the MECARD scan above.
		assertEquals(Arrays.asList(6, "http://www.example.com"), Arrays.asList(classify("http://www.example.com")));
		assertEquals(Arrays.asList(4, "0101234567"), Arrays.asList(classify("tel:0101234567")));
		assertEquals(Arrays.asList(2, "kim@mail.example"), Arrays.asList(classify("mailto:kim@mail.example")));
		assertEquals(Arrays.asList(5, "0101234 ;hello"), Arrays.asList(classify("sms:0101234:hello")));
		assertEquals(Arrays.asList(3, "37.5,127.0"), Arrays.asList(classify("geo:37.5,127.0")));
		assertEquals(Arrays.asList(7, "just some words"), Arrays.asList(classify("just some words")));
		assertEquals(Arrays.asList(1, "Kim ; ; ;0101234 ; ;kim@mail.example ; ; ; ;"), Arrays.asList(classify(
				"BEGIN:VCARD\nVERSION:3.0\nN:Kim;Minsu\nTEL:0101234\nEMAIL:kim@mail.example\nEND:VCARD")));
		assertEquals(Arrays.asList(5, "0101234 ;"), Arrays.asList(classify("smsto:0101234")));
		assertEquals(Arrays.asList(6, "HTTP://WWW.EXAMPLE.COM/A"), Arrays.asList(classify("HTTP://WWW.EXAMPLE.COM/A")));
	}

	@Test
	public void smsLinksOnTheResultPageOpenTheMessageScreen() {
		StaticData.result = "http://www.example.com";
		Activity result = Robolectric.buildActivity(OtherQR_Result.class).setup().get();
		WebView page = (WebView) result.findViewById(R.id.webView01);
		// Only the WebViewClient is exercised. An smsto link starts a message intent whose data
		// keeps just the number and whose sms_body holds everything after the second colon, colons
		// included.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "smsto:0101234");
		assertEquals("smsto:0101234", shadowOf(result).getNextStartedActivity().getDataString());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "smsto:0101234:see you at 10:30");
		Intent sms = shadowOf(result).getNextStartedActivity();
		assertEquals("smsto:0101234", sms.getDataString());
		assertEquals("see you at 10:30", sms.getStringExtra("sms_body"));
	}

	@Test
	public void resultKeepsAtMost31Rows() {
		// Thirty-one rows fill the store; the 32nd insert drops the oldest, text number 0, and
		// leaves the count at 31.
		for (int i = 0; i < 31; i++) {
			classify("text number " + i);
		}
		assertEquals(31, rows());
		classify("one more text");
		assertEquals(31, rows());
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT info FROM ht_datainfo WHERE info = 'text number 0'", null);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}

	@Test
	public void refusedCameraShowsThePermissionPopupAgainAfterItIsClosed() throws Exception {
		// Without a CAMERA grant no camera opens and a PermissionPopup shows. After it is closed,
		// five seconds of looper time bring up a new popup instance.
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		ScanSurfaceView view = startScanning(main);
		assertNull(view.m_camera);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof PermissionPopup);
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.ct_btn_cloes).performClick();
		assertFalse(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != popup && again instanceof PermissionPopup && again.isShowing());
	}
}
