/*
 * Runs the Drive sync that starts with the main POPdiary screen against the local Drive server and
 * checks what it leaves behind. The cases are the database backup and photos uploaded into
 * POPdiary/Data, a refusal without a network, an error dialog for duplicate backup folders, a
 * second backup after an edit, and the offer to restore another account's backup. Tests wait on
 * the SYNC_STATUS preference or the latest dialog with SyncHost.await, which idles the main looper
 * in 20 ms steps for about five seconds. They then read Drive through SyncHost's own client.
 */
package com.bridavik.sync;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridavik.dialog.SyncDialog;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.UiSteps;
import com.bridavik.server.ApiServer;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		SyncHost.phone();
		server = SyncHost.drive(tmp.getRoot());
		Utils.savePrefs("isIntro", true);
		Utils.savePrefs("ACCOUNT_NAME", SyncHost.ACCOUNT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startUploadsDatabaseAndPhotos() throws Exception {
		SyncHost.diaryWithPhoto("harbour.jpg");
		Robolectric.buildActivity(POPdiary.class).setup();
		assertTrue(SyncHost.await(() -> Utils.pref.getBoolean("SYNC_STATUS", false)));

		List<String> route = SyncHost.titles("POPdiary", "Data", "route");
		assertEquals(1, route.size());
		// The backup's name is "popdiary." followed by the SAVE_TIME the sync stored, so the one
		// upload carries this run's stamp.
		assertEquals("popdiary." + Utils.pref.getString("SAVE_TIME", ""), route.get(0));
		// Downloads that backup and counts the rows in its diary table: the one diary that
		// diaryWithPhoto created.
		assertEquals(1, SyncHost.diaries(SyncHost.download(tmp.newFile(), route.get(0), "POPdiary", "Data", "route")));
		assertEquals(List.of("harbour.jpg"), SyncHost.titles("POPdiary", "Data", "photo"));
		assertEquals(SyncHost.ACCOUNT, Utils.pref.getString("SYNC_NAME", ""));
	}

	@Test
	public void syncRefusedWithoutNetwork() throws Exception {
		// -1 removes the active network, so the start finds no connection.
		SyncHost.network(-1);
		POPdiary main = Robolectric.buildActivity(POPdiary.class).setup().get();
		assertTrue(SyncHost.await(() -> SyncHost.shows(main, main.getString(R.string.sync_10))));
		// Refused before touching Drive: no POPdiary folder exists and no SYNC_TIME was saved.
		assertNull(SyncHost.folder("POPdiary"));
		assertFalse(Utils.pref.contains("SYNC_TIME"));
	}

	@Test
	public void duplicateBackupFoldersAreReportedInADialogThatCloses() throws Exception {
		SyncHost.newFolder("POPdiary", null);
		// Two top-level folders with the same title make the backup location ambiguous.
		SyncHost.newFolder("POPdiary", null);
		Robolectric.buildActivity(POPdiary.class).setup();
		assertTrue(SyncHost.await(() -> ShadowDialog.getLatestDialog() instanceof SyncDialog));
		SyncDialog error = (SyncDialog) ShadowDialog.getLatestDialog();
		// as wide as the other dialogs, each part of the message whole after its dot, and an OK
		View window = error.getWindow().getDecorView();
		// 280 dp in pixels: at a density of 2 the window must be at least 560 px wide.
		assertTrue(window.getWidth() >= 280 * window.getResources().getDisplayMetrics().density);
		// Non-breaking spaces become plain ones, so the check passes whichever space the message
		// uses after its dots.
		String message = ((TextView) error.findViewById(R.id.sync_dia_content)).getText().toString().replace('\u00A0', ' ');
		assertTrue(message.contains(" Duplicate backup folders\n\n"));
		TextView ok = error.findViewById(R.id.negative);
		assertEquals(error.getContext().getString(R.string.dialog_03), ok.getText().toString());
		ok.performClick();
		assertFalse(error.isShowing());
		// A default of true makes a missing key fail too, so the failed sync must have written
		// false.
		assertFalse(Utils.pref.getBoolean("SYNC_STATUS", true));
	}

	@Test
	public void editAfterSyncUploadsAnotherBackup() throws Exception {
		ActivityController<POPdiary> c = Robolectric.buildActivity(POPdiary.class).setup();
		assertTrue(SyncHost.await(() -> Utils.pref.getBoolean("SYNC_STATUS", false)));
		// Cleared so that the next await waits for the sync after the edit instead of passing on
		// the first one's result.
		Utils.savePrefs("SYNC_STATUS", false);
		SyncHost.diaryEdited(c);
		assertTrue(SyncHost.await(() -> Utils.pref.getBoolean("SYNC_STATUS", false)));
		// One backup comes from the start's sync and one from the sync after the edit.
		assertEquals(2, SyncHost.titles("POPdiary", "Data", "route").size());
	}

	@Test
	@Config(qualifiers = "night")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anotherAccountsBackupIsOfferedThenRestored() throws Exception {
		SyncHost.diaryWithPhoto("harbour.jpg");
		java.io.File backup = tmp.newFile();
		// The database is copied while it holds the one diary, and that diary is then deleted
		// locally, so Drive's backup has 1 diary and the phone 0.
		java.nio.file.Files.copy(PathUtils.DATA_DIRECTORY_DATABASE.toPath(), backup.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Utils.db.deleteDiary(Utils.db.getAllDiary().get(0));
		SyncHost.upload(SyncHost.newFolder("route", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null))),
				"popdiary.20240503100000", "", backup);
		// A SYNC_NAME other than ACCOUNT marks the Drive backup as another account's, and the app
		// asks instead of uploading.
		Utils.savePrefs("SYNC_NAME", "earlier@example.com");

		POPdiary main = Robolectric.buildActivity(POPdiary.class).setup().get();
		assertTrue(SyncHost.await(() -> ShadowDialog.getLatestDialog() instanceof SyncDialog));
		SyncDialog offer = (SyncDialog) ShadowDialog.getLatestDialog();
		// Still one backup and no local diary: nothing was uploaded or restored before the answer.
		assertEquals(1, SyncHost.titles("POPdiary", "Data", "route").size());
		assertEquals(0, Utils.db.getAllDiaryCount());
		// nothing syncs while the question waits: the drawer reads "Not synced", not "Syncing…"
		assertEquals(main.getString(R.string.title_09), ((TextView) main.findViewById(R.id.nav_sync_text)).getText().toString());

		// at night too, an answer's circle shows on the question's white page, before and once chosen
		RadioButton restore = offer.findViewById(R.id.radio92);
		assertTrue(UiSteps.markContrast(restore, Color.WHITE) >= 3);
		restore.setChecked(true);
		assertTrue(UiSteps.markContrast(restore, Color.WHITE) >= 3);
		offer.findViewById(R.id.positive).performClick();
		// Choosing restore and confirming brings the backed-up diary back and records this account
		// as SYNC_NAME.
		assertTrue(SyncHost.await(() -> Utils.pref.getBoolean("SYNC_STATUS", false)));
		assertEquals(1, Utils.db.getAllDiaryCount());
		assertEquals(SyncHost.ACCOUNT, Utils.pref.getString("SYNC_NAME", ""));
		// the question came alone: no failure dialog is left open under it
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
	}
}
