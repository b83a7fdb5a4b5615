/*
 * Runs the lab settings' export and import end to end through the real screens under Robolectric.
 * An export writes a folder under PathUtils.STORAGE_EXPORT. The first test then drops and
 * recreates the database and hands that folder back as the folder picker's result, as a tree URI
 * served by FolderDocuments. Because an export or import dialog finishes later, waitFor polls
 * until the dialog's positive button shows. The other tests check that choosing a category narrows
 * the export count, and that an incomplete folder is refused while the database stays empty.
 */
package com.bridavik.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.MainData;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.settings.LabSettings;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
	private Context context;

	@Before
	public void setUp() {
		// AppState.reset gives the context used later to drop the database and read string
		// resources.
		context = AppState.reset();
		// Registers the provider under the external-storage documents authority, so the tree URIs
		// that FolderDocuments.treeOf builds resolve to it during an import.
		Robolectric.setupContentProvider(FolderDocuments.class, FolderDocuments.AUTHORITY);
		// The app's data folder, as the phone has it (the export zips it when the diaries have no files).
		new File(PathUtils.DIRECTORY_DATABASE).mkdirs();
	}

	/**
	 * Polls at most 200 times at 50 ms each, about 10 s in all, idling the main looper each round
	 * so that callbacks posted to it run. On timeout it returns quietly and the assertion that
	 * follows reports the failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Opens the lab screen the way a user does: it clicks the lab entry on SettingsActivity, then
	 * builds LabSettings from the intent that click started.
	 */
	private ActivityController<LabSettings> openLab() {
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		hub.findViewById(R.id.setting_lab).performClick();
		return Robolectric.buildActivity(LabSettings.class, shadowOf(hub).getNextStartedActivity()).setup();
	}

	/**
	 * Preferences live in the fragment hosted in prefs_content, so the click goes through that
	 * fragment's lookup by key.
	 */
	private static void click(LabSettings lab, String key) {
		((PreferenceFragmentCompat) lab.getSupportFragmentManager().findFragmentById(R.id.prefs_content))
				.findPreference(key).performClick();
	}

	@Test
	public void diariesExportedAndImportedIntoAnEmptyDatabase() throws Exception {
		MainData.firstStart();
		long travel = Utils.db.createCategory(new Category("Travel", "category_16", "#2196F3"));
		MainData.diary(Calendar.getInstance(), "Harbour at dawn", "Boats came in with the tide.", travel);

		LabSettings lab = openLab().get();
		click(lab, "pref_lab_export");
		// The first dialog only confirms. Its OK button replaces it with a summary dialog, which
		// getLatestDialog then returns.
		ShadowDialog.getLatestDialog().findViewById(R.id.export_OK).performClick();
		Dialog summary = ShadowDialog.getLatestDialog();
		assertEquals("1 diaries to export", ((TextView) summary.findViewById(R.id.export_content)).getText().toString());
		assertEquals("Start", ((TextView) summary.findViewById(R.id.positive)).getText().toString());
		summary.findViewById(R.id.positive).performClick();
		// The positive button is hidden while the export runs, so it turning visible again marks
		// the end of the export.
		waitFor(() -> summary.findViewById(R.id.positive).getVisibility() == View.VISIBLE);
		assertEquals("Export complete", ((TextView) summary.findViewById(R.id.export_content)).getText().toString());
		File exports = new File(PathUtils.STORAGE_EXPORT);
		// Only one export has run, so the first subdirectory is the folder it wrote.
		File exported = exports.listFiles(File::isDirectory)[0];

		// A new phone: an empty database, started once.
		context.deleteDatabase("popdiarydb");
		// The helper must be rebuilt after the database file is deleted, or Utils.db would still
		// point at the dropped database.
		Utils.db = DiaryDBHelper.reInstance(context);
		MainData.firstStart();
		// Zero diaries here shows that the import below is what brings the diary back.
		assertEquals(0, Utils.db.fetchDiary("").size());

		LabSettings again = openLab().get();
		click(again, "pref_lab_import");
		ShadowDialog.getLatestDialog().findViewById(R.id.import_saf).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
		// Answers the picker with a tree URI over the exported folder, as a user who picked that
		// folder would.
		shadowOf(again).receiveResult(pick.intent, LabSettings.RESULT_OK, new Intent().setData(FolderDocuments.treeOf(exported)));
		Dialog imported = ShadowDialog.getLatestDialog();
		waitFor(() -> imported.findViewById(R.id.positive).getVisibility() == View.VISIBLE);
		// The vivi_125 template is formatted with 1 and 0, the counts this single-diary import
		// must report.
		assertEquals(String.format(context.getString(R.string.vivi_125), 1, 0),
				((TextView) imported.findViewById(R.id.import_content)).getText().toString());

		ArrayList<Diary> diaries = Utils.db.fetchDiary("");
		assertEquals(1, diaries.size());
		assertEquals("Harbour at dawn", diaries.get(0).getTitle());
		// The category is restored by name along with the diary, although it was created again in
		// a fresh database.
		assertEquals("Travel", Utils.db.getDiaryCategory(diaries.get(0).getID()).getCategoryName());
	}

	@Test
	public void exportOfChosenCategoriesTakesTheirDiariesOnly() {
		MainData.firstStart();
		long travel = Utils.db.createCategory(new Category("Travel", "category_16", "#2196F3"));
		long work = Utils.db.createCategory(new Category("Work", "category_16", "#4CAF50"));
		MainData.diary(Calendar.getInstance(), "Harbour at dawn", "Boats came in with the tide.", travel);
		MainData.diary(Calendar.getInstance(), "Budget", "Numbers for next year.", work);

		LabSettings lab = openLab().get();
		click(lab, "pref_lab_export");
		Dialog export = ShadowDialog.getLatestDialog();
		export.findViewById(R.id.tv_category).performClick();
		Dialog categories = ShadowDialog.getLatestDialog();
		RecyclerView rows = categories.findViewById(R.id.dialog_list);
		// The dialog is never attached to a window, so the list has to be measured and laid out by
		// hand, or it would have no child rows to click.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		rows.layout(0, 0, 720, rows.getMeasuredHeight());
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Rows are matched by shown name, so the click does not depend on the order in which
			// categories are listed.
			if ("Travel".contentEquals(((TextView) row.findViewById(R.id.s_category_name)).getText())) {
				row.performClick();
			}
		}
		categories.findViewById(R.id.positive).performClick();
		export.findViewById(R.id.export_OK).performClick();
		// Two diaries exist, but only Travel was chosen, so the count drops to 1.
		assertEquals("1 diaries to export", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.export_content)).getText().toString());
	}

	@Test
	public void folderWithoutBothExportFilesIsRefused() throws Exception {
		MainData.firstStart();
		// The folder holds a single empty 1.jsn file and nothing else, which is not a complete
		// export.
		File folder = new File(context.getCacheDir(), "pop_1");
		folder.mkdirs();
		new File(folder, "1.jsn").createNewFile();

		LabSettings lab = openLab().get();
		click(lab, "pref_lab_import");
		ShadowDialog.getLatestDialog().findViewById(R.id.import_saf).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(lab).getNextStartedActivityForResult();
		shadowOf(lab).receiveResult(pick.intent, LabSettings.RESULT_OK, new Intent().setData(FolderDocuments.treeOf(folder)));
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.settings_054), ((TextView) refused.findViewById(R.id.import_content)).getText().toString());
		// The refusal shows at once with its button visible, and the final assertion shows nothing
		// was imported.
		assertEquals(View.VISIBLE, refused.findViewById(R.id.positive).getVisibility());
		assertTrue(Utils.db.fetchDiary("").isEmpty());
	}
}
