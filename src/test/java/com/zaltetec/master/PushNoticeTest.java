/*
 * Robolectric tests for push notices: a message handed to GcmBroadcastReceiver's
 * onMessageReceived, the notification it posts, the popup activity it starts, and how those popups
 * behave. push URL-encodes the payload under msg and returns the next activity the application
 * started, or null when none was started. Which popup is chosen depends on the running tasks and
 * processes set on the shadow ActivityManager, through front or directly in the test. Whether a
 * type shows at all depends on its preference switch. The image popup test serves a small PNG from
 * a JDK HttpServer on a free port.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.sun.net.httpserver.HttpServer;
import com.zaltetec.master.receiver.GcmBroadcastReceiver;
import com.zaltetec.master.service.ImagePopup;
import com.zaltetec.master.service.Popup;
import com.zaltetec.master.service.Popuping;
import com.zaltetec.master.service.Tservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Hands the push host's message to the receiver service; returns the popup it started. */
	private Intent push(String payload) throws Exception {
		Bundle data = new Bundle();
		// Payloads take the form type;text, so 2;Kim is a type 2 reply notice whose text names the
		// replier.
		data.putString("msg", URLEncoder.encode(payload, "UTF-8"));
		Robolectric.buildService(GcmBroadcastReceiver.class).create().get().onMessageReceived("push-host", data);
		// getNextStartedActivity returns null when the message started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private Notification notice() {
		// Reads the notification posted under the receiver's NOTIFICATION_ID, or null if none was
		// posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID);
	}

	private void front(String className) {
		// Makes className the top activity of the only running task, which changes the popup the
		// receiver picks.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void aSwitchedOnTypeNotifiesAndOpensThePopupForWhereTheAppIs() throws Exception {
		// pushreply switches type 2 notices on.
		Tservice.saveSharePrefrerenceStringData(app, "pushreply", "YES");
		Intent closed = push("2;Kim");
		assertEquals(Popup.class.getName(), closed.getComponent().getClassName());
		// The text is built as reply1 + name + reply2 and used both as the popup's MSG and as the
		// notification text.
		String text = app.getString(R.string.text_main_push_reply1) + "Kim" + app.getString(R.string.text_main_push_reply2);
		assertEquals(text, closed.getStringExtra("MSG"));
		assertEquals("2", closed.getStringExtra("TYPE"));
		assertEquals(text, notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// With an app screen on top the in-app Popuping is used; with another app's screen on top,
		// Popup is used.
		front(Main.class.getName());
		assertEquals(Popuping.class.getName(), push("2;Lee").getComponent().getClassName());
		front("com.android.launcher.Home");
		assertEquals(Popup.class.getName(), push("2;Lee").getComponent().getClassName());
		front(Main.class.getName());
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		// Even with Main on top, a cached process importance counts as not in front, so Popup is
		// chosen.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		assertEquals(Popup.class.getName(), push("2;Lee").getComponent().getClassName());
	}

	@Test
	public void aSwitchedOffTypeShowsNothing() throws Exception {
		// With the switch off, no popup starts and no notification is posted.
		Tservice.saveSharePrefrerenceStringData(app, "pushreply", "NO");
		assertNull(push("2;Kim"));
		assertNull(notice());
	}

	@Test
	public void popupOpensTheAppOrClosesAndTheInAppPopupClosesItself() throws Exception {
		Intent intent = new Intent(app, Popup.class).putExtra("MSG", "Kim replied.").putExtra("TYPE", "2");
		Activity popup = Robolectric.buildActivity(Popup.class, intent).setup().get();
		// TYPE 2 sets the reply title.
		assertEquals(app.getString(R.string.text_push_repupdate), ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
		popup.findViewById(R.id.pop_btn_show).performClick();
		// Show opens the app through Loading and closes the popup; close only closes it.
		assertEquals(Loading.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());
		popup = Robolectric.buildActivity(Popup.class, intent).setup().get();
		popup.findViewById(R.id.pop_btn_cloes).performClick();
		assertTrue(popup.isFinishing());

		Activity inapp = Robolectric.buildActivity(Popuping.class, new Intent(app, Popuping.class).putExtra("MSG", "Hi").putExtra("TYPE", "0")).setup().get();
		// Popuping closes itself after a delay between 1.9 and 2.1 seconds of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(inapp.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(inapp.isFinishing());
	}

	@Test
	public void imagePopupShowsTheImageAtItsUrlAndStaysBlankWhenItFails() throws Exception {
		// A 4x4 PNG is encoded once and served for /push.png.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/push.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		try {
			String url = "http://localhost:" + images.getAddress().getPort();
			// The image loads off the main thread, so wait until the drawable is set.
			Activity shown = Robolectric.buildActivity(ImagePopup.class, new Intent(app, ImagePopup.class).putExtra("IURL", url + "/push.png")).setup().get();
			ImageView image = (ImageView) shown.findViewById(R.id.popupimage);
			RunApp.waitFor(() -> image.getDrawable() != null);
			assertNotNull(image.getDrawable());

			// No context handles /missing.png, so the JDK server answers 404 and the image should
			// stay empty.
			ImagePopup failed = Robolectric.buildActivity(ImagePopup.class, new Intent(app, ImagePopup.class).putExtra("IURL", url + "/missing.png")).setup().get();
			// Give the failed load time to finish, then run pending main-thread work before
			// checking.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(((ImageView) failed.findViewById(R.id.popupimage)).getDrawable());
			// Tapping the background closes the popup even without an image.
			failed.findViewById(R.id.backlay).performClick();
			assertTrue(failed.isFinishing());
		} finally {
			// Stopping with delay 0 frees the port whether or not the assertions passed.
			images.stop(0);
		}
	}
}
