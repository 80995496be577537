/*
 * Robolectric checks of WKGameActivity's start and quit. Launch reports OnSDKInit code 0 with
 * channelId googleplay, and sdkQuit, called by name as Unity does, is answered with OnSDKQuit code
 * 2.
 */
package com.mitevia.wknight;

import static org.junit.Assert.assertEquals;

import com.pribemex.sdk.SDKBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WKGameActivityTest {

    @Test
    public void startSendsUnityTheChannel() throws Exception {
        Unity.launch();

        JSONObject init = Unity.last("OnSDKInit");
        assertEquals(0, init.getInt("code"));
        assertEquals("googleplay", init.getJSONObject("data").getString("channelId"));
    }

    @Test
    public void quitAnswersNotHandled() throws Exception {
        Unity.launch();

        SDKBaseActivity.callSDKFunction("sdkQuit", null);

        assertEquals(2, Unity.last("OnSDKQuit").getInt("code"));
    }
}
