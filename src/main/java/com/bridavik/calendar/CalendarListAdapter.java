/*
 * Builds one list row per diary entry. Each row shows a thumbnail (a photo, a frame taken from a
 * video, or an audio icon), the time, the first non-empty note, weather and category icons, a star
 * marker and the HTML title in the entry's colour. getView caches the row's views in a holder kept
 * as the view tag, so recycled rows skip the lookups. It stores the current entry in the field
 * diary, which setNoteStr then reads, so setNoteStr is only valid during a getView call. swapData
 * replaces the backing list and refreshes the list.
 */
package com.bridavik.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.DateTimeUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class CalendarListAdapter extends ArrayAdapter<Diary> {
    private Context context;
    private int layoutResourceId;
    private RequestManager glide;
    private ArrayList<Diary> items;
    /**
     * Entry being bound, overwritten on every getView call and read by setNoteStr.
     */
    private Diary diary;

    private int photoSize;

    public CalendarListAdapter(Context context, int layoutResourceId, RequestManager glide, ArrayList<Diary> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.glide = glide;
        this.items = items;

        // Pixel size of a 64dp square; the video frame is decoded at this size.
        photoSize = Utils.dp2px(64);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Must be assigned before setNoteStr runs further down, because that method reads this
        // field rather than taking a parameter.
        diary = items.get(position);
        CalendarListHolder holder;

        // A new row looks up its views once and caches them in the tag; a recycled row reuses
        // them. Every branch below therefore resets visibility and images that a previous entry
        // may have left behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            holder = new CalendarListHolder();

            holder.title = convertView.findViewById(R.id.calendar_list_title);
            holder.time = convertView.findViewById(R.id.calendar_list_time);
            holder.note = convertView.findViewById(R.id.calendar_list_note);

            holder.cardView = convertView.findViewById(R.id.calendar_list_cardView);
            holder.photo = convertView.findViewById(R.id.calendar_list_photo);
            holder.video = convertView.findViewById(R.id.calendar_list_video);

            holder.category = convertView.findViewById(R.id.calendar_list_category);
            holder.weather = convertView.findViewById(R.id.calendar_list_weather);
            holder.star = convertView.findViewById(R.id.calendar_list_star);

            convertView.setTag(holder);
        } else {
            holder = (CalendarListHolder) convertView.getTag();
        }

        // The checks run in order photo, video, audio, so an entry with both a photo and a video
        // shows only the photo, without the video overlay.
        String photoName = PathUtils.getPrimaryPath(diary);
        if (!TextUtils.isEmpty(photoName)) {
            File photoFile = new File(PathUtils.DIRECTORY_PHOTO + photoName);
            if (photoFile.exists()) {
                glide.load(PathUtils.DIRECTORY_PHOTO + photoName)
                        .apply(new RequestOptions().centerCrop().error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.photo);

            } else {
                // Cancels any Glide load still pending for this recycled view, so a late image
                // from an earlier row cannot replace the placeholder.
                glide.clear(holder.photo);
                holder.photo.setAdjustViewBounds(true);
                holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.photo.setImageResource(R.drawable.ic_no_photo_list);
                holder.photo.setBackgroundResource(R.drawable.photo_empty_list);
            }

            holder.cardView.setVisibility(View.VISIBLE);
            // The overlay is hidden explicitly, since a reused row may have shown it for a video
            // entry.
            holder.video.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(diary.getVideoPath())) {
            File videoFile = new File(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath());
            if (videoFile.exists()) {
                // video thumbnail taken from a frame of the file
                RequestBuilder<Bitmap> builder = glide
                        .asBitmap()
                        .load(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath());
                // The frame option picks a single still from the video at the given time, and
                // override decodes it at photoSize by photoSize before it is centre-cropped.
                builder
                        .apply(new RequestOptions()
                                .frame(Utils.mInterval)
                                .override(photoSize, photoSize)
                                .centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.photo);

                holder.cardView.setVisibility(View.VISIBLE);
                holder.video.setVisibility(View.VISIBLE);
            } else {
                // A missing video file hides the card, whereas a missing photo file shows a
                // placeholder.
                holder.cardView.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(diary.getAudioName())) {
            glide.clear(holder.photo);
            holder.photo.setAdjustViewBounds(true);
            holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.photo.setImageResource(R.drawable.iv_audio);

            holder.cardView.setVisibility(View.VISIBLE);
            holder.video.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.GONE);
        }
        // Runs for every branch, including those where the card is hidden.
        ThemeUtils.applyDarkPhoto(holder.cardView);

        holder.time.setText(DateTimeUtils.timeFormat(diary.getTime()));

        String notesStr = setNoteStr();

        if (!TextUtils.isEmpty(notesStr)) {
            holder.note.setText(notesStr);
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }

        // The weather is stored as a drawable resource name and resolved at runtime; getIdentifier
        // returns 0 when no drawable has that name.
        int weatherId = context.getResources().getIdentifier(diary.getWeather(), "drawable", context.getPackageName());
        holder.weather.setImageResource(weatherId);

        // Queries the database for this entry's category each time a row is bound.
        Category category = Utils.db.getDiaryCategory(diary.getID());
        int categoryId = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
        holder.category.setImageResource(categoryId);
        holder.category.setSolidColor(category.getCategoryColor());

        // Star value "1" shows a yellow star and "2" a red one; any other value hides the star.
        switch (diary.getStar()) {
            case "1":
                holder.star.setVisibility(View.VISIBLE);
                holder.star.setBackgroundResource(R.drawable.ic_star_yellow_m);
                break;
            case "2":
                holder.star.setVisibility(View.VISIBLE);
                holder.star.setBackgroundResource(R.drawable.ic_star_red_m);
                break;
            default:
                holder.star.setVisibility(View.GONE);
                break;
        }

        // The stored colour name gets "_01" appended to find a colour resource, for example
        // "black" becomes black_01. An empty value falls back to black.
        String textColor = TextUtils.isEmpty(diary.getTextColor()) ? "black" : diary.getTextColor();
        int colorId = context.getResources().getIdentifier(textColor + "_01", "color", context.getPackageName());
        holder.title.setTextColor(ContextCompat.getColor(context, colorId));
        HtmlUtils.setHtmlTrim(holder.title, diary.getTitle());

        return convertView;
    }

    /**
     * True only for a non-null string with a non-whitespace character, so "  " is false.
     */
    private boolean checkString(String item) {
        return item != null && item.trim().length() != 0;
    }

    /**
     * Gets the row's note text. If the combined notes field is set, it is split on the marker, and
     * only the second segment is split on the dash separator. For example "a〔∵〕x―y" gives
     * ["x","y"]. Without the marker the array is empty. Otherwise the twelve separate note fields
     * are used.
     */
    private String setNoteStr() {
        String[] notes;
        if (!TextUtils.isEmpty(diary.getNotes())) {
            String[] parts = diary.getNotes().split("〔∵〕");
            notes = parts.length > 1 ? parts[1].split("―") : new String[0];
        } else {
            notes = new String[]{diary.getNote_00(),
                    diary.getNote_01(),
                    diary.getNote_02(),
                    diary.getNote_03(),
                    diary.getNote_04(),
                    diary.getNote_05(),
                    diary.getNote_06(),
                    diary.getNote_07(),
                    diary.getNote_08(),
                    diary.getNote_09(),
                    diary.getNote_10(),
                    diary.getNote_11(),
            };
        }

        // Returns the first note with content, trimmed, so ["", " x ", "y"] gives "x".
        for (String note : notes) {
            if (checkString(note)) {
                return note.trim();
            }
        }

        // With no note, a label for the attached media is built instead: the video string, the
        // audio string, or both joined by ", ". It is empty when there is neither, and the caller
        // then hides the note view.
        String replaceStr = "";

        if (!TextUtils.isEmpty(diary.getVideoPath())) {
            replaceStr = context.getString(R.string.profile_48);
        }

        if (!TextUtils.isEmpty(diary.getAudioName())) {
            if (!TextUtils.isEmpty(replaceStr))
                replaceStr += ", ";
            replaceStr += context.getString(R.string.memo_088);
        }

        return replaceStr;
    }

    /**
     * Replaces the list and notifies, so the list redraws with the new entries.
     */
    public void swapData(ArrayList<Diary> item) {
        setItems(item);
        this.notifyDataSetChanged();
    }

    /**
     * Changes the list without notifying; callers that need a redraw use swapData.
     */
    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    /**
     * Reads the field and not the list handed to the superclass, so counts follow a swapped list.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Diary getItem(int position) {
        return items.get(position);
    }

    /**
     * Caches a row's views and is stored as the row's tag.
     */
    private class CalendarListHolder {
        TextView title, time, note;

        CardView cardView;
        ImageView photo, video;

        ImageView weather, star;
        CircleImageView category;

    }
}
