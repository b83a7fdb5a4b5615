package com.bridavik.popdiary;

import android.app.Application;

import com.bridavik.utils.Utils;

// The start: sets up the preferences and the database that every screen reads through Utils.
public class PopDiaryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.initPreferences(this);
		Utils.initDbInstance(this);
	}
}
