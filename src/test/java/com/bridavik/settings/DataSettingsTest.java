package com.bridavik.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.popdiary.R;
import com.bridavik.server.ApiServer;
import com.bridavik.sync.RestoreCleanGDrive;
import com.bridavik.sync.SyncHost;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataSettingsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		SyncHost.phone();
		server = SyncHost.drive(tmp.getRoot());
		Utils.savePrefs("ACCOUNT_NAME", SyncHost.ACCOUNT);
		Diary d = new Diary();
		d.setYear("2024"); d.setMonth("5"); d.setDay("3"); d.setTime("10:00");
		d.setTitle("Harbour"); d.setPhotograph_01("harbour.jpg");
		Utils.db.CreateDiary(d, Utils.db.createCategory(new Category("Travel", "ic_category_01", "blue")), -1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PreferenceFragmentCompat open() {
		DataSettings settings = Robolectric.buildActivity(DataSettings.class).setup().get();
		ShadowLooper.idleMainLooper();
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
	}

	private static java.io.File write(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] {1, 2, 3});
		}
		return new java.io.File(path);
	}

	@Test
	public void filesNoDiaryUsesAreDeletedFromStorage() throws Exception {
		java.io.File used = write(PathUtils.DIRECTORY_PHOTO + "harbour.jpg");
		java.io.File unused = write(PathUtils.DIRECTORY_PHOTO + "old.jpg");
		java.io.File recording = write(PathUtils.DIRECTORY_AUDIO + "old.wav");
		open().findPreference("clean_storage").performClick();
		CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.custom_right).performClick();

		assertTrue(used.exists());
		assertFalse(unused.exists());
		assertFalse(recording.exists());
	}

	@Test
	public void filesNoDiaryUsesAreDeletedFromDrive() throws Exception {
		File photos = SyncHost.newFolder("photo", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null)));
		java.io.File content = write(tmp.newFile().getPath());
		SyncHost.upload(photos, "harbour.jpg", "image/jpeg", content);
		SyncHost.upload(photos, "old.jpg", "image/jpeg", content);
		PreferenceFragmentCompat prefs = open();
		prefs.findPreference("clean_gdrive").performClick();
		Intent started = shadowOf(prefs.getActivity()).getNextStartedActivity();
		assertEquals(RestoreCleanGDrive.class.getName(), started.getComponent().getClassName());
		RestoreCleanGDrive screen = Robolectric.buildActivity(RestoreCleanGDrive.class, started).setup().get();
		assertTrue(SyncHost.await(() -> screen.findViewById(R.id.sync_button_layout).isShown()));
		screen.findViewById(R.id.positive).performClick();
		assertTrue(SyncHost.await(screen::isFinishing));

		assertEquals(List.of("harbour.jpg"), SyncHost.titles("POPdiary", "Data", "photo"));
		assertEquals(screen.getString(R.string.setting_106), SyncHost.toast());
	}
}
