package com.mitevia.wknight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribemex.sdk.SDKBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start, not a test: plays Unity's part. It launches WKGameActivity, passes each call of the
 * system property "calls" (calls split by ";", each a function name and, after a space, an
 * optional argument) to SDKBaseActivity.callSDKFunction as Unity's scripts do, and prints what
 * each returned and every message that Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        Unity.launch();
        int printed = printUnityMessages(0);
        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            int space = call.indexOf(' ');
            String function = space < 0 ? call : call.substring(0, space);
            String argument = space < 0 ? null : call.substring(space + 1);
            String result = SDKBaseActivity.callSDKFunction(function, argument);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(">> " + function + (argument == null ? "" : "(" + argument + ")") + " returned " + result);
            printed = printUnityMessages(printed);
        }
    }

    private static int printUnityMessages(int printed) throws Exception {
        List<JSONObject> messages = Unity.messages();
        for (JSONObject message : messages.subList(printed, messages.size())) {
            System.out.println(">> Unity received " + message);
        }
        return messages.size();
    }
}
