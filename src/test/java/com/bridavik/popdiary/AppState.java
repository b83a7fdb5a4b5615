package com.bridavik.popdiary;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.utils.Utils;

// Each test gets a new application, but Utils keeps its statics: point them at this test's preferences and database.
public final class AppState {
	private AppState() {}

	public static Context reset() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.pref = null;
		Utils.initPreferences(context);
		Utils.db = DiaryDBHelper.reInstance(context);
		return context;
	}
}
