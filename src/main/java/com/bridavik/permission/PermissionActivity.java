/*
 * Runs one runtime-permission round as its own activity and reports the outcome on the shared
 * event bus. Settings arrive as intent extras, or from the saved bundle after recreation, and
 * checkPermissions then either reports at once, shows a rationale, or asks the system. A system
 * denial leads to the deny dialog, which can send the user to the app settings screen. Returning
 * from there re-checks with fromSetting true, so no further request is made. Both outcomes post a
 * PermissionEvent and finish without an exit animation.
 */
package com.bridavik.permission;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class PermissionActivity extends BaseActivity {
    public static final int REQ_CODE_PERMISSION_REQUEST = 10;
    /**
     * onActivityResult matches this code to recognise the return from the settings screen.
     */
    public static final int REQ_CODE_REQUEST_SETTING = 20;
    /**
     * These keys are shared by the launching intent, built by PermissionInstance, and the
     * saved-instance bundle, so both sources are read under the same names.
     */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_RATIONALE_MESSAGE = "rationale_message";
    public static final String EXTRA_DENY_MESSAGE = "deny_message";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_SETTING_BUTTON = "setting_button";
    public static final String EXTRA_DENIED_DIALOG_CLOSE_TEXT = "denied_dialog_close_text";
    public static final String EXTRA_RATIONALE_CONFIRM_TEXT = "rationale_confirm_text";
    public static final String EXTRA_SETTING_BUTTON_TEXT = "setting_button_text";

    String rationale_message;
    String denyMessage;
    String packageName;
    String deniedCloseButtonText;
    String rationaleConfirmText;
    String settingButtonText;
    String[] permissions;
    boolean hasSettingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Setup must run before checkPermissions, which iterates over permissions; a missing
        // EXTRA_PERMISSIONS leaves that array null.
        setupFromSavedInstanceState(savedInstanceState);
        checkPermissions(false);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API level 26 every orientation request is ignored, so the activity is not locked to
        // portrait there.
        if (Build.VERSION.SDK_INT != 26) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupFromSavedInstanceState(Bundle savedInstance) {
        // After recreation, the bundle written in onSaveInstanceState takes priority over the
        // original intent.
        if (savedInstance != null) {
            permissions = savedInstance.getStringArray(EXTRA_PERMISSIONS);
            rationale_message = savedInstance.getString(EXTRA_RATIONALE_MESSAGE);
            denyMessage = savedInstance.getString(EXTRA_DENY_MESSAGE);
            packageName = savedInstance.getString(EXTRA_PACKAGE_NAME);
            hasSettingButton = savedInstance.getBoolean(EXTRA_SETTING_BUTTON, true);
            rationaleConfirmText = savedInstance.getString(EXTRA_RATIONALE_CONFIRM_TEXT);
            deniedCloseButtonText = savedInstance.getString(EXTRA_DENIED_DIALOG_CLOSE_TEXT);
            settingButtonText = savedInstance.getString(EXTRA_SETTING_BUTTON_TEXT);
        } else {
            Intent intent = getIntent();
            permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            rationale_message = intent.getStringExtra(EXTRA_RATIONALE_MESSAGE);
            denyMessage = intent.getStringExtra(EXTRA_DENY_MESSAGE);
            packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            // The settings button is shown by default when the key is absent.
            hasSettingButton = intent.getBooleanExtra(EXTRA_SETTING_BUTTON, true);
            rationaleConfirmText = intent.getStringExtra(EXTRA_RATIONALE_CONFIRM_TEXT);
            deniedCloseButtonText = intent.getStringExtra(EXTRA_DENIED_DIALOG_CLOSE_TEXT);
            settingButtonText = intent.getStringExtra(EXTRA_SETTING_BUTTON_TEXT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every setting, including a settingButtonText filled in later by the deny dialog,
        // so a recreated activity resumes with the same values.
        outState.putStringArray(EXTRA_PERMISSIONS, permissions);
        outState.putString(EXTRA_RATIONALE_MESSAGE, rationale_message);
        outState.putString(EXTRA_DENY_MESSAGE, denyMessage);
        outState.putString(EXTRA_PACKAGE_NAME, packageName);
        outState.putBoolean(EXTRA_SETTING_BUTTON, hasSettingButton);
        outState.putString(EXTRA_DENIED_DIALOG_CLOSE_TEXT, deniedCloseButtonText);
        outState.putString(EXTRA_RATIONALE_CONFIRM_TEXT, rationaleConfirmText);
        outState.putString(EXTRA_SETTING_BUTTON_TEXT, settingButtonText);
        super.onSaveInstanceState(outState);
    }

    private void permissionGranted() {
        // Posts the success event for any registered PermissionInstance, then closes with no
        // transition animation.
        PermissionBusProvider.getInstance().post(new PermissionEvent(true, null));
        finish();
        overridePendingTransition(0, 0);
    }

    private void permissionDenied(ArrayList<String> deniedPermissions) {
        // Posts the failure event carrying the still-denied permissions, then closes the same way.
        PermissionBusProvider.getInstance().post(new PermissionEvent(false, deniedPermissions));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Example: for permissions {CAMERA, RECORD_AUDIO} with only CAMERA granted, deniedPermissions
     * is [RECORD_AUDIO]. With fromSetting false, that list goes to the rationale dialog if a
     * rationale message exists, or straight to the system request if not. With fromSetting true,
     * it is reported as denied with no new request.
     */
    private void checkPermissions(boolean fromSetting) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        boolean hasDeniedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
                hasDeniedBefore = true;
            }
        }
        if (deniedPermissions.isEmpty()) {
            permissionGranted();
        } else if (fromSetting) {
            permissionDenied(deniedPermissions);
        } else if (hasDeniedBefore && !TextUtils.isEmpty(rationale_message)) {
            showRationaleDialog(deniedPermissions);
        } else {
            requestPermissions(deniedPermissions);
        }
    }

    public void requestPermissions(ArrayList<String> deniedPermissions) {
        // The array is sized to the list, so toArray fills it instead of allocating another.
        String[] deniedArray = new String[deniedPermissions.size()];
        ActivityCompat.requestPermissions(this, deniedPermissions.toArray(deniedArray), REQ_CODE_PERMISSION_REQUEST);
        Utils.callActivity = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grandResults) {
        // An empty results array is what the system delivers when the request is interrupted. In
        // that case the current grant state is re-read and reported as final.
        if (grandResults.length == 0) {
            checkPermissions(true);
            return;
        }
        ArrayList<String> deniedPermissions = new ArrayList<>();
        // grandResults[i] belongs to permissions[i]; this loop uses the array passed by the
        // system, which shadows the field of the same name.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grandResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            } else {
                // When storage write access is granted, the app folder is created right away
                // through PathUtils.
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PathUtils.CreateFolder();
                }
            }
        }
        if (deniedPermissions.isEmpty()) {
            permissionGranted();
        } else {
            // Any denial goes to the deny dialog, which may report at once or offer the settings
            // route.
            showPermissionDenyDialog(deniedPermissions);
        }
    }

    private void showRationaleDialog(ArrayList<String> deniedPermissions) {
        // The dialog is not cancelable, so its only exit is the confirm button, which continues to
        // the system request for the same permissions.
        new AlertDialog.Builder(this)
                .setMessage(rationale_message)
                .setCancelable(false)
                .setNegativeButton(rationaleConfirmText, (dialog, which) -> {
                    requestPermissions(deniedPermissions);
                })
                .show();
    }

    public void showPermissionDenyDialog(ArrayList<String> deniedPermissions) {
        // With no deny message, the denial is reported without any dialog.
        if (TextUtils.isEmpty(denyMessage)) {
            permissionDenied(deniedPermissions);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(denyMessage)
                    .setCancelable(false)
                    .setNegativeButton(deniedCloseButtonText, (dialog, which) -> permissionDenied(deniedPermissions));
            if (hasSettingButton) {
                // Falls back to the dialog_10 string when no label was supplied; the value is kept
                // in the field and saved with the instance state.
                if (TextUtils.isEmpty(settingButtonText)) {
                    settingButtonText = getString(R.string.dialog_10);
                }
                builder.setPositiveButton(settingButtonText, (dialog, which) -> {
                    try {
                        // Opens this app's details page using the package name from the extras. If
                        // no activity handles it, the general application list opens instead, and
                        // both return through onActivityResult.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + packageName));
                        startActivityForResult(intent, REQ_CODE_REQUEST_SETTING);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivityForResult(intent, REQ_CODE_REQUEST_SETTING);
                    }
                });
            }
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's result code is not used; the permission state is read again and
        // reported as final.
        if (requestCode == REQ_CODE_REQUEST_SETTING) {
            checkPermissions(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
