/*
 * Feeds diary entries into a RecyclerView as a date-grouped timeline, where the first entry of
 * each run of equal consecutive dates shows a day header with its weekday. setupSections walks the
 * list once to build the lookups shared by binding, SectionIndexer and the pinned header: section
 * date strings, each section's first position, each position's section index and each section's
 * item count. swapData and selectedItemRemoved rebuild these lookups before rows are redrawn. A
 * full bind fills every view of a row, while string payloads such as "selection", "section" or
 * "bgColor" redraw only one part of it. Selection is kept per adapter position and only shows
 * while isSelection is true.
 */
package com.bridavik.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bridavik.lib.CircleImageView;
import com.bridavik.list.pinnedheader.PinnedHeaderListView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.HolidayUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.DiaryHolder> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {

    /**
     * Position-to-header-view map filled while binding section starts; it is static, so every
     * adapter instance shares it, and it is replaced with an empty map whenever sections are
     * rebuilt.
     */
    public static SparseArray<View> views = new SparseArray<>();
    /**
     * Gates selection display: while false, rows render unselected even if selectedItemIds still
     * holds positions.
     */
    public boolean isSelection = false;

    private Context context;
    private RequestManager glide;
    private ArrayList<Diary> items;
    /**
     * Holds whichever item onBindViewHolder bound last; it is overwritten on every full bind.
     */
    private Diary diary;
    /**
     * Parses and formats "yyyy-MM-dd" strings with the US locale, both for weekday lookup and for
     * the day difference in setBetweenDay.
     */
    private SimpleDateFormat sdfYMD;
    /**
     * When false, each pinned header refresh also pushes the year, month and section size to the
     * hosting activity.
     */
    private boolean isMonthly;
    private boolean isShowBg;
    private boolean isShowStyle;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Keys are adapter positions, not diary IDs; selectView deletes a key on deselect, so the size
     * equals the number of selected rows.
     */
    private SparseBooleanArray selectedItemIds;
    /**
     * Pinned header views, built once on the first getPinnedHeaderView call and reused for every
     * position after that.
     */
    private LinearLayout headerView;
    private TextView list_day, list_week;
    /**
     * One date string per run of consecutive items sharing a date, in list order; the lookups here
     * and the two arrays below are rebuilt together by setupSections.
     */
    private String[] sections = null;
    /**
     * First adapter position of each section, indexed like sections.
     */
    private Integer[] positionForSections = null;
    /**
     * Section index of every adapter position; its length equals the item count at the last
     * rebuild.
     */
    private int[] sectionForPositions = null;

    /**
     * Number of items in each section, indexed like sections.
     */
    private ArrayList<Integer> sectionItemCount = new ArrayList<>();


    /**
     * Preference-driven flags are read once here and refreshed later only by swapData,
     * listBgChanged and listStyleChanged. Stable IDs come from getItemId, so diary IDs in the list
     * need to be unique. setupSections runs last because it reads items.
     */
    public DiaryAdapter(Context context, RequestManager glide, ArrayList<Diary> items) {
        this.context = context;
        this.glide = glide;
        this.items = items;

        setHasStableIds(true);

        this.sdfYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        this.isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        this.isShowBg = Utils.isShowBg("timeline");
        this.isShowStyle = Utils.isShowStyle("timeline");
        this.thumbWidth = Utils.dp2px(78);
        this.thumbHeight = Utils.dp2px(78);

        selectedItemIds = new SparseBooleanArray();
        setupSections();
    }

    @NonNull
    @Override
    public DiaryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
		return new DiaryHolder(view);
    }

    /**
     * Full bind: fills every view of the row from the item and rebuilds its header, star,
     * background, dividers and selection state, so a recycled holder keeps nothing from its
     * previous item.
     */
    @Override
    public void onBindViewHolder(@NonNull DiaryHolder holder, int position) {

        diary = items.get(position);
        String html = HtmlUtils.getDiaryHtml(diary);

		// The same HTML later shown as the note text decides which thumbnail, video mark and photo
		// count appear.
		HtmlUtils.setListImageView(html, glide, holder.list_cardView, holder.list_photo, holder.list_video, holder.list_photo_count, 1, thumbWidth, thumbHeight);

		// The header code below takes split("-")[2] as the day part and parses the string with
		// sdfYMD, so this string is expected in year-month-day form.
		String date = Utils.getDiaryDate(diary);

		holder.list_title.setTextColor(Utils.getDiaryTextColor(context, diary.getTextColor()));
		holder.list_title.setText((isShowStyle) ? HtmlUtils.getTitleSpan(context, diary.getTitle()) : HtmlUtils.getTitleStr(context, diary.getTitle()));
		holder.list_note.setText((isShowStyle) ? HtmlUtils.getSpanFromHtml(context, html) : HtmlUtils.getStringFromHtml(context, html));

		holder.list_time.setText(diary.getTime());

		String betweenDay = setBetweenDay(date);
		holder.list_betweenDay.setText(betweenDay);

		// The weather and category icons are drawable names stored as text and resolved at
		// runtime; getIdentifier returns 0 when no drawable has that name.
		int weatherRes = context.getResources().getIdentifier(diary.getWeather(), "drawable", context.getPackageName());
		holder.list_weather.setImageResource(weatherRes);

		// The category is queried from the database on every full bind and on every "category"
		// payload.
		Category category = Utils.db.getDiaryCategory(diary.getID());

		int categoryRes = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
		holder.list_category.setImageResource(categoryRes);
		holder.list_category.setSolidColor(category.getCategoryColor());

		// A star of "1" shows yellow and "2" shows red; any other value, including an empty one,
		// hides the star.
		switch (diary.getStar()) {
			case "1":
				holder.list_star.setVisibility(View.VISIBLE);
				holder.list_star.setBackgroundResource(R.drawable.ic_star_yellow_m);
				break;
			case "2":
				holder.list_star.setVisibility(View.VISIBLE);
				holder.list_star.setBackgroundResource(R.drawable.ic_star_red_m);
				break;
			default:
				holder.list_star.setVisibility(View.GONE);
				break;
		}

		// Setting resource 0 clears the background, which stops a recycled row from keeping the
		// previous item's colour.
		if (isShowBg) {
			holder.list_container.setBackgroundResource(Utils.getBgColorRes(context, diary));
		} else {
			holder.list_container.setBackgroundResource(0);
		}

		// SparseBooleanArray.get returns false for absent keys, so unselected positions need no
		// entry.
		holder.list_frame.setSelected(isSelection && getSelectedIds().get(position));

		// Non-header rows use INVISIBLE rather than GONE, so the header keeps its layout space and
		// rows stay aligned.
		if (isSectionHeaderView(position)) {

			holder.list_day.setText(date.split("-")[2]);
			String dayOfWeek = SetDiaryDayOfWeek(date, holder.list_day);
			holder.list_week.setText(dayOfWeek);
			// Records this header view in the shared views map under its position.
			views.put(position, holder.list_header);
			holder.list_header.setVisibility(View.VISIBLE);

			// The top divider separates a section from the one above it, so the first row never
			// shows it.
			if (position != 0) {
				holder.list_divider1.setVisibility(View.VISIBLE);
			} else {
				holder.list_divider1.setVisibility(View.GONE);
			}

		} else {
			holder.list_header.setVisibility(View.INVISIBLE);
			holder.list_divider1.setVisibility(View.GONE);
		}

		// The bottom divider closes the list and shows only on the last row.
		if (position == items.size() - 1) {
			holder.list_divider2.setVisibility(View.VISIBLE);
		} else {
			holder.list_divider2.setVisibility(View.GONE);
		}

	}

    /**
     * Partial bind: an empty payload list falls back to the full bind. Otherwise each String
     * payload redraws one part of the row; several payloads merged into one list are handled in
     * order, and unknown values or non-String objects are ignored.
     */
    @Override
    public void onBindViewHolder(@NonNull DiaryHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object object : payloads) {
                if (object instanceof String) {

                    String value = (String) object;

                    if (TextUtils.equals(value, "darkPhoto")) {

						// Reapplies the photo colour filter that the holder constructor first set,
						// after a theme change.
						ThemeUtils.lightingColorFilter(holder.list_photo);

					} else if (TextUtils.equals(value, "titleUrl")) {

						Diary diary = items.get(position);
						HtmlUtils.setHtmlTrim(holder.list_title, diary.getTitle());

					} else if (TextUtils.equals(value, "bgColor")) {

						Diary diary = items.get(position);
						holder.list_container.setBackgroundResource((isShowBg) ? Utils.getBgColorRes(context, diary) : 0);

					} else if (TextUtils.equals(value, "textStyle")) {

						Diary diary = items.get(position);
						String html = HtmlUtils.getDiaryHtml(diary);

						holder.list_title.setText((isShowStyle) ? HtmlUtils.getTitleSpan(context, diary.getTitle()) : HtmlUtils.getTitleStr(context, diary.getTitle()));
						holder.list_note.setText((isShowStyle) ? HtmlUtils.getSpanFromHtml(context, html) : HtmlUtils.getStringFromHtml(context, html));

					} else if (TextUtils.equals(value, "category")) {

						Diary diary = items.get(position);
						Category category = Utils.db.getDiaryCategory(diary.getID());

						int categoryRes = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
						holder.list_category.setImageResource(categoryRes);
						holder.list_category.setSolidColor(category.getCategoryColor());

					} else if (TextUtils.equals(value, "section")) {

						// Reads the date from the rebuilt sections array rather than from the
						// item, since this payload is sent right after setupSections has
						// recomputed section starts.
						if (isSectionHeaderView(position)) {

							String date = getSections()[getSectionForPosition(position)].toString();
							holder.list_day.setText(date.split("-")[2]);
							final String dayOfWeek = SetDiaryDayOfWeek(date, holder.list_day);
							holder.list_week.setText(dayOfWeek);
							views.put(position, holder.list_header);
							holder.list_header.setVisibility(View.VISIBLE);

							if (position != 0) {
								holder.list_divider1.setVisibility(View.VISIBLE);
							} else {
								holder.list_divider1.setVisibility(View.GONE);
							}

						} else {
							holder.list_header.setVisibility(View.INVISIBLE);
							holder.list_divider1.setVisibility(View.GONE);
						}

						if (position == items.size() - 1) {
							holder.list_divider2.setVisibility(View.VISIBLE);
						} else {
							holder.list_divider2.setVisibility(View.GONE);
						}

					} else if (TextUtils.equals(value, "selection")) {

						holder.list_frame.setSelected(isSelection && getSelectedIds().get(position));

					} else if (TextUtils.equals(value, "unSelection")) {

						// Clears the highlight without consulting selectedItemIds, because
						// unSelectionItemChanged resets that array right after posting this
						// payload.
						holder.list_frame.setSelected(false);

					}
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Diary getItem(int position) {
        return items.get(position);
    }

    /**
     * Backs setHasStableIds(true) from the constructor: the diary ID stands for the row, so
     * RecyclerView can match rows across data changes.
     */
    @Override
    public long getItemId(int position) {
        Diary diary = getItem(position);
        return diary.getID();
    }

    public ArrayList<Diary> getItems() {
        return items;
    }

    /**
     * Only swaps the list reference; section lookups stay stale until setupSections runs, which
     * swapData does through notifyDataSectionChanged.
     */
    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    public void initSelection() {
        this.isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    public void setSelection(boolean action) {
        this.isSelection = action;
    }

    /**
     * A position that is absent reads as false, so the first toggle selects it and the second
     * removes it.
     */
    public void toggleSelection(int position) {
        selectView(position, !selectedItemIds.get(position));
    }

    /**
     * Posts a "selection" payload so only the frame's selected state is redrawn rather than the
     * whole row.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position, "selection");
    }

    /**
     * Starts from an empty array and, when selecting, stores every index; with 3 items the keys
     * become 0, 1 and 2 and getSelectedCount returns 3. When deselecting the array simply stays
     * empty.
     */
    public void allSelection(boolean selection) {

        selectedItemIds = new SparseBooleanArray();
        if (selection) {
            for (int i = 0; i < items.size(); i++) {
                selectedItemIds.put(i, selection);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    /**
     * The payload rebinds run later and set every frame unselected regardless of state, and
     * initSelection then leaves selection mode off with no positions stored.
     */
    public void unSelectionItemChanged() {
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        initSelection();
    }

    /**
     * Rebinds only the category icon of each selected row, so the new category shows without a
     * full rebind of those rows.
     */
    public void selectedCategoryChanged() {
        for (int i = 0; i < getSelectedIds().size(); i++) {
            int pos = getSelectedIds().keyAt(i);
            notifyItemChanged(pos, "category");
        }
    }


    public void selectedItemRemoved() {

        // Remove from the highest position down so lower positions stay valid
        for (int i = getSelectedIds().size() - 1; i >= 0; i--) {
            int pos = getSelectedIds().keyAt(i);
            items.remove(pos);
            notifyItemRemoved(pos);
        }

        // Removing rows shifts positions and can merge or empty sections, so the lookups are
        // rebuilt and every row is rebound with the "section" payload to move headers and
        // dividers.
        notifySectionChanged();
    }


    /**
     * Header views recorded under old positions are discarded before the rebuild, then remaining
     * rows redraw only their header and divider parts.
     */
    public void notifySectionChanged() {
        views = new SparseArray<>();
        setupSections();
        notifyItemRangeChanged(0, getItemCount(), "section");
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    /**
     * Parses the date and colours the day TextView: Sunday red, Saturday blue, other days
     * black_01. When the HOLIDAY preference is on, a date found within any holidaysDate entry is
     * also red. The result is the weekday name from HolidayUtils.Week. On a parse failure it
     * returns "***" and leaves the text colour unchanged.
     */
    private String SetDiaryDayOfWeek(String getDate, TextView day) {
        Date date;
        try {
            date = sdfYMD.parse(getDate);
        } catch (ParseException e) {
            return "***";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int colorRes = R.color.black_01;
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the same value minus
        // one selects the Week row below, so Sunday uses row 0.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                colorRes = R.color.red_c;
                break;
            case 7:
                colorRes = R.color.blue_c;
                break;
            default:
                break;
        }

        // A Sunday is already red, so the holiday scan is skipped; the match is a substring test
        // of each holiday entry against the date string.
        if (Utils.pref.getBoolean("HOLIDAY", false) && colorRes != R.color.red_c) {
            if (!Utils.holidaysDate.isEmpty()) {
                for (String str : Utils.holidaysDate) {
                    if (str.contains(getDate)) {
                        colorRes = R.color.red_c;
                        break;
                    }
                }
            }
        }

        day.setTextColor(ContextCompat.getColor(context, colorRes));

        // Column 0 serves "ko", column 1 serves "ja", and column 2 serves every other language.
        switch (Utils.language) {
            case "ko":
                return HolidayUtils.Week[cal.get(Calendar.DAY_OF_WEEK) - 1][0];

            case "ja":
                return HolidayUtils.Week[cal.get(Calendar.DAY_OF_WEEK) - 1][1];

            default:
                return HolidayUtils.Week[cal.get(Calendar.DAY_OF_WEEK) - 1][2];

        }
    }

    /**
     * Builds the relative-day label of an entry by comparing its date with today's date, with both
     * values taken at midnight.
     */
    private String setBetweenDay(String date) {

        Calendar todayCal = Calendar.getInstance();
        Date date1, date2;
        date1 = null;
        date2 = null;

        try {
            date1 = sdfYMD.parse(date);
            // Formatting today and parsing it back drops the current time of day, so both dates
            // fall at midnight and the difference is a whole number of days.
            date2 = sdfYMD.parse(sdfYMD.format(todayCal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long calDate = date2.getTime() - date1.getTime();
        // The difference is rounded to whole days, so a daylight-saving hour does not change the
        // count. A diary dated two days ago gives 2 and uses time_08 with 2. A future date gives a
        // negative number, and its magnitude goes to time_09.
        int calDateDays = (int) Math.round(calDate / (double) (24 * 60 * 60 * 1000));

        String result;
        // Two or more days back uses time_08 with the count; exactly one back, today and one ahead
        // have their own strings time_10, time_11 and time_12.
        if (calDateDays > 1) {
            result = String.format(Locale.US, context.getString(R.string.time_08), calDateDays);
        } else if (calDateDays == 1) {
            result = context.getString(R.string.time_10);
        } else if (calDateDays == 0) {
            result = context.getString(R.string.time_11);
        } else if (calDateDays == -1) {
            result = context.getString(R.string.time_12);
        } else {
            result = String.format(Locale.US, context.getString(R.string.time_09), -calDateDays);
        }

        return result;
    }

    /**
     * Rereads the monthly flag because it decides whether the pinned header reports to the
     * activity, then replaces the list and rebuilds sections before the full refresh.
     */
    public void swapData(ArrayList<Diary> items) {
        this.isMonthly = Utils.pref.getBoolean("MONTHLY_TIMELINE", true);
        this.setItems(items);
        notifyDataSectionChanged();
    }

    /**
     * Same rebuild as notifySectionChanged, but follows it with a full data-set refresh instead of
     * payload rebinds.
     */
    public void notifyDataSectionChanged() {
        views = new SparseArray<>();
        setupSections();
        notifyDataSetChanged();
    }

	public void darkPhotoChanged() {
		notifyItemRangeChanged(0, getItemCount(), "darkPhoto");
	}

	public void urlChanged() {
		notifyItemRangeChanged(0, getItemCount(), "titleUrl");
	}

	/**
	 * Enabled when the "listBackground" preference string contains "timeline"; rows are redrawn
	 * only when the value actually changes.
	 */
	public void listBgChanged() {

    	boolean isShowBg = Utils.pref.getString("listBackground", "").contains("timeline");

    	if (this.isShowBg != isShowBg) {
			this.isShowBg = isShowBg;
			notifyItemRangeChanged(0, getItemCount(), "bgColor");
		}
	}

	/**
	 * Same pattern for the "listTextStyle" preference: redraws titles and notes only when the
	 * style flag flips.
	 */
	public void listStyleChanged() {

    	boolean isShowStyle = Utils.pref.getString("listTextStyle", "").contains("timeline");

    	if (this.isShowStyle != isShowStyle) {
			this.isShowStyle = isShowStyle;
			notifyItemRangeChanged(0, getItemCount(), "textStyle");
		}
	}

    /**
     * Example: with sections starting at 0 and 5, position 4 returns 2 and positions 0 to 3 return
     * 0. At the last position the check looks one past the end, which matches no section start and
     * returns 0.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        // 2 when the next item starts a new section (header pushed up), otherwise 0
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }

    /**
     * Inflates a separate list_item once and keeps only its header views, then rewrites them for
     * the section holding the given position. An empty list returns the header as last drawn. When
     * the timeline is not monthly, the section's year, month and item count go to the activity, so
     * the context must be a POPdiary.
     */
    @Override
    public View getPinnedHeaderView(int position) {
        if (headerView == null) {
			View view =  LayoutInflater.from(context).inflate(R.layout.list_item, null);
            headerView = view.findViewById(R.id.list_header);
            list_day = view.findViewById(R.id.list_day);
            list_week = view.findViewById(R.id.list_week);
        }

		if (!items.isEmpty()) {
			String date = getSections()[getSectionForPosition(position)].toString();
			String dayOfWeek = SetDiaryDayOfWeek(date, list_day);
			list_day.setText(date.split("-")[2]);
			list_week.setText(dayOfWeek);

			if (!isMonthly) {
				String year = date.split("-")[0];
				String month = date.split("-")[1];
				((POPdiary) context).UpdateListTimeLineHeader(year, month, sectionItemCount.get(getSectionForPosition(position)));
			}
		}
		return headerView;
    }

    /**
     * Groups consecutive items with equal dates; a date that returns after a different one starts
     * a new section. Example: dates A, A, B, A give sections A, B, A, starts 0, 2, 3,
     * sectionForPositions 0, 0, 1, 2 and counts 2, 1, 1, where the last count is 4 minus 3. An
     * empty list leaves all lookups empty.
     */
    public void setupSections() {

        List<String> sectionList = new ArrayList<>();
        List<Integer> sectionPositionList = new ArrayList<>();

        String date = null;
        int position = 0;

        sectionForPositions = new int[items.size()];
        for (Diary diary : items) {

            String curDate = Utils.getDiaryDate(diary);
            if (date == null || !date.equals(curDate)) {
                sectionList.add(curDate);
                sectionPositionList.add(position);
            }
            sectionForPositions[position] = sectionList.size() - 1;
            position++;
            date = curDate;
        }

        sections = new String[sectionList.size()];
        positionForSections = new Integer[sectionPositionList.size()];
        sections = sectionList.toArray(sections);
        positionForSections = sectionPositionList.toArray(positionForSections);

        sectionItemCount = new ArrayList<>();

        // Each count is the gap to the next section's start; the last section runs up to position,
        // which by then equals the item count.
        for (int sectionPosition = 0; sectionPosition < sectionPositionList.size(); sectionPosition++) {
            if (sectionPosition < sectionPositionList.size() - 1) {
                sectionItemCount.add(sectionPositionList.get(sectionPosition+1) - sectionPositionList.get(sectionPosition));
            } else {
                sectionItemCount.add(position - sectionPositionList.get(sectionPosition));
            }
        }

    }

    /**
     * Linear scan of section starts on every call; the Integer is unboxed, so the comparison is by
     * value.
     */
    private boolean isSectionHeaderView(int position) {
        for(Integer pos : positionForSections) {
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

    /**
     * The section must lie between 0 and the number of sections minus one.
     */
    @Override
    public int getPositionForSection(int section) {
        return positionForSections[section];
    }

    /**
     * A position outside the array, such as one past the end, returns section 0 instead of
     * throwing.
     */
    @Override
    public int getSectionForPosition(int position) {
        try {
            return sectionForPositions[position];
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Inner class so its listeners can reach the adapter's context; views are looked up once per
     * holder and reused on every bind.
     */
    public class DiaryHolder extends RecyclerView.ViewHolder {

    	LinearLayout list_container;
    	FrameLayout list_frame;
		LinearLayout list_header;
		ImageView list_divider1, list_divider2;
        ImageView list_photo;
		ImageView list_video;
		ImageView list_star;
		TextView list_day;
		TextView list_week;
		TextView list_title;
		TextView list_note;
		TextView list_time;
		TextView list_betweenDay;
		ImageView list_weather;
		CircleImageView list_category;
		TextView list_photo_count;
		CardView list_cardView;

		private DiaryHolder(View v) {
			super(v);

			list_frame = v.findViewById(R.id.list_frame);
			list_container = v.findViewById(R.id.list_container);
			list_header = v.findViewById(R.id.list_header);
			list_day = v.findViewById(R.id.list_day);
			list_week = v.findViewById(R.id.list_week);
			list_time = v.findViewById(R.id.list_time);
			list_title = v.findViewById(R.id.list_title);
			list_note = v.findViewById(R.id.list_note);
			list_betweenDay = v.findViewById(R.id.list_betweenDay);
			list_weather = v.findViewById(R.id.list_weather);
			list_category = v.findViewById(R.id.list_category);
			list_cardView = v.findViewById(R.id.list_cardView);
			list_photo = v.findViewById(R.id.list_photo);
			list_photo_count = v.findViewById(R.id.list_photo_count);
			list_video = v.findViewById(R.id.list_video);
			list_star = v.findViewById(R.id.list_star);
			list_divider1 = v.findViewById(R.id.list_divider1);
			list_divider2 = v.findViewById(R.id.list_divider2);

			// Applies the photo colour filter once at creation; the "darkPhoto" payload applies it
			// again later.
			ThemeUtils.lightingColorFilter(list_photo);

			// Clicks forward the holder's current adapter position to the hosting POPdiary
			// activity. The long-click handler returns true, which consumes the event so a plain
			// click does not also fire.
			itemView.setOnClickListener(v1 -> ((POPdiary) context).DiaryItemClick(getAbsoluteAdapterPosition()));
			itemView.setOnLongClickListener(v1 -> {
				((POPdiary) context).DiaryItemLongClick(getAbsoluteAdapterPosition());
				return true;
			});

		}
    }
}
