package com.bridavik.popdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import com.bridavik.musicplayer.MusicService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Opens the main screen as the app does after the intro: Android binds the music service in this process.
final class MainScreen {
	private MainScreen() {}

	static ActivityController<POPdiary> open() {
		Application app = RuntimeEnvironment.getApplication();
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
		ActivityController<POPdiary> controller = Robolectric.buildActivity(POPdiary.class).setup();
		settle(controller.get());
		return controller;
	}

	// Runs what the main thread has queued and draws the screen, so that animations and drawer slides end
	static void settle(Activity activity) {
		UiSteps.settle(activity);
	}
}
