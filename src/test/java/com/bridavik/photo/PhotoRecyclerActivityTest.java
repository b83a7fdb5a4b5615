/*
 * Robolectric tests of PhotoRecyclerActivity, the photo grid, over rows built in setUp. There is
 * an album diary with two photos, a single-photo diary on a later date and a diary with no photo,
 * along with the three PNGs they name. The intent's mode and count extras choose how the screen
 * opens: mode 0 with an empty count stands for the drawer entry, and mode 1 with a count stands
 * for the dashboard list. Each test calls settle after setup and before looking up items. Tests
 * tap grid items and check the intent that was started. Where the flow continues, the next
 * activity is built from that same intent.
 */
package com.bridavik.photo;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.D;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.png;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.settle;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoRecyclerActivityTest {
	private Context context;
	private long albumId;

	@Before
	public void setUp() throws Exception {
		context = AppState.reset();
		png(PathUtils.DIRECTORY_PHOTO, "20241201_1.png", Color.RED);
		png(PathUtils.DIRECTORY_PHOTO, "20241201_2.png", Color.GREEN);
		png(PathUtils.DIRECTORY_PHOTO, "20241202_1.png", Color.BLUE);
		// The album's body lists both images in order. Its photograph field lists the same two
		// files joined by a marker, in the order the grid is expected to show them.
		Diary album = diary("Album", "\u3014txt\u3015two" + A + "\u3014img\u301520241201_1.png" + D + "1"
				+ A + "\u3014img\u301520241201_2.png" + D + "0");
		album.setPhotograph_01("20241201_1.png\u3014%\u301520241201_2.png");
		// albumId is kept because the dashboard test expects a tap on the album's photo to open
		// this diary.
		albumId = save(album);
		Diary single = diary("Single", "\u3014img\u301520241202_1.png" + D + "1");
		single.setPhotograph_01("20241202_1.png");
		save(single);
		save(diary("Words", "\u3014txt\u3015no photo"));
	}

	@Test
	public void photosOfTheMonthListedAndOpenedFullScreen() throws Exception {
		// the drawer's "photos" item
		Intent intent = new Intent(context, PhotoRecyclerActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("count", "");
		PhotoRecyclerActivity activity = Robolectric.buildActivity(PhotoRecyclerActivity.class, intent).setup().get();
		settle();

		RecyclerView photos = activity.findViewById(R.id.photo_recycler);
		// Three items: the album's two photos and the single one. The text-only diary adds none.
		assertEquals(3, photos.getAdapter().getItemCount());
		// Under the expected order below, position 2 is the album's second photo, 20241201_2.png.
		tap(photos.findViewHolderForAdapterPosition(2).itemView);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoFullScreenActivity.class.getName(), opened.getComponent().getClassName());
		// newest diary first, each diary's photos in their order
		assertEquals(Arrays.asList("20241202_1.png", "20241201_1.png", "20241201_2.png"), opened.getStringArrayListExtra("photoArray"));

		PhotoFullScreenActivity full = Robolectric.buildActivity(PhotoFullScreenActivity.class, opened).setup().get();
		// The full-screen pager opens at the tapped index 2, a photo of Album. The counter is
		// memo_037 formatted with 2 + 1 = 3 and a total of 3.
		assertEquals(2, ((ViewPager) full.findViewById(R.id.photoview_pager)).getCurrentItem());
		assertEquals("Album", ((TextView) full.findViewById(R.id.photoview_title)).getText().toString());
		assertEquals(full.getString(R.string.memo_037, 3, 3), ((TextView) full.findViewById(R.id.photoview_count)).getText().toString());
	}

	@Test
	public void aPhotoOpensItsDiaryFromTheDashboardList() throws Exception {
		// the profile's photo count opens every photo; the jump button makes a photo open its diary
		Intent intent = new Intent(context, PhotoRecyclerActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("count", "3");
		PhotoRecyclerActivity activity = Robolectric.buildActivity(PhotoRecyclerActivity.class, intent).setup().get();
		settle();
		// The count extra appears in the dashboard count view exactly as it was passed.
		assertEquals("3", ((TextView) activity.findViewById(R.id.dashboard_count)).getText().toString());

		// After the jump button, a tap on a photo opens its diary instead of the full-screen view.
		tap(activity.findViewById(R.id.dashboard_jump));
		RecyclerView photos = activity.findViewById(R.id.photo_recycler);
		// Position 1 is 20241201_1.png, the album's first photo, so the diary opened must be
		// albumId.
		tap(photos.findViewHolderForAdapterPosition(1).itemView);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagNAddActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("memo_mode", -1));
		// The position extra indexes Utils.aDiaryArray, the same list the slideshow test reads.
		assertEquals(albumId, Utils.aDiaryArray.get(opened.getIntExtra("position", -1)).getID());
	}

	@Test
	public void theMenuChangesTheGridToOneColumnAndKeepsIt() throws Exception {
		Intent intent = new Intent(context, PhotoRecyclerActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("count", "");
		PhotoRecyclerActivity activity = Robolectric.buildActivity(PhotoRecyclerActivity.class, intent).setup().get();
		settle();

		tap(activity.findViewById(R.id.action_menu));
		// The looper is idled so the menu is laid out before tab_left is tapped, and again so the
		// grid is rebuilt afterwards.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(activity.findViewById(R.id.tab_left));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		RecyclerView photos = activity.findViewById(R.id.photo_recycler);
		// One column after the change, with the item count unchanged. The span is also stored
		// under photoSpan, where 2 is only the default read when the key is absent.
		assertEquals(1, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
		assertEquals(3, photos.getAdapter().getItemCount());
		assertEquals(1, Utils.pref.getInt("photoSpan", 2));
	}
}
