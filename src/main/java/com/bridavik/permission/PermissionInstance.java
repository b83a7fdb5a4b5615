/*
 * Launches PermissionActivity for a caller and relays its answer to a PermissionListener. The
 * caller fills the public fields, assigns listener and calls checkPermissions, which packs them
 * into intent extras. The instance registers on the Otto bus in its constructor and unregisters
 * after handling one PermissionEvent, so each instance serves a single round.
 */
package com.bridavik.permission;

import android.content.Context;
import android.content.Intent;

import com.bridavik.popdiary.R;
import com.squareup.otto.Subscribe;

public class PermissionInstance {
    Context context;
    public PermissionListener listener;
    public String rationaleMessage;
    public String denyMessage;
    public String[] permissions;
    public boolean hasSettingBtn = true;
    public String deniedCloseButtonText;
    public String rationaleConfirmText;
    public String settingButtonText;

    public PermissionInstance(Context context) {
        this.context = context;
        PermissionBusProvider.getInstance().register(this);
        // Default button labels come from resources; callers can overwrite them before calling
        // checkPermissions.
        deniedCloseButtonText = context.getString(R.string.dialog_09);
        rationaleConfirmText = context.getString(R.string.dialog_04);
    }

    public void checkPermissions() {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(PermissionActivity.EXTRA_RATIONALE_MESSAGE, rationaleMessage);
        intent.putExtra(PermissionActivity.EXTRA_DENY_MESSAGE, denyMessage);
        intent.putExtra(PermissionActivity.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(PermissionActivity.EXTRA_SETTING_BUTTON, hasSettingBtn);
        intent.putExtra(PermissionActivity.EXTRA_DENIED_DIALOG_CLOSE_TEXT, deniedCloseButtonText);
        intent.putExtra(PermissionActivity.EXTRA_RATIONALE_CONFIRM_TEXT, rationaleConfirmText);
        intent.putExtra(PermissionActivity.EXTRA_SETTING_BUTTON_TEXT, settingButtonText);
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Subscribe
    public void onPermissionResult(PermissionEvent event) {
        if (event.hasPermission()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(event.getDeniedPermissions());
        }
        PermissionBusProvider.getInstance().unregister(this);
    }
}
