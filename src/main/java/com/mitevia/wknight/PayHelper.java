/*
 * Runs a Play in-app purchase for Unity and reports the outcome through SDKU3dCallback. init binds
 * the billing service, and the connection fills or clears the service field; googlePay needs that
 * binding to have completed, or it reports failure at once. googlePay records the orderId, asks
 * the service for a buy intent and launches its screen under PAY_REQUEST_CODE. The host activity
 * must then hand its results to onActivityResult, which consumes a successful purchase and reports
 * success, cancel or failure. Every report goes through sendPayResult and carries the orderId of
 * the latest googlePay call.
 */
package com.mitevia.wknight;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.pribemex.sdk.SDKU3dCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Google Play purchases through the Play Store's in-app billing service (version 3). The outcome
 * goes to Unity with the orderId and, on success, the purchase data and its signature, for the
 * game's server to check.
 */
public class PayHelper {
    private static final String tag = "PayHelper";
    /** The purchase screen's request code; the sign-in handlers use other codes. */
    public static final int PAY_REQUEST_CODE = 10001;
    /**
     * Passed as the API version to both getBuyIntent and consumePurchase.
     */
    private static final int BILLING_API_VERSION = 3;

    /**
     * The one instance for the process, so the bound service and the last orderId outlive any
     * single activity.
     */
    private static PayHelper api;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect; googlePay checks it
     * before use.
     */
    private IInAppBillingService service;
    /**
     * Set by googlePay and read by sendPayResult, so a second googlePay before the first result
     * arrives makes that first result report the newer orderId.
     */
    private String orderId;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static synchronized PayHelper getApi() {
        // Created lazily under the class lock, so concurrent first calls still get a single
        // instance.
        if (api == null) {
            api = new PayHelper();
        }
        return api;
    }

    public void init() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding is asynchronous: service stays null until the connection callback runs, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        UnityPlayer.currentActivity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Starts the Play purchase of product gseId for the game's order orderId. */
    public void googlePay(String orderId, String buyCount, String totalPrice, String productName,
                          String productDesc, String gseId, String payCallbackUrl, String extraInfo) {
        this.orderId = orderId;
        Activity activity = UnityPlayer.currentActivity;
        try {
            if (service == null) {
                throw new IllegalStateException("billing service not connected");
            }
            // gseId is the product id, "inapp" the product type, and the game's orderId goes as
            // the developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), gseId, "inapp", orderId);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // Any nonzero response code is thrown into the catch below and reported as
            // CODE_FAILED.
            if (response != 0) {
                throw new IllegalStateException("getBuyIntent response " + response);
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The answer comes back to the activity's onActivityResult under PAY_REQUEST_CODE,
            // which must be passed on to this object's onActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PAY_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // An unbound service, a nonzero response and a failed launch all end here, and each
            // reaches Unity as one fail report.
            Log.e(tag, "google pay failed, orderId: " + orderId, e);
            sendPayResult(SDKU3dCallback.CALLBACKTYPE_PAY_FAIL, SDKU3dCallback.CODE_FAILED, null, null);
        }
    }

    /** 0 for another request code; nonzero once the purchase screen's result is handled. */
    public int onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PAY_REQUEST_CODE) {
            return 0;
        }
        // With no data the response is -1, which blocks the success branch; a data Intent without
        // a RESPONSE_CODE extra reads as 0.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: RESULT_OK, response 0 and purchase data. For example RESULT_OK
        // with response 1 skips both this branch and the cancel branch and is reported as a
        // failure.
        if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null) {
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // Consumed, so that the product can be bought again.
                String purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
                service.consumePurchase(BILLING_API_VERSION, UnityPlayer.currentActivity.getPackageName(), purchaseToken);
            } catch (Exception e) {
                // A failed consume, such as purchase data without a purchaseToken, is only logged;
                // success is still reported with the data and signature.
                Log.e(tag, "consume failed, orderId: " + orderId, e);
            }
            sendPayResult(SDKU3dCallback.CALLBACKTYPE_PAY_SUCCESS, SDKU3dCallback.CODE_SUCCESS, purchaseData, signature);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            sendPayResult(SDKU3dCallback.CALLBACKTYPE_PAY_CANCEL, SDKU3dCallback.CODE_CANCEL, null, null);
        } else {
            sendPayResult(SDKU3dCallback.CALLBACKTYPE_PAY_FAIL, SDKU3dCallback.CODE_FAILED, null, null);
        }
        // Nonzero tells the caller that this object handled the result.
        return 1;
    }

    private void sendPayResult(String callbackType, int code, String purchaseData, String signature) {
        JSONObject resultJson = new JSONObject();
        try {
            // org.json removes a key that is put with a null value, so fail and cancel reports
            // carry only orderId.
            resultJson.put("orderId", orderId);
            resultJson.put("purchaseData", purchaseData);
            resultJson.put("signature", signature);
        } catch (Exception e) {
            Log.e(tag, "pay result json error", e);
        }
        // Sent even if building the JSON threw, with whatever fields were set before that.
        SDKU3dCallback.callback(callbackType, code, resultJson);
    }
}
