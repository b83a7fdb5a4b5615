/*
 * Draws a donut chart of how often each emotion was tagged in diary entries over the last seven
 * days, the last month or all time, above a three-column grid of emotions that can be reordered by
 * dragging. onCreateView sizes the chart header and marks the view as created. onViewCreated reads
 * the saved range, builds the chart through initPieChart and setData, and wires the grid adapter
 * to an ItemTouchHelper. Callers outside pick the range with setEmotionChartMode and then redraw
 * through updateEmotionItem or updateEmotionList, which rerun setData only while the fragment is
 * attached and its view exists.
 */
package com.bridavik.emotion;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.emotion.helper.OnStartDragListener;
import com.bridavik.emotion.helper.SimpleItemTouchHelperCallback;
import com.bridavik.lib.chart.charts.PieChart;
import com.bridavik.lib.chart.data.PieData;
import com.bridavik.lib.chart.data.PieDataSet;
import com.bridavik.lib.chart.data.PieEntry;
import com.bridavik.lib.chart.formatter.PercentFormatter;
import com.bridavik.lib.chart.utils.MPPointF;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnStartDragListener so the adapter, which receives this fragment in its constructor,
 * can ask onStartDrag to begin a drag through the shared ItemTouchHelper.
 */
public class EmotionFragment extends Fragment implements OnStartDragListener {
    private PieChart mChart;
    private RecyclerView emotion_grid;
    private FrameLayout emotion_layout;
    private EmotionAdapter emotionAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Range selector read by setData and setEmotionMap: 0 is the last seven days, 1 the last
     * month, 2 all diaries. The initial 0 is replaced in onViewCreated by the stored preference.
     */
    private int chartMode = 0;

