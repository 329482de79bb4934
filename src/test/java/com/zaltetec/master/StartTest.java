/*
 * Tests the first start. Loading starts Main and then the terms screen, an alert activity, and
 * finishes. The terms screen's agree, cancel and link buttons decide what is stored under first
 * and GPS and which pages open. startTerms repeats that first step for each test and checks the
 * start order through RunApp.open, which takes the latest started screen first.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Activity startTerms() throws Exception {
		Activity loading = Robolectric.buildActivity(Loading.class).setup().get();
		// open takes the terms screen because it was started last; Main is the Intent left behind
		// it.
		Activity terms = RunApp.open(loading);
		assertTrue(terms instanceof alert);
		assertEquals(Main.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
		return terms;
	}

	@Test
	public void firstStartShowsTermsOverMainAndAgreeingIsRemembered() throws Exception {
		Activity terms = startTerms();
		terms.findViewById(R.id.alert_agree).performClick();
		assertTrue(terms.isFinishing());
		assertEquals("YES", Tservice.getSharePrefrerenceStringData(context, "first"));
		assertEquals("YES", Tservice.getSharePrefrerenceStringData(context, "GPS"));

		// After agreeing, Loading starts only Main; the null shows that no terms screen is queued
		// behind it.
		Activity loading = Robolectric.buildActivity(Loading.class).setup().get();
		assertEquals(Main.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void agreeingWithTheBoxUntickedShowsTheAlertAndStoresNothing() throws Exception {
		Activity terms = startTerms();
		// Clicking the box once unticks it, so the agree click below meets an unticked box.
		terms.findViewById(R.id.alert_checkd).performClick();
		terms.findViewById(R.id.alert_agree).performClick();
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text);
		// Agreeing with the box unticked raises the check alert and leaves both keys unwritten.
		assertEquals(context.getString(R.string.text_alert_check), text.getText().toString());
		assertEquals("", Tservice.getSharePrefrerenceStringData(context, "first"));
		assertEquals("", Tservice.getSharePrefrerenceStringData(context, "GPS"));
	}

	@Test
	public void cancelStoresNoLocation() throws Exception {
		Activity terms = startTerms();
		terms.findViewById(R.id.alert_cancel).performClick();
		assertTrue(terms.isFinishing());
		// Cancel still writes NO for GPS but leaves first unset.
		assertEquals("NO", Tservice.getSharePrefrerenceStringData(context, "GPS"));
		assertEquals("", Tservice.getSharePrefrerenceStringData(context, "first"));
	}

	@Test
	public void termsLinksOpenThePagesOfTheResourceLanguage() throws Exception {
		Activity terms = startTerms();
		String[] pages = {"/selvonor1_2.jsp", "/selvonor3_2.jsp"};
		int[] links = {R.id.alert_click1, R.id.alert_click2};
		for (int i = 0; i < 2; i++) {
			terms.findViewById(links[i]).performClick();
			Intent intent = shadowOf(terms).peekNextStartedActivity();
			// The link passes the page path on Loading.app_url under urldata; the web screen's
			// last loaded url is then compared with localhost:8090 and the same path.
			assertEquals(Loading.app_url + pages[i], intent.getStringExtra("urldata"));
			Activity web = RunApp.open(terms);
			assertTrue(web instanceof AlertWeb);
			WebView view = (WebView) web.findViewById(R.id.alertweb_webview);
			assertEquals("http://localhost:8090" + pages[i], shadowOf(view).getLastLoadedUrl());
			// Back must finish the web screen before the next link is tried.
			web.findViewById(R.id.backBtn).performClick();
			assertTrue(web.isFinishing());
		}
	}
}
