/*
 * Checks restoring a Drive backup on a fresh install. earlierPhoneBackedUp builds a diary and a
 * cover with an avatar, and uploads the database and photos into POPdiary/Data. It then wipes the
 * local photos and database and reopens the helper. The first test walks from SplashScreen through
 * the intro pages and the account picker into RestoreSyncGDrive, feeding each result back by hand.
 * It then checks the restored diary, the saved preferences and the avatar the main screen
 * downloads. The second test starts RestoreSyncGDrive directly on mobile data, where the restore
 * waits for the user's permission.
 */
package com.bridavik.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import androidx.core.graphics.ColorUtils;

import com.bridavik.popdiary.IntroActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.server.ApiServer;
import com.bridavik.splash.SplashScreen;
import com.bridavik.sqlite.helper.DiaryDBHelper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IntroRestoreTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Unlike the other sync tests, no isIntro is saved here, and the splash is expected to
		// start the intro.
		SyncHost.phone();
		server = SyncHost.drive(tmp.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** What an earlier phone left on Drive: a backup holding one diary and the drawer's avatar, and their photos. */
	void earlierPhoneBackedUp() throws Exception {
		SyncHost.diaryWithPhoto("harbour.jpg");
		com.bridavik.sqlite.table.Cover cover = new com.bridavik.sqlite.table.Cover();
		cover.setId(1);
		cover.setCoverName("Me");
		cover.setCoverAccount("");
		cover.setCoverAvatar("me.jpg");
		cover.setCoverBackground("");
		cover.setCoverMemo("");
		cover.setCoverMemo_02("");
		Utils.db.CreateCover(cover);
		SyncHost.photo("me.jpg");
		java.io.File db = tmp.newFile();
		// The snapshot is taken after the cover is saved, so the backed-up database carries both
		// the diary and the cover.
		java.nio.file.Files.copy(PathUtils.DATA_DIRECTORY_DATABASE.toPath(), db.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		java.io.File photo = tmp.newFile();
		java.nio.file.Files.copy(new java.io.File(PathUtils.DIRECTORY_PHOTO, "harbour.jpg").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File data = SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null));
		SyncHost.upload(SyncHost.newFolder("route", data), "popdiary.20240503100000", "", db);
		File photos = SyncHost.newFolder("photo", data);
		SyncHost.upload(photos, "harbour.jpg", "image/jpeg", photo);
		// Both uploads carry harbour.jpg's copy, the five bytes that SyncHost.photo writes.
		SyncHost.upload(photos, "me.jpg", "image/jpeg", photo);
		// this phone is a fresh install
		PathUtils.cleanDirectory(new java.io.File(PathUtils.DIRECTORY_PHOTO));
		PathUtils.DATA_DIRECTORY_DATABASE.delete();
		// The helper is reopened so that Utils.db points at a new, empty database in place of the
		// deleted file.
		Utils.db = DiaryDBHelper.reInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void freshInstallRestoresFromDriveThroughTheIntro() throws Exception {
		earlierPhoneBackedUp();
		// Confirms the wipe: nothing is local before the restore.
		assertEquals(0, Utils.db.getAllDiaryCount());

		// the permission page before was answered yes
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent introIntent = shadowOf(splash).getNextStartedActivity();
		ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class, introIntent).setup();
		IntroActivity intro = c.get();
		// Idling a second between taps lets each page's queued work run before the next button is
		// pressed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		intro.findViewById(R.id.intro_next).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		intro.findViewById(R.id.intro_next).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		intro.findViewById(R.id.intro_account).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
		// Answers the account picker as Android would, with the chosen account's name.
		shadowOf(intro).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, SyncHost.ACCOUNT));

		ShadowActivity.IntentForResult restore = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(RestoreSyncGDrive.class.getName(), restore.intent.getComponent().getClassName());
		RestoreSyncGDrive screen = Robolectric.buildActivity(RestoreSyncGDrive.class, restore.intent).setup().get();
		assertTrue(SyncHost.await(screen::isFinishing));
		// Hands the restore's outcome back, so that the intro goes on to start the main screen.
		shadowOf(intro).receiveResult(restore.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		Intent main = shadowOf(intro).getNextStartedActivity();
		assertEquals(POPdiary.class.getName(), main.getComponent().getClassName());
		assertEquals(1, Utils.db.getAllDiaryCount());
		// Finishing the intro saves isIntro, and the restoring account is kept as SYNC_NAME.
		assertTrue(Utils.pref.getBoolean("isIntro", false));
		assertEquals(SyncHost.ACCOUNT, Utils.pref.getString("SYNC_NAME", ""));

		// The main screen's drawer shows the avatar, and the photo comes down from Drive
		Robolectric.buildActivity(POPdiary.class, main).setup();
		java.io.File photo = new java.io.File(PathUtils.DIRECTORY_PHOTO, "me.jpg");
		// Five bytes is the length of the photo uploaded as me.jpg.
		assertTrue(SyncHost.await(() -> photo.length() == 5));
		// the start's sync ends here, so that no result of it reaches the next test
		assertTrue(SyncHost.await(() -> "ready".equals(NetworkUtils.syncStatus)));
	}

	@Test
	public void onMobileDataTheIntroRestoreWaitsUntilTheUserAllowsIt() throws Exception {
		earlierPhoneBackedUp();
		// The account is saved directly, so RestoreSyncGDrive starts without the picker.
		Utils.savePrefs("ACCOUNT_NAME", SyncHost.ACCOUNT);
		SyncHost.network(ConnectivityManager.TYPE_MOBILE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestoreSyncGDrive.class).putExtra("mode", 0);
		RestoreSyncGDrive screen = Robolectric.buildActivity(RestoreSyncGDrive.class, intent).setup().get();
		CheckBox mobileData = screen.findViewById(R.id.intro_05_checkbox);
		assertTrue(mobileData.isShown());
		// Nothing is restored yet: the screen waits on the mobile-data box.
		assertEquals(0, Utils.db.getAllDiaryCount());
		// the box's words read on the white panel
		assertTrue(ColorUtils.calculateContrast(mobileData.getCurrentTextColor(), Color.WHITE) >= 4.5);
		screen.findViewById(R.id.intro_05_check).performClick();
		// Ticks the box, then confirms; the choice is kept as SYNCUSEDATA and the restore runs.
		screen.findViewById(R.id.intro_05_btn).performClick();
		assertTrue(SyncHost.await(screen::isFinishing));
		assertTrue(Utils.pref.getBoolean("SYNCUSEDATA", false));
		assertEquals(1, Utils.db.getAllDiaryCount());
	}
}
