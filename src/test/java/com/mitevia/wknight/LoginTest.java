/*
 * Robolectric tests of Google and Facebook sign-in and sign-out as Unity drives them through
 * WKGameActivity.sdkLogin and sdkLogout. Each test takes the screen that sdkLogin started for
 * result and answers it with receiveResult, as the sign-in screen would. It then reads the codes
 * that reached Unity. A null screen means sdkLogin started no screen, and the tests use that to
 * detect silent sign-in and an unknown login type.
 */
package com.mitevia.wknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private WKGameActivity activity;

    @Before
    public void launch() throws Exception {
        // The Facebook stand-in's current token, like the SDK's, outlives one activity.
        LoginManager.getInstance().logOut();
        // Each test gets a fresh launcher activity; its OnSDKInit message is the first one that
        // Unity sees.
        activity = Unity.launch();
    }

    private ShadowActivity.IntentForResult loginScreen(String type) {
        WKGameActivity.sdkLogin(type);
        // Takes the next started-for-result intent off the shadow's queue, or null if sdkLogin
        // started none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static List<Integer> loginCodes() throws Exception {
        // OnSDKLogin codes in arrival order, for example [-1, 0, 0] after a cancel, an answered
        // Google screen and a silent sign-in.
        List<Integer> codes = new ArrayList<>();
        for (JSONObject message : Unity.messages()) {
            if (message.getString("callbackType").equals("OnSDKLogin")) {
                codes.add(message.getInt("code"));
            }
        }
        return codes;
    }

    private void answerGoogle(ShadowActivity.IntentForResult screen) {
        // These two extras come back to Unity as polyUid and polyToken.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-uid").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
    }

    private void answerFacebook(ShadowActivity.IntentForResult screen, long expiresAtMillis) {
        // Long.MAX_VALUE gives a token that never expires; a time in the past gives a current
        // token that is already expired.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-uid").putExtra(LoginManager.EXTRA_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_EXPIRES_AT_MILLIS, expiresAtMillis));
    }

    private static void assertLoggedInThenLogsOut(String polyUid, String polyToken) throws Exception {
        JSONObject login = Unity.last("OnSDKLogin");
        assertEquals(0, login.getInt("code"));
        assertEquals(polyUid, login.getJSONObject("data").getString("polyUid"));
        assertEquals(polyToken, login.getJSONObject("data").getString("polyToken"));

        // Logout is checked only by its OnSDKLogout code, 0.
        WKGameActivity.sdkLogout();
        assertEquals(0, Unity.last("OnSDKLogout").getInt("code"));
    }

    @Test
    public void googleLoginThenLogout() throws Exception {
        ShadowActivity.IntentForResult screen = loginScreen("google");
        assertEquals(WKGameActivity.GOOGLE_SIGN_IN, screen.requestCode);
        answerGoogle(screen);

        assertLoggedInThenLogsOut("g-uid", "g-token");
    }

    @Test
    public void googleCanceledThenKeptAccountSignsInSilently() throws Exception {
        shadowOf(activity).receiveResult(loginScreen("google").intent, Activity.RESULT_CANCELED, null);
        // A canceled Google screen reports -1.
        assertEquals(List.of(-1), loginCodes());

        answerGoogle(loginScreen("google"));
        // The account kept from the answered screen lets the next Google login skip the screen and
        // still report 0.
        assertNull(loginScreen("google"));
        assertEquals(List.of(-1, 0, 0), loginCodes());

        // An unknown login type opens nothing and sends no OnSDKLogin message.
        assertNull(loginScreen("twitter"));
        assertEquals(List.of(-1, 0, 0), loginCodes());
    }

    @Test
    public void facebookLoginThenLogout() throws Exception {
        answerFacebook(loginScreen("facebook"), Long.MAX_VALUE);

        assertLoggedInThenLogsOut("fb-uid", "fb-token");
    }

    @Test
    public void facebookCurrentTokenSkipsScreenUntilExpired() throws Exception {
        answerFacebook(loginScreen("facebook"), Long.MAX_VALUE);
        // The current token set by the first answer lets the second login succeed with no screen.
        assertNull(loginScreen("facebook"));
        assertEquals(List.of(0, 0), loginCodes());

        WKGameActivity.sdkLogout();
        // The token from this answer expired a second ago, so the next login cannot reuse it and
        // starts Facebook's login intent again.
        answerFacebook(loginScreen("facebook"), System.currentTimeMillis() - 1000);
        assertEquals(LoginManager.ACTION_LOGIN, loginScreen("facebook").intent.getAction());
    }

    @Test
    public void facebookErrorFailsAndLogsOutAndCancelSendsNothing() throws Exception {
        shadowOf(activity).receiveResult(loginScreen("facebook").intent, Activity.RESULT_CANCELED, null);
        // A canceled Facebook screen sends Unity no login message at all.
        assertEquals(List.of(), loginCodes());

        shadowOf(activity).receiveResult(loginScreen("facebook").intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "user refused"));
        List<String> types = new ArrayList<>();
        for (JSONObject message : Unity.messages()) {
            types.add(message.getString("callbackType") + " " + message.getInt("code"));
        }
        // A refused login reports -1 and is followed by a logout reporting 0; OnSDKInit 0 comes
        // from the launch.
        assertEquals(List.of("OnSDKInit 0", "OnSDKLogin -1", "OnSDKLogout 0"), types);
    }
}
