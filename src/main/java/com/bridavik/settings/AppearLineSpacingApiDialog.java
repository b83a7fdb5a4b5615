/*
 * Shows a translucent dialog with a fixed line-spacing layout, a preferences toolbar and a
 * slide-up window animation; it has no result for the caller.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class AppearLineSpacingApiDialog extends Dialog {
    private Context c;

    public AppearLineSpacingApiDialog(Context context) {
        super(context, R.style.MaterialTranslucent);
        this.c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the navigation bar colour is set before the content view
        // is inflated.
        ThemeUtils.darkThemeNavigationBarColor(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_appear_linespacing_api_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initToolbar();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_208);
    }

}
