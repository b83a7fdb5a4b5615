/*
 * Shows a slide-up sheet of store entries for other apps; each entry opens that app's store
 * listing through goToPlayStore. One extra entry appears only for a single locale country.
 * onCreate applies the navigation bar color before super.onCreate, tints the host activity's
 * window, and then binds the clicks. The activity is kept so that store intents start from it
 * instead of from the dialog.
 */
package com.bridavik.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

import java.util.Locale;

public class InfoAppsDialog extends Dialog {

    private Activity activity;

    public InfoAppsDialog(Activity pActivity) {
        super(pActivity, R.style.MaterialTranslucent);
        activity = pActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_info_apps);
        ThemeUtils.setWindowCustomColor(activity, R.color.s_cyan_dark);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        showInfoReviewz();

        findViewById(R.id.goToHabitx).setOnClickListener(v -> goToPlayStore("com.enex8.habitx"));

        findViewById(R.id.goToViviBook).setOnClickListener(v -> goToPlayStore("com.enex7.vivibook"));

        findViewById(R.id.goToPopToDo).setOnClickListener(v -> goToPlayStore("com.enex3.poptodo"));

        findViewById(R.id.goToPOPmemo).setOnClickListener(v -> goToPlayStore("com.enex4.popmemo"));

        findViewById(R.id.goToTagndiary).setOnClickListener(v -> goToPlayStore("com.enex6.tagndiary"));

        findViewById(R.id.goToDecoDiary).setOnClickListener(v -> goToPlayStore("com.enex5.decodiary"));

        findViewById(R.id.pop2_close).setOnClickListener(v -> dismiss());
    }

    private void showInfoReviewz() {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // From Android N the first locale in the configured list is used; older versions read the
        // single deprecated locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
        String country = locale.getCountry();
        // The row keeps the layout's default visibility unless the country code is exactly "KR".
        // In that case the row is shown and its click handler is bound.
        if (country.equals("KR")) {
            findViewById(R.id.reviewz_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goToReviewz).setOnClickListener(v -> goToPlayStore("com.enex9.reviewz"));
        }
    }

    /**
     * Tries the market: scheme first so an installed store app can handle it. If no activity
     * matches, the ActivityNotFoundException handler sends the same id to the store's https
     * details page.
     */
    private void goToPlayStore(String packageName) {
        try {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
