/*
 * Lists the diary entries that have attached files, either all of them or only those in one chosen
 * year and month, with a toggle for reversed order. onCreate runs initDate, findViews, initUI and
 * initFileView in that order. The list is loaded through diaryListArray and reloaded through
 * UpdateFileList whenever the month, the monthly mode or an edited diary changes it. Audio players
 * opened inside list rows are tracked in audioViews so they can be paused, released or removed
 * together. Update flags set by returns from the diary screen are handed back to the caller when
 * this screen closes.
 */
package com.bridavik.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bridavik.dialog.MonthPicker;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.audiorecorder.AudioPlayback;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The toolbar state lives in the selected flags of the ImageViews as well as in the boolean
 * fields, and the list code reads the views.
 */
public class FileListActivity extends BaseActivity {
	private RelativeLayout media_toolbar, dashboard_toolbar;
	private LinearLayout monthly_toolbar;
	private TextView t_title, c_year, c_month;
	private ImageView t_month, t_sortBy, t_jump;
	private PinnedHeaderGroupView fileList;
	private FileListAdapter fileAdapter;
	private MonthPicker mMonthPicker;
	private ErrorView file_empty;
	/**
	 * mYear and mMonth hold a 1-based month, matching Calendar.MONTH + 1 in initDate.
	 */
	private int mYear, mMonth, mode;
	private boolean isMonthly, isReverse, isJump, isUpdateView, isUpdateCategory;

	ArrayList<Diary> diaryArray = new ArrayList<>();
	/**
	 * Every AudioPlayback created in fileItemClick is added here so that the bulk methods near the
	 * end can reach it.
	 */
	public Set<AudioPlayback> audioViews = new HashSet<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.initView(this, R.layout.file_list);

