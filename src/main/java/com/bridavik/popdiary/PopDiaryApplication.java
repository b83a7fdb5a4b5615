package com.bridavik.popdiary;

import android.app.Application;

import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

// The start: sets up the preferences, the database and the settings that every screen reads through Utils.
public class PopDiaryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.initPreferences(this);
		Utils.initDbInstance(this);
		PathUtils.DATA_DIRECTORY_DATABASE = getDatabasePath("popdiarydb");
		Utils.getLanguage(this);
		Utils.initDateTimeFormat(this);
		Utils.getReverseOrder();
		Utils.getDisableEmotion();
		Utils.initHolidays();
	}
}
