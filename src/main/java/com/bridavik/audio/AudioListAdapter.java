/*
 * Turns a list of diaries into rows for a nested list: each row holds one diary that has audio,
 * with its day, its title and an inner RecyclerView containing one AudioPlayback per audio path
 * found in its HTML. Unless the list is monthly, rows are grouped by consecutive year and month
 * into sections whose text is the formatted year-month, a '-' and a database count. These sections
 * feed both the in-row headers and the pinned header that PinnedHeaderGroupView asks for. Every
 * bound player is kept in audioViews so that the activity can release them all on pause, on back
 * or when swapData replaces the data.
 */
package com.bridavik.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.audiorecorder.AudioPlayback;
import com.bridavik.list.pinnedheader.PinnedHeaderGroupView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint("SetTextI18n")
public class AudioListAdapter extends RecyclerView.Adapter implements SectionIndexer, PinnedHeaderGroupView.PinnedHeaderInterface {
    private Activity activity;
    private ArrayList<AudioInfo> infos = new ArrayList<>();
    /**
     * Holds the players bound by the inner adapters; swapData clears it and recycling removes
     * single entries.
     */
    public Set<AudioPlayback> audioViews = new HashSet<>();

    private int mode;
    private boolean isMonthly;
    /**
     * Three section lookups built together by setupSections: section text by index, first row of
     * each section, and section index of each row.
     */
    private String[] sections = null;
    private Integer[] positionForSections = null;
    private int[] sectionForPositions = null;
    private TextView header_date, header_count;
    private RelativeLayout header;
    private Drawable headerBg;

    public AudioListAdapter(Activity activity, ArrayList<Diary> diaryArray, int mode) {
        this(activity, diaryArray, mode, false);
    }

