package com.bridavik.popdiary;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.ViewPump;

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
		// The main screen's first resume shows the app lock, when one is set.
		Utils.lockState = true;
		initAppFont();
	}

	// The app font chosen in the appearance settings takes effect from a fresh start: it is the
	// typeface the screens read, and every text view they inflate gets it.
	private void initAppFont() {
		String appFont = Utils.pref.getString("appFont", "Default");
		Utils.appTypeface = appFont.equals("Default") ? null : Utils.getStringTypeface(appFont);
		ViewPump.init(ViewPump.builder().addInterceptor(chain -> {
			InflateResult result = chain.proceed(chain.request());
			if (Utils.appTypeface != null && result.view() instanceof TextView) {
				TextView text = (TextView) result.view();
				text.setTypeface(Utils.appTypeface, text.getTypeface() == null ? Typeface.NORMAL : text.getTypeface().getStyle());
			}
			return result;
		}).build());
	}
}
