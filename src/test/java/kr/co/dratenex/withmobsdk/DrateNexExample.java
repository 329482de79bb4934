package kr.co.dratenex.withmobsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltetec.master.Main;
import com.zaltetec.master.RunApp;

import kr.co.dratenex.withmobsdk.ad.DrateNexAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the DrateNex ad view from the app and prints what the listener hears and what the view
 * loads. Run with: mvn -q test -Dtest=DrateNexExample
 */
@RunWith(RobolectricTestRunner.class)
public class DrateNexExample {

	/** Opens the ad view from a screen of the app; returns the opened view and fills `heard`. */
	static Activity open(List<String> heard) throws Exception {
		Activity host = Robolectric.buildActivity(Main.class).setup().get();
		// Each callback is recorded as text, such as "onAdStatus(0)", so tests can compare
		// strings.
		new DrateNex().openDrateNex(host, new DrateNexAdListener() {
			public void onFailedAd(int errorCode, String message) {
				heard.add("onFailedAd(" + errorCode + ", " + message + ")");
			}

			public void onNewAd() {
				heard.add("onNewAd()");
			}

			public void onAdStatus(int status) {
				heard.add("onAdStatus(" + status + ")");
			}
		});
		return RunApp.open(host);
	}

	/**
	 * Returns the first WebView found depth-first in child order, or null when the tree holds
	 * none.
	 */
	static WebView webView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof WebView) {
				return (WebView) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup && webView((ViewGroup) group.getChildAt(i)) != null) {
				return webView((ViewGroup) group.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void run() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<>();
		Activity view = open(heard);
		System.out.println("opened: " + view.getClass().getName());
		System.out.println("loaded: " + shadowOf(webView((ViewGroup) view.getWindow().getDecorView())).getLastLoadedUrl());
		// Waits for at least two callbacks so the printout shows more than the first.
		RunApp.waitFor(() -> heard.size() > 1);
		System.out.println("listener heard: " + heard);
	}
}
