/*
 * requestPermission checks every permission first; only when one is missing on API 23 or later
 * does it add a RequestFragment with no view. That fragment asks in onCreate, reports once the
 * result comes back, and removes itself. The callback and the array live only in the fragment's
 * fields, not its arguments.
 */
package com.privetra.cheetah.core.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions already held are granted at once; otherwise the system asks the user through a
 * headless fragment, whose result reaches the callback.
 */
public class PermissionUtil {

    private static final String TAG = "cheetah_permission";

    public static void requestPermission(Activity activity, PermissionCallback callback, String[] permissions) {
        boolean held = true;
        for (String permission : permissions) {
            // &= keeps checking every entry and one refusal makes held false; an empty array
            // leaves held true and is granted at once.
            held &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 23 there is no runtime request, so the callback hears granted.
        if (held || Build.VERSION.SDK_INT < 23) {
            callback.onGranted(permissions);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private PermissionCallback callback;
        private String[] permissions;

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system without a caller: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // One fixed request code, as each fragment makes exactly one request.
            requestPermissions(permissions, 1);
        }

        @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // Only refused entries are collected; a full grant hands back the result's own
                // array.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                callback.onGranted(permissions);
            } else {
                callback.onDenied(denied.toArray(new String[0]));
            }
            // Each request adds one fragment and drops it after reporting.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
