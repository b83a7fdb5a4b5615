package com.bridavik.popdiary;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.bumptech.glide.Glide;
import com.bridavik.calendar.list.CalendarListAdapter;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.dialog.STagDialog;
import com.bridavik.diary.TagNAddActivity;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.list.DiaryAdapter;
import com.bridavik.list.GridAdapter;
import com.bridavik.list.pinnedheader.PinnedHeaderGridView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.profile.ProfileAvatarFragment;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.SyncActivity;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Main screen that hosts the diary list and grid, the music playlist and the category list.
 * Per-screen branches key off Utils.currentView: 103 is the diary list and 105 the playlist.
 */
public class POPdiary extends SyncActivity implements
        MediaController.MediaPlayerControl,
        MusicPlaylistAdapter.OnStartDragListener,
        CategoryAdapter.OnStartDragListener,
        CalendarView.OnCalendarSelectListener {

    private int mYear, mMonth;
    private boolean isMonthly;

    private STagDialog sTagDialog;
    private SDialog sDialog;

    /* FRAGMENT */
    private SparseArray<Fragment> pFrags = new SparseArray<>();

    /* DIARY LIST */
    public boolean isSplitMode = false;
    /**
     * Starts from the global order setting. updateReverseOrder re-reads it, so this copy is only
     * current after that call.
     */
    private boolean isReverseList = Utils.isReverseOrder;
    private boolean isGridMode = false; // 그리드뷰 모드
    /**
     * Set when a setting changes the list content. The first view rebuilt afterwards clears it and
     * sets isNeedUpdateChildList, so the other view is rebuilt when the user next switches to it.
     */
    private boolean isNeedUpdateList = false;
    private boolean isNeedUpdateChildList = false;
    private ArrayList<Diary> diaryArray = new ArrayList<>();
    private ArrayList<Integer> multipleCategoryIDs = new ArrayList<>();
    private RelativeLayout list_date_header;
    private TextView list_date, list_count;
    private RelativeLayout list_ym_view;
    private TextView list_currentMonth, list_page_month, list_page_total;
    private ErrorView list_empty;
    private View list_view;
    private ImageView checked_all;
    private RelativeLayout checked_toolbar;
    private TextView checked_title;
    private ImageView action_item_01;
    private ImageView action_item_02;
    private TextView category_count;
    private PinnedHeaderListView diaryList;
    private DiaryAdapter diaryAdapter;
    private PinnedHeaderGridView gridView;
    private GridAdapter gridAdapter;
    private CalendarListAdapter calendarListAdapter;

    /* PLAYLIST */
    private MusicPlaylistAdapter musicAdapter;

    /* FLOTING ACTION BAR */
    private ImageView floating_btn;

    /**
     * 체크된 메모리스트 액션바 토글
     */
    public void checkedOnClick(View view) {
        // Taps that come too soon after the previous one are dropped.
        if (!Utils.clickInterval()) return;

        // Stays 0 unless the diary list is showing, so the delete and category actions fall
        // through to their "nothing selected" toast on other screens.
        int count = 0;
        switch (view.getId()) {
            case R.id.checked_all: // 체크박스 전체 체크
                switch (Utils.currentView) {

                    case 103:

                        if (isGridMode) {
                            int total = gridAdapter.getSelectedCount();
                            // True unless every item is already selected, so the button selects
                            // all and a second press clears all.
                            boolean isAll = gridAdapter.getItemCount() != total;

                            gridAdapter.allSelection(isAll);
                            checked_title.setText(String.format(getString(R.string.todo_043), gridAdapter.getSelectedCount()));
                        } else {
                            int total = diaryAdapter.getSelectedCount();
                            boolean isAll = diaryAdapter.getItemCount() != total;

                            diaryAdapter.allSelection(isAll);
                            checked_title.setText(String.format(getString(R.string.todo_043), diaryAdapter.getSelectedCount()));
                        }

                        // Flips the checkbox itself rather than reading the selection count.
                        checked_all.setSelected(!checked_all.isSelected());

                        break;

                    case 105:

                        int total = musicAdapter.getSelectedCount();
                        // Music works the other way round: if all songs are selected it clears the
                        // selection, otherwise it selects them all.
                        if (musicAdapter.getItemCount() == total) {
                            view.setSelected(false);
                            musicAdapter.initSelection();
                            checked_title.setText(String.format(getString(R.string.title_63), 0));
                        } else {
                            view.setSelected(true);
                            musicAdapter.allSelection(true);
                            checked_title.setText(String.format(getString(R.string.title_63), musicAdapter.getSelectedCount()));
                        }

                        break;
                }

                break;

            case R.id.checked_delete: // 체크된 아이템 삭제

                if (Utils.currentView == 105) {
                    int count2 = musicAdapter.getSelectedCount();
                    if (count2 > 0) {
                        mCustomDialog = new CustomDialog(POPdiary.this, getString(R.string.music_033), getString(R.string.music_032),
                                getString(R.string.dialog_18), getString(R.string.dialog_01), SongSelectedDeleteClickListener, dismissClickListener);
                        // Any way of closing this dialog clears the song selection, whether the
                        // user confirms, cancels or dismisses it.
                        mCustomDialog.setOnDismissListener(dialogInterface -> SongUnSelection());
                        mCustomDialog.show();
                    } else {
                        Utils.showToast(this, getString(R.string.memo_110));
                    }
                    // Playlist deletion is handled fully above. Returning keeps it from also
                    // reaching the diary count below.
                    return;
                }

                if (Utils.currentView == 103) {
                    if (isGridMode) {
                        count = gridAdapter.getSelectedCount();
                    } else {
                        count = diaryAdapter.getSelectedCount();
                    }
                }

                if (count > 0) {
                    mCustomDialog = new CustomDialog(POPdiary.this, getString(R.string.diary_12), String.format(Locale.US, getString(R.string.diary_13), count), getString(R.string.dialog_05), getString(R.string.dialog_01), CheckedDeleteClickListener, dismissClickListener);
                    mCustomDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_17));
                }

                break;

            case R.id.checked_category: // 체크한 아이템 카테고리변경

                if (Utils.currentView == 103) {
                    if (isGridMode) {
                        count = gridAdapter.getSelectedCount();
                    } else {
                        count = diaryAdapter.getSelectedCount();
                    }
                }

                if (count > 0) {
                    sDialog = new SDialog(this, getString(R.string.diary_15),
                            getString(R.string.dialog_01), getString(R.string.dialog_03),
                            dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else {
                    Utils.showToast(this, getString(R.string.diary_16));
                }

                break;

            case R.id.checked_tag: // 체크한 아이템 태그
                if (Utils.currentView == 103) {
                    if (isGridMode) {
                        count = gridAdapter.getSelectedCount();
                    } else {
                        count = diaryAdapter.getSelectedCount();
                    }
                }

                // Unlike delete and category, an empty selection here gives no toast.
                if (count > 0) {
                    sTagDialog = new STagDialog(this, dismissSTagClickListener, checkedSTagClickListener);
                    sTagDialog.show();
                }

                break;

            case R.id.checked_close: // close
                if (Utils.currentView == 105) {
                    SongUnSelection();
                } else {
                    unSelection();
                }

                break;
        }
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * Floating dialog listener Start
     */
    private View.OnClickListener dismissClickListener = view -> {
        // Reverses the top-menu animation if the menu was open when the dialog came up.
        if (menuOpen) {
            alphaUpTopAnimation();
        }
        mCustomDialog.dismiss();
    };

    private View.OnClickListener dismissSTagClickListener = view -> sTagDialog.dismiss();

    private View.OnClickListener dismissSClickListener = view -> sDialog.dismiss();

    /**
     * -------------------------------------------------------------------------------------------------
     * DIARY LIST
     */

    private void initDiaryList(int year, int month) {
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);

        multipleCategoryIDs = initMultipleCategoryIDs();
        // Fills diaryArray before the adapters are built. Both adapters receive this same list.
        diaryListArray(year, month);

        // The reversal is done in place before the adapter is made, so positions passed to item
        // clicks index the reversed order.
        if (isReverseList) {
            Collections.reverse(diaryArray);
        }

        // Defaults to the list view. Any other stored value builds neither adapter.
        switch (Utils.pref.getString("selectedMonthly", "listView")) {

            case "listView":
                isGridMode = false;
                diaryAdapter = new DiaryAdapter(this, Glide.with(this), diaryArray);
                diaryList.setPinnedHeaderInterface(diaryAdapter);
                SetDiaryList();
                break;

            case "gridView":
                isGridMode = true;
                gridAdapter = new GridAdapter(this, Glide.with(getApplicationContext()), diaryArray);
                gridView.setPinnedHeaderInterface(gridAdapter);
                SetGridView();
                break;
        }

        if (isMonthly) {
            list_ym_view.setVisibility(View.VISIBLE);
            list_date_header.setVisibility(View.GONE);
            list_currentMonth.setText(DateUtils.format(year, month));
            diaryCount(year, month);

        } else {
            list_ym_view.setVisibility(View.GONE);
            list_date_header.setVisibility(View.VISIBLE);
        }
        listScrollFlags();
    }

    private void diaryListArray(int year, int month) {
        // An empty category list means no category filter. Monthly mode also limits the rows to
        // the given year and month.
        if (multipleCategoryIDs.isEmpty()) {

            if (isMonthly) {
                diaryArray = Utils.db.getAllDiary(year, month);
            } else {
                diaryArray = Utils.db.getAllDiary();
            }

        } else {

            if (isMonthly) {
                diaryArray = Utils.db.getAllDiary(year, month, multipleCategoryIDs);
            } else {
                diaryArray = Utils.db.getAllDiary(multipleCategoryIDs);
            }
        }
    }

    public void SetDiaryList() {
        diaryList.setHasFixedSize(true);
        diaryList.setLayoutManager(new LinearLayoutManager(this));
        diaryList.setAdapter(diaryAdapter);

        emptyDiaryList();
    }

    private void emptyDiaryList() {
        // Only one of the two views is ever visible, and the inactive one is always GONE. When the
        // list is empty the error view replaces both.
        boolean isEmpty = diaryArray.isEmpty();

        list_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (isGridMode) {
            gridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            diaryList.setVisibility(View.GONE);
        } else {
            diaryList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        diaryListTint();
    }

    private void diaryListTint() {
        int color = isGridMode ? R.color.alice_blue : R.color.white_background;
        findViewById(R.id.list_appbar).setBackgroundColor(color(color));
        list_view.setBackgroundColor(color(color));
    }

    public void UpdateListTimeLineHeader(String year, String month, int count) {
        // The year and month arrive as strings. Non-numeric text throws NumberFormatException.
        list_date.setText(DateUtils.format(Integer.parseInt(year), Integer.parseInt(month)));
        list_count.setText(String.valueOf(count));
    }

    private void UpdateListByDate() {

        UpdateListView();

        Utils.playLayoutAnimation(this, isGridMode ? gridView : diaryList, 1);

        if (isMonthly) {
            String date = DateUtils.format(mYear, mMonth);
            list_currentMonth.setText(date);
        }
    }

    private void needUpdateDiaryList() {
        // Rebuilds when no adapter exists yet or a pending flag is set. Otherwise the existing
        // adapter is kept and only visibility is refreshed.
        if (diaryAdapter == null || isNeedUpdateList || isNeedUpdateChildList) {
            diaryListArray(mYear, mMonth);
            if (isReverseList) Collections.reverse(diaryArray);
            diaryAdapter = new DiaryAdapter(this, Glide.with(this), diaryArray);
            diaryList.setPinnedHeaderInterface(diaryAdapter);
            SetDiaryList();

            // Hands the update over: this view is now current, and the grid still needs one
            // rebuild. The second rebuild clears the child flag.
            if (isNeedUpdateList) {
                isNeedUpdateList = false;
                isNeedUpdateChildList = true;
            } else if (isNeedUpdateChildList) {
                isNeedUpdateChildList = false;
            }
        } else {
            emptyDiaryList();
        }
    }

    private void needUpdateGridView() {
        if (gridAdapter == null || isNeedUpdateList || isNeedUpdateChildList) {
            diaryListArray(mYear, mMonth);
            if (isReverseList) Collections.reverse(diaryArray);
            gridAdapter = new GridAdapter(this, Glide.with(getApplicationContext()), diaryArray);
            gridView.setPinnedHeaderInterface(gridAdapter);
            SetGridView();

            // Same hand-over as the list: the grid clears the main flag and leaves one rebuild
            // owed to the list.
            if (isNeedUpdateList) {
                isNeedUpdateList = false;
                isNeedUpdateChildList = true;
            } else if (isNeedUpdateChildList) {
                isNeedUpdateChildList = false;
            }
        } else {
            emptyDiaryList();
        }
    }

    public void listScrollFlags() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)
                ((CollapsingToolbarLayout) findViewById(R.id.list_toolbar)).getLayoutParams();
        // In monthly mode the toolbar scrolls away, comes back on any upward scroll and snaps
        // fully open or shut. In timeline mode it stays fixed.
        int param = isMonthly
                ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                : AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL;
        params.setScrollFlags(param);
    }

    private ArrayList<Integer> initMultipleCategoryIDs() {
        ArrayList<Integer> multipleCategoryIDs = new ArrayList<>();
        String categoryIDs = Utils.pref.getString("ListFolderIDs", "");

        if (!TextUtils.isEmpty(categoryIDs)) {
            String[] CategoryIDs = categoryIDs.split("\u2015");
            for (String id : CategoryIDs) {
                // A piece that is not a number throws NumberFormatException.
                int _id = Integer.parseInt(id);
                // IDs whose category no longer exists are dropped, so a deleted category silently
                // leaves the filter.
                if (Utils.db.getCategory(_id) != null) {
                    multipleCategoryIDs.add(_id);
                }
            }
        }

        return multipleCategoryIDs;
    }

    private void saveMultipleCategoryIDs(ArrayList<Integer> multiID) {
        StringBuilder res = new StringBuilder();
        int i = 0;
        for (int n : multiID) {
            // The separator goes only between entries, which matches the split in
            // initMultipleCategoryIDs. An empty list saves "".
            if (i > 0) res.append("\u2015");
            res.append(n);
            i++;
        }

        Utils.savePrefs("ListFolderIDs", res.toString());
    }

    private void selectedCategoryCount() {
        if (!multipleCategoryIDs.isEmpty()) {
            action_item_01.setSelected(true);
            category_count.setText(String.valueOf(multipleCategoryIDs.size()));
            category_count.setVisibility(View.VISIBLE);
        } else {
            action_item_01.setSelected(false);
            category_count.setVisibility(View.GONE);
        }
    }

    public void updateDarkPhoto() {
        ThemeUtils.setDarkPhoto(this);

        if (diaryAdapter != null) diaryAdapter.darkPhotoChanged();
        if (gridAdapter != null) gridAdapter.darkPhotoChanged();

        if (isSplitMode) {
            if (calendarListAdapter != null) calendarListAdapter.notifyDataSetChanged();
        }

        // Key 0 holds the profile avatar fragment. It is updated only while attached.
        final ProfileAvatarFragment avatarFragment = (ProfileAvatarFragment) pFrags.get(0);
        if (avatarFragment != null && avatarFragment.isAdded()) {
            avatarFragment.ProfileTodayDarkPhotoChange();
        }
    }

    public void updateUrl() {
        if (diaryAdapter != null) diaryAdapter.urlChanged();
        if (gridAdapter != null) gridAdapter.urlChanged();

        if (isSplitMode) {
            if (calendarListAdapter != null) calendarListAdapter.notifyDataSetChanged();
        }
    }

    // 메모리스트 타입 변경
    public void diaryListMenuAction(int type) {
        switch (type) {
            case 8: // grid
                needUpdateGridView();
                // When the list is empty both views are hidden, so there is nothing to crossfade.
                if (!diaryArray.isEmpty()) crossfadeAnimation(gridView, diaryList);
                break;

            case 7: // list
                needUpdateDiaryList();
                if (!diaryArray.isEmpty()) crossfadeAnimation(diaryList, gridView);
                break;
        }
    }

    public void DiaryItemClick(int pos) {
        // In selection mode a tap toggles the item instead of opening it.
        if (!diaryAdapter.isSelection) {

            ListItemClick(diaryArray, pos);

        } else {

            setCheckedDiaryItemToggle(pos);
        }
    }

    public void DiaryItemLongClick(int pos) {
        // The first long press enters selection mode, shows the checked toolbar in place of the
        // floating button, and selects the pressed item.
        if (!diaryAdapter.isSelection) {
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            diaryAdapter.setSelection(true);
            setCheckedDiaryItemToggle(pos);

        } else {
            setCheckedDiaryItemToggle(pos);
        }
    }

    /**
     * 선택된 아이템 토글
     */
    private void setCheckedDiaryItemToggle(int pos) {
        diaryAdapter.toggleSelection(pos);

        int selected = diaryAdapter.getSelectedCount();
        int items = diaryAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.todo_043), selected));

        // The select-all box is checked only when every item is selected.
        checked_all.setSelected(items == selected);
    }

    private void diaryCount(int year, int month) {
        // The total ignores the category filter, while the month count applies it.
        String total = String.valueOf(Utils.db.getAllDiaryCount());
        String current = String.valueOf(multipleCategoryIDs.isEmpty() ? Utils.db.getDiaryCount(year, month) : Utils.db.getDiaryCount(year, month, multipleCategoryIDs));

        list_page_total.setText(total);
        list_page_month.setText(current);
    }

    public void updateMonthlyTimeline() {
        isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        // Set before UpdateListView so the current view rebuilds and the other one is marked for a
        // rebuild later.
        isNeedUpdateList = true;
        if (Utils.currentView == 103) {

            UpdateListView();

            String date = DateUtils.format(mYear, mMonth);

            if (isMonthly) {
                list_ym_view.setVisibility(View.VISIBLE);
                list_date_header.setVisibility(View.GONE);
                list_currentMonth.setText(date);
            } else {
                list_ym_view.setVisibility(View.GONE);
                list_date_header.setVisibility(View.VISIBLE);
                // In timeline mode the header starts on the current month.
                list_date.setText(date);
            }
            listScrollFlags();
        }
    }

    public void updateReverseOrder() {
        isReverseList = Utils.isReverseOrder;
        action_item_02.setSelected(isReverseList);

        // The new order needs a fresh query, because the list was reversed in place.
        isNeedUpdateList = true;

        if (Utils.currentView == 103) {
            UpdateListView();
        }
    }

    public void updateTimelineBg() {
        if (gridAdapter != null) gridAdapter.listBgChanged();
        if (diaryAdapter != null) diaryAdapter.listBgChanged();
    }

    public void updateTimelineStyle() {
        if (gridAdapter != null) gridAdapter.listStyleChanged();
        if (diaryAdapter != null) diaryAdapter.listStyleChanged();
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * Grid mode
     */

    public void SetGridView() {
        gridView.setHasFixedSize(true);
        // Two vertical staggered columns.
        gridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        gridView.setAdapter(gridAdapter);

        emptyDiaryList();
    }

    public void GridItemClick(int pos) {
        if (!gridAdapter.isSelection) {

            ListItemClick(diaryArray, pos);

        } else {

            setCheckedGridItemToggle(pos);
        }
    }

    public void GridItemLongClick(int pos) {
        if (!gridAdapter.isSelection) {
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            gridAdapter.setSelection(true);
            setCheckedGridItemToggle(pos);

        } else {
            setCheckedGridItemToggle(pos);
        }
    }

    /**
     * Grid - 선택된 아이템 토글
     */
    private void setCheckedGridItemToggle(int pos) {
        gridAdapter.toggleSelection(pos);

        int selected = gridAdapter.getSelectedCount();
        int items = gridAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.todo_043), selected));

        checked_all.setSelected(items == selected);
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * Open diary item
     */

    public void ListItemClick(ArrayList<Diary> aList, int position) {
        // The list goes to the next screen through a static field, not the intent. The position
        // there indexes this exact list, reversed or not.
        Utils.aDiaryArray = aList;

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", position);
        // Request code 9001 identifies this open-diary call when the result comes back.
        Utils.callActivityForResult(POPdiary.this, intent, 9001, R.anim.p_fade_in);
    }
}
