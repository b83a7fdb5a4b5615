/*
 * Shows a filtered list of diary entries and lets the user open, reorder, recategorize or delete
 * them. The launching intent supplies a mode number, which picks the database query, and a title
 * and count for the header. A background task loads the list and builds the adapter off the UI
 * thread, then attaches it when done. Long press or the checker button enters a selection mode
 * with its own toolbar. On exit, flags telling whether entries were changed or recategorized go
 * back to the caller as the result intent.
 */
package com.bridavik.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.pinnedheader.PinnedHeaderSearchView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class DashboardActivity extends BaseActivity {
	private int mode, year, month, iconId;
	private String title, count;
	private boolean isReverseDashboard, isUpdateView, isUpdateCategory;
	private ArrayList<Diary> sDiaryArray;
	private ErrorView dashboard_empty;
	private PinnedHeaderSearchView dashboardList;
	private RelativeLayout checked_toolbar;
	private ImageView dashboard_sort, dashboard_checker, checked_all, checked_category;
	private TextView dashboard_title, dashboard_count, checked_title, loading;
	private DashboardAdapter dashboardAdapter;
	private SDialog sDialog;
	public CustomDialog mCustomDialog;
	
	public DashboardActivity() {
		sDiaryArray = new ArrayList<Diary>();
		// Each screen starts from the global sort preference; the sort button later flips only
		// this copy, so the global setting is left as it was.
		isReverseDashboard = Utils.isReverseOrder;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.initView(this, R.layout.dashboard_activity);
		findViews();
		receiveIntent();
		startDashboardAsync();
		backPressedCallback();
	}
	
	private void findViews() {
		checked_toolbar = (RelativeLayout) findViewById(R.id.checked_toolbar);
		dashboard_title = (TextView) findViewById(R.id.dashboard_title);
		dashboard_count = (TextView) findViewById(R.id.dashboard_count);
		dashboard_sort = (ImageView) findViewById(R.id.dashboard_sort);
		dashboard_checker = (ImageView) findViewById(R.id.dashboard_jump);
		checked_title = (TextView) findViewById(R.id.checked_title);
		checked_all = (ImageView) findViewById(R.id.checked_all);
		checked_category = (ImageView) findViewById(R.id.checked_category);
		dashboardList = (PinnedHeaderSearchView) findViewById(R.id.dashboard_list);
		dashboard_empty = (ErrorView) findViewById(R.id.dashboard_empty);
		loading = (TextView) findViewById(R.id.dashboard_loading);
		// The tag action on the shared selection toolbar is hidden, so only category, delete,
		// select-all and close are offered here.
		findViewById(R.id.checked_tag).setVisibility(View.GONE);
	}
	
	private void receiveIntent() {
		Intent intent = getIntent();
		// A missing mode falls to 0, which no query case handles, so the list stays empty. A
		// missing iconId, year or month reads as -1.
		mode = intent.getIntExtra("mode", 0);
		title = intent.getStringExtra("title");
		count = intent.getStringExtra("count");
		iconId = intent.getIntExtra("iconId", -1);
		year = intent.getIntExtra("year", -1);
		month = intent.getIntExtra("month", -1);
	}
	
	/**
	 * Mode 0 keeps the last month and mode 1 the last seven days, both counting today. Entries
	 * from the current and the previous calendar month are loaded, newest first, which covers
	 * both ranges.
	 */
	private ArrayList<Diary> getStatDiaryList(int mode) {
		// The query takes a 1-based month, while Calendar months are 0-based, hence the +1 here
		// and when the cutoff string is built.
		Calendar calendar = Calendar.getInstance();
		ArrayList<Diary> diaryArray = Utils.db.getAllDiary2Month(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		switch (mode) {
		// Example for mode 1: on the 15th, going back six days gives the 9th, so the 9th through
		// the 15th are kept.
		case 0: calendar.add(Calendar.MONTH, -1); calendar.add(Calendar.DATE, 1); break;
		case 1: calendar.add(Calendar.DATE, -6); break;
		}
		// The cutoff is built without zero padding to match the "yyyy-M-d" pattern used for
		// parsing.
		return getRecentlyDiaryList(diaryArray, calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
	}
	
	/**
	 * The input must be ordered newest first: the loop stops at the first entry older than the
	 * cutoff and skips the rest. An entry dated on the cutoff day is kept, because the check is
	 * "cutoff not after entry". An entry whose date fails to parse is skipped and the loop goes
	 * on.
	 */
	private ArrayList<Diary> getRecentlyDiaryList(ArrayList<Diary> diaryArray, String date) {
		ArrayList<Diary> recentlyDairyArray = new ArrayList<Diary>();
		for (Diary sDiary : diaryArray) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.US);
				Date createDate = sdf.parse(Utils.getDateStr(sDiary));
				Date nowDate = sdf.parse(date);
				if (!nowDate.after(createDate))
					recentlyDairyArray.add(sDiary);
				else
					break;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return recentlyDairyArray;
	}
	
	public void startDashboardAsync() {
		new DashboardTask().execute();
	}
	
	/**
	 * onPreExecute shows a blinking loading label. doInBackground runs the query and builds the
	 * adapter. onPostExecute hides the label and attaches the adapter, so the adapter must exist
	 * before setDashboardList runs.
	 */
	public class DashboardTask extends AsyncTaskExecutorService<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			loading.startAnimation(AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.blink));
		}

		@Override
		protected Boolean doInBackground(String param) {
			switch (mode) {
			case 10: sDiaryArray = Utils.db.getAllDiary(); break;
			case 7: sDiaryArray = Utils.db.getAllDiaryTextList(); break;
			case 5: sDiaryArray = Utils.db.getAllDiaryPhotoList(); break;
			case 16: sDiaryArray = Utils.db.getAllDiaryAudioList(); break;
			case 15: sDiaryArray = Utils.db.getAllDiaryLocationList(); break;
			case 6: sDiaryArray = Utils.db.getAllDiaryVideoList(); break;
			case 13:
				// With no iconId the list stays as the empty list made in the constructor, and the
				// empty view is shown.
				if (iconId != -1) sDiaryArray = Utils.db.getAllDiaryByCategory(iconId);
				break;
			case 14:
				// When emotions are disabled, mode 14 filters by category like mode 13.
				if (Utils.isDisableEmotion) {
					if (iconId != -1) sDiaryArray = Utils.db.getAllDiaryByCategory(iconId);
				} else {
					if (iconId != -1) sDiaryArray = Utils.db.getAllDiaryByEmotion(iconId);
				}
				break;
			case 4: sDiaryArray = Utils.db.getAllDiary(year, month); break;
			case 11: sDiaryArray = getStatDiaryList(0); break;
			case 12: sDiaryArray = getStatDiaryList(1); break;
			case 8: sDiaryArray = Utils.db.getStarDiaryList("2"); break;
			case 9: sDiaryArray = Utils.db.getStarDiaryList("1"); break;
			}
			// Reversal comes after loading, so the sort flag applies to whichever query ran.
			if (isReverseDashboard) Collections.reverse(sDiaryArray);
			setDashboardAdapter(mode, iconId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
			setDashboardList();
		}
	}
	
	/**
	 * Uses the title and count received from the intent for the header.
	 */
	public void setDashboardList() {
		setDashboardList(sDiaryArray, title, count, mode, -1);
	}
	
	/**
	 * Attaches the adapter built by the background task, switches between the list and the empty
	 * view, and fills the header. It also tints the count badge and buttons for the current theme.
	 */
	public void setDashboardList(ArrayList<Diary> sDiaryArray, String title, String count, int mode, int position) {
		dashboardList.setHasFixedSize(true);
		dashboardList.setLayoutManager(new LinearLayoutManager(this));
		dashboardList.setPinnedHeaderInterface(dashboardAdapter);
		dashboardList.setAdapter(dashboardAdapter);
		emptyDashboardList();
		Utils.playLayoutAnimation(this, dashboardList, 1);
		
		dashboard_title.setText(title);
		dashboard_count.setText(count);
		dashboard_count.setVisibility(View.VISIBLE);
		dashboard_sort.setSelected(isReverseDashboard);
		dashboard_checker.setImageResource(R.drawable.ic_action_checker_n);
		
		if (ThemeUtils.isLightTheme(this)) {
			dashboard_count.setBackgroundResource(R.drawable.rounded_tint_t90);
			dashboard_count.setTextColor(ContextCompat.getColor(this, ThemeUtils.getThemeColor(this)));
		}
		
		ThemeUtils.buttonColorFilter(this, dashboard_sort, dashboard_checker);
	}
	
	/**
	 * The mode first picks a row view type and the view type then picks a layout. For example,
	 * mode 15 gives view type 2 and dashboard_row3, while any mode not listed gets dashboard_row.
	 * The iconId is passed to the adapter as its position argument.
	 */
	private void setDashboardAdapter(int mode, int position) {
		int viewType = 0, layout;
		switch (mode) {
		case 8:
		case 9:
		case 10:
		case 11:
		case 12: viewType = 1; break;
		case 15: viewType = 2; break;
		case 5:
		case 6:
		case 16: viewType = 3; break;
		default: viewType = 0; break;
		}
		switch (viewType) {
		case 0: layout = R.layout.dashboard_row; break;
		case 1: layout = R.layout.dashboard_row4; break;
		case 2: layout = R.layout.dashboard_row3; break;
		case 3: layout = R.layout.dashboard_row2; break;
		default: layout = R.layout.dashboard_row; break;
		}
		dashboardAdapter = new DashboardAdapter(this, layout, Glide.with(this), sDiaryArray, mode, position);
	}
	
	/**
	 * Reads the field list, so it must run again after any change to its size.
	 */
	private void emptyDashboardList() {
		boolean isEmpty = sDiaryArray.isEmpty();
		dashboard_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		dashboardList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * In selection mode a tap toggles the row; otherwise it opens the entry.
	 */
	public void DashboardItemClick(int position) {
		if (!dashboardAdapter.isCheckList)
			ListItemClick(position);
		else
			setCheckedDashboardItemToggle(position);
	}
	
	public void DashboardItemLongClick(int position) {
		if (!dashboardAdapter.isCheckList) {
			// The first long press shows the selection toolbar, turns on selection mode and
			// selects the pressed row.
			windowVisibleAnimation(checked_toolbar, null);
			checked_all.setSelected(false);
			dashboardAdapter.setCheckList(true);
			setCheckedDashboardItemToggle(position);
		} else
			setCheckedDashboardItemToggle(position);
	}
	
	private void setCheckedDashboardItemToggle(int position) {
		dashboardAdapter.toggleSelection(position);
		int checkedCount = dashboardAdapter.getSelectedCount();
		int totalCount = dashboardAdapter.getItemCount();
		// Keeps the header count and the select-all state in step. For example, with 3 of 3 rows
		// selected the select-all icon shows as selected, and it clears once one row is
		// deselected.
		checked_title.setText(String.format(getString(R.string.todo_043), checkedCount));
		checked_all.setSelected(totalCount == checkedCount);
	}
	
	private void ListItemClick(int position) {
		// The full list goes to the next screen through a static field together with the tapped
		// position. Request code 9001 is the one onActivityResult checks.
		Utils.aDiaryArray = sDiaryArray;
		Intent intent = new Intent(this, TagNAddActivity.class);
		intent.putExtra("memo_mode", 1);
		intent.putExtra("position", position);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}
	
	public void actionItemClick(View view) {
		// Taps that come too quickly after the previous one are ignored.
		if (!Utils.clickInterval()) return;
		// Until the background task has attached the adapter, only the navigation button responds.
		if (view.getId() != R.id.action_nav && dashboardList.getAdapter() == null) return;
		switch (view.getId()) {
		case R.id.action_nav:
			backAction();
			break;
		case R.id.dashboard_jump:
			windowVisibleAnimation(checked_toolbar, null);
			checked_all.setSelected(false);
			checked_title.setText(String.format(getString(R.string.todo_043), 0));
			checked_all.setSelected(false);
			dashboardAdapter.setCheckList(true);
			break;
		case R.id.dashboard_sort:
			isReverseDashboard = !isReverseDashboard;
			dashboard_sort.setSelected(isReverseDashboard);
			// Reverses the list in place and asks the adapter to refresh its sections, without
			// running the query again.
			Collections.reverse(sDiaryArray);
			dashboardAdapter.notifyDataSectionChanged();
			Utils.playLayoutAnimation(this, dashboardList, 1);
			break;
		}
	}
	
	public void checkedOnClick(View view) {
		if (!Utils.clickInterval()) return;
		switch (view.getId()) {
		case R.id.checked_all:
			int checkedCount = dashboardAdapter.getSelectedCount();
			int totalCount = dashboardAdapter.getItemCount();
			// True when not every row is selected. For example, with 2 of 5 selected, true is
			// passed and the icon toggles to selected, while with 5 of 5 false is passed.
			boolean isBypass = totalCount != checkedCount;
			dashboardAdapter.allSelection(isBypass);
			checked_title.setText(String.format(getString(R.string.todo_043), dashboardAdapter.getSelectedCount()));
			checked_all.setSelected(!checked_all.isSelected());
			break;
		case R.id.checked_category:
			// Asks for a category only when at least one row is selected; with none selected it
			// shows a toast.
			if (dashboardAdapter.getSelectedCount() > 0) {
				sDialog = new SDialog(this, getString(R.string.diary_15), getString(R.string.dialog_01),
					getString(R.string.dialog_03), dismissSClickListener, CheckedCategoryClickListener);
				sDialog.show();
			} else
				Utils.showToast(this, getString(R.string.diary_16));
			break;
		case R.id.checked_close: OnCheckedListBackAction(); break;
		case R.id.checked_delete:
			int selectedCount = dashboardAdapter.getSelectedCount();
			// The confirmation dialog states how many entries will be deleted.
			if (selectedCount > 0) {
				String title = getString(R.string.diary_12),
						content = String.format(Locale.US, getString(R.string.diary_13), selectedCount);
				mCustomDialog = new CustomDialog(this, title, content, getString(R.string.dialog_05), getString(R.string.dialog_01), CheckedDeleteClickListener, dismissClickListener);
				mCustomDialog.show();
			} else
				Utils.showToast(this, getString(R.string.diary_17));
			break;
		}
	}
	
	private View.OnClickListener CheckedCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Diary> checkedDiaryArray = new ArrayList<Diary>();
			int checkedCount = dashboardAdapter.getSelectedCount();
			SparseBooleanArray checks = dashboardAdapter.getSelectedIds();
			// Collects the entries whose selection flag is set; keys that are present but hold
			// false are skipped.
			for (int i = 0; i < checks.size(); i++) {
				if(checks.valueAt(i))
					checkedDiaryArray.add(dashboardAdapter.getItem(checks.keyAt(i)));
			}
			boolean bypass = dashboardAdapter.isCheckList;
			// A category position of -1 means nothing was picked in the dialog, so no rows are
			// updated and a toast asks again.
			if (sDialog.getCategoryPosition() != -1) {
				for (Diary sDiary : checkedDiaryArray) {
					Utils.db.updateDiaryCategory(sDiary.getID(), sDialog.getCategoryId());
				}
				// Selection mode ends before any reload so the cleared selection does not refer to
				// positions in the new list.
				if (bypass) OnCheckedListBackAction();
				if (mode == 13 || (mode == 14 && Utils.isDisableEmotion)) UpdateDashboardView();
				// In a category view the list is reloaded so moved entries drop out; the count follows the list size.
				dashboard_count.setText(String.valueOf(sDiaryArray.size()));
				sDialog.dismiss();
				Utils.showToast(DashboardActivity.this, String.format(getString(R.string.category_17), checkedCount));
				// Reported to the caller through the result intent when the screen closes.
				isUpdateCategory = true;
			} else {
				Utils.showToast(DashboardActivity.this, getString(R.string.category_18));
			}
		}
	};
	
	private View.OnClickListener CheckedDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Diary> checkedDiaryArray = new ArrayList<Diary>();
			int checkedCount = dashboardAdapter.getSelectedCount();
			SparseBooleanArray checks = dashboardAdapter.getSelectedIds();
			// Sparse array keys are in ascending order, so walking from the last key removes
			// higher positions first. This keeps the lower positions still to be read pointing at
			// the same rows.
			for (int i = checks.size() - 1; i >=0 ; i--) {
				if(checks.valueAt(i)) {
					Diary sDiary = dashboardAdapter.getItem(checks.keyAt(i));
					checkedDiaryArray.add(sDiary);
					dashboardAdapter.remove(sDiary);
				}
			}
			boolean bypass = dashboardAdapter.isCheckList;
			for (Diary sDiary : checkedDiaryArray) {
				// Attached files are removed before the database row for each entry.
				PathUtils.prefsDeleteFile(sDiary);
				Utils.db.deleteDiary(sDiary);
			}
			if (bypass) OnCheckedListBackAction();
			dashboard_count.setText(String.valueOf(sDiaryArray.size()));
			// Shows the empty view if the deletion emptied the list.
			emptyDashboardList();
			mCustomDialog.dismiss();
			Utils.showToast(DashboardActivity.this, String.format(Locale.US, getString(R.string.diary_23), checkedCount));
			isUpdateView = true;
		}
	};
	
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCustomDialog.dismiss();
		}
	};
	
	private View.OnClickListener dismissSClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sDialog.dismiss();
		}
	};
	
	/**
	 * The first view is faded in and the second faded out; either may be null.
	 */
	private void windowVisibleAnimation(View view1, View view2) {
		crossfadeVisibleAnimation(view1, view2);
		windowVisibleAnimation2(view1, view2);
	}
	
	private void crossfadeVisibleAnimation(View view1, View view2) {
		Animation openAnimation = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
		Animation closeAnimation = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);
		if (view1 != null) {
			view1.setVisibility(View.VISIBLE);
			view1.startAnimation(openAnimation);
			// Each time the selection toolbar opens, its delete and category icons are reset.
			if (view1 == checked_toolbar) {
				((ImageView) findViewById(R.id.checked_delete)).setImageResource(R.drawable.ic_action_deleter);
				checked_category.setImageResource(R.drawable.ic_action_category);
				checked_category.setSelected(false);
			}
		}
		if (view2 != null) {
			view2.setVisibility(View.GONE);
			view2.startAnimation(closeAnimation);
		}
	}
	
	/**
	 * The status bar goes dark for the toolbar, and the theme color comes back when the toolbar is
	 * the view being hidden.
	 */
	private void windowVisibleAnimation2(View view1, View view2) {
		ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
		if (view2 == checked_toolbar)
			ThemeUtils.themeStatusBarColor(this);
	}
	
	public boolean showHideKeyboard(boolean state) {
		// Returns the input method manager's own result, so false means the request was not
		// carried out.
		View view = findViewById(android.R.id.content).getRootView();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (state)
			return inputMethodManager.showSoftInput(view, 0);
		else
			return inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Runs the same mode-to-query mapping as the background task, but on the calling thread. It
	 * also skips the iconId check for modes 13 and 14. The new list is swapped into the existing
	 * adapter, so the adapter must already exist.
	 */
	public void UpdateDashboardView() {
		switch (mode) {
		case 10: sDiaryArray = Utils.db.getAllDiary(); break;
		case 7: sDiaryArray = Utils.db.getAllDiaryTextList(); break;
		case 5: sDiaryArray = Utils.db.getAllDiaryPhotoList(); break;
		case 16: sDiaryArray = Utils.db.getAllDiaryAudioList(); break;
		case 15: sDiaryArray = Utils.db.getAllDiaryLocationList(); break;
		case 6: sDiaryArray = Utils.db.getAllDiaryVideoList(); break;
		case 13: sDiaryArray = Utils.db.getAllDiaryByCategory(iconId); break;
		case 14: sDiaryArray = Utils.isDisableEmotion ? Utils.db.getAllDiaryByCategory(iconId) : Utils.db.getAllDiaryByEmotion(iconId); break;
		case 4: sDiaryArray = Utils.db.getAllDiary(year, month); break;
		case 11: sDiaryArray = getStatDiaryList(0); break;
		case 12: sDiaryArray = getStatDiaryList(1); break;
		case 8: sDiaryArray = Utils.db.getStarDiaryList("2"); break;
		case 9: sDiaryArray = Utils.db.getStarDiaryList("1"); break;
		}
		if (isReverseDashboard) Collections.reverse(sDiaryArray);
		dashboardAdapter.swapData(sDiaryArray);
		emptyDashboardList();
		dashboard_count.setText(String.valueOf(sDiaryArray.size()));
	}
	
	/**
	 * Does nothing outside selection mode. Otherwise it clears the selection before hiding the
	 * toolbar.
	 */
	public void OnCheckedListBackAction() {
		if (dashboardAdapter.isCheckList) {
			dashboardAdapter.setCheckList(false);
			dashboardAdapter.initSelection();
			windowVisibleAnimation(null, checked_toolbar);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 9001 && resultCode == Activity.RESULT_OK && intent != null) {
			// A result without this extra counts as true, so it triggers a reload.
			if (intent.getBooleanExtra("isUpdateView", true)) {
				isUpdateView = true;
				UpdateDashboardView();
			} else if (intent.getBooleanExtra("isUpdateCategory", true)) {
				isUpdateCategory = true;
			}
		}
		// Reset after every result, whatever the request code.
		Utils.lockState2 = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}
	
	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}
	
	public void backAction() {
		// A null adapter means loading has not finished; back then closes the screen directly. In
		// selection mode, back only leaves that mode.
		if (dashboardAdapter != null && dashboardAdapter.isCheckList)
			OnCheckedListBackAction();
		else {
			setIntent();
			finish();
		}
	}
	
	/**
	 * Returns the launching intent itself with both change flags added, so the caller can decide
	 * whether to refresh.
	 */
	private void setIntent() {
		Intent intent = getIntent();
		intent.putExtra("isUpdateView", isUpdateView);
		intent.putExtra("isUpdateCategory", isUpdateCategory);
		setResult(Activity.RESULT_OK, intent);
	}
	
}
