package com.bridavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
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
	public void foldersEndWithASlashAndAreMade() {
		AppState.reset();
		PathUtils.CreateFolder();
		for (String folder : new String[]{PathUtils.DIRECTORY_ROUTE, PathUtils.DIRECTORY_PHOTO, PathUtils.DIRECTORY_TEMP, PathUtils.DIRECTORY_DATABASE}) {
			assertTrue(folder.endsWith("/"));
			assertTrue(new File(folder).isDirectory());
		}
		// the staging copy of the database is never the live file
		assertNotEquals(PathUtils.DATA_DIRECTORY_DATABASE.getParent() + "/", PathUtils.DIRECTORY_DATABASE);
	}

	@Test
	public void sizesAndNames() {
		assertEquals("1023B", PathUtils.FormatFileSize(1023));
		assertEquals("1.5KB", PathUtils.FormatFileSize(1536));
		assertEquals("2.0MB", PathUtils.FormatFileSize(2L * 1024 * 1024));
		assertEquals(".ttf", PathUtils.getExtension("Nanum.font.ttf"));
		// 2024's spring equinox falls on 20 March
		assertTrue(PathUtils.getSolartermDefault().contains("Spring Equinox_2024-03-20"));
	}

	@Test
	public void copyFailsLoudlyAndPathsComeFromUris() throws IOException {
		AppState.reset();
		File missing = new File(PathUtils.DIRECTORY_TEMP, "missing.jpg");
		try {
			PathUtils.CopyFile(missing, new File(PathUtils.DIRECTORY_PHOTO, "copy.jpg"));
			fail("a failed copy must throw, so its caller can tell the user");
		} catch (IOException expected) {
		}
		assertEquals(missing.getPath(), PathUtils.getPathFromUri(null, Uri.fromFile(missing)));
	}
}
