/*
 * Lays out diary entries as Android views sized to an A4 page and passes them to PDFUtil, which
 * writes the PDF, while progress and failures are shown in dialog views the caller supplies.
 * generateSummaryPdf stores the run's options and UI targets in fields of the singleton, computes
 * the page geometry and resets the counters. It then starts one GenerateSummaryPdfViewAsync for
 * the whole list when merging, or one per diary otherwise. Each task builds page views in the
 * background from the marked segments of the diary HTML, and starts a new page whenever the
 * remaining height runs out. Its PDFUtil callbacks reach SummaryPdfListener, which updates the
 * shared counters and the dialog.
 */
package com.bridavik.print;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.print.PrintAttributes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.HolidayUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 * Singleton that holds the settings and counters of the current run; its inner tasks read these
 * fields from background threads, and the UI callbacks read them too.
 */
public class SummaryPDFUtil extends ExecutorPDFUtil {
	
	private Context c;
	
	/**
	 * Options chosen for each run: one merged PDF, whether location and video segments are
	 * included, page and line background tint, span styling kept or dropped, and the diary's own
	 * font versus the app font.
	 */
	private boolean isMerge, isLocation, isVideo, isBg, isStyle, isFont;
	/**
	 * isCanceled is checked only at the start of doInBackground, so cancel() affects only tasks
	 * that have not started; isJaZhLanguage turns off the cut-back to word boundaries in
	 * stringDisplayed.
	 */
	private boolean isCanceled, isJaZhLanguage;
	/**
	 * count is the number of diaries finished so far and totalSize is the size of the list;
	 * percentages are count * 100 / totalSize.
	 */
	private int count, totalSize;
	
	private CircularLoadingView loading;
	private ProgressBar progressBar;
	private TextView content, done, cancel;
	
	private LayoutInflater mInflater;
	/**
	 * Page size in the same pixel units as the views, recomputed on each generateSummaryPdf call
	 * from A4 and the screen density.
	 */
	private double PDF_PAGE_WIDTH, PDF_PAGE_HEIGHT;
	/**
	 * Page margins come from preferences in dp; the view paddings come from dimension resources.
	 * All of them are used in the width and height arithmetic below.
	 */
	private int PADDING_LEFT_PX, PADDING_TOP_PX, PADDING_VIEW_LEFT_PX, PADDING_VIEW_TOP_PX;
	
	private SummaryPdfListener mListener;
	private String fileName, folderName, language;
	
	/**
	 * Filled by generateSummaryPdfFailure with the file name of each failed diary;
	 * getFailureString later reads the first 12 characters of each entry as yyyyMMddHHmm.
	 */
	public int failureCount;
	public ArrayList<String> failureArray;
	
	private static SummaryPDFUtil sInstance = null;
	
	private SummaryPDFUtil() { }
	
