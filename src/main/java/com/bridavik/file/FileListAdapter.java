/*
 * Builds a two-level list of diary entries that contain attached files: each outer row shows an
 * entry's day and title and holds a nested list of that entry's file names and sizes. Incoming
 * diaries are filtered through HtmlUtils, and only entries whose HTML names at least one file
 * become rows. setupSections then groups consecutive rows by year-month into sections whose labels
 * feed both the in-row headers and the pinned header. Every data change rebuilds the section
 * arrays before the list is refreshed, so they stay aligned with the rows. Tapping a file jumps to
 * its diary, opens the file, or starts a Google Drive download when the local copy is missing or
 * empty.
 */
package com.bridavik.file;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.DownloadGDrive;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {
    private Activity activity;
    /**
     * mode 0 shows a zero-padded day of month with weekday colouring and section headers; mode 1
     * shows the full formatted date in black at 14sp and hides in-row headers.
     */
    private int mode;
    private ArrayList<FileInfo> infos = new ArrayList<>();
    /**
     * When true, setupSections returns early, in-row headers stay hidden and getPinnedHeaderView
     * returns null.
     */
    private boolean isMonthly;
    private boolean isFileEdit = false;
    /**
     * Single header view inflated on first use and reused for every pinned-header request;
     * headerBg keeps its original background so mode 0 can restore it after mode 1 made it
     * transparent.
     */
    private RelativeLayout header;
    private TextView header_date, header_count;
    private Drawable headerBg;

    /**
     * sections holds one "label-count" string per run of consecutive rows with the same
     * year-month, positionForSections the first row index of each run, and sectionForPositions the
     * section index of every row; all stay null until setupSections runs on non-monthly data.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;

    public FileListAdapter(Activity activity, ArrayList<Diary> list, int mode) {
        this(activity, list, mode, false);
    }

    public FileListAdapter(Activity activity, ArrayList<Diary> list, int mode, boolean isMonthly) {
        this.activity = activity;
        this.mode = mode;
        this.isMonthly = isMonthly;
        // Stable ids come from the diary ID, so each diary should appear at most once in the list.
        setHasStableIds(true);
        // Rows must be built before sections, because setupSections walks infos.
        setInfosData(list);
        setupSections();
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    @Override
    public long getItemId(int position) {
        return infos.get(position).diary.getID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, null);
        return new FileListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileListHolder listHolder = (FileListHolder) holder;
        FileInfo info = infos.get(position);

        // A fresh layout manager and FileAdapter are attached on every bind, so a recycled row
        // always shows the files of the entry now bound to it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listHolder.recycler.setLayoutManager(layoutManager);

        FileAdapter adapter = new FileAdapter(info);
        listHolder.recycler.setAdapter(adapter);

        setDay(listHolder.day, info.diary);
        HtmlUtils.setHtmlTrim(listHolder.title, info.title);

        // header
        if (mode == 0 && !isMonthly && isSectionHeaderView(position)) {
            // The header appears only on a section's first row; a tag such as "label-3" puts the
            // text before the hyphen in the date view and "3" in the count view.
            String tag = getSections()[getSectionForPosition(position)].toString();
            listHolder.header_date.setText(tag.split("-")[0]);
            listHolder.header_count.setText(tag.split("-")[1]);
            listHolder.header.setVisibility(View.VISIBLE);
        } else {
            listHolder.header.setVisibility(View.GONE);
        }
    }

    class FileListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView header_date, header_count;
        RecyclerView recycler;
        LinearLayout dayLayout;
        TextView day;
        TextView title;

        FileListHolder(View v) {
            super(v);
            header = v.findViewById(R.id.file_header);
            header_date = v.findViewById(R.id.file_header_date);
            header_count = v.findViewById(R.id.file_header_count);
            recycler = v.findViewById(R.id.list_file);
            dayLayout = v.findViewById(R.id.file_day_layout);
            day = v.findViewById(R.id.file_day);
            title = v.findViewById(R.id.file_title);
        }
    }

    /**
     * Appends to infos rather than replacing it, so callers must reset infos first, as swapData
     * does; diary order is kept, and entries yielding no file names are dropped.
     */
    private void setInfosData(ArrayList<Diary> list) {
        for (Diary diary : list) {
            String html = HtmlUtils.getDiaryHtml(diary);
            ArrayList<String> fileNames = HtmlUtils.getFileNameFromHtml(html);

            if (!fileNames.isEmpty()) {
                FileInfo info = new FileInfo();
                info.year = diary.getYear();
                info.month = diary.getMonth();
                info.day = diary.getDay();
                info.title = diary.getTitle();
                info.bgColor = diary.getBgColor();
                info.files = fileNames;
                info.diary = diary;

                infos.add(info);
            }
        }
    }

    /**
     * A new list replaces the old one before the sections are rebuilt, so rows from the previous
     * data never mix with the new ones.
     */
    public void swapData(ArrayList<Diary> list, boolean isMonthly) {
        this.isMonthly = isMonthly;
        infos = new ArrayList<>();
        setInfosData(list);
        notifyDataSectionChanged();
    }

    /**
     * Grouping is by consecutive equal year-month, so reversing yields the same sections in
     * opposite order; the sections are still rebuilt because every row index changes.
     */
    public void reverseData() {
        Collections.reverse(infos);
        notifyDataSectionChanged();
    }

    /**
     * Sections must be rebuilt before notifyDataSetChanged, or rebinding rows would read header
     * positions from the old data.
     */
    private void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    /**
     * Per-row snapshot of the diary fields the adapters read, plus the file names parsed from its
     * HTML.
     */
    private class FileInfo {
        private String year;
        private String month;
        private String day;
        private String title;
        private String bgColor;
        private ArrayList<String> files;
        private Diary diary;
    }

    private void setDay(TextView day, Diary diary) {
        if (mode == 1) {
            String date = DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), true, false);
            day.setText(date);
            day.setTextColor(ContextCompat.getColor(activity, R.color.black_01));
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            day.setText(Utils.doubleString(diary.getDay()));
            day.setTextColor(getDayColor(diary));
        }
    }

    /**
     * Calendar.DAY_OF_WEEK returns 1 for Sunday and 7 for Saturday, which map to red and blue;
     * other days stay black, and an unparseable date returns black at once.
     */
    private int getDayColor(Diary diary) {
        String gap = Utils.getDiaryDate(diary);

        Date date;
        try {
            // The date from Utils.getDiaryDate must follow this pattern, otherwise parsing fails
            // and the black fallback is used.
            String timeStamp = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(timeStamp, Locale.US);
            date = sdf.parse(gap);
        } catch (ParseException e) {
            return ContextCompat.getColor(activity, R.color.black_01);
        }

        int red = R.color.red_c;
        int blue = R.color.blue_c;
        int color = R.color.black_01;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int s = cal.get(Calendar.DAY_OF_WEEK);

        switch (s) {
            case 1:
                color = red;
                break;
            case 7:
                color = blue;
                break;
        }

        boolean holiday = Utils.pref.getBoolean("HOLIDAY", false);
        // With the holiday preference on, a non-red day turns red when any holiday entry contains
        // its "yyyy-MM-dd" string; a Saturday listed as a holiday therefore becomes red instead of
        // blue.
        if (holiday && color != red && !Utils.holidaysDate.isEmpty()) {
            for (String str : Utils.holidaysDate) {
                if (str.contains(gap)) {
                    color = red;
                    break;
                }
            }
        }

        return ContextCompat.getColor(activity, color);
    }

    /**
     * Nested adapter for one entry's files; it shares the FileInfo's file list and reads its
     * background colour and diary.
     */
    private class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        private ArrayList<String> files;
        private String bgColor;
        private Diary diary;

        FileAdapter(FileInfo info) {
            this.files = info.files;
            this.bgColor = info.bgColor;
            this.diary = info.diary;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item_fileview, null);
            return new FileViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            // Applied before any text so every file cell carries the entry's colour pattern when
            // the theme enables it.
            setBgColorPattern(bgColor, holder.bg);

            String fileName = files.get(position);
            String filePath = PathUtils.DIRECTORY_FILE + fileName;
            String fileSize;

            holder.fileName.setText(fileName);

            File file = new File(filePath);
            // The size is read from disk on each bind; a file not yet on the device shows the
            // "--MB" placeholder.
            if (file.exists()) {
                fileSize = PathUtils.getAutoFileOrFilesSize(file);
            } else {
                fileSize = "--MB";
            }
            holder.fileSize.setText(fileSize);

            // Marks a file whose download is still running so the user sees it is in progress.
            if (Utils.isRunningDownload(fileName)) {
                holder.fileDownload.setVisibility(View.VISIBLE);
            }
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            FrameLayout fileLayout;
            RelativeLayout fileView;
            TextView fileName, fileSize, fileDownload;
            ImageView bg;

            private FileViewHolder(View v) {
                super(v);

                fileLayout = v.findViewById(R.id.file_layout);
                fileView = v.findViewById(R.id.file_view);
                fileName = v.findViewById(R.id.file_name);
                fileSize = v.findViewById(R.id.file_size);
                fileDownload = v.findViewById(R.id.file_download);
                bg = v.findViewById(R.id.file_bg);

                // The click handler casts the host activity to FileListActivity, so this adapter
                // works only inside that screen.
                v.setOnClickListener(view -> {
                    if (((FileListActivity) activity).isJump()) {
                        ((FileListActivity) activity).jumpDiary(diary);
                    } else {
                        // The position is read at click time, so a list changed after binding
                        // still resolves to the current file name.
                        int position = getAbsoluteAdapterPosition();
                        String fileName = files.get(position);

                        // Opening or restarting a file that is still downloading is refused with a
                        // toast.
                        if (Utils.isRunningDownload(fileName)) {
                            Utils.showToast(activity, activity.getResources().getString(R.string.ss_020));
                            return;
                        }

                        File file = new File(PathUtils.DIRECTORY_FILE, fileName);
                        // A missing or zero-length file is fetched from Google Drive when sync is
                        // enabled; otherwise only a toast is shown.
                        if (!file.exists() || file.length() <= 0) {
                            if (Utils.isSyncGoogleDrive()) {
                                DownloadGDrive downloader = new DownloadGDrive(activity, fileSize, fileDownload, fileName, 9994);
                                downloader.launchSyncDiaryGDrive();
                            } else {
                                Utils.showToast(activity, activity.getString(R.string.memo_126));
                            }
                        } else {
                            ((FileListActivity) activity).fileItemClick(fileLayout, fileView, fileName, bgColor);
                            // Once the file opens, the download marker is hidden for this cell.
                            fileDownload.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFileEdit(boolean fileEdit) {
        isFileEdit = fileEdit;
    }

    /**
     * Only when the theme uses background colours and the colour is not "white": the colour
     * resource is found by name with "_10" appended, so "blue" looks up "blue_10", and a mutated
     * copy of the pattern is tinted so other users of the drawable keep their colour.
     */
    private void setBgColorPattern(String color, ImageView iv) {
        boolean isBgColor = ThemeUtils.isBgColor(activity);

        if (isBgColor && !color.equals("white")) {
            color = color + "_10";
            int id = activity.getResources().getIdentifier(color, "color", activity.getPackageName());

            Drawable pattern = ContextCompat.getDrawable(activity, R.drawable.pattern_07c);
            if (pattern != null) {
                pattern = pattern.mutate();
                pattern.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(activity, id), PorterDuff.Mode.SRC_IN));
                iv.setBackground(pattern);
            }
        }
    }

    /**
     * Returns 2 when the next row starts a new section, which is where the pinned header meets the
     * following section, and 0 otherwise.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        return isSectionHeaderView(position + 1) ? 2 : 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        if (isMonthly) {
            return null;
        }

        if (header == null) {
            View v = LayoutInflater.from(activity).inflate(R.layout.file_list_item, null);
            header = v.findViewById(R.id.file_header);
            header_date = v.findViewById(R.id.file_header_date);
            header_count = v.findViewById(R.id.file_header_count);
            headerBg = header.getBackground();
        }

        // In mode 0 the header gets its saved background back and the label of the section holding
        // the row; in other modes it turns transparent and keeps its last text.
        if (mode == 0) {
            header.setBackground(headerBg);
            if (!infos.isEmpty()) {
                String tag = getSections()[getSectionForPosition(position)].toString();
                header_date.setText(tag.split("-")[0]);
                header_count.setText(tag.split("-")[1]);
            }
        } else {
            header.setBackgroundResource(android.R.color.transparent);
        }

        return header;
    }

    /**
     * For rows with year-months A, A, B this gives sections ["A-nA", "B-nB"], positions [0, 2] and
     * row sections [0, 0, 1]; each count comes from the database for that month, not from the rows
     * here. In monthly mode the previous arrays are left unchanged.
     */
    private void setupSections() {
        if (isMonthly) {
            return;
        }

        List<String> sectionList = new ArrayList<>();
        List<Integer> positionList = new ArrayList<>();

        sectionForPositions = new int[infos.size()];

        int count = 0;
        String gap = null;
        for (FileInfo info : infos) {
            String section = DateUtils.format(info.year, info.month);

            if (gap == null || !gap.equals(section)) {
                int total = Utils.db.getDiaryFileCount(info.year, info.month);
                sectionList.add(section + "-" + total);
                positionList.add(count);
            }

            sectionForPositions[count] = sectionList.size() - 1;
            gap = section;
            count++;
        }

        sections = new String[sectionList.size()];
        positionForSections = new Integer[positionList.size()];

        sections = sectionList.toArray(sections);
        positionForSections = positionList.toArray(positionForSections);
    }

    /**
     * Linear scan over the section start rows; true only when the row begins a section.
     */
    private boolean isSectionHeaderView(int position) {
        for (int pos : positionForSections) {
            if (pos == position) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // No bounds check; the section index must be below getSections().length.
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // A row index out of range, or arrays not yet built, falls back to section 0.
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }
}
