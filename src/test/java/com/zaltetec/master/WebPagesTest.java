/*
 * Robolectric tests of the app's web pages against an AppServer started in-process before each
 * test and stopped after it. Each test opens a screen from Main or builds Main_webvew directly,
 * then calls the screen's WebChromeClient with tagged alert or confirm messages, much as page
 * script would. It then checks the activity started, the toast or dialog shown, or the follows
 * AppServer recorded. Loading.app_url and the saved "id" preference are the shared state the
 * screens read, so both are set before a screen is built.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Logininfo.User_info;
import com.zaltetec.master.service.Tservice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * The application context, through which logIn writes the shared preference that the screens
	 * read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port; the actual one is read back through port().
		server = AppServer.start(0);
		// Loading.app_url is static, so it must point at this test's server before any screen
		// builds a URL from it.
		Loading.app_url = "http://localhost:" + server.port();
		// The member map is copied into a HashMap because routes such as /pwchange.mobile and
		// /askuploader.mobile put into it, and a singletonMap would reject that.
		server.members.put("kim@mail.example", new HashMap<>(Collections.singletonMap("password", "secret")));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void logIn() {
		// Writes only the "id" preference and sends nothing to the server; the follow page's URL
		// later carries this id as userid.
		Tservice.saveSharePrefrerenceStringData(context, "id", "kim@mail.example");
	}

	static JsResult jsResult() {
		// A JsResult whose receiver ignores the outcome, so the chrome client's callbacks can be
		// called without a real page.
		return new JsResult(result -> { });
	}

	static WebChromeClient chrome(Activity activity, int webview) {
		// The client the activity installed on that WebView, read back through Robolectric's
		// shadow.
		return shadowOf((WebView) activity.findViewById(webview)).getWebChromeClient();
	}

	private Activity fromMain(int button) throws Exception {
		// setup() runs create, start and resume, so the button's click listener is in place before
		// the click.
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(button).performClick();
		return RunApp.open(main);
	}

	@Test
	public void followPageOpensHittersAndTellsFollowChanges() throws Exception {
		// No id is saved yet, so the follow button leads to the Subscribe_Login2 screen instead of
		// the follow page.
		assertTrue(fromMain(R.id.main_follow) instanceof Subscribe_Login2);
		logIn();
		Activity follow = fromMain(R.id.main_follow);
		String url = shadowOf((WebView) follow.findViewById(R.id.subscribe_webview)).getLastLoadedUrl();
		// Only the prefix is checked; the value after ver= is left open.
		assertTrue(url, url.startsWith(Loading.app_url + "/userFollow.app?userid=kim@mail.example&ver="));

		WebChromeClient client = chrome(follow, R.id.subscribe_webview);
		// A <HITTER> message makes the page start Main_webvew with the enclosed URL as its
		// "dataurl" extra.
		client.onJsAlert(null, url, "<HITTER>http://pages.example/landing.mobile?no=7</HITTER>", jsResult());
		Intent intent = shadowOf(follow).getNextStartedActivity();
		assertEquals(Main_webvew.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://pages.example/landing.mobile?no=7", intent.getStringExtra("dataurl"));
		// <USERFOLLOW>F</USERFOLLOW> shows the cancel toast and T shows the start toast; each
		// assert reads only the latest toast.
		client.onJsAlert(null, url, "<USERFOLLOW>F</USERFOLLOW>", jsResult());
		assertEquals(follow.getString(R.string.text_common_follow_cancel), ShadowToast.getTextOfLatestToast());
		client.onJsAlert(null, url, "<USERFOLLOW>T</USERFOLLOW>", jsResult());
		assertEquals(follow.getString(R.string.text_common_follow_start), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hashtagPageOpensTagsAndTellsFollowChanges() throws Exception {
		// Before logIn the hashtag button leads to Subscribe_Login, a different screen from the
		// follow button's Subscribe_Login2.
		assertTrue(fromMain(R.id.main_hashtag) instanceof Subscribe_Login);
		logIn();
		Activity hash = fromMain(R.id.main_hashtag);
		// The screen receives the bare base URL as "dataurl", while its WebView loads that URL
		// with ?ver= appended.
		assertEquals(Loading.app_url + "/hashFollow.app", hash.getIntent().getStringExtra("dataurl"));
		String url = shadowOf((WebView) hash.findViewById(R.id.subscribehash_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Loading.app_url + "/hashFollow.app?ver="));

		WebChromeClient client = chrome(hash, R.id.subscribehash_webview);
		client.onJsAlert(null, url, "<HASHTAG>http://pages.example/tag.app?t=sea</HASHTAG>", jsResult());
		assertEquals("http://pages.example/tag.app?t=sea", shadowOf(hash).getNextStartedActivity().getStringExtra("dataurl"));
		client.onJsAlert(null, url, "<HASHFOLLOW>F</HASHFOLLOW>", jsResult());
		assertEquals(hash.getString(R.string.text_common_follow_cancel), ShadowToast.getTextOfLatestToast());
		client.onJsAlert(null, url, "<HASHFOLLOW>T</HASHFOLLOW>", jsResult());
		assertEquals(hash.getString(R.string.text_common_follow_start), ShadowToast.getTextOfLatestToast());
	}

	private Activity page(String url) {
		// Opens the page the way a <HITTER> link does, with "dataurl" and a "dataurlcheck" of
		// "Hit".
		Intent intent = new Intent(context, Main_webvew.class).putExtra("dataurl", url).putExtra("dataurlcheck", "Hit");
		return Robolectric.buildActivity(Main_webvew.class, intent).setup().get();
	}

	private static void confirmOk(Activity page, String message) {
		chrome(page, R.id.mainweb_webview).onJsConfirm(null, "", message, jsResult());
		// onJsConfirm shows the app's own dialog, so the confirm is accepted by clicking its
		// ct_btn_ok button in the newest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
	}

	@Test
	public void hashtagConfirmFollowsThroughTheServerOrAsksToLogIn() throws Exception {
		logIn();
		Activity page = page("http://pages.example/landing.mobile?no=7");
		assertEquals("http://pages.example/landing.mobile?no=7", shadowOf((WebView) page.findViewById(R.id.mainweb_webview)).getLastLoadedUrl());
		// HASHOPTION 0 follows and 1 unfollows, matching the server's "option" of "1" meaning
		// remove. HASHURL aims at this test's /hashFollow.mobile route, and LOG 0 sends the user
		// to the login screen instead, as the third step shows.
		String follow = "<HASHOPTION>0</HASHOPTION><HASHURL>" + Loading.app_url + "/hashFollow.mobile?hashtag=sea</HASHURL><LOG>1</LOG>";
		confirmOk(page, follow);
		// The start toast appears only after the round trip to AppServer, so the test waits for it
		// before reading the server's state.
		RunApp.waitFor(() -> page.getString(R.string.text_common_follow_start).equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps tags in a TreeSet, which equals the singleton because Set equality
		// compares elements only.
		assertEquals(Collections.singleton("sea"), server.hashFollows.get("kim@mail.example"));

		confirmOk(page, follow.replace("<HASHOPTION>0", "<HASHOPTION>1"));
		RunApp.waitFor(() -> page.getString(R.string.text_common_follow_cancel).equals(ShadowToast.getTextOfLatestToast()));
		// Unfollowing removes the tag but leaves the member's set in place, so it is empty rather
		// than absent.
		assertTrue(server.hashFollows.get("kim@mail.example").isEmpty());

		confirmOk(page, follow.replace("<LOG>1", "<LOG>0"));
		// With LOG 0 the page starts Subscribe_Login instead of contacting the server.
		assertEquals(Subscribe_Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// An alert without tags is shown as text in the app's dialog, in its ct2_text view.
		chrome(page, R.id.mainweb_webview).onJsAlert(null, "", "Saved.", jsResult());
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Saved.", ((android.widget.TextView) alert.findViewById(R.id.ct2_text)).getText().toString());
	}

	@Test
	public void deleteConfirmClosesThePageAndReloadsMyPage() throws Exception {
		logIn();
		// Clears the static my-page reference so the first delete runs with no my page open; the
		// page must still finish then.
		User_info.uiActivity = null;
		Activity first = page("http://pages.example/landing.mobile?no=6");
		// The delete confirm is recognised by its message starting with the text_delete_message
		// string.
		confirmOk(first, first.getString(R.string.text_delete_message) + " image?");
		assertTrue(first.isFinishing());
		Activity mypage = Robolectric.buildActivity(User_info.class).setup().get();
		WebView myweb = (WebView) mypage.findViewById(R.id.userinfo_webview);
		String myurl = shadowOf(myweb).getLastLoadedUrl();
		// Moves my page's WebView away from its URL so that a reload back to myurl can be
		// detected.
		myweb.loadUrl("http://pages.example/elsewhere");
		Activity page = page("http://pages.example/landing.mobile?no=7");
		confirmOk(page, page.getString(R.string.text_delete_message) + " image?");
		assertTrue(page.isFinishing());
		// With my page open, a delete also reloads my page's original URL.
		assertEquals(myurl, shadowOf(myweb).getLastLoadedUrl());
	}
}
