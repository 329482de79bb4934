/*
 * Portrait activity that shows the ad server's pages in a WebView. An intent flag chooses whether
 * its content is built in code, with a loading overlay, or inflated from a caller's layout. setWeb
 * then wires the web and chrome clients, configures the WebView and loads the init page with the
 * uid and SDK version code. The listener comes from DrateNex's static field. It hears onAdStatus 0
 * when the first load is requested and 100 on destroy. A static reference to the live instance
 * lets DrateNex.closeActivity finish it from outside. Page progress comes back through a Handler
 * that shows or hides the overlay.
 */
package kr.co.dratenex.withmobsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CacheManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import kr.co.dratenex.withmobsdk.ad.DrateNexAdListener;

/*************************************************************************************************************************

<!-- ************************************************************************************************** -->
<!-- DrateNexView 실행에 필요한 AndroidManifest.xml 설정 -->
	<uses-permission android:name="android.permission.INTERNET" />

	<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />

	<uses-permission android:name="android.permission.READ_PHONE_STATE" />


	<activity
	android:name="kr.co.dratenex.withmobsdk.DrateNexView"
	android:theme="@android:style/Theme.Translucent"/>

	<meta-data android:name="dratenex_uid" android:value="Put the number you have received an id in" />


*************************************************************************************************************************/

public class DrateNexView extends Activity {
	/** Request code accepted by closeActivity */
	private static final int REQUEST_CLOSE = 6243;

	/**
	 * Holds the most recently created instance. closeActivity casts it back to DrateNexView, and
	 * onDestroy clears it only while it still points at the instance being destroyed.
	 */
	private static Context mContext;
	public static final String KEY_INTENT_CREATEVIEW_MODE = "KEY_INTENT_CREATEVIEW_MODE";

	private static final String drateNexMainUrl = "http://event.adreward.example/proc/procAll.php?act=allvent";
	private static final String drateNexUrl = "http://event.adreward.example/proc/procAll.php";

	/** 전면 링크 변수 **/
	private WebView mAdvView = null;
	/** The Activity and variable to Listener **/
	private DrateNexAdListener mListener;

	private RelativeLayout mLoadingScreen;
	private String dratenex_uid;

	private static final String TAG = DrateNexView.class.getName();

	/**
	 * Without the mode extra the flag defaults to true, so the views are built in code. Any
	 * exception from inflating or finding the view is reported as code 200.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mListener = DrateNex.getDrateNexAdListener();

		Intent intent = getIntent();

		try {
			dratenex_uid = intent.getStringExtra(DrateNex.DRATENEX_UID_KEY);

			if (intent.getBooleanExtra(KEY_INTENT_CREATEVIEW_MODE, true)) {
				ViewGroup rootView = createWebView();
				setContentView(rootView);
			} else {
				int layout_web = intent.getIntExtra("layout_web", 0);
				int webview_dratenex = intent.getIntExtra("id_webview", 0);
				setContentView(layout_web);
				mAdvView = (WebView) findViewById(webview_dratenex);
			}
		} catch (Exception e) {
			if (mListener != null)
				mListener.onFailedAd(200, e.getMessage());
		}
		// 잘못된 layout 또는 view id로 WebView가 없으면 종료
		if (mAdvView == null) {
			finish();
			return;
		}
		
		// Must run before onResume, whose CookieSyncManager.getInstance call needs this instance
		// to exist.
		CookieSyncManager.createInstance( this );

		setWeb();

	}

	/**
	 * The overlay is added first and the WebView's container is inserted at index 0, so the
	 * overlay draws above the page. Its background is black at alpha 10 of 255, and it starts
	 * hidden.
	 */
	private ViewGroup createWebView() {

		RelativeLayout root = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout linearlist = new LinearLayout(this);
		linearlist.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lparam = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		linearlist.setLayoutParams(lparam);

		mLoadingScreen = new RelativeLayout(this);
		mLoadingScreen.setBackgroundColor(Color.argb(10, 0, 0, 0));
		mLoadingScreen.setVisibility(View.GONE);
		ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rparam.addRule(RelativeLayout.CENTER_IN_PARENT);

		mLoadingScreen.addView(loadingBar, rparam);
		root.addView(mLoadingScreen, rootparam);

		mAdvView = new WebView(this);
		mAdvView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		linearlist.addView(mAdvView, param);
		root.addView(linearlist, 0, rootparam);

		return root;
	}

