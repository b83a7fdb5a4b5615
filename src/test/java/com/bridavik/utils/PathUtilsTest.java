/*
 * CopyFile must throw IOException when its source does not exist instead of returning quietly, and
 * getPathFromUri must turn a file Uri into its plain path even without a context.
 */
package com.bridavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.bridavik.popdiary.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

	@Test
	public void copyFailsLoudlyAndPathsComeFromUris() throws IOException {
		AppState.reset();
		// missing.jpg is never created, so the copy has no source.
		File missing = new File(PathUtils.DIRECTORY_TEMP, "missing.jpg");
		try {
			PathUtils.CopyFile(missing, new File(PathUtils.DIRECTORY_PHOTO, "copy.jpg"));
			fail("a failed copy must throw, so its caller can tell the user");
		} catch (IOException expected) {
		}
		// A null context is enough for a file Uri, whose path needs no content lookup.
		assertEquals(missing.getPath(), PathUtils.getPathFromUri(null, Uri.fromFile(missing)));
	}
}
