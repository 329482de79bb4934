/*
 * Checks the push settings screen: the all switch gates every per-type switch, each click writes
 * YES or NO to shared preferences, and a freshly built screen redraws its buttons from what was
 * stored. The screen is reached from Main through RunApp.open. Stored values are read back through
 * Tservice, and each button's state is read as the resource id its background drawable was created
 * from.
 */
package com.zaltetec.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import cknb.zaltetec.master.R;

import com.zaltetec.master.service.Tservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Preference keys that the all switch sets together: each must read YES after switching on and
	 * NO after switching off.
	 */
	private static final String[] TYPES = {"pushimage", "pushimagelink", "pushreply", "pushget", "pushimagelike",
			"pushsubscribe", "pushsubscribeimage", "pushsubscribenewcontents", "pushsubscribenewimage",
			"pushsubscribenewhash", "pushsubscribeupdatahash"};

	private String stored(String key) {
		return Tservice.getSharePrefrerenceStringData(context, key);
	}

	private int drawn(Activity push, int id) {
		// The resource id the background was inflated from tells which drawable the screen chose:
		// btn_on or btn_off, or btn_check_on or btn_check_off.
		return shadowOf(push.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void masterSwitchGatesEveryTypeAndTheScreenShowsWhatWasStored() throws Exception {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_push).performClick();
		Activity push = RunApp.open(main);
		assertEquals(R.drawable.btn_off, drawn(push, R.id.push_btn_all));

		// With the all switch still off, a type switch click writes nothing, so the key still
		// reads empty.
		push.findViewById(R.id.push_btn_image).performClick();
		assertEquals("", stored("pushimage"));

		push.findViewById(R.id.push_btn_all).performClick();
		assertEquals("YES", stored("pushall"));
		for (String type : TYPES) {
			assertEquals(type, "YES", stored(type));
		}
		assertEquals(R.drawable.btn_check_on, drawn(push, R.id.push_btn_reply));

		push.findViewById(R.id.push_btn_image).performClick();
		assertEquals("NO", stored("pushimage"));
		assertEquals(R.drawable.btn_check_off, drawn(push, R.id.push_btn_image));

		// A new Push activity has only the preferences to go by: all on, image unchecked, reply
		// checked.
		Activity again = Robolectric.buildActivity(Push.class).setup().get();
		assertEquals(R.drawable.btn_on, drawn(again, R.id.push_btn_all));
		assertEquals(R.drawable.btn_check_off, drawn(again, R.id.push_btn_image));
		assertEquals(R.drawable.btn_check_on, drawn(again, R.id.push_btn_reply));

		again.findViewById(R.id.push_btn_image).performClick();
		assertEquals("YES", stored("pushimage"));
		// Switching all off overrides the image YES just stored and sets every type to NO.
		again.findViewById(R.id.push_btn_all).performClick();
		for (String type : TYPES) {
			assertEquals(type, "NO", stored(type));
		}
		// Reply already reads NO here, so this checks that the click keeps it NO and draws the
		// unchecked box.
		again.findViewById(R.id.push_btn_reply).performClick();
		assertEquals("NO", stored("pushreply"));
		assertEquals(R.drawable.btn_check_off, drawn(again, R.id.push_btn_reply));
	}
}
