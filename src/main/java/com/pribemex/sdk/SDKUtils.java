package com.pribemex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * Helpers shared by the SDK activities.
 */
public class SDKUtils {

	/**
	 * The application's meta-data value for key as text, or defaultValue when it is absent or the
	 * lookup fails.
	 */
	public static String getMetaDataStringApplication(Context context, String key, String defaultValue) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			return value == null ? defaultValue : value.toString();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Hides the status and navigation bars; they come back only for a moment on a swipe.
	 */
	public static void goImmersive(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
