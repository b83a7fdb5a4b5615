/*
 * Walks the drawer through every page and checks, after each switch, the page number in
 * Utils.currentView and which page layout is visible. Each step opens the drawer, taps an item and
 * lets the animations finish before asserting.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.bridavik.utils.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {
	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
	}

	/**
	 * Settles after opening the drawer as well as after the tap, so the item is tapped only once
	 * the drawer slide has ended.
	 */
	private static void open(POPdiary main, int item) {
		UiSteps.click(main.findViewById(R.id.action_nav));
		MainScreen.settle(main);
		UiSteps.click(main.findViewById(item));
		MainScreen.settle(main);
	}

	@Test
	public void drawerItemsSwitchThePages() {
		POPdiary main = MainScreen.open().get();
		// A fresh start shows the list page, numbered 103; the numbers asserted below pair 101
		// with category, 102 with calendar, 104 with profile and 105 with music.
		assertEquals(103, Utils.currentView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.list_view).getVisibility());

		open(main, R.id.nav_category);
		assertEquals(101, Utils.currentView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.category_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.list_view).getVisibility());

		open(main, R.id.nav_calendar);
		assertEquals(102, Utils.currentView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.calendar_view).getVisibility());

		open(main, R.id.nav_profile);
		assertEquals(104, Utils.currentView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.profile_view).getVisibility());
		// the profile page has its own toolbar: it is drawn above the main toolbar and the pages left visible under it
		ViewGroup screen = main.findViewById(R.id.activity_main);
		assertTrue(screen.indexOfChild(main.findViewById(R.id.profile_view)) > screen.indexOfChild(main.findViewById(R.id.main_layout)));

		open(main, R.id.nav_bgm_icon);
		assertEquals(105, Utils.currentView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.musicPlay_view).getVisibility());

		// on the music page the toolbar's first button goes back to the page it came from
		UiSteps.click(main.findViewById(R.id.action_nav));
		MainScreen.settle(main);
		assertEquals(104, Utils.currentView);

		open(main, R.id.nav_list);
		assertEquals(103, Utils.currentView);
		assertEquals(View.VISIBLE, main.findViewById(R.id.list_view).getVisibility());
	}
}
