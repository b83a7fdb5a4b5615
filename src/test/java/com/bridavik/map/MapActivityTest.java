/*
 * Tests the map screens over diaries whose location strings read name, latitude and longitude
 * joined by U+2015, for example Seoul, 37.5796 and 126.977. MapActivity should show one marker per
 * placed diary from the last year. Touching a marker fills a drag panel with that place's diaries,
 * and tapping one opens it in TagNAddActivity. Choosing all diaries in the menu adds the older
 * places. MapDiaryActivity is reached by tapping a map snapshot in PhotoRecyclerActivity, and
 * shows that single place. Markers and marker rectangles are read through reflection on the map
 * object, because the tests need its private state.
 */
package com.bridavik.map;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.D;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.png;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.settle;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
	}

	/**
	 * Writes the photo with png, then saves a diary whose content has a text segment repeating the
	 * title, an image segment and a map segment. The photograph and location columns are set to
	 * match the content, and the new diary's id is returned.
	 */
	private static long placed(String title, String photo, String place, int color) throws Exception {
		png(PathUtils.DIRECTORY_PHOTO, photo, color);
		Diary d = diary(title, "\u3014txt\u3015" + title + A + "\u3014img\u3015" + photo + D + "1" + A + "\u3014map\u3015" + place + D + D + "0");
		d.setPhotograph_01(photo);
		d.setLocation(place);
		return save(d);
	}

	@Test
	public void oneMarkerPerPlacedDiaryAndAMarkerOpensItsDiary() throws Exception {
		long seoul = placed("Palace", "20241201_s.png", "Seoul\u201537.5796\u2015126.977", Color.RED);
		placed("Museum", "20241201_n.png", "New York\u201540.7794\u2015-73.9632", Color.BLUE);
		// A diary with no place, which should get no marker.
		save(diary("Nowhere", "\u3014txt\u3015no place"));

		MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class)).setup().get();
		settle();
		// thumbnails of the placed photos are made before the map opens
		assertTrue(new File(PathUtils.DIRECTORY_THUMB, "20241201_s.png").exists());

		MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map");
		GoogleMap map = fragment.getMap();
		List<Marker> markers = field(map, "markers");
		// Two markers: the diary without a place is skipped.
		assertEquals(2, markers.size());
		// Marker order is not relied on here, so Seoul's marker is picked by its latitude.
		Marker palace = markers.get(0).getPosition().latitude == 37.5796 ? markers.get(0) : markers.get(1);

		View mapView = ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getView();
		// markerRect gives the marker's rectangle on the map view, and a down and up at its centre
		// acts as a tap on that marker.
		RectF r = (RectF) call(map, "markerRect", palace);
		touch(mapView, r.centerX(), r.centerY());

		// The panel is titled with the place name taken from the location string, and counts the
		// diaries at that place.
		assertEquals("Seoul", ((TextView) activity.findViewById(R.id.drag_title)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.drag_count)).getText().toString());
		settle();
		RecyclerView diaries = activity.findViewById(R.id.drag_recycler);
		assertEquals(1, diaries.getAdapter().getItemCount());
		// the diary's text repeats its title; the title keeps its size, the text after it is smaller
		Spanned note = (Spanned) ((TextView) diaries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.map_note)).getText();
		// "Palace " is 7 characters, so the first RelativeSizeSpan must start at index 7, just
		// after the title and its space.
		assertEquals("Palace ".length(), note.getSpanStart(note.getSpans(0, note.length(), RelativeSizeSpan.class)[0]));

		tap(diaries.findViewHolderForAdapterPosition(0).itemView);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagNAddActivity.class.getName(), opened.getComponent().getClassName());
		// The position extra indexes Utils.aDiaryArray, which must hold the Seoul diary at that
		// index.
		assertEquals(seoul, Utils.aDiaryArray.get(opened.getIntExtra("position", -1)).getID());
	}

	@Test
	public void aMapSnapshotOpensItsDiarysPlaceOnTheMap() throws Exception {
		png(PathUtils.DIRECTORY_PHOTO, "map_20241201.png", Color.GREEN);
		// The map segment holds the location, then the snapshot file name, then "0". mapPath also
		// names the snapshot.
		Diary d = diary("Palace", "\u3014map\u3015Seoul\u201537.5796\u2015126.977" + D + "map_20241201.png" + D + "0");
		d.setMapPath("map_20241201.png");
		d.setLocation("Seoul\u201537.5796\u2015126.977");
		save(d);

		// the profile's map count opens the diaries' map snapshots
		Intent intent = new Intent(context, com.bridavik.photo.PhotoRecyclerActivity.class);
		intent.putExtra("mode", 10);
		intent.putExtra("count", "1");
		com.bridavik.photo.PhotoRecyclerActivity list = Robolectric.buildActivity(com.bridavik.photo.PhotoRecyclerActivity.class, intent).setup().get();
		settle();
		RecyclerView snapshots = list.findViewById(R.id.photo_recycler);
		assertEquals(1, snapshots.getAdapter().getItemCount());
		tap(snapshots.findViewHolderForAdapterPosition(0).itemView);
		Intent opened = shadowOf(list).getNextStartedActivity();
		// Tapping a snapshot opens MapDiaryActivity, not the photo viewer.
		assertEquals(MapDiaryActivity.class.getName(), opened.getComponent().getClassName());

		MapDiaryActivity activity = Robolectric.buildActivity(MapDiaryActivity.class, opened).setup().get();
		settle();
		// The address shows the place name, then the coordinates in parentheses on the next line.
		assertTrue(((TextView) activity.findViewById(R.id.map_address)).getText().toString().startsWith("Seoul\n(37.5796, 126.977)"));
		// The fragment keeps its map in a private field named map, which is read by reflection.
		GoogleMap map = field(activity.getSupportFragmentManager().findFragmentByTag("map"), "map");
		List<Marker> markers = field(map, "markers");
		assertEquals(1, markers.size());
		assertEquals("Seoul", markers.get(0).getTitle());
		// The camera is centred on the diary's latitude, within 1e-6.
		assertEquals(37.5796, map.getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void olderPlacesShowOnlyWhenAllDiariesAreChosen() throws Exception {
		placed("Palace", "20241201_s.png", "Seoul\u201537.5796\u2015126.977", Color.RED);
		// two and three years ago; Paris lies some 90 dp from Seoul on the whole world's map
		for (String place : new String[]{"New York\u201540.7794\u2015-73.9632", "Paris\u201548.8606\u20152.3376"}) {
			// Photos are named from the first five characters of the place, giving "New Y.png" and
			// "Paris.png".
			String photo = place.substring(0, 5) + ".png";
			Diary old = diary("Old trip", "\u3014img\u3015" + photo + D + "1" + A + "\u3014map\u3015" + place + D + D + "0");
			png(PathUtils.DIRECTORY_PHOTO, photo, Color.BLUE);
			// The year is stored as a string, so it is parsed, moved back two years for New York
			// and three for Paris, and written back.
			old.setYear(String.valueOf(Integer.parseInt(old.getYear()) - (place.startsWith("P") ? 3 : 2)));
			old.setPhotograph_01(photo);
			old.setLocation(place);
			save(old);
		}

		MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class)).setup().get();
		settle();
		GoogleMap map = ((MapFragment) activity.getSupportFragmentManager().findFragmentByTag("map")).getMap();
		// the last year, by default
		assertEquals(1, ((List<Marker>) field(map, "markers")).size());

		// The menu opens first. Idling for a second lets it appear before its right tab is tapped.
		tap(activity.findViewById(R.id.action_menu));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(activity.findViewById(R.id.tab_right));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The right tab chooses all diaries, which is saved as mapViewNo 2.
		assertEquals(2, Utils.pref.getInt("mapViewNo", 1));
		List<String> titles = new java.util.ArrayList<>();
		for (Marker marker : (List<Marker>) field(map, "markers")) titles.add(marker.getTitle());
		// With all diaries chosen, the list holds all three places in the order they were saved.
		assertEquals(Arrays.asList("Seoul", "New York", "Paris"), titles);
	}

	/**
	 * Sends a down and then, 50 ms later, an up at the same point, with no meta keys pressed,
	 * which the map view handles as a tap.
	 */
	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Walks up from the runtime class to the first class that declares the named field. At the top
	 * class it stops, and getDeclaredField then throws NoSuchFieldException. The cast to T is
	 * unchecked, so a wrong type fails only where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (type.getSuperclass() != null && !Arrays.asList(type.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/**
	 * Looks only at methods declared on the owner's runtime class that take one Marker. An
	 * inherited method would not be found.
	 */
	private static Object call(Object owner, String name, Marker marker) throws Exception {
		Method m = owner.getClass().getDeclaredMethod(name, Marker.class);
		m.setAccessible(true);
		return m.invoke(owner, marker);
	}
}
