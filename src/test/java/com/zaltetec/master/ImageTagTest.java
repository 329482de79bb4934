/*
 * Robolectric tests that drive the image-tag screens against a local AppServer: the group list,
 * the group editor with its delete confirmation, and the group image page with its subscription
 * popups. Before each test, startServer starts a fresh server, points Loading.app_url at it, seeds
 * one member and stores that member's id as the logged-in one; stopServer shuts the server down
 * afterwards. Pages reach the app through JavaScript alerts carrying tags such as SETTING, FOLLOW,
 * RET and LANDING, which alert feeds in. The tests then read the started intents, toasts and
 * dialogs, or the server's own maps.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cknb.zaltetec.master.R;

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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageTagTest {

	/**
	 * Application context used both for preferences and for resource strings throughout the tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		// Starting on port 0 and reading port() back gives the actual port, and app_url then sends
		// every screen's requests to this instance.
		server = AppServer.start(0);
		Loading.app_url = "http://localhost:" + server.port();
		server.members.put("kim@mail.example", new HashMap<>(Collections.singletonMap("password", "secret")));
		// Saving the id makes the member count as logged in, so the list opens instead of a login
		// prompt, as the end of the first test shows.
		Tservice.saveSharePrefrerenceStringData(context, "id", "kim@mail.example");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void alert(Activity activity, int webview, String message) {
		// Simulates the page running alert(message) by calling onJsAlert on the chrome client of
		// the given web view, which is how the page's tagged commands reach the activity.
		WebPagesTest.chrome(activity, webview).onJsAlert(null, "", message, WebPagesTest.jsResult());
	}

	private Activity open(Class<? extends Activity> type, String... extras) {
		Intent intent = new Intent(context, type);
		// Extras come as name/value pairs, so open(type, "category_no", "5") puts category_no=5;
		// an odd count throws ArrayIndexOutOfBoundsException at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() runs the activity through create, start and resume, so anything it loads on
		// start has already been requested when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Map<String, String> makeGroup(String title) throws Exception {
		// Clearing toasts first lets the wait below stop at the toast raised by this click, not
		// one left over from an earlier call.
		ShadowToast.reset();
		Activity make = open(Subscribe_Group_Compilation.class);
		((EditText) make.findViewById(R.id.sgc_editbox)).setText(title);
		make.findViewById(R.id.sgc_generation).performClick();
		RunApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		// A finishing screen means the group was made, and the map returned is the one the server
		// holds, so later renames show in it; a screen that stays open, as for a duplicate title
		// or a network error, gives null.
		return make.isFinishing() ? server.groups.values().stream().filter(g -> g.get("title").equals(title)).findFirst().get() : null;
	}

	@Test
	public void groupListOpensTheEditorAndTheGroupImagesAndReloadsOnResult() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_imagetag).performClick();
		Activity list = RunApp.open(main);
		WebView web = (WebView) list.findViewById(R.id.imagetag_webview);
		String landing = shadowOf(web).getLastLoadedUrl();
		// The list page URL carries the stored id and a version suffix.
		assertTrue(landing.startsWith(Loading.app_url + "/imageFollowCategory.app?userid=kim@mail.example&ver="));
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error shows a dialog whose OK button must
		// reload the same landing URL.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", landing);
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		assertEquals(landing, shadowOf(web).getLastLoadedUrl());

		// A SETTING tag opens the group editor with the category value taken from the URL's query,
		// so category=5 gives category_no "5".
		alert(list, R.id.imagetag_webview, "<SETTING>http://pages.example/group.app?category=5&ver=1</SETTING>");
		Intent editor = shadowOf(list).getNextStartedActivity();
		assertEquals(Subscribe_Group_Generation.class.getName(), editor.getComponent().getClassName());
		assertEquals("5", editor.getStringExtra("category_no"));
		// A FOLLOW tag on the list passes the whole URL unchanged to the image page.
		alert(list, R.id.imagetag_webview, "<FOLLOW>http://pages.example/groupImages.app?category=5</FOLLOW>");
		Intent images = shadowOf(list).getNextStartedActivity();
		assertEquals(ImageTag_Detail.class.getName(), images.getComponent().getClassName());
		assertEquals("http://pages.example/groupImages.app?category=5", images.getStringExtra("url"));

		// An OK result coming back from the image page reloads the list exactly once.
		shadowOf(list).receiveResult(images, Activity.RESULT_OK, new Intent());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// With the id cleared, the same button opens a login prompt instead of the list.
		Tservice.saveSharePrefrerenceStringData(context, "id", "");
		main.findViewById(R.id.main_imagetag).performClick();
		assertEquals(Subscribe_Login3.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void makeAGroupWithANewNameOnly() throws Exception {
		// An empty title is refused locally, so the toast is read at once with no wait.
		Activity empty = open(Subscribe_Group_Compilation.class);
		empty.findViewById(R.id.sgc_generation).performClick();
		assertEquals(empty.getString(R.string.text_common_insertgrp), ShadowToast.getTextOfLatestToast());

		assertEquals("kim@mail.example", makeGroup("Sea").get("id"));
		assertEquals(context.getString(R.string.text_imgfollow_push_newgrp), ShadowToast.getTextOfLatestToast());
		// The same title again gets the duplicate toast from the server, the screen stays open and
		// the group count stays at one.
		assertNull(makeGroup("Sea"));
		assertEquals(context.getString(R.string.text_imgfollow_push_overlapgrp), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.groups.size());
		// Pointing at port 1 makes the request fail, which the network-error toast below confirms.
		Loading.app_url = "http://localhost:1";
		assertNull(makeGroup("Lake"));
		assertEquals(context.getString(R.string.text_popup_network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameAGroupAndDeleteItAfterItsConfirm() throws Exception {
		Map<String, String> group = makeGroup("Sea");
		// Only one group exists, so the first key is its number.
		String number = server.groups.keySet().iterator().next();
		Activity edit = open(Subscribe_Group_Generation.class, "category_no", number);
		EditText title = (EditText) edit.findViewById(R.id.sgg_editbox);
		// The editor loads the current title from the server asynchronously, so wait until the box
		// fills.
		RunApp.waitFor(() -> title.getText().length() > 0);
		assertEquals("Sea", title.getText().toString());
		// Saving the unchanged title is refused immediately as a duplicate of the group's own
		// name.
		edit.findViewById(R.id.sgg_generation).performClick();
		assertEquals(edit.getString(R.string.text_imgfollow_pop_overlapgrp), ShadowToast.getTextOfLatestToast());
		makeGroup("Lake");
		// Lake now belongs to another group, so this refusal comes from the server and needs the
		// wait.
		title.setText("Lake");
		ShadowToast.reset();
		edit.findViewById(R.id.sgg_generation).performClick();
		RunApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(edit.getString(R.string.text_imgfollow_pop_overlapgrp), ShadowToast.getTextOfLatestToast());
		((Subscribe_Group_Generation) edit).URLjs = "http://localhost:1";
		// URLjs, now at port 1, is the base the editor posts to, so the save below fails with the
		// error dialog and the editor stays open; the reset lets the wait see only that new
		// dialog.
		ShadowDialog.reset();
		title.setText("Ocean");
		edit.findViewById(R.id.sgg_generation).performClick();
		RunApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text) != null);
		assertEquals(edit.getString(R.string.text_popup_network_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text)).getText().toString());
		assertFalse(edit.isFinishing());
		((Subscribe_Group_Generation) edit).URLjs = Loading.app_url;
		edit.findViewById(R.id.sgg_generation).performClick();
		RunApp.waitFor(edit::isFinishing);
		// group is the server's own map, so the rename is visible here without another request.
		assertEquals("Ocean", group.get("title"));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		Activity again = open(Subscribe_Group_Generation.class, "category_no", number);
		// Delete opens a confirmation screen rather than deleting directly.
		again.findViewById(R.id.sgc_delete).performClick();
		Intent ask = shadowOf(again).getNextStartedActivity();
		Activity delete = Robolectric.buildActivity(Sgg_delete.class, ask).setup().get();
		// Closing the confirmation keeps the group; a fresh instance built from the same intent is
		// then used to confirm.
		delete.findViewById(R.id.sggdel_close).performClick();
		assertTrue(server.groups.containsKey(number));
		delete = Robolectric.buildActivity(Sgg_delete.class, ask).setup().get();
		delete.findViewById(R.id.sggdel_generation).performClick();
		RunApp.waitFor(delete::isFinishing);
		assertFalse(server.groups.containsKey(number));
		// Passing the confirmation's OK back finishes the editor with OK as well.
		shadowOf(again).receiveResult(ask, Activity.RESULT_OK, new Intent());
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void imagePageSubscriptionPopupAndLanding() throws Exception {
		Map<String, String> subscription = new HashMap<>();
		subscription.put("category_no", "1");
		subscription.put("new", "Y");
		// Subscriptions are keyed as member id, slash, image number; new=Y is the flag the landing
		// at the end turns to N.
		server.imageSubscriptions.put("kim@mail.example/9", subscription);
		Activity detail = open(ImageTag_Detail.class, "url", "http://pages.example/groupImages.app?category=1");
		// The image page appends the stored id and Loading.app_version to the URL it was given.
		assertEquals("http://pages.example/groupImages.app?category=1&userid=kim@mail.example&ver=" + Loading.app_version,
				shadowOf((WebView) detail.findViewById(R.id.imagetag_detail_webview)).getLastLoadedUrl());

		// On this page FOLLOW carries a bare category number, which becomes category_no.
		alert(detail, R.id.imagetag_detail_webview, "<FOLLOW>1</FOLLOW>");
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("category_no"));

		// SETTING on an image URL yields both image_no and category_no from its query, 9 and 1
		// here.
		alert(detail, R.id.imagetag_detail_webview, "<SETTING>http://pages.example/image.app?no=9&category=1&ver=1</SETTING>");
		Intent settings = shadowOf(detail).getNextStartedActivity();
		assertEquals("9", settings.getStringExtra("image_no"));
		assertEquals("1", settings.getStringExtra("category_no"));
		Activity popup = Robolectric.buildActivity(Imagetag_Subpopup.class, settings).setup().get();
		popup.findViewById(R.id.subscribe_compile_btn).performClick();
		Intent choose = shadowOf(popup).getNextStartedActivity();
		Activity groups = Robolectric.buildActivity(Subscribe_Popup.class, choose).setup().get();
		// The group chooser loads the .mobile endpoint with the image number, the id and
		// type=imagetag.
		assertEquals(Loading.app_url + "/imageFollowCategory.mobile?no=9&userid=kim@mail.example&type=imagetag&ver=" + Loading.app_version,
				shadowOf((WebView) groups.findViewById(R.id.subpopup_webview)).getLastLoadedUrl());
		// RET F keeps the chooser open with a check-network toast; RET T closes it with OK.
		alert(groups, R.id.subpopup_webview, "<RET>F</RET>");
		assertEquals(groups.getString(R.string.text_popup_check_network), ShadowToast.getTextOfLatestToast());
		assertFalse(groups.isFinishing());
		alert(groups, R.id.subpopup_webview, "<RET>T</RET>");
		assertTrue(groups.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
		// The chooser's OK result closes the settings popup as well.
		shadowOf(popup).receiveResult(choose, Activity.RESULT_OK, new Intent());
		assertTrue(popup.isFinishing());

		// A second subscription, on image 58, shows that the cancel below removes only image 9's
		// entry.
		server.imageSubscriptions.put("kim@mail.example/58", new HashMap<>(subscription));
		popup = Robolectric.buildActivity(Imagetag_Subpopup.class, settings).setup().get();
		((Imagetag_Subpopup) popup).URLjs = "http://localhost:1";
		ShadowToast.reset();
		// With URLjs at port 1 the cancel fails with a toast and the popup stays; once URLjs is
		// restored it finishes with the unfollow toast.
		popup.findViewById(R.id.subscribe_cancel_btn).performClick();
		RunApp.waitFor(() -> context.getString(R.string.text_popup_check_network).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(popup.isFinishing());
		((Imagetag_Subpopup) popup).URLjs = Loading.app_url;
		popup.findViewById(R.id.subscribe_cancel_btn).performClick();
		RunApp.waitFor(popup::isFinishing);
		assertEquals(popup.getString(R.string.text_imgfollow_menu_imgunfollow), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singleton("kim@mail.example/58"), server.imageSubscriptions.keySet());

		// Putting the same map back lets the checks below see the server change its new flag.
		server.imageSubscriptions.put("kim@mail.example/9", subscription);
		// LANDING opens the web screen with the URL as dataurl, and new turns to N on the server
		// only later, hence the wait.
		alert(detail, R.id.imagetag_detail_webview, "<LANDING>http://pages.example/landing.mobile?no=9&ver=1</LANDING>");
		Intent landing = shadowOf(detail).getNextStartedActivity();
		assertEquals(Main_webvew.class.getName(), landing.getComponent().getClassName());
		assertEquals("http://pages.example/landing.mobile?no=9&ver=1", landing.getStringExtra("dataurl"));
		RunApp.waitFor(() -> "N".equals(subscription.get("new")));
		assertEquals("N", subscription.get("new"));
	}
}
