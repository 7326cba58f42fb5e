/*
 * Checks a permission by comparing ContextCompat.checkSelfPermission with PERMISSION_GRANTED.
 * requestPermissions skips the system prompt when every asked permission is already held.
 * Otherwise it adds a UI-less RequestFragment that asks for the permissions in its onCreate. When
 * the answer arrives, the fragment removes itself and calls either onGranted or onDenied.
 */
package com.cn.galranex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions. A request goes through a headless fragment, so the
 * answer reaches the callback whatever activity asked.
 */
public class PermissionUtil {
    /**
     * Passed with the request; onRequestPermissionsResult does not compare it, since each fragment
     * makes only one request.
     */
    private static final int REQUEST_CODE = 1001;

    public interface onPermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static boolean isHasReadPhonePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean isHasRecordPermission(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isHasSDCardWritePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isHasCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity, onPermissionCallback callback) {
        requestPermissions(activity, callback, Manifest.permission.CAMERA);
    }

    /**
     * The callback gets onGranted only when every permission is granted; it is called at once
     * when they all are already.
     */
    public static void requestPermissions(Activity activity, onPermissionCallback callback, String... permissions) {
        // Starts true and is ANDed per permission, so an empty permissions array counts as all
        // granted and calls onGranted without any prompt.
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(activity, permission);
        }
        if (allGranted) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fields are set before the transaction is committed, so onCreate finds them when it
        // asks.
        fragment.callback = callback;
        fragment.permissions = permissions;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state. The commit runs later on the main thread, and the fragment's onCreate then starts
        // the prompt.
        activity.getFragmentManager().beginTransaction().add(fragment, "PermissionUtil").commitAllowingStateLoss();
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static class RequestFragment extends Fragment {
        private onPermissionCallback callback;
        private String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Empty grantResults, which the system gives when the request is interrupted, counts
            // as denied. Otherwise every entry must be granted, so for example [granted, denied]
            // gives onDenied.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // Removal is committed before the callback runs, so a callback that asks again adds a
            // new fragment of its own.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (allGranted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
