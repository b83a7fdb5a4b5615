package com.bridavik.popdiary;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.utils.Utils;

// Each test gets a new application, but Utils keeps its statics: point them at this test's preferences and database,
// and let the next tap through.
public final class AppState {
	private AppState() {}

	public static Context reset() {
		Context context = RuntimeEnvironment.getApplication();
		Utils.pref = null;
		Utils.initPreferences(context);
		Utils.db = DiaryDBHelper.reInstance(context);
		allowTap();
		return context;
	}

	// Utils drops a tap within half a second of the last one; its time outlives the clock of a test.
	public static void allowTap() {
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", Long.MIN_VALUE / 2);
	}
}
