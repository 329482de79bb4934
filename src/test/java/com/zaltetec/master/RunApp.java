/*
 * Drives one long walk through the app against a local AppServer. The walk covers the start and
 * terms screens, settings, the push switches, scanning two codes, joining and requesting the
 * uploader level, my page with password change and recovery, history, follow and hashtag pages,
 * image tag groups, an upload, the trainer's indexing and a push notice. Each step clicks a view,
 * then turns the Intent that screen started into the next activity with open. Where the work goes
 * to the server, it polls with waitFor until a view, the server's maps or the shared preferences
 * change. Other tests reuse open, waitFor and show.
 */
package com.zaltetec.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import static android.content.Context.NOTIFICATION_SERVICE;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.zaltetec.master.Camera.ScanSurfaceView;
import com.zaltetec.master.service.Tservice;

import server.AppServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric from Loading, follows the screens it opens, saves a PNG of each
 * to target/screens and prints the texts on it. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		AppServer server = AppServer.start(8090);
		// The finally stops the server even when a step throws, so a failed walk does not leave it
		// running.
		try {
			run(server);
		} finally {
			server.stop();
		}
	}

	private void run(AppServer server) throws Exception {
		Activity loading = Robolectric.buildActivity(Loading.class).setup().get();
		Activity terms = open(loading); // the latest started screen comes first
		Activity main = open(loading);
		show(terms, "01-terms");
		// Agreeing should finish the terms screen; the printed flag shows whether it did.
		terms.findViewById(R.id.alert_agree).performClick();
		System.out.println("terms agreed, closed: " + terms.isFinishing());
		show(main, "02-main");

		main.findViewById(R.id.main_setting).performClick();
		Activity setting = open(main);
		TextView newver = (TextView) setting.findViewById(R.id.text_newver);
		// Setting fills in the newest version from the server's answer, so the capture waits until
		// that text is there.
		waitFor(() -> newver.getText().length() > 0);
		show(setting, "03-setting");
		setting.findViewById(R.id.backBtn).performClick();

		main.findViewById(R.id.main_push).performClick();
		Activity push = open(main);
		// Turning all on first lets the reply click take effect; with all off, a type switch
		// stores nothing, as PushTest checks.
		push.findViewById(R.id.push_btn_all).performClick();
		push.findViewById(R.id.push_btn_reply).performClick();
		show(push, "04-push");
		push.findViewById(R.id.backBtn).performClick();

		// A camera 0 with default info and the granted CAMERA permission let the scanner screen
		// open under Robolectric.
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		ScanSurfaceView view = CameraTest.startScanning(main);
		// The surface view's context is the scan activity, whose started screens and results are
		// used below.
		Activity scan = (Activity) view.getContext();
		show(scan, "05-scan");
		String[] codes = {"http://www.example.com/product/42", "MECARD:N:Kim Minsu;TEL:01012345678;EMAIL:minsu@mail.example;;"};
		for (int i = 0; i < codes.length; i++) {
			// Feeding a frame that carries the code makes the scanner start a result screen, which
			// open builds.
			CameraTest.showFrame(view, codes[i]);
			Activity result = open(scan);
			show(result, "06-result-" + (i + 1));
			// Robolectric matches this Intent against the ones the scan screen started for a
			// result, so it is built with the result screen's class; the result screen is then
			// finished before the next code.
			shadowOf(scan).receiveResult(new Intent(scan, result.getClass()), Activity.RESULT_OK, null);
			result.finish();
		}
		System.out.println("history rows: " + CameraTest.rows());
		scan.findViewById(R.id.backBtn).performClick();

		// members: join, ask for the uploader level, then my page by auto-login
		main.findViewById(R.id.main_mypage).performClick();
		Activity login = open(main);
		show(login, "07-login");
		login.findViewById(R.id.login_sign).performClick();
		Activity sign = open(login);
		((EditText) sign.findViewById(R.id.sign_etext_id)).setText("minsu@mail.example");
		sign.findViewById(R.id.sign_Btnidch).performClick();
		// The id check is answered by the server; the wait ends when the state text reports the id
		// as free and the screen is still open.
		waitFor(() -> !sign.isFinishing() && ((TextView) sign.findViewById(R.id.sign_mtext_emailstate)).getText().toString().contains("free"));
		((EditText) sign.findViewById(R.id.sign_etext_nickname)).setText("Minsu");
		sign.findViewById(R.id.sign_Btnnickcheck).performClick();
		waitFor(() -> ((TextView) sign.findViewById(R.id.sign_mtext_nicknamestate)).getText().toString().contains("free"));
		((EditText) sign.findViewById(R.id.sign_etext_password)).setText("Cedar77");
		((EditText) sign.findViewById(R.id.sign_etext_passwordre)).setText("Cedar77");
		show(sign, "08-sign");
		sign.findViewById(R.id.sign_Btnsigncomple).performClick();
		// Finishing sign-up starts the next screen only after the server answers, so the wait
		// holds until an Intent is queued.
		waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null);
		Activity publ = open(sign);
		show(publ, "09-publication");
		publ.findViewById(R.id.bm_select_btn).performClick();
		Activity pub = open(publ);
		((EditText) pub.findViewById(R.id.pubdia_etext_mail)).setText("minsu@work.example");
		((EditText) pub.findViewById(R.id.pubdia_centtext)).setText("1234");
		((EditText) pub.findViewById(R.id.pubdia_lasttext)).setText("5678");
		show(pub, "10-uploader-request");
		pub.findViewById(R.id.pubdia_btn_ok).performClick();
		// Sending the uploader request ends in a one-button dialog; its ct2_text view shows the
		// dialog is the one the answer raised.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text) != null);
		show(ShadowDialog.getLatestDialog(), "11-request-sent");
		ShadowDialog.getLatestDialog().findViewById(R.id.ct2_btn_cloes).performClick();
		// Later steps depend on the level being set, so the wait needs both the server's member
		// record and the stored status to read "2".
		waitFor(() -> "2".equals(server.members.get("minsu@mail.example").get("status"))
				&& "2".equals(com.zaltetec.master.service.Tservice.getSharePrefrerenceStringData(main, "status")));
		System.out.println("member on the server: " + server.members.get("minsu@mail.example"));
		System.out.println("hashtag push switches after joining: " + Tservice.getSharePrefrerenceStringData(main, "pushsubscribenewhash")
				+ ", " + Tservice.getSharePrefrerenceStringData(main, "pushsubscribeupdatahash"));

		// a content page from Follow, before my page is opened: OK on its delete confirm closes it
		main.findViewById(R.id.main_follow).performClick();
		Activity follows = open(main);
		// Calling the WebChromeClient's onJsAlert with a <HITTER> payload makes the Follow screen
		// start a content screen for that url.
		WebPagesTest.chrome(follows, R.id.subscribe_webview).onJsAlert(null, "", "<HITTER>" + Loading.app_url + "/landing.mobile?no=2</HITTER>", WebPagesTest.jsResult());
		Activity content = open(follows);
		// A confirm text that starts with the delete message opens the app's own confirm dialog
		// instead of a browser one.
		WebPagesTest.chrome(content, R.id.mainweb_webview).onJsConfirm(null, "", content.getString(R.string.text_delete_message) + " image?", WebPagesTest.jsResult());
		show(ShadowDialog.getLatestDialog(), "11b-delete-confirm");
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		System.out.println("content page closed: " + content.isFinishing());
		follows.finish();

		main.findViewById(R.id.main_mypage).performClick();
		Activity autologin = open(main);
		// The login screen now needs no input; the wait holds until it has started my page.
		waitFor(() -> shadowOf(autologin).peekNextStartedActivity() != null);
		Activity mypage = open(autologin);
		show(mypage, "12-mypage");
		mypage.findViewById(R.id.userinfo_account).performClick();
		Activity account = open(mypage);
		show(account, "13-account");
		account.findViewById(R.id.change_pw).performClick();
		Activity change = open(account);
		((EditText) change.findViewById(R.id.change_oripw)).setText("Cedar77");
		((EditText) change.findViewById(R.id.change_updatapw)).setText("Maple55");
		((EditText) change.findViewById(R.id.change_updatapw2)).setText("Maple55");
		show(change, "13a-change-password");
		change.findViewById(R.id.chagne_btn).performClick();
		// The change screen finishes once the server accepts the new password; the toast it left
		// is printed.
		waitFor(change::isFinishing);
		System.out.println("password changed: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		account.finish();
		mypage.findViewById(R.id.userinfo_intro).performClick();
		Activity intro = open(mypage);
		((EditText) intro.findViewById(R.id.sublogin_editbox)).setText("Hello, I am Minsu");
		intro.findViewById(R.id.sub_loginup).performClick();
		waitFor(intro::isFinishing);

		// log out, log in with the new password: the intro editor shows the intro
		mypage.findViewById(R.id.userinfo_logout).performClick();
		// Popping the Main Intent that logout started keeps it from being taken as the next screen
		// to open.
		shadowOf(mypage).getNextStartedActivity(); // Main, already open
		mypage = logIn(main, "Maple55");
		mypage.findViewById(R.id.userinfo_intro).performClick();
		show(open(mypage), "13b-intro-after-login");

		// log out, find the password: log in with the mailed one
		mypage.findViewById(R.id.userinfo_logout).performClick();
		shadowOf(mypage).getNextStartedActivity(); // Main, already open
		main.findViewById(R.id.main_mypage).performClick();
		Activity login2 = open(main);
		login2.findViewById(R.id.login_find).performClick();
		Activity find = open(login2);
		((EditText) find.findViewById(R.id.find_idtext)).setText("minsu@mail.example");
		find.findViewById(R.id.find_idbtn).performClick();
		waitFor(find::isFinishing);
		login2.finish();
		System.out.println("mail sent: " + server.outbox);
		// The first mail in the server's outbox carries the password the find step set, and the
		// login below uses it.
		mypage = logIn(main, server.outbox.get(0).get("password"));
		show(mypage, "13c-mypage-mailed-password");

		// history of the two scans, and the web pages
		main.findViewById(R.id.main_history).performClick();
		Activity history = open(main);
		show(history, "14-history");
		android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.list);
		// The adapter's first row view is clicked at position 0, which starts the detail screen
		// for that row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		show(open(history), "15-history-detail");
		main.findViewById(R.id.main_follow).performClick();
		Activity follow = open(main);
		show(follow, "16-follow");
		WebPagesTest.chrome(follow, R.id.subscribe_webview).onJsAlert(null, "", "<HITTER>" + Loading.app_url + "/landing.mobile?no=1</HITTER>", WebPagesTest.jsResult());
		show(open(follow), "17-webpage");
		main.findViewById(R.id.main_hashtag).performClick();
		Activity hashtags = open(main);
		show(hashtags, "18-hashtags");
		WebPagesTest.chrome(hashtags, R.id.subscribehash_webview).onJsAlert(null, "", "<HASHTAG>" + Loading.app_url + "/tag.app?t=sea</HASHTAG>", WebPagesTest.jsResult());
		Activity tagpage = open(hashtags);
		// The confirm payload carries an option, the follow url for the tag and a log flag. OK on
		// the app's dialog sends the follow, and the wait ends when the server has a hashtag
		// follow for the member.
		WebPagesTest.chrome(tagpage, R.id.mainweb_webview).onJsConfirm(null, "", "<HASHOPTION>0</HASHOPTION><HASHURL>" + Loading.app_url
				+ "/hashFollow.mobile?hashtag=sea</HASHURL><LOG>1</LOG>", WebPagesTest.jsResult());
		show(ShadowDialog.getLatestDialog(), "19-hashtag-confirm");
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		waitFor(() -> server.hashFollows.containsKey("minsu@mail.example"));
		System.out.println("hashtags followed: " + server.hashFollows);

		// image tags: make a follow group, then its editor from the group list page
		main.findViewById(R.id.main_imagetag).performClick();
		Activity imagetag = open(main);
		show(imagetag, "20-imagetags");
		imagetag.findViewById(R.id.imagetag_groupadd).performClick();
		Activity newgroup = open(imagetag);
		((EditText) newgroup.findViewById(R.id.sgc_editbox)).setText("Travel");
		show(newgroup, "21-new-group");
		newgroup.findViewById(R.id.sgc_generation).performClick();
		waitFor(newgroup::isFinishing);
		System.out.println("groups on the server: " + server.groups);
		// Takes the first group number the server holds; it goes into the settings, follow and
		// image urls below.
		String number = server.groups.keySet().iterator().next();
		WebPagesTest.chrome(imagetag, R.id.imagetag_webview).onJsAlert(null, "", "<SETTING>" + Loading.app_url
				+ "/imageFollowCategory.app?category=" + number + "&ver=1</SETTING>", WebPagesTest.jsResult());
		Activity editor = open(imagetag);
		// The group editor fills its name box from the server's answer, so the capture waits for
		// text there.
		waitFor(() -> ((EditText) editor.findViewById(R.id.sgg_editbox)).getText().length() > 0);
		show(editor, "22-group-editor");

		// two image subscriptions alike in the group: stopping image 41 leaves 58
		java.util.Map<String, String> subscription = new java.util.HashMap<>();
		subscription.put("category_no", number);
		subscription.put("new", "Y");
		server.imageSubscriptions.put("minsu@mail.example/41", subscription);
		// The second subscription gets its own copy of the map, so a change the server makes to
		// one does not reach the other.
		server.imageSubscriptions.put("minsu@mail.example/58", new java.util.HashMap<>(subscription));
		WebPagesTest.chrome(imagetag, R.id.imagetag_webview).onJsAlert(null, "", "<FOLLOW>" + Loading.app_url
				+ "/groupImages.app?category=" + number + "</FOLLOW>", WebPagesTest.jsResult());
		Activity detail = open(imagetag);
		WebPagesTest.chrome(detail, R.id.imagetag_detail_webview).onJsAlert(null, "", "<SETTING>" + Loading.app_url
				+ "/image.app?no=41&category=" + number + "&ver=1</SETTING>", WebPagesTest.jsResult());
		Activity subpopup = open(detail);
		show(subpopup, "22a-image-subscription");
		// Cancel on the popup for image 41 goes to the server; the wait ends when the popup has
		// finished.
		subpopup.findViewById(R.id.subscribe_cancel_btn).performClick();
		waitFor(subpopup::isFinishing);
		System.out.println("image subscriptions left: " + server.imageSubscriptions.keySet());

		// upload an image with two links and two hashtags from my page
		UploadTest.pictures(3);
		mypage.findViewById(R.id.userinfo_upload).performClick();
		Activity upload = open(mypage);
		upload.findViewById(R.id.imgupload_links).performClick();
		Activity links = open(upload);
		for (String link : new String[] {"http://www.example.com/shop", "http://www.example.com/blog"}) {
			((EditText) links.findViewById(R.id.imgupload_webtext)).setText(link);
			links.findViewById(R.id.imgupload_urladd).performClick();
		}
		show(links, "23-links");
		// Cancel closes the link editor but keeps what was added; UploadTest shows the list still
		// holds the links, and the upload below sends them.
		links.findViewById(R.id.imgupload_cansel).performClick();
		upload.findViewById(R.id.imgupload_hashtags).performClick();
		Activity tags = open(upload);
		for (String tag : new String[] {"travel", "sea"}) {
			((EditText) tags.findViewById(R.id.imgupload_hashtext)).setText(tag);
			tags.findViewById(R.id.imgupload_hashadd).performClick();
		}
		tags.findViewById(R.id.imgupload_hashcansel).performClick();
		upload.findViewById(R.id.imgupload_pick).performClick();
		// The pick Intent is only peeked, so open can still take it; it is kept to tie the
		// gallery's result to this request.
		Intent pick = shadowOf(upload).peekNextStartedActivity();
		Activity gallery = open(upload);
		// Idling the main looper runs the gallery's posted work, so the grid has its items before
		// the first is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gridGallery);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		show(gallery, "24-gallery");
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		// The gallery's result is delivered to the upload screen by hand, matched by the pick
		// Intent.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		show(upload, "25-upload");
		upload.findViewById(R.id.imgupload_send).performClick();
		// The upload is done once the server has a record and the completion dialog is up.
		waitFor(() -> server.uploads.size() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text) != null);
		show(ShadowDialog.getLatestDialog(), "26-uploaded");
		System.out.println("upload on the server: links " + server.uploads.get(0).get("links").replace("\n", " ") + ", hashtags " + server.uploads.get(0).get("hashtags"));

		// the trainer's indexing in Settings counts the upload
		com.zaltetec.master.service.Tservice.saveSharePrefrerenceStringData(main, "id", "trainer@company.example");
		main.findViewById(R.id.main_setting).performClick();
		Activity trainer = open(main);
		TextView latest = (TextView) trainer.findViewById(R.id.text_newver);
		waitFor(() -> latest.getText().length() > 0);
		trainer.findViewById(R.id.img_Btn_train).performClick();
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The negative button starts the indexing. The wait ends when a newer alert, holding the
		// server's count, has replaced the confirm.
		confirm.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != confirm);
		System.out.println("indexed images: " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		show(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "27-indexed");

		// a push notice while the app is closed
		android.os.Bundle message = new android.os.Bundle();
		message.putString("msg", java.net.URLEncoder.encode("9;Kim", "UTF-8"));
		// onMessageReceived is called directly on a created receiver service with a sender string
		// and the Bundle; the notification it posts is read back by id 1.
		Robolectric.buildService(com.zaltetec.master.receiver.GcmBroadcastReceiver.class).create().get().onMessageReceived("push-host", message);
		android.app.Notification notice = shadowOf((android.app.NotificationManager) main.getSystemService(NOTIFICATION_SERVICE)).getNotification(1);
		System.out.println("notification: " + notice.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		// open takes the popup screen that the message started.
		show(open(main), "28-push-popup");
	}

	/** Main → My page → Login with the member's id and the password: my page. */
	private static Activity logIn(Activity main, String password) throws Exception {
		main.findViewById(R.id.main_mypage).performClick();
		Activity login = open(main);
		((EditText) login.findViewById(R.id.login_etext_id)).setText("minsu@mail.example");
		((EditText) login.findViewById(R.id.login_etext_pw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Login starts my page only after the server replies, so the wait comes before open.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return open(login);
	}

	/** Creates and shows the next screen that the given one started. */
	public static Activity open(Activity from) throws Exception {
		// getNextStartedActivity removes the Intent from Robolectric's queue, so each started
		// screen is opened only once. When nothing was started it returns null, and getComponent
		// then throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is loaded by its component name, so an Intent built with only an action and no
		// component fails here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The Intent is passed on so the new screen sees its extras; setup runs create, start,
		// postCreate, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the check holds (AsyncTasks run on real threads), at most 10 s. */
	public static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
		// The check runs before each sleep, so a condition that already holds returns at once. 200
		// rounds of 50 ms make the 10 s limit. On timeout the method just returns, and the
		// caller's next step or assertion is what fails.
		for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Idling runs what the background threads posted back to the main looper, such as
			// their completion callbacks, which would otherwise not run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void show(Activity activity, String name) throws Exception {
		save(activity.getWindow().getDecorView(), name);
	}

	public static void show(Dialog dialog, String name) throws Exception {
		save(dialog.getWindow().getDecorView(), name);
	}

	private static void save(View view, String name) throws Exception {
		// An exact 480 by 800 measure and layout makes the view fill the bitmap created below, so
		// every capture has the same size.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs returns false when the folder already exists; that result is ignored.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The texts print after the image as one line of the form [name] | text | text, in view
		// tree order.
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		System.out.println("[" + name + "]" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with all its children, so texts of hidden
		// panels are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are left out, and newlines become spaces to keep each screen on one
		// line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
