/*
 * Tests the drawing list. A diary whose note and photograph_02 name two saved PNG drawings shows
 * as one row holding two drawings. Tapping the second drawing opens the full-screen viewer with
 * both drawings, that one selected, and the diary's title. SavedDiaries helpers build the files
 * and the saved diary.
 */
package com.bridavik.sketch;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.png;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DrawingListActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
	}

	@Test
	public void drawingsListedAndOpenedFullScreen() throws Exception {
		// Real PNG files are written in the photo folder under both names the diary refers to.
		png(PathUtils.DIRECTORY_PHOTO, "20241201_s.png", Color.BLUE);
		png(PathUtils.DIRECTORY_PHOTO, "20241202_s.png", Color.RED);
		Diary d = diary("Sketches", "\u3014txt\u3015two" + A + "\u3014dwg\u301520241201_s.png" + A + "\u3014dwg\u301520241202_s.png");
		// photograph_02 joins the two file names with the separator string as written, in the same
		// order as the drawing entries in the note.
		d.setPhotograph_02("20241201_s.png\u3014%\u301520241202_s.png");
		save(d);

		DrawingListActivity activity = Robolectric.buildActivity(DrawingListActivity.class,
				new Intent(context, DrawingListActivity.class)).setup().get();
		RecyclerView diaries = activity.findViewById(R.id.drawingList);
		assertEquals(1, diaries.getAdapter().getItemCount());
		RecyclerView drawings = diaries.getChildAt(0).findViewById(R.id.list_drawing);
		assertEquals(2, drawings.getAdapter().getItemCount());

		// Child 1 is the second drawing. The intent should carry both drawing entries, and the
		// viewer should open at index 1.
		tap(drawings.getChildAt(1));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoFullScreenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Arrays.asList("\u3014dwg\u301520241201_s.png", "\u3014dwg\u301520241202_s.png"),
				opened.getStringArrayListExtra("photoArray"));

		PhotoFullScreenActivity full = Robolectric.buildActivity(PhotoFullScreenActivity.class, opened).setup().get();
		assertEquals(1, ((ViewPager) full.findViewById(R.id.photoview_pager)).getCurrentItem());
		assertEquals("Sketches", ((TextView) full.findViewById(R.id.photoview_title)).getText().toString());
		// The counter is memo_037 filled with 2 and 2, the second of two, while the pager index
		// for that drawing is 1.
		assertEquals(full.getString(R.string.memo_037, 2, 2), ((TextView) full.findViewById(R.id.photoview_count)).getText().toString());
	}
}
