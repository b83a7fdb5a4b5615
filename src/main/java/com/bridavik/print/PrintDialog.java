/*
 * A settings dialog collects a date range, output options and layout values, and uses them to
 * print diary entries or preview one of them. Two TextViews show the start and end dates.
 * Whichever one is selected decides which of two Calendars the shared date picker and the jump
 * buttons edit. Seekbar values are kept in fields and written to preferences when a drag ends. On
 * confirm, the shown dates are parsed back into yyyy-MM-dd strings, the database is queried for
 * that range, and the result goes to a PrintSummaryDialog. Preview passes the first matching diary
 * to the hosting SettingsActivity.
 */
package com.bridavik.print;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.SDialog;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.map.LocationNameDialog;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.profile.ChineseCalendar;
import com.bridavik.profile.GregorianLunarCalendar;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The class registers itself as the picker's date-change listener, so scrolling the picker updates
 * whichever of the start or end dates is selected.
 */
public class PrintDialog extends Dialog implements GregorianLunarCalendar.OnDateChangedListener {

    private Context context;
    private CheckBox check_merge, check_fileName, check_folder, check_byCategory, check_location;
    private CheckBox check_video, check_bg, check_style, check_font;
    private TextView tv_fileName, tv_folder, tv_byCategory, print_from, print_to;
    private RelativeLayout print_fileName;
    /**
     * One picker is shared by both dates; setPickerCalendar reloads it each time the selection
     * switches or a jump button is pressed.
     */
    private GregorianLunarCalendar s_picker;
    /**
     * These hold the start and end dates behind print_from and print_to, using Calendar's 0-based
     * months; picListener edits them and setPickerData writes them.
     */
    private Calendar fromCal, toCal;
    /**
     * The last names accepted from LocationNameDialog, already trimmed; they only take effect
     * while their checkbox is checked.
     */
    private String fileName = "", folderName = "";
    private SDialog sDialog;
    /**
     * Set from the category dialog; 0 or below means no category filter, and setCategory unchecks
     * the category option in that case.
     */
    private long categoryId = 0;

    /**
     * These mirror the seekbars and the PRINT_* preferences; each seekbar listener changes them,
     * and they are saved only when a drag ends.
     */
    private int topMargin, leftMargin, fontSize;
    /**
     * imageScale runs from 0 to 1, but its seekbar shows it in percent.
     */
    private float imageScale, lineSpacing;

    /**
     * The context is kept because previewPrintSummary casts it to SettingsActivity, so preview
     * only works when the dialog is opened from that activity.
     */
    public PrintDialog(Context context) {
        super(context, R.style.MaterialTranslucent);
        this.context = context;
    }

