/*
 * Opens a translucent dialog that slides up and shows the prefs_print_api_dialog layout under a
 * preferences toolbar titled setting_115, with its navigation bar colour set by ThemeUtils before
 * super.onCreate runs.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class PrefsPrintApiDialog extends Dialog {
	private Context c;

	public PrefsPrintApiDialog(Context context) {
		super(context, R.style.MaterialTranslucent);
		c = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_print_api_dialog);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		initToolbar();
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.setting_115);
	}
}