		mode = 0;
		// The starting sort order comes from Utils.isReverseOrder, not from preferences, so
		// toggling it here is not saved.
		isReverse = Utils.isReverseOrder;
		initDate();
		findViews();
		initUI();
		// initFileView must follow initUI, because diaryListArray reads isMonthly and the selected
		// state of t_sortBy, which initUI sets.
		initFileView();
		backPressedCallback();
	}

	private void initDate() {
		GregorianCalendar cal = new GregorianCalendar();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH) + 1;
	}

	private void findViews() {
		media_toolbar = findViewById(R.id.media_toolbar);
		monthly_toolbar = findViewById(R.id.monthly_toolbar);
		dashboard_toolbar = findViewById(R.id.dashboard_toolbar);

		t_title = findViewById(R.id.action_title);
		t_month = findViewById(R.id.action_month);
		t_sortBy = findViewById(R.id.action_sortBy);
		t_jump = findViewById(R.id.action_jump);

		c_year = findViewById(R.id.calendar_year);
		c_month = findViewById(R.id.calendar_month);

		fileList = findViewById(R.id.fileList);
		file_empty = findViewById(R.id.file_empty);
	}

	private void initUI() {
		// Only mode 0 gets the title, the month bar and the saved jump and monthly preferences. In
		// other modes isJump and isMonthly stay false.
		mode = getIntent().getIntExtra("mode", 0);
		if (mode == 0) {
			dashboard_toolbar.setVisibility(View.GONE);

			t_title.setText(getString(R.string.ss_016));

			c_year.setText(String.valueOf(mYear));
			c_month.setText(DateUtils.format5(String.valueOf(mMonth)));

			isJump = Utils.pref.getBoolean("fileListJump", false);
			t_jump.setSelected(isJump);

			isMonthly = Utils.pref.getBoolean("fileListMonthly", false);
			titleYmVisibility();
		}

		t_sortBy.setSelected(isReverse);
		ThemeUtils.buttonColorFilter(this, t_sortBy, t_jump);
	}

	private void titleYmVisibility() {
		t_title.setVisibility(isMonthly? View.GONE : View.VISIBLE);
		monthly_toolbar.setVisibility(isMonthly? View.VISIBLE : View.GONE);
		t_month.setSelected(isMonthly);
	}

	private void initFileView() {
		fileList.setHasFixedSize(true);
		fileList.setLayoutManager(new LinearLayoutManager(this));

		diaryListArray();
		fileAdapter = new FileListAdapter(this, diaryArray, 0, isMonthly);
		fileList.setPinnedHeaderInterface(fileAdapter);
		fileList.setAdapter(fileAdapter);
		emptyVisibleFileList();
	}

	private void emptyVisibleFileList() {
		boolean emptyFlag = fileAdapter.getItemCount() == 0;
		file_empty.setVisibility(emptyFlag? View.VISIBLE : View.GONE);
		fileList.setVisibility(emptyFlag? View.GONE : View.VISIBLE);
	}

	private void diaryListArray() {
		diaryArray = isMonthly
				? Utils.db.getMonthlyDiaryAttachedFiles("\u3014fil\u3015", mYear, mMonth)
				: Utils.db.getAllDiaryAttachedFiles("\u3014fil\u3015");
		// The database result is reversed in place when sorting is toggled on, so every reload
		// keeps the current order.
		if (t_sortBy.isSelected()) Collections.reverse(diaryArray);
	}

	/**
	 * When reason equals 1000, the size of the local copy is shown, or "--MB" if the file is
	 * missing. Any other reason is formatted into the status text.
	 */
	public void onDownloadUpdate(TextView fileSize, TextView filemanager, String fileName, int reason) {
		if (reason == 1000) {
			File file = new File(PathUtils.DIRECTORY_FILE, fileName);
			fileSize.setText(file.exists() ? PathUtils.getAutoFileOrFilesSize(file) : "--MB");
			filemanager.setText(getString(R.string.ss_030));
		} else {
			filemanager.setText(String.format(getString(R.string.ss_028), reason));
		}
	}

	public boolean isJump() {
		return t_jump.isSelected();
	}

	public void jumpDiary(Diary diary) {
		releaseAllAudio();
		// The target diary is passed as a one-item shared list, so position 0 in the intent points
		// at it. Request code 9001 is the one onActivityResult handles.
		Utils.aDiaryArray = new ArrayList<>(Collections.singletonList(diary));
		Intent intent = new Intent(this, TagNAddActivity.class);
		intent.putExtra("memo_mode", 1);
		intent.putExtra("position", 0);
		intent.putExtra("mimeType", "\u3014fil\u3015");
		Utils.callActivityForResult(this, intent, 9001, R.anim.n_fade_in);
	}

	public void fileItemClick(FrameLayout audio_fl, RelativeLayout fileOpener, String fileName, String title) {
		String file = PathUtils.DIRECTORY_FILE + fileName;
		String fileType = PathUtils.getMimeType(file);
		// The MIME type from the file name picks the handler. Images and videos open full screen,
		// audio plays inline, and anything else goes to an external viewer.
		if (fileType.startsWith("image/") || fileType.startsWith("video/")) {
			final ArrayList<String> photoList = new ArrayList<>();
			String fTag = fileType.startsWith("image/") ? "\u3014f&i\u3015" : "\u3014f&v\u3015";
			photoList.add(fTag + fileName);

			Intent intent = new Intent(this, PhotoFullScreenActivity.class);
			intent.putExtra("position", 0);
			intent.putStringArrayListExtra("photoArray", photoList);
			Utils.callActivityForResult(this, intent, 9000, R.anim.n_fade_in);
		} else if (fileType.startsWith("audio/")) {
			// If the row's frame already holds an AudioPlayback, the click is ignored, so a second
			// player is never stacked on the same row.
			int childCount = audio_fl.getChildCount();
			for (int i = childCount - 1; i >= 0; i--) {
				if (audio_fl.getChildAt(i) instanceof AudioPlayback) return;
			}
			AudioPlayback audioPlayback = new AudioPlayback(this);
			audioPlayback.initAudioPlayback(this, fileName, title, 3);
			audioPlayback.autoPlaying();
			// The opener is hidden while the player takes its place in the frame.
			fileOpener.setVisibility(View.GONE);
			audio_fl.addView(audioPlayback);
			audioViews.add(audioPlayback);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Utils.getFileUri(this, new File(file)), fileType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// Without an app that can handle the intent, a toast is shown instead of calling
			// startActivity.
			if (Utils.isAvailable(this, intent, null)) { startActivity(intent); }
			else { Utils.showToast(this, getString(R.string.ss_013)); }
		}
	}

	public void actionItemClick(View view) {
		// Clicks are ignored whenever Utils.clickInterval() returns false.
		if (!Utils.clickInterval()) return;
		switch (view.getId()) {
			case R.id.action_nav:
				backAction();
				break;
			case R.id.action_jump:
				isJump = !isJump;
				Utils.savePrefs("fileListJump", isJump);
				t_jump.setSelected(isJump);
				break;
			case R.id.action_month:
				isMonthly = !isMonthly;
				Utils.savePrefs("fileListMonthly", isMonthly);

				titleYmVisibility();
				releaseAllAudio();
				UpdateFileList();
				break;
			case R.id.action_sortBy:
				isReverse = !isReverse;
				t_sortBy.setSelected(isReverse);
				// Flipping the adapter's data avoids a database query. Because t_sortBy is updated
				// first, a later reload also comes back in the new order.
				reverseData();
				Utils.playLayoutAnimation(this, fileList, 1);
				break;
			case R.id.calendar_ym:
				mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelDateClickListener, setDateClickListener, 3);
				mMonthPicker.show();
				break;
			case R.id.ym_prev:
				// Stepping back from month 1 moves to month 12 of the year before.
				if (mMonth <= 1) { mYear--; mMonth = 12; }
				else mMonth -= 1;
				UpdateListByDate();
				break;
			case R.id.ym_next:
				// Stepping forward from month 12 moves to month 1 of the next year.
				if (mMonth > 11) { mYear++; mMonth = 1; }
				else mMonth += 1;
				UpdateListByDate();
				break;
			default:
				break;
		}
	}

	//Date Set & Select Button Listener
	private final View.OnClickListener cancelDateClickListener = new View.OnClickListener() { public void onClick(View view) { mMonthPicker.dismiss(); } };
	private final View.OnClickListener setDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int year = mMonthPicker.selectedYear;
			// The picker's month is shifted by one to match the 1-based mMonth. The list reloads
			// only when the year or month actually changed.
			int month = mMonthPicker.selectedMonth + 1;

			if (mYear != year || mMonth != month) {
				mYear = year;
				mMonth = month;
				UpdateListByDate();
			}
			mMonthPicker.dismiss();
		}
	};

	private void UpdateListByDate() {
		c_year.setText(String.valueOf(mYear));
		c_month.setText(DateUtils.format5(String.valueOf(mMonth)));
		UpdateFileList();
	}

	/**
	 * Before initFileView has created the adapter, this releases audio and does nothing else.
	 * Afterwards it requeries, swaps the data, animates the list and refreshes the empty view.
	 */
	public void UpdateFileList() {
		releaseAllAudio();
		if (fileAdapter != null) {
			diaryListArray();
			fileAdapter.swapData(diaryArray, isMonthly);
			Utils.playLayoutAnimation(this, fileList, 1);
			emptyVisibleFileList();
		}
	}

	public void reverseData() {
		releaseAllAudio();
		fileAdapter.reverseData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9001 && resultCode == RESULT_OK && data != null) {
			// Both extras default to true when absent, so a result without them triggers a full
			// reload.
			if (data.getBooleanExtra("isUpdateView", true)) {
				isUpdateView = true;
				UpdateFileList();
			} else if (data.getBooleanExtra("isUpdateCategory", true)) {
				isUpdateCategory = true;
			}
		}
		// This runs for every result, whatever the request code.
		Utils.lockState2 = false;
	}

	/**
	 * Only the release method empties the set. Pausing and removing leave the players registered.
	 */
	public void releaseAllAudio() { for (AudioPlayback v : audioViews) { if (v != null) { v.releaseAudio(); } } audioViews.clear(); }
	public void pauseAllAudio() { for (AudioPlayback v : audioViews) { if (v != null) { v.pauseAudio(); } } }
	public void removeAllAudio() { for (AudioPlayback v : audioViews) { if (v != null) { v.removeAudio(); } } }

	@Override
	protected void onResume() { super.onResume(); Utils.onResumeLockState(this); }

	@Override
	protected void onPause() { super.onPause(); pauseAllAudio(); }

	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() { backAction(); }
		});
	}

	/**
	 * Audio is removed and the result is set before finish so the caller receives it.
	 */
	private void backAction() { removeAllAudio(); setIntent(); finish(); }

	/**
	 * The launching intent is reused as result data, and a result is set only when a returned
	 * diary reported a change.
	 */
	private void setIntent() {
		if (isUpdateView || isUpdateCategory) {
			Intent intent = getIntent();
			intent.putExtra("isUpdateView", isUpdateView);
			intent.putExtra("isUpdateCategory", isUpdateCategory);
			setResult(RESULT_OK, intent);
		}
	}
}
