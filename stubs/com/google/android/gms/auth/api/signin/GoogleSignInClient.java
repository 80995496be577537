/*
 * Stand-in for Google sign-in's client (a sign-in service, not rebuilt here): the sign-in screen's
 * intent, a silent sign-in with the kept account (status 4 when there is none), and sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.signin.serverClientId";
    static final int STATUS_SIGN_IN_REQUIRED = 4;

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(GoogleSignIn.appContext);
        if (account == null) {
            return new Task<>(null, new ApiException(STATUS_SIGN_IN_REQUIRED));
        }
        return new Task<>(account, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(GoogleSignIn.appContext).edit().clear().apply();
        return new Task<>(null, null);
    }
}
