/*
 * Passes WebView load progress to a Handler as empty messages whose what field is the percentage.
 * JavaScript alerts are left to the default handling.
 */
package kr.co.dratenex.withmobsdk;

import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kr.co.dratenex.withmobsdk.ad.DrateNexAdListener;

public class DrateNexWebChromeClient extends WebChromeClient {

	private DrateNexAdListener mListener;
	private Handler mProgressHandler;

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	/**
	 * DrateNexAdListener를 상속한 Object Set. ~Listener 속 Callback에 이용.
	 * 
	 * @param listener
	 *            DrateNexAdListener 상속한 Object
	 */
	public void setDrateNexAdListener(DrateNexAdListener listener) {
		mListener = listener;
	}

	public void setLoadingStatusHandler(Handler handle) {
		mProgressHandler = handle;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// With no handler set, progress is not reported. With one, 45 percent becomes a message
		// with what 45, handled on that handler's thread.
		if (mProgressHandler != null)
			mProgressHandler.sendEmptyMessage(newProgress);
		super.onProgressChanged(view, newProgress);
	}

}
