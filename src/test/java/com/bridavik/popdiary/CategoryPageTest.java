/*
 * Robolectric tests of the category page, which setUp opens from the drawer on a freshly reset
 * main screen. fillAndSave drives the editor by hand: it builds AddCategory from the intent the
 * main screen started, types a name, picks the first tagged icon and a colour, and taps save. It
 * then hands the editor's result back to the main screen with receiveResult. Results are checked
 * in the database through Utils.db and in the list's adapter, and messages through the latest
 * toast. Category 1 exists from the start, and it is where a deleted category's diaries go.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bridavik.category.AddCategory;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.list.GroupActivity;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.Utils;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryPageTest {
	private POPdiary main;

	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
		main = MainScreen.open().get();
		click(R.id.action_nav);
		// Every click settles the main looper so the drawer and the page change finish before the
		// next lookup.
		click(R.id.nav_category);
	}

	private void click(int id) {
		UiSteps.click(main.findViewById(id));
		MainScreen.settle(main);
	}

	// The first view of that type (an icon: the first one tagged with its drawable's name)
	private static <T extends View> T find(View root, Class<T> type) {
		// The search is depth-first, so the first match in child order wins. An ImageView only
		// matches if it carries a tag, while other types match on type alone.
		if (type.isInstance(root) && (type != ImageView.class || root.getTag() != null)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	// The add/edit screen as the user fills it: a name, the first icon and a colour; then save
	private void fillAndSave(Intent started, String name, int color) {
		ActivityController<AddCategory> controller = Robolectric.buildActivity(AddCategory.class, started).setup();
		AddCategory add = controller.get();
		EditText title = add.findViewById(R.id.add_category_name);
		title.setText(name);
		View root = add.getWindow().getDecorView();
		find(root, ImageView.class).performClick();
		find(root, ColorPickerView.class).setColor(color);
		add.findViewById(R.id.add_category_save).performClick();
		// The two activities are built separately, so the editor's result code and intent are
		// passed to the main screen here, which then handles them as it would a real result.
		shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		MainScreen.settle(main);
	}

	private static ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<>();
		for (Category c : Utils.db.getAllCategoryPos()) names.add(c.getCategoryName());
		return names;
	}

	@Test
	public void categoryAddedReorderedEditedAndDeleted() {
		long diary = SavedDiaries.save(2024, 5, 3, "Trip", "sea", 1, -1);

		click(R.id.action_item_01);
		fillAndSave(shadowOf(main).getNextStartedActivity(), "Travel", Color.rgb(30, 120, 200));
		Category travel = Utils.db.getCategory("Travel");
		// Color.rgb(30, 120, 200) is stored as uppercase hex: 30 = 0x1E, 120 = 0x78 and 200 =
		// 0xC8.
		assertEquals("#1E78C8", travel.getCategoryColor());
		assertEquals("Category added", toast());
		RecyclerView list = main.findViewById(R.id.category_list);
		// Two rows: the first category and Travel.
		assertEquals(2, list.getAdapter().getItemCount());

		// dragged to the top: the order is saved when the row is let go
		CategoryAdapter adapter = (CategoryAdapter) list.getAdapter();
		// onItemMove(1, 0) puts Travel at position 0 in the adapter. Calling onItemClear on the
		// holder now at position 1 stands for releasing the drag.
		adapter.onItemMove(1, 0);
		((CategoryAdapter.CategoryHolder) list.findViewHolderForAdapterPosition(1)).onItemClear();
		assertEquals("Travel", names().get(0));

		// the edit mode from the menu opens the tapped category in the editor
		Utils.db.updateDiaryCategory(diary, travel.getId());
		click(R.id.action_menu);
		click(R.id.menu_item_04);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals("Travel", edit.getStringExtra("title"));
		fillAndSave(edit, "Journeys", Color.rgb(30, 120, 200));
		assertEquals("Journeys", Utils.db.getCategory(travel.getId()).getCategoryName());

		// the delete mode asks, then moves the category's diaries to the first category
		click(R.id.action_menu);
		click(R.id.menu_item_11);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		// In this test the dialog's custom_left button confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_left).performClick();
		MainScreen.settle(main);
		assertNull(Utils.db.getCategory(travel.getId()));
		// The diary that was in Travel now belongs to category 1, and only that one row is left in
		// the list.
		assertEquals(1, Utils.db.getDiaryCategory(diary).getId());
		assertEquals(1, list.getAdapter().getItemCount());
	}

	private static String toast() {
		// The toast uses its own layout, so the text is read from its toast_msg view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	@Test
	public void theEditorSaysWhatIsMissingOrAlreadyThere() {
		// Travel is created first so the last save below runs into an existing name.
		click(R.id.action_item_01);
		fillAndSave(shadowOf(main).getNextStartedActivity(), "Travel", Color.rgb(30, 120, 200));

		click(R.id.action_item_01);
		AddCategory add = Robolectric.buildActivity(AddCategory.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("New category", ((TextView) add.findViewById(R.id.add_category_title)).getText().toString());
		View save = add.findViewById(R.id.add_category_save);
		// Each tap on save below adds one more missing piece, so the toasts show the checks in
		// order: name, picture, colour and then the duplicate name.
		save.performClick();
		assertEquals("Enter a name", toast());
		((EditText) add.findViewById(R.id.add_category_name)).setText("Travel");
		save.performClick();
		assertEquals("Choose a picture", toast());
		View root = add.getWindow().getDecorView();
		find(root, ImageView.class).performClick();
		save.performClick();
		assertEquals("Choose a colour", toast());
		find(root, ColorPickerView.class).setColor(Color.rgb(30, 120, 200));
		save.performClick();
		assertEquals("That category already exists", toast());
		// Still two categories, because the duplicate was refused.
		assertEquals(2, Utils.db.getAllCategory().size());
	}

	@Test
	public void theFirstCategoryIsNotDeleted() {
		click(R.id.action_menu);
		click(R.id.menu_item_11);
		RecyclerView list = main.findViewById(R.id.category_list);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Whatever custom_right does, category 1 must still exist afterwards.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_right).performClick();
		MainScreen.settle(main);
		assertTrue(Utils.db.getCategory(1) != null);
	}

	@Test
	public void theAddButtonComesBackWhenSelectionEnds() {
		SavedDiaries.save(2024, 5, 3, "Trip", "sea", 1, -1);
		RecyclerView categories = main.findViewById(R.id.category_list);
		// Tapping a category row starts GroupActivity, which is then built from the started
		// intent.
		categories.findViewHolderForAdapterPosition(0).itemView.performClick();
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		MainScreen.settle(group);
		View add = group.findViewById(R.id.floating_button);
		assertEquals(View.VISIBLE, add.getVisibility());

		// a long press starts selection and hides the button; back ends it
		((RecyclerView) group.findViewById(R.id.group_list)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
		MainScreen.settle(group);
		assertEquals(View.GONE, add.getVisibility());
		// Back is sent through the OnBackPressedDispatcher, so callbacks registered on it receive
		// it.
		group.getOnBackPressedDispatcher().onBackPressed();
		MainScreen.settle(group);
		assertEquals(View.VISIBLE, add.getVisibility());
	}
}