    //원그래프 차트
    private float range = 100f;
    /**
     * Set once in onCreateView and never cleared; the update methods check it so setData never
     * runs before mChart has been looked up.
     */
    private boolean isOnCreateView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emotion_view, container, false);
        mChart = view.findViewById(R.id.emotion_chart);
        emotion_grid = view.findViewById(R.id.emotion_grid);
        emotion_layout = view.findViewById(R.id.emotion_layout);

        RelativeLayout appbarLayout = view.findViewById(R.id.emotion_appbar);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = (float) displayMetrics.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appbarLayout.getLayoutParams();
        params.width = (int) screenWidth;
        // Keeps the header at a 17:16 width-to-height ratio, e.g. a 1080 px wide screen gives 1080
        // * 16 / 17 = 1016 px after truncation.
        params.height = (int) ((screenWidth * 16f) / 17f);

        isOnCreateView = true;
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Falls back to 1 (last month) when no tab has been stored under "emotionTab".
        chartMode = Utils.pref.getInt("emotionTab", 1);

        initPieChart();

        emotion_grid.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        emotion_grid.setLayoutManager(gridLayoutManager);


        emotionAdapter = new EmotionAdapter(getActivity(), this);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(emotionAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(emotion_grid);
        // The same offset goes on all four sides of every cell, so neighbouring cells end up twice
        // this distance apart.
        int offset = getResources().getDimensionPixelSize(R.dimen.dimen_2);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(offset);
        emotion_grid.addItemDecoration(itemDecoration);
        emotion_grid.setAdapter(emotionAdapter);
    }

    private void initPieChart() {
        mChart.setUsePercentValues(false);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(16, 32, 16, 32);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        mChart.setHoleRadius(68);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setEntryLabelColor(ContextCompat.getColor(getContext(), R.color.color_grey));
        mChart.setEntryLabelTypeface(Utils.appTypeface);
        mChart.setEntryLabelTextSize(12f);
        mChart.setCenterTextTypeface(Utils.appTypeface);
        mChart.setDrawCenterText(true);
        mChart.setCenterTextSize(17f);
        mChart.setCenterTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
        // Needs getContext() and mChart, so this chain only runs once the view exists and the
        // fragment is attached.
        setData();
    }

    public void setData(){
        ArrayList<PieEntry> entries = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // current keeps today, while calendar is moved back to the first day of the range.
        Calendar current = (Calendar) calendar.clone();
        // Mode 0 goes back six days, so today plus six earlier days make seven. Mode 1 goes back
        // one month and forward one day, e.g. from the 15th to the 16th of the previous month.
        // Mode 2 leaves the date unchanged because no date filter is used.
        switch (chartMode){
            case 0:
                calendar.add(Calendar.DAY_OF_MONTH, -6);
                break;
            case 1:
                calendar.add(Calendar.MONTH, -1);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;
            default:
                break;
        }
        // Built without zero padding to match the "yyyy-M-d" pattern that getRecentlyDiaryCount
        // parses it with.
        String sDate = calendar.get(Calendar.YEAR) + "-" +
                (calendar.get(Calendar.MONTH) + 1) + "-" +
                calendar.get(Calendar.DAY_OF_MONTH);

        int sYear = current.get(Calendar.YEAR);
        int sMonth = current.get(Calendar.MONTH) + 1;

        int totalCount;

        if (chartMode != 2) {
            ArrayList<Diary> diaries = Utils.db.getAllDiary2Month(sYear, sMonth);
            // Counting stops at the first diary dated before sDate, so the result equals the
            // number of diaries in range only if the query returns them newest first.
            totalCount = getRecentlyDiaryCount(diaries, sDate);
        }else {
            totalCount = Utils.db.getAllEmotionDiaryCount();
        }

        HashMap<Emotion, Integer> emotionMap = setEmotionMap(sDate, sYear, sMonth);

        // With no diaries or no tagged emotions, one grey slice fills the ring. Its value text
        // size is 0, so no number shows, and the center shows the placeholder image.
        if (totalCount == 0 || emotionMap.isEmpty()) {
            entries.add(new PieEntry(100f, "", null, null));
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(0f);

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(getContext(), R.color.grey_200));
            dataSet.setColors(colors);
            mChart.setCenterText(defaultCenterSpannableImage());

            PieData data = new PieData(dataSet);
            data.setValueTextSize(0);

            mChart.setData(data);
        }else {
            // Emotions ordered by count, largest first, so the biggest slices are considered
            // first.
            List print = sortByValue(emotionMap);
            Iterator iter = print.iterator();

            ArrayList<Emotion> emotionKeys = new ArrayList<>();
            while (iter.hasNext()) {
                emotionKeys.add((Emotion) iter.next());
            }

            float num = 0;
            // At most ten slices, one per colour added below. A slice is kept only while its count
            // is at least 10% of the running total including itself. For counts 20, 5 and 2: 20/20
            // = 1.0 is kept, 5/25 = 0.2 is kept, and 2/27 ≈ 0.074 stops the loop.
            for(int i = 0; i < emotionKeys.size(); i++) {
                if (i < 10) {
                    Emotion key = emotionKeys.get(i);
                    // Icon and background drawables are found by the resource names stored on each
                    // Emotion.
                    int icon = getResources().getIdentifier(key.getEmotionIcon(), "drawable", getActivity().getPackageName());
                    int bg = getResources().getIdentifier(key.getEmotionColor(), "drawable", getActivity().getPackageName());
                    String label = emotionKeys.get(i).getEmotionName();
                    float calculate = (float) emotionMap.get(emotionKeys.get(i));
                    float check = (num + calculate);
                    if (calculate / check < 0.1f) {
                        break;
                    }
                    // The value is a share of totalCount, not of the drawn slices. With totalCount
                    // 30, counts 20 and 5 give 66.7 and 16.7.
                    entries.add(new PieEntry((calculate / (float) totalCount) * range, label,
                            ContextCompat.getDrawable(getContext(), icon),
                            ContextCompat.getDrawable(getContext(), bg)));
                    num += calculate;
                }
            }

            PieDataSet dataSet = new PieDataSet(entries, "");

            dataSet.setValueOffset(new MPPointF(0f, 60f));
            dataSet.setDrawIcons(true);
            dataSet.setIconsOffset(new MPPointF(0f, 18f));
            dataSet.setSliceSpace(0f);
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_01));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_02));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_03));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_04));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_05));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_06));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_07));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_08));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_09));
            colors.add(ContextCompat.getColor(getContext(), R.color.chart_10));
            dataSet.setColors(colors);

            String chartLabel;
            switch (chartMode){
                case 0:
                    chartLabel = getString(R.string.menu_35);
                    break;
                case 1:
                    chartLabel = getString(R.string.menu_36);
                    break;
                case 2:
                    chartLabel = getString(R.string.menu_37);
                    break;
                default:
                    chartLabel = getString(R.string.menu_35);
                    break;
            }

            // Percentage of totalCount not covered by drawn slices. Continuing the example, (30 -
            // 25) / 30 * 100 gives "16.7%". Locale.US keeps the decimal point a dot.
            float total = (((float)totalCount-num) / (float) totalCount) * range;
            mChart.setCenterText(generateCenterSpannableText(chartLabel, getString(R.string.menu_38), String.format(Locale.US,"%.1f", total) + "%"));

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(15f);
            data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.color_teal));
            data.setValueTypeface(Utils.appTypeface);

            mChart.setData(data);
        }

        // Clears any highlight left over from the previous data before redrawing.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Builds a two-line center label: the title stays in the chart's center style, and the
     * subtitle and value become grey and teal at 0.8 size. With title "A", subTitle "B" and text
     * "C%", t is "A\nBC%" and the spans split at offsets 2 and 3.
     */
    private SpannableString generateCenterSpannableText(String title, String subTitle, String text) {
        String t = title + "\n" + subTitle + text;

        SpannableString s = new SpannableString(t);

        int subTStart = t.indexOf(subTitle);
        int subTEnd = t.indexOf(text);

        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_grey)), subTStart, subTEnd, 0);
        s.setSpan(new RelativeSizeSpan(.8f), subTStart, subTEnd, 0);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_teal)), subTEnd, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(.8f), subTEnd, s.length(), 0);

        return s;
    }

    /**
     * Places the placeholder emoji drawable over the characters before the message starts, and
     * shrinks the message to 0.7 size.
     */
    private SpannableString defaultCenterSpannableImage() {
        String text = getString(R.string.category_22);
        String t = "emoji" + "\n" + text;

        SpannableString s = new SpannableString(t);
        int subTEnd = t.indexOf(text);

        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_emoji_00);
        // An ImageSpan draws its drawable at its bounds, so these are set to the intrinsic size
        // before the span is made.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

        s.setSpan(new RelativeSizeSpan(0.7f), subTEnd, s.length(), 0);
        s.setSpan(span, 0, subTEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Counts diaries per emotion over the same range that setData used for totalCount. Emotions
     * with zero diaries are left out, so an empty map means nothing was tagged.
     */
    private HashMap<Emotion, Integer> setEmotionMap(String sDate, int sYear, int sMonth){
        HashMap<Emotion, Integer> emotionMap = new HashMap<>();
        for (Emotion emotion : Utils.db.getAllEmotion()) {
            int count;

            if (chartMode != 2) {
                ArrayList<Diary> emotionDiaries = Utils.db.getAllDiaryByEmotion2Month(emotion.getId(), sYear, sMonth);
                count = getRecentlyDiaryCount(emotionDiaries, sDate);
            }else {
                count = Utils.db.getEmotionDiaryCount(emotion.getId());
            }
            if (count != 0) {
                emotionMap.put(emotion, count);
            }
        }

        return emotionMap;
    }

    /**
     * Sorts keys by value, descending, by comparing v2 to v1. Collections.sort is stable, so
     * emotions with equal counts keep their HashMap iteration order.
     */
    private List sortByValue(final HashMap map) {
        List list = new ArrayList();
        list.addAll(map.keySet());

        Collections.sort(list, (Comparator<Emotion>) (emo_1, emo_2) -> {
            Object v1 = map.get(emo_1);
            Object v2 = map.get(emo_2);
            return ((Comparable) v2).compareTo(v1);
        });

        return list;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Adds equal padding around every grid cell.
     */
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        private ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    /**
     * Parses each diary's date string in the same unpadded format as sDate. Entries on the start
     * day count because equal dates are not "after". An entry that fails to parse is skipped
     * without stopping the loop.
     */
    private int getRecentlyDiaryCount(ArrayList<Diary> diaries, String sDate){
        int totalCount = 0;
        for (Diary diary : diaries) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.US);
                Date date1 = sdf.parse(Utils.getDateStr(diary));
                Date date2 = sdf.parse(sDate);
                if (date2.after(date1)) {
                    break;
                } else {
                    totalCount++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return totalCount;
    }

    /**
     * Stores the mode only; the chart changes on the next setData, e.g. through updateEmotionItem
     * or updateEmotionList.
     */
    public void setEmotionChartMode(int chartMode) {
        this.chartMode = chartMode;
    }

    /**
     * Does nothing before onViewCreated has created the adapter. In edit mode the emotion_layout
     * overlay is shown, otherwise removed.
     */
    public void setEmotionEditorMode(boolean editMode){
        if (emotionAdapter != null){
            emotionAdapter.setEditMode(editMode);
            emotion_layout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the adapter directly, so it is meant to be called after onViewCreated.
     */
    public boolean getEmotionEditorMode() {
        return emotionAdapter.getEditMode();
    }

    public void updateEmotionItem(){
        // Skips the refresh while detached or before the view exists, because setData needs both a
        // context and mChart.
        if (isAdded() && isOnCreateView) {
            if (emotionAdapter != null) {
                // Rebinds only the cell at the adapter's current position, then recomputes the
                // whole chart, since one emotion's count can change every slice's share.
                emotionAdapter.notifyItemChanged(emotionAdapter.getPosition());
                setData();
                mChart.invalidate();
            }
        }
    }

    public void updateEmotionList(){
        // Same guards as updateEmotionItem, but resets the adapter's selection instead of
        // refreshing one cell.
        if (isAdded() && isOnCreateView) {
            if (emotionAdapter != null) {
                emotionAdapter.initSelection();
                setData();
                mChart.invalidate();
            }
        }
    }

    public void setEmotionCheckedMode(boolean checkList){
        if (emotionAdapter != null) {
            emotionAdapter.setCheckList(checkList);
        }
    }

    /**
     * Reports false before the adapter exists rather than failing.
     */
    public boolean getEmotionCheckedMode(){
        if (emotionAdapter != null) {
            return emotionAdapter.isCheckList();
        }else {
            return false;
        }
    }

    public EmotionAdapter getEmotionAdapter() {
        return emotionAdapter;
    }
}
