/*
 * Checks what opening the main screen does when the stored version is older than the app's:
 * diaries with broken dates are mended or removed, the old week-start setting is carried over, and
 * an update note shows once. A fresh store gets no note. Each test starts from AppState.reset with
 * "isIntro" saved as true.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.bridavik.dialog.InfoDialog;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
	}

	/**
	 * Saves a diary through the app's own database call and returns its id, so it can be looked up
	 * after the upgrade; empty strings leave that date part or the title blank.
	 */
	private static long diary(String year, String month, String day, String title) {
		Diary d = new Diary();
		d.setYear(year);
		d.setMonth(month);
		d.setDay(day);
		d.setTitle(title);
		return Utils.db.CreateDiary(d, 1, -1);
	}

	@Test
	public void upgradeMigratesOnceAndShowsTheUpdateNoteOnce() {
		// A stored version of 1100 makes the open run the upgrade; "Monday" under the old key must
		// come back as firstDayOfWeek 2, Calendar's number for Monday.
		Utils.savePrefs("version", 1100);
		Utils.savePrefs("startWeek", "Monday");
		// After the upgrade the untitled diary with no month is gone, and the undated one keeps
		// month 3 and gets year 2022 and day 1.
		long untitled = diary("2021", "", "4", "");
		long undated = diary("", "3", "", "Kept");

		MainScreen.open();

		Dialog note = ShadowDialog.getLatestDialog();
		assertTrue(note instanceof InfoDialog);
		assertTrue(note.isShowing());
		assertEquals(1114, Utils.pref.getInt("version", 0));
		assertEquals(2, Utils.pref.getInt("firstDayOfWeek", 1));
		assertNull(Utils.db.getDiary(untitled));
		Diary fixed = Utils.db.getDiary(undated);
		assertEquals("2022", fixed.getYear());
		assertEquals("3", fixed.getMonth());
		assertEquals("1", fixed.getDay());

		// The shadow's record is cleared so that the second open proves no note follows once
		// version 1114 is stored.
		note.dismiss();
		ShadowDialog.reset();
		MainScreen.open();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void freshInstallShowsNoNote() {
		MainScreen.open();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1114, Utils.pref.getInt("version", 0));
	}
}
