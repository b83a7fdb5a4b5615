/*
 * Shows diary photos in a RecyclerView inside PhotoRecyclerActivity, in one of three modes: a grid
 * filtered by year and month (0), a four-column grid over all diaries (1), or a one-column map
 * list (10). onCreate reads year, month and mode, onCreateView binds the views and the activity's
 * header TextView, and onViewCreated writes the month label and calls initPhotoRecycler.
 * initPhotoRecycler replaces the layout manager and spacing decoration for the mode, then starts a
 * PhotoTask, which builds the adapter in doInBackground and attaches it in onPostExecute. Month
 * navigation, the month picker and the column menu items change nYear, nMonth or spanCount and
 * reload or rebuild the grid; the column choice is saved under "photoSpan".
 */
package com.bridavik.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PhotoRecyclerFragment extends Fragment {
    public static final String ARG_MODE = "mode";
    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH = "month";

    /**
     * Year and 1-based month (1..12) of the shown photos, -1 until onCreate fills them; PhotoTask
     * reads these fields, not method parameters.
     */
    private int nYear = -1;
    private int nMonth = -1;
    // 0: photos by month, 1: dashboard photos, 10: dashboard map
    private int mode = 0;

    private TextView loading;
    private TextView current;
    private ErrorView empty;
    private RecyclerView recycler;
    /**
     * Set only in the default-mode branch of initPhotoRecycler and by the column menus, so it
     * stays 0 in modes 1 and 10.
     */
    private int spanCount;
    /**
     * Kept so the old decoration can be removed before a new one is added; decorations otherwise
     * pile up and spacing grows on each rebuild.
     */
    private GridSpacingItemDecoration gridSpacingItemDecoration;
    /**
     * Written by PhotoTask.doInBackground and ChangePhotoRecycler and null until one of them runs,
     * hence the null checks in swapData, reverseData and setPhotoEdit.
     */
    private PhotoRecyclerAdapter adapter;

    private MonthPicker mMonthPicker;

    /**
     * Set once the views are bound; the public loaders check it so calls from the activity before
     * onCreateView never touch null views.
     */
    private boolean isOnCreateView = false;

    /**
     * Values go into the arguments bundle so they are read back in onCreate, also when the
     * fragment is recreated.
     */
    public static PhotoRecyclerFragment newInstance(int year, int month, int mode) {
        PhotoRecyclerFragment fragment = new PhotoRecyclerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else so Utils.db and Utils.pref exist for getDiaryPhotoList and
        // initPhotoRecycler.
        initUtils();
        if (getArguments() != null) {
            nYear = getArguments().getInt(ARG_YEAR);
            nMonth = getArguments().getInt(ARG_MONTH);
            mode = getArguments().getInt(ARG_MODE);
        } else {
            final Calendar cal = Calendar.getInstance();
            nYear = cal.get(Calendar.YEAR);
            // months are kept 1-based
            nMonth = cal.get(Calendar.MONTH) + 1;
            mode = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_recycler_view, container, false);
        recycler = (RecyclerView) rootView.findViewById(R.id.photo_recycler);
        empty = (ErrorView) rootView.findViewById(R.id.photo_empty);
        loading = (TextView) rootView.findViewById(R.id.photo_loading);
        // The cast needs the host to be PhotoRecyclerActivity, otherwise it throws
        // ClassCastException.
        current = ((PhotoRecyclerActivity) getActivity()).getCurrent();
        isOnCreateView = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbarMonth();
        initPhotoRecycler(nYear, nMonth);
    }

    private void initUtils() {
        Utils.initDbInstance(getActivity());
        Utils.initPreferences(getActivity());
    }

    /**
     * Decides whether there is anything to show: mode 10 asks only whether any map entries exist;
     * otherwise it scans all diaries (mode 1) or the month's diaries and returns true at the first
     * non-empty photograph_01 or photograph_02. Two diaries with both photos null or "" give
     * false.
     */
    private boolean getDiaryPhotoList(int year, int month) {
        ArrayList<Diary> diaryList;
        if (mode == 10) {
            return Utils.db.getAllDiaryMapCount() > 0;
        }

        if (mode == 1) {
            diaryList = Utils.db.getAllDiary();
        } else {
            diaryList = Utils.db.getAllDiary(year, month);
        }

        if (!diaryList.isEmpty()) {
            for (Diary item : diaryList) {
                String[] photoArray =  {item.getPhotograph_01(), item.getPhotograph_02()};
                for (String photo : photoArray) {
                    if (!TextUtils.isEmpty(photo)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void initPhotoRecycler(int year, int month) {
        // Null on first call; later calls drop the decoration of the previous layout first.
        if (gridSpacingItemDecoration != null) {
            recycler.removeItemDecoration(gridSpacingItemDecoration);
            gridSpacingItemDecoration = null;
        }

        int spacing;
        switch (mode) {
            case 1:
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                spacing = getResources().getDimensionPixelSize(R.dimen.dimen_1_6);
                gridSpacingItemDecoration = new GridSpacingItemDecoration(4, spacing, false);
                recycler.addItemDecoration(gridSpacingItemDecoration);
                SetDashboardPhotoRecycler();
                break;
            case 10:
                recycler.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                spacing = getResources().getDimensionPixelSize(R.dimen.dimen_2_4);
                gridSpacingItemDecoration = new GridSpacingItemDecoration(1, spacing, false);
                recycler.addItemDecoration(gridSpacingItemDecoration);
                SetDashboardMapRecycler();
                break;
            default:
                // Defaults to 2 columns, and a stored 4 is read as 1. One or two columns get
                // dimen_2_4 spacing, any other count dimen_2, so a stored 3 gives three columns
                // with dimen_2.
                spanCount = Utils.pref.getInt("photoSpan", 2);
                if (spanCount == 4) {
                    spanCount = 1;
                }
                int spacing2;
                if (spanCount != 1 && spanCount != 2) {
                    spacing2 = getResources().getDimensionPixelSize(R.dimen.dimen_2);
                } else {
                    spacing2 = getResources().getDimensionPixelSize(R.dimen.dimen_2_4);
                }

                recycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
                gridSpacingItemDecoration = new GridSpacingItemDecoration(spanCount, spacing2, false);
                recycler.addItemDecoration(gridSpacingItemDecoration);
                SetPhotoRecycler(year, month);
                break;
        }
    }

    /**
     * Unlike SetPhotoRecycler, this and the map variant start the task without checking the
     * database, so no empty view is shown here.
     */
    public void SetDashboardPhotoRecycler() {
        if (isAdded() && isOnCreateView) {
            PhotoTask task = new PhotoTask();
            task.execute();
        }
    }

    public void SetDashboardMapRecycler() {
        if (isAdded() && isOnCreateView) {
            PhotoTask task = new PhotoTask();
            task.execute();
        }
    }

    /**
     * With no photos the empty view is shown and no task runs; any previous adapter stays attached
     * but hidden.
     */
    public void SetPhotoRecycler(int year, int month) {
        if (isAdded() && isOnCreateView) {
            if (getDiaryPhotoList(year, month)) {
                PhotoTask task = new PhotoTask();
                task.execute();
            } else {
                emptyPhotoView(true);
            }
        }
    }

    private void emptyPhotoView(boolean show) {
        if (!show) {
            recycler.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the existing adapter; with none yet, only visibility changes. vertical is passed
     * through to the adapter.
     */
    public void swapData(int year, int month, boolean vertical) {
        if (isAdded() && isOnCreateView) {
            if (getDiaryPhotoList(year, month)) {
                if (adapter != null) {
                    adapter.swapData(mode, year, month, vertical);
                }
                emptyPhotoView(false);
            } else {
                emptyPhotoView(true);
            }
        }
    }

    /**
     * Animation type 0 for the dashboard grid (mode 1), 1 otherwise; the recycler is shown
     * whatever the data.
     */
    public void reverseData() {
        if (isAdded() && isOnCreateView) {
            if (adapter != null) {
                adapter.reverseData(mode);
            }
            Utils.playLayoutAnimation(getActivity(), recycler, mode == 1 ? 0 : 1);
            emptyPhotoView(false);
        }
    }

    /**
     * Rebuilds the layout and a new adapter at once on the calling thread, without PhotoTask and
     * without the empty check.
     */
    private void ChangePhotoRecycler(int year, int month, int spanCount, int spacing, int viewType) {
        recycler.removeItemDecoration(gridSpacingItemDecoration);
        gridSpacingItemDecoration = null;
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        gridSpacingItemDecoration = new GridSpacingItemDecoration(spanCount, spacing, false);
        recycler.addItemDecoration(gridSpacingItemDecoration);
        adapter = new PhotoRecyclerAdapter(
                getActivity(),
                Glide.with(getActivity()),
                year, month, spanCount, viewType);
        recycler.setAdapter(adapter);
    }

    public void initToolbarMonth() {
        current.setText(DateUtils.format(nYear, nMonth));
    }

    /**
     * 0 opens the month picker, 1 steps back a month, 2 steps forward; other ids do nothing.
     */
    public void actionItemClick(int id) {
        switch (id) {
            case 0:
                mMonthPicker = new MonthPicker(getActivity(), nYear, nMonth, cancelDateClickListener, setDateClickListener, 3);
                mMonthPicker.show();
                break;
            case 1:
                // Month 1 wraps to month 12 of the previous year.
                if (nMonth <= 1) {
                    nMonth = 12;
                    nYear--;
                } else {
                    nMonth--;
                }
                updatePhotoByDate(nYear, nMonth);
                break;
            case 2:
                // Only month 12 passes this test and wraps to month 1 of the next year.
                if (nMonth > 11) {
                    nMonth = 1;
                    nYear++;
                } else {
                    nMonth++;
                }
                updatePhotoByDate(nYear, nMonth);
                break;
            default:
                break;
        }
    }

    /**
     * The picker's selectedMonth is 0-based, hence +1; the reload runs only when year or month
     * changed. mMonthPicker is only set by actionItemClick(0), so this needs the picker to have
     * been opened.
     */
    protected void setPhotoByDate() {
        if (nMonth != mMonthPicker.selectedMonth + 1 || nYear != mMonthPicker.selectedYear) {
            nYear = mMonthPicker.selectedYear;
            nMonth = mMonthPicker.selectedMonth + 1;
            updatePhotoByDate(nYear, nMonth);
        }
    }

    private View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMonthPicker.dismiss();
        }
    };

    private View.OnClickListener setDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the selection before the dialog is dismissed.
            setPhotoByDate();
            mMonthPicker.dismiss();
        }
    };

    /**
     * Callers update nYear and nMonth first, because PhotoTask builds the adapter from those
     * fields.
     */
    private void updatePhotoByDate(int year, int month) {
        current.setText(DateUtils.format(year, month));
        SetPhotoRecycler(year, month);
    }

    /**
     * Ids 24, 25 and 28 select 2, 3 and 1 columns.
     */
    public void menuItemClick(int id) {
        switch (id) {
            case 24:
                menu2Columns();
                break;
            case 25:
                menu3Colums();
                break;
            case 28:
                menu1Colums();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the count is already current; otherwise rebuilds with dimen_2_4 spacing
     * and saves 1 as "photoSpan".
     */
    private void menu1Colums() {
        if (spanCount != 1) {
            spanCount = 1;
            ChangePhotoRecycler(nYear, nMonth, spanCount, getResources().getDimensionPixelSize(R.dimen.dimen_2_4), 0);
            Utils.savePrefs("photoSpan", spanCount);
        }
    }

    /**
     * Rebuilds with dimen_2_4 spacing and saves 2, skipped when two columns are already shown.
     */
    private void menu2Columns() {
        if (spanCount != 2) {
            spanCount = 2;
            ChangePhotoRecycler(nYear, nMonth, spanCount, getResources().getDimensionPixelSize(R.dimen.dimen_2_4), 0);
            Utils.savePrefs("photoSpan", spanCount);
        }
    }

    /**
     * Three columns use the smaller dimen_2 spacing, matching initPhotoRecycler's rule for counts
     * other than 1 and 2.
     */
    private void menu3Colums() {
        if (spanCount != 3) {
            spanCount = 3;
            ChangePhotoRecycler(nYear, nMonth, spanCount, getResources().getDimensionPixelSize(R.dimen.dimen_2), 0);
            Utils.savePrefs("photoSpan", spanCount);
        }
    }

    public int getnYear() {
        return nYear;
    }

    public int getnMonth() {
        return nMonth;
    }

    public int getnMode() {
        return mode;
    }

    /**
     * Only stores the mode; layout and data follow on the next initPhotoRecycler or PhotoTask.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPhotoEdit(boolean edit) {
        if (adapter != null) adapter.setPhotoEdit(edit);
    }

    /**
     * Inner class, so it reads and writes the fragment's mode, nYear, nMonth, spanCount and
     * adapter directly.
     */
    public class PhotoTask extends AsyncTaskExecutorService<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Blinks the loading label until onPostExecute hides it.
            loading.setVisibility(View.VISIBLE);
            loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.blink));
        }

        @Override
        protected Boolean doInBackground(String params) {
            final FragmentActivity activity = getActivity();
            // A detached fragment yields false, and onPostExecute then skips attaching.
            if (activity == null) {
                return false;
            }
            // Arguments follow ChangePhotoRecycler's order (year, month, spanCount, viewType):
            // mode 10 uses -1, -1, 10, 10; mode 1 uses -1, -1, 4, 1, matching its four-column
            // layout; other modes use the current month and the chosen span with view type 0.
            switch (mode) {
                case 10:
                    adapter = new PhotoRecyclerAdapter(
                        activity,
                        Glide.with(activity),
                        -1, -1, 10, 10);
                    break;
                case 1:
                    adapter = new PhotoRecyclerAdapter(
                        activity,
                        Glide.with(activity),
                        -1, -1, 4, 1);
                    break;
                default:
                    adapter = new PhotoRecyclerAdapter(
                        activity,
                        Glide.with(activity),
                        nYear, nMonth, spanCount, 0);
                    break;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The loading label is cleared on every result, including false.
            loading.setVisibility(View.GONE);
            loading.clearAnimation();
            if (!Boolean.TRUE.equals(result)) {
                return;
            }
            // Attaches the adapter just built and shows the recycler in place of the empty view.
            recycler.setAdapter(adapter);
            emptyPhotoView(false);
        }
    }
}