    public AudioListAdapter(Activity activity, ArrayList<Diary> diaryArray, int mode, boolean isMonthly) {
        this.activity = activity;
        this.mode = mode;
        this.isMonthly = isMonthly;

        // Ids come from diary IDs, which works because each diary yields at most one row.
        setHasStableIds(true);
        setInfosData(diaryArray);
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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, null);
        return new AudioListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, int position) {
        final AudioListHolder holder = (AudioListHolder) viewholder;
        final AudioInfo info = infos.get(position);

        // Each bind creates a new layout manager and inner adapter for the row's audio paths.
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        holder.recycler.setLayoutManager(llm);

        AudioAdapter adapter = new AudioAdapter(info);
        holder.recycler.setAdapter(adapter);

        setDay(holder.day, info.diary);
        HtmlUtils.setHtmlTrim(holder.title, info.title);
        holder.dayLayout.setVisibility(View.VISIBLE);

        // Headers appear inside rows only in mode 0, outside monthly view, and only on the first
        // row of a section.
        if (mode == 0 && !isMonthly && isSectionHeaderView(position)) {
            Object section = getSections()[getSectionForPosition(position)];
            // Index 0 is the year-month text and index 1 the count that setupSections appended,
            // which holds only while the year-month text itself contains no '-'.
            holder.header_date.setText(section.toString().split("-")[0]);
            holder.header_count.setText(section.toString().split("-")[1]);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
    }

    // Holder
    class AudioListHolder extends RecyclerView.ViewHolder {
        RelativeLayout header;
        TextView header_date, header_count;

        RecyclerView recycler;

        LinearLayout dayLayout;
        TextView day, title;

        AudioListHolder(View view) {
            super(view);
            header = view.findViewById(R.id.audio_header);
            header_date = view.findViewById(R.id.audio_header_date);
            header_count = view.findViewById(R.id.audio_header_count);

            recycler = view.findViewById(R.id.list_audio);

            dayLayout = view.findViewById(R.id.audio_day_layout);
            day = view.findViewById(R.id.audio_day);
            title = view.findViewById(R.id.audio_title);
        }
    }

    // inner audio adapter
    private class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
        private String bgColor;
        private ArrayList<String> audios;
        private Diary diary;

        AudioAdapter(AudioInfo info) {
            bgColor = info.bgColor;
            audios = info.audios;
            diary = info.diary;
        }

        @Override
        public int getItemCount() {
            return audios.size();
        }

        @NonNull
        @Override
        public AudioAdapter.AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_playback, null);
            return new AudioViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AudioAdapter.AudioViewHolder holder, int position) {
            String audio = audios.get(position);
            // Keeps the text after the last separator, so "a/b/c.m4a" gives "c.m4a"; without a
            // separator lastIndexOf returns -1 and the whole string is used.
            String audioName = audio.substring(audio.lastIndexOf(File.separator) + 1);

            holder.playback.initAudioPlayback(activity, audioName, bgColor, 1);
            // Every bound player is remembered so that releaseAllAudio can reach it. A player
            // leaves the set when its view is recycled, or when swapData clears it.
            audioViews.add(holder.playback);
        }

        @Override
        public void onViewRecycled(@NonNull AudioAdapter.AudioViewHolder holder) {
            super.onViewRecycled(holder);
            // A recycled player is released and dropped from audioViews, so releaseAllAudio never
            // reaches views that are no longer bound.
            holder.playback.releaseAudio();
            audioViews.remove(holder.playback);
        }

        // Holder
        class AudioViewHolder extends RecyclerView.ViewHolder {
            AudioPlayback playback;

            private AudioViewHolder(View itemView) {
                super(itemView);

                playback = itemView.findViewById(R.id.audioPlayback);
                // Tapping a player opens its diary only while the activity's jump toggle is
                // selected; the cast requires the adapter to be hosted by AudioListActivity.
                playback.setOnClickListener(v -> {
                    if (((AudioListActivity) activity).isJump()) {
                        ((AudioListActivity) activity).jumpDiary(diary);
                    }
                });
            }
        }
    }

    // model
    private class AudioInfo {
        /**
         * One row's data, copied from the diary along with the audio paths extracted from its
         * HTML.
         */
        private String year, month, day, title, bgColor;
        private ArrayList<String> audios;
        private Diary diary;
    }

    private void setInfosData(ArrayList<Diary> diaryArray) {
        for (Diary diary : diaryArray) {
            String encrypted = HtmlUtils.getDiaryHtml(diary);
            ArrayList<String> audios = HtmlUtils.getAudioPathFromHtml(encrypted);
            // Diaries without audio are skipped, so row positions need not match indexes in
            // diaryArray.
            if (audios.isEmpty()) continue;

            AudioInfo info = new AudioInfo();
            info.year = diary.getYear();
            info.month = diary.getMonth();
            info.day = diary.getDay();
            info.title = diary.getTitle();
            info.bgColor = diary.getBgColor();
            info.audios = audios;
            info.diary = diary;

            infos.add(info);
        }
    }

    public void swapData(ArrayList<Diary> diaryArray, boolean isMonthly) {
        this.isMonthly = isMonthly;
        // Players are released before the set is cleared, because once cleared they can no longer
        // be reached.
        releaseAllAudio();
        audioViews.clear();

        infos = new ArrayList<>();
        setInfosData(diaryArray);
        // Sections are rebuilt before the notify call, so binding already sees the new lookup
        // arrays.
        notifyDataSectionChanged();
    }

    private void notifyDataSectionChanged() {
        setupSections();
        notifyDataSetChanged();
    }

    public void pauseAllAudio() {
        for (AudioPlayback holder : audioViews) {
            if (holder != null) {
                holder.pauseAudio();
            }
        }
    }

    public void releaseAllAudio() {
        for (AudioPlayback holder : audioViews) {
            if (holder != null) {
                holder.releaseAudio();
            }
        }
    }

    public void removeAllAudio() {
        for (AudioPlayback holder : audioViews) {
            if (holder != null) {
                holder.removeAudio();
            }
        }
    }

    /**
     * Mode 1 shows the full date in black at 14sp; other modes show a two-digit day colored by
     * weekday and holidays.
     */
    private void setDay(TextView day, Diary diary) {
        if (mode == 1) {
            String date = DateUtils.format(diary.getYear(), diary.getMonth(), diary.getDay(), true, false);
            day.setText(date);
            day.setTextColor(ContextCompat.getColor(activity, R.color.black_01));
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            day.setText(Utils.doubleString(diary.getDay()));
            int color = getDayColor(diary);
            day.setTextColor(color);
        }
    }

    /**
     * Parses the diary date as yyyy-MM-dd and returns black if parsing fails. Sunday gives red and
     * Saturday blue; when the HOLIDAY preference is on, any holiday entry containing the date
     * string turns the day red, so a holiday Saturday shows red. Sundays skip the holiday scan
     * since they are already red.
     */
    private int getDayColor(Diary diary) {
        String date = Utils.getDiaryDate(diary);
        Date mDate;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            mDate = format.parse(date);
        } catch (ParseException e) {
            return ContextCompat.getColor(activity, R.color.black_01);
        }

        int color = R.color.black_01;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                color = R.color.red_c;
                break;
            case Calendar.SATURDAY:
                color = R.color.blue_c;
                break;
        }
        if (Utils.pref.getBoolean("HOLIDAY", false) && color != R.color.red_c && !Utils.holidaysDate.isEmpty()) {
            for (String holiday : Utils.holidaysDate) {
                if (holiday.contains(date)) {
                    return ContextCompat.getColor(activity, R.color.red_c);
                }
            }
        }

        return ContextCompat.getColor(activity, color);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // PinnedHeader
    @Override
    public int getPinnedHeaderState(int position) {
        // 2 when the next item starts a new section, 0 otherwise
        if (isSectionHeaderView(position + 1)) {
            // For example, if section 1 starts at row 5, row 4 returns 2.
            return 2;
        }

        return 0;
    }

    @Override
    public View getPinnedHeaderView(int position) {
        // Monthly lists have no sections, so no pinned header is returned.
        if (isMonthly) return null;
        // The header is inflated once from the row layout and reused; its original background is
        // kept so that mode 0 can restore it after another mode cleared it.
        if (header == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.audio_list_item, null);
            header = view.findViewById(R.id.audio_header);
            header_date = view.findViewById(R.id.audio_header_date);
            header_count = view.findViewById(R.id.audio_header_count);
            headerBg = header.getBackground();
        }

        if (mode == 0) {
            header.setBackground(headerBg);
            // With no rows there is no section to show, so the header keeps its previous text.
            if (!infos.isEmpty()) {
                Object section = getSections()[getSectionForPosition(position)];
                header_date.setText(section.toString().split("-")[0]);
                header_count.setText(section.toString().split("-")[1]);
            }
        } else {
            header.setBackgroundResource(android.R.color.transparent);
        }
        return header;
    }

    /**
     * Walks the rows in order and opens a new section whenever the year-month differs from the
     * previous row's, so the same month split by other months forms two sections. For row months
     * A, A, B: sections are "A-n" and "B-m", positionForSections is [0, 2] and sectionForPositions
     * is [0, 0, 1]. In monthly mode the arrays keep whatever they held before.
     */
    private void setupSections() {
        if (isMonthly) return;
        List<String> sectionList = new ArrayList<>();
        List<Integer> positionList = new ArrayList<>();

        sectionForPositions = new int[infos.size()];
        int position = 0;
        String newSection, oldSection = null;
        for (AudioInfo info : infos) {
            newSection = DateUtils.format(info.year, info.month);

            // add the first section && next section
            if (oldSection == null || !oldSection.equals(newSection)) {
                // The count is the database total of audio for that year and month, not the number
                // of rows in the section.
                int count = Utils.db.getDiaryAudioCount(info.year, info.month);
                sectionList.add(newSection + "-" + count);
                positionList.add(position);
            }
            sectionForPositions[position] = sectionList.size() - 1;

            position++;
            oldSection = newSection;
        }

        sections = new String[sectionList.size()];
        positionForSections = new Integer[positionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = positionList.toArray(positionForSections);
    }

    /**
     * A linear scan over section start rows; before any sections exist it reports false.
     */
    private boolean isSectionHeaderView(int position) {
        if (positionForSections == null) return false;
        for (Integer integer : positionForSections) {
            if (integer == position) {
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
        return positionForSections[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // A row outside the array, or an array that was never built, falls back to section 0.
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }

}
