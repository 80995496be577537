/*
 * Reports results from Java back to Unity as JSON text. callback wraps a type, a numeric code and
 * a data value into one object. It passes the object's text to unity3dSendMessage, which delivers
 * it through UnitySendMessage to the OnGameSDKCallback method of the GameObject named
 * SDKMessageReceiver.
 */
package com.pribemex.sdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class SDKU3dCallback {

	private static String tag="SDKGameSdk";	

	/**
	 * Unity looks up the receiving GameObject by this exact name, so a Unity scene object must
	 * carry it for messages to arrive.
	 */
	private static final String U3dResponseObjectName = "SDKMessageReceiver";

	/**
	 * Method on the U3dResponseObjectName GameObject that receives the message
	 */
	private static final String U3dResponseFuncName = "OnGameSDKCallback";

	public static void unity3dSendMessage(String message) {
		Log.d(tag, "send message to Unity3D, message data=" + message);
		UnityPlayer.UnitySendMessage(U3dResponseObjectName, U3dResponseFuncName, message);
	}

	/**
	 * Example: callback("log", CODE_SUCCESS, "callback text: hi") sends
	 * {"callbackType":"log","code":0,"data":"callback text: hi"}. A null data leaves out the
	 * "data" key, and any failure is only logged, never thrown to the caller.
	 */
	public static void callback(String callbackType, int code, Object data) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("callbackType", callbackType);
			jsonObj.put("code", code);
			jsonObj.put("data", data);

			unity3dSendMessage(jsonObj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage(), e);
		}
	}

	// 操作码
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_CANCEL = 1;
	/**
	 * SDKBaseActivity sends NOTHANDLED when no matching method exists, ERROR when a call throws,
	 * and SUCCESS from log.
	 */
	public static final int CODE_NOTHANDLED = 2;
	public static final int CODE_ERROR = 4;
	public static final int CODE_FAILED = -1;

	// 回调类型
	public static final String CALLBACKTYPE_INIT = "OnSDKInit";
	public static final String CALLBACKTYPE_LOGIN = "OnSDKLogin";
	public static final String CALLBACKTYPE_LOGOUT = "OnSDKLogout";
	public static final String CALLBACKTYPE_PAY = "OnSDKPay";
	public static final String CALLBACKTYPE_PAY_FINISHED = "OnSDKPayFinished";
	public static final String CALLBACKTYPE_PAY_SUCCESS = "OnSDKPaySuccess";
	public static final String CALLBACKTYPE_PAY_CANCEL = "OnSDKPayCancel";
	public static final String CALLBACKTYPE_PAY_FAIL = "OnSDKPayFail";
	public static final String CALLBACKTYPE_EXITSDK = "OnSDKQuit";

}
