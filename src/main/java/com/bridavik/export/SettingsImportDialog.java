/*
 * Shows the import screen, which offers two ways to bring data in, plus the same related-app icons
 * as the export screen. The directory button sends an ACTION_OPEN_DOCUMENT_TREE intent through the
 * hosting settings activity so the user can pick a folder, and the other button opens
 * SettingsInfoImport. Each app icon plays an animation and then opens that app if it is installed,
 * or its store page if it is not.
 */
package com.bridavik.export;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bridavik.popdiary.R;
import com.bridavik.settings.LabSettings;
import com.bridavik.settings.SettingsInfoImport;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class SettingsImportDialog extends Dialog {

	/**
	 * Context that must be the LabSettings activity, because the folder request is started through
	 * it.
	 */
	private Context c;

	public SettingsImportDialog(Context context) {
		super(context, R.style.MaterialTranslucent);
		this.c = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_import_dialog);

		Window window = this.getWindow();
		window.setWindowAnimations(R.style.DialogAnimationPhotoFadeIn);

		initToolbar();

		findViewById(R.id.import_saf).setOnClickListener(view -> {
			// The folder picker is started from the activity, not from the dialog, so the result
			// is delivered to that activity.
			safForDirPermission();
		});

		findViewById(R.id.import_more).setOnClickListener(view -> {
			new SettingsInfoImport(c).show();
		});

		clickApps();
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.vivi_112);
	}

	private void safForDirPermission() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		// The cast throws ClassCastException if the dialog was built with any context other than
		// LabSettings; 9212 is the request code sent with the intent.
		Utils.callActivityForResult((LabSettings) c, intent, 9212, R.anim.n_fade_in);
	}

	// 다른 앱 아이콘 클릭
	private void clickApps() {
		findViewById(R.id.app_memo).setOnClickListener(view ->
				clickIcon(view, "com.enex4.popmemo"));

		findViewById(R.id.app_deco).setOnClickListener(view ->
				clickIcon(view, "com.enex5.decodiary"));

		findViewById(R.id.app_tagn).setOnClickListener(view ->
				clickIcon(view, "com.enex6.tagndiary"));

		findViewById(R.id.app_vivi).setOnClickListener(view ->
				clickIcon(view, "com.enex7.vivibook"));
	}

	private void clickIcon(View view, String pkg) {
		Utils.playAnimateButton(view);
		launchApp(pkg);
	}

	private void launchApp(String pkg) {
		// A null launch intent means the package is not installed, so the store page opens
		// instead.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			c.startActivity(intent);
		} else {
			goToPlayStore(pkg);
		}
	}

	private void goToPlayStore(String pkg) {
		try {
			// Falls back to the Google Play web page when no app can handle the market scheme.
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException je) {
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}

	// 다른 앱 아이콘 클릭
	private void clickOneApps() {
		findViewById(R.id.app_memo).setOnClickListener(view ->
				clickIconOne(view, "com.enex4.popmemo", "https://onesto.re/0000757196"));

		findViewById(R.id.app_deco).setOnClickListener(view ->
				clickIconOne(view, "com.enex5.decodiary", "https://onesto.re/0000757191"));

		findViewById(R.id.app_tagn).setOnClickListener(view ->
				clickIconOne(view, "com.enex6.tagndiary", "https://onesto.re/0000757190"));

		findViewById(R.id.app_vivi).setOnClickListener(view ->
				clickIconOne(view, "com.enex7.vivibook", "https://onesto.re/0000769532"));
	}

	private void clickIconOne(View view, String pkg, String url) {
		Utils.playAnimateButton(view);
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			c.startActivity(intent);
		} else {
			goToOneStore(url);
		}
	}

	private void goToOneStore(String url) {
		try {
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		} catch (Exception ignore) {}
	}

}
