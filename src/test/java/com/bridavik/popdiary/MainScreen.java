package com.bridavik.popdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import com.bridavik.musicplayer.MusicService;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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
		View root = activity.getWindow().getDecorView();
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			if (root.getWidth() == 0) continue;
			// a draw takes its animations' time from the window, which the test host leaves at 0
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}
}
