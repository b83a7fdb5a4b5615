/*
 * Robolectric test of the audio list screen. It saves one diary with a recording and one without,
 * then opens the list. It checks that only the first diary is listed and that its length is
 * formatted from the metadata. It also checks that tapping play prepares and then starts a media
 * player on the file. The metadata and media-player shadows are told the file's length beforehand,
 * because they don't read media from the file itself.
 */
package com.bridavik.audio;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.stub;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
	}

	@Test
	public void recordingListedAndPlayedInPlace() throws Exception {
		// the recorder names its files rec_ and the time they were made
		File wav = stub(PathUtils.DIRECTORY_AUDIO, "rec_20241201093000.wav");
		// Both shadows are keyed by the absolute path. The 65000 ms here is what the row shows as
		// 01:05 (65 s is one minute and five seconds) and what the player shadow reports as the
		// length.
		ShadowMediaMetadataRetriever.addMetadata(wav.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
		Diary d = diary("Voice memo", "\u3014txt\u3015said" + A + "\u3014rec\u3015rec_20241201093000.wav");
		d.setAudioName("rec_20241201093000.wav");
		// Only this diary names an audio file, so the second diary saved below is expected to be
		// left out of the list.
		save(d);
		save(diary("Silent", "\u3014txt\u3015nothing"));

		Intent intent = new Intent(context, AudioListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("count", "");
		AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class, intent).setup().get();

		RecyclerView diaries = activity.findViewById(R.id.audioList);
		// Each outer row is a diary holding its own inner list of recordings, so the counts are
		// checked at both levels.
		assertEquals(1, diaries.getAdapter().getItemCount());
		RecyclerView recordings = diaries.getChildAt(0).findViewById(R.id.list_audio);
		assertEquals(1, recordings.getAdapter().getItemCount());
		TextView length = recordings.getChildAt(0).findViewById(R.id.audio_length);
		assertEquals("01:05", length.getText().toString());

		TextView name = recordings.getChildAt(0).findViewById(R.id.audio_name);
		// the player takes the row's width, so the recording's name shows beside the play button
		assertTrue(name.getWidth() > 0);
		// The name starts unselected, so it isn't scrolling yet; selection is expected only after
		// the tap.
		assertFalse(name.isSelected());
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The create listener captures the shadow of whichever player the tap creates. A
		// one-element array is used because the lambda can only write through an effectively final
		// reference.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
		tap(recordings.getChildAt(0).findViewById(R.id.audio_play));
		assertEquals(DataSource.toDataSource(wav.getAbsolutePath()), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARED, player[0].getState());
		// it starts once prepared; meanwhile its name scrolls and the screen stays on
		assertTrue(name.isSelected());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The prepared event comes through the main thread; task by task, since an idle runs the
		// seek bar's animation, and so the whole recording, to its end.
		for (int i = 0; i < 10 && player[0].getState() == ShadowMediaPlayer.State.PREPARED; i++) ShadowLooper.runMainLooperOneTask();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}
}