	/**
	 * webview는 javascript 기본값이 disable로 되어 있어 true로 설정합니다. DrateNexWebClient와
	 * DrateNexWebChromeClient에 리스너를 연결하고 초기 페이지를 로드한 뒤
	 * DrateNexAdListener.onAdStatus 값이 콜백 됩니다.
	 */
	private void setWeb() {
		// The web client gets the base server URL and the uid. The chrome client reports progress
		// to a Handler on the main thread, which hands it to webViewProgress.
		DrateNexWebClient mClient = new DrateNexWebClient(this, dratenex_uid);
		mClient.setUrl(drateNexUrl);
		mClient.setDrateNexAdListener(mListener);

		DrateNexWebChromeClient mChromeClient = new DrateNexWebChromeClient();
		mChromeClient.setDrateNexAdListener(mListener);

		mChromeClient.setLoadingStatusHandler(new Handler(webViewProgress));

		mAdvView.setWebViewClient(mClient);
		mAdvView.setWebChromeClient(mChromeClient);
		mAdvView.getSettings().setJavaScriptEnabled(true);
		mAdvView.getSettings().setDatabaseEnabled(true);

		mAdvView.getSettings().setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
		
		mAdvView.getSettings().setDomStorageEnabled(true);
		mAdvView.getSettings().setLoadsImagesAutomatically(true);

		mAdvView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mAdvView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mAdvView.getSettings().setSupportZoom(false);
		mAdvView.getSettings().setAllowFileAccess(true);
		mAdvView.getSettings().setSupportMultipleWindows(false);

		mAdvView.getSettings().setAppCacheEnabled(true);
		mAdvView.getSettings().setAppCachePath("");
		// 5 * 1024 * 1024 is 5,242,880 bytes.
		mAdvView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);

		// hide the scrollbars
		mAdvView.setHorizontalScrollBarEnabled(false);
		mAdvView.setVerticalScrollBarEnabled(false);

		// 캐시를 비활성화 (reflection)
		try {
			// CacheManager.setCacheDisabled is not public API, so it is reached through
			// reflection. If the method is absent or the call fails, the error is ignored and the
			// other cache settings still apply.
			Method m = CacheManager.class.getDeclaredMethod("setCacheDisabled", boolean.class);
			m.setAccessible(true);
			m.invoke(null, true);

		} catch (Throwable t) {
			// ignore
		}

		// With uid "123" this loads procAll.php?act=init&uid=123&ver=3000. loadUrl returns at
		// once, so onAdStatus(0) follows the request rather than the finished page.
		mAdvView.loadUrl(drateNexUrl + "?act=init&uid=" + dratenex_uid + "&ver=" + DrateNexInformation.SDK_VERSION_CODE);

		if (mListener != null)
			mListener.onAdStatus(0);

	}

	/**
	 * On the main list page, back closes the activity. On any other page that has history, it
	 * loads the main list instead of going back one step; uid and version are appended with "&"
	 * because the main URL already carries a query. With no WebView, no URL or no history, back
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {

		if (mAdvView != null) {
			String url = mAdvView.getUrl();
			if (url != null) {
				if (url.startsWith(drateNexMainUrl)) {
					super.onBackPressed();
				} else {
					if (mAdvView.canGoBack())
						mAdvView.loadUrl(drateNexMainUrl + "&uid=" + dratenex_uid + "&ver=" + DrateNexInformation.SDK_VERSION_CODE);
					else
						super.onBackPressed();
				}
			} else
				super.onBackPressed();
		} else
			super.onBackPressed();
	}

	/**
	 * Only code 6243 with a live instance finishes anything; any other code is ignored.
	 */
	public static void closeActivity(int requestCode) {
		if (requestCode == REQUEST_CLOSE && mContext != null)
			((DrateNexView) mContext).finish();
	}

	@Override
	protected void onDestroy() {
		if (mListener != null)
			mListener.onAdStatus(100);
		if (mContext == this)
			mContext = null;
		super.onDestroy();
	}

	/**
	 * msg.what carries the progress percentage, so 45 shows the overlay and 100 hides it. With a
	 * caller's layout, mLoadingScreen stays null and nothing changes. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	Handler.Callback webViewProgress = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if (mLoadingScreen != null) {
				if (msg.what < 100)
					mLoadingScreen.setVisibility(View.VISIBLE);
				else
					mLoadingScreen.setVisibility(View.GONE);
			}

			return false;
		}
	};
	
	/**
	 * Cookie syncing runs only while the activity is in the foreground; onPause calls the matching
	 * stopSync.
	 */
	@Override 
	protected void onResume() { 
		 super.onResume(); 
		CookieSyncManager.getInstance().startSync(); 
	} 
	 
	@Override 
	protected void onPause() { 
		  super.onPause();  
		CookieSyncManager.getInstance().stopSync(); 

	} 
}
