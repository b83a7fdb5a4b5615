/*
 * Opens a full-screen dialog that slides up and shows the line spacing layout under a preferences
 * toolbar; it takes no input and returns no result.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class PrefsAppearLineSpacingApiDialog extends Dialog {

    private Context c;

    public PrefsAppearLineSpacingApiDialog(Context context) {
        super(context, R.style.MaterialTranslucent);

        this.c = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, the same order that PrefsAppearAppFontDialog uses.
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
