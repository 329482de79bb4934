/*
 * Robolectric tests for the bundled ad SDK and decoder bindings. The first opens the ad view from
 * Main with a recording listener. It checks the URL the view loads and the callbacks heard, then
 * waits for the SDK's threads to end. The others check that a Service opens the view in a new task
 * and that each native decoder binding returns 0.
 */
package kr.co.dratenex.withmobsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;

import com.zaltetec.master.RunApp;
import com.zaltetec.master.service.EmptyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvonor.ndk.det.DetNDK;
import selvonor.ndk.det.ZaltetecNDK;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BundledLibrariesTest {

	@Test
	public void adViewLoadsTheInitPageWithTheManifestUidAndTellsTheListener() throws Exception {
		// Callbacks arrive from more than one thread, so the record is a thread-safe list.
		List<String> heard = new CopyOnWriteArrayList<>();
		Activity view = DrateNexExample.open(heard);
		assertTrue(view instanceof DrateNexView);
		// The expected init URL carries the publisher uid and DrateNexInformation.SDK_VERSION_CODE
		// as its ver value.
		assertEquals("http://event.adreward.example/proc/procAll.php?act=init&uid=dratenex-publisher-id-placeholder&ver="
				+ DrateNexInformation.SDK_VERSION_CODE,
				shadowOf(DrateNexExample.webView((ViewGroup) view.getWindow().getDecorView())).getLastLoadedUrl());
		RunApp.waitFor(() -> heard.size() > 1);
		// the new-ad check runs on its own thread, so either may be heard first
		assertTrue(heard.toString(), heard.contains("onAdStatus(0)"));
		// Only the error code is pinned; the message after it is left open.
		assertTrue(heard.toString(), heard.stream().anyMatch(h -> h.startsWith("onFailedAd(250, ")));
		// The name prefix also matches the package's other classes whose names begin with
		// DrateNex, such as DrateNexView. The wait lasts until no live thread is running any of
		// them, so SDK work does not leak into later tests.
		RunApp.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(DrateNex.class.getName())));
		// Repeats the check, so the test fails here if the wait ended without the condition
		// holding.
		assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(DrateNex.class.getName())));
	}

	@Test
	public void aServiceOpensTheAdViewInANewTask() {
		// A Service is not an Activity, which is the case the SDK must handle when opening its
		// view.
		Service service = Robolectric.setupService(EmptyService.class);
		new DrateNex().openDrateNex(service);
		Intent opened = shadowOf(service).getNextStartedActivity();
		assertEquals(DrateNexView.class.getName(), opened.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context such as a Service.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void decoderBindingsReachTheStandInLibraries() {
		// width*height*3/2 = 16*16*3/2 = 384 bytes, the size of a 16x16 YUV 4:2:0 camera frame.
		byte[] frame = new byte[16 * 16 * 3 / 2];
		// Each binding is called once with blank buffers and must return 0, which shows the native
		// methods link and answer.
		assertEquals(0, new DetNDK().NdkMat(frame, 16, 16, 0, 0, 16, 16, 0));
		assertEquals(0, new DetNDK().NdkDet(16, 16, 0, new byte[8]));
		assertEquals(0, new ZaltetecNDK().joyNdkMat(frame, 16, 16, 0, 0, 16, 16));
		assertEquals(0, new ZaltetecNDK().joyNdkDet(new byte[8]));
	}
}
