/*
 * Tests the settings screen against a local AppServer that each test starts on a free port, with
 * Loading.app_url pointed at it. The tests cover the installed and latest version texts, the
 * notice page url, the network alert when the server is down, the indexing count shown only to the
 * trainer, and the restart through Loading after a long pause. openFromMain opens the screen from
 * Main and waits until the version lookup has filled its text, so the assertions see the server's
 * answer.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;

import data.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, which port() then reports; latestVersion is
		// the newest version the server answers with.
		server = AppServer.start(0);
		server.latestVersion = "2.3";
		Loading.app_url = "http://localhost:" + server.port();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Activity openFromMain() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_setting).performClick();
		Activity setting = RunApp.open(main);
		TextView newver = (TextView) setting.findViewById(R.id.text_newver);
		RunApp.waitFor(() -> newver.getText().length() > 0);
		return setting;
	}

	@Test
	public void showsInstalledAndLatestVersionAndTheNoticePage() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The installed versionName is set through the shadow package manager, so the screen's own
		// version text can be checked against 4.5.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "4.5";
		Robolectric.buildActivity(Loading.class).setup();
		// app_url is set again after Loading has run, so the screen calls this test's server
		// whatever Loading stored there.
		Loading.app_url = "http://localhost:" + server.port();
		Activity setting = openFromMain();
		assertEquals("4.5", ((TextView) setting.findViewById(R.id.text_myver)).getText().toString());
		assertEquals("2.3", ((TextView) setting.findViewById(R.id.text_newver)).getText().toString());
		WebView notice = (WebView) setting.findViewById(R.id.webWebnotic);
		assertEquals(Loading.app_url + "/notice.mobile?page=1", shadowOf(notice).getLastLoadedUrl());
		// With no trainer id saved, the indexing button stays GONE.
		assertEquals(View.GONE, setting.findViewById(R.id.img_Btn_train).getVisibility());
	}

	@Test
	public void serverDownShowsTheNetworkAlert() throws Exception {
		// Stopping the server first makes the screen's version request fail, which is what raises
		// the alert.
		server.stop();
		Activity setting = Robolectric.buildActivity(Setting.class).setup().get();
		RunApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text) != null);
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text);
		assertEquals(setting.getString(R.string.text_popup_network_error), text.getText().toString());
		// A fresh server puts a running one back in the field for the @After hook to stop.
		server = AppServer.start(0);
	}

	@Test
	public void indexingShowsTheServersCountForTheTrainerOnly() throws Exception {
		Tservice.saveSharePrefrerenceStringData(RuntimeEnvironment.getApplication(), "id", "trainer@company.example");
		// One empty upload record makes the server's count 1, the number the result alert must
		// show.
		server.uploads.add(new HashMap<>());
		Activity setting = openFromMain();
		View train = setting.findViewById(R.id.img_Btn_train);
		assertEquals(View.VISIBLE, train.getVisibility());
		train.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button runs the indexing; the wait ends when a new alert has replaced the
		// confirm.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		RunApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertEquals("1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void resumingAfterMoreThan300SecondsRestartsThroughLoading() throws Exception {
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		controller.pause();
		controller.resume();
		// A pause followed at once by a resume keeps the screen open.
		assertTrue(!controller.get().isFinishing());
		controller.pause();
		// Moving the shared start time back 301 seconds makes the next resume see more than 300
		// seconds gone, so the screen finishes and starts Loading.
		CommonData.g_startTime -= 301 * 1000;
		controller.resume();
		assertTrue(controller.get().isFinishing());
		assertEquals(Loading.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
