/*
 * Drives FileListActivity as the drawer's files item starts it, with mode 0 and an empty count,
 * over diaries saved through the SavedDiaries helpers. The first test checks that only diaries
 * with an attached file are listed, each with a nested list of its files. Tapping a file starts
 * ACTION_VIEW through the app's file provider, and the test's viewer activity lets that intent
 * resolve. The second test turns on the jump toggle, which is kept in the preference fileListJump,
 * so that tapping a file opens its diary in TagNAddActivity instead.
 */
package com.bridavik.file;

import static com.bridavik.popdiary.SavedDiaries.keepStorage;
import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.stub;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
	private Context context;

	@Before
	public void setUp() {
		context = AppState.reset();
		keepStorage();
	}

	@Test
	public void attachedFileListedAndOpenedInAViewer() throws Exception {
		stub(PathUtils.DIRECTORY_FILE, "plan.txt");
		// Content is built from bracketed segments: a txt segment holds text and a fil segment
		// names an attached file.
		Diary d = diary("Trip", "\u3014txt\u3015notes" + A + "\u3014fil\u3015plan.txt");
		// The file name is also set as the primary photo, alongside the fil segment in the
		// content.
		d.setPrimaryPhoto("plan.txt");
		save(d);
		// This diary has only a text segment, so it should not appear in the list.
		save(diary("No file", "\u3014txt\u3015just text"));
		// a text viewer on the phone
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// The filter matches the intent tapping a text file sends, with ACTION_VIEW, type
		// text/plain and the default category. Without it, no activity would resolve the intent.
		filter.addDataType("text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(viewer, filter);

		// as the drawer's "files" item starts it
		Intent intent = new Intent(context, FileListActivity.class);
		// The same extras the drawer passes: mode 0 and an empty count.
		intent.putExtra("mode", 0);
		intent.putExtra("count", "");
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();

		RecyclerView diaries = activity.findViewById(R.id.fileList);
		// One row rather than two: the text-only diary is left out.
		assertEquals(1, diaries.getAdapter().getItemCount());
		// Each diary row holds its own RecyclerView of that diary's files.
		RecyclerView files = diaries.getChildAt(0).findViewById(R.id.list_file);
		assertEquals(1, files.getAdapter().getItemCount());
		assertEquals("plan.txt", ((TextView) files.getChildAt(0).findViewById(R.id.file_name)).getText().toString());

		tap(files.getChildAt(0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("text/plain", opened.getType());
		assertEquals("com.bridavik.popdiary.fileprovider", opened.getData().getAuthority());
		// The file is read back through the content resolver using the granted URI, and only its
		// first four bytes, decoded as ASCII, are compared.
		assertEquals("RIFF", new String(readAll(context, opened), "US-ASCII").substring(0, 4));
	}

	@Test
	public void withJumpOnAFileOpensItsDiary() throws Exception {
		stub(PathUtils.DIRECTORY_FILE, "plan.txt");
		Diary d = diary("Trip", "\u3014fil\u3015plan.txt");
		d.setPrimaryPhoto("plan.txt");
		long id = save(d);
		Intent intent = new Intent(context, FileListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("count", "");
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();

		tap(activity.findViewById(R.id.action_jump));
		// Tapping the toggle stores true under fileListJump. The false default in the lookup would
		// make this assertion fail if nothing were saved.
		assertTrue(Utils.pref.getBoolean("fileListJump", false));
		RecyclerView files = ((RecyclerView) activity.findViewById(R.id.fileList)).getChildAt(0).findViewById(R.id.list_file);
		tap(files.getChildAt(0));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagNAddActivity.class.getName(), opened.getComponent().getClassName());
		// The mimeType extra carries the fil segment marker, not a MIME type.
		assertEquals("\u3014fil\u3015", opened.getStringExtra("mimeType"));
		// The position extra indexes Utils.aDiaryArray. The -1 default would throw if the extra
		// were missing.
		assertEquals(id, Utils.aDiaryArray.get(opened.getIntExtra("position", -1)).getID());
	}

	/**
	 * Reads the whole stream the provider opens for the URI, and try-with-resources closes it.
	 */
	private static byte[] readAll(Context context, Intent opened) throws Exception {
		try (java.io.InputStream in = context.getContentResolver().openInputStream(opened.getData())) {
			return in.readAllBytes();
		}
	}
}
