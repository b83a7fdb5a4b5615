/*
 * Checks that opening an attachment missing from the phone downloads it from POPdiary/Data/file on
 * Drive. This happens on mobile data when the SYNCUSEDATA preference allows it. The test seeds
 * Drive, saves a diary naming the file, opens FileListActivity, taps the file's entry and waits
 * for the download.
 */
package com.bridavik.sync;

import static com.bridavik.popdiary.SavedDiaries.A;
import static com.bridavik.popdiary.SavedDiaries.diary;
import static com.bridavik.popdiary.SavedDiaries.save;
import static com.bridavik.popdiary.SavedDiaries.tap;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.file.FileListActivity;
import com.bridavik.popdiary.R;
import com.bridavik.server.ApiServer;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		SyncHost.phone();
		server = SyncHost.drive(tmp.getRoot());
		Utils.savePrefs("ACCOUNT_NAME", SyncHost.ACCOUNT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void missingAttachmentComesFromDriveOverMobileDataWhenAllowed() throws Exception {
		File content = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(content)) {
			out.write("plan".getBytes("US-ASCII"));
		}
		SyncHost.upload(SyncHost.newFolder("file", SyncHost.newFolder("Data", SyncHost.newFolder("POPdiary", null))), "plan.txt", "", content);
		// The body holds a text part and a file part naming plan.txt. SyncHost.phone emptied the
		// local file folder, so the file exists only on Drive.
		Diary d = diary("Trip", "\u3014txt\u3015notes" + A + "\u3014fil\u3015plan.txt");
		d.setPrimaryPhoto("plan.txt");
		save(d);
		Utils.savePrefs("SYNCUSEDATA", true);
		// With SYNCUSEDATA saved as true above, a mobile connection is allowed for the download.
		SyncHost.network(ConnectivityManager.TYPE_MOBILE);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("count", "");
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		RecyclerView diaries = activity.findViewById(R.id.fileList);
		// This is the file list inside the first diary row; its first child is plan.txt's entry.
		RecyclerView files = diaries.getChildAt(0).findViewById(R.id.list_file);
		tap(files.getChildAt(0));

		File downloaded = new File(PathUtils.DIRECTORY_FILE, "plan.txt");
		// "plan" is four ASCII bytes, so a length of 4 means the whole file came down.
		assertTrue(SyncHost.await(() -> downloaded.length() == 4));
	}
}
