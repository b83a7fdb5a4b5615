/*
 * Checks the one-time move of an older Drive layout into POPdiary/Data before the app first
 * starts. Each test seeds Drive on the local server through SyncHost and builds SplashScreen. It
 * then builds, in turn, each activity started for a result: SplashActivity, then
 * UpdateGDriveActivity, because Robolectric only records those intents. The first test also hands
 * the update's result back to SplashActivity by hand, then checks where the files ended up, the
 * flag saved and the next screen. The second checks that a layout already in place is left as it
 * is.
 */
package com.bridavik.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.server.ApiServer;
import com.bridavik.splash.SplashActivity;
import com.bridavik.splash.SplashScreen;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveLayoutUpdateTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		// Resets app state, storage folders, account, network and the Drive service fields, so one
		// test's leftovers do not reach the next.
		SyncHost.phone();
		server = SyncHost.drive(tmp.getRoot());
		// With isIntro saved, the start runs without the intro; ACCOUNT_NAME gives the Drive
		// update an account without a picker.
		Utils.savePrefs("isIntro", true);
		Utils.savePrefs("ACCOUNT_NAME", SyncHost.ACCOUNT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void olderDriveFoldersMovedIntoTheDataLayoutBeforeTheFirstStart() throws Exception {
		java.io.File content = tmp.newFile();
		java.nio.file.Files.write(content.toPath(), new byte[] {1, 2, 3});
		File oldPhotos = SyncHost.newFolder("POPdiary", null);
		SyncHost.upload(oldPhotos, "harbour.jpg", "image/jpeg", content);
		// Older layout: photos sit straight in a top-level POPdiary folder and backups in
		// POPdiary_b. SyncHost.upload cuts the nine-character "popdiary." prefix, so this backup's
		// description is 20170101100000.
		SyncHost.upload(SyncHost.newFolder("POPdiary_b", null), "popdiary.20170101100000", "", content);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent step = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(SplashActivity.class.getName(), step.getComponent().getClassName());
		SplashActivity gdrive = Robolectric.buildActivity(SplashActivity.class, step).setup().get();
		ShadowActivity.IntentForResult update = shadowOf(gdrive).getNextStartedActivityForResult();
		UpdateGDriveActivity screen = Robolectric.buildActivity(UpdateGDriveActivity.class, update.intent).setup().get();
		assertTrue(SyncHost.await(screen::isFinishing));
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isUpdateGDrive", false));
		// Passes the update's result code and intent back as Android would, so that SplashActivity
		// goes on to the start of POPdiary checked below.
		shadowOf(gdrive).receiveResult(update.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		assertEquals(List.of("harbour.jpg"), SyncHost.titles("POPdiary", "Data", "photo"));
		assertEquals(List.of("popdiary.20170101100000"), SyncHost.titles("POPdiary", "Data", "route"));
		assertTrue(Utils.pref.getBoolean("isNewGoogleDrive", false));
		assertEquals(POPdiary.class.getName(), shadowOf(gdrive).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupsAlreadyInTheDataLayoutStayWhenThereIsNoPhotoFolder() throws Exception {
		java.io.File content = tmp.newFile();
		java.nio.file.Files.write(content.toPath(), new byte[] {1, 2, 3});
		SyncHost.upload(SyncHost.newFolder("route", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null))), "popdiary.20240503100000", "", content);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		SplashActivity gdrive = Robolectric.buildActivity(SplashActivity.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
		UpdateGDriveActivity screen = Robolectric.buildActivity(UpdateGDriveActivity.class, shadowOf(gdrive).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(SyncHost.await(screen::isFinishing));

		assertEquals(List.of("popdiary.20240503100000"), SyncHost.titles("POPdiary", "Data", "route"));
	}
}
