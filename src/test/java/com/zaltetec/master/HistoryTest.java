/*
 * Robolectric tests of the history list and its detail screens, seeded through
 * CameraTest.classify. history opens a fresh History from Main's button. press opens one row's
 * detail, taps a button, accepts a confirmation if one is showing and returns the intent the
 * detail started. The tests check that rows come newest first, which intent each record type
 * starts, the row images and the delete confirmations.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.Camera.OtherQR_Result;
import com.zaltetec.master.Camera.StaticData;
import com.zaltetec.master.History.History;
import com.zaltetec.master.History.HistoryDetail;
import com.zaltetec.master.utillity.ConvertData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private static Activity history() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_history).performClick();
		return RunApp.open(main);
	}

	private static ListView list(Activity history) {
		return (ListView) history.findViewById(R.id.list);
	}

	/** Opens row `position` of a new History and presses the detail's button `button`; returns what it started. */
	private static Intent press(int position, int button) throws Exception {
		Activity history = history();
		ListView list = list(history);
		// A row view built from the adapter is passed with the click, as a user's tap would pass
		// it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Activity detail = RunApp.open(history);
		assertTrue(detail instanceof HistoryDetail);
		detail.findViewById(button).performClick();
		AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
		// A confirmation, when one is showing, is accepted and the looper is run so the detail can
		// start its intent.
		if (consent != null && consent.isShowing()) {
			consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void historyListsNewestFirstAndEachDetailActsByType() throws Exception {
		String[] scans = {"geo:37.5,127.0", "sms:0101234:hello", "mailto:kim@mail.example",
				"MECARD:N:Kim;TEL:0101234;EMAIL:kim@mail.example;;", "TEL:01012345678",
				"http://www.example.com/a", "http://pages.example/landing.mobile?no=3"};
		for (String scan : scans) {
			CameraTest.classify(scan);
		}
		// With seven scans stored, newest first, row 0 is the last one scanned and is shown with
		// type URL.
		ListView list = list(history());
		assertEquals(7, list.getAdapter().getCount());
		TextView type = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.type);
		assertEquals("URL", type.getText().toString());

		// Rows map back to the scans in reverse, so positions 0 to 6 are the landing page, the
		// other URL, phone, contact, mail, SMS and location.
		Intent landing = press(0, R.id.url1bt);
		assertEquals(Main_webvew.class.getName(), landing.getComponent().getClassName());
		// The landing-page address goes to Main_webvew as dataurl, while the other URL opens
		// through ACTION_VIEW.
		assertEquals("http://pages.example/landing.mobile?no=3", landing.getStringExtra("dataurl"));
		Intent browser = press(1, R.id.url1bt);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/a", browser.getDataString());
		Intent dial = press(2, R.id.tel1bt);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The upper-case TEL: scan dials with a lower-case tel: scheme.
		assertEquals("tel:01012345678", dial.getDataString());
		Intent card = press(3, R.id.vcard_save);
		assertEquals(Intent.ACTION_INSERT, card.getAction());
		assertEquals("Kim ", card.getStringExtra("name"));
		Intent mail = press(4, R.id.email1bt);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:kim@mail.example", mail.getDataString());
		Intent sms = press(5, R.id.smsbt);
		// This matches the stored '0101234 ;hello' split at the semicolon: the number keeps its
		// trailing space and the body is hello.
		assertEquals("smsto:0101234 ", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
		Intent map = press(6, R.id.gps_locationbt);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// Location opens a maps address with the stored coordinates as q.
		assertEquals("http://maps.google.com/maps?q=37.5,127.0", map.getDataString());
	}

	@Test
	public void rowsAndDetailsShowWhatEachRecordHolds() throws Exception {
		CameraTest.classify("smsto:0101234");
		CameraTest.classify("mailto:a1@x.example;a2@x.example;a3@x.example;a4@x.example;a5@x.example;a6@x.example");
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		StaticData.result = "text with an image";
		StaticData.image = ConvertData.convertbitmapToByteArray(bitmap);
		Robolectric.buildActivity(OtherQR_Result.class).setup();
		StaticData.result = "text with no image";
		StaticData.image = null;
		Robolectric.buildActivity(OtherQR_Result.class).setup();

		// Newest first, the rows are 0 no image, 1 image, 2 the six-address mail and 3 the smsto
		// record.
		ListView list = list(history());
		View row = list.getAdapter().getView(1, null, list);
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap());
		// Row 1's view is passed back as the recycled view for row 0, so its old bitmap must be
		// cleared for a record without an image.
		row = list.getAdapter().getView(0, row, list);
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap());

		Activity history = history();
		list = list(history);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Activity mail = RunApp.open(history);
		// The fifth address lands in the email5 field.
		assertEquals("a5@x.example", ((TextView) mail.findViewById(R.id.email5)).getText().toString());
		// The smsto record's SMS button sends with ACTION_SENDTO.
		assertEquals(Intent.ACTION_SENDTO, press(3, R.id.smsbt).getAction());
	}

	@Test
	public void deleteOneRowThenAllAfterTheirConfirmsAndSayWhenNothingIsLeft() throws Exception {
		CameraTest.classify("first text");
		CameraTest.classify("second text");
		CameraTest.classify("third text");
		Activity history = history();
		ListView list = list(history);
		// A long press on position 1 asks first; OK removes that row from both the list and the
		// table.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, CameraTest.rows());

		history.findViewById(R.id.history_delete).performClick();
		history.findViewById(R.id.btn_alldelete).performClick();
		// Closing the all-delete confirmation keeps both rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_cloes).performClick();
		assertEquals(2, CameraTest.rows());
		history.findViewById(R.id.btn_alldelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, CameraTest.rows());

		// All-delete on an empty list, even after OK, ends in a dialog saying there is no data.
		history.findViewById(R.id.btn_alldelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ct_btn_ok).performClick();
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ct2_text);
		assertEquals(history.getString(R.string.text_history_nodata), text.getText().toString());
	}
}