    /**
     * Builds the view, loads saved layout values into the seekbars, and wires every control before
     * initPicker sets both dates to today.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_print_dialog);
        // Animations are set after setContentView, once the window holds its content.
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initUtils();

        initToolbar();

        // Both calendars start at the current moment, so they match the text that initPicker
        // writes for today.
        fromCal = Calendar.getInstance();
        toCal = Calendar.getInstance();

        check_merge = (CheckBox) findViewById(R.id.check_merge);
        check_fileName = (CheckBox) findViewById(R.id.check_fileName);
        check_folder = (CheckBox) findViewById(R.id.check_folder);
        check_byCategory = (CheckBox) findViewById(R.id.check_byCategory);
        check_location = (CheckBox) findViewById(R.id.check_location);
        check_video = (CheckBox) findViewById(R.id.check_video);
        check_bg = (CheckBox) findViewById(R.id.check_bg);
        check_style = (CheckBox) findViewById(R.id.check_style);
        check_font = (CheckBox) findViewById(R.id.check_font);

        TextView tv_merge = (TextView) findViewById(R.id.tv_merge);
        TextView tv_location = (TextView) findViewById(R.id.tv_location);
        TextView tv_video = (TextView) findViewById(R.id.tv_video);
        TextView tv_bg = (TextView) findViewById(R.id.tv_bg);
        TextView tv_style = (TextView) findViewById(R.id.tv_style);
        TextView tv_font = (TextView) findViewById(R.id.tv_font);
        tv_fileName = (TextView) findViewById(R.id.tv_fileName);
        tv_folder = (TextView) findViewById(R.id.tv_folder);
        tv_byCategory = (TextView) findViewById(R.id.tv_byCategory);

        s_picker = (GregorianLunarCalendar) findViewById(R.id.print_picker);
        print_from = (TextView) findViewById(R.id.print_from);
        print_to = (TextView) findViewById(R.id.print_to);
        TextView print_preview = (TextView) findViewById(R.id.print_preview);
        TextView print_ok = (TextView) findViewById(R.id.print_OK);

        TextView print_1 = findViewById(R.id.print_1);
        TextView print_m10 = findViewById(R.id.print_m10);
        TextView print_p10 = findViewById(R.id.print_p10);
        TextView print_last = findViewById(R.id.print_last);

        print_fileName = findViewById(R.id.print_fileName);

        // Seekbar
        topMargin     = Utils.pref.getInt("PRINT_PAPER_TOP_MARGIN", 20);
        leftMargin    = Utils.pref.getInt("PRINT_PAPER_LEFT_MARGIN", 40);
        imageScale    = Utils.pref.getFloat("PRINT_IMAGE_SCALE", 0.6f);
        lineSpacing   = Utils.pref.getFloat("PRINT_LINE_SPACING", 1.2f);
        fontSize      = Utils.pref.getInt("PRINT_FONT_SIZE", 13);

        // The first progress comes from the stored preference, or from the default used when no
        // value has been saved yet.
        IndicatorSeekBar seekbar_top_margin = (IndicatorSeekBar) findViewById(R.id.print_top_margin_seekBar);
        seekbar_top_margin.setProgress(topMargin);
        seekbar_top_margin.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                topMargin = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Saving only on release writes the preference once per drag instead of on every
                // step.
                Utils.savePrefs("PRINT_PAPER_TOP_MARGIN", topMargin);
            }
        });
        IndicatorSeekBar seekbar_left_margin = (IndicatorSeekBar) findViewById(R.id.print_left_margin_seekBar);
        seekbar_left_margin.setProgress(leftMargin);
        seekbar_left_margin.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                leftMargin = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                Utils.savePrefs("PRINT_PAPER_LEFT_MARGIN", leftMargin);
            }
        });

        IndicatorSeekBar seekbar_image = (IndicatorSeekBar) findViewById(R.id.print_image_seekBar);
        // The stored scale is a fraction, so it is multiplied by 100 for the seekbar: 0.6 shows as
        // 60.
        seekbar_image.setProgress((int)(imageScale * 100));
        seekbar_image.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Converting back to a fraction: progress 75 gives 0.75.
                imageScale = seekParams.progress / 100F;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                Utils.savePrefs("PRINT_IMAGE_SCALE", imageScale);
            }
        });
        IndicatorSeekBar seekbar_font = (IndicatorSeekBar) findViewById(R.id.print_font_seekBar);
        seekbar_font.setProgress(fontSize);
        seekbar_font.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                fontSize = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                Utils.savePrefs("PRINT_FONT_SIZE", fontSize);
            }
        });
        IndicatorSeekBar seekbar_line = (IndicatorSeekBar) findViewById(R.id.print_line_seekBar);
        // Line spacing is a fractional value, so it is passed as a float here and read from
        // progressFloat in the listener.
        seekbar_line.setProgress(lineSpacing);
        seekbar_line.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // progressFloat keeps the fraction that the integer progress would drop.
                lineSpacing = seekParams.progressFloat;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                Utils.savePrefs("PRINT_LINE_SPACING", lineSpacing);
            }
        });

        // These five content options start checked each time the dialog opens; they are not read
        // from preferences.
        check_location.setChecked(true);
        check_video.setChecked(true);
        check_bg.setChecked(true);
        check_style.setChecked(true);
        check_font.setChecked(true);

        // Only the five toggles above get the tinted background.
        setCheckBackground(tv_location);
        setCheckBackground(tv_video);
        setCheckBackground(tv_bg);
        setCheckBackground(tv_style);
        setCheckBackground(tv_font);

        // A single listener handles every option row and action button by switching on the view
        // id.
        print_from.setOnClickListener(mListener);
        print_to.setOnClickListener(mListener);
        print_preview.setOnClickListener(mListener);
        print_ok.setOnClickListener(mListener);
        tv_merge.setOnClickListener(mListener);
        tv_fileName.setOnClickListener(mListener);
        tv_folder.setOnClickListener(mListener);
        tv_byCategory.setOnClickListener(mListener);
        tv_location.setOnClickListener(mListener);
        tv_video.setOnClickListener(mListener);
        tv_bg.setOnClickListener(mListener);
        tv_style.setOnClickListener(mListener);
        tv_font.setOnClickListener(mListener);

        // The four jump buttons share a separate listener that edits whichever date is selected.
        print_1.setOnClickListener(picListener);
        print_m10.setOnClickListener(picListener);
        print_p10.setOnClickListener(picListener);
        print_last.setOnClickListener(picListener);

        // The listener is registered before initPicker runs, so the picker's first load can
        // already report a date.
        s_picker.setOnDateChangedListener(this);
        initPicker();
    }

    /**
     * Sets up the shared database handle and language before the layout code reads Utils.db and
     * Utils.language.
     */
    private void initUtils() {
        Utils.initDbInstance(context);
        Utils.getLanguage(context);
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_115);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is dropped when Utils.clickInterval() returns false, so only the clicks it
            // allows get handled.
            if (!Utils.clickInterval()) return ;

