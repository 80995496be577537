package com.mitevia.wknight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part: launches the app's launcher activity as Android does, and reads back the
 * messages that Unity received from the Unity stand-in's log.
 */
public final class Unity {
    private static final String RECEIVER = "SDKMessageReceiver.OnGameSDKCallback: ";

    public static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent);
    }

    public static WKGameActivity launch() throws ClassNotFoundException {
        return (WKGameActivity) launcher().setup().get();
    }

    /** Every message that Unity received, in order. */
    public static List<JSONObject> messages() throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(RECEIVER)) {
                messages.add(new JSONObject(item.msg.substring(RECEIVER.length())));
            }
        }
        return messages;
    }

    /** The last message of that callback type, or null. */
    public static JSONObject last(String callbackType) throws JSONException {
        JSONObject last = null;
        for (JSONObject message : messages()) {
            if (callbackType.equals(message.getString("callbackType"))) {
                last = message;
            }
        }
        return last;
    }
}
