/*
 * Full-screen translucent dialog showing import help: it inflates its layout, sets the shared help
 * title string, swaps one illustration for a Korean or Japanese variant when Utils.language is
 * "ko" or "ja" (any other value keeps the layout's default image), and closes on the close button.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class SettingsInfoImport extends Dialog {

	private Context context;

	public SettingsInfoImport(Context context) {
		super(context, R.style.MaterialTranslucent);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_info_import);

		getWindow().setWindowAnimations(R.style.DialogAnimationPhotoFadeIn);
		TextView help_title = findViewById(R.id.help_title);
		help_title.setText(context.getString(R.string.scoped_012));

		ImageView saf_import_05 = findViewById(R.id.saf_import_05);
		// Utils.language must be non-null here, because equals is called on it.
		if (Utils.language.equals("ko")) {
			saf_import_05.setImageResource(R.drawable.saf_import_05_ko);

		} else if (Utils.language.equals("ja")) {
			saf_import_05.setImageResource(R.drawable.saf_import_05_ja);
		}

		findViewById(R.id.help_close).setOnClickListener((v) -> {
			dismiss();
		});
	}

}
