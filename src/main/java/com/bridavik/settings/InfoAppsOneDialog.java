/*
 * Shows a slide-up sheet of entries for other apps, each opening a fixed web address, with the
 * same window styling as the other apps dialog.
 */
package com.bridavik.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class InfoAppsOneDialog extends Dialog {

    private Activity activity;

    public InfoAppsOneDialog(Activity pActivity) {
        super(pActivity, R.style.MaterialTranslucent);
        activity = pActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_info_apps_one);
        ThemeUtils.setWindowCustomColor(activity, R.color.s_cyan_dark);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        // Each row maps one layout id to one fixed address, so adding a row means adding another
        // such pair here.
        findViewById(R.id.goToReviewz).setOnClickListener(v -> goToOneStore("https://onesto.re/0000779187"));

        findViewById(R.id.goToViviBook).setOnClickListener(v -> goToOneStore("https://onesto.re/0000769532"));

        findViewById(R.id.goToTagndiary).setOnClickListener(v -> goToOneStore("https://onesto.re/0000757190"));

        findViewById(R.id.goToPOPmemo).setOnClickListener(v -> goToOneStore("https://onesto.re/0000757196"));

        findViewById(R.id.goToDecoDiary).setOnClickListener(v -> goToOneStore("https://onesto.re/0000757191"));

        findViewById(R.id.pop2_close).setOnClickListener(v -> dismiss());
    }

    /**
     * Despite its name, packageName receives a full web address, which is parsed directly into a
     * VIEW intent. Any exception, such as no activity able to handle it, is swallowed, so the tap
     * then does nothing.
     */
    private void goToOneStore(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageName)));
        } catch (Exception ignored) {
        }
    }
}
