// Stand-in for XXPermissions (com.hjq.permissions): asks for permissions through the platform's
// runtime-permission request, from a headless fragment that receives the answer. All-files
// access (MANAGE_EXTERNAL_STORAGE) is a settings switch on Android 11+, so its settings page is
// opened instead; before Android 11, or for an app that targets below it (legacy storage), it
// stands for the storage permissions.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * This stub never checks that the permissions are declared in the manifest. The library does
     * that check in debug builds before asking.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = denied(activity, permissions);
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    /**
     * Opens the app's settings page, where the user can grant what the dialog no longer asks; the
     * return comes to the activity's onActivityResult with REQUEST_CODE (1025).
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        startPermissionActivity(activity, permissions, REQUEST_CODE);
    }

    /** The same, with the request code the return comes back with. */
    public static void startPermissionActivity(Activity activity, List<String> permissions, int requestCode) {
        // The permissions list is ignored here, and the app details page always opens. The library
        // instead picks a page that fits the permissions, such as the all-files access page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    static boolean isGranted(Activity activity, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (scopedStorage(activity)) {
                return Environment.isExternalStorageManager();
            }
            return isGranted(activity, Permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True where all-files access is its own switch: Android 11+ for an app that targets it. */
    static boolean scopedStorage(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R;
    }

    static List<String> denied(Activity activity, List<String> permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    /** Headless fragment: runs the request and answers the callback once. */
    public static class RequestFragment extends Fragment {
        List<String> permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system after the request was lost: nobody waits for it.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            ask();
        }

        private void ask() {
            List<String> runtime = new ArrayList<>();
            for (String permission : denied(getActivity(), permissions)) {
                if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                    if (scopedStorage(getActivity())) {
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.fromParts("package", getActivity().getPackageName(), null)), REQUEST_CODE);
                        return;
                    }
                    runtime.add(Permission.WRITE_EXTERNAL_STORAGE);
                    runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    runtime.add(permission);
                }
            }
            if (runtime.isEmpty()) {
                answer(false);
            } else {
                requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE && callback != null) {
                if (Environment.isExternalStorageManager()) {
                    // All-files access is on now; ask for what is still missing.
                    ask();
                } else {
                    answer(false);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode == REQUEST_CODE) {
                answer(shouldNotAskAgain(names, results));
            }
        }

        private boolean shouldNotAskAgain(String[] names, int[] results) {
            for (int i = 0; i < names.length && i < results.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED
                        && !getActivity().shouldShowRequestPermissionRationale(names[i])) {
                    return true;
                }
            }
            return false;
        }

        private void answer(boolean never) {
            Activity activity = getActivity();
            List<String> missing = denied(activity, permissions);
            List<String> granted = new ArrayList<>(permissions);
            granted.removeAll(missing);
            OnPermissionCallback cb = callback;
            callback = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                cb.onGranted(granted, missing.isEmpty());
            }
            if (!missing.isEmpty()) {
                cb.onDenied(missing, never);
            }
        }
    }
}
