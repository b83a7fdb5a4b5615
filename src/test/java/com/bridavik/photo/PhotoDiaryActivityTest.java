/*
 * Robolectric tests of PhotoDiaryActivity, the photo slideshow. Each test resets the app state,
 * saves diary rows, launches the activity through setup() and checks its pager, title, menu or
 * empty view. Photo rows come from photoDiaryRow, which writes the PNG file before it builds the
 * row, so the file is already there when the activity loads. photoDiary only saves that row. Page
 * turns are driven by idling the main looper on simulated time, so the tests never wait on a real
 * clock.
 */
package com.bridavik.photo;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.D;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.png;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoDiaryActivityTest {
	private Context context;

	@Before
	public void setUp() {
		// This must run before any save, so that rows go to this test's database and not to one
		// left in the Utils statics by an earlier test.
		context = AppState.reset();
	}

	/**
	 * Builds the diary but does not save it. The body holds a text part with the title and an
	 * image part naming the photo, and the photograph field names the same file. The PNG is
	 * written first in the given colour, so two photos in one test have different content.
	 */
	private static Diary photoDiaryRow(String title, String photo, int color) throws Exception {
		png(PathUtils.DIRECTORY_PHOTO, photo, color);
		Diary d = diary(title, "\u3014txt\u3015" + title + A + "\u3014img\u3015" + photo + D + "1");
		d.setPhotograph_01(photo);
		return d;
	}

	private static void photoDiary(String title, String photo, int color) throws Exception {
		save(photoDiaryRow(title, photo, color));
	}

	@Test
	public void slideshowStepsThroughThePhotoDiariesOfTheMonth() throws Exception {
		photoDiary("Morning", "20241201_a.png", Color.RED);
		photoDiary("Evening", "20241201_b.png", Color.BLUE);
		// A text-only diary that the slideshow must skip: only two photo pages are expected.
		save(diary("No photo", "\u3014txt\u3015text only"));

		PhotoDiaryActivity activity = Robolectric.buildActivity(PhotoDiaryActivity.class,
				new Intent(context, PhotoDiaryActivity.class)).setup().get();
		ViewPager pager = activity.findViewById(R.id.pd_pager);
		TextView title = activity.findViewById(R.id.pd_title);
		// The start index is read rather than assumed to be 0, so the assertions below hold
		// whatever index the pager starts at.
		int first = pager.getCurrentItem();
		// newest first
		assertEquals("Evening", title.getText().toString());

		// Three seconds of simulated time is enough for the first automatic page turn.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(first + 1, pager.getCurrentItem());
		assertEquals("Morning", title.getText().toString());

		// the page turns every few seconds
		for (int i = 0; i < 10 && pager.getCurrentItem() == first + 1; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// After the second photo the pager moves on to first + 2 and shows Evening again, so the
		// show wraps round to the newest photo instead of stopping.
		assertEquals(first + 2, pager.getCurrentItem());
		assertEquals("Evening", title.getText().toString());
	}

	@Test
	public void theMenuOpensTheDiaryOfTheShownPhoto() throws Exception {
		photoDiary("Morning", "20241201_a.png", Color.RED);
		// save returns the row id, which is kept to check which diary the menu opens. Evening is
		// the newest, so it is the photo shown when the activity starts.
		long evening = save(photoDiaryRow("Evening", "20241201_b.png", Color.BLUE));

		PhotoDiaryActivity activity = Robolectric.buildActivity(PhotoDiaryActivity.class,
				new Intent(context, PhotoDiaryActivity.class)).setup().get();
		tap(activity.findViewById(R.id.pd_menu));
		// The looper is idled so the menu popup is shown before its item is tapped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(activity.findViewById(R.id.menu_item_11));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagNAddActivity.class.getName(), opened.getComponent().getClassName());
		// The position extra is an index into Utils.aDiaryArray, and the row at that index must be
		// the Evening diary.
		assertEquals(evening, Utils.aDiaryArray.get(opened.getIntExtra("position", -1)).getID());
	}

	@Test
	public void withoutPhotoDiariesItSaysSoAndBackStillCloses() {
		save(diary("No photo", "\u3014txt\u3015text only"));
		PhotoDiaryActivity activity = Robolectric.buildActivity(PhotoDiaryActivity.class,
				new Intent(context, PhotoDiaryActivity.class)).setup().get();
		// With no photo diaries the empty view shows, and the nav button stays visible so the user
		// can still leave.
		assertTrue(activity.findViewById(R.id.pd_empty).isShown());
		assertTrue(activity.findViewById(R.id.pd_nav).isShown());
		tap(activity.findViewById(R.id.pd_nav));
		assertTrue(activity.isFinishing());
	}
}
