/*
 * Lists the permissions the app uses, shows a check next to each one already granted, and offers a
 * button that opens the system settings where the user can change them. Labels and checks are set
 * once in onCreate. CheckPermission is public, so it can be called again to refresh the checks.
 * The settings screen is launched through the host activity with request code 9224.
 */
package com.bridavik.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class InfoPermissionDialog extends Dialog {

    Activity activity;

    public InfoPermissionDialog(Activity pActivity) {
        super(pActivity, R.style.MaterialTranslucent);
        activity = pActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_info_permission_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initToolbar();

        TextView perm_storage_text = findViewById(R.id.perm_storage_text);
        TextView perm_contacts_text = findViewById(R.id.perm_contacts_text);
        TextView perm_location_text = findViewById(R.id.perm_location_text);
        TextView perm_mic_text = findViewById(R.id.perm_mic_text);

        // Replacing spaces with non-breaking spaces keeps each label from wrapping at its spaces.
        perm_storage_text.setText(activity.getString(R.string.permission_30).replace(" ", "\u00a0"));
        perm_contacts_text.setText(activity.getString(R.string.permission_06).replace(" ", "\u00a0"));
        perm_location_text.setText(activity.getString(R.string.permission_24).replace(" ", "\u00a0"));
        perm_mic_text.setText(activity.getString(R.string.permission_001).replace(" ", "\u00a0"));

        CheckPermission();

        findViewById(R.id.setting_permission).setOnClickListener(v->{
            try {
                // Opens this app's own details page in system settings. If no activity handles
                // that, the catch falls back to the general application list with the same request
                // code.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + activity.getPackageName()));
                Utils.callActivityForResult(activity, intent, 9224, 0);
            } catch (ActivityNotFoundException anf) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                Utils.callActivityForResult(activity, intent, 9224, 0);
            }
        });
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.info_08);
    }

    public void CheckPermission() {
        // The storage check shows only when both the image and the video media permissions are
        // granted; if either is missing it is hidden. Each of the other three checks depends on a
        // single permission.
        findViewById(R.id.perm_storage_check).setVisibility(PermissionUtils.hasMediaPermission(activity, Manifest.permission.READ_MEDIA_IMAGES)
                && PermissionUtils.hasMediaPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) ? View.VISIBLE : View.GONE);

        findViewById(R.id.perm_contacts_check).setVisibility(PermissionUtils.hasPermission(activity, Manifest.permission.GET_ACCOUNTS) ? View.VISIBLE : View.GONE);

        findViewById(R.id.perm_location_check).setVisibility(PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ? View.VISIBLE : View.GONE);

        findViewById(R.id.perm_mic_check).setVisibility(PermissionUtils.hasPermission(activity, Manifest.permission.RECORD_AUDIO) ? View.VISIBLE : View.GONE);
    }
}
