/*
 * Drives the diary export screen, where the user picks a start and end date and may limit the
 * export to chosen folders before a summary dialog opens. One shared date picker edits whichever
 * end label is marked selected; onDateChanged writes its value into that label and into fromCal or
 * toCal, and tapping the other label reloads the picker from that end's calendar. The folder
 * dialog fills multipleFolderIDs, and setAlbumName ties check_category to whether that list has
 * entries. On confirm, showExportSummaryDialog reads back the two label texts, rebuilds ISO dates
 * from them, queries the database and opens the summary. The dialog also shows icons that open
 * related apps or their store pages.
 */
package com.bridavik.export;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.SDialog;
import com.bridavik.popdiary.R;
import com.bridavik.profile.ChineseCalendar;
import com.bridavik.profile.GregorianLunarCalendar;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SettingsExportDialog extends Dialog implements GregorianLunarCalendar.OnDateChangedListener {
	
	/**
	 * Context used for strings, colors, toasts, child dialogs and starting activities; it is kept
	 * apart from the dialog's own context.
	 */
	private Context c;
	private RelativeLayout export_fileName;
	private long categoryId = 0;
	private TextView export_from, export_to, tv_category;
	/**
	 * Stored ends of the range: setPickerData writes into them and setPickerCalendar reads them
	 * back when the user switches between the two labels.
	 */
	private Calendar fromCal, toCal;
	private SDialog sDialog;
	/**
	 * After each change, setAlbumName leaves check_category checked exactly when this list has
	 * entries, and that checkbox decides whether the export filters by folder.
	 */
	private ArrayList<Integer> multipleFolderIDs = new ArrayList<>();
	private GregorianLunarCalendar s_picker;
	private CheckBox check_category;
	
	public SettingsExportDialog(Context context) {
		super(context, R.style.MaterialTranslucent);
		this.c = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.setContentView(R.layout.settings_export_dialog);
		
		Window window = this.getWindow();
	    window.setWindowAnimations(R.style.DialogAnimationSlideUp);

	    initToolbar();
		
	    // Both ends start at the current moment, matching the "today" text that initPicker puts on
	    // both labels, so switching labels before any change keeps the picker on today.
	    fromCal = Calendar.getInstance();
		toCal = Calendar.getInstance();
		
		check_category = findViewById(R.id.check_category);
		tv_category = findViewById(R.id.tv_category);
		s_picker = findViewById(R.id.export_picker);
		export_from = findViewById(R.id.export_from);
		export_to = findViewById(R.id.export_to);
		TextView export_OK = findViewById(R.id.export_OK);
		TextView tv_photos = findViewById(R.id.tv_photos);
		
		export_from.setOnClickListener(mListener);
		export_to.setOnClickListener(mListener);
		export_OK.setOnClickListener(mListener);
		tv_photos.setOnClickListener(mListener);
		tv_category.setOnClickListener(mListener);
		
		s_picker.setOnDateChangedListener(this);
		clickApps();
		initPicker();
	}
	
	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this, R.string.vivi_111);
	}
	
	private void initPicker() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, so 1 is added here for the text and initCalendar
		// subtracts it again for the picker.
		initCalendar(year, month + 1, day);
		String initDate = format(year, month + 1, day);
		export_from.setText(initDate);
		// The start label begins selected, so the first picker changes apply to the start date.
		export_from.setSelected(true);
		export_to.setText(initDate);
		export_to.setSelected(false);
	}
	
	private void initCalendar(int year, int month, int day) {
		// Month is passed zero-based: for a one-based month 3 the picker receives 2.
		ChineseCalendar chinese = new ChineseCalendar(false, year, month - 1, day);
		s_picker.init(chinese, true, false);
		s_picker.setTypeface(Utils.appTypeface);
	}

	private View.OnClickListener picListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar cal;
			if (export_from.isSelected()) {
				cal = fromCal;
			} else {
				cal = toCal;
			}
			setPickerCalendar(cal);
		}
	};

	@Override
	public void onDateChanged(GregorianLunarCalendar.CalendarData calendarData) {
		Calendar cal = calendarData.getCalendar();
		// Routes the picker's Gregorian value to whichever label is selected.
		setGregorianDateString(cal);
	}
	
	private void setGregorianDateString(Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String date = format(year, month, day);
		if (export_from.isSelected()) {
			export_from.setText(date);
			// Keeps the stored end in step with the label text, so a later switch back to this end
			// restores the same day in the picker.
			setPickerData(cal, fromCal);
		} else {
			export_to.setText(date);
			setPickerData(cal, toCal);
		}
	}
	
	public void setPickerData(Calendar cal, Calendar setCal) {
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// The one-based month computed above is turned back to zero-based here, so the stored
		// Calendar gets the same month the picker reported.
		setCal.set(year, month - 1, day);
	}
	
	private void setPickerCalendar(Calendar cal) {
		// Unlike initCalendar, the month from a Calendar is already zero-based and is passed
		// unchanged.
		ChineseCalendar c = new ChineseCalendar(false,cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		s_picker.init(c, true, true);
		String date = format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE));
		if (export_from.isSelected()) {
			export_from.setText(date);
		} else {
			export_to.setText(date);
		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the folder chooser, giving it the current ID list and the two button listeners
			// that either clear or replace the selection.
			case R.id.tv_category:
				sDialog = new SDialog(c, c.getString(R.string.setting_186),
						c.getString(R.string.dialog_23),
						c.getString(R.string.dialog_22),
						doNotSelectFolderClickListener,
						selectFolderClickListener,
						multipleFolderIDs);
				sDialog.show();

				sDialog.show();
				break;
			case R.id.export_from:
				// Only acts when switching ends; tapping the label already selected leaves the
				// picker where it is.
				if (!export_from.isSelected()) {
					printDateSelected(export_from, export_to);
					setPickerCalendar(fromCal);
				}
				break;
			case R.id.export_to:
				if (!export_to.isSelected()) {
					printDateSelected(export_to, export_from);
					setPickerCalendar(toCal);
				}
				break;
			case R.id.export_OK:
				showExportSummaryDialog();
				break;
			}

		}
	};
	
	private View.OnClickListener doNotSelectFolderClickListener = v -> {
		// Resets only when something was chosen, then refreshes the label and checkbox so the
		// export goes back to all folders.
		if (!multipleFolderIDs.isEmpty()) {
			multipleFolderIDs = new ArrayList<>();
			setAlbumName(multipleFolderIDs);
		}
		sDialog.dismiss();
	};
	
	private View.OnClickListener selectFolderClickListener = view -> {
		// With nothing ticked the chooser stays open and a toast asks for a selection.
		if (sDialog.getSelectedCount() == 0) {
			Utils.showToast(c, c.getString(R.string.category_18));
		} else {
			multipleFolderIDs = new ArrayList<>();

			SparseBooleanArray getIds = sDialog.getSelectedIds();
			// Each true entry in the sparse array maps its key to a folder ID through the chooser,
			// and false entries are skipped.
			for (int i = 0; i < sDialog.getSelectedCount(); i++) {
				if (!getIds.valueAt(i)) {
					continue;
				}
				int key = getIds.keyAt(i);
				int albumId = sDialog.getSelectedFolderID(key);
				multipleFolderIDs.add(albumId);
			}

			setAlbumName(multipleFolderIDs);
			sDialog.dismiss();
		}
	};
	
	private void setAlbumName(ArrayList<Integer> list) {
		// A count above zero shows that count in the label text; an empty list shows the default
		// label and unticks the box.
		if (list.size() > 0) {
			check_category.setChecked(true);
			tv_category.setText(String.format(c.getString(R.string.setting_286), list.size()));
		} else {
			check_category.setChecked(false);
			tv_category.setText(c.getString(R.string.setting_186));
		}
	}
	
	/**
	 * Selection state marks which end the picker edits, and the colors make that visible.
	 */
	private void printDateSelected(TextView textView, TextView not_selected_TextView) {
		textView.setSelected(true);
		textView.setTextColor(ContextCompat.getColor(c, R.color.white_black));
		not_selected_TextView.setSelected(false);
		not_selected_TextView.setTextColor(ContextCompat.getColor(c, R.color.grey_600));
	}

	private void showExportSummaryDialog() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String formatFrom = "";
		String formatTo = "";
		String displayDateFrom = "";
		String displayDateTo = "";
		// Every pattern in format separates its fields with " / ", so splitting on that spaced
		// slash gives three parts; text "Y / 3 / 7" becomes ["Y", "3", "7"].
		String[] splitFrom = export_from.getText().toString().split("\\s\\/\\s");
		String[] splitTo = export_to.getText().toString().split("\\s\\/\\s");
		
		// This branch assumes the year-first order, so the parts map straight to year, month and
		// day.
		if (Utils.isKoJaLanguage()) {
			formatFrom = splitFrom[0] + "-" + Utils.doubleString(splitFrom[1]) 
					+ "-" + Utils.doubleString(splitFrom[2]);
			formatTo = splitTo[0] + "-" + Utils.doubleString(splitTo[1]) 
					+ "-" + Utils.doubleString(splitTo[2]);
			displayDateFrom = formatFrom;
			displayDateTo = formatTo;
			displayDateFrom = displayDateFrom+" ~ "+displayDateTo;
		} else {
			switch (Utils.dateFormat) {
			// Each case puts the year part first and month before day, so the strings suit the
			// "yyyy-MM-dd" parser and the database queries.
			case "yyMMdd":
				// YYYY-mm-dd
				formatFrom = splitFrom[0] + "-" + Utils.doubleString(splitFrom[1]) 
						+ "-" + Utils.doubleString(splitFrom[2]);
				formatTo = splitTo[0] + "-" + Utils.doubleString(splitTo[1]) 
						+ "-" + Utils.doubleString(splitTo[2]);
				break;
			case "ddMMyy":
			case "ddMMMyy":
				// dd/mm/yyyy
				formatFrom = splitFrom[2] + "-" + Utils.doubleString(splitFrom[1]) 
						+ "-" + Utils.doubleString(splitFrom[0]);
				formatTo = splitTo[2] + "-" + Utils.doubleString(splitTo[1]) 
						+ "-" + Utils.doubleString(splitTo[0]);
				break;
			default:
				//mm/dd/yyyy
				formatFrom = splitFrom[2] + "-" + Utils.doubleString(splitFrom[0]) 
				+ "-" + Utils.doubleString(splitFrom[1]);
				formatTo = splitTo[2] + "-" + Utils.doubleString(splitTo[0]) 
				+ "-" + Utils.doubleString(splitTo[1]);
				break;
			}
			// The shown range keeps the user's own field order, with the year last as in the
			// day-first and month-first layouts, and joins both ends with " ~ ".
			displayDateFrom = Utils.doubleString(splitFrom[0]) + "/" 
					+ Utils.doubleString(splitFrom[1]) 
					+ "/" + splitFrom[2];
			displayDateTo = Utils.doubleString(splitTo[0]) + "/" 
					+ Utils.doubleString(splitTo[1]) 
					+ "/" + splitTo[2];
			displayDateFrom = displayDateFrom+" ~ "+displayDateTo;
		}
		
		try {
			Date startDate = sdf.parse(formatFrom);
			Date endDate = sdf.parse(formatTo);

			// 시작 날짜가 마지막 날짜보다 늦으면 에러
			if (startDate.compareTo(endDate) > 0) {
				ExportSummaryDialog sdg = new ExportSummaryDialog(c, null,
						displayDateFrom, 1);
				sdg.show();

			} else {// 시작 날짜가 마지막 날짜보다 빠르거나 같으면 진행
				ArrayList<Diary> list;
				// With folders chosen, the results of one query per folder ID are appended in list
				// order; otherwise a single query covers every diary in the range.
				if (check_category.isChecked()) {
					list = new ArrayList<>();
					for (int categoryId : multipleFolderIDs) {
						list.addAll(Utils.db.getDateDiaryByCategory(formatFrom, formatTo,
								categoryId));
					}
				} else {
					list = Utils.db.getDateDiaryList(formatFrom, formatTo);
				}
				ExportSummaryDialog sdg = new ExportSummaryDialog(c, list,
						displayDateFrom, 0);
				sdg.show();
			}
		} catch (Exception e) {
			// A parse failure, or any other exception thrown inside the try, shows a toast and no
			// summary opens.
			Utils.showToast(c, c.getString(R.string.setting_126));
		}
	}

	/**
	 * Builds the label text for a one-based month: Korean and Japanese use year-first, and other
	 * languages follow Utils.dateFormat with the US locale.
	 */
	private String format(int year, int month, int day) {
		String format;
		Locale locale;
		switch (Utils.language) {
		case "ko":
			format = "%yy% / %m% / %d%";
			locale = java.util.Locale.KOREA;
			break;
		case "ja":
			format = "%yy% / %m% / %d%";
			locale = java.util.Locale.JAPAN;
			break;
		default:
			switch (Utils.dateFormat) {
			case "yyMMdd":
				format = "%yy% / %m% / %d%";
				break;
			case "ddMMyy":
			case "ddMMMyy":
				format = "%d% / %m% / %yy%";
				break;
			default:
				format = "%m% / %d% / %yy%";
				break;
			}
			locale = java.util.Locale.US;
			break;
		}
		Calendar cal = new GregorianCalendar();
		// Converts the one-based month back to the zero-based month Calendar expects.
		cal.set(year, month - 1, day);
		return DateUtils.format(cal, format, locale);
	}

	// 다른 앱 아이콘 클릭
	private void clickApps() {
		findViewById(R.id.app_memo).setOnClickListener(view ->
				clickIcon(view, "com.enex4.popmemo"));

		findViewById(R.id.app_deco).setOnClickListener(view ->
				clickIcon(view, "com.enex5.decodiary"));

		findViewById(R.id.app_tagn).setOnClickListener(view ->
				clickIcon(view, "com.enex6.tagndiary"));

		findViewById(R.id.app_vivi).setOnClickListener(view ->
				clickIcon(view, "com.enex7.vivibook"));
	}

	private void clickIcon(View view, String pkg) {
		Utils.playAnimateButton(view);
		launchApp(pkg);
	}

	private void launchApp(String pkg) {
		// getLaunchIntentForPackage returns null when no launchable package of that name is
		// installed, which sends the user to the store instead.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			c.startActivity(intent);
		} else {
			goToPlayStore(pkg);
		}
	}

	private void goToPlayStore(String pkg) {
		try {
			// Tries the market scheme first; if no app handles it, ActivityNotFoundException leads
			// to the Google Play web page for the same package.
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException je) {
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}

	// 다른 앱 아이콘 클릭
	private void clickOneApps() {
		findViewById(R.id.app_memo).setOnClickListener(view ->
				clickIconOne(view, "com.enex4.popmemo", "https://onesto.re/0000757196"));

		findViewById(R.id.app_deco).setOnClickListener(view ->
				clickIconOne(view, "com.enex5.decodiary", "https://onesto.re/0000757191"));

		findViewById(R.id.app_tagn).setOnClickListener(view ->
				clickIconOne(view, "com.enex6.tagndiary", "https://onesto.re/0000757190"));

		findViewById(R.id.app_vivi).setOnClickListener(view ->
				clickIconOne(view, "com.enex7.vivibook", "https://onesto.re/0000769532"));
	}

	private void clickIconOne(View view, String pkg, String url) {
		Utils.playAnimateButton(view);
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			c.startActivity(intent);
		} else {
			goToOneStore(url);
		}
	}

	private void goToOneStore(String url) {
		try {
			c.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url)));
		} catch (Exception ignore) {}
	}

}
