/*
 * Translucent dialog that shows the storage-access help layout with the shared help title and
 * dismisses itself when the close button is tapped.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bridavik.popdiary.R;

public class SyncInfoSafDialog extends Dialog {

	/**
	 * Held from the constructor so that onCreate can resolve the title string.
	 */
	private Context context;

	public SyncInfoSafDialog(Context context) {
		super(context, R.style.MaterialTranslucent);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_info_saf);

		getWindow().setWindowAnimations(R.style.DialogAnimationPhotoFadeIn);
		TextView help_title = findViewById(R.id.help_title);
		help_title.setText(context.getString(R.string.scoped_012));

		findViewById(R.id.help_close).setOnClickListener((view) -> {
			dismiss();
		});
	}

}
