/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here). Google's sign-in screen is not
 * rebuilt either: nothing on this device answers the client's sign-in intent. Its answer carries
 * the account in the extras EXTRA_ID and EXTRA_ID_TOKEN; an answer without an id is a cancel
 * (status 12501). The account that signed in last is kept in the app's SharedPreferences.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID = "com.google.android.gms.signin.id";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.signin.idToken";
    static final int STATUS_CANCELED = 12501;

    static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(EXTRA_ID, null);
        return id == null ? null : new GoogleSignInAccount(id, prefs.getString(EXTRA_ID_TOKEN, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return new Task<>(null, new ApiException(STATUS_CANCELED));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        prefs(appContext).edit().putString(EXTRA_ID, id).putString(EXTRA_ID_TOKEN, idToken).apply();
        return new Task<>(new GoogleSignInAccount(id, idToken), null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
