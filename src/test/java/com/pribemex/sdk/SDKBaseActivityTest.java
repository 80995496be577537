/*
 * Robolectric checks of the base activity that Unity's scripts call into. They cover the
 * permission request made at launch, immersive mode after create and after resume, and
 * callSDKFunction's dispatch by name. Each test launches the app's launcher activity. Results come
 * back as callSDKFunction's return value and as Unity messages whose callbackType is the
 * function's name.
 */
package com.pribemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.mitevia.wknight.Unity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SDKBaseActivityTest {
    /**
     * Only these three of goImmersive's flags are compared, through a mask, since the decor view
     * may carry other bits.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void askedForDangerousPermissionThenFragmentRemovesItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermissionInfo phoneState = new PermissionInfo();
        phoneState.name = Manifest.permission.READ_PHONE_STATE;
        phoneState.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // Registering READ_PHONE_STATE as dangerous makes the launch ask for it at runtime.
        shadowOf(app.getPackageManager()).addPermissionInfo(phoneState);

        Activity activity = Unity.launch();

        // Robolectric records the permission request as an activity started for result, with the
        // names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        SDKPermissionFragment fragment = (SDKPermissionFragment) activity.getFragmentManager().findFragmentByTag("permissionFragment");
        // After a denial, the fragment still removes itself.
        fragment.onRequestPermissionsResult(SDKPermissionFragment.REQUEST_CODE,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        // Pending main-looper work runs first, so the removal has taken effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("permissionFragment"));
    }

    @Test
    public void immersiveAfterCreateAndAfterResume() throws Exception {
        // Only create has run, so the flags must already be set before start or resume.
        ActivityController<? extends Activity> controller = Unity.launcher().create();
        View decor = controller.get().getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // Clearing the flags shows that start and resume set them again.
        decor.setSystemUiVisibility(0);
        controller.start().resume();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void callSDKFunctionByName() throws Exception {
        Unity.launch();

        assertEquals("6.1.0", SDKBaseActivity.callSDKFunction("getBundleVersion", null));

        // An unknown name returns null and reports CODE_NOTHANDLED, with the name under
        // data.funcName.
        assertNull(SDKBaseActivity.callSDKFunction("noSuchFunction", null));
        JSONObject notHandled = Unity.last("noSuchFunction");
        assertEquals(SDKU3dCallback.CODE_NOTHANDLED, notHandled.getInt("code"));
        assertEquals("noSuchFunction", notHandled.getJSONObject("data").getString("funcName"));

        // sdkLogin with a null argument returns null and reports CODE_ERROR under callbackType
        // sdkLogin.
        assertNull(SDKBaseActivity.callSDKFunction("sdkLogin", null));
        assertEquals(SDKU3dCallback.CODE_ERROR, Unity.last("sdkLogin").getInt("code"));
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sticky battery broadcast with level 42 and scale 100 is read back as 42 / 100 =
        // "0.42".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Unity.launch();

        assertEquals("0.42", SDKBaseActivity.callSDKFunction("getBatteryLevel", null));
        assertEquals("com.mitevia.wknight.WKGameActivity", SDKBaseActivity.callSDKFunction("getAppLauncherActivityClassName", null));
        // Each requested permission is appended to the prefix after a "+", in the order requested.
        assertEquals("Permission is: +android.permission.INTERNET+android.permission.ACCESS_NETWORK_STATE"
                        + "+android.permission.READ_PHONE_STATE+com.android.vending.BILLING",
                SDKBaseActivity.callSDKFunction("getPermissions", null));

        // With no requested permissions only the prefix remains, and neither getPermissions call
        // sends Unity a message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = null;
        assertEquals("Permission is: ", SDKBaseActivity.callSDKFunction("getPermissions", null));
        assertNull(Unity.last("getPermissions"));
    }

    @Test
    public void copyTextToClipboard() throws Exception {
        Activity activity = Unity.launch();

        SDKBaseActivity.callSDKFunction("copyTextToClipboard", "invite-code-7");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text lands as the first item of the primary clip.
        assertEquals("invite-code-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void logEchoesToUnity() throws Exception {
        Unity.launch();

        // log returns its argument unchanged and echoes it to Unity with CODE_SUCCESS and data
        // "callback text: " followed by the argument.
        assertEquals("hello", SDKBaseActivity.callSDKFunction("log", "hello"));

        JSONObject log = Unity.last("log");
        assertEquals(SDKU3dCallback.CODE_SUCCESS, log.getInt("code"));
        assertEquals("callback text: hello", log.getString("data"));
    }
}
