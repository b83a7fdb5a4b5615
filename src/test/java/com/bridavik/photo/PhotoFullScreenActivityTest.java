/*
 * Robolectric tests of PhotoFullScreenActivity, launched the way the photo list launches it: an
 * intent with a start position and the parallel lists photoArray and titleArray. setUp resets the
 * app state and calls keepStorage before any file is written. One test saves the shown PNG and
 * shares it, and compares the bytes at each destination. The other opens the info popup for an
 * entry marked as a link.
 */
package com.bridavik.photo;

import static com.bridavik.popdiary.SavedDiaries.keepStorage;
import static com.bridavik.popdiary.SavedDiaries.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoFullScreenActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
		keepStorage();
	}

	@Test
	public void shownPhotoSavedToTheCameraFolderAndShared() throws Exception {
		File photo = png(PathUtils.DIRECTORY_PHOTO, "20241201_1.png", Color.RED);
		png(PathUtils.DIRECTORY_PHOTO, "20241201_2.png", Color.BLUE);
		// as the photo list opens it, on the first photo
		Intent intent = new Intent(context, PhotoFullScreenActivity.class);
		intent.putExtra("position", 0);
		// The two lists run in parallel: entry i of titleArray is the title of photo i, so both
		// lists have two entries here.
		intent.putStringArrayListExtra("photoArray", new ArrayList<>(Arrays.asList("20241201_1.png", "20241201_2.png")));
		intent.putStringArrayListExtra("titleArray", new ArrayList<>(Arrays.asList("Album", "Album")));
		PhotoFullScreenActivity activity = Robolectric.buildActivity(PhotoFullScreenActivity.class, intent).setup().get();

		activity.findViewById(R.id.photoview_save).performClick();
		// The bytes are compared with the source file to prove that the copy in the camera folder
		// is the photo at position 0, the red one, and not the blue one.
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				Files.readAllBytes(new File(PathUtils.STORAGE_CAMERA, "20241201_1.png").toPath()));

		activity.findViewById(R.id.photoview_share).performClick();
		// The share button starts a chooser, and the actual send intent is carried inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared URI is opened through the content resolver to check that it yields the
		// photo's bytes, not just that some URI was attached.
		try (InputStream in = context.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void aYoutubeLinksDetailsShowItsAddress() {
		Intent intent = new Intent(context, PhotoFullScreenActivity.class);
		intent.putExtra("position", 0);
		// This entry is a marked link, not a photo file name, so no PNG is created for it.
		intent.putStringArrayListExtra("photoArray", new ArrayList<>(Arrays.asList("\u3014you\u3015https://youtu.be/9bZkp7q19f0")));
		intent.putStringArrayListExtra("titleArray", new ArrayList<>(Arrays.asList("Songs")));
		PhotoFullScreenActivity activity = Robolectric.buildActivity(PhotoFullScreenActivity.class, intent).setup().get();

		activity.findViewById(R.id.photoview_info).performClick();
		android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The popup's info text must be the bare address, without the marker in front of it.
		assertEquals("https://youtu.be/9bZkp7q19f0", ((android.widget.TextView) info.findViewById(R.id.photo_popup_info)).getText().toString());
	}
}
