package com.bridavik.popdiary;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bridavik.musicplayer.MusicService;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// What a user does on a screen: a tap that passes the double-tap guard, and waiting for a screen's background work.
public final class UiSteps {
	private UiSteps() {}

	// The main screen after the intro, with the music service Android binds in this process.
	public static POPdiary openMain() {
		Application app = RuntimeEnvironment.getApplication();
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MusicService.class), service.onBind(null));
		POPdiary main = Robolectric.buildActivity(POPdiary.class).setup().get();
		settle(main);
		return main;
	}

	// A drawer item as the user picks it: the drawer opens, the item is tapped, the drawer slides shut.
	public static void drawer(POPdiary main, int item) {
		click(main.findViewById(R.id.action_nav));
		settle(main);
		click(main.findViewById(item));
		settle(main);
	}

	// Runs what the main thread has queued and draws the window, so that animations and drawer slides end.
	public static void settle(Activity activity) {
		View root = activity.getWindow().getDecorView();
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			if (root.getWidth() == 0) continue;
			// a draw takes its animations' time from the window, which the test host leaves at 0
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	// Drawer, Settings, then the item of one of its pages: the page's screen, as the user taps through to it.
	public static <T extends Activity> T settingsPage(POPdiary main, int item, Class<T> type) {
		drawer(main, R.id.nav_setting);
		SettingsActivity hub = next(main, SettingsActivity.class);
		click(hub.findViewById(item));
		return next(hub, type);
	}

	// The screen the main screen (or another) asked for last, started with the intent it built.
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	// Utils keeps the last tap time across tests while each test's clock starts again.
	public static void click(View view) {
		AppState.allowTap();
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	// Whether the text shows on screen in this view or one inside it.
	/** Holds a finger on the view at (fromX, fromY) past a long press, moves it in ten steps to (toX, toY) and lets go. */
	public static void holdAndDrag(View view, float fromX, float fromY, float toX, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int step = 1; step <= 10; step++) {
			float x = fromX + (toX - fromX) * step / 10f;
			float y = fromY + (toY - fromY) * step / 10f;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	public static boolean showsText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	// How far a radio's circle or a box, drawn as it stands now, stands out from the page colour behind it.
	public static double markContrast(CompoundButton button, int page) {
		Drawable mark = button.getButtonDrawable();
		Bitmap bitmap = Bitmap.createBitmap(mark.getIntrinsicWidth(), mark.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(page);
		mark.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		mark.draw(canvas);
		double most = 1;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				most = Math.max(most, ColorUtils.calculateContrast(bitmap.getPixel(x, y), page));
		return most;
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("screen work did not finish");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
	}
}
