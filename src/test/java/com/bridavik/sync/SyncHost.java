package com.bridavik.sync;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.bridavik.musicplayer.MusicService;
import com.bridavik.popdiary.AppState;
import com.bridavik.server.ApiRoot;
import com.bridavik.server.ApiServer;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone the sync jobs run on: storage, a Google account, Play services, a network, and Drive on the local server. */
public final class SyncHost {
	public static final String ACCOUNT = "diarist@example.com";

	private SyncHost() {}

	/** A fresh app on a phone with mounted storage, the account's permission and Play services installed. */
	public static Application phone() {
		AppState.reset();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PathUtils.CreateFolder();
		for (String dir : new String[] {PathUtils.DIRECTORY_ROUTE, PathUtils.DIRECTORY_PHOTO, PathUtils.DIRECTORY_AUDIO,
				PathUtils.DIRECTORY_VIDEO, PathUtils.DIRECTORY_FILE, PathUtils.DIRECTORY_FONT, PathUtils.DIRECTORY_DATABASE}) {
			PathUtils.cleanDirectory(new java.io.File(dir));
		}
		shadowOf(app).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new android.content.pm.ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		shadowOf(app.getPackageManager()).installPackage(gms);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				Robolectric.buildService(MusicService.class).create().get().onBind(new Intent()));
		network(ConnectivityManager.TYPE_WIFI);
		// Drive services and the sync state outlive a screen: a new phone has none
		SyncActivity.mService = null;
		GoogleDriveUtils.mService = null;
		GoogleDriveUtils.folderPhoto = null;
		NetworkUtils.syncStatus = "ready";
		com.bridavik.popdiary.POPdiary.POPActivity = null;
		return app;
	}

	/** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static ApiServer drive(java.io.File folder) throws IOException {
		return ApiServer.start(folder);
	}

	/** A Drive client of its own, to look at what the app left on Drive or to put files there. */
	public static Drive client() {
		return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
				request -> request.getHeaders().setAuthorization("Bearer test"))
				.setRootUrl(ApiRoot.of(Drive.DEFAULT_ROOT_URL)).setApplicationName("test").build();
	}

	/** A folder made on Drive, at the top or in parent. */
	public static File newFolder(String title, File parent) throws IOException {
		File body = new File().setTitle(title).setMimeType("application/vnd.google-apps.folder");
		if (parent != null) body.setParents(java.util.Collections.singletonList(new com.google.api.services.drive.model.ParentReference().setId(parent.getId())));
		return client().files().insert(body).execute();
	}

	/** A file put on Drive into folder; a backup carries its stamp as the description, as the app writes it. */
	public static void upload(File folder, String title, String mimeType, java.io.File content) throws IOException {
		File body = new File().setTitle(title).setMimeType(mimeType).setDescription(title.startsWith("popdiary.") ? title.substring(9) : null)
				.setParents(java.util.Collections.singletonList(new com.google.api.services.drive.model.ParentReference().setId(folder.getId())));
		client().files().insert(body, new com.google.api.client.http.FileContent(mimeType, content)).execute();
	}

	/** Titles of the files in the folder at this path of folder titles, e.g. "POPdiary", "Data", "route". */
	public static List<String> titles(String... path) throws IOException {
		List<String> titles = new ArrayList<>();
		File folder = folder(path);
		if (folder == null) return titles;
		for (File f : client().files().list().setQ("'" + folder.getId() + "' in parents and trashed = false").execute().getItems()) {
			titles.add(f.getTitle());
		}
		return titles;
	}

	/** Downloads the file of this title in the folder at the path into target. */
	public static java.io.File download(java.io.File target, String title, String... path) throws IOException {
		File folder = folder(path);
		File file = client().files().list().setQ("title = '" + title + "' and '" + folder.getId() + "' in parents").execute().getItems().get(0);
		try (java.io.OutputStream out = new java.io.FileOutputStream(target)) {
			client().files().get(file.getId()).executeMediaAndDownloadTo(out);
		}
		return target;
	}

	/** Diaries in a database file. */
	public static int diaries(java.io.File database) {
		try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(database.getPath(), null,
				android.database.sqlite.SQLiteDatabase.OPEN_READONLY)) {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "diary");
		}
	}

	public static File folder(String... path) throws IOException {
		File folder = null;
		for (String title : path) {
			String q = "title = '" + title + "' and mimeType = 'application/vnd.google-apps.folder' and trashed = false"
					+ (folder == null ? "" : " and '" + folder.getId() + "' in parents");
			List<File> found = client().files().list().setQ(q).execute().getItems();
			if (found.isEmpty()) return null;
			folder = found.get(0);
		}
		return folder;
	}

	/** A saved diary with one photo, and the photo in the photo folder. */
	public static void diaryWithPhoto(String photo) throws Exception {
		long category = Utils.db.createCategory(new Category("Travel", "ic_category_01", "blue"));
		Diary d = new Diary();
		d.setYear("2024"); d.setMonth("5"); d.setDay("3"); d.setTime("10:00");
		d.setTitle("Harbour"); d.setPhotograph_01(photo);
		Utils.db.CreateDiary(d, category, -1);
		photo(photo);
	}

	/** A few bytes of a picture in the photo folder. */
	public static void photo(String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream(PathUtils.DIRECTORY_PHOTO + name)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		}
	}

	/** The user opens the diary editor from the main screen, saves a diary there and comes back. */
	public static void diaryEdited(org.robolectric.android.controller.ActivityController<com.bridavik.popdiary.POPdiary> main) {
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		main.get().findViewById(com.bridavik.popdiary.R.id.floating_btn).performClick();
		Intent editor = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		// The editor runs this as it resumes
		com.bridavik.utils.Utils.onResumeLockState(main.get());
		main.restart();
		shadowOf(main.get()).receiveResult(editor, android.app.Activity.RESULT_OK, new Intent().putExtra("isUpdateView", true));
		main.resume();
		ShadowLooper.idleMainLooper();
	}

	/** The text of the latest toast, a plain one or the app's own with its view. */
	public static String toast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) return null;
		if (toast.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return ((android.widget.TextView) toast.getView().findViewById(com.bridavik.popdiary.R.id.toast_msg)).getText().toString();
	}

	/** Whether a text view in the activity's window shows this text. */
	public static boolean shows(android.app.Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return true;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
		}
		return false;
	}

	/** Runs the main looper until the condition holds, at most about five seconds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}
}
