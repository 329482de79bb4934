/*
 * Tests image upload: the link and hashtag editors with their input checks and five-item limit,
 * the gallery pick capped at five pictures, and sending each picked picture with the links and
 * hashtags to a local AppServer. Pictures is a ContentProvider registered under the MediaStore
 * authority; it lists the files that pictures writes, so the gallery finds real images. Each test
 * starts a server, adds a member to it with its id in preferences, and resets the static link and
 * hashtag lists of imgupload, since those lists outlive any one screen.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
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

import server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	/** The device's pictures, as MediaStore answers for them. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so pictures can fill it before Robolectric creates the provider; its contents
		 * last across tests until pictures clears it.
		 */
		static final List<String> paths = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query answers with all paths as DATA and ids counting from 1 in list order,
			// whatever the uri, projection, selection or order; after pictures(3) the rows are
			// picture0 with 1, picture1 with 2 and picture2 with 3.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
			for (int i = 0; i < paths.size(); i++) {
				cursor.addRow(new Object[] {paths.get(i), i + 1});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		Loading.app_url = "http://localhost:" + server.port();
		// The member exists on the server with a password, and the id in preferences makes uploads
		// run as that member.
		server.members.put("kim@mail.example", new HashMap<>(Collections.singletonMap("password", "secret")));
		Tservice.saveSharePrefrerenceStringData(context, "id", "kim@mail.example");
		// New empty lists replace the static ones so entries from another test do not carry over.
		imgupload.m_urlstrarraydata = new ArrayList<>();
		imgupload.m_hashstrarraydata = new ArrayList<>();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text)).getText().toString();
	}

	private static Activity editor(Activity upload, int button) throws Exception {
		upload.findViewById(button).performClick();
		return RunApp.open(upload);
	}

	private static void add(Activity editor, int input, int button, String text) {
		((EditText) editor.findViewById(input)).setText(text);
		editor.findViewById(button).performClick();
	}

	/** Saves n small pictures and lets MediaStore list them. */
	static void pictures(int n) throws Exception {
		Pictures.paths.clear();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			File file = new File(dir, "picture" + i + ".png");
			Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			// Each picture gets a fill that differs by i times 10, so no two files are alike.
			bitmap.eraseColor(0xFF2E7D32 + i * 10);
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Pictures.paths.add(file.getPath());
		}
		// Registering Pictures under MediaStore.AUTHORITY sends queries on MediaStore uris to this
		// provider.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
	}

	@Test
	public void linksAreAddedOpenedAndDeletedUpToFive() throws Exception {
		Activity upload = Robolectric.buildActivity(imgupload.class).setup().get();
		Activity links = editor(upload, R.id.imgupload_links);
		// false in urldata tells the editor no links were kept before; after cancel with links
		// kept it becomes true, as the last assertion checks.
		assertEquals("false", links.getIntent().getStringExtra("urldata"));
		// An empty entry raises the content alert and adds nothing.
		add(links, R.id.imgupload_webtext, R.id.imgupload_urladd, "");
		assertEquals(links.getString(R.string.text_imgupload_pop_content), alertText());
		add(links, R.id.imgupload_webtext, R.id.imgupload_urladd, "www.one.example");
		add(links, R.id.imgupload_webtext, R.id.imgupload_urladd, "https://two.example/page");
		links.findViewById(R.id.url_text_5).performClick();
		assertEquals("https://two.example/page", shadowOf(links).getNextStartedActivity().getDataString());
		links.findViewById(R.id.url_text_4).performClick();
		assertEquals("http://www.one.example", shadowOf(links).getNextStartedActivity().getDataString());
		// Deleting slot 5 removes the newest link and leaves one, so four more adds fill all five
		// places.
		links.findViewById(R.id.imgupload_urldelete5).performClick();
		for (String more : new String[] {"three.example", "four.example", "five.example", "six.example"}) {
			add(links, R.id.imgupload_webtext, R.id.imgupload_urladd, more);
		}
		// Clearing the dialog record makes sure the latest dialog is the one raised by the sixth
		// link.
		ShadowDialog.reset();
		add(links, R.id.imgupload_webtext, R.id.imgupload_urladd, "seven.example");
		assertEquals(links.getString(R.string.text_nomore_add), alertText());
		links.findViewById(R.id.imgupload_cansel).performClick();
		// Cancel keeps the list, newest first.
		assertEquals(Arrays.asList("six.example", "five.example", "four.example", "three.example", "www.one.example"),
				imgupload.m_urlstrarraydata);
		assertEquals("true", editor(upload, R.id.imgupload_links).getIntent().getStringExtra("urldata"));
	}

	@Test
	public void hashtagsAreCheckedAddedAndDeleted() throws Exception {
		Activity upload = Robolectric.buildActivity(imgupload.class).setup().get();
		Activity tags = editor(upload, R.id.imgupload_hashtags);
		// 31 characters, one over the 30 limit.
		add(tags, R.id.imgupload_hashtext, R.id.imgupload_hashadd, "abcdefghijabcdefghijabcdefghijk");
		assertEquals(tags.getString(R.string.text_input_length_limit_30), alertText());
		// A word with '!' is refused with the special-letter alert.
		add(tags, R.id.imgupload_hashtext, R.id.imgupload_hashadd, "sea!");
		assertEquals(tags.getString(R.string.text_main_pop_specialletter), alertText());
		add(tags, R.id.imgupload_hashtext, R.id.imgupload_hashadd, "sea");
		add(tags, R.id.imgupload_hashtext, R.id.imgupload_hashadd, "sky");
		// Tags show with a # in front, the newest in slot 5.
		assertEquals("#sky", ((TextView) tags.findViewById(R.id.hash_text_5)).getText().toString());
		tags.findViewById(R.id.imgupload_hashdelete5).performClick();
		for (String more : new String[] {"a1", "b2", "c3", "d4"}) {
			add(tags, R.id.imgupload_hashtext, R.id.imgupload_hashadd, more);
		}
		ShadowDialog.reset();
		add(tags, R.id.imgupload_hashtext, R.id.imgupload_hashadd, "e5");
		assertEquals(tags.getString(R.string.text_nomore_add), alertText());
		tags.findViewById(R.id.imgupload_hashcansel).performClick();
		// Newest first; sky is gone because slot 5 was deleted.
		assertEquals(Arrays.asList("d4", "c3", "b2", "a1", "sea"), imgupload.m_hashstrarraydata);
	}

	@Test
	public void pickedPicturesAreUploadedWithTheLinksAndHashtags() throws Exception {
		// Six pictures, one more than the gallery lets you select.
		pictures(6);
		imgupload.m_urlstrarraydata.addAll(Arrays.asList("http://one.example", "http://two.example"));
		imgupload.m_hashstrarraydata.addAll(Arrays.asList("sea", "sky"));
		Activity mypage = Robolectric.buildActivity(com.zaltetec.master.Logininfo.User_info.class).setup().get();
		mypage.findViewById(R.id.userinfo_upload).performClick();
		Activity upload = RunApp.open(mypage);
		upload.findViewById(R.id.imgupload_send).performClick();
		// Sending before any pick only alerts.
		assertEquals(upload.getString(R.string.text_imgupload_pick_first), alertText());

		upload.findViewById(R.id.imgupload_pick).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		assertEquals("ACTION_MULTIPLE_PICK2", pick.getAction());
		// Picking queues the gallery Intent and stores count 4 in preferences; the test builds the
		// gallery itself from that Intent.
		assertEquals("4", Tservice.getSharePrefrerenceStringData(context, "count"));
		Activity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, pick).setup().get();
		// Waits until no thread has a frame in CustomGalleryActivity or its inner classes, so its
		// background loading has ended. The assertion repeats the check, so a timeout fails here.
		RunApp.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(CustomGalleryActivity.class.getName())));
		assertTrue(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(CustomGalleryActivity.class.getName())));
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// Clicking all six raises the no-more alert on the sixth, and the counter stays at 5 /
			// 5.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		assertEquals(gallery.getString(R.string.text_gallery_nomoreselec), alertText());
		assertEquals("5 / 5", ((TextView) gallery.findViewById(R.id.gallery_count)).getText().toString());
		gallery.findViewById(R.id.btnGalleryOk).performClick();
		Intent picked = shadowOf(gallery).getResultIntent();
		String[] paths = picked.getStringArrayExtra("all_path");
		assertEquals(5, paths.length);
		// The first two paths returned are the provider's last two, list indexes 5 and 4, in that
		// order.
		assertArrayEquals(new String[] {Pictures.paths.get(5), Pictures.paths.get(4)}, Arrays.copyOf(paths, 2));

		// Delivers the gallery's result to the upload screen by hand, matched by the pick Intent.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, picked);
		upload.findViewById(R.id.imgupload_send).performClick();
		RunApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text) != null
				&& alertText().equals(upload.getString(R.string.text_imgupload_complete)));
		assertEquals(upload.getString(R.string.text_imgupload_complete), alertText());
		// Five picked pictures give five upload records; the first is checked for the id, the
		// links joined by a newline and the hashtags joined by a comma.
		assertEquals(5, server.uploads.size());
		assertEquals("kim@mail.example", server.uploads.get(0).get("id"));
		assertEquals("http://one.example\nhttp://two.example", server.uploads.get(0).get("links"));
		assertEquals("sea,sky", server.uploads.get(0).get("hashtags"));
		// After the send, the static link list is empty again.
		assertTrue(imgupload.m_urlstrarraydata.isEmpty());
	}
}
