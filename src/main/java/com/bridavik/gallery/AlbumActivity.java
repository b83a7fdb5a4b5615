package com.bridavik.gallery;

import android.app.Activity;
import android.content.Intent;

import com.bridavik.popdiary.BaseActivity;

/**
 * The albums screen of the built-in gallery. Only what its adapter calls is here: the running
 * screen, whether it shows excluded albums or is in its selection mode, and an album's click
 * (its pictures open) and long click (the selection mode starts). No screen of the current
 * program opens it.
 */
public class AlbumActivity extends BaseActivity {
	public static Activity albumActivity;
	public boolean showExMode;
	public boolean actionMode;

	public void itemClick(String albumName, int position) {
		Intent intent = new Intent(this, ImageActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("album", albumName);
		startActivity(intent);
	}

	public void itemLongClick(String albumName, int position) {
		actionMode = true;
	}
}
