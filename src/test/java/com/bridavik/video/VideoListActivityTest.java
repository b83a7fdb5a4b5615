/*
 * Robolectric tests of the video screens: a grid of diary videos that opens a full-screen pager, a
 * playlist filtered by search, and a monthly grid that keeps its month after an opened diary
 * reports a change. The helper video creates a file in the video folder, gives it a duration
 * through Robolectric's metadata shadow, and saves a diary whose content holds a text part and a
 * video part. Diaries without a video part must not appear in any of these lists. Each screen is
 * built directly with the extras the drawer's items would send.
 */
package com.bridavik.video;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.D;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.settle;
import static com.bridavik.popdiary.SavedDiaries.stub;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.bridavik.video.jzvd.JZVideoPlayerStandard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
	private Context context;

	@Before
	public void setUp() {
		// The context that reset returns is used to build the screens' intents.
		context = AppState.reset();
	}

	private static void video(String title, String name, long millis) throws Exception {
		File file = stub(PathUtils.DIRECTORY_VIDEO, name);
		// Robolectric's retriever has no metadata for a path until it is registered, so without
		// this the duration label would have nothing to read.
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		// Content parts are joined by A; the video part holds the file name, then D, then the clip
		// title, which setVideoTitle stores again on the diary.
		Diary d = diary(title, "\u3014txt\u3015" + title + A + "\u3014vid\u3015" + name + D + title + " clip");
		d.setVideoPath(name);
		d.setVideoTitle(title + " clip");
		save(d);
	}

	@Test
	public void videosListedInTheGridAndPlayedFullScreen() throws Exception {
		video("Beach", "20241201_v.mp4", 7000);
		video("Park", "20241202_v.mp4", 65000);
		// A diary with text only, so the grid still counts 2.
		save(diary("Words only", "\u3014txt\u3015no video"));

		VideoListActivity activity = openGrid();

		RecyclerView grid = activity.findViewById(R.id.video_gridview);
		assertEquals(2, grid.getAdapter().getItemCount());
		// newest first
		View beach = grid.findViewHolderForAdapterPosition(1).itemView;
		assertTrue(((TextView) beach.findViewById(R.id.video_title)).getText().toString().endsWith("Beach clip"));
		// 7000 ms is shown as minutes and seconds, 00:07.
		assertEquals("00:07", ((TextView) beach.findViewById(R.id.video_count)).getText().toString());

		tap(beach);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoFullScreenActivity.class.getName(), opened.getComponent().getClassName());
		// The grid position is sent as the position extra, and the pager opens on that same page.
		assertEquals(1, opened.getIntExtra("position", -1));

		PhotoFullScreenActivity full = Robolectric.buildActivity(PhotoFullScreenActivity.class, opened).setup().get();
		ViewPager pager = full.findViewById(R.id.photoview_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Beach clip", ((TextView) full.findViewById(R.id.photoview_title)).getText().toString());
		// A ViewPager keeps only pages near the current one as children, so the loop looks for a
		// player among them whose address is the full video path.
		boolean beachPlayer = false;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			beachPlayer |= page instanceof JZVideoPlayerStandard
					&& (PathUtils.DIRECTORY_VIDEO + "20241201_v.mp4").equals(((JZVideoPlayerStandard) page).getCurrentUrl());
		}
		assertTrue(beachPlayer);
	}

	@Test
	public void playlistSearchedByVideoTitle() throws Exception {
		video("Beach", "20241201_v.mp4", 7000);
		video("Park", "20241202_v.mp4", 65000);

		// the drawer's "video list" item
		Intent intent = new Intent(context, VideoListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("isGridVideo", false);
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		RecyclerView playlist = activity.findViewById(R.id.video_playlist);
		assertEquals(2, playlist.getAdapter().getItemCount());

		tap(activity.findViewById(R.id.action_search));
		((EditText) activity.findViewById(R.id.a_search_input)).setText("beach");
		tap(activity.findViewById(R.id.a_search_enter));
		assertEquals(1, playlist.getAdapter().getItemCount());
		settle();
		JZVideoPlayerStandard player = playlist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_list_player);
		// The player of the one remaining row plays the Beach file, given as the full path in the
		// video folder.
		assertEquals(PathUtils.DIRECTORY_VIDEO + "20241201_v.mp4", player.getCurrentUrl());

		// cancelling the search brings every video back
		tap(activity.findViewById(R.id.a_search_cancel));
		assertEquals(2, playlist.getAdapter().getItemCount());
	}

	@Test
	public void monthlyGridKeepsItsMonthAfterAnOpenedDiaryChanges() throws Exception {
		video("Beach", "20241201_v.mp4", 7000);
		File snow = stub(PathUtils.DIRECTORY_VIDEO, "20231201_v.mp4");
		ShadowMediaMetadataRetriever.addMetadata(snow.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		Diary lastYear = diary("Snow", "\u3014txt\u3015Snow" + A + "\u3014vid\u301520231201_v.mp4" + D + "Snow clip");
		// The year is derived from the clock, so Snow stays outside the shown month on whatever
		// day the test runs.
		lastYear.setYear(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1));
		lastYear.setVideoPath("20231201_v.mp4");
		save(lastYear);
		Utils.savePrefs("videoListMonthly", true);
		Utils.savePrefs("videoListJump", true);

		VideoListActivity activity = openGrid();
		RecyclerView grid = activity.findViewById(R.id.video_gridview);
		assertEquals(1, grid.getAdapter().getItemCount());

		// the diary opened from the grid comes back changed; the grid stays on this month
		tap(grid.findViewHolderForAdapterPosition(0).itemView);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// The opened diary reports a change with isUpdateView; the grid must reload the same
		// month, still 1 item, and not every video.
		shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("isUpdateView", true));
		assertEquals(1, grid.getAdapter().getItemCount());
	}

	/** The drawer's "video grid" item. */
	private VideoListActivity openGrid() throws InterruptedException {
		// mode 0 with isGridVideo true; settle runs before returning, so callers get a grid whose
		// rows are already bound.
		Intent intent = new Intent(context, VideoListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("isGridVideo", true);
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		settle();
		return activity;
	}
}
