/*
 * Robolectric tests of the data settings page and the Drive clean-up screen it opens. SyncHost
 * prepares the phone, the account and an ApiServer rooted in a TemporaryFolder. setUp stores one
 * diary that uses harbour.jpg, so each clean-up is expected to keep that file and remove the
 * others. Further tests cover the Drive access consent step, the mobile-network case, and whether
 * deleting a diary in its editor also deletes its photo file.
 */
package com.bridavik.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.server.ApiServer;
import com.bridavik.sync.RestoreCleanGDrive;
import com.bridavik.sync.SyncHost;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
		d.setTitle("Harbour"); d.setPhotograph_01("harbour.jpg"); d.setWeather("ic_weather_sunny");
		// The diary's photograph_01, "harbour.jpg", is the file both clean-up tests expect to
		// survive.
		Utils.db.CreateDiary(d, Utils.db.createCategory(new Category("Travel", "ic_category_01", "blue")),
				SavedDiaries.emotion("ic_emoji_01", "Happy", "ic_emoji_11c"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PreferenceFragmentCompat open() {
		DataSettings settings = Robolectric.buildActivity(DataSettings.class).setup().get();
		// Idling runs posted work before the fragment list is read; the preferences are taken to
		// be its first fragment.
		ShadowLooper.idleMainLooper();
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
	}

	// the data page's Drive clean-up, which opens its own screen
	private RestoreCleanGDrive openDriveCleanUp() {
		PreferenceFragmentCompat prefs = open();
		prefs.findPreference("clean_gdrive").performClick();
		// Robolectric only records the started intent, so the screen is built by hand from that
		// same intent after checking that it names RestoreCleanGDrive.
		Intent started = shadowOf(prefs.getActivity()).getNextStartedActivity();
		assertEquals(RestoreCleanGDrive.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(RestoreCleanGDrive.class, started).setup().get();
	}

	private static java.io.File write(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Three bytes are enough because the tests only look at whether each file exists.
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
		// custom_right confirms the clean-up; the checks run straight after, so the deletion must
		// finish within the click.
		confirm.findViewById(R.id.custom_right).performClick();

		assertTrue(used.exists());
		assertFalse(unused.exists());
		assertFalse(recording.exists());
	}

	@Test
	public void filesNoDiaryUsesAreDeletedFromDrive() throws Exception {
		// The folders nest as POPdiary, Data, photo, with null as the top folder's parent; both
		// uploads share one content file.
		File photos = SyncHost.newFolder("photo", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null)));
		java.io.File content = write(tmp.newFile().getPath());
		SyncHost.upload(photos, "harbour.jpg", "image/jpeg", content);
		SyncHost.upload(photos, "old.jpg", "image/jpeg", content);
		RestoreCleanGDrive screen = openDriveCleanUp();
		// The result of await is asserted, so if the button layout never shows, the test fails
		// instead of going on.
		assertTrue(SyncHost.await(() -> screen.findViewById(R.id.sync_button_layout).isShown()));
		screen.findViewById(R.id.positive).performClick();
		assertTrue(SyncHost.await(screen::isFinishing));

		// Only the file used by the setUp diary may remain in the photo folder, and the closing
		// toast must be setting_106.
		assertEquals(List.of("harbour.jpg"), SyncHost.titles("POPdiary", "Data", "photo"));
		assertEquals(screen.getString(R.string.setting_106), SyncHost.toast());
	}

	// the account's sign-in asks the user to allow Drive access until the user has allowed it
	@Implements(GoogleAuthUtil.class)
	public static class ConsentFirst {
		/**
		 * This flag is static and shared by the whole class, so each test that uses it sets it
		 * first instead of relying on a default.
		 */
		static boolean allowed;

		@Implementation
		protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
			// Until allowed is set, every call throws the recoverable exception carrying an intent
			// with action "consent", which the screen is expected to start for a result.
			if (!allowed) throw new UserRecoverableAuthException("NeedPermission", new Intent("consent"));
			return "local.allowed";
		}
	}

	@Test
	@Config(shadows = ConsentFirst.class, instrumentedPackages = "com.google.android.gms.auth")
	public void driveCleanUpGoesOnOnceAccessIsAllowed() throws Exception {
		File photos = SyncHost.newFolder("photo", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null)));
		SyncHost.upload(photos, "old.jpg", "image/jpeg", write(tmp.newFile().getPath()));
		ConsentFirst.allowed = false;
		RestoreCleanGDrive screen = openDriveCleanUp();
		// peek leaves the intent in the queue so the next line can take it.
		assertTrue(SyncHost.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
		Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("consent", consent.getAction());
		// the failed scan ends, and the screen waits for the answer
		assertTrue(SyncHost.await(() -> !screen.findViewById(R.id.sync_loading_layout).isShown()));
		assertFalse(screen.isFinishing());

		ConsentFirst.allowed = true;
		// The consent is answered only after allowed is true, so the screen's next try gets a
		// token and the scan reaches its button layout.
		shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent());
		assertTrue(SyncHost.await(() -> screen.findViewById(R.id.sync_button_layout).isShown()));
	}

	@Test
	public void driveCleanUpWaitsForWifiUnlessMobileDataIsAllowed() throws Exception {
		// With the network reported as mobile and no setting allowing mobile data turned on, the
		// screen must show the sync_10 toast.
		SyncHost.network(ConnectivityManager.TYPE_MOBILE);
		RestoreCleanGDrive screen = openDriveCleanUp();
		assertEquals(screen.getString(R.string.sync_10), SyncHost.toast());
	}

	// a diary of this month with one photo, opened from the list and deleted from the editor's menu
	private static java.io.File deleteInEditor(String photo) throws Exception {
		SavedDiaries.save(SavedDiaries.diary("Sea", "\u3014img\u3015" + photo + SavedDiaries.D + "1"));
		// Utils.aDiaryArray is reloaded first because the editor is opened by a position into it.
		Utils.aDiaryArray = Utils.db.getAllDiary();
		TagNAddActivity editor = Robolectric.buildActivity(TagNAddActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TagNAddActivity.class).putExtra("memo_mode", 1).putExtra("position", 0)).setup().get();
		for (int id : new int[] {R.id.action_menu, R.id.menu_item_03}) {
			// A second of main-looper time runs before each tap, so the menu and the work posted
			// by the previous step are in place.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			editor.findViewById(id).performClick();
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// custom_left confirms here; afterwards exactly one diary, the one from setUp, must
		// remain.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_left).performClick();
		assertEquals(1, Utils.db.getAllDiaryCount());
		return new java.io.File(PathUtils.DIRECTORY_PHOTO + photo);
	}

	@Test
	public void photosGoWithTheirDiaryOnlyWhenTheSettingIsTicked() throws Exception {
		write(PathUtils.DIRECTORY_PHOTO + "boat.jpg");
		// With the setting off, the photo outlives its diary.
		assertTrue(deleteInEditor("boat.jpg").exists());

		write(PathUtils.DIRECTORY_PHOTO + "pier.jpg");
		// Clicking ticks diary_file_delete, after which the editor's delete must also remove
		// pier.jpg.
		open().findPreference("diary_file_delete").performClick();
		assertFalse(deleteInEditor("pier.jpg").exists());
	}
}
