/*
 * Exposes static helpers that Unity scripts call through Java interop, and forwards named calls by
 * reflection to a class chosen in application meta-data. callSDKFunction resolves and caches that
 * class once, then invokes a static method by name. Failures and unknown names go back to Unity as
 * JSON callbacks through SDKU3dCallback instead of being thrown. Every helper reads from
 * UnityPlayer.currentActivity, so Unity must already have set it. At lifecycle points the activity
 * starts the runtime permission check and calls SDKUtils.goImmersive.
 */
package com.pribemex.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class SDKBaseActivity extends UnityPlayerActivity {
	
	/**
	 * Read from the SDK_CLASS_NAME meta-data on the first callSDKFunction; it stays null when no
	 * name comes back, and error messages then name this class instead.
	 */
	static String sdkClassName;
	/**
	 * Cached after the first successful lookup, so later calls skip the meta-data read and
	 * Class.forName; it stays null if Class.forName throws, so the next call tries again.
	 */
	static Class<?> sdkClass;

	public static final String className="com.pribemex.sdk.SDKBaseActivity";
	public static final String tag = "PribemexLog";
	
	/**
	 * Passes null as the fallback value, which callSDKFunction treats as "reflect on this class
	 * itself".
	 */
	public static String getSdkClassName() {
		return SDKUtils.getMetaDataStringApplication(UnityPlayer.currentActivity, "SDK_CLASS_NAME", null);
	}

  // Unity3D Call Java Function Start
	/**
	 * 调用SDK方法
	 * 
	 * @param funcName
	 * @param jsonParams
	 * @return
	 */
	public static String callSDKFunction(String funcName, String jsonParams) {
		try {
			if (sdkClass == null) {
				sdkClassName = getSdkClassName();
				// With no configured name, reflection targets this class, so funcName can name one
				// of the public static helpers here; for example callSDKFunction("getDeviceID",
				// "{}") finds no String overload and falls through to the no-argument
				// getDeviceID().
				sdkClass = Class.forName(sdkClassName != null?sdkClassName:className);
			}
			
			Object retValue = null;
			try {
				// The one-String signature is tried first so jsonParams reaches the target. The
				// receiver passed to invoke is null, so only static methods work, and an instance
				// method fails in the outer catch.
				Method method = sdkClass.getMethod(funcName, String.class);
				retValue = method.invoke(null, jsonParams);
			} catch (NoSuchMethodException e1) {
				try {
					Method method = sdkClass.getMethod(funcName);
					retValue = method.invoke(null);
				} catch (NoSuchMethodException e) {
					// Neither signature exists, so Unity gets a NOTHANDLED callback and this
					// method returns null, the same value a void or null-returning target
					// produces.
					OnFunctionNotHandled(funcName);
				}
			}
			
			String ret = null;
			// A non-null result is turned into text with toString; for example the float 0.45 from
			// getBatteryLevel becomes "0.45".
			if (retValue != null) {
				ret = retValue.toString();
			}
			
			return ret;
		} catch (Exception e) {
			// Lookup, access and invocation failures all land here, including exceptions thrown by
			// the target, which reflection wraps. The caller sees only null, plus an error
			// callback.
			OnFunctionError(funcName, (sdkClassName!=null?sdkClassName:className)+"  :Call Function error :  \n" + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取APP Entry Activity 类名
	 * AndroidManifest.xml's application's first Activity which has intent-filter
	 */
	public static String getAppLauncherActivityClassName() {
		// Returns an empty string, not null, when no launcher activity matches or the query fails.
		String ret = "";
		
		try {
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setPackage(UnityPlayer.currentActivity.getPackageName());
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
			// Because the MAIN/LAUNCHER query is limited to this package, only this app's entry
			// activities match; when several do, the first in the returned list wins.
			List<ResolveInfo> appList = pm.queryIntentActivities(launchIntent, 0);
			if (appList != null && appList.size() >= 1) {
				ResolveInfo ri = appList.get(0);
				ret = ri.activityInfo.name;
			}
		} catch (Exception e) {
			OnFunctionError("getAppLauncherActivityClassName", "getAppLauncherActivityClassName error", e);
		}

		return ret;
	}

	/**
	 * 获取设备唯一标示
	 */
	public static String getDeviceID() {		
		return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}	
	
	/**
	 * 获取系统电池电量
	 */
	public static float getBatteryLevel() {
		float ret;
		
		try {
			// Passing a null receiver registers nothing; the call only returns the last sticky
			// battery broadcast.
			Intent batteryIntent = UnityPlayer.currentActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Level divided by scale gives a fraction, not a percentage: level 45 with scale 100
			// yields 0.45.
			ret = ((float)level) / scale;
		} catch (Exception e) {
			// On any failure a neutral 0.5 is returned so callers still get a number, and the
			// error is also reported to Unity.
			ret = 0.5f;
			SDKBaseActivity.OnFunctionError("getBatteryLevel", "getBatteryLevel error", e);
		}
		
		return ret;
	}

	/**
	 * 复制文本
	 */
	public static void copyTextToClipboard(final String text) {
		// The clipboard write is posted to the UI thread, so this method returns before the copy
		// happens; "code" is only the clip's label.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("code", text);
				clipboard.setPrimaryClip(clip);
			}
		});
	}
	
	/**
	 * APK bundleIdentifier
	 */
	public static String getBundleIdentifier(){
		// These three values come from the fixed strings in SDKPlayerSettingsInfo, not from the
		// installed package.
		return new SDKPlayerSettingsInfo().getBundleIdentifier();
	}
	
	/**
	 * APK bundle version
	 */
	public static String getBundleVersion(){
		return new SDKPlayerSettingsInfo().getBundleVersion();
	}
	
	/**
	 * APK version code
	 */
	public static String getBundleVersionCode(){
		return new SDKPlayerSettingsInfo().getBundleVersionCode();
	}
	
	/**
	 * APP permissions
	 */
	public static String getPermissions() {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		PackageInfo packageInfo;
		String permissionString = "";
		try {
			packageInfo = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions == null) requestedPermissions = new String[0];
			Log.e(tag, "permissions size is: " + requestedPermissions.length);

			for (String permission : requestedPermissions) {
				Log.e(tag, "Permission: " + permission);
				// Each name is appended after a '+', so [A, B] yields "+A+B" and the method
				// returns "Permission is: +A+B". On failure, whatever was built so far is still
				// returned.
				permissionString = String.format("%s+%s", permissionString, permission);
			}
		} catch (Exception e) {
			OnFunctionError("getPermissions", null, e);
		}
		
		return "Permission is: " + permissionString;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// protected static method
	///////////////////////////////////////////////////////////////////////////
	private static void OnFunctionNotHandled(String methodName) {
		// The method name is used as the callback type, with code NOTHANDLED and data {"funcName":
		// name}.
		SDKU3dCallback.callback(methodName, SDKU3dCallback.CODE_NOTHANDLED, GenerateSimpleJson("funcName", methodName));
	}

	/**
	 * message only affects the log line. The Unity callback always carries e.getMessage(), which
	 * org.json drops when it is null, leaving data as {}.
	 */
	protected static void OnFunctionError(String funcName, String message, Exception e) {
		if (message == null) {
			message = e.getMessage();
		}

		SDKU3dCallback.callback(funcName, SDKU3dCallback.CODE_ERROR, GenerateSimpleJson("error", e.getMessage()));
		Log.e(tag, message, e);
	}

	/**
	 * Returns the object even when put throws, possibly without the key, so callers never receive
	 * null.
	 */
	protected static JSONObject GenerateSimpleJson(String key, String value) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(key, value);
		} catch (Exception e) {
			Log.e(tag, "GenerateSimpleJson error");
		}

		return obj;
	}
    
	/**
	 * 输出调试日志
	 * @param message
	 */
	public static String log(String message){
		// Logs the message, sends it to Unity as a SUCCESS callback of type "log", and echoes it
		// back as the return value.
		Log.i(tag, "SDK Log " + message);
		
		SDKU3dCallback.callback("log", SDKU3dCallback.CODE_SUCCESS, "callback text: " + message);
		
		return message;
	}
    
    // Unity3D Call Java Function End
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The permission check runs on every creation, including re-creation, before the first
		// immersive call.
		SDKPermissionFragment.checkPermissions(this);
		SDKUtils.goImmersive(UnityPlayer.currentActivity);
	}
	 
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Immersive mode is reapplied whenever focus returns and on every resume, not only at
			// creation.
			SDKUtils.goImmersive(UnityPlayer.currentActivity);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		SDKUtils.goImmersive(UnityPlayer.currentActivity);
	}
}
