/*
 * Checks TagNShareActivity, the screen other apps share into. It covers two cases: a text with two
 * images, and a link with a subject, each saved as one diary. Each test builds the share intent as
 * a sending app would, starts the screen with it and waits for the content to load. It then taps
 * the save button and reads the diary from Utils.db.
 */
package com.bridavik.diary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class TagNShareActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs TagNAddActivityTest's setUp on a throwaway instance so both classes start from the
		// same seeded state.
		new TagNAddActivityTest().setUp();
	}

	@Test
	public void sharedTextAndTwoImagesAreSavedAsOneDiary() throws Exception {
		ArrayList<Uri> images = new ArrayList<>();
		images.add(Uri.fromFile(TagNAddActivityTest.png("one.png")));
		images.add(Uri.fromFile(TagNAddActivityTest.png("two.png")));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE)
				.setType("image/*")
				.putExtra(Intent.EXTRA_TEXT, "Our garden")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);

		// another app's share sheet finds the screen through its manifest filter
		List<ResolveInfo> targets = AppState.reset().getPackageManager().queryIntentActivities(share, 0);
		// queryIntentActivities resolves against the app's manifest, so this first target shows
		// the screen accepts SEND_MULTIPLE with an image type.
		assertEquals(TagNShareActivity.class.getName(), targets.get(0).activityInfo.name);

		share.setClassName(AppState.reset(), targets.get(0).activityInfo.name);
		TagNShareActivity a = Robolectric.buildActivity(TagNShareActivity.class, share).setup().get();
		// Waits for both images to be added, then a second of looper time lets delayed posts run
		// before saving.
		TagNAddActivityTest.waitFor(() -> a.editor.itemPhotoCount() == 2);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		a.findViewById(R.id.action_item_01).performClick();

		ArrayList<Diary> diaries = Utils.db.getAllDiary();
		assertEquals(1, diaries.size());
		assertTrue(diaries.get(0).getNote_01().contains("Our garden"));
		// Two entries in the photograph field show both images went into one diary.
		assertEquals(2, diaries.get(0).getPhotograph_01().split("\u3014%\u3015").length);
		assertTrue(a.isFinishing());
	}
	@Test
	public void aSharedYoutubeLinkIsEmbeddedWithItsSubject() throws Exception {
		TagNAddActivityTest.cachedThumbnail("dQw4w9WgXcQ");
		ConnectivityManager cm = AppState.reset().getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network is reported, so the screen finds itself online when it handles
		// the link.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "A song")
				.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/dQw4w9WgXcQ")
				.setClass(AppState.reset(), TagNShareActivity.class);
		TagNShareActivity a = Robolectric.buildActivity(TagNShareActivity.class, share).setup().get();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		a.findViewById(R.id.action_item_01).performClick();

		Diary d = Utils.db.getAllDiary().get(0);
		// The note holds the marker string and the subject that came with the link.
		assertTrue(d.getNote_01().contains("\u3014you\u3015"));
		assertTrue(d.getNote_01().contains("A song"));
	}
}
