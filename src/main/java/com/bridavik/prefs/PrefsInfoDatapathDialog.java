/*
 * A read-only dialog that lists where the app keeps its data. Eight rows take PathUtils directory
 * constants. One row is built from the public Pictures directory, and one shows a string resource.
 * Nothing is written or checked.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;

public class PrefsInfoDatapathDialog extends Dialog{
	/**
	 * Kept only for the getString lookup of the drive row.
	 */
	Context context;
	
	public PrefsInfoDatapathDialog(Context context){
		super(context, R.style.MaterialTranslucent);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_info_datapath_dialog);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		initToolbar();
		TextView info_path_photo = (TextView)findViewById(R.id.info_path_photo);
		TextView info_path_audio = (TextView)findViewById(R.id.info_path_audio);
		TextView info_path_video = (TextView)findViewById(R.id.info_path_video);
		TextView info_path_map = (TextView)findViewById(R.id.info_path_map);
		TextView info_path_db = (TextView)findViewById(R.id.info_path_db);
		TextView info_path_zip = (TextView)findViewById(R.id.info_path_zip);
		TextView info_path_pdf = (TextView)findViewById(R.id.info_path_pdf);
		// These variable names differ from the view ids; the id decides which row each value
		// fills.
		TextView info_path_repleterotal = (TextView)findViewById(R.id.info_path_takepictures);
		TextView info_path_trash = (TextView)findViewById(R.id.info_path_thumb);
		TextView info_path_drive = (TextView)findViewById(R.id.info_path_gdrive);

		info_path_photo.setText(PathUtils.DIRECTORY_PHOTO);
		info_path_audio.setText(PathUtils.DIRECTORY_AUDIO);
		info_path_video.setText(PathUtils.DIRECTORY_VIDEO);
		info_path_map.setText(PathUtils.DIRECTORY_PHOTO);
		info_path_db.setText(PathUtils.DIRECTORY_ROUTE);
		info_path_zip.setText(PathUtils.DIRECTORY_BACKUP);
		info_path_pdf.setText(PathUtils.DIRECTORY_PDF);
		// Appends a fixed subfolder with a trailing slash to the absolute public Pictures path, so
		// the row shows that full directory.
		info_path_repleterotal.setText(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/POPdiary/");
		info_path_trash.setText(PathUtils.DIRECTORY_CACHE);
		// This row shows resource text rather than a filesystem path.
		info_path_drive.setText(context.getString(R.string.info_23));
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.info_16);
	}
}
