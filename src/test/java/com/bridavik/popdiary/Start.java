package com.bridavik.popdiary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Canvas;
import android.view.View;
import androidx.viewpager.widget.ViewPager;
import com.bridavik.musicplayer.MusicService;
import com.bridavik.server.ApiServer;
import com.bridavik.splash.SplashScreen;
import com.bridavik.utils.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start as the phone runs it: the launcher opens SplashScreen, the first run goes through the
 * intro (permissions, Google account, Drive check, "start new") to POPdiary, and a second launch
 * shows the splash screen before POPdiary. The host's part is done here: the launcher intent, the
 * permission grants, the account picker's answer and the service binding. Each screen is drawn to
 * target/screenshots/. Run: mvn -B -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();
	private int shot = 0;

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(Files.createTempDirectory("drive").toFile());
		try {
			AppState.reset();
			onWifi();
			// The phone has Google Play services
			PackageInfo services = new PackageInfo();
			services.packageName = "com.google.android.gms";
			shadowOf(app.getPackageManager()).installPackage(services);
			bindMusicService();

			Activity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName(app, SplashScreen.class)));
			Activity intro = launch(started(splash));
			screenshot(intro, "intro");
			intro.findViewById(R.id.intro_next).performClick();
			settle();
			screenshot(intro, "intro-permissions");

			// The permission page's button asks for the four permissions; the user allows them
			page(intro, 1).findViewById(R.id.permission_confirm).performClick();
			Activity permission = launch(started(intro));
			String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
			shadowOf(app).grantPermissions(asked);
			int[] granted = new int[asked.length];
			permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode, asked, granted);
			settle();
			screenshot(intro, "intro-account");

			// The account page opens the account picker; the user picks a Google account
			page(intro, 2).findViewById(R.id.intro_account).performClick();
			Intent picker = started(intro);
			shadowOf(intro).receiveResult(picker, Activity.RESULT_OK,
					new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "diary.user@gmail.com"));

			// The Drive check runs against the local server, finds no backup and closes at once
			Intent sync = started(intro);
			Activity restore = launch(sync);
			for (int i = 0; i < 100 && !restore.isFinishing(); i++) settle();
			shadowOf(intro).receiveResult(sync, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
			settle();
			screenshot(intro, "intro-restore");

			// "Start new" opens the main screen
			page(intro, 3).findViewById(R.id.restore_new).performClick();
			Activity main = launch(started(intro));
			screenshot(main, "main");
			assertTrue(Utils.pref.getBoolean("isIntro", false));

			// The next launch shows the splash screen, then the main screen
			splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName(app, SplashScreen.class)));
			screenshot(splash, "splash");
			main = launch(started(splash));
			screenshot(main, "main-again");
		} finally {
			server.stop();
		}
	}

	// The phone is on Wi-Fi (the Drive step waits for Wi-Fi unless mobile data is allowed)
	private void onWifi() {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	// Android binds the music service in this process: its binder is the service's own
	private void bindMusicService() {
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
	}

	private static View page(Activity intro, int position) {
		ViewPager pager = intro.findViewById(R.id.intro_pager);
		return ((IntroActivity.IntroPagerAdapter) pager.getAdapter()).getView(position);
	}

	private static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from.getClass().getSimpleName(), intent != null);
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	// Lets background work post its results and the main thread run them
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/" + (++shot) + "-" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
