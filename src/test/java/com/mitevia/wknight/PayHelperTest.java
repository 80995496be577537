/*
 * Robolectric tests of paying through WKGameActivity.sdkPay with an ORDER JSON, checked against
 * the messages that Unity received. PayingService is bound as the billing service by registering
 * it for the exact bind intent that PayHelper.init builds. It records every product asked for and
 * every token consumed. The other tests cover a purchase with no service, an order missing a key,
 * and a sign-in request code passing through the pay handling.
 */
package com.mitevia.wknight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    /**
     * Its keys match googlePay's parameters: gseId becomes the product id and orderId the
     * developer payload.
     */
    private static final String ORDER = "{\"orderId\":\"order-9\",\"buyCount\":\"1\",\"totalPrice\":\"0.99\","
            + "\"productName\":\"Gems\",\"productDesc\":\"100 gems\",\"gseId\":\"gems_100\","
            + "\"payCallbackUrl\":\"https://game.example/pay\",\"extraInfo\":\"\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A Play Store that pays every purchase: only tests bind one. */
    static class PayingService extends IInAppBillingService.Stub {
        /**
         * Each entry reads "sku type payload", for example "gems_100 inapp order-9".
         */
        final List<String> asked = new ArrayList<>();
        /**
         * Purchase tokens in the order consumePurchase received them.
         */
        final List<String> consumed = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            asked.add(sku + " " + type + " " + developerPayload);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // The activity launches this as the purchase screen; newer Android versions demand the
            // explicit FLAG_IMMUTABLE mutability flag.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    @After
    public void unbindPayingService() {
        // PayHelper is one instance for the process: leave it with no service for the next test.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
    }

    @Test
    public void payWithoutPlayServicesFails() throws Exception {
        Unity.launch();

        // Nothing is registered for the bind intent here, so PayHelper has no service and reports
        // OnSDKPayFail, code -1, with the order's id.
        WKGameActivity.sdkPay(ORDER);

        JSONObject fail = Unity.last("OnSDKPayFail");
        assertEquals(-1, fail.getInt("code"));
        assertEquals("order-9", fail.getJSONObject("data").getString("orderId"));
    }

    @Test
    public void payWithPayingServiceSucceedsAndConsumesThenCancels() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installed before launch alongside the billing binding; payWithoutPlayServicesFails has
        // neither.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        PayingService service = new PayingService();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // This intent has the same action and package as PayHelper.init's, so that bind receives
        // this service as its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), service);
        WKGameActivity activity = Unity.launch();
        // Runs pending main-looper work, so the connection callback sets PayHelper's service
        // before sdkPay.
        shadowOf(Looper.getMainLooper()).idle();

        WKGameActivity.sdkPay(ORDER);

        assertEquals(List.of("gems_100 inapp order-9"), service.asked);
        assertEquals(PayHelper.PAY_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        String purchase = "{\"productId\":\"gems_100\",\"developerPayload\":\"order-9\",\"purchaseToken\":\"tok-1\"}";
        // Delivers the answer straight to the activity, which must pass a PAY_REQUEST_CODE result
        // on to PayHelper.
        shadowOf(activity).callOnActivityResult(PayHelper.PAY_REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // The purchaseToken is read from the purchase JSON and consumed exactly once.
        assertEquals(List.of("tok-1"), service.consumed);
        JSONObject success = Unity.last("OnSDKPaySuccess");
        assertEquals(0, success.getInt("code"));
        assertEquals("order-9", success.getJSONObject("data").getString("orderId"));
        assertEquals(purchase, success.getJSONObject("data").getString("purchaseData"));
        assertEquals("sig", success.getJSONObject("data").getString("signature"));

        WKGameActivity.sdkPay(ORDER);
        // Null data with RESULT_CANCELED takes the cancel branch and reports code 1.
        shadowOf(activity).callOnActivityResult(PayHelper.PAY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(1, Unity.last("OnSDKPayCancel").getInt("code"));
    }

    @Test
    public void missingFieldStartsNothing() throws Exception {
        WKGameActivity activity = Unity.launch();

        // Renaming gseId leaves the order without that key: no purchase starts and, unlike the
        // no-service case, no pay message is sent.
        WKGameActivity.sdkPay(ORDER.replace("\"gseId\"", "\"sku\""));

        assertEquals("only OnSDKInit", 1, Unity.messages().size());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void otherRequestCodesGoToSignIn() throws Exception {
        WKGameActivity activity = Unity.launch();

        // PayHelper declines a request code other than its own, so this canceled Google result
        // reaches sign-in and reports -1.
        shadowOf(activity).callOnActivityResult(WKGameActivity.GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);

        assertEquals(-1, Unity.last("OnSDKLogin").getInt("code"));
    }
}
