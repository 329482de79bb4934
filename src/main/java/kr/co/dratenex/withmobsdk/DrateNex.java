/*
 * Starts the DrateNexView activity for the ad screen and reports problems through one static
 * DrateNexAdListener, which that activity also reads in onCreate. Before launching, it checks that
 * the app holds three permissions. Its non-deprecated entry point also reads the uid from the
 * meta-data of the DrateNexView manifest entry. Setting a listener also starts a background
 * request asking the server whether a new ad exists. Closing goes through a static call on
 * DrateNexView, using a request code both classes hold. Failures arrive as onFailedAd codes: 200
 * for a missing activity entry, 230 for missing meta-data, 240 for each missing permission and 250
 * for network errors.
 */
package kr.co.dratenex.withmobsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import kr.co.dratenex.withmobsdk.ad.DrateNexAdListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DrateNex {
	/**
	 * Must equal DrateNexView's own REQUEST_CLOSE, or closeActivity ignores the call.
	 */
	private static final int REQUEST_CLOSE = 6243;

	/**
	 * openWithMob에서 전달받은 Context.
	 * 
	 */
	private Context mContext;
	/**
	 * Static, so it is shared by every DrateNex instance and read by DrateNexView when that
	 * activity is created.
	 */
	private static DrateNexAdListener mListener;
	private static final String TAG = DrateNex.class.getName();

	/**
	 * String id가 필요합니다. 이 값은 발급받은 유일한 지원아이디입니다.
	 */

	/**
	 * 게재하고자 하는 Activity에 삽입할 Resource ID 값 전달이 필요합니다.
	 */

	@Deprecated
	public void openDrateNex(Activity activity, int layout_web,
			int id_webview, int dratenex_uid) {

		// Older entry point. The caller supplies its own layout and WebView ids, the uid comes
		// from a string resource, and the false mode flag tells DrateNexView to inflate that
		// layout instead of building its views.
		mContext = activity;
		if (checkPermission(mContext)) {
			Intent intent = new Intent(activity, DrateNexView.class);
			intent.putExtra(DrateNexView.KEY_INTENT_CREATEVIEW_MODE, false);
			intent.putExtra("layout_web", layout_web);
			intent.putExtra("id_webview", id_webview);
			intent.putExtra(
					"dratenex_uid",
					activity.getResources().getString(dratenex_uid));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}

	}

	public static final String DRATENEX_UID_KEY = "dratenex_uid";

	/**
	 * 
	 * @param context
	 *            (Activity, Service) 원활한 작업에서 필요함.
	 */
	public void openDrateNex(Context context) {

		// Launches only with a non-empty uid from meta-data and all permissions granted. Otherwise
		// nothing starts and the reason goes to the listener. The zero layout and id extras go
		// unread, because the true mode flag makes DrateNexView build its views in code.
		mContext = context;

		String uid = checkUId();

		boolean check_permission = checkPermission(mContext);
		if (uid != null && !uid.equals("") && check_permission) {
			Intent intent = new Intent(context, DrateNexView.class);
			intent.putExtra(DrateNexView.KEY_INTENT_CREATEVIEW_MODE, true);
			intent.putExtra("layout_web", 0);
			intent.putExtra("id_webview", 0);
			intent.putExtra(DRATENEX_UID_KEY, uid);
			// Service 등 Activity가 아닌 Context에서는 새 task로만 띄울 수 있음
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void closeDrateNex() {
		DrateNexView.closeActivity(REQUEST_CLOSE);
	}

	/**
	 * 
	 * 
	 * @param context
	 *            (Activity, Service) 원활한 작업에서 필요함. 본 클래스를 Context가
	 *            필요한 다른 클래스에서 그냥 사용하게 될 시에만 필요함.
	 * 
	 * @param listener
	 *            DrateNexAdListener을 상속한 클래스.
	 */
	public void openDrateNex(Context context, DrateNexAdListener listener) {
		// The launch runs before the listener is stored, so failures found while opening reach the
		// previously set listener, not this one.
		openDrateNex(context);
		setDrateNexAdListener(listener);
	}

	private boolean checkPermission(Context context) {

		// Checks every permission rather than stopping at the first, so each missing permission
		// gets its own 240 callback.
		boolean b = true;
		PackageManager pm = context.getPackageManager();

		if (pm.checkPermission(android.Manifest.permission.INTERNET, context
				.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			if (mListener != null)
				mListener
						.onFailedAd(
								240,
								"INTERNET do not have permission to the AndroidManifest.xml");
			b = false;
		}

		if (pm.checkPermission(
				android.Manifest.permission.ACCESS_NETWORK_STATE, context
						.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			if (mListener != null)
				mListener
						.onFailedAd(
								240,
								"ACCESS_NETWORK_STATE do not have permission to the AndroidManifest.xml");
			b = false;
		}

		if (pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE,
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			if (mListener != null)
				mListener
						.onFailedAd(
								240,
								"READ_PHONE_STATE do not have permission to the AndroidManifest.xml");
			b = false;
		}
		return b;
	}

	private String checkUId() {
		String uid = null;
		if (mContext != null) {
			// Looks up DrateNexView as declared in this app's own package. An undeclared activity
			// makes getActivityInfo throw, which lands in the catch below with code 200. Returns
			// null when no context is set or any step fails.
			ComponentName mComponentName = new ComponentName(
					mContext.getPackageName(),
					"kr.co.dratenex.withmobsdk.DrateNexView");
			try {
				ActivityInfo actinfo = mContext.getPackageManager()
						.getActivityInfo(mComponentName,
								PackageManager.GET_META_DATA);
				if (actinfo == null) {
					mListener
							.onFailedAd(
									200,
									"Activity in the AndroidManifest.xml does not exist.");
				} else {
					Bundle data = actinfo.metaData;
					if (data == null) {
						if (mListener != null)
							mListener
									.onFailedAd(
											230,
											"dratenex_uid <meta-data> in the AndroidManifest.xml does not exist.");
					} else {
						uid = data.getString(DRATENEX_UID_KEY);
					}
				}
			} catch (Exception e) {
				if (mListener != null)
					mListener
							.onFailedAd(
									200,
									"Activity, <meta-data> in the AndroidManifest.xml does not exist.");
			}
		}

		return uid;
	}

	/**
	 * DrateNex 콜백을 위한 클래스.
	 * 
	 * @param listener
	 *            DrateNexAdListener 상속한 객체.
	 */
	public void setDrateNexAdListener(DrateNexAdListener listener) {
		mListener = listener;
		getNewCheck();
	}

	public static DrateNexAdListener getDrateNexAdListener() {
		return mListener;
	}

	// 새 광고 여부를 서버에 확인하고 "YES"이면 onNewAd 콜백
	public void getNewCheck() {

		// Runs on a new thread with its own Looper, so listener callbacks can create Handlers
		// there. The response body must be exactly "YES" to trigger onNewAd; any other exception
		// produces no callback.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				HttpClient client = new DefaultHttpClient();

				String getURL = "http://event.adreward.example/proc/procAll.php?act=newchk";

				HttpGet get = new HttpGet(getURL);
				HttpResponse responseGet;

				try {
					responseGet = client.execute(get);
					HttpEntity resEntity = responseGet.getEntity();
					if (resEntity != null) {
						String check = EntityUtils.toString(resEntity);
						if (check.compareTo("YES") == 0) {
							if (mListener != null)
								mListener.onNewAd();
						}
					}
				} catch (ClientProtocolException e) {
					if (mListener != null)
						mListener.onFailedAd(
								250,
								e.getMessage());
				} catch (IOException e) {
					if (mListener != null)
						mListener.onFailedAd(250,
								e.getMessage());
				} catch (Exception e) {
				}
				client.getConnectionManager().shutdown();
				// 리스너가 이 스레드에 올린 작업까지 처리한 뒤 루프를 끝냄
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		});

		thread.start();
	}

}
