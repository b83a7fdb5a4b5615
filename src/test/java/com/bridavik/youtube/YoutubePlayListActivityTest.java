/*
 * Robolectric tests of the YouTube playlist: every YouTube link found in saved diaries' content
 * becomes one row, and a row's jump button opens that video in the YouTube app through a
 * vnd.youtube: address made from its id. setUp turns on YOUTUBE_USE_DATA so links are listed on
 * mobile data; the second test turns it off and expects an empty list.
 */
package com.bridavik.youtube;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayListActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
		// the phone is on mobile data; the setting lets videos use it
		Utils.savePrefs("YOUTUBE_USE_DATA", true);
	}

	@Test
	public void linksOfSavedDiariesListedAndOpenedInYoutube() {
		// Songs holds two links in two forms joined by A, Short one shorts link, and Plain none,
		// giving 2 + 1 + 0 = 3 rows.
		save(diary("Songs", "\u3014txt\u3015two" + A + "\u3014you\u3015https://www.youtube.com/watch?v=dQw4w9WgXcQ"
				+ A + "\u3014you\u3015https://youtu.be/9bZkp7q19f0"));
		save(diary("Short", "\u3014you\u3015https://www.youtube.com/shorts/abcDEF12345"));
		save(diary("Plain", "\u3014txt\u3015no links"));

		YoutubePlayListActivity activity = Robolectric.buildActivity(YoutubePlayListActivity.class,
				new Intent(context, YoutubePlayListActivity.class)).setup().get();
		RecyclerView list = activity.findViewById(R.id.youtube_playlist);
		assertEquals(3, list.getAdapter().getItemCount());

		// newest diary first; its link is cued by id and opens in the YouTube app
		tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.youtube_jump));
		Intent watch = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, watch.getAction());
		// Row 0 holds the shorts link, and its id alone follows the vnd.youtube: scheme.
		assertEquals("vnd.youtube:abcDEF12345", watch.getDataString());
	}

	@Test
	public void withoutWifiOrTheSettingNothingIsListed() {
		// Overrides the setting from setUp, so with no Wi-Fi and no permission to use mobile data,
		// even a diary with a link gives no rows.
		Utils.savePrefs("YOUTUBE_USE_DATA", false);
		save(diary("Songs", "\u3014you\u3015https://youtu.be/9bZkp7q19f0"));

		YoutubePlayListActivity activity = Robolectric.buildActivity(YoutubePlayListActivity.class,
				new Intent(context, YoutubePlayListActivity.class)).setup().get();
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.youtube_playlist)).getAdapter().getItemCount());
	}
}
