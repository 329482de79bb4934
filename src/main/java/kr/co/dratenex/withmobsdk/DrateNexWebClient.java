/*
 * WebViewClient for an ad page. Addresses that start with the URL given to setUrl load inside the
 * WebView, and any other link is handed to an ACTION_VIEW intent. Load errors, or a missing app to
 * open a link, are reported to the listener when one is set.
 */
package kr.co.dratenex.withmobsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.dratenex.withmobsdk.ad.DrateNexAdListener;

/**
 * DrateNexView 의 WebViewClient: SDK 페이지(setUrl)는 뷰 안에서, 다른 링크는 브라우저로 열고,
 * 로딩 오류는 리스너에 알린다.
 */
public class DrateNexWebClient extends WebViewClient {
	private final Activity mActivity;
	private String mUrl = "";
	private DrateNexAdListener mListener;

	public DrateNexWebClient(Activity activity, String uid) {
		mActivity = activity;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setDrateNexAdListener(DrateNexAdListener listener) {
		mListener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(mUrl)) {
			return false;
		}
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			if (mListener != null)
				mListener.onFailedAd(200, e.getMessage());
		}
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (mListener != null)
			mListener.onFailedAd(errorCode, description);
	}
}
