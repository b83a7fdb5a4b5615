/*
 * Exercises the first-run flow from the launcher: the splash screen routes to IntroActivity, whose
 * pager leads through permissions, a Google account choice and a Drive check to a page offering a
 * fresh start or a restore. setUp resets app state, starts a local ApiServer over a new temp
 * directory, reports a Wi-Fi connection and an installed Play services package, then builds the
 * splash and the intro from the intent the splash started. toTheRestoreChoice plays the shared
 * steps up to that page, answering each started activity by hand. The tests then check where a
 * fresh start, missing permissions or a device backup lead.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.prefs.PermissionDialog;
import com.bridavik.server.ApiServer;
import com.bridavik.splash.SplashActivity;
import com.bridavik.splash.SplashScreen;
import com.bridavik.sync.RestoreSyncGDrive;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started before and stopped after every test, so each test gets its own new directory.
	 */
	private ApiServer drive;
	private IntroActivity intro;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		drive = ApiServer.start(Files.createTempDirectory("drive").toFile());
		// the phone: on Wi-Fi, with Google Play services
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(services);

		Activity splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The intent the splash started is asserted to target IntroActivity and then reused to
		// build it, so the intro receives exactly what the splash passed.
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
		intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
	}

	@After
	public void tearDown() {
		drive.stop();
	}

	/**
	 * Pages are fetched through the adapter's getView by position, so a page can be reached
	 * without swiping the pager to it.
	 */
	private View page(int position) {
		ViewPager pager = intro.findViewById(R.id.intro_pager);
		return ((IntroActivity.IntroPagerAdapter) pager.getAdapter()).getView(position);
	}

	private void settle() {
		MainScreen.settle(intro);
	}

	// The permissions granted, a Google account picked and Drive checked: the page that offers to start new or restore
	private void toTheRestoreChoice() {
		// All four permissions are granted first; without them the account tap shows a
		// PermissionDialog instead, as the settings test shows.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
		page(1).findViewById(R.id.permission_confirm).performClick();
		settle();
		// The confirm tap advances the pager to position 2, the account page.
		assertEquals(2, ((ViewPager) intro.findViewById(R.id.intro_pager)).getCurrentItem());

		page(2).findViewById(R.id.intro_account).performClick();
		// The account tap starts a picker; its result is handed back with only the account name
		// extra, which the intro stores under ACCOUNT_NAME.
		Intent picker = shadowOf(intro).getNextStartedActivity();
		shadowOf(intro).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "diary.user@gmail.com"));
		assertEquals("diary.user@gmail.com", Utils.pref.getString("ACCOUNT_NAME", null));

		// Drive holds no backup of this account: the restore choice is offered
		Intent check = shadowOf(intro).getNextStartedActivity();
		assertEquals(RestoreSyncGDrive.class.getName(), check.getComponent().getClassName());
		// Robolectric does not run started activities, so the Drive check is built here from the
		// intent the intro started and awaited until it finishes. Its result code and data are
		// then passed back to the intro.
		Activity restore = Robolectric.buildActivity(RestoreSyncGDrive.class, check).setup().get();
		UiSteps.waitFor(restore::isFinishing);
		shadowOf(intro).receiveResult(check, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
		settle();
	}

	@Test
	public void firstRunEndsInTheMainScreenWithTheIntroDone() {
		toTheRestoreChoice();
		// Page 3 is the start-or-restore page that toTheRestoreChoice leaves on screen.
		page(3).findViewById(R.id.restore_new).performClick();
		assertEquals(POPdiary.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Utils.pref.getBoolean("isIntro", false));
		assertTrue(Utils.pref.getBoolean("isNewGoogleDrive", false));

		// the next start goes straight to the main screen
		Activity again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		MainScreen.settle(again);
		assertEquals(POPdiary.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountWithoutPermissionsLeadsToTheAppSettings() {
		// No permissions are granted in this test, so the account tap opens a PermissionDialog and
		// starts no picker.
		page(2).findViewById(R.id.intro_account).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PermissionDialog);
		assertEquals(null, shadowOf(intro).getNextStartedActivity());

		// The dialog's done button leads to this app's details page in the system settings,
		// identified by a package: URI.
		dialog.findViewById(R.id.permission_done).performClick();
		settle();
		Intent settings = shadowOf(intro).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
	}

	@Test
	public void deviceBackupIsOfferedWithItsDateBeforeTheDownloadFoldersOne() throws Exception {
		// a backup an earlier install left on this device, an empty older one, and none that other tests left
		PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_ROUTE));
		// The part after "popdiary." is what the page formats with DateUtils.format3 for display.
		// The database file itself is copied in, so the backup is a real one and the restored file
		// can be compared byte for byte.
		File backup = new File(PathUtils.DIRECTORY_ROUTE, "popdiary.20251130100000");
		backup.getParentFile().mkdirs();
		Files.copy(PathUtils.DATA_DIRECTORY_DATABASE.toPath(), backup.toPath());
		// This older file is empty; the expected texts name only the newer backup's date.
		new File(PathUtils.DIRECTORY_ROUTE, "popdiary.20240830100000").createNewFile();
		toTheRestoreChoice();
		// restore_free opens page 4, whose device and Download buttons are checked below.
		page(3).findViewById(R.id.restore_free).performClick();
		settle();

		View free = page(4);
		String date = DateUtils.format3(intro, "20251130100000");
		assertEquals(intro.getString(R.string.drive_106, date), ((TextView) free.findViewById(R.id.info_text_01)).getText().toString());
		assertTrue(free.findViewById(R.id.restore_from_device).isShown());
		// the Download folder's button first says what it would restore, and restores on the second tap
		free.findViewById(R.id.restore_from_download).performClick();
		assertTrue(free.findViewById(R.id.info_text_02).isShown());
		assertEquals(intro.getString(R.string.drive_116, date), ((TextView) free.findViewById(R.id.info_text_02)).getText().toString());
		assertEquals(null, shadowOf(intro).getNextStartedActivity());
		// the second tap restores the backup it named, from the phone's storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		free.findViewById(R.id.restore_from_download).performClick();
		settle();
		assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// Files.mismatch returns -1 when the two files hold identical bytes, so the app database
		// now equals the backup.
		assertEquals(-1, Files.mismatch(backup.toPath(), PathUtils.DATA_DIRECTORY_DATABASE.toPath()));
	}

	@Test
	public void deviceBackupInASubfolderIsRestoredFromThere() throws Exception {
		PathUtils.cleanDirectory(new File(PathUtils.DIRECTORY_ROUTE));
		// The backup sits in a year-named subfolder of DIRECTORY_ROUTE, and the device button must
		// still find it and restore from that path.
		File backup = new File(PathUtils.DIRECTORY_ROUTE, "2025/popdiary.20251130100000");
		backup.getParentFile().mkdirs();
		Files.copy(PathUtils.DATA_DIRECTORY_DATABASE.toPath(), backup.toPath());
		toTheRestoreChoice();
		page(3).findViewById(R.id.restore_free).performClick();
		settle();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page(4).findViewById(R.id.restore_from_device).performClick();
		settle();
		assertEquals(SplashActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, Files.mismatch(backup.toPath(), PathUtils.DATA_DIRECTORY_DATABASE.toPath()));
	}
}