            switch (v.getId()) {

                case R.id.print_preview:
                    previewPrintSummary();
                    break;

                case R.id.print_OK:
                    showPrintSummaryDialog();
                    break;

                case R.id.print_from:
                    // A click on the date that is already selected is ignored, so the picker is
                    // not reloaded with the same date.
                    if (print_from.isSelected()) break;
                    printDateSelected(print_from, print_to);
                    setPickerCalendar(fromCal);
                    break;

                case R.id.print_to:
                    if (print_to.isSelected()) break;
                    printDateSelected(print_to, print_from);
                    setPickerCalendar(toCal);
                    break;

                case R.id.tv_merge:
                    check_merge.setChecked(!check_merge.isChecked());
                    // The file-name row is shown only while merging is on, since a custom file
                    // name only applies to merged output.
                    print_fileName.setVisibility(check_merge.isChecked() ? View.VISIBLE : View.GONE);
                    break;

                case R.id.tv_fileName:
                    // A second tap on a set name clears it by unchecking the box and resetting the
                    // label; otherwise a name dialog opens, prefilled with the last name.
                    if (check_fileName.isChecked()) {
                        tv_fileName.setText(context.getString(R.string.setting_185));
                        check_fileName.setChecked(false);
                    } else {
                        LocationNameDialog lnd = new LocationNameDialog(context, fileName, 1);
                        // The name is read only after the dialog is dismissed, and only when
                        // isOK() is true, so cancelling keeps the current state.
                        lnd.setOnDismissListener(dialog -> {
                            if (lnd.isOK()) {
                                setFileName(lnd.getValidFileName(), 1);
                            }
                        });
                        lnd.show();
                    }
                    break;

                case R.id.tv_folder:
                    if (check_folder.isChecked()) {
                        tv_folder.setText(context.getString(R.string.setting_190));
                        check_folder.setChecked(false);
                    } else {
                        LocationNameDialog lnd = new LocationNameDialog(context, folderName, 2);
                        lnd.setOnDismissListener(dialog -> {
                            if (lnd.isOK()) {
                                setFileName(lnd.getValidFileName(), 2);
                            }
                        });
                        lnd.show();
                    }
                    break;

                case R.id.tv_byCategory:
                    // The two listeners passed in close the category dialog, or take its chosen
                    // category and then close it.
                    sDialog = new SDialog(
                            context,
                            context.getString(R.string.setting_186),
                            context.getString(R.string.dialog_01),
                            context.getString(R.string.dialog_03),
                            dismissSClickListener,
                            setSClickListener
                    );
                    sDialog.show();
                    break;

                case R.id.tv_location:
                    check_location.setChecked(!check_location.isChecked());
                    break;
                case R.id.tv_video:
                    check_video.setChecked(!check_video.isChecked());
                    break;
                case R.id.tv_bg:
                    check_bg.setChecked(!check_bg.isChecked());
                    break;
                case R.id.tv_style:
                    check_style.setChecked(!check_style.isChecked());
                    break;
                case R.id.tv_font:
                    check_font.setChecked(!check_font.isChecked());
                    break;

            }
        }
    };

    private View.OnClickListener dismissSClickListener = v -> sDialog.dismiss();

    /**
     * The category is read before the dialog closes, then shown through setCategory.
     */
    private View.OnClickListener setSClickListener = v -> {
        categoryId = sDialog.getCategoryId();
        setCategory(categoryId);
        sDialog.dismiss();
    };

    /**
     * Moves the selected date's Calendar, then reloads the picker and the label from it.
     */
    private View.OnClickListener picListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edits apply to fromCal while the start date is selected, and to toCal otherwise.
            Calendar cal = print_from.isSelected() ? fromCal : toCal;
            switch (v.getId()) {
                case R.id.print_m10:
                    cal.add(Calendar.DATE, -10);
                    break;

                case R.id.print_p10:
                    cal.add(Calendar.DATE, 10);
                    break;

                case R.id.print_1:
                    // Jumps to the first day of the same month.
                    cal.set(Calendar.DATE, 1);
                    break;

                case R.id.print_last:
                    // Moves to the first day of the next month and then steps back one day: from
                    // 10 Feb 2024 it goes to 1 Mar 2024 and then to 29 Feb 2024. In December,
                    // month 12 rolls into January of the next year because Calendar is lenient by
                    // default.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);
                    cal.add(Calendar.DATE, -1);
                    break;
            }
            // The Calendar was changed in place, so the field now holds the new date before the
            // picker shows it.
            setPickerCalendar(cal);
        }
    };

    /**
     * Tints a shared drawable with the primary-light colour and sets it as the row's background.
     */
    private void setCheckBackground(TextView cb) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.pattern_07c);
        if (drawable != null) {
            // mutate() gives this view its own drawable state, so the colour filter does not
            // spread to other users of the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.primary_light), PorterDuff.Mode.SRC_IN));
            cb.setBackground(drawable);
        }
    }

    /**
     * Both dates start as today, with the start date selected, so the picker and the jump buttons
     * first edit fromCal.
     */
    private void initPicker() {
        Calendar cal = Calendar.getInstance();
        int startY = cal.get(Calendar.YEAR);
        int startM = cal.get(Calendar.MONTH);
        int startD = cal.get(Calendar.DAY_OF_MONTH);
        // format and initCalendar take a 1-based month, so the month from Calendar is shifted up
        // by one here.
        startM = startM + 1;
        initCalendar(startY, startM,startD);
        String endDate = format(startY, startM, startD);
        print_from.setText(endDate);
        print_from.setTextColor(ContextCompat.getColor(context, R.color.white_black));
        print_from.setSelected(true);
        print_to.setText(endDate);
        print_to.setTextColor(ContextCompat.getColor(context, R.color.grey_600));
        print_to.setSelected(false);
    }

    /**
     * Takes a 1-based month and turns it back into a 0-based one for ChineseCalendar.
     */
    private void initCalendar(int year, int month, int day) {
        ChineseCalendar mChineseCalendar = new ChineseCalendar(false, year, month - 1, day);
        s_picker.init(mChineseCalendar, true, false);
        s_picker.setTypeface(Utils.appTypeface);
    }

    /**
     * Called by the picker when its date changes; the new date is shown and stored for the
     * selected side.
     */
    @Override
    public void onDateChanged(GregorianLunarCalendar.CalendarData mCalendarData) {
        Calendar mCalendar = mCalendarData.getCalendar();
        setGregorianDateString(mCalendar);
    }

    /**
     * Builds the display text from the picker's date and stores that date in fromCal or toCal,
     * depending on which date is selected.
     */
    private void setGregorianDateString(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String date = format(year, month, day);
        if (print_from.isSelected()) {
            print_from.setText(date);
            setPickerData(cal, fromCal);
        } else {
            print_to.setText(date);
            setPickerData(cal, toCal);
        }
    }

    /**
     * Copies year, month and day from the picker's Calendar into the target; the month stays
     * 0-based, so the +1 and -1 cancel out.
     */
    public void setPickerData(Calendar pickers, Calendar cal) {
        int year = pickers.get(Calendar.YEAR);
        int month = pickers.get(Calendar.MONTH) + 1 - 1;
        int day = pickers.get(Calendar.DAY_OF_MONTH);
        cal.set(year, month, day);
    }

    /**
     * Unlike initCalendar, this passes Calendar's 0-based month straight to ChineseCalendar, and
     * adds one only for the display text.
     */
    private void setPickerCalendar(Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        ChineseCalendar mChineseCalendar = new ChineseCalendar(false, year, month, day);
        s_picker.init(mChineseCalendar, true, true);

        String text = format(year, month + 1, day);
        if (print_from.isSelected()) {
            print_from.setText(text);
        } else {
            print_to.setText(text);
        }
    }

    /**
     * Keeps exactly one date selected: t1 gets the selected state and the highlight colour, and t2
     * is cleared and greyed.
     */
    private void printDateSelected(TextView t1, TextView t2) {
        t1.setSelected(true);
        t1.setTextColor(ContextCompat.getColor(context, R.color.white_black));
        t2.setSelected(false);
        t2.setTextColor(ContextCompat.getColor(context, R.color.grey_600));
    }

    /**
     * from picks the target: 1 sets the file name and 2 the folder name. Other values change
     * nothing.
     */
    public void setFileName(String name, int from) {
        switch (from) {
            case 1: // fileName
                // The value is trimmed: "  notes  " becomes "notes". An empty result is still
                // stored, but the method returns before the label and checkbox change.
                fileName = name.trim();
                if (TextUtils.isEmpty(fileName)) return;

                tv_fileName.setText(String.format(context.getString(R.string.setting_192), fileName));
                check_fileName.setChecked(true);
                break;

            case 2: // folderName
                folderName = name.trim();
                if (TextUtils.isEmpty(folderName)) return;

                tv_folder.setText(String.format(context.getString(R.string.setting_193), folderName));
                check_folder.setChecked(true);
                break;
        }
    }

    /**
     * Any id above 0 checks the option and shows the category name from the database; 0 or below
     * resets the row to its unfiltered label.
     */
    private void setCategory(long id) {
        if (id > 0) {
            check_byCategory.setChecked(true);
            tv_byCategory.setText(
                    String.format(
                            context.getString(R.string.setting_194),
                            Utils.db.getCategory(id).getCategoryName()
                    )
            );
        } else {
            check_byCategory.setChecked(false);
            tv_byCategory.setText(context.getString(R.string.setting_184));
        }
    }

    /**
     * Rebuilds yyyy-MM-dd strings from the two labels and looks up a diary at the start date, then
     * at the end date if the first lookup is empty. Only the first diary found is previewed, and
     * nothing happens when both lookups are empty.
     */
    private void previewPrintSummary() {

        // The labels come from format, whose patterns separate the parts with " / ", so splitting
        // on that separator gives three parts in display order.
        String[] from = print_from.getText().toString().split("\\s\\/\\s");
        String[] to   = print_to.getText().toString().split("\\s\\/\\s");

        String fromDate = "", toDate = "";

        // For Korean and Japanese the display order is already year, month, day.
        if (Utils.isKoJaLanguage()) {
            fromDate = from[0] + "-" + Utils.doubleString(from[1]) + "-" + Utils.doubleString(from[2]);
            toDate   = to[0] + "-" + Utils.doubleString(to[1]) + "-" + Utils.doubleString(to[2]);
        } else {
            // The part indexes follow the same dateFormat cases as format: day-first shows
            // day/month/year, so the year is part 2 and the day is part 0.
            switch (Utils.dateFormat) {
                case "ddMMyy":
                case "ddMMMyy":
                    fromDate = from[2] + "-" + Utils.doubleString(from[1]) + "-" + Utils.doubleString(from[0]);
                    toDate   = to[2] + "-" + Utils.doubleString(to[1]) + "-" + Utils.doubleString(to[0]);
                    break;

                case "yyMMdd":
                    fromDate = from[0] + "-" + Utils.doubleString(from[1]) + "-" + Utils.doubleString(from[2]);
                    toDate   = to[0] + "-" + Utils.doubleString(to[1]) + "-" + Utils.doubleString(to[2]);
                    break;

                default:
                    // The default display order is month/day/year: for example, parts [month, day,
                    // year] become year-month-day.
                    fromDate = from[2] + "-" + Utils.doubleString(from[0]) + "-" + Utils.doubleString(from[1]);
                    toDate   = to[2] + "-" + Utils.doubleString(to[0]) + "-" + Utils.doubleString(to[1]);
            }
        }

        ArrayList<Diary> list;
        // With a category chosen, both lookups are limited to categoryId.
        if (check_byCategory.isChecked()) {
            list = Utils.db.getPreviewFromDiaryByCategory(fromDate, categoryId);
            if (list.isEmpty()) {
                list = Utils.db.getPreviewToDiaryByCategory(toDate, categoryId);
            }
        } else {
            list = Utils.db.getPreviewFromDiaryList(fromDate);
            if (list.isEmpty()) {
                list = Utils.db.getPreviewToDiaryList(toDate);
            }
        }

        if (!list.isEmpty()) {
            // The cast requires the dialog to be opened from a SettingsActivity; with any other
            // context it throws a ClassCastException.
            SettingsActivity activity = (SettingsActivity)this.context;
            activity.previewPrintSummary(list.get(0), check_location.isChecked(),
                    check_video.isChecked(), check_bg.isChecked(), check_style.isChecked(), check_font.isChecked());
        }
    }

    /**
     * Parses both labels into yyyy-MM-dd dates and opens PrintSummaryDialog. An inverted range
     * gets a null list and mode 1; a valid range gets the queried list and mode 0.
     */
    private void showPrintSummaryDialog() {

        // Locale.US keeps the digit parsing the same whatever the device locale is.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        String[] from = print_from.getText().toString().split("\\s\\/\\s");
        String[] to   = print_to.getText().toString().split("\\s\\/\\s");

        String fromDate = "", toDate = "";
        String fromToDate = "";

        if (Utils.isKoJaLanguage()) {
            fromDate = from[0] + "-" + Utils.doubleString(from[1]) + "-" + Utils.doubleString(from[2]);
            toDate   = to[0] + "-" + Utils.doubleString(to[1]) + "-" + Utils.doubleString(to[2]);
            fromToDate = fromDate + " ~ " + toDate;
        } else {
            switch (Utils.dateFormat) {
                case "ddMMyy":
                case "ddMMMyy":
                    fromDate = from[2] + "-" + Utils.doubleString(from[1]) + "-" + Utils.doubleString(from[0]);
                    toDate   = to[2] + "-" + Utils.doubleString(to[1]) + "-" + Utils.doubleString(to[0]);
                    break;

                case "yyMMdd":
                    fromDate = from[0] + "-" + Utils.doubleString(from[1]) + "-" + Utils.doubleString(from[2]);
                    toDate   = to[0] + "-" + Utils.doubleString(to[1]) + "-" + Utils.doubleString(to[2]);
                    break;

                default:
                    fromDate = from[2] + "-" + Utils.doubleString(from[0]) + "-" + Utils.doubleString(from[1]);
                    toDate   = to[2] + "-" + Utils.doubleString(to[0]) + "-" + Utils.doubleString(to[1]);
            }

            // Outside Korean and Japanese, the range text keeps the parts in their displayed
            // order, joined with "/" and without spaces.
            fromToDate = Utils.doubleString(from[0]) + "/" + Utils.doubleString(from[1]) + "/" + from[2] + " ~ ";
            fromToDate += Utils.doubleString(to[0]) + "/" + Utils.doubleString(to[1]) + "/" + to[2];
        }

        // A bad label, whether it has too few parts or is unparsable, throws inside this block and
        // ends in the error toast instead of a dialog.
        try {
            Date d1 = sf.parse(fromDate);
            Date d2 = sf.parse(toDate);

            // A custom file name applies only when merging and the file-name option are both on.
            // Otherwise an empty name is passed.
            String fileName = check_merge.isChecked() && check_fileName.isChecked() ? this.fileName : "";
            // A chosen folder becomes a subfolder of the PDF storage path, with a trailing slash;
            // otherwise the base path is used.
            String folderName = check_folder.isChecked() ? PathUtils.STORAGE_PDF + this.folderName + "/" : PathUtils.STORAGE_PDF;
            // A start date after the end date skips the database query. The summary dialog is then
            // shown with a null list and mode 1.
            if (d1.compareTo(d2) > 0) {
                PrintSummaryDialog psd = new PrintSummaryDialog(
                        context, null, fromToDate,
                        check_merge.isChecked(), check_location.isChecked(),
                        check_video.isChecked(), check_bg.isChecked(),
                        check_style.isChecked(), check_font.isChecked(),
                        fileName, folderName, 1
                );

                psd.show();
                return;
            }

            // Both queries take the inclusive-looking range as strings in the same yyyy-MM-dd form
            // that was just parsed.
            ArrayList<Diary> list = check_byCategory.isChecked() ?
                    Utils.db.getDateDiaryByCategory(fromDate, toDate, categoryId)
                    : Utils.db.getDateDiaryList(fromDate, toDate);

            PrintSummaryDialog printSummaryDialog = new PrintSummaryDialog(
                    context, list, fromToDate,
                    check_merge.isChecked(), check_location.isChecked(),
                    check_video.isChecked(), check_bg.isChecked(),
                    check_style.isChecked(), check_font.isChecked(),
                    fileName, folderName, 0
            );

            printSummaryDialog.show();

        } catch (Exception e) {
            // Any exception from parsing or querying is shown as this single message.
            Utils.showToast(context, context.getString(R.string.setting_126));
        }
    }

    /**
     * Takes a 1-based month and returns the display text that previewPrintSummary and
     * showPrintSummaryDialog later split on " / ".
     */
    private String format(int year, int month, int day) {
        String pattern;
        Locale locale;

        // Korean and Japanese always use year-first order; other languages follow
        // Utils.dateFormat, with the same three cases that the parsing code reverses.
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                pattern = "%yy% / %m% / %d%";
                break;

            case "ja":
                locale = Locale.JAPAN;
                pattern = "%yy% / %m% / %d%";
                break;

            default:
                locale = Locale.US;

                switch (Utils.dateFormat) {
                    case "ddMMyy" :
                    case "ddMMMyy":
                        pattern = "%d% / %m% / %yy%";
                        break;
                    case "yyMMdd" :
                        pattern = "%yy% / %m% / %d%";
                        break;
                    default:
                        pattern = "%m% / %d% / %yy%";
                }
        }

        Calendar mCalendar = new GregorianCalendar();
        // Calendar.set takes a 0-based month, so the 1-based input is shifted down: month 3
        // becomes index 2, which is March.
        mCalendar.set(year, month - 1, day);
        return DateUtils.format(mCalendar, pattern, locale);
    }
}
