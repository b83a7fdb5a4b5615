/*
 * Restores diaries from backup files kept on the device, with SyncHost preparing the phone and
 * waiting for background work. backupOfOneDiary makes a backup holding one diary and leaves the
 * live database empty, so a count of one after a restore shows the backup was used. Backups are
 * reached in two ways. One is the sync settings list, which also finds backups in subfolders of
 * the route folder. The other is RestoreStorage, whose file picker keeps a copy with the device
 * backups and whose folder picker copies from a chosen tree.
 */
package com.bridavik.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.export.FolderDocuments;
import com.bridavik.popdiary.R;
import com.bridavik.settings.SyncSettings;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class DeviceRestoreTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		SyncHost.phone();
	}

	/** A backup file holding one diary; the database itself then has none. */
	private File backupOfOneDiary() throws Exception {
		SyncHost.diaryWithPhoto("harbour.jpg");
		File backup = tmp.newFile("popdiary.20240503100000");
		Files.copy(PathUtils.DATA_DIRECTORY_DATABASE.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Deleting the live file and reopening the helper leaves an empty database, which the
		// assertion confirms before the backup is returned.
		PathUtils.DATA_DIRECTORY_DATABASE.delete();
		Utils.db = DiaryDBHelper.reInstance(RuntimeEnvironment.getApplication());
		assertEquals(0, Utils.db.getAllDiaryCount());
		return backup;
	}

	/** The restore screen as the sync settings open it on this phone, with its file and folder buttons. */
	private static RestoreStorage openRestoreStorage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestoreStorage.class).putExtra("isLegacy", false);
		RestoreStorage screen = Robolectric.buildActivity(RestoreStorage.class, intent).setup().get();
		// Advancing the main looper one second lets work posted while the screen was built run
		// before a test uses it.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return screen;
	}

	@Test
	public void backupChosenInSyncSettingsIsRestored() throws Exception {
		// The backup goes into DIRECTORY_ROUTE under its own name, where the sync settings list
		// finds it.
		Files.copy(backupOfOneDiary().toPath(), new File(PathUtils.DIRECTORY_ROUTE, "popdiary.20240503100000").toPath());
		SyncSettings settings = Robolectric.buildActivity(SyncSettings.class).setup().get();
		ShadowLooper.idleMainLooper();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("prefsSync");
		prefs.findPreference("pref_restore_db").performClick();

		Dialog list = ShadowDialog.getLatestDialog();
		ListView rows = list.findViewById(R.id.restore_list);
		// The list fills in the background and ends up with two rows; the tap at position 1 picks
		// the one backup.
		assertTrue(SyncHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.custom_right).performClick();

		// Confirming the restore also closes the list dialog.
		assertFalse(list.isShowing());
		assertEquals(settings.getString(R.string.backup_51), SyncHost.toast());
		// The helper is reopened so the count reads the restored file.
		Utils.db = DiaryDBHelper.reInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, Utils.db.getAllDiaryCount());
	}

	@Test
	public void backupFilePickedInRestoreStorageIsKeptWithTheDeviceBackups() throws Exception {
		File picked = backupOfOneDiary();
		RestoreStorage screen = openRestoreStorage();
		screen.findViewById(R.id.restore_file_button).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		// A file Uri stands in for the document the system picker would return.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		assertEquals(screen.getString(R.string.settings_070), SyncHost.toast());
		File kept = new File(PathUtils.DIRECTORY_ROUTE, "popdiary.20240503100000");
		// The kept copy has the picked file's name and holds one diary, as counted by
		// SyncHost.diaries.
		assertEquals(1, SyncHost.diaries(kept));
	}

	@Test
	public void backupListedFromASubfolderIsRestored() throws Exception {
		File older = new File(PathUtils.DIRECTORY_ROUTE, "older");
		older.mkdirs();
		// The only backup is one level down, in route/older, and the list still finds it.
		Files.copy(backupOfOneDiary().toPath(), new File(older, "popdiary.20240503100000").toPath());
		SyncSettings settings = Robolectric.buildActivity(SyncSettings.class).setup().get();
		ShadowLooper.idleMainLooper();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("prefsSync")).findPreference("pref_restore_db").performClick();

		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.restore_list);
		assertTrue(SyncHost.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_right).performClick();

		Utils.db = DiaryDBHelper.reInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, Utils.db.getAllDiaryCount());
	}

	@Test
	public void folderPickedInRestoreStorageIsCopiedFromItsDataFolder() throws Exception {
		File route = new File(tmp.getRoot(), "POPdiary/Data/route");
		route.mkdirs();
		Files.copy(backupOfOneDiary().toPath(), new File(route, "popdiary.20240503100000").toPath());
		// FolderDocuments is registered under its authority, so the tree Uri given below resolves
		// through it.
		Robolectric.setupContentProvider(FolderDocuments.class, FolderDocuments.AUTHORITY);
		// The temporary folder becomes the phone's primary emulated storage volume, the root under
		// which the picked tree lies.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
				"emulated;0", tmp.getRoot(), "Phone", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
		RestoreStorage screen = openRestoreStorage();
		screen.findViewById(R.id.restore_folder_button).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The picked tree is the POPdiary folder, two levels above route, so the backup must be
		// reached through its Data folder.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderDocuments.treeOf(route.getParentFile().getParentFile())));

		// the backup sits in the app's route folder, where the restore list that opens reads it
		assertTrue(SyncHost.await(() -> ShadowDialog.getLatestDialog() instanceof RestoreDatabaseDialog));
		// The copy lands under the app's external files folder, in route, under the backup's own
		// name.
		assertTrue(new File(screen.getExternalFilesDir(null), "route/popdiary.20240503100000").isFile());
	}
}
