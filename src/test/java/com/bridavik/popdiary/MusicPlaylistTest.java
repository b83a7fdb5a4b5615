/*
 * Tests the music page end to end: adding songs from the audio picker, playing, pausing and
 * skipping, sorting, reordering by drag, and what survives a restart or a restore. A
 * ContentProvider registered under the MediaStore authority answers each query with a row for an
 * existing file path. song() writes a tiny file and registers it with ShadowMediaPlayer so
 * playback can prepare. setUp opens the main screen and moves to the music page through the
 * drawer, and private POPdiary fields are read by reflection to reach the control bar and the
 * bound MusicService.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.utils.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistTest {
	// The phone's media store: it knows the audio files on the device by their path
	public static class MediaStoreHost extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Looks up only args[0] as a file path and returns one row when that file exists,
		 * otherwise an empty cursor; args must be non-null with at least one element. The id is
		 * the name's hashCode and the title drops ".mp3", so "Morning.mp3" lists as "Morning".
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA});
			File file = new File(args[0]);
			if (file.isFile()) rows.addRow(new Object[]{(long) file.getName().hashCode(), file.getName().replace(".mp3", ""), "Band", "Album", args[0]});
			return rows;
		}
		/**
		 * The remaining operations do nothing: they return no type, insert nothing and report zero
		 * rows changed.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private ActivityController<POPdiary> controller;
	private POPdiary main;

	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
		// Registered before the screen opens, so the music page's queries reach this provider.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
		controller = MainScreen.open();
		main = controller.get();
		click(R.id.action_nav);
		click(R.id.nav_bgm_icon);
	}

	private void click(int id) {
		UiSteps.click(main.findViewById(id));
		MainScreen.settle(main);
	}

	private static Uri song(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The bytes are arbitrary; the file only has to exist for the provider and the player.
			out.write(new byte[]{1, 2, 3});
		}
		// Registers a duration of 180000 ms with no preparation delay, so the shadow player
		// prepares at once instead of treating the path as an unknown source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
		return Uri.fromFile(file);
	}

	private RecyclerView playlist() {
		return main.findViewById(R.id.music_recycler);
	}

	// the add button's picker returns Morning and Evening
	private void addTwoSongs() throws Exception {
		click(R.id.action_item_01);
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals("audio/*", picker.getType());
		// The two songs come back as ClipData items, the multi-select form of the result, rather
		// than as a single data URI.
		ClipData picked = ClipData.newRawUri("songs", song("Morning.mp3"));
		picked.addItem(new ClipData.Item(song("Evening.mp3")));
		Intent chosen = new Intent();
		chosen.setClipData(picked);
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, chosen);
		MainScreen.settle(main);
		assertEquals(2, playlist().getAdapter().getItemCount());
	}

	@Test
	public void songsAddedPlayedPausedSkippedAndKept() throws Exception {
		assertEquals(105, Utils.currentView);
		addTwoSongs();

		// tapping the first song plays it
		playlist().findViewHolderForAdapterPosition(0).itemView.performClick();
		MainScreen.settle(main);
		assertTrue(main.isPlaying());

		// the drawer's pause button pauses it
		click(R.id.action_nav);
		click(R.id.nav_bgm_pause);
		assertFalse(main.isPlaying());

		// pressed again it plays on; the control bar's next button plays the second song
		click(R.id.nav_bgm_pause);
		assertTrue(main.isPlaying());
		// The control bar's next button is looked up by the framework id android:id/next.
		controlBar().findViewById(main.getResources().getIdentifier("next", "id", "android")).performClick();
		MainScreen.settle(main);
		assertTrue(main.isPlaying());
		// Song position 1 is the second song in the list, which the title check confirms.
		assertEquals(1, service().getSongPosn());
		assertEquals("Evening", titleOf(1));

		// back on the music page, the menu's "sort by title" is kept and sorts the playlist
		click(R.id.action_nav);
		click(R.id.nav_bgm_icon);
		click(R.id.action_menu);
		Dialog menu = ShadowDialog.getLatestDialog();
		// radio_02 stores musicSortBy 1, and sorting by title puts Evening before Morning.
		UiSteps.click(menu.findViewById(R.id.radio_02));
		menu.dismiss();
		MainScreen.settle(main);
		assertEquals(1, Utils.pref.getInt("musicSortBy", 0));
		assertEquals("Evening", titleOf(0));
		click(R.id.action_item_02);

		// the playlist, its order and shuffle stay after a restart
		controller.pause().stop().destroy();
		main = MainScreen.open().get();
		click(R.id.action_nav);
		click(R.id.nav_bgm_icon);
		assertEquals(2, playlist().getAdapter().getItemCount());
		assertEquals("Evening", titleOf(0));
		assertTrue(main.findViewById(R.id.action_item_02).isSelected());
	}

	@Test
	public void songHeldAndDraggedDownMovesBelowTheNext() throws Exception {
		addTwoSongs();
		RecyclerView list = playlist();
		View first = list.findViewHolderForAdapterPosition(0).itemView;
		View second = list.findViewHolderForAdapterPosition(1).itemView;
		float x = first.getWidth() / 2f;
		// The touch starts at the centre of the first row and ends two pixels above the second
		// row's bottom, so the drop point lies well past the second row's middle.
		UiSteps.holdAndDrag(list, x, first.getTop() + first.getHeight() / 2f, x, second.getBottom() - 2);
		MainScreen.settle(main);

		assertEquals("Evening", titleOf(0));
		assertEquals("Morning", titleOf(1));
	}

	@Test
	public void restoreLeavesEachSongOnceInThePlaylist() throws Exception {
		addTwoSongs();
		// Runs the restore refresh on a playlist that already holds both songs, and the count must
		// stay at 2.
		main.updateRestoreSync();
		MainScreen.settle(main);

		assertEquals(2, playlist().getAdapter().getItemCount());
	}

	/**
	 * Reads POPdiary's private controller field by reflection, so renaming that field breaks this
	 * test.
	 */
	private MediaController controlBar() throws Exception {
		Field field = POPdiary.class.getDeclaredField("controller");
		field.setAccessible(true);
		return (MediaController) field.get(main);
	}

	private MusicService service() throws Exception {
		Field field = POPdiary.class.getDeclaredField("musicSrv");
		field.setAccessible(true);
		return (MusicService) field.get(main);
	}

	private String titleOf(int position) {
		return ((android.widget.TextView) playlist().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.music_title)).getText().toString();
	}
}