	/**
	 * Creates the instance lazily on the first call; every run after that reuses the same object
	 * and overwrites its fields.
	 */
	public static SummaryPDFUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SummaryPDFUtil();
		}
		return sInstance;
	}
	
	/**
	 * Must run on the UI thread because it sets dialog text. With a non-empty list in per-diary
	 * mode, each diary gets its own task on sExecutor, the executor inherited from
	 * ExecutorPDFUtil.
	 */
	public final void generateSummaryPdf(Context context, ArrayList<Diary> diaryList, boolean isMerge, boolean isLocation, boolean isVideo,
			boolean isBg, boolean isStyle, boolean isFont, String filename, String folderName,
			ProgressBar progressBar, CircularLoadingView loading, TextView content, TextView done, TextView cancel) {
		this.c = context;
		this.isMerge = isMerge;
		this.isLocation = isLocation;
		this.isVideo = isVideo;
		this.isBg = isBg;
		this.isStyle = isStyle;
		this.isFont = isFont;
		this.fileName = filename;
		this.folderName = folderName;
		this.progressBar = progressBar;
		this.loading = loading;
		this.content = content;
		this.done = done;
		this.cancel = cancel;
		totalSize = diaryList.size();
		// A4 page size in points, scaled by the screen density
		int widthMils = PrintAttributes.MediaSize.ISO_A4.getWidthMils();
		int heightMils = PrintAttributes.MediaSize.ISO_A4.getHeightMils();
		// Scale is 1 at 200 dpi. At 480 dpi the scale is 2.4, so the A4 width of 8267 mils becomes
		// 8.267 * 2.4 * 72 ≈ 1428.5 and the height of 11692 mils becomes ≈ 2020.4.
		double scale = context.getResources().getDisplayMetrics().densityDpi * 2.4 / 480.0;
		PDF_PAGE_WIDTH = widthMils * scale / 1000.0 * 72.0;
		PDF_PAGE_HEIGHT = scale * heightMils / 1000.0 * 72.0;
		// Preference values are in dp, with defaults of 40 left and 20 top, and are converted to
		// px. Left is used for both sides and top is used for the top and for the page height
		// budget.
		PADDING_LEFT_PX = Utils.dp2px(Utils.pref.getInt("PRINT_PAPER_LEFT_MARGIN", 40));
		PADDING_TOP_PX = Utils.dp2px(Utils.pref.getInt("PRINT_PAPER_TOP_MARGIN", 20));
		PADDING_VIEW_LEFT_PX = this.c.getResources().getDimensionPixelSize(R.dimen.dimen_16);
		PADDING_VIEW_TOP_PX = this.c.getResources().getDimensionPixelSize(R.dimen.dimen_8s);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The locale's language code selects the failure date order, the 12-hour format, the
		// weekday column and the page-splitting rule.
		language = context.getResources().getConfiguration().locale.getLanguage();
		isJaZhLanguage = (language.equals("ja") || language.equals("zh"));
		mListener = new SummaryPdfListener();
		isCanceled = false;
		count = 0;
		failureCount = 0;
		failureArray = new ArrayList<>();
		
		this.content.setText(this.c.getString(R.string.setting_128));
		// Merging uses a single task and yields one PDF whose progress comes from publishProgress.
		// Otherwise each task writes its own file and progress is counted in SummaryPdfListener.
		if (isMerge) {
			new GenerateSummaryPdfViewAsync(diaryList).executeOnExecutor(sExecutor);
		} else {
			for (Diary diary : diaryList) {
				new GenerateSummaryPdfViewAsync(diary).executeOnExecutor(sExecutor);
			}
		}
	}
	
	/**
	 * Animates the bar to val over 100 ms. At 100 or more it switches the dialog to its finished
	 * state. For example, with totalSize 5 and two failures, the partial-result text receives 5
	 * and 3.
	 */
	private void onProgressChanged(int val) {
		ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", val);
		anim.setDuration(100);
		anim.setInterpolator(new LinearInterpolator());
		anim.start();
		if (val >= 100) {
			if (failureCount == 0) {
				content.setText(String.format(c.getString(R.string.setting_130), totalSize));
				done.setText(c.getString(R.string.dialog_03));
			} else {
				content.setText(String.format(c.getString(R.string.setting_131), totalSize, totalSize - failureCount));
				done.setText(c.getString(R.string.setting_132));
			}
			done.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.INVISIBLE);
		} else {
			content.setText(String.format(c.getString(R.string.setting_129), totalSize));
		}
	}
	
	public void cancel() {
		isCanceled = true;
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}
	
	/**
	 * Entries must be at least 12 characters, or substring throws. Per-diary names from
	 * onPostExecute have this shape: date digits, then HHmm, then a five-digit id. Korean and
	 * Japanese get year/month/day; other languages get month/day/year, followed by the 12-hour
	 * time.
	 */
	public String getFailureString() {
		StringBuilder str = new StringBuilder(c.getString(R.string.setting_134));
		str.append("\n\n");
		for (String fail : failureArray) {
			String year = fail.substring(0, 4);
			String month = fail.substring(4, 6);
			String day = fail.substring(6, 8);
			String hour = fail.substring(8, 10);
			String minute = fail.substring(10, 12);
			if (language.equals("ko") || language.equals("ja")) {
				str.append(year).append("/").append(month).append("/").append(day);
			} else {
				str.append(month).append("/").append(day).append("/").append(year);
			}
			str.append("  ").append(ConvertTo12hour(hour + ":" + minute));
			str.append("\n");
		}
		return str.toString();
	}
	
	/**
	 * Parses "HH:mm" in the US locale, then formats it with the Korean, Japanese or US am/pm
	 * pattern. For example, "14:05" becomes "02:05 PM" by default. A parse failure returns an
	 * empty string.
	 */
	private String ConvertTo12hour(String time) {
		String time12hour;
		SimpleDateFormat twenty_four_format = new SimpleDateFormat("HH:mm", Locale.US);
		SimpleDateFormat twelve_three_format_ko = new SimpleDateFormat("aa hh:mm", Locale.KOREA);
		SimpleDateFormat twelve_three_format_jp = new SimpleDateFormat("aahh:mm", Locale.JAPAN);
		SimpleDateFormat twelve_three_format_us = new SimpleDateFormat("hh:mm aa", Locale.US);
		try {
			Date time24hour = twenty_four_format.parse(time);
			switch (language) {
				case "ko":
					time12hour = twelve_three_format_ko.format(time24hour);
					break;
				case "ja":
					time12hour = twelve_three_format_jp.format(time24hour);
					break;
				default:
					time12hour = twelve_three_format_us.format(time24hour);
					break;
			}
			return time12hour;
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Receives the result of each PDF write, and of failed view builds, and turns it into counter
	 * updates and dialog text on the UI thread.
	 */
	private class SummaryPdfListener {
		
		/**
		 * In merge mode there is one PDF, so success ends the whole run at once. Otherwise count
		 * goes up and the percentage is reported; for example, the 3rd of 4 gives 75.
		 */
		void generateSummaryPdfSuccess() {
			if (isMerge) {
				content.setText(String.format(c.getString(R.string.setting_130), totalSize));
				loading.setVisibility(View.GONE);
				loading.stopAnim();
				done.setText(c.getString(R.string.dialog_03));
				done.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.INVISIBLE);
			} else {
				count++;
				onProgressChanged(count * 100 / totalSize);
			}
		}
		
		/**
		 * A failure still counts as finished. When the last diary to finish in per-diary mode has
		 * failed, the success path never reaches 100, so this forces the finished state.
		 */
		void generateSummaryPdfFailure(String dateText) {
			content.setText(c.getString(R.string.setting_124));
			count++;
			failureCount++;
			failureArray.add(dateText);
			if (!isMerge && count >= totalSize) {
				onProgressChanged(100);
			}
		}
		
	}
	
	/**
	 * Builds the page views for one diary, or for the whole list, in doInBackground. onPostExecute
	 * then gives them to PDFUtil with this task as the listener. mPdfPageView is the page being
	 * filled and mPdfPageViews holds the pages already filled.
	 */
	private class GenerateSummaryPdfViewAsync extends AsyncTask<Void, Integer, Boolean> implements PDFUtil.PDFUtilListener {
		
		private Diary diary;
		private ArrayList<Diary> diaryList;
		private List<View> mPdfPageViews;
		private ViewGroup mPdfPageView;
		
		/**
		 * Set for each diary by initData before any view is built.
		 */
		private Typeface typeface = Typeface.DEFAULT;
		private Typeface timeTypeface = Typeface.DEFAULT;
		private boolean isTv;
		private int textColorID, gravity;
		/**
		 * mRenderPageHeight is the height left on the current page. textLine and TEXT_HEIGHT carry
		 * a text block's line count and line height to addViewToPage.
		 */
		private int drawableResId, colorId, mRenderPageHeight, textLine = 0;
		private double TEXT_HEIGHT;
		/**
		 * Rebuilt for each text block by stringDisplayed. mPages maps a page index to
		 * "start<0x220F>end" character offsets, and mLines maps the same index to its line count.
		 */
		private Map<String, String> mPages = new HashMap<>();
		private Map<String, Integer> mLines = new HashMap<>();
		
		/**
		 * Header child views, cached by FindPdfHeader and then filled by SetPdfHeader for the
		 * diary being laid out.
		 */
		private TextView r_text, r_title, r_year, r_month, r_day, r_week;
		private ImageView r_star, r_category_img, r_category_bg, r_emoji, r_weather, r_line;
		
		private GenerateSummaryPdfViewAsync(Diary diary) {
			mPdfPageViews = null;
			this.diary = diary;
		}
		
		private GenerateSummaryPdfViewAsync(ArrayList<Diary> diaryList) {
			mPdfPageViews = null;
			this.diaryList = diaryList;
		}
		
		@Override
		protected Boolean doInBackground(Void... v) {
			// Cancellation is checked only here, so a started task runs to the end.
			if (isCanceled) {
				return false;
			}
			mPdfPageViews = new ArrayList<>();
			try {
				if (isMerge) {
					for (Diary diary : diaryList) {
						this.diary = diary;
						addPdfPageViews(this.diary);
						// Only merge mode advances count here; the merge success listener does not
						// add to it again.
						count++;
						publishProgress(count * 100 / totalSize);
					}
				} else {
					addPdfPageViews(this.diary);
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
		/**
		 * initData must run first so that later views get this diary's typeface, alignment and
		 * colours. The header always opens a fresh page. Each segment kind is found by its
		 * 5-character prefix, which substring(5) strips.
		 */
		private void addPdfPageViews(Diary diary) {
			initData(diary);
			
			mPdfPageView = getPdfPageView(0);
			addViewToPage(getSummaryHeaderView(diary));
			
			String diaryHtml = HtmlUtils.getDiaryHtml(diary);
			String[] contentList = diaryHtml.split("\u3014\u2235\u3015");
			for (String content : contentList) {
				if (content.startsWith("\u3014txt\u3015")) {
					String str = content.substring(5);
					// Removes per-span font-size values so all text keeps the single print font
					// size that the line counting in stringDisplayed assumes.
					str = str.replaceAll("<span style=\"font-size:(.*?)em;\"", "<span style=\"color:#;\"");
					getSummaryNoteView(HtmlUtils.fromHtml(c, str));
				} else if (content.startsWith("\u3014img\u3015") || content.startsWith("\u3014dwg\u3015")) {
					String image = content.substring(5);
					// Image segments may carry more fields after the separator; only the file name
					// before it is loaded.
					if (image.contains("\u3014%\u3015")) {
						image = image.split("\u3014%\u3015")[0];
					}
					Bitmap bitmap = loadBitmap(image);
					if (bitmap != null) {
						addViewToPage(getSummaryPhotoView(bitmap));
					}
				} else if (content.startsWith("\u3014map\u3015")) {
					if (isLocation) {
						String[] mapData = content.substring(5).split("\u3014%\u3015");
						String address = mapData[0];
						if (mapData.length > 1) {
							String map = mapData[1];
							if (map.startsWith("map_")) {
								Bitmap mapImg = loadBitmap(map);
								if (mapImg != null) {
									addViewToPage(getSummaryPhotoView(mapImg));
								}
							}
						}
						String addr = address.split("\u2015")[0];
						addViewToPage(getSummaryAddressView(addr));
					}
				} else if (content.startsWith("\u3014vid\u3015")) {
					if (isVideo) {
						// The limit of -1 keeps a trailing empty caption, so index 1 exists even
						// when the caption is blank.
						String[] videoData = content.substring(5).split("\u3014%\u3015", -1);
						String video = videoData[0];
						String caption = videoData[1];
						// A same-named .jpg in the photo directory is used first. Otherwise a
						// frame is taken at Utils.mInterval and scaled to the printable width
						// times PRINT_IMAGE_SCALE. For example, a width of 1000 * 0.6 = 600 turns
						// a 1920x1080 frame into 600x337.
						String image = video.replace(".mp4", ".jpg");
						if (PathUtils.fileExists(PathUtils.DIRECTORY_PHOTO + image)) {
							Bitmap bitmap = loadBitmap(image);
							if (bitmap != null) {
								addViewToPage(getSummaryVideoView(bitmap));
							}
						} else {
							Bitmap video_bg = getVideoFrame(PathUtils.DIRECTORY_VIDEO + video, Utils.mInterval);
							if (video_bg != null) {
								int width = (int) ((PDF_PAGE_WIDTH - PADDING_LEFT_PX * 2 - PADDING_VIEW_LEFT_PX * 2) * Utils.pref.getFloat("PRINT_IMAGE_SCALE", 0.6f));
								int height = width * video_bg.getHeight() / video_bg.getWidth();
								Bitmap bitmap = Bitmap.createScaledBitmap(video_bg, width, height, true);
								addViewToPage(getSummaryVideoView(bitmap));
							}
						}
						if (!TextUtils.isEmpty(caption)) {
							addViewToPage(getSummaryTextView(caption));
						}
					}
				} else if (content.startsWith("\u3014you\u3015")) {
					// The link text goes through the same page-splitting as note text.
					String link = content.substring(5);
					getSummaryYoutubeView(link);
				}
			}
			// The last page is added even when it is only partly filled; earlier full pages were
			// added by addViewToPage.
			mPdfPageViews.add(mPdfPageView);
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// fileName is a field of the outer singleton. Merge mode names the file from the first
			// and last dates unless the caller gave a name. Per-diary mode always replaces it with
			// date, HHmm and the id padded to five digits, so id 12 becomes 00012.
			if (isMerge) {
				if (TextUtils.isEmpty(fileName)) {
					Diary firstDiray = diaryList.get(0);
					Diary lastDiray = diaryList.get(diaryList.size() - 1);
					fileName = firstDiray.getYear() + Utils.doubleString(Integer.parseInt(firstDiray.getMonth())) + Utils.doubleString(Integer.parseInt(firstDiray.getDay()))
							+ "_" + lastDiray.getYear() + Utils.doubleString(Integer.parseInt(lastDiray.getMonth())) + Utils.doubleString(Integer.parseInt(lastDiray.getDay()));
				}
			} else {
				String[] time = diary.getTime().split("\\:");
				fileName = diary.getYear() + Utils.doubleString(Integer.parseInt(diary.getMonth())) + Utils.doubleString(Integer.parseInt(diary.getDay()))
						+ time[0] + time[1] + String.format(Locale.US, "%05d", diary.getID());
			}
			if (aBoolean) {
				// On success PDFUtil writes the file and reports back through pdfGenerationSuccess
				// or pdfGenerationFailure.
				PDFUtil.getInstance().generatePDF(c, mPdfPageViews, this, PDF_PAGE_WIDTH, PDF_PAGE_HEIGHT, isMerge, fileName, folderName, content, progressBar, loading);
			} else {
				mListener.generateSummaryPdfFailure(fileName);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			int val = progress[0].intValue();
			ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", val);
			anim.setDuration(100);
			anim.setInterpolator(new LinearInterpolator());
			anim.start();
			if (val >= 100) {
				if (failureCount == 0) {
					content.setText(String.format(c.getString(R.string.setting_130), totalSize));
				} else {
					content.setText(c.getString(R.string.setting_187));
				}
				done.setText(c.getString(R.string.dialog_03));
				done.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.INVISIBLE);
			} else {
				content.setText(String.format(c.getString(R.string.setting_129), count));
			}
		}
		
		/**
		 * Inflates an empty page whose bottom padding is the smaller of the top margin and
		 * dimen_8s. When the theme allows it and the colour is not the default, the page is tinted
		 * with the diary's colour resource plus "_10". It also resets the height budget; for
		 * example, 2020 - 2 * 60 = 1900.
		 */
		private ViewGroup getPdfPageView(int page) {
			ViewGroup mPdfPageView = (ViewGroup) mInflater.inflate(R.layout.pdf_page, null);
			mPdfPageView.setPadding(PADDING_LEFT_PX, PADDING_TOP_PX, PADDING_LEFT_PX, Math.min(PADDING_TOP_PX, c.getResources().getDimensionPixelSize(R.dimen.dimen_8s)));
			if (isBg) {
				LinearLayout pdf_page = mPdfPageView.findViewById(R.id.pdf_page);
				String bgColor = TextUtils.isEmpty(diary.getBgColor()) ? Utils.COLOR_00C : diary.getBgColor();
				if (ThemeUtils.isBgColor(c)) {
					if (!bgColor.equals(Utils.COLOR_00C)) {
						int colorID = c.getResources().getIdentifier(bgColor + "_10", "color", c.getPackageName());
						pdf_page.setBackgroundResource(colorID);
					}
				}
			}
			mPdfPageView.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_HEIGHT, View.MeasureSpec.EXACTLY));
			mRenderPageHeight = (int) PDF_PAGE_HEIGHT - PADDING_TOP_PX * 2;
			return mPdfPageView;
		}
		
		/**
		 * A text block's height is textLine * TEXT_HEIGHT plus two view paddings; other views use
		 * their measured height. A view fits only if its height is strictly less than the space
		 * left. Otherwise the page is closed and the view opens a new one. For example, with 300
		 * left and a 320 view, the new page has 1900 - 320 = 1580 left. A view taller than a page
		 * is still placed, which leaves a negative budget.
		 */
		private void addViewToPage(View view) {
			int measuredHeight;
			if (isTv) {
				measuredHeight = (int) (textLine * TEXT_HEIGHT + PADDING_VIEW_TOP_PX * 2);
				// Cleared so the next non-text view falls back to its measured height.
				isTv = false;
			} else {
				measuredHeight = view.getMeasuredHeight();
			}
			if (mRenderPageHeight > measuredHeight) {
				mPdfPageView.addView(view);
				mRenderPageHeight -= measuredHeight;
			} else {
				mPdfPageViews.add(mPdfPageView);
				mPdfPageView = getPdfPageView(1);
				mPdfPageView.addView(view);
				mRenderPageHeight -= measuredHeight;
			}
		}
		
		private View getSummaryHeaderView(Diary diary) {
			@SuppressLint("InflateParams")
			View header = mInflater.inflate(R.layout.pdf_header, null);
			FindPdfHeader(header);
			SetPdfHeader(diary);
			// A height spec of 0 means UNSPECIFIED, so the measured height is the header's natural
			// height at the exact page width.
			header.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), 0);
			return header;
		}
		
		private View getSummaryPhotoView(Bitmap bitmap) {
			@SuppressLint("InflateParams")
			View content_image = mInflater.inflate(R.layout.pdf_content_image, null);
			ImageView image = content_image.findViewById(R.id.pdf_image);
			image.setImageBitmap(bitmap);
			content_image.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), 0);
			return content_image;
		}
		
		private View getSummaryAddressView(String address) {
			@SuppressLint("InflateParams")
			View content_address = mInflater.inflate(R.layout.pdf_content_address, null);
			final TextView content_address_text = content_address.findViewById(R.id.pdf_address);
			content_address_text.setTypeface(typeface);
			content_address_text.setText(address);
			content_address.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), 0);
			return content_address;
		}
		
		private View getSummaryVideoView(Bitmap bitmap) {
			@SuppressLint("InflateParams")
			View content_video = mInflater.inflate(R.layout.pdf_content_video, null);
			ImageView image = content_video.findViewById(R.id.pdf_image);
			ImageView play = content_video.findViewById(R.id.pdf_play);
			FrameLayout.LayoutParams parameters = (FrameLayout.LayoutParams) play.getLayoutParams();
			// The play icon is a square one fifth of the bitmap width, so a 600 px thumbnail gets
			// a 120 px icon.
			parameters.width = bitmap.getWidth() / 5;
			parameters.height = bitmap.getWidth() / 5;
			image.setImageBitmap(bitmap);
			content_video.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), 0);
			return content_video;
		}
		
		private void getSummaryYoutubeView(String url) {
			@SuppressLint("InflateParams")
			View root = mInflater.inflate(R.layout.pdf_content_text, null);
			TextView summary_note_text = root.findViewById(R.id.pdf_text);
			initYoutubeTextView(summary_note_text);
			// Line ranges are measured on the plain URL with the styled paint, and the styled span
			// of the same length is then sliced by those ranges.
			stringDisplayed(new ViewAndPaint(summary_note_text.getPaint(), getMaxLineCount(mRenderPageHeight, summary_note_text), url), summary_note_text);
			Spanned str = getYoutubeSpanned(url);
			addNote(str);
		}
		
		private View getSummaryTextView(String caption) {
			@SuppressLint("InflateParams")
			View content_text = mInflater.inflate(R.layout.pdf_content_text, null);
			final TextView content_text_str = content_text.findViewById(R.id.pdf_text);
			content_text_str.setTypeface(typeface);
			content_text_str.setGravity(Gravity.CENTER_HORIZONTAL);
			content_text_str.setTextColor(ContextCompat.getColor(c, R.color.date_grey));
			content_text_str.setTextSize(Dimension.SP, Utils.pref.getInt("PRINT_FONT_SIZE", 13));
			content_text_str.setLineSpacing(0, Utils.pref.getFloat("PRINT_LINE_SPACING", 1.2f));
			content_text_str.setText(caption);
			content_text.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), 0);
			return content_text;
		}
		
		private void getSummaryNoteView(Spanned str) {
			@SuppressLint("InflateParams")
			View root = mInflater.inflate(R.layout.pdf_content_text, null);
			TextView summary_note_text = root.findViewById(R.id.pdf_text);
			initTextView(summary_note_text);
			// Ranges are computed on the plain string, whose length matches the Spanned, so
			// addNote can slice the styled text with the same offsets.
			stringDisplayed(new ViewAndPaint(summary_note_text.getPaint(), getMaxLineCount(mRenderPageHeight, summary_note_text), str.toString()), summary_note_text);
			addNote(str);
		}
		
		/**
		 * Also sets TEXT_HEIGHT, which addViewToPage uses later. Line height is |top - bottom|
		 * times the spacing multiplier. For example, top -40 and bottom 10 at 1.2 give 60; 1900
		 * available with 16 padding gives (1900 - 32) / 60 = 31 lines.
		 */
		private int getMaxLineCount(int top, TextView tv) {
			Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
			TEXT_HEIGHT = Math.abs(fm.top - fm.bottom) * tv.getLineSpacingMultiplier();
			return (int) ((top - (PADDING_VIEW_TOP_PX * 2)) / TEXT_HEIGHT);
		}
		
		// Splits the text into page ranges that fit the remaining lines of each page
		private void stringDisplayed(ViewAndPaint vwp, TextView tv) {
			mPages = new HashMap<>();
			mLines = new HashMap<>();
			int startIndex = 0, page = 0;
			
			TextPaint paint = vwp.paint;
			int maxLCElements = vwp.maxLineCount;
			int width;
			// When nothing fits on the current page, the first range is sized for a full fresh
			// page, and addViewToPage then starts that page.
			if (maxLCElements <= 0) {
				maxLCElements = getMaxLineCount((int) (PDF_PAGE_HEIGHT - PADDING_TOP_PX * 2), tv);
			}
			while (!TextUtils.isEmpty(vwp.contentString)) {
				// A 0x220F sentinel paragraph is appended so the scan knows where the text ends.
				// Splitting on newlines drops them, and they are added back through paragraph - 1.
				String[] contentList = (vwp.contentString + "\n" + Character.toString((char) 0x220F)).split("\n");
				width = 0;
				int line = 0, paragraph = 0;
				outer:
				for (String content : contentList) {
					int ts = 0;
					int len = content.length();
					while (ts < len) {
						// Stops when the page's line budget is used up or the sentinel is reached,
						// keeping the characters already taken from the current paragraph.
						if ((line >= maxLCElements) || content.equals(Character.toString((char) 0x220F))) {
							width += ts;
							break outer;
						}
						// breakText returns how many characters fit in the printable width (page
						// width minus both margins and view paddings); each call is one wrapped
						// line.
						ts += paint.breakText(content.substring(ts), true, (int) PDF_PAGE_WIDTH - PADDING_LEFT_PX * 2 - PADDING_VIEW_LEFT_PX * 2, null);
						line++;
					}
					width += ts;
					paragraph++;
					// An empty paragraph uses no wrap loop, so it is counted as a line here,
					// except at the top of the range.
					if (TextUtils.isEmpty(content)) {
						if (line >= maxLCElements) {
							break;
						}
						if (line > 0) {
							line++;
						}
					}
				}
				// For "ab\ncd" fitting whole, the paragraphs give 2 + 2 characters, the sentinel
				// stops with 0, and one newline is added back, for a width of 5.
				width += (paragraph - 1);
				
				// Outside Japanese and Chinese, if the cut falls inside a word, it moves back to
				// the last space so the word moves to the next page. A range with no space after
				// its start is left as it is.
				if (!isJaZhLanguage) {
					String str = vwp.contentString.substring(0, width);
					char c = ' ';
					if (width < vwp.contentString.length()) {
						c = vwp.contentString.charAt(width);
					}
					int strlastIndex = str.lastIndexOf(" ");
					if (!(Character.isWhitespace(c)) && (strlastIndex > 0)) {
						str = str.substring(0, strlastIndex);
					}
					width = str.length();
				}
				// The rest of the text carries over to the next pass. Offsets become absolute by
				// adding startIndex, and every later page uses a full page's line budget.
				vwp.contentString = vwp.contentString.substring(width);
				
				width += startIndex;
				addPage(page, startIndex, width, line);
				page++;
				startIndex = width;
				maxLCElements = getMaxLineCount((int) (PDF_PAGE_HEIGHT - PADDING_TOP_PX * 2), tv);
			}
		}
		
		private void addPage(int page, int start, int end, int linesCount) {
			String key = String.valueOf(page);
			// Stores the range as start, 0x220F, end; getContents parses this back.
			String value = start + "" + (Character.toString((char) 0x220F)) + end;
			mPages.put(key, value);
			mLines.put(key, linesCount);
		}
		
		/**
		 * Adds one text view per stored range. isTv and textLine make addViewToPage use the
		 * computed block height instead of the measured height.
		 */
		private void addNote(Spanned str) {
			for (int pageNo = 0; pageNo < mPages.size(); pageNo++) {
				isTv = true;
				textLine = Objects.requireNonNull(mLines.get(String.valueOf(pageNo)));
				View tvPdf_text = mInflater.inflate(R.layout.pdf_content_text, null);
				TextView summary_note_text = tvPdf_text.findViewById(R.id.pdf_text);
				initTextView(summary_note_text);
				goDecoTimes(summary_note_text, getContents(pageNo, str));
				tvPdf_text.measure(View.MeasureSpec.makeMeasureSpec((int) PDF_PAGE_WIDTH, View.MeasureSpec.EXACTLY), 0);
				addViewToPage(tvPdf_text);
			}
		}
		
		/**
		 * Slices the styled text by the stored offsets; a missing index yields an empty span.
		 */
		private Spanned getContents(int pageNo, Spanned str) {
			String key = String.valueOf(pageNo);
			String value = mPages.get(key);
			if (value != null) {
				String[] start_end = value.split(Character.toString((char) 0x220F));
				int start = Integer.parseInt(start_end[0]);
				int end = Integer.parseInt(start_end[1]);
				return (Spanned) str.subSequence(start, end);
			} else {
				return new SpannableString("");
			}
		}
		
		/**
		 * Must run before SetPdfHeader, which writes to these cached views.
		 */
		private void FindPdfHeader(View header) {
			r_title = header.findViewById(R.id.r_title);
			r_text = header.findViewById(R.id.r_text);
			r_year = header.findViewById(R.id.r_year);
			r_month = header.findViewById(R.id.r_month);
			r_day = header.findViewById(R.id.r_day);
			r_week = header.findViewById(R.id.r_week);
			r_weather = header.findViewById(R.id.r_weather);
			r_emoji = header.findViewById(R.id.r_emotion);
			r_category_img = header.findViewById(R.id.r_category_img);
			r_category_bg = header.findViewById(R.id.r_category_bg);
			r_star = header.findViewById(R.id.r_star);
			r_line = header.findViewById(R.id.r_line);
		}
		
		/**
		 * Fills the date, weekday, title, weather, star, emotion and category. Resources are
		 * looked up by name, and the emotion and category are read from Utils.db for the diary's
		 * id.
		 */
		private void SetPdfHeader(Diary diary) {
			String year = diary.getYear();
			String month = diary.getMonth();
			String day = diary.getDay();
			
			r_year.setText(year);
			r_month.setText(month);
			r_day.setText(day);
			r_month.setBackgroundResource(R.drawable.circle_date_s);
			r_day.setBackgroundResource(R.drawable.circle_date_s);
			
			int week = getWeek(year, month, day);
			setWeek(r_week, week);
			setDateColor(r_month, r_day, week);
			// Runs after setDateColor so a matching holiday's red overrides the weekday colour.
			setHolidayDate(year, month, day, r_month, r_day);
			setDateTypeface();
			
			r_year.setTypeface(typeface);
			r_week.setTypeface(typeface);
			r_text.setTypeface(typeface);
			r_title.setTypeface(typeface);
			r_title.setTextColor(ContextCompat.getColor(c, textColorID));
			r_title.setTextSize(Dimension.SP, Utils.pref.getInt("PRINT_FONT_SIZE", 13));
			r_title.setText(HtmlUtils.fromHtml(c, diary.getTitle()).toString());
			
			int resId = c.getResources().getIdentifier(diary.getWeather(), "drawable", c.getPackageName());
			r_weather.setImageResource(resId);
			setStarColor(diary.getStar());
			
			if (Utils.isDisableEmotion) {
				r_emoji.setVisibility(View.GONE);
			} else {
				Emotion emotion = Utils.db.getDiaryEmotion(diary.getID());
				int icon = c.getResources().getIdentifier(emotion.getEmotionIcon(), "drawable", c.getPackageName());
				r_emoji.setImageResource(icon);
				int color = c.getResources().getIdentifier(emotion.getEmotionColor(), "drawable", c.getPackageName());
				r_emoji.setBackgroundResource(color);
			}
			
			Category category = Utils.db.getDiaryCategory(diary.getID());
			int img = c.getResources().getIdentifier(category.getCategoryImage(), "drawable", c.getPackageName());
			r_category_img.setImageResource(img);
			setCategoryColor(r_category_bg, category.getCategoryColor());
			
			if (isBg) {
				String bgColor = TextUtils.isEmpty(diary.getBgColor()) ? Utils.COLOR_00C : diary.getBgColor();
				setLineBgColor(bgColor);
			}
		}
		
		/**
		 * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
		 */
		public int getWeek(String year, String month, String day) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date date = null;
			try {
				date = formatter.parse(year + "-" + month + "-" + day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal.get(Calendar.DAY_OF_WEEK);
		}
		
		/**
		 * Uses row week - 1 of HolidayUtils.Week and column 0 for Korean, 1 for Japanese and 2
		 * otherwise; for example, Sunday (1) reads row 0.
		 */
		private void setWeek(TextView view, int week) {
			switch (language) {
				case "ko":
					view.setText(HolidayUtils.Week[week - 1][0]);
					break;
				case "ja":
					view.setText(HolidayUtils.Week[week - 1][1]);
					break;
				default:
					view.setText(HolidayUtils.Week[week - 1][2]);
					break;
			}
		}
		
		/**
		 * Sunday gets red, Saturday blue and other days black_01, each applied to both month and
		 * day.
		 */
		private void setDateColor(TextView month, TextView day, int week) {
			switch (week) {
				case Calendar.SUNDAY:
					month.setTextColor(ContextCompat.getColor(c, R.color.red_c));
					day.setTextColor(ContextCompat.getColor(c, R.color.red_c));
					break;
				case Calendar.SATURDAY:
					month.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
					day.setTextColor(ContextCompat.getColor(c, R.color.blue_c));
					break;
				default:
					month.setTextColor(ContextCompat.getColor(c, R.color.black_01));
					day.setTextColor(ContextCompat.getColor(c, R.color.black_01));
					break;
			}
		}
		
		/**
		 * Works only when the HOLIDAY preference is on. Month and day are zero-padded, so "3" and
		 * "7" become "03" and "07", and any holiday entry that contains the date string matches.
		 */
		public void setHolidayDate(String year, String month, String day, TextView month_tv, TextView day_tv) {
			if (Utils.pref.getBoolean("HOLIDAY", false)) {
				int monthInt = Integer.parseInt(month);
				int dayInt = Integer.parseInt(day);
				String date = year + "-" + (monthInt < 10 ? "0" + month : month) + "-" + (dayInt < 10 ? "0" + day : day);
				if (!Utils.holidaysDate.isEmpty()) {
					for (String holiday : Utils.holidaysDate) {
						if (holiday.contains(date)) {
							month_tv.setTextColor(ContextCompat.getColor(c, R.color.red_c));
							day_tv.setTextColor(ContextCompat.getColor(c, R.color.red_c));
							break;
						}
					}
				}
			}
		}
		
		/**
		 * The dateFont preference selects 1 for Roboto, 2 for serif and any other value for the
		 * app typeface, for the month and day views only.
		 */
		public void setDateTypeface() {
			int font = Utils.pref.getInt("dateFont", 0);
			Typeface fontTypeface;
			switch (font) {
				case 1:
					fontTypeface = ResourcesCompat.getFont(c, R.font.roboto);
					break;
				case 2:
					fontTypeface = Typeface.SERIF;
					break;
				default:
					fontTypeface = Utils.appTypeface;
					break;
			}
			
			r_month.setTypeface(fontTypeface);
			r_day.setTypeface(fontTypeface);
		}
		
		/**
		 * Same choice as setDateTypeface, driven by the timestampFont preference and used for time
		 * decorations.
		 */
		public Typeface defaultTimeTypeface() {
			Typeface type;
			int font = Utils.pref.getInt("timestampFont", 0);
			switch (font) {
				case 1:
					type = ResourcesCompat.getFont(c, R.font.roboto);
					break;
				case 2:
					type = Typeface.SERIF;
					break;
				default:
					type = Utils.appTypeface;
					break;
			}
			return type;
		}
		
		/**
		 * When the theme allows it and the colour is not the default, tints the divider with the
		 * colour plus "_30" and switches the date circles to the _w drawable.
		 */
		public void setLineBgColor(String bgColor) {
			if (ThemeUtils.isBgColor(c)) {
				if (!bgColor.equals(Utils.COLOR_00C)) {
					int colorID = c.getResources().getIdentifier(bgColor + "_30", "color", c.getPackageName());
					r_line.setBackgroundResource(colorID);
					r_month.setBackgroundResource(R.drawable.circle_date_w);
					r_day.setBackgroundResource(R.drawable.circle_date_w);
				}
			}
		}
		
		/**
		 * Restores the divider colour and the standard date circle drawables.
		 */
		private void dayThemeBgColor() {
			r_line.setBackgroundResource(R.color.divider);
			r_month.setBackgroundResource(R.drawable.circle_date_s);
			r_day.setBackgroundResource(R.drawable.circle_date_s);
		}
		
		/**
		 * Maps "0", "1" and "2" to grey, yellow and red stars, with grey when empty. Any other
		 * value leaves the layout's background as it is.
		 */
		private void setStarColor(String star) {
			if (!TextUtils.isEmpty(star)) {
				switch (star) {
					case "0":
						r_star.setBackgroundResource(R.drawable.ic_star_grey_n);
						break;
					case "1":
						r_star.setBackgroundResource(R.drawable.ic_star_yellow_n);
						break;
					case "2":
						r_star.setBackgroundResource(R.drawable.ic_star_red_n);
						break;
				}
			} else {
				r_star.setBackgroundResource(R.drawable.ic_star_grey_n);
			}
		}
		
		/**
		 * A colour string that Color.parseColor rejects falls back to the fixed colour #FFA227.
		 */
		public void setCategoryColor(ImageView iv, String color) {
			try {
				iv.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
			} catch (IllegalArgumentException e) {
				iv.setColorFilter(Color.parseColor("#FFA227"), PorterDuff.Mode.SRC_IN);
			}
		}
		
		/**
		 * Text with at least one time match is decorated; otherwise it is set with spans when
		 * isStyle is on, or as plain text when it is off.
		 */
		private void goDecoTimes(TextView tv, Spanned str) {
			ArrayList<String> list = getTimePattern(str);
			if (!list.isEmpty()) {
				buildDecoTimes(tv, str, list);
			} else {
				tv.setText(isStyle ? str : str.toString());
			}
		}
		
		/**
		 * Collects every full match of Utils.getTimePattern in order, duplicates included; null or
		 * empty text gives an empty list.
		 */
		private ArrayList<String> getTimePattern(CharSequence str) {
			ArrayList<String> list = new ArrayList<>();
			if (!TextUtils.isEmpty(str)) {
				Matcher m = Utils.getTimePattern().matcher(str);
				while (m.find()) {
					list.add(m.group(0));
				}
			}
			return list;
		}
		
		/**
		 * Both branches draw rounded backgrounds behind the listed times using the drawable and
		 * colour from initData. Only the isStyle branch keeps the original spans.
		 */
		private void buildDecoTimes(TextView tv, Spanned str, ArrayList<String> list) {
			if (isStyle) {
				TextDecorator.decorate(tv, new SpannableString(str))
						.setSSRoundedTimeBackgroundSpan(list, drawableResId, colorId, Utils.pref.getInt("PRINT_FONT_SIZE", 13), timeTypeface)
						.build();
			} else {
				TextDecorator.decorate(tv, str.toString())
						.setTextViewRoundedTimeBackgroundSpan(list, drawableResId, colorId, Utils.pref.getInt("PRINT_FONT_SIZE", 13), timeTypeface)
						.build();
			}
		}
		
		@SuppressLint("ResourceType")
		private void initData(Diary diary) {
			typeface = isFont ? Utils.getStringTypeface(diary.getFont()) : Utils.appTypeface;
			timeTypeface = defaultTimeTypeface();
			String align = diary.getTextAlign();
			gravity = Gravity.START;
			if (!TextUtils.isEmpty(align)) {
				switch (align) {
					case "center":
						gravity = Gravity.CENTER_HORIZONTAL;
						break;
					case "right":
						gravity = Gravity.END;
						break;
					default:
						gravity = Gravity.START;
						break;
				}
			}
			textColorID = R.color.black_01;
			if (!TextUtils.isEmpty(diary.getTextColor())) {
				try {
					String colorName = diary.getTextColor() + "_01";
					textColorID = c.getResources().getIdentifier(colorName, "color", c.getPackageName());
				} catch (Resources.NotFoundException ignored) {
				}
			}
			String colorName = TextUtils.isEmpty(diary.getTimestampColor()) ? "timestamp_01" : diary.getTimestampColor();
			drawableResId = c.getResources().getIdentifier(colorName, "drawable", c.getPackageName());
			colorId = c.getResources().getIdentifier(colorName + "b", "color", c.getPackageName());
		}
		
		/**
		 * Applies the diary's typeface, alignment and colour with the print font size and line
		 * spacing from preferences, so measuring and rendering use the same paint.
		 */
		private void initTextView(TextView tv) {
			tv.setTypeface(typeface);
			tv.setGravity(gravity);
			tv.setTextColor(ContextCompat.getColor(c, textColorID));
			tv.setTextSize(Dimension.SP, Utils.pref.getInt("PRINT_FONT_SIZE", 13));
			tv.setLineSpacing(0, Utils.pref.getFloat("PRINT_LINE_SPACING", 1.2f));
		}
		
		/**
		 * Style fields are colour, underline flag and style code (1 bold, 2 italic, 3
		 * bold-italic). They mirror getYoutubeSpanned so the measuring paint matches the spans
		 * that are drawn.
		 */
		private void initYoutubeTextView(TextView tv) {
			String[] result = Utils.getUrlStyleSplit();
			tv.setTextColor(Color.parseColor(result[0]));
			int underline = Integer.parseInt(result[1]);
			if (underline == 1) {
				tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
			int italic = Integer.parseInt(result[2]);
			if (italic == 1) {
				tv.setTypeface(Typeface.create(typeface, Typeface.BOLD));
			} else if (italic == 2) {
				tv.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
			} else if (italic == 3) {
				tv.setTypeface(Typeface.create(typeface, Typeface.BOLD_ITALIC));
			}
			
			tv.setGravity(gravity);
			tv.setTextSize(Dimension.SP, Utils.pref.getInt("PRINT_FONT_SIZE", 13));
			tv.setLineSpacing(0, Utils.pref.getFloat("PRINT_LINE_SPACING", 1.2f));
		}
		
		/**
		 * Spans cover the whole string, so slicing by page ranges keeps the style on every piece.
		 */
		private Spanned getYoutubeSpanned(String str) {
			String[] result = Utils.getUrlStyleSplit();
			SpannableString spannablecontent = new SpannableString(str);
			spannablecontent.setSpan(new ForegroundColorSpan(Color.parseColor(result[0])), 0, str.length(), 0);
			int underline = Integer.parseInt(result[1]);
			if (underline == 1) {
				spannablecontent.setSpan(new UnderlineSpan(), 0, str.length(), 0);
			}
			int italic = Integer.parseInt(result[2]);
			if (italic == 1) {
				spannablecontent.setSpan(new StyleSpan(Typeface.BOLD), 0, spannablecontent.length(), 0);
			} else if (italic == 2) {
				spannablecontent.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannablecontent.length(), 0);
			} else if (italic == 3) {
				spannablecontent.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spannablecontent.length(), 0);
			}
			return spannablecontent;
		}
		
		/**
		 * frameTime is in microseconds and OPTION_CLOSEST picks the frame nearest to it. Any
		 * exception yields null, and the retriever is released either way.
		 */
		public Bitmap getVideoFrame(String dataSource, long frameTime) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(dataSource);
				return retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST);
			} catch (Exception e) {
				return null;
			} finally {
				try {
					retriever.release();
				} catch (Exception ignored) {
				}
			}
		}
		
		/**
		 * Decodes in two passes. The first reads only the bounds, with width and height swapped
		 * for 90 or 270 degree EXIF rotation. The sample size is then 1, 2, 4 or 8 from the larger
		 * ratio to the page size. For example, 4000x3000 on a 1428x2020 page gives max(2.8, 1.49),
		 * so the sample size is 2.
		 */
		private Bitmap loadBitmap(String imageName) {
			String imagePath = PathUtils.DIRECTORY_PHOTO + imageName;
			if (PathUtils.fileExists(imagePath)) {
				try {
					int orientation = BitmapUtils.GetExifOrientation(imagePath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					int bitmapWidth = (orientation == 90 || orientation == 270) ? options.outHeight : options.outWidth;
					int bitmapHeight = (orientation == 90 || orientation == 270) ? options.outWidth : options.outHeight;
					
					float widthRatio = (float) (bitmapWidth / PDF_PAGE_WIDTH);
					float heightRatio = (float) (bitmapHeight / PDF_PAGE_HEIGHT);
					float maxRatio = (widthRatio > heightRatio) ? widthRatio : heightRatio;
					if (maxRatio >= 8.0f) {
						options.inSampleSize = 8;
					} else if (maxRatio >= 4.0f) {
						options.inSampleSize = 4;
					} else if (maxRatio >= 2.0f) {
						options.inSampleSize = 2;
					} else {
						options.inSampleSize = 1;
					}
					
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
					
					// The target width is the printable width times PRINT_IMAGE_SCALE and the
					// height keeps the aspect ratio. With 600 as the width, 4000x3000 gives 450. A
					// rotated image is scaled to height by width first, so it ends up width by
					// height after rotation.
					int width = (int) ((PDF_PAGE_WIDTH - PADDING_LEFT_PX * 2 - PADDING_VIEW_LEFT_PX * 2) * Utils.pref.getFloat("PRINT_IMAGE_SCALE", 0.6f));
					int height = bitmapHeight * width / bitmapWidth;
					try {
						if (orientation == 90 || orientation == 270) {
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, height, width, true);
							// Recycles the decoded bitmap only when scaling produced a new object,
							// so the one returned is never recycled.
							if (scaledBitmap != bitmap) {
								bitmap.recycle();
								bitmap = scaledBitmap;
							}
						} else {
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
							if (scaledBitmap != bitmap) {
								bitmap.recycle();
								bitmap = scaledBitmap;
							}
						}
					} catch (NullPointerException ignored) {
					}
					bitmap = BitmapUtils.GetRotatedBitmap(bitmap, orientation);
					return bitmap;
				} catch (OutOfMemoryError e) {
					// A decode that runs out of memory shows a message and returns null, so the
					// image is skipped and layout continues.
					Utils.showToast(c, c.getString(R.string.file_06));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		public void pdfGenerationSuccess() {
			mListener.generateSummaryPdfSuccess();
		}
		
		@Override
		public void pdfGenerationFailure(String dateText) {
			mListener.generateSummaryPdfFailure(dateText);
		}
		
		/**
		 * Carries the measuring paint, the line budget of the first page and the remaining text,
		 * which stringDisplayed shortens as it cuts each page.
		 */
		private class ViewAndPaint {
			
			private TextPaint paint;
			private int maxLineCount;
			private String contentString;
			
			private ViewAndPaint(TextPaint paint, int maxLineCount, String contentString) {
				this.paint = paint;
				this.maxLineCount = maxLineCount;
				this.contentString = contentString;
			}
			
		}
		
	}
	
}
