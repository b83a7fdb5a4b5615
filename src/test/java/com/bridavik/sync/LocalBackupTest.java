/*
 * Checks that leaving the main screen after an edit writes a local database backup into the route
 * folder and trims the folder to the newest twenty.
 */
package com.bridavik.sync;

import static org.junit.Assert.*;


import com.bridavik.popdiary.POPdiary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

	@Before
	public void setUp() {
		SyncHost.phone();
		Utils.savePrefs("isIntro", true);
	}

	@Test
	public void editThenStopWritesBackupAndKeepsTwenty() throws Exception {
		for (int i = 0; i < 22; i++) {
			// Twenty-two old backups are made, stamped 20190101000000 to 20190101000021.
			new File(PathUtils.DIRECTORY_ROUTE, String.format("popdiary.201901010000%02d", i)).createNewFile();
		}
		SyncHost.diaryWithPhoto("harbour.jpg");
		ActivityController<POPdiary> c = Robolectric.buildActivity(POPdiary.class).setup();
		// Leaving for the editor saves nothing; coming back from it with a saved diary, then leaving the app, does
		SyncHost.diaryEdited(c);
		// Still 22: coming back from the editor has written nothing yet.
		assertEquals(22, new File(PathUtils.DIRECTORY_ROUTE).list().length);
		c.pause().stop();

		String[] names = new File(PathUtils.DIRECTORY_ROUTE).list();
		Arrays.sort(names);
		// 22 old backups plus the new one make 23. Trimming to 20 drops the three oldest, 00 to
		// 02, so 03 sorts first.
		assertEquals(20, names.length);
		assertEquals("popdiary.20190101000003", names[0]);
		// The last name in sort order is expected to be the new backup, the only one holding a
		// diary.
		assertEquals(1, SyncHost.diaries(new File(PathUtils.DIRECTORY_ROUTE, names[19])));
	}
}
