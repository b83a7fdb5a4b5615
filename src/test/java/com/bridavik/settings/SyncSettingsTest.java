/*
 * Runs the sync settings screen against a Drive API server kept in a temporary folder. SyncHost
 * helpers also prepare the phone, read toasts and wait for background work. One test links an
 * account, allows mobile data, and checks that starting the main screen on mobile syncs into a
 * POPdiary, Data, route folder chain. The other uploads two database snapshots, restores the older
 * one from the Drive list and checks the diary count it brings back.
 */
package com.bridavik.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.sync.RestoreSyncGDrive;
import com.bridavik.utils.PathUtils;
import com.bridavik.server.ApiServer;
import com.bridavik.sync.SyncHost;
import com.bridavik.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		SyncHost.phone();
		// The server is kept in a field so tearDown can stop it after every test, whether the test
		// passes or fails.
		server = SyncHost.drive(tmp.getRoot());
		Utils.savePrefs("isIntro", true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void accountChosenAndMobileDataAllowedThenSyncRunsOnMobile() throws Exception {
		SyncSettings settings = Robolectric.buildActivity(SyncSettings.class).setup().get();
		ShadowLooper.idleMainLooper();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("prefsSync");
		Preference account = prefs.findPreference("pref_account");
		account.performClick();
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, SyncHost.ACCOUNT));
		assertEquals(SyncHost.ACCOUNT, Utils.pref.getString("ACCOUNT_NAME", null));
		assertEquals(SyncHost.ACCOUNT, account.getSummary().toString());

		CheckBoxPreference mobile = prefs.findPreference("pref_sync_usedata");
		mobile.performClick();
		assertTrue(Utils.pref.getBoolean("SYNCUSEDATA", false));

		// The main screen starts only after the network is set to mobile, so its sync runs over
		// mobile data, which the setting above allows.
		SyncHost.network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(POPdiary.class).setup();
		// Sync finishes off the main thread, so the test waits on SYNC_STATUS through
		// SyncHost.await and fails if the wait returns false.
		assertTrue(SyncHost.await(() -> Utils.pref.getBoolean("SYNC_STATUS", false)));
		// Exactly one entry matches the POPdiary, Data, route title chain.
		assertEquals(1, SyncHost.titles("POPdiary", "Data", "route").size());
	}

	@Test
	public void backupChosenFromDriveListIsRestored() throws Exception {
		Utils.savePrefs("ACCOUNT_NAME", SyncHost.ACCOUNT);
		com.google.api.services.drive.model.File route = SyncHost.newFolder("route", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null)));
		SyncHost.diaryWithPhoto("harbour.jpg");
		SyncHost.diaryWithPhoto("pier.jpg");
		// The first snapshot holds both diaries. One diary is then deleted, so the second snapshot
		// holds one, and after the second delete the database is empty.
		SyncHost.upload(route, "popdiary.20240101100000", "", copyOfDatabase());
		Utils.db.deleteDiary(Utils.db.getAllDiary().get(0));
		SyncHost.upload(route, "popdiary.20240503100000", "", copyOfDatabase());
		Utils.db.deleteDiary(Utils.db.getAllDiary().get(0));

		SyncSettings settings = Robolectric.buildActivity(SyncSettings.class).setup().get();
		ShadowLooper.idleMainLooper();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("prefsSync");
		prefs.findPreference("pref_restore_gdrive").performClick();
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		RestoreSyncGDrive screen = Robolectric.buildActivity(RestoreSyncGDrive.class, started.intent).setup().get();
		android.widget.ListView list = screen.findViewById(R.id.gdriveList);
		assertTrue(SyncHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		// newest first, below the header: the older backup is the second row
		list.performItemClick(null, 2, 2);
		((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.custom_right).performClick();
		// The restore runs in the background, so the test waits for the restore screen to finish
		// before passing its result to the settings.
		assertTrue(SyncHost.await(screen::isFinishing));
		shadowOf(settings).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		assertEquals(settings.getString(R.string.backup_51), SyncHost.toast());
		// The helper is reopened before counting, so the count reads the database file the restore
		// wrote.
		Utils.db = DiaryDBHelper.reInstance(settings);
		// A count of two means the older snapshot was restored; the newer one would give one.
		assertEquals(2, Utils.db.getAllDiaryCount());
	}

	/**
	 * Copies the database file as it stands now. REPLACE_EXISTING is needed because newFile has
	 * already created the target, and without it Files.copy throws FileAlreadyExistsException.
	 */
	private java.io.File copyOfDatabase() throws Exception {
		java.io.File copy = tmp.newFile();
		java.nio.file.Files.copy(PathUtils.DATA_DIRECTORY_DATABASE.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return copy;
	}
}
