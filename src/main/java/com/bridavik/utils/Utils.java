/*
 * Keeps the app's shared static state and the small helpers its screens call: the database helper,
 * the default shared preferences with one shared editor, cached language, date format and screen
 * size, the passcode-lock flags, and the gallery picks. initPreferences must run before any method
 * that reads pref or calls savePrefs, getLanguage before isKoJaLanguage, isMonthFirst or
 * initDateTimeFormat, and initDbInstance before getDefaultCategoryId. The lock works through two
 * flags: callActivityForResult and goAppsPage set callActivity, so the next onResumeLockState
 * skips the login screen once. Diary bodies are parsed by splitting on bracketed separator tags,
 * and deleteDiaryFiles uses that parsing to find the media files to delete.
 */
package com.bridavik.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.lib.louvre.Louvre;
import com.bridavik.lib.springylib.SpringAnimationType;
import com.bridavik.lib.springylib.SpringyAnimator;
import com.bridavik.popdiary.LoginActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.helper.DiaryDBHelper;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import cn.jzvd.JZUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class Utils {

    /**
     * Logs at error level under the single tag "DIARY", so every message shows up even when the
     * log is filtered to errors.
     */
    public static void log(String msg) {
        Log.e("DIARY", msg);
    }

    //### DATABASE ###//
    public static DiaryDBHelper db;
    /**
     * Set once by initPreferences; edit is the single editor that every savePrefs overload writes
     * through.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor edit;

    public static int mode = 0;
    /**
     * Filled by initHolidays only while it is empty, so it is built at most once per process
     * unless something clears it.
     */
    public static ArrayList<String> holidaysDate = new ArrayList<>();
    /**
     * lockState2 and callActivity drive onResumeLockState: callActivity skips exactly one lock
     * check, and lockState2 decides whether a resume shows the login screen.
     */
    public static boolean lockState, lockState2, callActivity, editUrl, isReStart;
    public static int request, limit, currentView;
	// The gallery's picks: up to ten image paths and their album names, in the order they were picked.
	public static int countSelected;
	public static String[] picImages = {"", "", "", "", "", "", "", "", "", ""};
	public static String[] picAlbums = {"", "", "", "", "", "", "", "", "", ""};
	public static Typeface appTypeface;
	public static boolean is24hour, isReverseOrder, isDisableEmotion;

	/**
	 * Must run before getDefaultCategoryId, which dereferences db.
	 */
	public static void initDbInstance(Context context) {
		db = DiaryDBHelper.getInstance(context);
	}

	/**
	 * Does nothing once pref is set, so later calls with another context keep the first
	 * preferences and editor.
	 */
	public static void initPreferences(Context context) {
		if (pref == null) {
			pref = PreferenceManager.getDefaultSharedPreferences(context);
			edit = pref.edit();
		}
	}

	/**
	 * Falls back to DEFAULT_FONT_SIZE (16) when no size has been saved.
	 */
	public static int getPrefsFontSize() {
 		return pref.getInt("fontSize", DEFAULT_FONT_SIZE);
	}

	/**
	 * Returns 1 unless the user has turned on enableFontScale, so a stored fontScale has no effect
	 * while that switch is off.
	 */
	public static float getPrefsFontScale() {
		if (pref.getBoolean("enableFontScale", false)) {
			return pref.getFloat("fontScale", 1f);
		}
 		return 1f;
	}

	public static String language;

	/**
	 * Caches the locale's language code on the first call only; later locale changes are not
	 * picked up while the process lives.
	 */
	public static void getLanguage(Context context) {
 		if (language == null) {
			language = context.getResources().getConfiguration().locale.getLanguage();
		}
	}

	/**
	 * Requires getLanguage to have run first, because language stays null until then.
	 */
	public static boolean isKoJaLanguage() {
 		return (language.equals("ko")|| language.equals("ja"));
	}

	/**
	 * True for Korean and Japanese locales, and for the three formats that put the month before
	 * the day; reads dateFormat, so initDateTimeFormat must have run.
	 */
	public static boolean isMonthFirst() {
		return (isKoJaLanguage() || dateFormat.equals("yyMMdd") || dateFormat.equals("MMddyy") || dateFormat.equals("MMMddyy"));
	}

	public static String dateFormat;
 	/**
 	 * Reads its own default-preferences instance, so it works even before initPreferences, but it
 	 * still needs language to be set.
 	 */
 	public static void initDateTimeFormat(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// When nothing is saved, the default depends on the locale: "yyMMdd" for Korean and
		// Japanese, otherwise "MMMddyy".
		dateFormat = pref.getString("selectedDateFormat", isKoJaLanguage()? "yyMMdd" : "MMMddyy");
		is24hour = pref.getBoolean("USE24FORMAT", false);
	}

	public static String bgColor = "white";
    public static String txtColor = "black";
	public static String txtAlign = "left";

	/**
	 * Zero-pads month and day with doubleString, so month 3 and day 5 give "-03-05"; getDateStr
	 * below gives "-3-5" for the same diary.
	 */
	public static String getDiaryDate(Diary d) {
		return d.getYear() + "-" + doubleString(d.getMonth()) + "-" + doubleString(d.getDay());
	}

	public static String getDateStr(Diary d) {
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}


 	/**
 	 * Returns the plain note text. Newer-format diaries, detected through note_01, keep it whole
 	 * in note_02; older ones are rebuilt from pieces.
 	 */
 	public static String getNoteStr(Diary d) {
		 String[] notes;
		 if (HtmlUtils.isNewVer(d.getNote_01())) {
			 return d.getNote_02();
		 } else {
			 if (!TextUtils.isEmpty(d.getNotes())) {
			 	// The combined notes field must contain the 〔∵〕 separator: the part after it is
			 	// split on "―" into the individual notes.
			 	notes = d.getNotes().split("\u3014\u2235\u3015")[1].split("\\―");
			 } else {
				 // Without the combined field, the twelve legacy note columns are used in order.
				 notes = new String[] {
						 d.getNote_00(), d.getNote_01(), d.getNote_02(), d.getNote_03(),
						 d.getNote_04(), d.getNote_05(), d.getNote_06(),
						 d.getNote_07(), d.getNote_08(), d.getNote_09(), d.getNote_10(), d.getNote_11()};
			 }

			 StringBuilder sb = new StringBuilder("");
			 // Skips empty pieces and trims the rest, ending each with a newline; for example "a
			 // ", "", "b" gives "a\nb\n".
			 for(String s : notes) {
				 if (!TextUtils.isEmpty(s)) {
					 sb.append(s.trim()).append("\n");
				 }
			 }
			 return sb.toString();
		 }
	}

	/**
	 * Newer-format diaries already hold the joined photo string in photograph_01; older ones join
	 * the eleven legacy columns.
	 */
	public static String getPhotoStr(Diary d) {
		if (HtmlUtils.isNewVer(d.getNote_01())) {
			return d.getPhotograph_01();
		} else {
			String[] str = new String[] { d.getPhotograph_01(), d.getPhotograph_02(), d.getPhotograph_03(),
					d.getPhotograph_04(), d.getPhotograph_05(), d.getPhotograph_06(), d.getPhotograph_07(),
					d.getPhotograph_08(), d.getPhotograph_09(), d.getPhotograph_10(), d.getPhotograph_11()};
			StringBuilder sb = new StringBuilder("");
			for (String st : str) {
				if (!TextUtils.isEmpty(st)) {
					// The 〔%〕 separator goes only between non-empty names, so "p1", "", "p2" gives
					// "p1〔%〕p2" with no leading or trailing separator.
					if (sb.length() > 0) sb.append("\u3014%\u3015");
					sb.append(st);
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Refreshes the cached flag from prefs; needs initPreferences first.
	 */
	public static void getDisableEmotion() {
		isDisableEmotion = pref.getBoolean("DISABLE_EMOTION", false);
	}

	public static void getReverseOrder() {
		isReverseOrder = pref.getBoolean("reverseOrder", false);
	}

	/**
	 * From API 24 (N) on, hands out a content URI through the app's FileProvider authority,
	 * because file URIs passed to other apps are rejected there; older versions use a plain file
	 * URI.
	 */
	public static Uri getFileUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, "com.bridavik.popdiary.fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	public static final int DEFAULT_FONT_SIZE = 16;

    public static final String FOLDER_PARENT = "POPdiary";
    public static final String FOLDER_PHOTO = "photo";
    public static final String FOLDER_VIDEO = "video";
    public static final String FOLDER_FILE = "file";
    public static final String FOLDER_AUDIO = "audio";
    public static final String FOLDER_ROUTE = "route";
    public static final String FOLDER_FONT = "font";

    public static final String FOLDER_DATA = "Data";

    public static final String MIME_FOLDER = "application/vnd.google-apps.folder";

    /**
     * Result and request codes passed to startActivityForResult and checked in result handlers;
     * each value is distinct so one handler can tell the flows apart.
     */
    public static final int RESULT_NONE = 9000;
    public static final int RESULT_DIARY = 9001;
    public static final int RESULT_CATEGORY_01 = 9002;
    public static final int RESULT_CATEGORY_02 = 9003;
    public static final int RESULT_EMOTION = 9004;
    public static final int RESULT_SETTINGS = 9005;
    public static final int RESULT_TAG = 9006;
    public static final int RESULT_CALENDAR_YEAR = 9007;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 9201;
    public static final int REQUEST_CAMERA_EXTERNAL_STORAGE = 9202;
    public static final int REQUEST_VIDEOCAM_EXTERNAL_STORAGE = 9203;
    public static final int REQUEST_READ_MEDIA_IMAGES = 9204;
    public static final int REQUEST_READ_MEDIA_VIDEO = 9205;
    public static final int REQUEST_RECORD_AUDIO = 9206;
    public static final int REQUEST_POST_NOTIFICATIONS = 9207;
    public static final int REQUEST_GET_ACCOUNT = 9208;
    public static final int REQUEST_FINE_LOCATION = 9209;
    public static final int REQUEST_WEATHER_LOCATION = 9210;
    public static final int REQUEST_ACCESS_MEDIA_LOCATION = 9221;

    public static final int REQUEST_SAF_FILE = 9211;
    public static final int REQUEST_SAF_DIR = 9212;
    public static final int REQUEST_SAF_FONT = 9213;
    public static final int REQUEST_SAF_IMAGE = 9214;

    public static final int REQUEST_CROP_IMAGE = 9215;
    public static final int REQUEST_DRAWING = 9216;
    public static final int REQUEST_PICK_VIDEO = 9217;
    public static final int REQUEST_PLACE_PICKER = 9218;
    public static final int REQUEST_MENU_PRINT = 9219;

    public static final int REQUEST_CAMERA_CAPTURE_IMAGE = 9220;
    public static final int REQUEST_MUSIC_FILE = 9222;

    public static final int REQUEST_VIDEO_CAPTURE = 9223;
    public static final int REQUEST_PERMISSION_SETTINGS = 9224;
    public static final int REQUEST_PICK_IMAGE = 9225;
    public static final int REQUEST_PICK_GALLERY = 9226;

    public static final int REQUEST_ACCOUNT_PICKER = 9227;
    public static final int REQUEST_AUTHORIZATION_SYNC = 9228;
    public static final int REQUEST_RESTORE_SYNC = 9229;

    /**
     * Six-digit RGB hex strings without a leading '#', unlike DEFAULT_CATEGORY_COLOR below.
     */
    public static final String INDIGO = "5262BC";
    public static final String PURPLE = "A841BA";
    public static final String PINK = "EC3B77";
    public static final String RED = "F54D40";
    public static final String BROWN = "86665A";
    public static final String YELLOW = "FDD835";
    public static final String LIME = "C0CA33";
    public static final String LIGHTGREEN = "8BC34A";
    public static final String TEAL = "19A094";
    public static final String CYAN = "00BCD4";
    public static final String BLUE = "2196F3";
    public static final String LIGHTBLUE = "03A9F4";
    public static final String AMBER = "FFC107";
    public static final String ORANGE = "FF9800";
    public static final String GREY = "9E9E9E";
    public static final String WHITE = "FFFFFF";
    public static final String BLACK = "000000";
    public static final String LIGHT = "E6F2F4";
    public static final String SELECTED = "53477F";
    /**
     * Two-digit hex alpha prefixes in the same form that opacityToHexString returns.
     */
    public static final String BG_ALPHA = "26";
    public static final String BG_ALPHA_70 = "B2";
    public static final String BD_ALPHA = "D9";
    public static final String DEFAULT_CATEGORY_COLOR = "#FFA227";
    public static final String DEFAULT_STRING = "Default";
    public static final int DEFAULT_PROFILE_FILTER = 1293514450;
    public static final int DEFAULT_SPLASH_FILTER = 1712944850;
    public static final int BLACK_COLOR_POSITION = 19;
    public static final int RECENT_COLOR_POSITION = 20;
    public static final int CUSTOM_COLOR_POSITION = 21;

    public static final String EXTRA_SELECTION = "extra.SELECTION";

    public static final String PAYLOAD_PLAYSONG = "musicPlay";
    public static final String PAYLOAD_PAUSEPLAY = "pauseResume";
    public static final String PAYLOAD_TITLEURL = "titleUrl";
    public static final String PAYLOAD_SELECTION = "selection";
    public static final String PAYLOAD_UNSELECTION = "unSelection";
    public static final String PAYLOAD_ITEMMOVE = "itemMove";
    public static final String PAYLOAD_SECTION = "section";
    public static final String PAYLOAD_TEXTSTYLE = "textStyle";
    public static final String PAYLOAD_BGCOLOR = "bgColor";
    public static final String PAYLOAD_CATEGORY = "category";
    public static final String PAYLOAD_TAG = "tag";
    public static final String PAYLOAD_DARKPHOTO = "darkPhoto";
    public static final int FILECOUNT = 5;
    public static final int LAYOUTINDEX = 1;
    public static final int PHOTOCOUNT = 20;
    public static final int VIDEO_INTERVAL = 15000000;
    public static final int YOUTUBECOUNT = 10;
    public static final int TAGMAXLENGTH = 23;
    public static final int FILE_SIZE_LIMIT = 209715200;
    public static final String DRAWING_EXTENSION = "_s.png";

    public static final int BRUSH_SIZE = 8;
    public static final int ERASER_SIZE = 18;
    public static final int BRUSH_COLOR = -16718337;


    public static final int DOWNLOAD_IMAGE = 9991;
    public static final int DOWNLOAD_AUDIO = 9992;
    public static final int DOWNLOAD_VIDEO = 9993;
    public static final int DOWNLOAD_FILE = 9994;

    public static final int DRIVE_DB_SIZE = 20;

    public static String COLOR_00C = "white";
    public static String eTime = "", oTime = "";

    public static ArrayList<Diary> aDiaryArray = new ArrayList<>();
    public static Category dCategory = null, mCategory = null;
	/**
	 * Category id 1 stands for "no category"; the s…Id fields start at -1, meaning nothing is
	 * selected.
	 */
	public static final long noCategoryId = 1;
	public static long sCategoryId = -1;
	public static Emotion mEmotion = null;
	public static long sEmotionId = -1;

	/**
	 * Fourteen-digit timestamp (year down to seconds) formatted with Locale.US, so the digits stay
	 * ASCII whatever the device language.
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Null, blank-after-trim strings, empty Lists and Maps and zero-length object arrays count as
	 * empty; any other object, including a primitive array, is not.
	 */
	public static boolean isEmpty(Object object) {
		if (object == null) {
			return true;
		}
		else {
			if (object instanceof String) {
				if (((String) object).trim().length() == 0) {
					return true;
				}
			} else if (object instanceof List) {
				return ((List) object).isEmpty();
			} else if (object instanceof Map) {
				return ((Map) object).isEmpty();
			} else if (object instanceof Object[]) {
				return (((Object[]) object).length == 0);
			}
		}
		return false;
	}


	/**
	 * Returns null for a null or empty path instead of building a File from it.
	 */
	@Nullable
	public static File makeSafeFile(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		try {
			return new File(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Compares the text after the last dot, case-insensitively; with no dot, lastIndexOf gives -1
	 * and the whole path is compared, so "photo.GIF" matches and "photo" does not.
	 */
	public static boolean isGifFormat(String path) {
		String ext = path.substring(path.lastIndexOf(".") + 1);
		return ext.equalsIgnoreCase("gif");
	}

	/**
	 * Dividing by the system fontScale cancels the user's text-size setting, since scaledDensity
	 * is density times fontScale. For example, 16 at density 2 and fontScale 1.3 is 16 / 1.3 * 2.6
	 * = 32, the same as at fontScale 1.
	 */
	public static int roundedSp2px(float size) {
		float fontScale = Resources.getSystem().getConfiguration().fontScale;
		float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return Math.round(size / fontScale * scaledDensity);
	}

	public static boolean isDrawingFile(String file) {
		return file.endsWith(DRAWING_EXTENSION);
	}

	/**
	 * Holds the values that isRunningDownload looks up; code elsewhere adds and removes entries.
	 */
	public static ArrayList<String> downloadList = new ArrayList<>();

	public static boolean isSyncGoogleDrive() {
		return true;
	}

	/**
	 * isSyncGoogleDrive returns true, so the result comes down to whether downloadList contains
	 * the given value.
	 */
	public static boolean isRunningDownload(String mimeType) {
 		if (isSyncGoogleDrive()) {
			return downloadList.contains(mimeType);
		} else {
			return false;
		}
	}

	/**
	 * Uses the styled toast when JZUtils.scanForActivity finds an Activity for the context, and
	 * the plain system toast otherwise.
	 */
	public static void showToast(Context context, String text) {
		Activity activity = JZUtils.scanForActivity(context);
		if (activity != null) {
			showToast(activity, text);
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inflates R.layout.toast_layout into a Toast with a custom view, shown at the bottom centre
	 * for the short duration.
	 */
	public static void showToast(Activity activity, String text) {
		View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) activity.findViewById(R.id.toast_layout));
		TextView textView = layout.findViewById(R.id.toast_msg);
		textView.setText(text);
		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Anchors to the activity's content view and recolours the bar and its text.
	 */
	public static void ShowSnackBar(Activity activity, String text) {
		Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.toast_bg));
		TextView tt = snackbarView.findViewById(R.id.snackbar_text);
		tt.setTextColor(ContextCompat.getColor(activity, R.color.tint_white));
		// setTextAlignment is applied only from API 23 (M); older versions centre the text through
		// gravity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		} else {
			tt.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		snackbar.show();
	}

	/**
	 * Styles a snackbar that the caller made and will show, so it matches ShowSnackBar and also
	 * gets an action colour.
	 */
	public static void SnackBarStyle(Context context, Snackbar snackbar) {
		snackbar.setTextColor(ContextCompat.getColor(context, R.color.tint_white))
				.setActionTextColor(ContextCompat.getColor(context, R.color.neon_lime))
				.setBackgroundTint(ContextCompat.getColor(context, R.color.toast_bg));
	}

	/**
	 * Truncates toward zero: 10.5 dp at density 1.5 is 15.75 and gives 15. Uses the system display
	 * metrics, not an activity's.
	 */
	public static int dp2px(float dpValue) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale);
	}

	public static int sp2px(float spValue) {
		float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale);
	}

	/**
	 * Rounds to the nearest whole dp by adding 0.5 before the cast: 45 px at density 2 is 22.5,
	 * which gives 23.
	 */
	public static int px2dp(float pxValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Pads values below 10 with a leading zero, so "7" gives "07" and "12" stays "12"; text that
	 * is not a number gives "01".
	 */
	public static String doubleString(String string) {
		try {
			int val = Integer.parseInt(string);
			if (val < 10) {
				return "0" + string;
			}
		} catch (NumberFormatException e) {
			return "01";
		}
		return string;
	}

	public static String doubleString(int value) {
		try {
			if (value < 10) {
				return "0" + value;
			}
		} catch (NumberFormatException e) {
			return "01";
		}
		return String.valueOf(value);
	}

	/**
	 * MATCH_DEFAULT_ONLY keeps only activities that would answer an implicit startActivity with
	 * this intent.
	 */
	private static List<ResolveInfo> getCompatiblePackages(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}

	/**
	 * Resizes to width by height and centre-crops, showing rectangle_trans while loading and
	 * defRes on error.
	 */
	public static void setImageGlide(RequestManager requestManager, ImageView imageView, Object model, int width, int height, int defRes) {
		// Skips both the memory and the disk cache, so each call loads the model again; this keeps
		// edited files at the same path from showing stale images.
		requestManager.load(model).apply(new RequestOptions().override(width, height).centerCrop().placeholder(R.drawable.rectangle_trans).error(defRes))
				.transition(GenericTransitionOptions.with(R.anim.photo_fade_in)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
	}

	public static void setImageGlide(RequestManager requestManager, ImageView imageView, Object model, int defRes) {
		requestManager.load(model).apply(new RequestOptions().centerCrop().placeholder(R.drawable.rectangle_trans).error(defRes))
				.transition(GenericTransitionOptions.with(R.anim.photo_fade_in)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
	}

	/**
	 * Placeholder for a list item with no photo: the no-photo icon is fitted inside the empty-list
	 * background.
	 */
	public static void emptyImageView(ImageView v) {
		v.setAdjustViewBounds(true);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		v.setImageResource(R.drawable.ic_no_photo_list);
		v.setBackgroundResource(R.drawable.photo_empty_list);
	}

	/**
	 * Centre-crops the given resource, unlike the fitted list placeholder above.
	 */
	public static void emptyImageView(ImageView v, int resId) {
		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		v.setImageResource(resId);
	}

	public static void emptyGreyView(ImageView v) {
		v.setImageResource(R.drawable.rectangle_grey);
	}

	/**
	 * Rounds the opacity to two decimals, scales it to 0–255 and returns two upper-case hex
	 * digits. For example, 0.5 gives 127.5, which rounds to 128 and returns "80".
	 */
	public static String opacityToHexString(double opacity) {
		double roundOff = Math.round(opacity * 100.0) / 100.0;
		int alpha = (int) Math.round(roundOff * 255);
		String hex = Integer.toHexString(alpha).toUpperCase();
		// Single-digit results are padded, so 0.02 (5.1, rounded to 5) gives "05", not "5".
		if (hex.length() == 1) {
			return "0" + hex;
		}
		return hex;
	}

	/**
	 * Builds "#AARRGGBB": 0x2196F3 at 0.5 gives "#802196F3". The mask drops any alpha already in
	 * rgbColor.
	 */
	public static String getAlphaHex(int rgbColor, double opacity) {
		String rgbHex = String.format("%06X", (0xFFFFFF & rgbColor));
		String opacityHex = opacityToHexString(opacity);
		return "#" + opacityHex + rgbHex;
	}

	public static String getHex(int rgbColor) {
		String rgbHex = String.format("%06X", (0xFFFFFF & rgbColor));
		return "#" + rgbHex;
	}

	/**
	 * Looks up the colour resource named after the colour plus "_01", with "black" for an empty
	 * name. An unknown name makes getIdentifier return 0, getColor then throws NotFoundException,
	 * and black_01 is used.
	 */
	public static int getDiaryTextColor(Context context, String color) {
		String resColor = TextUtils.isEmpty(color) ? "black" : color;
		try {
			return ContextCompat.getColor(context, context.getResources().getIdentifier(resColor + "_01", "color", context.getPackageName()));
		} catch (Resources.NotFoundException e) {
			 return ContextCompat.getColor(context, R.color.black_01);
		}
	}

	/**
	 * Reads TIMESTAMP24 rather than is24hour. The 24-hour pattern accepts 00:00 to 23:59; the
	 * 12-hour one needs two-digit hours up to 12, then a space and am or pm in any case.
	 */
	public static Pattern getTimePattern() {
 		if (pref.getBoolean("TIMESTAMP24", false)) {
			return Pattern.compile("([01][0-9]|2[0-3]):([0-5][0-9])");
		} else {
 			return Pattern.compile("(0[0-9]|1[0-2]):([0-5][0-9]\\s[a|p]m)", Pattern.CASE_INSENSITIVE);
		}
	}

	/**
	 * An empty name or "Default" gives appTypeface. A named font file that exists but fails to
	 * load also gives appTypeface. A missing file gives Typeface.DEFAULT.
	 */
	public static Typeface getStringTypeface(String fontStyle) {
		Typeface typeface = Typeface.DEFAULT;
		if (!TextUtils.isEmpty(fontStyle) && !fontStyle.equals("Default")) {
			File dFile = new File(PathUtils.DIRECTORY_FONT + fontStyle);
			if (dFile.exists()) {
				try {
					typeface = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + fontStyle);
				} catch (Exception e) {
					typeface = appTypeface;
				}
			}
		} else {
			typeface = appTypeface;
		}
		return typeface;
	}

	/**
	 * Two nulls count as equal, and one null does not. Otherwise the lists are compared ignoring
	 * order but counting duplicates, so [a, a, b] and [a, b, b] differ.
	 */
	public static boolean equalLists(ArrayList<String> one, ArrayList<String> two) {
		if (one == null && two == null) {
			return true;
		}

		if ((one == null || two == null) || (one.size() != two.size())) {
			return false;
		}
		// Sorts both caller-supplied lists in place, so callers see their lists reordered
		// afterwards.
		Collections.sort(one);
		Collections.sort(two);

		Object[] oneArray = one.toArray();
		Object[] twoArray = two.toArray();
		return Arrays.equals(oneArray, twoArray);

	}

	/**
	 * Returns a new list and leaves the input untouched; the first occurrence of each value keeps
	 * its place.
	 */
	public static ArrayList<String> removeDuplicateList(ArrayList<String>list) {
		// copy elements in order, skipping duplicates
		ArrayList<String> no = new ArrayList<>();
		for (String s : list) {
			if (!no.contains(s)) {
				no.add(s);
			}
		}
		return no;
	}

	public static boolean checkString(String st) {
		return !(st == null || st.trim().length() == 0);
	}

	/**
	 * A finishing or destroyed Activity is invalid, and so is null; any other context, such as an
	 * application context, counts as valid.
	 */
	public static boolean isValidActivity(Context context) {
		if (context == null) {
			return false;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isDestroyed() && !activity.isFinishing();
		}
		return true;
	}

	/**
	 * Does nothing unless HOLIDAY is on. CountryList holds underscore-separated names, and each
	 * name's own preference holds its dates separated by ':'.
	 */
	public static void initHolidays() {
		boolean isUsingHoliday = Utils.pref.getBoolean("HOLIDAY", false);
		if (isUsingHoliday && holidaysDate.isEmpty()) {
			String countries = Utils.pref.getString("CountryList", "");
			if (!TextUtils.isEmpty(countries)) {
				// Strips a fixed prefix left in older saved lists and writes the cleaned list
				// back, so this happens only once.
				if (countries.contains("국가별 공휴일_")) {
					countries = countries.replace("국가별 공휴일_", "");
					savePrefs("CountryList", countries);
				}
				String[] countryNames = countries.split("\\_");
				for (String name : countryNames) {
					String data;
					// The entry "30" takes its data from HolidayUtils.getKoreaHolidays() rather
					// than from preferences.
					if (name.equals("30")) {
						data = HolidayUtils.getKoreaHolidays();
					} else {
						data = Utils.pref.getString(name, "");
						if (!TextUtils.isEmpty(data)) {
							// Drops a leading "name:" from the stored value and saves it back; for
							// example "X:a:b" under key X becomes "a:b", which then adds "a" and
							// "b".
							data = data.replaceFirst(name + ":", "");
							savePrefs(name, data);
						}
					}
					if (!TextUtils.isEmpty(data)) {
						String[] splitHolidays = data.split("\\:");
						holidaysDate.addAll(Arrays.asList(splitHolidays));
					}
				}
			}
		}
	}

	/**
	 * The calendar text size in sp (11 when unset) becomes pixels and is then multiplied by the
	 * font scale, which is 1 unless enableFontScale is on.
	 */
	public static int getCalendarSchemeTextSize() {
		float calendarTextSize = Utils.pref.getInt("calendarTextSize", 11);
		return (int)(sp2px(calendarTextSize) * getPrefsFontScale());
	}

	/**
	 * Substring match on the stored list, so any stored entry that contains the given text also
	 * counts.
	 */
	public static boolean isShowBg(String string){
		return pref.getString("listBackground", "").contains(string);
	}

	public static boolean isShowStyle(String string){
		return pref.getString("listTextStyle", "").contains(string);
	}

	/**
	 * Returns a resource id, not a colour: the diary's colour name plus "_10", or COLOR_00C's when
	 * empty; 0 if no such resource exists.
	 */
	public static int getBgColorRes(Context context, Diary d){
		String color = TextUtils.isEmpty(d.getBgColor()) ? COLOR_00C : d.getBgColor();
		return context.getResources().getIdentifier(color + "_10", "color", context.getPackageName());
	}

	/**
	 * Returns 0, meaning no tint, for an empty name, for COLOR_00C ("white") and when the lookup
	 * fails; otherwise the "_10" variant's colour value.
	 */
	public static int getBgColor(Context context, String bgName){
		if (!TextUtils.isEmpty(bgName) && !COLOR_00C.equals(bgName)){
			try {
				return ContextCompat.getColor(context, context.getResources().getIdentifier(bgName + "_10", "color", context.getPackageName()));
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Rate "2" is red and "1" is yellow; anything else gives 0. A null rate throws.
	 */
	public static int getStarColor(Context context, String rate){
		if(rate.equals("2")){
			return ContextCompat.getColor(context, R.color.red_c_t20);
		}else if(rate.equals("1")){
			return ContextCompat.getColor(context, R.color.yellow_c_t20);
		}
		return 0;
	}

	/**
	 * The app display metrics may leave out system bars, so SCREEN_HEIGHT can be shorter than in
	 * getRealScreenSize.
	 */
	public static void getScreenWidth(Context c) {
		DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
		SCREEN_WIDTH = displayMetrics.widthPixels;
		SCREEN_HEIGHT = displayMetrics.heightPixels;
	}

	public static void getRealScreenSize(Activity a) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		SCREEN_WIDTH = displayMetrics.widthPixels;
		// Real metrics include the system bars, so the navigation bar height is subtracted to get
		// the usable height.
		SCREEN_HEIGHT = displayMetrics.heightPixels - getNavigationBarHeight(a);
	}

	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;

	/**
	 * Reads the platform's internal status_bar_height dimension and returns 0 when the platform
	 * does not define it.
	 */
	@SuppressLint("InternalInsetResource")
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Same lookup for navigation_bar_height; returns 0 when it is missing, so getRealScreenSize
	 * then subtracts nothing.
	 */
	@SuppressLint("InternalInsetResource")
	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Starts from the app's 56 dp dimension and uses the theme's actionBarSize instead when the
	 * theme defines it.
	 */
	public static int getActionBarHeight(Context context) {
		int actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.dimen_56);
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * The stored style holds '―'-separated fields; the default yields "#FF807A", "1", "1".
	 */
	public static String[] getUrlStyleSplit(){
		String urlStyle = pref.getString("urlStyle", "#FF807A―1―1");
		return urlStyle.split("―");
	}


	/**
	 * Shared by every caller of clickInterval, so a click anywhere blocks clicks everywhere for
	 * CLICK_INTERVAL milliseconds.
	 */
	private static long lastClickTime = 0;
	private static final long CLICK_INTERVAL = 500;

	/**
	 * Debounces clicks. With the last accepted click at 1000 ms, a click at 1300 ms is refused
	 * (300 < 500) and does not reset the timer, while one at 1600 ms is accepted and recorded.
	 */
	public static boolean clickInterval() {
		if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_INTERVAL)
			return false;
		else
			lastClickTime = SystemClock.elapsedRealtime();
		return true;
	}

	/**
	 * Blends the status bar colour from FROM to TO over 200 ms; ArgbEvaluator interpolates each
	 * ARGB channel.
	 */
	public static void transitionAnimation(Activity a, int FROM, int TO) {
		int colorFrom = FROM;
		int colorTo = TO;
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(200);
		colorAnimation.addUpdateListener(animator -> a.getWindow().setStatusBarColor((int) animator.getAnimatedValue()));
		colorAnimation.start();
	}

	public static void fadeInAnimation(View view, long duration) {
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0.0f);
		// Clearing the listener stops a leftover fadeOutAnimation listener on the same view's
		// animator from setting the view GONE when this fade ends.
		view.animate().alpha(1.0f).setDuration(duration).setListener(null);
	}

	/**
	 * The view becomes GONE only when the fade ends, so it no longer takes up layout space
	 * afterwards.
	 */
	public static void fadeOutAnimation(View view, long duration) {
		view.setAlpha(1.0f);
		view.animate().alpha(0.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Both fades start together and last equally long, so one view is swapped for the other.
	 */
	public static void crossFadeAnimation(View fadeInView, View fadeOutView, long duration) {
		fadeInAnimation(fadeInView, duration);
		fadeOutAnimation(fadeOutView, duration);
	}

	@Nullable
	public static SpringyAnimator springHelper;
	/**
	 * Builds a new animator until playAnimateButton stores one in springHelper; after that the
	 * same instance is returned to every caller.
	 */
	public static SpringyAnimator ButtonSpringyAnimator(){
		if (springHelper == null) {
			return new SpringyAnimator(SpringAnimationType.SCALEXY, 100, 10, 0.8f, 1f);
		}
		return springHelper;
	}

	/**
	 * Caches the animator in springHelper, so later calls reuse it instead of building another.
	 */
	public static void playAnimateButton(View view) {
		springHelper = ButtonSpringyAnimator();
		springHelper.startSpring(view);
	}

	public static void playLayoutAnimation(Context context, ViewGroup viewGroup){
		viewGroup.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.anim_layout_fall_down));
	}

	/**
	 * type 0 fades in, type 1 slides up from the bottom, and any other value falls down, the same
	 * as the two-argument overload.
	 */
	public static void playLayoutAnimation(Context context, ViewGroup viewGroup, int type){
		viewGroup.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, type == 0 ? R.anim.anim_layout_fade_in : type == 1 ? R.anim.anim_layout_from_bottom : R.anim.anim_layout_fall_down));
	}

	/**
	 * Sets callActivity so the onResumeLockState call on return skips the lock once, and sets
	 * lockState2 so resumes after that are checked again. The entry animation plays while the
	 * current screen holds still.
	 */
	public static void callActivityForResult(Activity activity, Intent intent, int requestCode, int anim) {
		lockState2 = true;
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(anim, R.anim.hold);
		callActivity = true;
	}

	/**
	 * onResumeLockState shows the login screen only when the stored password has exactly this many
	 * characters.
	 */
	public static int PASSWORD_LENGTH = 4;

	/**
	 * Each overload writes through the shared editor from initPreferences and uses commit, which
	 * writes to disk before returning.
	 */
	public static void savePrefs(String key, String value) {edit.putString(key, value).commit();}
	public static void savePrefs(String key, int value) {
		edit.putInt(key, value).commit();
	}
	public static void savePrefs(String key, long value) {
		edit.putLong(key, value).commit();
	}
	public static void savePrefs(String key, float value) {
		edit.putFloat(key, value).commit();
	}
	public static void savePrefs(String key, boolean value) {
		edit.putBoolean(key, value).commit();
	}

	/**
	 * Call from onResume. The login screen opens only when the password is on, LOGINCHECKONE is
	 * off, lockState2 is already set and the password has PASSWORD_LENGTH characters.
	 */
	public static void onResumeLockState(Activity activity) {
		// A set callActivity means this resume comes back from a screen the app opened itself; it
		// is cleared below so only this one resume is skipped.
		if (!callActivity) {
			boolean passwordOn = pref.getBoolean("LOGINCHECKBOX", false);
			boolean nagging = pref.getBoolean("LOGINCHECKONE", false);
			String original = pref.getString("RESULT_PASSWORD", "");
			if (passwordOn && !nagging) {
				// The first resume with lockState2 unset only arms it, so no login screen appears
				// then; later resumes show it.
				if (lockState2) {
					if (original.length() == PASSWORD_LENGTH) {
						Intent i = new Intent(activity, LoginActivity.class);
						i.putExtra("password", original);
						i.putExtra("btn_mode", 5);
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.slide_up_pager, R.anim.hold);
					}
				} else {
					lockState2 = true;
				}
			}
		} else {
			callActivity = false;
		}
	}

	/**
	 * Finds each media reference in the diary's HTML and deletes its file from the matching
	 * folder. A blank body deletes nothing.
	 */
	public static void deleteDiaryFiles(Diary diary) {
		String textRaw = HtmlUtils.getDiaryHtml(diary);
		if (isEmpty(textRaw)) return;
		ArrayList<String> photos = new ArrayList<>();
		ArrayList<String> audios = new ArrayList<>();
		ArrayList<String> videos = new ArrayList<>();
		ArrayList<String> files = new ArrayList<>();

		// each segment starts with a five-character type tag such as 〔img〕
		String[] segments = textRaw.split("\u3014\u2235\u3015");
		for (String sub : segments) {
			if (sub.startsWith("\u3014img\u3015") || sub.startsWith("\u3014dwg\u3015")) {
				// Image and drawing segments keep the file name before the first 〔%〕; audio and
				// file segments use the whole remainder as the name.
				photos.add(sub.substring(5).split("\u3014%\u3015")[0]);
			} else if (sub.startsWith("\u3014map\u3015")) {
				// A map segment's second "〔%〕"-separated field, when it has one, is its image file
				// name, which is removed together with the photos.
				String[] map = sub.substring(5).split("\u3014%\u3015");
				if (map.length > 1) photos.add(map[1]);
			} else if (sub.startsWith("\u3014rec\u3015")) {
				audios.add(sub.substring(5));
			} else if (sub.startsWith("\u3014vid\u3015")) {
				videos.add(sub.substring(5).split("\u3014%\u3015")[0]);
			} else if (sub.startsWith("\u3014fil\u3015")) {
				files.add(sub.substring(5));
			}
		}
		if (!photos.isEmpty()) {
			for (String photo : photos) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO, photo);
			}
		}
		if (!audios.isEmpty()) {
			for (String audio : audios) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_AUDIO, audio);
			}
		}
		if (!videos.isEmpty()) {
			for (String video : videos) {
				// Videos go through PathUtils.DeleteVideo rather than DeleteFile.
				PathUtils.DeleteVideo(video, 0);
			}
		}
		if (!files.isEmpty()) {
			for (String file : files) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_FILE, file);
			}
		}
	}

	/**
	 * Starts a chooser for an email with the locale, OS release, version code, device and screen
	 * size pre-filled in the body.
	 */
	public static void sendEmail(Activity activity) {
		String AppVersion = null;
		String packName = activity.getPackageName();
		try {
			// If the package lookup fails before the body is built, the body stays null; if it
			// fails while building, it keeps the bare version name.
			AppVersion = activity.getPackageManager().getPackageInfo(packName, 0).versionName;
			AppVersion = "Locale : " + activity.getResources().getConfiguration().locale.toString() +
					"\n OS / App : android " + android.os.Build.VERSION.RELEASE +
					" / " +  activity.getApplication().getPackageManager().getPackageInfo(activity.getApplication().getPackageName(),0).versionCode +
					"\n Device : " + android.os.Build.BRAND + " / " + android.os.Build.MODEL +
					"\n Screen : " + activity.getResources().getDisplayMetrics().heightPixels + " x " + activity.getResources().getDisplayMetrics().widthPixels + "\n\n\n";
		} catch (PackageManager.NameNotFoundException ignore) {}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.info_04));
		intent.putExtra(Intent.EXTRA_TEXT, AppVersion);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.setting_033)));
	}

	/**
	 * Opens a web page whose address ends with the package name.
	 */
	public static void goAppsPage(Activity activity){
		String packName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel/" + packName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel/" + packName)));
		}
		// Set after launching, so the return from that page does not trigger the lock screen.
		callActivity = true;
	}

	/**
	 * The stored default (1 when unset) is checked against the database; if that category no
	 * longer exists, the first category becomes the default and is saved.
	 */
	public static long getDefaultCategoryId(){
		long defaultCategoryId = pref.getLong("default_categoryId", 1);
		if (db.getCategory(defaultCategoryId) == null) {
			Category category = db.getFirstCategory();
			defaultCategoryId = category.getId();
			savePrefs("default_categoryId", defaultCategoryId);
		}
		return defaultCategoryId;
	}

	public static String google_api_key;

	public static String playingYoutubeVideoId = null;

    public static int mInterval = 15000000;

	//### VIEW ###//
	public static final int CATEGORY = 101;
	public static final int CALENDAR = 102;
	public static final int LIST = 103;
	public static final int PROFILE = 104;
	public static final int MUSICPLAY = 105;


	/**
	 * Uses the raw fontScale preference without checking enableFontScale, and only ever shrinks
	 * the card. For example, w = 100 at scale 0.8 becomes dp2px(80); scales of 1 or more leave the
	 * layout as it is.
	 */
	public static void setListCardViewSize(CardView cardView, int w, int h) {
		float scale = pref.getFloat("fontScale", 1.0f);
		if (scale < 1.0f) {
			cardView.getLayoutParams().width = Utils.dp2px(w * scale);
			cardView.getLayoutParams().height = Utils.dp2px(h * scale);
			cardView.requestLayout();
		}
	}

	/**
	 * With USINGGALLERY on, uses either the system document picker (multi-select) or the
	 * MediaStore picker, depending on EXGALLERY. Otherwise it opens the Louvre picker, which is
	 * limited to max images.
	 */
	public static void openGallery(Activity activity, int id, int max) {
		if (pref.getBoolean("USINGGALLERY", false)) {
			if (pref.getString("EXGALLERY", "system_picker").equals("system_picker")) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				callActivityForResult(activity, intent, REQUEST_SAF_IMAGE, R.anim.n_fade_in);
			} else {
				Intent builder = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				callActivityForResult(activity, builder, REQUEST_PICK_GALLERY, R.anim.slide_up_pager);
			}
		} else {
			Louvre.init(activity).setRequestCode(REQUEST_PICK_IMAGE).setMaxSelection(max).open();
		}
		// Records which caller asked, so the result handler can tell which pick the returned
		// images belong to; the result only arrives later, after this field has been set.
		Utils.request = id;
	}

	/**
	 * True when at least one activity resolves the intent and every listed system feature is
	 * present; a null feature array checks the intent alone.
	 */
	public static boolean isAvailable(Context context, Intent intent, String[] requiredFeatures) {
		final List<ResolveInfo> list = getCompatiblePackages(context, intent);
		boolean available = !list.isEmpty();
		if (requiredFeatures != null) {
			for (String feature : requiredFeatures) {
				// Once one feature is missing, available stays false for the rest of the loop.
				available = available && context.getPackageManager().hasSystemFeature(feature);
			}
		}
		return available;
	}
}
