/*
 * Decides whether the app may use media, storage, microphone, location, notifications and
 * accounts. The permission names are chosen by the running Android version, and any that are
 * missing are requested through the shared check helper. For images and video, a partial grant on
 * Android 14 counts as enough before any request is made. Nothing is kept between calls, so a
 * check made after the user answers sees the new grant.
 */
package com.bridavik.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Each checkXPermission returns true when the permissions for X are granted. Otherwise it asks
 * for them with the given request code (the answer goes to the activity's
 * onRequestPermissionsResult) and returns false.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One missing permission is enough to request the whole set again, already granted ones
     * included, and the result is false even when the user grants them in the dialog.
     */
    private static boolean check(Context context, int requestCode, String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            if (!hasPermission(context, p)) granted = false;
        }
        // A request needs an Activity; with any other Context a missing permission gives false and
        // no prompt is shown.
        if (!granted && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return granted;
    }

    /** Android 13 and later ask for READ_MEDIA_IMAGES, earlier ones for READ_EXTERNAL_STORAGE. */
    public static String[] imagePermissionStr() {
        // On Android 14 and later READ_MEDIA_VISUAL_USER_SELECTED is requested as well, so the
        // user may allow only chosen photos.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static String[] videoPermissionStr() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Android 14 and later: true when only some photos or videos were allowed. */
    public static boolean checkSelectedPermission(Context context, String permission) {
        // On Android 14, allowing only some photos grants READ_MEDIA_VISUAL_USER_SELECTED without
        // READ_MEDIA_IMAGES, so this gives true; before Android 14 it is always false and callers
        // go on to a normal request.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && !hasPermission(context, permission)
                && hasPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    public static boolean hasMediaPermission(Context context, String permission) {
        // Before Android 13 the passed permission is ignored and READ_EXTERNAL_STORAGE alone
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return hasPermission(context, permission);
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** App folders need no permission from Android 10 on. */
    public static boolean hasWritePermission(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkWritePermission(Context context, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return check(context, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkImagePermission(Context context, int requestCode) {
        // Partial access on Android 14 is enough to pick from the allowed photos.
        if (checkSelectedPermission(context, Manifest.permission.READ_MEDIA_IMAGES)) return true;
        return check(context, requestCode, imagePermissionStr());
    }

    public static boolean checkVideoPermission(Context context, int requestCode) {
        if (checkSelectedPermission(context, Manifest.permission.READ_MEDIA_VIDEO)) return true;
        return check(context, requestCode, videoPermissionStr());
    }

    public static boolean checkAudioPermission(Context context, int requestCode) {
        // Audio has no partial grant, so from Android 13 only READ_MEDIA_AUDIO is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return check(context, requestCode, Manifest.permission.READ_MEDIA_AUDIO);
        }
        return check(context, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkRecordPermission(Context context, int requestCode) {
        return check(context, requestCode, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkLocationPermission(Context context, int requestCode) {
        // True only when both fine and coarse location are held, so a coarse-only grant still
        // returns false.
        return check(context, requestCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkMediaLocationPermission(Context context, int requestCode) {
        // ACCESS_MEDIA_LOCATION is checked from Android 10 on; earlier versions return true
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true;
        return check(context, requestCode, Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    public static boolean checkNotificationPermission(Context context, int requestCode) {
        // POST_NOTIFICATIONS is requested only from Android 13; older versions return true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        return check(context, requestCode, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean checkAccountPermission(Context context, int requestCode) {
        return check(context, requestCode, Manifest.permission.GET_ACCOUNTS);
    }
}
