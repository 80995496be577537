/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here). Facebook's
 * login screen is not rebuilt either: nothing on this device answers its intent, started for result
 * under LOGIN_REQUEST_CODE. Its answer carries EXTRA_USER_ID and EXTRA_TOKEN (and, optionally,
 * EXTRA_EXPIRES_AT_MILLIS) on success, or EXTRA_ERROR when the user was refused.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
    public static final String EXTRA_USER_ID = "com.facebook.login.userId";
    public static final String EXTRA_TOKEN = "com.facebook.login.token";
    public static final String EXTRA_EXPIRES_AT_MILLIS = "com.facebook.login.expiresAtMillis";
    public static final String EXTRA_ERROR = "com.facebook.login.error";

    private static final LoginManager instance = new LoginManager();

    private String defaultAudience = "friends";
    private String loginBehavior = "native_with_fallback";

    public static LoginManager getInstance() {
        return instance;
    }

    public String getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(String defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public String getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(String loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
