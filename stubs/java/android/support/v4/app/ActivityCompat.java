// Stand-in for the support library's ActivityCompat (not served by the reachable registries):
// only the members the app calls, handing on to the framework's runtime permissions (API 23).
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Below API 23 this does nothing, whereas the support library then reports the results to
		// the activity's callback.
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
	}
}
