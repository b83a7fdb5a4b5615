/*
 * Robolectric tests of the tag screens: making a tag with a picked colour, tagging a diary from
 * its category list, filtering diaries by one or several tags, deleting from a filtered list and
 * renaming a tag. Each test begins from setUp, which resets the app and saves two untagged diaries
 * in a Travel category. The helper tag writes a tag row straight to the database and attaches it
 * to the given diaries, so the later tests skip the add screen. Screens are built with
 * Robolectric, and results between them are handed over by hand.
 */
package com.bridavik.tag;

import static com.bridavik.popdiary.UiSteps.click;
import static com.bridavik.popdiary.UiSteps.drawer;
import static com.bridavik.popdiary.UiSteps.next;
import static com.bridavik.popdiary.UiSteps.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.tagview.TagContainerLayout;
import com.bridavik.list.GroupActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Tag;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GroupTagActivityTest {
	/**
	 * Row id of the Travel category from setUp; every diary saved here belongs to it, and it is
	 * passed as the int categoryId extra when the group list is opened.
	 */
	private long travel;

	@Before
	public void setUp() {
		// Called first, so the emotion, category and diaries created below make up the state each
		// test starts from.
		AppState.reset();
		// the main screen seeds the emotions; a diary without one shows the first
		SavedDiaries.emotion("ic_emoji_01", "Happy", "ic_emoji_11c");
		travel = Utils.db.createCategory(new Category("Travel", "ic_category_01", "#FF9800"));
		// Two diaries in Travel with no tag; the first test tags only one of them, so the tag's
		// list ends with 1 of these 2.
		SavedDiaries.save(2024, 5, 3, "Harbour", "", travel, -1);
		SavedDiaries.save(2024, 5, 4, "Mountains", "", travel, -1);
	}

	/**
	 * Counts the items held by the list's adapter, not the rows laid out on screen.
	 */
	private static int listed(Activity screen, int listId) {
		return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
	}

	@Test
	public void tagCreatedWithColourAssignedAndItsDiariesListed() {
		POPdiary main = openMain();
		drawer(main, R.id.nav_tag);
		GroupTagActivity tags = next(main, GroupTagActivity.class);
		// No tag exists yet, so the empty placeholder shows.
		assertEquals(View.VISIBLE, tags.findViewById(R.id.group_empty).getVisibility());

		click(tags.findViewById(R.id.group_add));
		// Robolectric records the add screen's intent without starting it, so the activity is
		// built from that intent and its result is passed back later with receiveResult.
		Intent addIntent = shadowOf(tags).getNextStartedActivity();
		TagAddActivity add = Robolectric.buildActivity(TagAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.tag_name)).setText("sea");
		// The first view of the colour container opens the colour dialog, which getLatestDialog
		// then returns.
		click(((TagContainerLayout) add.findViewById(R.id.tagColorView)).getTagView(0));
		Dialog colours = ShadowDialog.getLatestDialog();
		click(((TableRow) colours.findViewById(R.id.tagColor_table)).getChildAt(4));
		click(colours.findViewById(R.id.positive));
		click(add.findViewById(R.id.tag_action_save));
		// The colour is stored as six hex digits without a leading '#', from the table cell
		// clicked above.
		assertEquals("2196F3", Utils.db.getTagByName("sea").getColor());
		click(add.findViewById(R.id.tag_action_floating));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Delivers the add screen's OK result to the tag screen, as the system would when the add
		// screen finishes.
		shadowOf(tags).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());

		// assigned to one diary from its category's list (POPdiary.startGroupList)
		Intent groupIntent = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class);
		groupIntent.putExtra("mode", 0);
		groupIntent.putExtra("categoryId", (int) travel);
		GroupActivity group = Robolectric.buildActivity(GroupActivity.class, groupIntent).setup().get();
		// Lets work queued on the main thread run, so the list's rows exist before they are
		// clicked.
		ShadowLooper.idleMainLooper();
		// The toolbar action and the tap on row 0 choose one diary; checked_tag then opens the
		// chooser, where tag view 0, the only tag, is ticked and confirmed.
		click(group.findViewById(R.id.action_item_01));
		RecyclerView list = group.findViewById(R.id.group_list);
		click(list.findViewHolderForAdapterPosition(0).itemView);
		click(group.findViewById(R.id.checked_tag));
		Dialog choose = ShadowDialog.getLatestDialog();
		click(((TagContainerLayout) choose.findViewById(R.id.tagContainerLayout)).getTagView(0));
		click(choose.findViewById(R.id.positive));

		// The same tag screen, not rebuilt, now shows the new tag; selecting it lists 1 of the 2
		// Travel diaries.
		TagContainerLayout shown = tags.findViewById(R.id.tag_container);
		assertEquals("sea", shown.getTagView(0).getText());
		click(shown.getTagView(0));
		assertEquals(1, listed(tags, R.id.groupList));
	}

	/**
	 * Colour is given as hex without '#'. Each listed diary receives a one-name list, so a diary
	 * given two tags gets two separate calls.
	 */
	private static void tag(String name, String color, int position, long... diaries) {
		Tag tag = new Tag();
		tag.setName(name);
		tag.setColor(color);
		tag.setPosition(position);
		Utils.db.CreateTag(tag);
		ArrayList<String> names = new ArrayList<>();
		names.add(name);
		for (long id : diaries) HtmlUtils.updateDiaryTags(Utils.db.getDiary(id), names);
	}

	private static GroupTagActivity openTags() {
		return Robolectric.buildActivity(GroupTagActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupTagActivity.class)).setup().get();
	}

	/**
	 * Beach carries sea and sun, Ferry only sea. With both tags selected, AND lists just Beach
	 * (1); switching to OR lists both (2) and stores tagOperator as true.
	 */
	@Test
	public void selectedTagsMatchAllOrAny() throws Exception {
		long both = SavedDiaries.save(2024, 6, 1, "Beach", "", travel, -1);
		// Ferry's content names ferry.png, and png writes that file into the photo folder, so its
		// survival after the delete can be checked.
		long seaOnly = SavedDiaries.save(2024, 6, 2, "Ferry", "\u3014img\u3015ferry.png" + SavedDiaries.D + "1", travel, -1);
		File photo = SavedDiaries.png(PathUtils.DIRECTORY_PHOTO, "ferry.png", Color.BLUE);
		tag("sea", "2196F3", 0, both, seaOnly);
		tag("sun", "FFC107", 1, both);

		GroupTagActivity tags = openTags();
		TagContainerLayout shown = tags.findViewById(R.id.tag_container);
		click(shown.getTagView(0));
		click(shown.getTagView(1));
		assertEquals("AND", ((TextView) tags.findViewById(R.id.tag_andOr)).getText().toString());
		assertEquals(1, listed(tags, R.id.groupList));

		click(tags.findViewById(R.id.tag_andOr_frame));
		assertEquals(2, listed(tags, R.id.groupList));
		assertTrue(Utils.pref.getBoolean("tagOperator", false));

		// deleted here with "delete attachments" off, a diary keeps its photo
		RecyclerView list = tags.findViewById(R.id.groupList);
		// A long press starts selection with row 0, and a tap adds row 1, so both diaries are
		// deleted at once.
		list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
		click(list.findViewHolderForAdapterPosition(1).itemView);
		click(tags.findViewById(R.id.checked_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.custom_left));
		assertEquals(0, listed(tags, R.id.groupList));
		// The list is empty, yet the photo of a deleted diary is still on disk.
		assertTrue(photo.exists());
	}

	@Test
	public void renamedTagFollowsItsDiariesAndTakesNoOtherTagsName() {
		long beach = SavedDiaries.save(2024, 6, 1, "Beach", "", travel, -1);
		tag("sea", "2196F3", 0, beach);
		// sun gets no diaries; it exists only as the name the rename below must not take.
		tag("sun", "FFC107", 1);

		TagAddActivity add = Robolectric.buildActivity(TagAddActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TagAddActivity.class)).setup().get();
		TagContainerLayout shown = add.findViewById(R.id.tagContainerLayout);
		// Tapping an existing tag loads it into the name field for editing.
		click(shown.getTagView(0));
		EditText name = add.findViewById(R.id.tag_name);
		assertEquals("sea", name.getText().toString());

		// Spaces around another tag's name must not slip past the duplicate check: after saving,
		// sea keeps its name and there are still two tags.
		name.setText(" sun ");
		click(add.findViewById(R.id.tag_action_save));
		assertEquals("sea", Utils.db.getTagByName("sea").getName());
		assertEquals(2, Utils.db.getAllTagPos().size());

		click(shown.getTagView(0));
		name.setText("ocean");
		click(add.findViewById(R.id.tag_action_save));
		// The rename keeps the colour, and the diary moves with it: Beach is found under ocean and
		// nothing is left under sea.
		assertEquals("2196F3", Utils.db.getTagByName("ocean").getColor());
		ArrayList<String> ocean = new ArrayList<>();
		ocean.add("ocean");
		assertEquals(beach, Utils.db.fetchAllDiaryByTags(ocean, " AND ").get(0).getID());
		ArrayList<String> sea = new ArrayList<>();
		sea.add("sea");
		assertEquals(0, Utils.db.fetchAllDiaryByTags(sea, " AND ").size());
	}
}
