package com.bridavik.popdiary;

import android.os.SystemClock;
import android.view.View;

import com.bridavik.utils.Utils;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// What a user does on a screen: a tap that passes the double-tap guard, and waiting for a screen's background work.
public final class UiSteps {
	private UiSteps() {}

	// Utils keeps the last tap time across tests while each test's clock starts again.
	public static void click(View view) {
		try {
			Field last = Utils.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, SystemClock.elapsedRealtime() - 1000);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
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
