/*
 * Drives the diary editor through Robolectric to check that a camera photo, a gallery photo that
 * is then cropped, a video, a document and a timestamp all end up in the saved diary and its
 * folders. Each test opens the editor with write and reaches a button through tap or menu. It
 * answers the started intent with receiveResult in place of the other app, then saves through save
 * and reads the diary back from Utils.db. setUp resets the app state and seeds one category and
 * one emotion before every test. Only the camera test runs inside withStorageOverPictures, which
 * swaps the file provider's cached roots and restores them afterwards.
 */
package com.bridavik.diary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.bridavik.lib.are.AREditText;
import com.bridavik.lib.louvre.home.GalleryActivity;
import com.bridavik.photo.CropActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

// The editor's camera, crop, video, file and timestamp buttons, tapped as a user taps them.
@RunWith(RobolectricTestRunner.class)
public class TagNAddAttachmentsTest {
	/**
	 * The file provider's authority; attachFile's getUriForFile and the provider created in
	 * withStorageOverPictures both use it as the key for their roots.
	 */
	private static final String AUTHORITY = "com.bridavik.popdiary.fileprovider";

	@Before
	public void setUp() {
		AppState.reset();
		SavedDiaries.keepStorage();
		// the folders the intro makes on the first start
		PathUtils.CreateFolder();
		Utils.db.createCategory(new Category("Diary", "category_16", "#FFA227"));
		SavedDiaries.emotion("ic_emoji_01", "Emotion 1", "ic_emoji_01c");
	}

