/*
 * Robolectric tests for the member flows against a local AppServer: sign-up, login and automatic
 * re-login, password recovery and change, account deletion, editing the intro, the level-up
 * request and the login prompts. Before each test one member is seeded with a password, nickname,
 * status 1 and an empty intro, and the app's base URL is pointed at the server, which is stopped
 * after each test. The tests click through screens, wait for the asynchronous server replies, then
 * check the toast, dialog or state text, the server's member map and the values saved as
 * preferences. Ids and passwords end up lowercased, so mixed-case input still matches.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Logininfo.User_info;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.datastr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		Loading.app_url = "http://localhost:" + server.port();
		Map<String, String> kim = new HashMap<>();
		kim.put("password", "secret");
		kim.put("nick", "Kim");
		kim.put("status", "1");
		kim.put("intro", "");
		// Status 1 is the starting level; the level-up test expects it to become 2.
		server.members.put("kim@mail.example", kim);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String stored(String key) {
		// Reads a preference through Tservice; an id never saved reads as "", as the failed-login
		// check shows.
		return Tservice.getSharePrefrerenceStringData(context, key);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns "" when there is no dialog or it has no ct2_text view, so wait conditions can call
	 * length() or equals() on the result without a null check.
	 */
	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.ct2_text);
		return text == null ? "" : text.getText().toString();
	}

	private static Activity waitForScreen(Activity from) throws Exception {
		// Screens opened after a server reply start later, so poll until one is pending before
		// RunApp.open takes it.
		RunApp.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return RunApp.open(from);
	}

	/** Main → my page, logged in as kim by the stored id and password. */
	private Activity myPage() throws Exception {
		// With both the id and the encoded password stored, the login screen logs in by itself,
		// moves on to User_info and finishes.
		Tservice.saveSharePrefrerenceStringData(context, "id", "kim@mail.example");
		Tservice.saveSharePrefrerenceStringData(context, "pw", datastr.encoding("secret"));
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_mypage).performClick();
		Activity login = RunApp.open(main);
		Activity page = waitForScreen(login);
		assertTrue(page instanceof User_info);
		assertTrue(login.isFinishing());
		return page;
	}

	@Test
	public void signUpChecksIdNicknameAndPasswordThenOpensTheUploaderRequest() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_mypage).performClick();
		Activity login = RunApp.open(main);
		login.findViewById(R.id.login_sign).performClick();
		Activity sign = RunApp.open(login);

		type(sign, R.id.sign_etext_id, "kim@mail.example");
		sign.findViewById(R.id.sign_Btnidch).performClick();
		// A taken id is reported in the state line under the field once the server answers.
		RunApp.waitFor(() -> text(sign, R.id.sign_mtext_emailstate).equals(sign.getString(R.string.text_sign_dupmail)));
		assertEquals(sign.getString(R.string.text_sign_dupmail), text(sign, R.id.sign_mtext_emailstate));
		// The mixed-case id is accepted and later saved in lower case, as the member map key below
		// shows.
		type(sign, R.id.sign_etext_id, "Lee@mail.example");
		sign.findViewById(R.id.sign_Btnidch).performClick();
		RunApp.waitFor(() -> text(sign, R.id.sign_mtext_emailstate).equals(sign.getString(R.string.text_sign_available_mail)));
		assertEquals(sign.getString(R.string.text_sign_available_mail), text(sign, R.id.sign_mtext_emailstate));

		type(sign, R.id.sign_etext_nickname, "Kim");
		sign.findViewById(R.id.sign_Btnnickcheck).performClick();
		RunApp.waitFor(() -> text(sign, R.id.sign_mtext_nicknamestate).equals(sign.getString(R.string.text_setting_pop_overlapnickname)));
		assertEquals(sign.getString(R.string.text_setting_pop_overlapnickname), text(sign, R.id.sign_mtext_nicknamestate));
		type(sign, R.id.sign_etext_nickname, "Lee");
		sign.findViewById(R.id.sign_Btnnickcheck).performClick();
		RunApp.waitFor(() -> text(sign, R.id.sign_mtext_nicknamestate).equals(sign.getString(R.string.text_sign_available_nickname)));

		type(sign, R.id.sign_etext_password, "Pass1");
		type(sign, R.id.sign_etext_passwordre, "Pass2");
		// Different passwords are caught locally: the state line changes at once and no member is
		// created.
		sign.findViewById(R.id.sign_Btnsigncomple).performClick();
		assertEquals(sign.getString(R.string.text_sign_input_pwdiff), text(sign, R.id.sign_mtext_passwordstate));
		assertFalse(server.members.containsKey("lee@mail.example"));

		type(sign, R.id.sign_etext_passwordre, "Pass1");
		sign.findViewById(R.id.sign_Btnsigncomple).performClick();
		// A completed sign-up opens the uploader request screen, marked as coming from sign-up and
		// carrying the new id.
		Activity pub = waitForScreen(sign);
		assertTrue(pub instanceof publication);
		assertEquals("Sign", pub.getIntent().getStringExtra("backgubun"));
		assertEquals("lee@mail.example", pub.getIntent().getStringExtra("signid"));
		assertEquals(pub.getString(R.string.text_pub_start_right), text(pub, R.id.publication_text));
		// The password is kept lowercased on the server, and the saved preference is the datastr
		// encoding of that lowercased value.
		assertEquals("pass1", server.members.get("lee@mail.example").get("password"));
		assertEquals("Lee", server.members.get("lee@mail.example").get("nick"));
		assertEquals("lee@mail.example", stored("id"));
		assertEquals(datastr.encoding("pass1"), stored("pw"));
		// Both push subscription preferences are saved as YES for a new member.
		assertEquals("YES", stored("pushsubscribenewhash"));
		assertEquals("YES", stored("pushsubscribeupdatahash"));
	}

	@Test
	public void logInWithTheRightPasswordOnlyAndLogInAgainByItself() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_mypage).performClick();
		Activity login = RunApp.open(main);
		type(login, R.id.login_etext_id, "kim@mail.example");
		type(login, R.id.login_etext_pw, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password shows the failure dialog and saves no id.
		RunApp.waitFor(() -> alertText().length() > 0);
		assertEquals(login.getString(R.string.text_login_fail), alertText());
		assertEquals("", stored("id"));

		// Changing the intro on the server shows that login copies the profile fields into
		// preferences.
		server.members.get("kim@mail.example").put("intro", "Hello from Kim");
		// Mixed-case id and password still log in, and the saved values below come out lowercased.
		type(login, R.id.login_etext_id, "Kim@Mail.example");
		type(login, R.id.login_etext_pw, "SECRET");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(waitForScreen(login) instanceof User_info);
		assertEquals("kim@mail.example", stored("id"));
		assertEquals(datastr.encoding("secret"), stored("pw"));
		assertEquals("Kim", stored("nickname"));
		assertEquals("1", stored("status"));
		assertEquals("Hello from Kim", stored("intro"));

		// The stored credentials now log in again with nothing typed.
		assertTrue(myPage() instanceof User_info);
	}

	@Test
	public void findPasswordForKnownUnknownAndEmptyId() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_mypage).performClick();
		Activity login = RunApp.open(main);
		login.findViewById(R.id.login_find).performClick();
		Activity find = RunApp.open(login);
		// An empty id is refused before any request, so the toast is read at once.
		find.findViewById(R.id.find_idbtn).performClick();
		assertEquals(find.getString(R.string.text_findpass_push_email), ShadowToast.getTextOfLatestToast());
		type(find, R.id.find_idtext, "nobody@mail.example");
		find.findViewById(R.id.find_idbtn).performClick();
		RunApp.waitFor(() -> find.getString(R.string.text_findpass_push_failemail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(find.getString(R.string.text_findpass_push_failemail), ShadowToast.getTextOfLatestToast());
		type(find, R.id.find_idtext, "kim@mail.example");
		find.findViewById(R.id.find_idbtn).performClick();
		// A known id closes the screen and leaves a mail in the server's outbox that holds a new
		// password.
		RunApp.waitFor(find::isFinishing);
		assertEquals(find.getString(R.string.text_findpass_push_complete), ShadowToast.getTextOfLatestToast());
		assertEquals("kim@mail.example", server.outbox.get(0).get("to"));
		type(login, R.id.login_etext_id, "kim@mail.example");
		// That mailed password works for an ordinary login.
		type(login, R.id.login_etext_pw, server.outbox.get(0).get("password"));
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(waitForScreen(login) instanceof User_info);
	}

	@Test
	public void changePasswordNeedsTheCurrentOneAndTwoEqualNewOnes() throws Exception {
		Activity page = myPage();
		page.findViewById(R.id.userinfo_account).performClick();
		Activity account = RunApp.open(page);
		account.findViewById(R.id.change_pw).performClick();
		Activity change = RunApp.open(account);

		type(change, R.id.change_oripw, "Secret");
		type(change, R.id.change_updatapw, "Newer");
		type(change, R.id.change_updatapw2, "other");
		// Mismatched new passwords are refused locally, before the current password is checked.
		change.findViewById(R.id.chagne_btn).performClick();
		assertEquals(change.getString(R.string.text_password_push_newfail), ShadowToast.getTextOfLatestToast());

		type(change, R.id.change_oripw, "wrong");
		type(change, R.id.change_updatapw2, "Newer");
		change.findViewById(R.id.chagne_btn).performClick();
		// A wrong current password is refused by the server, and the stored password stays
		// unchanged.
		RunApp.waitFor(() -> change.getString(R.string.text_password_push_currentfail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("secret", server.members.get("kim@mail.example").get("password"));

		// The current password matches regardless of case; the new one is saved lowercased on the
		// server and encoded in preferences.
		type(change, R.id.change_oripw, "SECRET");
		change.findViewById(R.id.chagne_btn).performClick();
		RunApp.waitFor(change::isFinishing);
		assertEquals(change.getString(R.string.text_password_push_confirm), ShadowToast.getTextOfLatestToast());
		assertEquals("newer", server.members.get("kim@mail.example").get("password"));
		assertEquals(datastr.encoding("newer"), stored("pw"));
	}

	@Test
	public void deletingTheAccountFreesTheIdAndLogsOut() throws Exception {
		Tservice.saveSharePrefrerenceStringData(context, "id", "kim@mail.example");
		// The controller is kept so the page can be paused while the account screen is in front
		// and resumed afterwards.
		ActivityController<User_info> controller = Robolectric.buildActivity(User_info.class).setup();
		Activity page = controller.get();
		page.findViewById(R.id.userinfo_account).performClick();
		Activity account = RunApp.open(page);
		controller.pause();
		account.findViewById(R.id.user_out).performClick();
		// Leaving asks for confirmation, and OK on that dialog sends the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		RunApp.waitFor(account::isFinishing);
		assertFalse(server.members.containsKey("kim@mail.example"));

		// On resume the page reacts to the deleted account: it finishes, the id reads as "" and
		// Main is started.
		controller.resume();
		assertTrue(page.isFinishing());
		assertEquals("", stored("id"));
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(Main.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void editTheIntroOnTheServerAndInThePreferences() throws Exception {
		Tservice.saveSharePrefrerenceStringData(context, "id", "kim@mail.example");
		ActivityController<User_info> controller = Robolectric.buildActivity(User_info.class).setup();
		Activity page = controller.get();
		page.findViewById(R.id.userinfo_intro).performClick();
		// With an empty intro the editor is opened with check=false.
		Intent intent = shadowOf(page).peekNextStartedActivity();
		assertEquals("false", intent.getStringExtra("check"));
		Activity intro = RunApp.open(page);
		controller.pause();
		// Submitting an empty box shows a dialog instead of sending anything.
		intro.findViewById(R.id.sub_loginup).performClick();
		assertEquals(intro.getString(R.string.text_mypage_pop_prfcmtcheck), alertText());

		type(intro, R.id.sublogin_editbox, "Hello from Kim");
		intro.findViewById(R.id.sub_loginup).performClick();
		RunApp.waitFor(intro::isFinishing);
		assertEquals("Hello from Kim", server.members.get("kim@mail.example").get("intro"));
		assertEquals("Hello from Kim", stored("intro"));
		controller.resume();
		// The static Sublogin_content.sup is empty again once the page has resumed.
		assertEquals("", Sublogin_content.sup);

		page.findViewById(R.id.userinfo_intro).performClick();
		intent = shadowOf(page).getNextStartedActivity();
		// Now that an intro exists, check is true and the current text is passed as introstr.
		assertEquals("true", intent.getStringExtra("check"));
		assertEquals("Hello from Kim", intent.getStringExtra("introstr"));
	}

	@Test
	public void levelUpRequestWaitsForApprovalAndChecksTheMail() throws Exception {
		Activity page = myPage();
		page.findViewById(R.id.userinfo_levelup).performClick();
		Activity publ = RunApp.open(page);
		// backgubun records where the request started: logininfo from this page, Sign from
		// sign-up.
		assertEquals("logininfo", publ.getIntent().getStringExtra("backgubun"));
		publ.findViewById(R.id.bm_select_btn).performClick();
		Activity pub = RunApp.open(publ);
		assertEquals("kim@mail.example", pub.getIntent().getStringExtra("signid"));

		type(pub, R.id.pubdia_etext_mail, "not a mail");
		type(pub, R.id.pubdia_centtext, "1234");
		type(pub, R.id.pubdia_lasttext, "5678");
		// A malformed mail is refused locally with a toast.
		pub.findViewById(R.id.pubdia_btn_ok).performClick();
		assertEquals(pub.getString(R.string.text_levelup_pop_checkemail), ShadowToast.getTextOfLatestToast());

		type(pub, R.id.pubdia_etext_mail, "kim@work.example");
		pub.findViewById(R.id.pubdia_btn_ok).performClick();
		RunApp.waitFor(() -> alertText().equals(pub.getString(R.string.text_copy_request_compl)));
		assertEquals(pub.getString(R.string.text_copy_request_compl), alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.ct2_btn_cloes).performClick();
		assertTrue(pub.isFinishing() && publ.isFinishing());
		// Closing the dialog finishes both request screens, and the stored status turns to 2 once
		// the server reply has been handled.
		RunApp.waitFor(() -> stored("status").equals("2"));
		assertEquals("2", stored("status"));
		assertEquals("kim@work.example", server.members.get("kim@mail.example").get("mail"));
		// The phone number is built from the typed parts, so 1234 and 5678 end the stored number
		// as 12345678.
		assertTrue(server.members.get("kim@mail.example").get("tel").endsWith("12345678"));

		// A second request from a member whose stored status is 2 shows the waiting dialog with no
		// wait needed.
		Activity again = Robolectric.buildActivity(Pub.class, pub.getIntent()).setup().get();
		type(again, R.id.pubdia_etext_mail, "kim@work.example");
		type(again, R.id.pubdia_centtext, "1234");
		type(again, R.id.pubdia_lasttext, "5678");
		again.findViewById(R.id.pubdia_btn_ok).performClick();
		assertEquals(again.getString(R.string.text_setting_list_levelwaiting), alertText());
	}

	@Test
	public void theLoginPromptsOpenLogin() throws Exception {
		// prompts and buttons are parallel arrays; the first two prompts share the sl_login2 id.
		Class<?>[] prompts = {Subscribe_Login.class, Subscribe_Login2.class, Subscribe_Login3.class};
		int[] buttons = {R.id.sl_login2, R.id.sl_login2, R.id.sl_login3};
		for (int i = 0; i < prompts.length; i++) {
			Activity prompt = Robolectric.buildActivity(prompts[i].asSubclass(Activity.class)).setup().get();
			prompt.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(prompt).getNextStartedActivity();
			assertEquals(Login.class.getName(), intent.getComponent().getClassName());
			// Each prompt opens Login with loginstr=mylogin and closes itself.
			assertEquals("mylogin", intent.getStringExtra("loginstr"));
			assertTrue(prompt.isFinishing());
		}
	}
}
