/*
 * Requests any dangerous runtime permissions the manifest declares but the app does not yet hold,
 * using a fragment with no view. checkPermissions runs from SDKBaseActivity.onCreate and filters
 * the manifest list. Only when something is left does it add a fragment carrying the names in its
 * arguments. On API 23 and above, the fragment issues the request once attached, logs each result,
 * removes itself and forwards the results to its activity. Unknown permission names and query
 * failures are logged and otherwise ignored.
 */
package com.pribemex.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;

public class SDKPermissionFragment extends Fragment {

    static final String TAG = "SDKPermissionFragment";
    /**
     * Lets onRequestPermissionsResult ignore results of requests made with any other code.
     */
    static final int REQUEST_CODE = 0x3E09;

    /**
     * True only when the component's meta-data sets unityplayer.SkipPermissionsDialog to true;
     * missing meta-data, a missing key or any read error counts as false.
     */
    private static boolean checkPermissionTag(PackageItemInfo pkg) {
        try {
            return (pkg.metaData != null && pkg.metaData.getBoolean("unityplayer.SkipPermissionsDialog"));
        } catch (Exception e) {
            return false;
        }
    }

    public static void checkPermissions(Activity mainActivity){
        if (mainActivity != null) {
            PackageManager pm = mainActivity.getPackageManager();

            // Starts as true, so if either meta-data lookup throws, the request still goes ahead.
            boolean mustRequestPermissions = true;
            try {
                ApplicationInfo ai = pm.getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
                // The flag is accepted from either the activity's or the application's meta-data;
                // one of them being set is enough.
                ActivityInfo info = pm.getActivityInfo(mainActivity.getComponentName(), PackageManager.GET_META_DATA);
                // Only request here when Unity's own permissions dialog is skipped
                mustRequestPermissions = checkPermissionTag(info) || checkPermissionTag(ai);
            } catch (Exception e) {
            }

            if (mustRequestPermissions) {
                try {
                    PackageInfo pi = pm.getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
                    // Replacing a null array with an empty one makes the loop run zero times for
                    // an app that requests nothing, which then ends at the early return.
                    if (pi.requestedPermissions == null) pi.requestedPermissions = new String[0];
                    LinkedList<String> validatedPermissions = new LinkedList<>();
                    // Filter-out invalid/unavailable permissions for further handling:
                    for (String androidPermission : pi.requestedPermissions) {
                        try {
                            PermissionInfo permissionInfo = pm.getPermissionInfo(androidPermission, PackageManager.GET_META_DATA);
                            int level = permissionInfo.protectionLevel;
                            // Bit test on protectionLevel: only permissions carrying the dangerous
                            // flag need a runtime prompt. Those already granted are skipped too,
                            // so a launch after everything was granted finds none.
                            if ((level & PermissionInfo.PROTECTION_DANGEROUS) != 0) {
                                if (mainActivity.checkCallingOrSelfPermission(androidPermission) != PackageManager.PERMISSION_GRANTED) {
                                    validatedPermissions.add(androidPermission);
                                }
                            }
                        } catch(PackageManager.NameNotFoundException ex) {
                            // A NameNotFoundException drops only that one name; the loop continues
                            // with the rest.
                            Log.v(TAG, "Failed to get Permission info for " + androidPermission +", manifest likely missing custom Permission declaration");
                            Log.v(TAG, "Permission " + androidPermission +" ignored");
                        }
                    }

                    // Nothing is left to ask for, so no fragment is added.
                    if (validatedPermissions.isEmpty()) {
                        return;
                    }

                    // The fragment is added without a view or container under the tag
                    // "permissionFragment"; the names travel in its arguments Bundle so
                    // onActivityCreated can read them.
                    SDKPermissionFragment permissionFragment = new SDKPermissionFragment();
                    Bundle arguments = new Bundle();
                    arguments.putStringArray("PermissionNames", validatedPermissions.toArray(new String[0]));
                    permissionFragment.setArguments(arguments);
                    FragmentTransaction transaction = mainActivity.getFragmentManager().beginTransaction();
                    transaction.add(permissionFragment, "permissionFragment");
                    // commit only schedules the transaction, so the fragment attaches and the
                    // request starts after checkPermissions has returned.
                    transaction.commit();
                } catch(Exception ex) {
                    Log.e(TAG, "Unable to query for Permission: " + ex.getMessage());
                }
            }
        }
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below API 23 nothing is requested, since manifest permissions are granted at install
        // there, and the fragment stays attached.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissionNames = getArguments().getStringArray("PermissionNames");
            requestPermissions(permissionNames, REQUEST_CODE);
        }
    }

    @TargetApi(23)
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >=23) {
            if (requestCode == REQUEST_CODE) {
                int i = 0;
                // Stops at the shorter of the two arrays, so mismatched lengths, including the
                // empty arrays of an interrupted request, cannot index out of bounds.
                while (i < permissions.length && i < grantResults.length) {
                    Log.i(TAG, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
                    ++i;
                }
                // After logging, the fragment removes itself and hands the same results to its
                // activity, so the activity can react to them as well.
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
