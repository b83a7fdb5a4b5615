/*
 * Lets the user pick a from/to date range on a Gregorian-lunar picker, plus options to merge the
 * output into one named file, save into a named subfolder and filter by category. It then hands
 * the matching Diary entries to PrefsPrintSummaryDialog. One picker serves both ends: whichever of
 * print_from or print_to is selected receives picker changes and shortcut-button moves, and its
 * Calendar (fromCal or toCal) mirrors its label. showPrintSummaryDialog reparses the label text,
 * not the Calendars, into yyyy-MM-dd strings for the query, so format and that parsing must keep
 * the same part order and " / " separator.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.SDialog;
import com.bridavik.map.LocationNameDialog;
import com.bridavik.popdiary.R;
import com.bridavik.profile.ChineseCalendar;
import com.bridavik.profile.GregorianLunarCalendar;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PrefsPrintDialog extends Dialog implements GregorianLunarCalendar.OnDateChangedListener {
	private Context c;
	private GregorianLunarCalendar s_picker;
	private TextView print_from, print_to;
	/**
	 * Hold the chosen start and end dates; both start at the current time, and afterwards only
	 * their year, month and day are changed.
	 */
	private Calendar fromCal, toCal;
	private CheckBox check_merge, check_fileName, check_folder, check_byCategory;
	private TextView tv_fileName, tv_folder, tv_byCategory;
	private RelativeLayout print_fileName;
	/**
	 * Empty until set through setFileName. fileName is passed on only when merging, and folderName
	 * is used in the save path only when check_folder is ticked.
	 */
	private String fileName = "", folderName = "";
	/**
	 * 0 means no category chosen; setCategory treats only values above 0 as a filter.
	 */
	private long categoryId = 0;
	private SDialog sDialog;

	public PrefsPrintDialog(Context context) {
		super(context, R.style.MaterialTranslucent);
		c = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_print_dialog);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		// Runs before initPicker formats the labels, since format reads Utils.language and
		// Utils.dateFormat and later steps use Utils.db.
		initUtils();
		initToolbar();

		fromCal = Calendar.getInstance();
		toCal = Calendar.getInstance();

		check_merge = findViewById(R.id.check_merge);
		check_fileName = findViewById(R.id.check_fileName);
		check_folder = findViewById(R.id.check_folder);
		check_byCategory = findViewById(R.id.check_byCategory);

		TextView tv_merge = findViewById(R.id.tv_merge);
		tv_fileName = findViewById(R.id.tv_fileName);
		tv_folder = findViewById(R.id.tv_folder);
		tv_byCategory = findViewById(R.id.tv_byCategory);

		s_picker = findViewById(R.id.print_picker);
		print_from = findViewById(R.id.print_from);
		print_to = findViewById(R.id.print_to);

		TextView print_path = findViewById(R.id.print_path);

		TextView print_done = findViewById(R.id.print_done);

		TextView print_1 = findViewById(R.id.print_1);
		TextView print_m10 = findViewById(R.id.print_m10);
		TextView print_p10 = findViewById(R.id.print_p10);
		TextView print_last = findViewById(R.id.print_last);

		print_fileName = findViewById(R.id.print_fileName);

		print_path.setText(String.format(c.getString(R.string.setting_117), "/Documents/PDF/"));

		print_from.setOnClickListener(mListener);
		print_to.setOnClickListener(mListener);
		print_done.setOnClickListener(mListener);

		tv_merge.setOnClickListener(mListener);
		tv_fileName.setOnClickListener(mListener);
		tv_folder.setOnClickListener(mListener);
		tv_byCategory.setOnClickListener(mListener);

		print_1.setOnClickListener(picListener);
		print_m10.setOnClickListener(picListener);
		print_p10.setOnClickListener(picListener);
		print_last.setOnClickListener(picListener);

		s_picker.setOnDateChangedListener(this);

		// Must come after the views are bound, since it fills print_from and print_to and sets the
		// initial selection to the start date.
		initPicker();
	}

	private void initUtils() {
		Utils.initDbInstance(c);
		Utils.getLanguage(c);
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.setting_115);
	}

	/**
	 * Loads today into the picker and both labels. print_from starts selected, so the first picker
	 * changes go to the start date, and the month is shifted to 1-based for format and
	 * initCalendar.
	 */
	private void initPicker() {
		Calendar cal = Calendar.getInstance();
		int yy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH);
		int dd = cal.get(Calendar.DAY_OF_MONTH);
		initCalendar(yy, mm + 1, dd);

		String dd1 = format(yy, mm + 1, dd);
		print_from.setText(dd1);
		print_from.setTextColor(ContextCompat.getColor(c, R.color.white_black));
		print_from.setSelected(true);

		print_to.setText(dd1);
		print_to.setTextColor(ContextCompat.getColor(c, R.color.grey_600));
		print_to.setSelected(false);
	}

	/**
	 * mm arrives 1-based and is shifted back to Calendar's 0-based month for ChineseCalendar; for
	 * example, 7 for July becomes 6.
	 */
	private void initCalendar(int yy, int mm, int dd) {
		ChineseCalendar cc = new ChineseCalendar(false, yy, mm - 1, dd);
		s_picker.init(cc, true, false);
	}

	@Override
	public void onDateChanged(GregorianLunarCalendar.CalendarData newDate) {
		setGregorianDateString(newDate.getCalendar());
	}

	private void setGregorianDateString(Calendar cal) {
		int yy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH);
		int dd = cal.get(Calendar.DAY_OF_MONTH);

		String dd1 = format(yy, mm + 1, dd);
		// The selected state of print_from is the only switch between editing the start date and
		// the end date.
		if (print_from.isSelected()) {
			print_from.setText(dd1);
			setPickerData(cal, fromCal);
		} else {
			print_to.setText(dd1);
			setPickerData(cal, toCal);
		}
	}

	/**
	 * Copies the year, month and day of s into t, leaving t's time fields as they were; the month
	 * is passed through unchanged.
	 */
	public void setPickerData(Calendar s, Calendar t) {
		t.set(s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1 - 1, s.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Reloads the picker from a Calendar that already holds a 0-based month, so unlike
	 * initCalendar no shift is needed, then rewrites the label of the selected side.
	 */
	private void setPickerCalendar(Calendar cal) {
		ChineseCalendar cc = new ChineseCalendar(false, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		s_picker.init(cc, true, true);
		String dd1 = format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
		if (print_from.isSelected())
			print_from.setText(dd1);
		else
			print_to.setText(dd1);
	}

	/**
	 * type 1 sets the merged file name and type 2 the subfolder name. The value is trimmed, and an
	 * empty result unticks the option and restores its default label; any other type changes
	 * nothing.
	 */
	public void setFileName(String al, int type) {
		switch (type) {
		case 1:
			al = al.trim();
			fileName = al;
			if (!TextUtils.isEmpty(al)) {
				tv_fileName.setText(String.format(c.getString(R.string.setting_192), fileName));
				check_fileName.setChecked(true);
			} else {
				tv_fileName.setText(c.getString(R.string.setting_185));
				check_fileName.setChecked(false);
			}
			break;
		case 2:
			al = al.trim();
			folderName = al;
			if (!TextUtils.isEmpty(al)) {
				tv_folder.setText(String.format(c.getString(R.string.setting_193), folderName));
				check_folder.setChecked(true);
			} else {
				tv_folder.setText(c.getString(R.string.setting_190));
				check_folder.setChecked(false);
			}
		}

	}

	/**
	 * A positive id ticks the category row and labels it with that category's name from Utils.db;
	 * 0 or less unticks it and restores the default label. categoryId itself is set by the caller.
	 */
	private void setCategory(long cId) {
		if (cId > 0) {
			check_byCategory.setChecked(true);
			tv_byCategory.setText(String.format(c.getString(R.string.setting_194), Utils.db.getCategory(cId).getCategoryName()));
		} else {
			check_byCategory.setChecked(false);
			tv_byCategory.setText(c.getString(R.string.setting_184));
		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.print_from:
				// Clicking the side already selected does nothing; otherwise the selection moves
				// over and the picker is reloaded from that side's Calendar.
				if (!print_from.isSelected()) {
					printDateSelected(print_from, print_to);
					setPickerCalendar(fromCal);
				}
				break;
			case R.id.print_to:
				if (!print_to.isSelected()) {
					printDateSelected(print_to, print_from);
					setPickerCalendar(toCal);
				}
				break;
			case R.id.print_done:
				showPrintSummaryDialog();
				break;
			case R.id.tv_merge:
				// The file-name row is visible only while merging, which matches
				// showPrintSummaryDialog passing fileName only when merge is ticked.
				check_merge.setChecked(!check_merge.isChecked());
				print_fileName.setVisibility(check_merge.isChecked() ? View.VISIBLE : View.GONE);
				break;
			case R.id.tv_fileName:
				// custom file name
				LocationNameDialog dialog1 = new LocationNameDialog(c, fileName, 1);
				// OnDismissListener fires on every dismissal, so whatever getValidFileName returns
				// is applied however the name dialog closes.
				dialog1.setOnDismissListener(di -> setFileName(dialog1.getValidFileName(), 1));
				dialog1.show();
				break;
			case R.id.tv_folder:
				// custom folder name
				LocationNameDialog dialog2 = new LocationNameDialog(c, folderName, 2);
				dialog2.setOnDismissListener(di -> setFileName(dialog2.getValidFileName(), 2));
				dialog2.show();
				break;
			case R.id.tv_byCategory:
				// go to category picker
				sDialog = new SDialog(c, c.getString(R.string.setting_186), c.getString(R.string.dialog_01), c.getString(R.string.dialog_03), dismissSClickListener, setSClickListener);
				sDialog.show();
				break;
			}
		}
	};

	private View.OnClickListener dismissSClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sDialog.dismiss();
		}

	};

	private View.OnClickListener setSClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stores the id picked in SDialog, refreshes the category row, then closes the picker
			// dialog.
			categoryId = sDialog.getSCategoryId();
			setCategory(categoryId);
			sDialog.dismiss();
		}

	};

	private View.OnClickListener picListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shortcut buttons change the Calendar of the selected side in place, so the change is
			// kept when switching sides.
			Calendar cal;
			if (print_from.isSelected())
				cal = fromCal;
			else
				cal = toCal;
			switch (v.getId()) {
			case R.id.print_1:
				// first day of the month
				cal.set(Calendar.DAY_OF_MONTH, 1);
				break;
			case R.id.print_m10:
				// Day arithmetic crosses month boundaries; for example, 2024-03-05 minus 10 days
				// gives 2024-02-24.
				cal.add(Calendar.DATE, -10);
				break;
			case R.id.print_p10:
				cal.add(Calendar.DATE, 10);
				break;
			case R.id.print_last:
				// this month's last day
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 1);
				cal.add(Calendar.DAY_OF_MONTH, -1);
				break;
			}
			// Pushes the changed Calendar back into the picker and the selected label.
			setPickerCalendar(cal);
		}
	};

	/**
	 * Marks one label selected in the bright colour and the other unselected in grey; the selected
	 * flag decides which Calendar the picker edits.
	 */
	private void printDateSelected(TextView now_p, TextView other_p) {
		now_p.setSelected(true);
		now_p.setTextColor(ContextCompat.getColor(c, R.color.white_black));
		other_p.setSelected(false);
		other_p.setTextColor(ContextCompat.getColor(c, R.color.grey_600));
	}

	private void showPrintSummaryDialog() {
		// Printing is refused in dark theme with a toast, and no summary dialog opens.
		if (ThemeUtils.isDarkTheme(c)) {
			Utils.ShowToast(c, c.getString(R.string.comment_19));
			return;
		}
		SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date from_date, to_date;
		String str_from = print_from.getText().toString(), str_to = print_to.getText().toString();
		// Labels come from format, whose parts are separated by " / ", so splitting on
		// whitespace-slash-whitespace yields three parts in display order.
		String[] str_fDate = str_from.split("\\s\\/\\s"), str_toDate = str_to.split("\\s\\/\\s");

		String fDate, tDate;
		// Korean and Japanese labels are year / month / day, so the parts go into yyyy-MM-dd as
		// they stand, and that same text becomes the period shown.
		if (Utils.isKoJaLanguage()) {
			fDate = String.format("%s-%s-%s", str_fDate[0], Utils.doubleString(str_fDate[1]), Utils.doubleString(str_fDate[2]));
			tDate = String.format("%s-%s-%s", str_toDate[0], Utils.doubleString(str_toDate[1]), Utils.doubleString(str_toDate[2]));
			str_from = fDate;
			str_to = tDate;
		} else {

			// Reorders the display parts into year-month-day to match format: yyMMdd is [year,
			// month, day], ddMMyy and ddMMMyy are [day, month, year], and the default is [month,
			// day, year]. So default parts [m, d, y] become "y-m-d", with month and day passed
			// through Utils.doubleString.
			switch (Utils.dateFormat) {
			case "yyMMdd":
				fDate = String.format("%s-%s-%s", str_fDate[0], Utils.doubleString(str_fDate[1]), Utils.doubleString(str_fDate[2]));
				tDate = String.format("%s-%s-%s", str_toDate[0], Utils.doubleString(str_toDate[1]), Utils.doubleString(str_toDate[2]));
				break;
			case "ddMMyy":
			case "ddMMMyy":
				fDate = String.format("%s-%s-%s", str_fDate[2], Utils.doubleString(str_fDate[1]), Utils.doubleString(str_fDate[0]));
				tDate = String.format("%s-%s-%s", str_toDate[2], Utils.doubleString(str_toDate[1]), Utils.doubleString(str_toDate[0]));
				break;
			default:
				fDate = String.format("%s-%s-%s", str_fDate[2], Utils.doubleString(str_fDate[0]), Utils.doubleString(str_fDate[1]));
				tDate = String.format("%s-%s-%s", str_toDate[2], Utils.doubleString(str_toDate[0]), Utils.doubleString(str_toDate[1]));
				break;
			}
			// The displayed period keeps the label's own order, joined with "/" instead of " / ".
			str_from = String.format("%s/%s/%s", Utils.doubleString(str_fDate[0]), Utils.doubleString(str_fDate[1]), str_fDate[2]);
			str_to = String.format("%s/%s/%s", Utils.doubleString(str_toDate[0]), Utils.doubleString(str_toDate[1]), str_toDate[2]);
		}
		String date_period = String.format("%s ~ %s", str_from, str_to);

		try {
			// Text that SimpleDateFormat cannot parse throws into the catch below, which shows
			// toast setting_126 instead of the summary.
			from_date = dformat.parse(fDate);
			to_date = dformat.parse(tDate);
			ArrayList<Diary> array = null;
			String feedFileName = "";
			if (check_merge.isChecked())
				feedFileName = fileName;

			String feedSavePath;
			if (check_folder.isChecked())
				feedSavePath = PathUtils.DIRECTORY_PDF + folderName + "/";
			else
				feedSavePath = PathUtils.DIRECTORY_PDF;

			int err_no;
			// A start after the end sets err_no to 1, skips the query and leaves array null. Equal
			// dates count as valid and give a one-day range.
			if (from_date.compareTo(to_date) > 0)
				err_no = 1;
			else
				err_no = 0;

			if (err_no == 0) {
				// The query gets the yyyy-MM-dd strings, not the parsed Dates, and categoryId only
				// when the category option is ticked.
				if (check_byCategory.isChecked())
					// category filter
					array = Utils.db.getDateDiaryByCategory(fDate, tDate, categoryId);
				else
					array = Utils.db.getDateDiaryList(fDate, tDate);
			}
			// The summary dialog opens in both cases and receives err_no along with the list,
			// merge flag, file name and save path.
			PrefsPrintSummaryDialog sDialog = new PrefsPrintSummaryDialog(c, array, date_period, check_merge.isChecked(), feedFileName, feedSavePath, err_no);
			sDialog.show();
		} catch (Exception e) {
			Utils.ShowToast(c, c.getString(R.string.setting_126));
		}
	}

	/**
	 * Builds a label from placeholders that DateTimeUtils.format fills from a Calendar; the month
	 * arrives 1-based and is shifted back for Calendar.set. Korean and Japanese always use year /
	 * month / day, while other languages follow Utils.dateFormat, falling back to month / day /
	 * year.
	 */
	private String format(int year, int month, int date) {
		String pattern;
		Locale locale;
		switch (Utils.language) {
		case "ko":
			pattern = "%yy% / %m% / %d%";
			locale = Locale.KOREA;
			break;
		case "ja":
			pattern = "%yy% / %m% / %d%";
			locale = Locale.JAPAN;
			break;
		default:
			switch (Utils.dateFormat) {
			case "yyMMdd":
				pattern = "%yy% / %m% / %d%";
				break;
			case "ddMMyy":
			case "ddMMMyy":
				pattern = "%d% / %m% / %yy%";
				break;
			default:
				pattern = "%m% / %d% / %yy%";
				break;
			}
			locale = Locale.US;
		}
		Calendar date1 = new GregorianCalendar();
		date1.set(year, month - 1, date);
		return DateTimeUtils.format(date1, pattern, locale);
	}
}
