/*
 * Binds each diary entry of a day's list to a row view. Rows are reused through a holder kept in
 * the view's tag. Each row gets a thumbnail (a photo, else a video frame, else an audio icon), a
 * title colored from the entry, a time, a note preview, a category icon and a star badge. getView
 * stores the current entry in the shared diary field before calling setNoteStr, which reads that
 * field, so the two must run in that order. Thumbnails load asynchronously through the Glide
 * RequestManager supplied by the caller.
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

public class CalendarPopupAdapter extends ArrayAdapter<Diary> {
    private Context context;
    private int layoutResourceId;
    /**
     * Overwritten on every getView call, so it holds only the entry currently being bound, not one
     * entry per row; setNoteStr depends on it.
     */
    private Diary diary;
    private ArrayList<Diary> items;
    private RequestManager glide;
    private int photoSize;

    public CalendarPopupAdapter(Context context, int layoutResourceId, RequestManager glide, ArrayList<Diary> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.glide = glide;
        this.items = items;
        // 64dp converted to pixels; used as the square decode size for video frame thumbnails.
        this.photoSize = Utils.dp2px(64.0F);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Must be assigned before setNoteStr runs further down, since that method reads this field
        // instead of taking a parameter.
        diary = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        CalendarPopupHolder holder;

        // Child lookups happen once per inflated row and are cached in the holder. Because rows
        // are recycled, every branch below sets visibility explicitly so that no state from a
        // previous entry is left behind.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new CalendarPopupHolder();

            holder.category = convertView.findViewById(R.id.calendar_popup_category);
            holder.title = convertView.findViewById(R.id.calendar_popup_title);
            holder.note = convertView.findViewById(R.id.calendar_popup_note);
            holder.time = convertView.findViewById(R.id.calendar_popup_time);
            holder.star = convertView.findViewById(R.id.calendar_popup_star);
            holder.cardView = convertView.findViewById(R.id.calendar_popup_cardView);
            holder.photo = convertView.findViewById(R.id.calendar_popup_photo);
            holder.video = convertView.findViewById(R.id.calendar_popup_video);

            convertView.setTag(holder);
        } else {
            holder = (CalendarPopupHolder) convertView.getTag();
        }

        // Media precedence is photo, then video, then audio. A non-empty photo path whose file is
        // missing hides the card and does not fall back to the video or audio branch.
        String path = PathUtils.getPrimaryPath(diary);
        if (!TextUtils.isEmpty(path)) {
            if (new File(PathUtils.DIRECTORY_PHOTO + path).exists()) {
                glide.load(PathUtils.DIRECTORY_PHOTO + path)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.photo);
                holder.cardView.setVisibility(View.VISIBLE);
                holder.video.setVisibility(View.GONE);
            } else {
                holder.cardView.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(diary.getVideoPath())) {
            if (new File(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath()).exists()) {
                // asBitmap with frame(Utils.mInterval) decodes a single frame of the video as a
                // still image. override limits decoding to photoSize by photoSize pixels.
                RequestBuilder<Bitmap> builder = glide.asBitmap()
                        .load(PathUtils.DIRECTORY_VIDEO + diary.getVideoPath());
                builder.apply(new RequestOptions()
                                .frame(Utils.mInterval)
                                .override(photoSize, photoSize)
                                .centerCrop()
                                .error(R.drawable.rectangle_grey))
                        .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                        .into(holder.photo);
                holder.cardView.setVisibility(View.VISIBLE);
                // The video overlay icon is shown only in this branch; the photo and audio
                // branches hide it.
                holder.video.setVisibility(View.VISIBLE);
            } else {
                holder.cardView.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(diary.getAudioName())) {
            // Clearing cancels any pending Glide load for this recycled view, so a late photo
            // result cannot replace the audio icon.
            glide.clear(holder.photo);
            holder.photo.setAdjustViewBounds(true);
            holder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.photo.setImageResource(R.drawable.iv_audio);

            holder.cardView.setVisibility(View.VISIBLE);
            holder.video.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.GONE);
        }
        ThemeUtils.applyDarkPhoto(holder.cardView);

        // The color resource is looked up by name as "<textColor>_01". For example, an empty
        // textColor resolves to the resource named "black_01".
        String textColor = TextUtils.isEmpty(diary.getTextColor()) ? "black" : diary.getTextColor();
        int textColorIcon = context.getResources().getIdentifier(textColor + "_01", "color", context.getPackageName());
        holder.title.setTextColor(ContextCompat.getColor(context, textColorIcon));
        HtmlUtils.setHtmlTrim(holder.title, diary.getTitle());

        holder.time.setText(DateTimeUtils.timeFormat(diary.getTime()));

        // Shows the first non-blank note, or a media label. When both are empty, the note line is
        // hidden.
        String notes = setNoteStr();
        if (!TextUtils.isEmpty(notes)) {
            holder.note.setText(notes);
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }

        // Queried from the database for each row bound, using the entry's ID.
        Category category = Utils.db.getDiaryCategory(diary.getID());
        // The drawable is resolved by the name stored on the category, and the circle is filled
        // with the category color.
        int iconRes = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
        holder.category.setImageResource(iconRes);
        holder.category.setSolidColor(category.getCategoryColor());

        // Star value "1" shows a yellow star and "2" a red one. Any other value hides the badge.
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

        return convertView;
    }

    /**
     * Returns the first note that is not blank, trimmed. If there is none, it returns media
     * labels: the video label, the audio label, or both joined by ", ".
     */
    private String setNoteStr() {
        String str = "";
        String[] notes;

        if (!TextUtils.isEmpty(diary.getNotes())) {
            // Only the segment between the first and second marker is used. Notes without a marker
            // give parts.length == 1, which yields no notes.
            String[] parts = diary.getNotes().split("〔∵〕");
            notes = parts.length > 1 ? parts[1].split("\u2015") : new String[0];
        } else {
            // With no combined notes string, the twelve separate note fields are checked in order,
            // 00 through 11.
            notes = new String[]{
                    diary.getNote_00(),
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
                    diary.getNote_11()
            };
        }

        for (String note : notes) {
            if (checkString(note)) {
                return note.trim();
            }
        }

        if (!TextUtils.isEmpty(diary.getVideoPath())) {
            str += context.getString(R.string.profile_48);
        }

        // If an entry has both video and audio, the result is "<profile_48 text>, <memo_088
        // text>". With audio only, no comma is added.
        if (!TextUtils.isEmpty(diary.getAudioName())) {
            if (!TextUtils.isEmpty(str)) {
                str += ", ";
            }
            str += context.getString(R.string.memo_088);
        }
        return str;
    }

    /**
     * Returns false for null, empty or whitespace-only strings.
     */
    private boolean checkString(String s) {
        return s != null && s.trim().length() != 0;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private class CalendarPopupHolder {
        CircleImageView category;
        TextView title;
        TextView note;
        TextView time;
        ImageView photo;
        ImageView video;
        ImageView star;
        CardView cardView;
    }
}
