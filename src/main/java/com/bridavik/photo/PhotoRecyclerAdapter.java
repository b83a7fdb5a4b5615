/*
 * Builds a flat photo list from diary rows loaded through Utils.db and binds it into a
 * RecyclerView laid out as a grid, a strip or a single column. The constructor and swapData both
 * pick a query by mode, optionally reverse the rows, and then call setDiaryPhotoArray. That method
 * expands each diary into one PhotoInfo per photo whose file exists. onBindViewHolder loads each
 * photo with Glide, first downloading it from Google Drive when the local file is missing. Each
 * holder routes clicks by the edit flag, spanCount and mode to the hosting activity or to a
 * fullscreen viewer.
 */
package com.bridavik.photo;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<PhotoRecyclerAdapter.PhotoViewHolder> {
    private Context                context;
    private RequestManager         glide;
    private ArrayList<PhotoInfo>   infos       = new ArrayList<>();
    /**
     * spanCount drives both photo_width and the holder's aspect ratio, while mode picks the query
     * and the click route.
     */
    private int                    spanCount, photo_width, mode;
    /**
     * Read inside the click listener at tap time, so setPhotoEdit takes effect on existing holders
     * without rebinding.
     */
    private boolean                isPhotoEdit = false;
    /**
     * Kept so reverseData can reverse it in place and rebuild infos without querying the database
     * again.
     */
    ArrayList<Diary>               allDiaryArray;
    
    public PhotoRecyclerAdapter(Context context, RequestManager glide, int from, int to, int spanCount, int mode) {
        this.context = context;
        this.glide = glide;
        this.spanCount = spanCount;
        this.mode = mode;

        // Stable ids come from PhotoInfo.itemID, and the download callback in onBindViewHolder
        // compares them to tell whether a holder still shows the same photo.
        setHasStableIds(true);
    
        Utils.initPreferences(this.context);
        
        
        // Width is the screen width divided by the column count, minus a small dp gap; for
        // example, with a 1080px screen and spanCount 3 it is 360 minus dp2px(1.2). spanCount 0 is
        // sized like four columns, and any value not listed leaves photo_width at 0.
        if (spanCount == 0) {
            photo_width = Utils.SCREEN_WIDTH / 4 - Utils.dp2px(0.8f);
        } else if (spanCount == 3) {
            photo_width = Utils.SCREEN_WIDTH / 3 - Utils.dp2px(1.2f);
        } else if (spanCount == 4) {
            photo_width = Utils.SCREEN_WIDTH / 4 - Utils.dp2px(0.8f);
        } else if (spanCount == 2) {
            photo_width = Utils.SCREEN_WIDTH / 2 - Utils.dp2px(1.2f);
        } else if (spanCount == 10) {
            photo_width = Utils.SCREEN_WIDTH;
        } else if (spanCount == 1) {
            photo_width = Utils.SCREEN_WIDTH;
        }
    
        switch (mode) {
            case 1:
                allDiaryArray = Utils.db.getAllDiaryPhotoList();
                break;
            case 10:
                allDiaryArray = Utils.db.getAllDiaryMapList();
                break;
            default:
                allDiaryArray = Utils.db.getAllDiaryPhotoList(from, to);
                break;
        }

        // Uses the global Utils.isReverseOrder here, whereas swapData receives the flag as an
        // argument.
        if (Utils.isReverseOrder) {
            Collections.reverse(allDiaryArray);
        }

        setDiaryPhotoArray(allDiaryArray);
    }
    
    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root drops the item root's layout_ attributes; the photo size is
        // set explicitly in the holder instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_recycler_item, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoViewHolder holder, final int i) {
        final PhotoInfo info = infos.get(i);
        
        // Clears a recycled holder to grey so it does not show the previous photo while the new
        // load runs.
        Utils.emptyGreyView(holder.photo);
        if(PathUtils.fileExists(PathUtils.DIRECTORY_PHOTO + info.photo)) {
            setImageGlide(holder.photo, info.photo);
        } else {
            // The download is asynchronous, and by the time onPostExecute runs the holder may have
            // been rebound to another position.
            new GoogleDriveUtils.GDriveDownload(context, info.photo) {
                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    // Loads the image only if the download succeeded, the activity is still valid,
                    // and the holder's id still matches this photo's itemID.
                    if(isSuccess && Utils.isValidActivity(con) && holder.getItemId() == info.itemID)
                        PhotoRecyclerAdapter.this.setImageGlide(holder.photo, info.photo);
                }
            }.execute();
        }
        
        // Layouts 1 and 10 show date and title on one line. Other layouts show only the date, and
        // info.day is non-empty only for the first photo of each diary.
        if (spanCount == 1 || spanCount == 10) {
            holder.day.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.day)) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(titleSpannableText(info.day, info.title));
            } else {
                holder.title.setVisibility(View.GONE);
            }
        } else {
            holder.title.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(info.day)) {
                holder.day.setVisibility(View.VISIBLE);
                holder.day.setText(info.day);
            } else {
                holder.day.setVisibility(View.GONE);
            }
            
            float textSize = 13;
            // 13sp by default, 14sp for two columns.
            if (spanCount == 2) textSize += 1;
            holder.day.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
    
    @Override
    public int getItemCount() {
        return infos.size();
    }
    
    @Override
    public long getItemId(int position) {
        return infos.get(position).itemID;
    }

    /**
     * Both memory and disk caching are disabled, so each bind decodes the file again. The
     * placeholder shows while loading and iv_photo_empty shows on failure.
     */
    private void setImageGlide(ImageView imageView, String photo) {
        glide.load(PathUtils.DIRECTORY_PHOTO + photo)
                .apply(new RequestOptions().centerCrop()
                        .placeholder(R.drawable.rectangle_trans)
                        .error(R.drawable.iv_photo_empty))
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Rebuilds infos from scratch without notifying the adapter, so callers after attachment must
     * call notifyDataSetChanged.
     */
    private void setDiaryPhotoArray(ArrayList<Diary> allDiaryArray) {
        infos.clear();
        if (!allDiaryArray.isEmpty()) {
            for (Diary diary : allDiaryArray) {

                String[] nameArray;

                // For mode 10, new-format notes store several map names joined by a separator,
                // while old-format ones keep only the text before the first dash character.
                if (mode == 10) {

                    if (HtmlUtils.isNewVer(diary.getNote_01())) {
                        if (TextUtils.isEmpty(diary.getMapPath())) {
                            continue;
                        } else {
                            nameArray = diary.getMapPath().split("\u3014%\u3015"); //path
                        }
                    } else {
                        nameArray = new String[1];
                        String name = diary.getMapPath().split("\u2015")[0]; //path
                        nameArray[0] = name;
                    }
                } else {
                    if (HtmlUtils.isNewVer(diary.getNote_01())) {
                        if (TextUtils.isEmpty(diary.getPhotograph_01())) {
                            continue;
                        } else {
                            nameArray = diary.getPhotograph_01().split("\u3014%\u3015");
                        }
                    } else {
                        // Old-format diaries have eleven separate photo columns; empty entries are
                        // dropped by the filter below.
                        nameArray = new String[11];
                        nameArray[0] = diary.getPhotograph_01();
                        nameArray[1] = diary.getPhotograph_02();
                        nameArray[2] = diary.getPhotograph_03();
                        nameArray[3] = diary.getPhotograph_04();
                        nameArray[4] = diary.getPhotograph_05();
                        nameArray[5] = diary.getPhotograph_06();
                        nameArray[6] = diary.getPhotograph_07();
                        nameArray[7] = diary.getPhotograph_08();
                        nameArray[8] = diary.getPhotograph_09();
                        nameArray[9] = diary.getPhotograph_10();
                        nameArray[10] = diary.getPhotograph_11();
                    }
                }
                // Counts only accepted photos, so the first existing photo carries the date label
                // and the fallback id uses the index among kept photos.
                int i = 0;
                for (String photo : nameArray) {
                    if (!TextUtils.isEmpty(photo) && new File(PathUtils.DIRECTORY_PHOTO, photo).exists()) {
                        PhotoInfo info = new PhotoInfo();
                        info.photo = photo;
                        info.diary = diary;

                        String date = DateUtils.format2(diary.getYear(), diary.getMonth(), diary.getDay());
                        info.date = date;

                        if (mode == 10) {
                            String location = diary.getLocation();
                            // The title is the location text before the first dash character, and
                            // the full location is kept for the map click handler.
                            info.title = location.split("\u2015")[0];
                            info.location = location;
                        } else {
                            info.title = HtmlUtils.getTitleStr(context, diary.getTitle());
                        }

                        if (i == 0) {
                            info.day = date;
                        } else {
                            info.day = "";
                        }

                        try {
                            // The id is the photo name with underscores removed, for example
                            // "123_456" becomes 123456. A non-numeric name falls back to diary ID
                            // × 10000 + i, so diary 7's third kept photo gets 70002.
                            info.itemID = Long.parseLong(photo.replace("_", ""));
                        } catch (Exception e) {
                            info.itemID = diary.getID() * 10000L + i;
                        }

                        infos.add(info);
                        i++;
                    }
                }
            }
        }
    }
    
    private SpannableString titleSpannableText(String day, String title) {
        // The three spaces account for the +3 in p2, so the span starts exactly at the title. For
        // example, with a day of length 5 the title starts at index 8 and is drawn at 80% size.
        String text = day + "   " + title;
        SpannableString span = new SpannableString(text);
        int p2 = day.length() + 3;

            span.setSpan(new RelativeSizeSpan(0.8f), p2, span.length(), 0);
        
        return span;
    }
    
    private void FullscreenGridPhoto(int startPosition) {
        ArrayList<String> photoArray = new ArrayList<>();
        ArrayList<String> titleArray = new ArrayList<>();
        ArrayList<String> dateArray = new ArrayList<>();
        
        // pass at most 500 photos on each side of the clicked one
        int startIndex = Math.max(startPosition - 500, 0);
        int endIndex = Math.min(startPosition + 500, infos.size());
        
        for (int i = startIndex; i < endIndex; i++) {
            photoArray.add(infos.get(i).photo);
            titleArray.add(infos.get(i).title);
            dateArray.add(infos.get(i).date);
        }

        Intent intent = new Intent(context, PhotoFullScreenActivity.class);
        intent.putExtra("position", startPosition);
        intent.putExtra("mode", mode);
        intent.putExtra("size", infos.size());
        intent.putStringArrayListExtra("photoArray", photoArray);
        intent.putStringArrayListExtra("titleArray", titleArray);
        intent.putStringArrayListExtra("dateArray", dateArray);
        // Request code 9000. This assumes the context is a PhotoRecyclerActivity.
        Utils.callActivityForResult((PhotoRecyclerActivity) context, intent, 9000, R.anim.n_fade_in);
    }

    /**
     * Re-queries with the same mode rules as the constructor and then refreshes the whole list.
     */
    public void swapData(int mode, int from, int to, boolean isReversOrder) {
        
        switch(mode) {
            case 1:
                allDiaryArray = Utils.db.getAllDiaryPhotoList();
                break;
            case 10:
                allDiaryArray = Utils.db.getAllDiaryMapList();
                break;
            default:
                allDiaryArray = Utils.db.getAllDiaryPhotoList(from, to);
                break;
        }
        
        if (isReversOrder) {
            Collections.reverse(allDiaryArray);
        }

        setDiaryPhotoArray(allDiaryArray);

        notifyDataSetChanged();
    }
    
    public void reverseData(int mode) {
        // Only modes 1 and 10 reverse; calls with any other mode leave the list unchanged.
        if (mode == 1 || mode == 10) {
            Collections.reverse(allDiaryArray);
            setDiaryPhotoArray(allDiaryArray);
            notifyDataSetChanged();
        }
    }

    public void setPhotoEdit(boolean isPhotoEdit) {
        this.isPhotoEdit = isPhotoEdit;
    }
    
    
    /***
     * Photo View Holder, Photo Info
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView   photo;
        private TextView    title, day;
        
        
        private PhotoViewHolder(@NonNull View itemView) {
            super(itemView);

            photo = itemView.findViewById(R.id.photoGrid_image);
            title = itemView.findViewById(R.id.photoGrid_title);
            day = itemView.findViewById(R.id.photoGrid_day);

            // Height follows spanCount: 1 is 3:2 landscape, 3 is a taller 4:5, 10 is a wide 21:9
            // strip, and all others are square. For example, a 1080px width with spanCount 10
            // gives a height of 462.
            switch (spanCount) {
                case 1:
                    photo.setLayoutParams(new RelativeLayout.LayoutParams(photo_width, photo_width * 2 / 3));
                    break;
                case 3:
                    photo.setLayoutParams(new RelativeLayout.LayoutParams(photo_width, photo_width * 5 / 4));
                    break;
                case 10:
                    photo.setLayoutParams(new RelativeLayout.LayoutParams(photo_width, photo_width * 9 / 21));
                    break;
                default:
                    photo.setLayoutParams(new RelativeLayout.LayoutParams(photo_width, photo_width));
                    break;
            }
            ThemeUtils.lightingColorFilter(photo);

            itemView.setOnClickListener(v -> {
                // Utils.clickInterval throttles repeated taps; a throttled tap does nothing.
                if (!Utils.clickInterval()) return;
                
                // The position is resolved at click time, so it reflects any data changes made
                // since binding.
                int position = getAbsoluteAdapterPosition();
                
                // Checks run in order: edit mode first, then the diary layout (spanCount 0), then
                // map mode, and fullscreen otherwise. Each branch casts the context to the
                // activity that branch expects.
                if (isPhotoEdit) {
                    ((PhotoRecyclerActivity) context).DashboardDiaryItemClick(infos.get(position).diary);
                } else if (spanCount == 0) {             // Single Mode(Diary Mode)
                    ((PhotoDiaryActivity) context).photoDiaryPosition(position);
                } else if (mode == 10) {
                    ((PhotoRecyclerActivity) context).mapItemClick(infos.get(position).location);
                } else {                                // Gallery Mode(Full Screen Mode)
                    FullscreenGridPhoto(position);
                }
            });
        }
    }
    
    /**
     * One entry per displayed photo; day holds the date only for the first photo of each diary and
     * is empty for the rest.
     */
    public class PhotoInfo {
        String                  title, day, date, photo, location;
        Diary                   diary;
        long                    itemID;
    }
}
