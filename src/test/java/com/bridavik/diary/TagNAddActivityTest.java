/*
 * Robolectric tests of the diary editor. Each test resets the app, seeds two categories and two
 * emotions, and opens the editor with a memo_mode extra. It drives the editor through clicks,
 * dialogs and started screens, then checks what the database and preferences hold. Helpers idle
 * the main looper around clicks, open the menu before each tool, read the title and first text
 * box, and hand started screens' results back by hand. Drafts are checked through the mode left in
 * the savedState preferences: 10 after a new diary and 11 after an edited one.
 */
package com.bridavik.diary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.lib.are.AREditText;
import com.bridavik.lib.richeditor.RichTextEditor;
import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.map.PlacesActivity;
import com.bridavik.photo.CropActivity;
import com.bridavik.server.ApiServer;
import com.bridavik.sketch.SketchActivity;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class TagNAddActivityTest {

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// the rows the main screen seeds on its first start
		Category category = new Category();
		category.setId(1);
		category.setCategoryName("Diary");
		category.setCategoryAccount("");
		category.setCategoryImage("category_16");
		category.setCategoryColor("#FFA227");
		category.setCategoryPosition("0");
		Utils.db.createCategory(category);
		// One Category object is reused. After the first insert its id, name and position are
		// changed, so the second row is Travel with id 2 and otherwise the same fields.
		category.setId(2);
		category.setCategoryName("Travel");
		category.setCategoryPosition("1");
		Utils.db.createCategory(category);
		// Creates ic_emoji_01 and ic_emoji_02, so grid position 1 in the emotion picker is
		// expected to give ic_emoji_02.
		for (int i = 1; i <= 2; i++) {
			Emotion emotion = new Emotion();
			emotion.setEmotionIcon("ic_emoji_0" + i);
			emotion.setEmotionName("Emotion " + i);
			emotion.setEmotionColor("ic_emoji_0" + i + "c");
			Utils.db.createEmotion(emotion);
		}
	}

	private ActivityController<TagNAddActivity> newDiary() {
		// memo_mode 0 opens an empty new diary, as the save tests below show.
		Intent intent = new Intent(AppState.reset(), TagNAddActivity.class);
		intent.putExtra("memo_mode", 0);
		return Robolectric.buildActivity(TagNAddActivity.class, intent).setup();
	}

	private static void click(TagNAddActivity a, int id) {
		// Idling a second before the click lets posted layout and delayed animations finish so the
		// view can take it. Idling again afterwards runs the click's own posted work before the
		// caller asserts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static AREditText firstEdit(RichTextEditor editor) {
		// The editor's first child is a column whose second child is the first text box, so this
		// helper depends on that layout order.
		LinearLayout all = (LinearLayout) editor.getChildAt(0);
		return (AREditText) all.getChildAt(1);
	}

	// the header and editor views of the page shown
	private static <T extends View> T page(TagNAddActivity a, int id) {
		return a.findViewById(R.id.swipe_pager).findViewById(id);
	}

	@Test
	public void newDiaryIsSavedAndShownAgain() {
		TagNAddActivity a = newDiary().get();
		ShadowLooper.idleMainLooper();
		this.<AREditText>pageTitle(a).setText("A walk");
		firstEdit(a.editor).setText("Rain in the park");
		click(a, R.id.d_star);
		// the style sheet: background colour on its third page, alignment on its first
		menu(a, R.id.menu_item_04);
		pickStyle("yellow");
		menu(a, R.id.menu_item_02);
		pickStyle("center");
		// date, weather, emotion and category are picked in the pager dialog the header opens
		click(a, R.id.d_weather_s);
		Dialog pager = ShadowDialog.getLatestDialog();
		View root = pager.getWindow().getDecorView();
		// Weather icons are found by tag, and the saved weather asserted below equals this tag.
		root.findViewWithTag("ic_weather_heavyrain").performClick();
		ViewPager pages = pager.findViewById(R.id.pager);
		// pickItem builds the cell's view itself before performItemClick, so it works even for
		// cells that haven't been laid out.
		pickItem(pager, R.id.pager_emotion_grid, 1);
		pickItem(pager, R.id.popup_category_grid, 1);
		GridView days = pager.findViewById(R.id.pager_calendar_gridview);
		// dayString holds yyyy-MM-dd strings, so the 15th of the current month is found by its
		// text; its index is the grid position clicked later.
		int day = ((PagerCalendarAdapter) days.getAdapter()).dayString.indexOf(
				new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US).format(new java.util.Date()) + "-15");
		// today's mark fits in its cell
		int today = ((PagerCalendarAdapter) days.getAdapter()).dayString.indexOf(
				new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()));
		// Only visible cells have child views, so the adapter index becomes a child index by
		// subtracting the first visible position.
		View cell = days.getChildAt(today - days.getFirstVisiblePosition());
		View mark = cell.findViewById(R.id.pager_calendar_today);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// getBottom is measured within the cell, so a value no larger than the cell's height means
		// the mark isn't clipped.
		assertTrue(mark.getBottom() <= cell.getHeight());
		pickItem(pager, R.id.pager_calendar_gridview, day);
		// Clicking the bottom bar ends the dialog; idling then lets the header refresh before
		// d_weather is checked.
		pager.findViewById(R.id.pager_bottom).performClick();
		ShadowLooper.idleMainLooper();
		// the header shows the chosen weather
		assertNotNull(a.d_weather.getDrawable());
		// In a new diary action_item_01 saves. In a viewed diary the first click of the same id
		// turns on editing, as the later tests use it.
		click(a, R.id.action_item_01);

		ArrayList<Diary> diaries = Utils.db.getAllDiary();
		assertEquals(1, diaries.size());
		Diary d = diaries.get(0);
		assertTrue(d.getTitle().contains("A walk"));
		assertTrue(d.getNote_01().contains("Rain in the park"));
		assertEquals("1", d.getStar());
		assertEquals("ic_weather_heavyrain", d.getWeather());
		assertEquals("yellow", d.getBgColor());
		assertEquals("center", d.getTextAlign());
		assertEquals("15", d.getDay());
		// Position 1 in each pager grid is expected to map to the second seeded row: category id 2
		// and icon ic_emoji_02.
		assertEquals(2, Utils.db.getDiaryCategory(d.getID()).getId());
		assertEquals("ic_emoji_02", Utils.db.getDiaryEmotion(d.getID()).getEmotionIcon());

		// Mode 1 reads the diary at "position" from Utils.aDiaryArray, so the list is set before
		// the screen is built.
		Utils.aDiaryArray = diaries;
		Intent intent = new Intent(AppState.reset(), TagNAddActivity.class);
		intent.putExtra("memo_mode", 1);
		intent.putExtra("position", 0);
		TagNAddActivity v = Robolectric.buildActivity(TagNAddActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("A walk", this.<AREditText>pageTitle(v).getText().toString().trim());
		assertEquals("Rain in the park", firstEdit(v.editor).getText().toString().trim());
	}

	private static void pickStyle(String tag) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.getWindow().getDecorView().findViewWithTag(tag).performClick();
		sheet.findViewById(R.id.bottom_pager_container).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void pickItem(Dialog dialog, int gridId, int position) {
		GridView grid = dialog.findViewById(gridId);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}

	private <T extends View> T pageTitle(TagNAddActivity a) {
		return page(a, R.id.d_title);
	}

	@Test
	public void emptyNewDiaryClosesWithoutSaving() {
		TagNAddActivity a = newDiary().get();
		ShadowLooper.idleMainLooper();
		click(a, R.id.action_item_01);
		assertTrue(a.isFinishing());
		assertEquals(0, Utils.db.getAllDiaryCount());
	}
	private static TagNAddActivity open(int mode, int position) {
		Intent intent = new Intent(AppState.reset(), TagNAddActivity.class);
		intent.putExtra("memo_mode", mode);
		intent.putExtra("position", position);
		TagNAddActivity a = Robolectric.buildActivity(TagNAddActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	// opens a diary from the list as the main screen does
	private static TagNAddActivity view(int position) {
		// Reloaded from the database each time, so a position refers to the rows as they are now,
		// for example after a copy has added one.
		Utils.aDiaryArray = Utils.db.getAllDiary();
		return open(1, position);
	}

	/**
	 * Returns the editor unsaved; callers click action_item_01 to save.
	 */
	private TagNAddActivity write(String title, String text) {
		TagNAddActivity a = newDiary().get();
		ShadowLooper.idleMainLooper();
		this.<AREditText>pageTitle(a).setText(title);
		firstEdit(a.editor).setText(text);
		return a;
	}

	// the menu slides down, a tool is tapped, and it runs once the pager has slid back
	private static void menu(TagNAddActivity a, int id) {
		click(a, R.id.action_menu);
		click(a, id);
	}

	@Test
	public void draftIsRecoveredAfterTheScreenIsKilled() {
		ActivityController<TagNAddActivity> c = newDiary();
		ShadowLooper.idleMainLooper();
		this.<AREditText>pageTitle(c.get()).setText("Draft");
		firstEdit(c.get().editor).setText("Not saved yet");
		// Pausing and stopping without destroying is where the draft gets left; the diary table is
		// still empty afterwards.
		c.pause().stop();
		assertEquals(0, Utils.db.getAllDiaryCount());

		// the main screen reopens the editor with the mode left in savedState
		int mode = c.get().getSharedPreferences("savedState", 0).getInt("mode", 0);
		// This value is passed straight back as memo_mode to open the recovered draft.
		assertEquals(10, mode);
		TagNAddActivity a = open(mode, 0);
		assertEquals("Draft", this.<AREditText>pageTitle(a).getText().toString().trim());
		assertEquals("Not saved yet", firstEdit(a.editor).getText().toString().trim());
		click(a, R.id.action_item_01);
		assertEquals(1, Utils.db.getAllDiaryCount());
		// Saving the recovered draft removes the mode key, so no draft is left to recover.
		assertFalse(a.getSharedPreferences("savedState", 0).contains("mode"));
	}

	@Test
	public void draftBegunFromAnEmotionShowsThatEmotionWhenRecovered() {
		Intent intent = new Intent(AppState.reset(), TagNAddActivity.class);
		// Mode 3 starts a diary from the emotion given by emotionId; the icon check after recovery
		// shows the draft keeps it.
		intent.putExtra("memo_mode", 3);
		intent.putExtra("emotionId", (int) Utils.db.getEmotion("ic_emoji_02").getId());
		ActivityController<TagNAddActivity> c = Robolectric.buildActivity(TagNAddActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		firstEdit(c.get().editor).setText("Grey sky");
		c.pause().stop();

		TagNAddActivity a = open(10, 0);
		ImageView emotion = page(a, R.id.d_emotion);
		// getCreatedFromResId gives the drawable resource the image was loaded from, so the check
		// doesn't depend on the pixels.
		assertEquals(R.drawable.ic_emoji_02, shadowOf(emotion.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void diaryIsCopiedSharedAndDeleted() {
		click(write("Picnic", "Sandwiches"), R.id.action_item_01);

		TagNAddActivity a = view(0);
		menu(a, R.id.menu_item_04);
		click(a, R.id.action_item_01);
		// Copying the viewed diary stores a second row and closes the screen.
		assertEquals(2, Utils.db.getAllDiaryCount());
		assertTrue(a.isFinishing());

		a = view(0);
		menu(a, R.id.menu_item_06);
		// Sharing starts a chooser whose EXTRA_INTENT holds the send intent carrying the body as
		// plain text.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Sandwiches", shared.getStringExtra(Intent.EXTRA_TEXT).trim());

		menu(a, R.id.menu_item_03);
		// After custom_left in the delete dialog the count drops back to 1 and the screen
		// finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_left).performClick();
		assertEquals(1, Utils.db.getAllDiaryCount());
		assertTrue(a.isFinishing());
	}
	static File png(String name) throws Exception {
		// The 40 x 30 blue PNG is small but decodes as a real image, so the photo and crop code
		// get a valid bitmap.
		File file = new File(AppState.reset().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// a thumbnail kept from an earlier download, so the editor shows it without the network
	static void cachedThumbnail(String videoId) throws Exception {
		PathUtils.createDirectory(PathUtils.DIRECTORY_YOUTUBE);
		File cached = new File(PathUtils.DIRECTORY_YOUTUBE + videoId + ".jpg");
		// renameTo moves the file to the video id with a .jpg ending; the assert fails the test if
		// the move didn't happen.
		assertTrue(png("thumb.png").renameTo(cached));
	}

	// background work runs on the app's own worker threads; its results come back on the main looper
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of 20 ms give background work about five seconds. Each round idles the
		// main looper so results posted there are delivered.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void photoAndRecordingAreAttached() throws Exception {
		// Granted before the editor opens the gallery and the recorder.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
				Manifest.permission.RECORD_AUDIO);
		TagNAddActivity a = write("Zoo", "Lions");

		click(a, R.id.action_item_02);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		ArrayList<Uri> picked = new ArrayList<>();
		picked.add(Uri.fromFile(png("lion.png")));
		// The picked photo comes back as a list of file URIs under the extra.SELECTION key.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra.SELECTION", picked));
		// Attaching finishes off the main thread, so the photo count is polled rather than read at
		// once.
		waitFor(() -> a.editor.itemPhotoCount() == 1);

		menu(a, R.id.menu_item_11);
		Dialog recorder = ShadowDialog.getLatestDialog();
		recorder.findViewById(R.id.btnRecord).performClick();
		// Two seconds of looper time let the recorder run before its files are listed.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// the phone's media framework reads the recording's length; Robolectric's is told it
		for (File wav : new File(PathUtils.DIRECTORY_AUDIO).listFiles())
			ShadowMediaMetadataRetriever.addMetadata(wav.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		recorder.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.editor.itemAudioCount());

		click(a, R.id.action_item_01);
		Diary d = Utils.db.getAllDiary().get(0);
		// The first stored photo name is the part before the separator, and the file must exist in
		// the photo directory.
		assertTrue(new File(PathUtils.DIRECTORY_PHOTO + d.getPhotograph_01().split("〔%〕")[0]).isFile());
		// A WAV file starts with a 44-byte header, so a larger length means samples were written.
		assertTrue(new File(PathUtils.DIRECTORY_AUDIO + d.getAudioName()).length() > 44);
	}
	// runs the screen the editor started and hands its result back, as the system does
	private static <T extends Activity> T runStarted(TagNAddActivity a, Class<T> screen, java.util.function.Consumer<T> use) {
		// Takes the next started intent, so no other screen may be started before this call. The
		// class name check fails fast if a different screen was opened.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T s = Robolectric.buildActivity(screen, started).setup().get();
		use.accept(s);
		ShadowLooper.idleMainLooper();
		// Hands back whatever result code and data the started screen set; an activity that set
		// none reports RESULT_CANCELED.
		shadowOf(a).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		ShadowLooper.idleMainLooper();
		return s;
	}

	@Test
	public void drawingIsMadeAndAttached() {
		TagNAddActivity a = write("Sketch", "A tree");
		menu(a, R.id.menu_item_09);
		runStarted(a, SketchActivity.class, s -> {
			View canvas = ((ViewGroup) s.findViewById(R.id.sketch_canvas)).getChildAt(0);
			// One stroke, with down, move and up events at rising times, so the canvas has a line
			// to save.
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 120, 0));
			s.findViewById(R.id.sketch_save).performClick();
		});
		// the new drawing goes through the crop screen before it is placed
		runStarted(a, CropActivity.class, c -> c.findViewById(R.id.crop_save).performClick());
		assertEquals(1, a.editor.itemDrawingCount());

		click(a, R.id.action_item_01);
		// The drawing is stored in the second photograph field; only the first name before the
		// separator is checked.
		String drawing = Utils.db.getAllDiary().get(0).getPhotograph_02().split("\u3014%\u3015")[0];
		assertTrue(Utils.isDrawingFile(drawing));
		assertNotNull(BitmapFactory.decodeFile(PathUtils.DIRECTORY_PHOTO + drawing));
	}
	private static Address address(String line) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		return address;
	}

	// the phone's geocoding service, answering every lookup with the next address
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static and shared by every lookup, so tests set it just before the action whose address
		 * they expect.
		 */
		static String line;

		@Implementation
		protected static boolean isPresent() {
			// Reporting present lets code that checks Geocoder.isPresent go on to look up
			// addresses.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Latitude, longitude and max are ignored; each call returns exactly one address
			// holding the current line.
			return java.util.Collections.singletonList(address(line));
		}
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void linkYoutubeAndPlaceAreAttached() throws Exception {
		// a position fix also asks for the weather there: the local API server answers it
		cachedThumbnail("dQw4w9WgXcQ");
		// The server is stopped in finally, so a failed assertion still shuts it down.
		ApiServer server = ApiServer.start(AppState.reset().getCacheDir());
		try {
			attachLinkYoutubeAndPlace();
		} finally {
			server.stop();
		}
	}

	// a tap on the places screen's map, which marks that spot and looks up its address
	private static void tapMap(PlacesActivity places) {
		View map = places.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// A down and an up at the same point 50 ms apart make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 30, 30, 0));
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void placeTappedJustBeforeLeavingIsOfferedOnReturn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		HostGeocoder.line = "Map Square 5";
		ActivityController<PlacesActivity> controller = Robolectric.buildActivity(PlacesActivity.class).setup();
		PlacesActivity places = controller.get();
		ShadowLooper.idleMainLooper();
		tapMap(places);
		// the home button is pressed before the address is offered
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The lookup is let finish while the screen is stopped; the confirm dialog must still show
		// once it resumes.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		// The confirm dialog is a fragment tagged "dialog", so it is found through the fragment
		// manager after the restart.
		DialogFragment confirm = (DialogFragment) places.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(confirm.getDialog().isShowing());
	}

	private void attachLinkYoutubeAndPlace() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TagNAddActivity a = write("Museum", "Old maps ");

		// In a new diary menu_item_07 opens the link dialog, whose address is checked in the saved
		// body at the end.
		menu(a, R.id.menu_item_07);
		Dialog link = ShadowDialog.getLatestDialog();
		((EditText) link.findViewById(R.id.dialog_input_name)).setText("the museum");
		((EditText) link.findViewById(R.id.dialog_input_address)).setText("https://museum.example/");
		link.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();

		// the YouTube sheet pastes the copied address; YouTube needs Wi-Fi
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The clipboard is filled before the sheet opens, so its paste picks up this address.
		a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("url", "https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
		menu(a, R.id.menu_item_12);
		ShadowDialog.getLatestDialog().findViewById(R.id.youtube_url).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.editor.itemYoutubeCount());

		// the place sheet takes a fix, then the map screen picks the place tapped
		HostGeocoder.line = "Museum Street 1";
		// menu_item_08 opens the place sheet, which takes the fix simulated next.
		menu(a, R.id.menu_item_08);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5);
		fix.setLongitude(127.0);
		// The fix's reverse lookup returns "Museum Street 1", the line set just before.
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		Dialog place = ShadowDialog.getLatestDialog();
		// The line is switched so the map tap's address differs from the fix's, and the saved
		// location then proves the map's place was kept.
		HostGeocoder.line = "Map Square 5";
		place.findViewById(R.id.location_bottom_edit).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		tapMap(places);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		DialogFragment confirm = (DialogFragment) places.getSupportFragmentManager().findFragmentByTag("dialog");
		confirm.getDialog().findViewById(R.id.positive).performClick();
		// The places screen's result is handed back by hand, as runStarted does.
		shadowOf(a).receiveResult(started, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		// a tap on a map size's box is its row's: the size is kept and the only one checked
		View box = place.findViewById(R.id.check_map_size_2);
		int[] at = new int[2];
		box.getLocationInWindow(at);
		// The centre of the checkbox in window coordinates. The events go to the dialog's decor
		// view, so the views at that spot get the tap in the usual touch order.
		float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
		place.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		place.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// 4 is only the default passed to getInt; reading 2 shows the tapped size was stored.
		assertEquals(2, Utils.pref.getInt("map_size", 4));
		assertFalse(((CheckBox) place.findViewById(R.id.check_map_size_4)).isChecked());
		place.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();

		click(a, R.id.action_item_01);
		Diary d = Utils.db.getAllDiary().get(0);
		assertTrue(d.getNote_01().contains("https://museum.example/"));
		assertTrue(d.getNote_01().contains("dQw4w9WgXcQ"));
		// startsWith, because the stored location may carry more after the address line.
		assertTrue(d.getLocation().startsWith("Map Square 5"));
	}
	@Test
	public void tagsAreAdded() {
		TagNAddActivity a = write("Trip", "By train");
		menu(a, R.id.menu_item_06);
		Dialog sheet = ShadowDialog.getLatestDialog();
		((EditText) sheet.findViewById(R.id.dialog_tag_name)).setText("holiday");
		// The tag is first saved into the sheet's list, then its view is clicked to choose it for
		// this diary.
		sheet.findViewById(R.id.dialog_tag_save).performClick();
		TagContainerLayout tags = sheet.findViewById(R.id.tagContainerLayout);
		tags.getTagView(0).performClick();
		sheet.findViewById(R.id.positive).performClick();
		ShadowLooper.idleMainLooper();

		click(a, R.id.action_item_01);
		assertEquals(1, Utils.db.getAllTagPos().size());
		assertEquals("\u2015holiday\u2015", Utils.db.getAllDiary().get(0).getNote_00());
	}
	@Test
	public void draftOfAnEditedDiaryUpdatesThatDiary() {
		click(write("Lunch", "Soup"), R.id.action_item_01);
		Utils.aDiaryArray = Utils.db.getAllDiary();
		Intent intent = new Intent(AppState.reset(), TagNAddActivity.class).putExtra("memo_mode", 1);
		ActivityController<TagNAddActivity> c = Robolectric.buildActivity(TagNAddActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		// In a viewed diary this first click turns on editing rather than saving.
		click(c.get(), R.id.action_item_01);
		firstEdit(c.get().editor).setText("Soup and bread");
		c.pause().stop();

		int mode = c.get().getSharedPreferences("savedState", 0).getInt("mode", 0);
		// 11 is the draft mode of an existing diary; recovering and saving it updates that row, so
		// the count stays at 1.
		assertEquals(11, mode);
		TagNAddActivity a = open(mode, 0);
		assertEquals("Soup and bread", firstEdit(a.editor).getText().toString().trim());
		click(a, R.id.action_item_01);
		ArrayList<Diary> diaries = Utils.db.getAllDiary();
		assertEquals(1, diaries.size());
		assertTrue(diaries.get(0).getNote_01().contains("Soup and bread"));
	}

	@Test
	public void anEmptiedDiaryIsNotSaved() {
		click(write("", "Notes"), R.id.action_item_01);
		TagNAddActivity a = view(0);
		click(a, R.id.action_item_01);
		// With an empty title and only spaces in the body, the save click is refused: the screen
		// stays open and the stored text is unchanged.
		firstEdit(a.editor).setText("  ");
		click(a, R.id.action_item_01);
		assertFalse(a.isFinishing());
		assertTrue(Utils.db.getAllDiary().get(0).getNote_01().contains("Notes"));
	}
}