	/**
	 * Opens the editor with memo_mode 0 and idles the main looper so work posted during creation
	 * has run. It then fills the AREditText that sits second inside the editor's first child.
	 */
	private static TagNAddActivity write(String text) {
		Intent intent = new Intent(AppState.reset(), TagNAddActivity.class).putExtra("memo_mode", 0);
		TagNAddActivity a = Robolectric.buildActivity(TagNAddActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		((AREditText) ((LinearLayout) a.editor.getChildAt(0)).getChildAt(1)).setText(text);
		return a;
	}

	private static void tap(TagNAddActivity a, int id) {
		SavedDiaries.tap(a.findViewById(id));
		// Idling a full second of looper time lets delayed posts, such as the menu's slide, run
		// before the next step.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	// the menu slides down, an item is tapped, and it runs once the pager has slid back
	private static void menu(TagNAddActivity a, int id) {
		tap(a, R.id.action_menu);
		tap(a, id);
	}

	// a diary with a video is saved once the video is copied in the background
	private static Diary save(TagNAddActivity a) throws InterruptedException {
		tap(a, R.id.action_item_01);
		// The first diary in the database is taken as the one just saved, which holds as each test
		// here saves only once.
		TagNAddActivityTest.waitFor(() -> !Utils.db.getAllDiary().isEmpty());
		return Utils.db.getAllDiary().get(0);
	}

	// an app on the phone that answers the action
	private static void installApp(String action) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.app";
		info.activityInfo.name = "com.example.app.Main";
		// Registers the entry for a bare intent with this action, so a query for that action finds
		// one activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
	}

	private static File png(String name) throws Exception {
		// A green PNG written to the app's cache folder through SavedDiaries.png, used as a picked
		// gallery image.
		return SavedDiaries.png(RuntimeEnvironment.getApplication().getCacheDir().getPath(), name, Color.GREEN);
	}

	/**
	 * On a phone the public Pictures folder lies under the external storage root; Robolectric puts it beside it, and
	 * the file provider keeps its roots for the whole run. The provider is given a root over both for one test.
	 */
	private static void withStorageOverPictures(ThrowingRunnable test) throws Throwable {
		// FileProvider keeps parsed roots in its static sCache map keyed by authority; reading it
		// by reflection lets the test clear and restore it.
		Field field = FileProvider.class.getDeclaredField("sCache");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, Object> roots = (Map<String, Object>) field.get(null);
		// A copy of the cached entries, put back in the finally block so later tests get the roots
		// they started with.
		Map<String, Object> kept = new HashMap<>(roots);
		File top = new File(PathUtils.STORAGE_CAMERA);
		while (!PathUtils.DIRECTORY_ROOT.startsWith(top.getPath() + "/")) top = top.getParentFile();
		// External storage now points at that common parent, so roots under external storage cover
		// both the camera folder and the diary folders.
		ShadowEnvironment.setExternalStorageDirectory(top.toPath());
		// Clearing the cache makes the provider created next build its roots afresh from the moved
		// storage directory instead of reusing the old ones.
		roots.clear();
		ProviderInfo info = new ProviderInfo();
		info.authority = AUTHORITY;
		info.grantUriPermissions = true;
		// Creating a FileProvider with the app's authority and grantUriPermissions registers it in
		// Robolectric, so content Uris for this authority resolve to it during the test.
		Robolectric.buildContentProvider(FileProvider.class).create(info);
		try {
			test.run();
		} finally {
			// Restores the original roots even when the test throws, then puts storage back with
			// the same call setUp uses.
			roots.clear();
			roots.putAll(kept);
			SavedDiaries.keepStorage();
		}
	}

	@Test
	public void cameraPhotoIsAttached() throws Throwable {
		withStorageOverPictures(this::takePhoto);
	}

	private void takePhoto() throws Exception {
		// The camera feature and an app answering the capture action are both in place before the
		// editor opens the camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		installApp(MediaStore.ACTION_IMAGE_CAPTURE);
		TagNAddActivity a = write("Sunset");
		menu(a, R.id.menu_item_15);
		// menu_item_15 started the capture intent, and its EXTRA_OUTPUT Uri is where the camera
		// app is to write the photo.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Writes a 2000 by 1500 red JPEG through the content resolver into that Uri, doing the
		// camera app's part.
		try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// General settings: photos at most 1280 px on their longest side, at quality 40
		Utils.savePrefs("imageSize", 1280);
		Utils.savePrefs("imageQuality", 40);
		// The result carries no data intent, so the photo reaches the editor only through the
		// output Uri it handed out; the size and quality preferences are set first.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.editor.itemPhotoCount());

		// The first part of the photograph field, split on SavedDiaries.D, is the file name under
		// DIRECTORY_PHOTO.
		String name = save(a).getPhotograph_01().split(SavedDiaries.D)[0];
		byte[] jpeg = Files.readAllBytes(new File(PathUtils.DIRECTORY_PHOTO + name).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The longest side, 2000, is scaled to 1280, a factor of 0.64, so the 1500 px side becomes
		// 960.
		assertEquals(1280, saved.getWidth());
		assertEquals(960, saved.getHeight());
		// the first step of the JPEG's quantization table: libjpeg scales its 16 to 20 at quality 40
		int table = 0;
		while (jpeg[table] != (byte) 0xFF || jpeg[table + 1] != (byte) 0xDB) table++;
		// The scan stops at the DQT marker bytes 0xFF 0xDB. These are followed by two length bytes
		// and one precision and table byte, so offset 5 holds the table's first value.
		assertEquals(20, jpeg[table + 5]);
		// the camera's own copy is dropped unless the user keeps captures
		assertFalse(new File(PathUtils.STORAGE_CAMERA + name).exists());
	}

	@Test
	public void attachedPhotoIsCropped() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		TagNAddActivity a = write("Garden");
		tap(a, R.id.action_item_02);
		// With media permissions granted, action_item_02 starts the gallery, answered with the
		// picked Uris in the extra.SELECTION list.
		Intent gallery = shadowOf(a).getNextStartedActivity();
		ArrayList<Uri> picked = new ArrayList<>();
		picked.add(Uri.fromFile(png("rose.png")));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra.SELECTION", picked));
		// Waits until the picked photo shows as an editor item before reaching its menu.
		TagNAddActivityTest.waitFor(() -> a.editor.itemPhotoCount() == 1);

		SavedDiaries.tap(a.editor.findViewById(R.id.editor_image_menu));
		SavedDiaries.tap(a.editor.findViewById(R.id.editor_image_crop));
		// The image menu's crop entry starts CropActivity, and that same intent builds the crop
		// screen with the photo it carries.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, started).setup().get();
		crop.findViewById(R.id.crop_save).performClick();
		// The crop screen's result code and intent are handed back as the editor's activity
		// result, as the system would after the crop screen finishes.
		shadowOf(a).receiveResult(started, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		ShadowLooper.idleMainLooper();

		String name = save(a).getPhotograph_01().split(SavedDiaries.D)[0];
		// After a crop, the saved name ends in _c.jpg.
		assertTrue(name.endsWith("_c.jpg"));
		assertTrue(new File(PathUtils.DIRECTORY_PHOTO + name).isFile());
	}

	@Test
	public void galleryMenuSetsTheColumns() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		TagNAddActivity a = write("Garden");
		tap(a, R.id.action_item_02);
		// The gallery screen is built from the intent the editor started, so it opens with the
		// same extras.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		SavedDiaries.tap(gallery.findViewById(R.id.g_album_menu));
		ShadowLooper.idleMainLooper();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// the columns slider dragged to its end
		SeekBar columns = (SeekBar) ((ViewGroup) menu.getContentView().findViewById(R.id.columns_seekBar)).getChildAt(1);
		// The slider is the second child of the columns_seekBar group. Touches go down at its
		// middle, move to its right edge and lift there, so its progress ends at the maximum.
		float y = columns.getHeight() / 2f;
		columns.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, columns.getWidth() / 2f, y, 0));
		columns.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, columns.getWidth(), y, 0));
		columns.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, columns.getWidth(), y, 0));
		menu.dismiss();
		RecyclerView albums = (RecyclerView) gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery).getView();
		assertEquals(4, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
		// Both the album grid's span count and the bucketColumns preference show 4; the default 3
		// given to getInt applies only if the key was never written.
		assertEquals(4, Utils.pref.getInt("bucketColumns", 3));
	}

	@Test
	public void videoIsAttached() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		// SavedDiaries.stub writes clip.mp4 into the cache folder as the picker's answer.
		File clip = SavedDiaries.stub(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "clip.mp4");
		TagNAddActivity a = write("Beach");
		menu(a, R.id.menu_item_13);
		// menu_item_13 starts the video picker, which is answered like the photo picker with an
		// extra.SELECTION list.
		Intent picker = shadowOf(a).getNextStartedActivity();
		ArrayList<Uri> picked = new ArrayList<>();
		picked.add(Uri.fromFile(clip));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra.SELECTION", picked));
		TagNAddActivityTest.waitFor(() -> a.editor.itemVideoCount() == 1);

		Diary d = save(a);
		// The video field's first part names the copied file, which the note must mention and
		// DIRECTORY_VIDEO must hold.
		String name = d.getVideoPath().split(SavedDiaries.D)[0];
		assertTrue(d.getNote_01().contains(name));
		assertTrue(new File(PathUtils.DIRECTORY_VIDEO + name).isFile());
	}

	private static TagNAddActivity attachFile() throws Exception {
		// The document goes under the external storage Download folder, which getUriForFile below
		// has to cover with one of its roots.
		File doc = new File(Environment.getExternalStorageDirectory(), "Download/plan.txt");
		doc.getParentFile().mkdirs();
		Files.write(doc.toPath(), "Pack the tent".getBytes());
		TagNAddActivity a = write("Camping");
		menu(a, R.id.menu_item_10);
		Intent documents = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, documents.getAction());
		// A content Uri from the provider is returned as the picked document, since
		// ACTION_OPEN_DOCUMENT answers with content Uris.
		Uri uri = FileProvider.getUriForFile(a, AUTHORITY, doc);
		shadowOf(a).receiveResult(documents, Activity.RESULT_OK, new Intent().setData(uri));
		// Returns once the editor shows one file item, so callers start from an attached file.
		TagNAddActivityTest.waitFor(() -> a.editor.itemFileCount() == 1);
		return a;
	}

	@Test
	public void fileIsAttached() throws Exception {
		Diary d = save(attachFile());
		assertTrue(d.getNote_01().contains("plan.txt"));
		// The copy under DIRECTORY_FILE keeps the picked name plan.txt and its text.
		assertEquals("Pack the tent", new String(Files.readAllBytes(new File(PathUtils.DIRECTORY_FILE, "plan.txt").toPath())));
	}

	@Test
	public void attachedFileIsRemovedByItsMenu() throws Exception {
		TagNAddActivity a = attachFile();
		// the item's menu turns to delete at the first tap and removes the file at the second
		SavedDiaries.tap(a.editor.findViewById(R.id.file_menu));
		SavedDiaries.tap(a.editor.findViewById(R.id.file_menu));
		assertEquals(0, a.editor.itemFileCount());
	}

	@Test
	public void timestampIsInserted() throws Exception {
		TagNAddActivity a = write("Day");
		menu(a, R.id.menu_item_05);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// menu_item_05 opens a dialog whose positive button leads to the time fields, and the
		// second of idling lets those views appear.
		sheet.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((EditText) a.findViewById(R.id.time_hour)).setText("7");
		((EditText) a.findViewById(R.id.time_min)).setText("5");
		// Hour 7 and minute 5 with pm are zero-padded in the note, giving 07:05 pm.
		tap(a, R.id.time_pm);
		tap(a, R.id.time_enter);

		Diary d = save(a);
		assertTrue(d.getNote_01().contains("07:05 pm"));
		// The diary also records timestamp_01 as its timestamp colour.
		assertEquals("timestamp_01", d.getTimestampColor());
	}
}
