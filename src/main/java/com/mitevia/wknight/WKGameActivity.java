/*
 * Connects a Unity game to Google and Facebook sign-in and to Google payment, and reports results
 * back to Unity through SDKU3dCallback events. onCreate starts crash reporting and builds both
 * login clients. It initializes payment only when Google Play services are available, then sends
 * OnSDKInit with the channel id. Unity calls the static sdk* methods, which post work to the UI
 * thread and cast UnityPlayer.currentActivity to this class. onActivityResult passes results to
 * PayHelper first, then to Google sign-in by request code, and otherwise to the Facebook callback
 * manager.
 */
package com.mitevia.wknight;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribemex.sdk.SDKBaseActivity;
import com.pribemex.sdk.SDKU3dCallback;
import com.pribemex.sdk.SDKUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WKGameActivity extends SDKBaseActivity {
    /**
     * Set to "google" or "facebook" only after a successful sign-in reaches Unity, and reset to
     * empty by logout. logout switches on it, so while it is empty a logout does nothing and Unity
     * gets no OnSDKLogout.
     */
    public String loginType = "";

    public CallbackManager callbackManager;
    public LoginManager loginManager;

    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the interactive Google sign-in intent started in login. In
     * onActivityResult, any other code that PayHelper does not consume is forwarded to the
     * Facebook callbackManager.
     */
    public static final int GOOGLE_SIGN_IN = 11745;

    /**
     * Static, so it outlives the activity instance. It is overwritten with the provider's user id
     * on each sign-in attempt that gets an account or token, and logout never clears it.
     */
    public static String playerUid = null;
    private static final String tag = "WKGameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(tag, "game activity oncreate");

        super.onCreate(savedInstanceState);

        CrashReport.initCrashReport(getApplicationContext());

        // Both login clients are built here before Unity can call sdkLogin. login, logout and
        // onActivityResult use callbackManager, loginManager and mGoogleSignInClient without null
        // checks.
        initFacebookLogin();
        initGoogleLogin();

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(this);
        boolean isSupport = false;
        if (code != ConnectionResult.SUCCESS) {
            availability.isUserResolvableError(code);
            isSupport = false;
        } else {
            isSupport = true;
        }
        // PayHelper.getApi().init() runs only when Play services report SUCCESS. On devices
        // without them, this method only logs a warning.
        if (!isSupport) {
            Log.w(tag, "phone is not support google service !!!");
        } else {
            PayHelper.getApi().init();
        }

        loginType = "";

        //把初始化立马回调给u3d，向u3d回调渠道信息
        try {
            // A JSON error is only printed, and then Unity never gets OnSDKInit.
            String polyId = SDKUtils.getMetaDataStringApplication(UnityPlayer.currentActivity, "CHANNELID", null);
            // The metadata default is null, and Android's JSONObject.put removes a key whose value
            // is null. So without CHANNELID metadata, OnSDKInit carries an empty object.
            JSONObject resultJson = new JSONObject();
            resultJson.put("channelId", polyId);
            SDKU3dCallback.callback("OnSDKInit", SDKU3dCallback.CODE_SUCCESS, resultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ID token requested with server_client_id is what signInWithGoogle later sends to Unity
     * as polyToken, next to the account id.
     */
    private void initGoogleLogin()
    {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))  // "server_client_id"
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        // These callbacks fire only when onActivityResult forwards a non-Google request code to
        // callbackManager. A cancel shows a toast but sends no OnSDKLogin, so Unity gets no login
        // event in that case.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.w(tag, "faceBook Login Success, loginResult: " + loginResult);
                AccessToken accessToken = loginResult.getAccessToken();
                signInWithFaceBook(accessToken);
            }

            @Override
            public void onCancel() {
                Toast.makeText(UnityPlayer.currentActivity, "FaceBook LogIn Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(UnityPlayer.currentActivity, "FaceBook LogIn Failed", Toast.LENGTH_SHORT).show();
                SDKU3dCallback.callback("OnSDKLogin", SDKU3dCallback.CODE_FAILED, new JSONObject());
                // After logOut, AccessToken.getCurrentAccessToken() no longer returns the rejected
                // token. The next facebook login therefore opens the permission dialog instead of
                // reusing it, and Unity is told it is logged out.
                if (error instanceof FacebookAuthorizationException) {
                    loginManager.logOut();
                    SDKU3dCallback.callback("OnSDKLogout", SDKU3dCallback.CODE_SUCCESS, new JSONObject());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A nonzero return means PayHelper consumed the result. In that case neither
        // super.onActivityResult nor either login handler sees it.
        int ret = PayHelper.getApi().onActivityResult(requestCode, resultCode, data);
        if (ret != 0)
            return;
        Log.w(tag, "onActivityResult, requestCode: " + requestCode + "  resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // For example, requestCode 11745 is read as a Google sign-in result. Any other code, such
        // as one from the Facebook login screen, goes to callbackManager.
        if (requestCode == GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This method is shared by the interactive path (from onActivityResult) and the silentSignIn
     * path (from login). getResult throws ApiException for a failed task, which becomes a toast
     * plus a CODE_FAILED OnSDKLogin.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            signInWithGoogle(account);
        } catch (ApiException e) {
            Log.w(tag, "google signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(UnityPlayer.currentActivity, "Google LogIn Failed", Toast.LENGTH_SHORT).show();
            SDKU3dCallback.callback("OnSDKLogin", SDKU3dCallback.CODE_FAILED, new JSONObject());
        }
    }

    private void signInWithGoogle(GoogleSignInAccount account) {
        String polyUid = account.getId();
        String polyToken = account.getIdToken();

        try {
            // playerUid is assigned before the JSON is built, so it stays updated even if a put
            // throws. loginType is set only after the success callback has been sent.
            playerUid = polyUid;
            JSONObject resultJson = new JSONObject();
            resultJson.put("polyUid", polyUid);
            resultJson.put("polyToken", polyToken);
            SDKU3dCallback.callback("OnSDKLogin", SDKU3dCallback.CODE_SUCCESS, resultJson);
            this.loginType = "google";

            Toast.makeText(UnityPlayer.currentActivity, "Google LogIn Success", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(UnityPlayer.currentActivity, "Google LogIn Failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void signInWithFaceBook(AccessToken accessToken) {
        String polyUid = accessToken.getUserId();
        String polyToken = accessToken.getToken();

        try{
            // This follows the same order as signInWithGoogle. On a JSONException only a toast is
            // shown, and Unity receives no OnSDKLogin.
            playerUid = polyUid;
            JSONObject resultJson = new JSONObject();
            resultJson.put("polyUid", polyUid);
            resultJson.put("polyToken", polyToken);
            SDKU3dCallback.callback("OnSDKLogin", SDKU3dCallback.CODE_SUCCESS, resultJson);
            this.loginType = "facebook";
            Toast.makeText(UnityPlayer.currentActivity, "FaceBook LogIn Success", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            Toast.makeText(UnityPlayer.currentActivity, "FaceBook LogIn Failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Any loginType other than "google" or "facebook" falls through both cases without a callback.
     */
    private void logout() {
        switch (this.loginType) {
            case "google": {
                // signOut completes asynchronously, but loginType is cleared right away.
                // onComplete runs whether signOut succeeded or failed, so Unity always gets a
                // CODE_SUCCESS OnSDKLogout.
                mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Toast.makeText(UnityPlayer.currentActivity, "Google LogOut Success", Toast.LENGTH_SHORT).show();
                        SDKU3dCallback.callback("OnSDKLogout", SDKU3dCallback.CODE_SUCCESS, new JSONObject());
                    }
                });
                this.loginType = "";
            }
            break;
            case "facebook":
            {
                // The Facebook logout is synchronous, so the toast and OnSDKLogout are sent
                // immediately, before loginType is cleared.
                loginManager.logOut();
                Toast.makeText(UnityPlayer.currentActivity, "FaceBook LogOut Success", Toast.LENGTH_SHORT).show();
                SDKU3dCallback.callback("OnSDKLogout", SDKU3dCallback.CODE_SUCCESS, new JSONObject());
                this.loginType = "";
            }
            break;
        }
    }

    private void login(String sdkLoginType) {
        Log.w(tag, "wkgame login sdkLoginType:" + sdkLoginType);

        switch (sdkLoginType) {
            case "google" : {
                // With a cached account, silentSignIn refreshes it without UI and its result goes
                // straight to handleSignInResult. Without one, the sign-in screen opens and its
                // result arrives later in onActivityResult under GOOGLE_SIGN_IN.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                boolean noOldLogin = (null == account);
                if (noOldLogin) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
                } else {
                    mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                            this,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                    handleSignInResult(task);
                                }
                            });
                }
            }
            break;
            case "facebook" : {
                boolean isLoggedIn;
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A present token that has not expired is reused directly, with no dialog. A null
                // or expired token starts the read-permission login for public_profile, which
                // reports through the callback registered in initFacebookLogin. An unknown
                // sdkLoginType matches neither case and gets no callback.
                isLoggedIn = accessToken != null && !accessToken.isExpired();

                // isLoggedIn 是否进行自动登录
                if (isLoggedIn) {
                    signInWithFaceBook(accessToken);
                } else {
                    loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
                }
            }
            break;
        }

    }

    /**
     * These static entry points are called from Unity off the UI thread, so they post to
     * runOnUiThread. The cast fails with ClassCastException if the current Unity activity is not a
     * WKGameActivity.
     */
    public static void sdkLogin(final String sdkLoginType){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((WKGameActivity) UnityPlayer.currentActivity).login(sdkLoginType);
            }
        });
    }

    public static void sdkLogout(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((WKGameActivity) UnityPlayer.currentActivity).logout();
            }
        });
    }

    public static void sdkQuit(){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only reports CODE_NOTHANDLED to Unity; nothing here closes the activity.
                SDKU3dCallback.callback("OnSDKQuit", SDKU3dCallback.CODE_NOTHANDLED, new JSONObject());
            }
        });
    }

    public static void sdkPay(final String jsonStr){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(tag, "google pay jsonStr:" + jsonStr);
                try {
                    // The JSON must hold all eight keys. getString throws on any missing one, so
                    // for example a payload without "extraInfo" skips googlePay. The exception is
                    // only logged, and Unity receives no callback.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String orderId = jsonObject.getString("orderId");
                    String buyCount = jsonObject.getString("buyCount");
                    String totalPrice = jsonObject.getString("totalPrice");
                    String productName = jsonObject.getString("productName");
                    String productDesc = jsonObject.getString("productDesc");
                    String gseId = jsonObject.getString("gseId");
                    String payCallbackUrl = jsonObject.getString("payCallbackUrl");
                    String extraInfo  = jsonObject.getString("extraInfo");
                    PayHelper.getApi().googlePay(orderId, buyCount, totalPrice, productName, productDesc, gseId, payCallbackUrl, extraInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(tag, "支付参数异常");
                }
            }
        });
    }
}
