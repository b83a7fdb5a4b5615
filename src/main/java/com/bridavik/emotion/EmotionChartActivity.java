/*
 * Draws a horizontal bar chart of how often each emotion appears in the chosen month, or in the
 * chosen year when action_year is selected. setData counts rows per emotion id, keeps the top
 * itemCount counts as visible bars and always lays out MAX_COUNT slots. It then fills a new
 * BarDataSet or refreshes the existing one. itemCount comes from the seek bar and is saved to
 * prefs. The arrow buttons and the pickers change mYear or mMonth and call updateBarChart, which
 * refreshes the date label, the data and the animation. onCreate must call initToolbar before
 * initBarChart, because initToolbar looks up the chart and action_year views that setData reads.
 */
package com.bridavik.emotion;

import static com.bridavik.utils.Utils.appTypeface;
import static com.bridavik.utils.Utils.db;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.dialog.MonthPicker;
import com.bridavik.dialog.YearPicker;
import com.bridavik.lib.chart.charts.HorizontalBarChart;
import com.bridavik.lib.chart.components.YAxis;
import com.bridavik.lib.chart.data.BarData;
import com.bridavik.lib.chart.data.BarDataSet;
import com.bridavik.lib.chart.data.BarEntry;
import com.bridavik.lib.chart.data.Entry;
import com.bridavik.lib.chart.formatter.DefaultValueFormatter;
import com.bridavik.lib.chart.highlight.Highlight;
import com.bridavik.lib.chart.interfaces.datasets.IBarDataSet;
import com.bridavik.lib.chart.listener.OnChartValueSelectedListener;
import com.bridavik.lib.chart.utils.MPPointF;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionChartActivity extends BaseActivity implements OnChartValueSelectedListener {
    /**
     * Fixed number of bar slots, matched by the twelve colors set in setData.
     */
    private static final int MAX_COUNT = 12;
    /**
     * Bar width in x units; bars are placed 10 units apart, so gaps remain between them.
     */
    private static final float BAR_WIDTH = 5.8f;

    /**
     * Reused for every selection instead of allocating a new RectF.
     */
    private final RectF mOnValueSelectedRectF = new RectF();

    private TextView current;
    private ImageView action_year;
    private int mYear, mMonth;

    private HorizontalBarChart barChart;
    private IndicatorSeekBar seekBar;
    private int itemCount;
    private MonthPicker mMonthPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initToolbar();
        initBarChart();

        backPressedCallback();
    }

    private void initView() {
        ThemeUtils.initView(this, R.layout.emotion_chart);
        // Defaults to 6 visible bars when no count has been saved.
        itemCount = Utils.pref.getInt("barChartItemCount", 6);
    }

    private void initToolbar() {
        seekBar = findViewById(R.id.seekBar);
        barChart = findViewById(R.id.barChart);

        current = findViewById(R.id.photo_current);
        action_year = findViewById(R.id.action_year);

        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 range used everywhere else
        // here.
        mMonth = today.get(Calendar.MONTH) + 1;

        updateCurrentDate();

        seekBar.setProgress(itemCount);
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The chart redraws on every seek step, but the preference is written only when
                // the touch ends, not on each step.
                itemCount = seekParams.progress;
                setData(itemCount);
                barChart.invalidate();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                Utils.savePrefs("barChartItemCount", itemCount);
            }
        });
    }

    private void initBarChart() {
        barChart.setOnChartValueSelectedListener(this);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);

        barChart.getDescription().setEnabled(false);

        // Matches the slot count, so value labels can draw on every bar.
        barChart.setMaxVisibleValueCount(MAX_COUNT);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setHighlightPerDragEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setNoDataText(getString(R.string.profile_73));
        barChart.setNoDataTextColor(ContextCompat.getColor(this, R.color.grey_04));
        barChart.setNoDataTextTypeface(appTypeface);

        barChart.getXAxis().setEnabled(false);

        YAxis left = barChart.getAxisLeft();
        left.setEnabled(false);
        // Bars start from zero even though the axes are hidden.
        left.setAxisMinimum(0);

        YAxis right = barChart.getAxisRight();
        right.setEnabled(false);
        right.setAxisMinimum(0);

        barChart.setFitBars(true);

        barChart.animateY(450);

        setData(itemCount);
    }

    private void setData(int count) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Emotion> emotions;

        // The year toggle's selected state decides which query runs.
        if (action_year.isSelected()) {
            emotions = db.getAllEmotionByYear(mYear);
        } else {
            emotions = db.getAllEmotionByMonth(mYear, mMonth);
        }

        if (!emotions.isEmpty()) {
            Map<Integer, Integer> map = new HashMap<>();

            // Each returned row counts as one occurrence of its id. Rows with ids [3,3,5] give
            // {3:2, 5:1}.
            for (Emotion emotion : emotions) {
                int id = emotion.getId();
                int value = 0;
                if (map.containsKey(id)) {
                    value = map.get(id);
                }
                map.put(id, value + 1);
            }

            // Keys are ordered by count, highest first.
            List<Integer> keys = sortByValue((HashMap) map);
            int size = keys.size();

            // Emotions ranked past count are set to 0 rather than removed, so they still take a
            // slot but draw as empty bars. With count 6 and 9 emotions, ranks 7–9 become 0.
            if (size > count) {
                for (int i = count; i < size; i++) {
                    int key = keys.get(i);
                    map.put(key, 0);
                }
            }

            // Keeps at most MAX_COUNT keys by removing from the end, which holds the lowest
            // counts.
            if (size > MAX_COUNT) {
                for (int i = (size - 1); i >= MAX_COUNT; i--) {
                    keys.remove(i);
                }
            }

            if (size < MAX_COUNT) {
                // Placeholder keys run from -size to -11. Because they are negative, they do not
                // clash with any emotion id that is not negative. The list is non-empty here, so
                // size is at least 1 and no key is 0.
                for (int i = size; i < MAX_COUNT; i++) {
                    // pad with empty placeholder bars up to MAX_COUNT
                    Integer key = -i;
                    keys.add(key);
                    map.put(key, 0);
                }
            }

            // After reversing, the highest count gets the largest x value.
            Collections.reverse(keys);

            // x values run 10, 20, …, 120 across the twelve slots.
            int idx = 1;
            for (Integer key : keys) {
                Integer value = map.get(key);

                // Only bars with a count load their emotion for a name, icon and color. Zeroed and
                // padding bars get an empty label and no drawables.
                if (value > 0) {
                    Emotion emotion = db.getEmotion(key);
                    String name = emotion.getEmotionName();

                    int icon = getResources().getIdentifier(emotion.getEmotionIcon(), "drawable", getPackageName());
                    int color = getResources().getIdentifier(emotion.getEmotionColor(), "drawable", getPackageName());

                    Drawable emotionIcon = ContextCompat.getDrawable(this, icon);
                    Drawable emotionColor = ContextCompat.getDrawable(this, color);

                    barEntries.add(new BarEntry(idx * 10, value, name, emotionIcon, emotionColor));
                } else {
                    barEntries.add(new BarEntry(idx * 10, value, "", null, null));
                }

                idx++;
            }
        }

        BarDataSet set1;
        // After the first call, the existing set keeps its colors and formatting and only its
        // entries change. An empty query result leaves it with no entries.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(barEntries);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(barEntries, "chart1");
            set1.setDrawIcons(true);

            // Colors are added from chart_12 down to chart_01, so the entry at index 0, the
            // lowest-ranked slot, gets chart_12.
            ArrayList<Integer> colors = new ArrayList<>();

            colors.add(ContextCompat.getColor(this, R.color.chart_12));
            colors.add(ContextCompat.getColor(this, R.color.chart_11));
            colors.add(ContextCompat.getColor(this, R.color.chart_10));
            colors.add(ContextCompat.getColor(this, R.color.chart_09));
            colors.add(ContextCompat.getColor(this, R.color.chart_08));
            colors.add(ContextCompat.getColor(this, R.color.chart_07));
            colors.add(ContextCompat.getColor(this, R.color.chart_06));
            colors.add(ContextCompat.getColor(this, R.color.chart_05));
            colors.add(ContextCompat.getColor(this, R.color.chart_04));
            colors.add(ContextCompat.getColor(this, R.color.chart_03));
            colors.add(ContextCompat.getColor(this, R.color.chart_02));
            colors.add(ContextCompat.getColor(this, R.color.chart_01));

            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(11.5f);
            data.setValueTypeface(appTypeface);
            data.setValueTextColor(ContextCompat.getColor(this, R.color.white_black));
            // Counts are shown with no decimal places.
            data.setValueFormatter(new DefaultValueFormatter(0));
            data.setBarWidth(BAR_WIDTH);

            barChart.setData(data);
        }
    }

    public void actionItemClick(View v) {
        switch (v.getId()) {
            case R.id.action_nav:
                finish();
                break;
            case R.id.action_year:
                // Switches between year and month mode, then reloads the label and data for that
                // mode.
                action_year.setSelected(!action_year.isSelected());
                updateBarChart();
                break;
            case R.id.photo_current:
                if (action_year.isSelected()) {
                    YearPicker yearPicker = new YearPicker(this, mYear);
                    yearPicker.setOnDismissListener(dialog -> {
                        int year = yearPicker.selectedYear;
                        // The chart reloads only when the picker was confirmed with a different
                        // year.
                        if (yearPicker.isOK) {
                            if (mYear != year) {
                                mYear = year;
                                updateBarChart();
                            }
                        }
                    });
                    yearPicker.show();
                } else {
                    // OnCancelListener
                    View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMonthPicker.dismiss();
                        }
                    };

                    // OnOkListener
                    View.OnClickListener setDateClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int year = mMonthPicker.selectedYear;
                            // The picker's month is zero-based, so 1 is added to match mMonth.
                            int month = mMonthPicker.selectedMonth + 1; // 1~12
                            if (mYear != year || mMonth != month) {
                                mYear = year;
                                mMonth = month;
                                updateBarChart();
                            }

                            mMonthPicker.dismiss();
                        }
                    };

                    mMonthPicker = new MonthPicker(this, mYear, mMonth, cancelDateClickListener, setDateClickListener, 7);
                    mMonthPicker.show();
                }
                break;
            case R.id.photo_next:
                if (action_year.isSelected()) {
                    mYear++;
                } else {
                    // Moving past December wraps to January of the next year.
                    if (mMonth > 11) {
                        mMonth = 1;
                        mYear++;
                    } else {
                        mMonth += 1;
                    }
                }
                updateBarChart();
                break;
            case R.id.photo_prev:
                if (action_year.isSelected()) {
                    mYear--;
                } else {
                    // Moving back from January wraps to December of the previous year.
                    if (mMonth <= 1) {
                        mMonth = 12;
                        mYear--;
                    } else {
                        mMonth -= 1;
                    }
                }
                updateBarChart();
                break;
        }
    }

    private void updateBarChart() {
        updateCurrentDate();
        setData(itemCount);
        // Updates use a shorter animation than the 450 ms used on first load.
        barChart.animateY(200);
        barChart.invalidate();
    }

    private void updateCurrentDate() {
        if (action_year.isSelected()) {
            current.setText(String.valueOf(mYear));
        } else {
            current.setText(DateUtils.format(mYear, mMonth));
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;

        RectF bounds = mOnValueSelectedRectF;
        // Fills the reused rect with the selected bar's bounds.
        barChart.getBarBounds((BarEntry) e, bounds);

        MPPointF position = barChart.getPosition(e, ((BarData) barChart.getData()).getDataSetByIndex(h.getDataSetIndex()).getAxisDependency());

        // getPosition returns a pooled point, which is handed back to the pool here.
        MPPointF.recycleInstance(position);
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Returns the map's keys sorted by value in descending order, using v2.compareTo(v1).
     * Collections.sort is stable, so equal counts keep the HashMap's iteration order.
     */
    private List sortByValue(HashMap hm) {
        List list = new ArrayList();
        list.addAll(hm.keySet());

        Collections.sort(list, (Comparator<Comparable>) (o1, o2) -> {
            Object v1 = hm.get(o1);
            Object v2 = hm.get(o2);

            return ((Comparable) v2).compareTo(v1);
        });

        return list;
    }

    private void backPressedCallback() {
        // Back simply finishes this activity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
