/*
 * Shows a grid of square photo thumbnails and opens a tapped one full screen. onBindViewHolder
 * strips five leading characters from each item string to get the file name. A file already in the
 * photo directory is loaded with Glide; any other is first downloaded from Google Drive and drawn
 * only if the holder still shows that item. A tap passes the whole item list, the tapped position
 * and the title to PhotoFullScreenActivity, started through a cast of the context to MapActivity.
 */
package com.bridavik.map;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapPhotoAdapter extends RecyclerView.Adapter<MapPhotoAdapter.PhotoHolder> {

    /**
     * Must be a MapActivity, because FullscreenGridPhoto casts it to start the full-screen
     * activity.
     */
    private Context context;
    private RequestManager glide;
    /**
     * Held by reference; setItems replaces it without notifying the RecyclerView.
     */
    private ArrayList<String> items;
    /**
     * Turned into a display title by HtmlUtils.getTitleStr when a photo is opened full screen.
     */
    private String title;

    public MapPhotoAdapter(Context context, RequestManager _glide, ArrayList<String> _items, String title) {
        this.context =  context;
        this.glide = _glide;
        this.items =  _items;
        this.title = title;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_recycler_photo, null);
        return new PhotoHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PhotoHolder holder, int position) {
        final String name = items.get(position).substring(5); // STRIP 5-CHAR PREFIX
        holder.photo.setVisibility(View.VISIBLE);
        // Resets a recycled holder to a grey placeholder, so it does not show the previous item's
        // photo while loading or downloading.
        Utils.emptyGreyView(holder.photo);
        // LOCAL PHOTO OR DOWNLOAD FROM DRIVE
        if (PathUtils.fileExists(PathUtils.DIRECTORY_PHOTO + name)) {
            setImageGlide(holder.photo, name);
        }else {
            // The photo is downloaded only when it is not local. It is shown only if the download
            // succeeded, the activity check passes and the holder still shows this item.
            new GoogleDriveUtils.GDriveDownload(context, name) {
                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    if(isSuccess && Utils.isValidActivity(con)){
                        // The holder can be rebound during the download: if it now shows a
                        // different photo, the names differ and the downloaded image is not set.
                        int current = holder.getAbsoluteAdapterPosition();
                        if (current != RecyclerView.NO_POSITION && current < items.size()
                                && name.equals(items.get(current).substring(5))) {
                            setImageGlide(holder.photo, name);
                        }
                    }
                }
            }.execute();
        }
    }

    private void setImageGlide(ImageView image, String name) {
        // Memory and disk caches are skipped, so each bind decodes the current file from disk,
        // including one that was just downloaded.
        glide.load(PathUtils.DIRECTORY_PHOTO + name)
                .apply(new RequestOptions().error(R.drawable.rectangle_grey).centerCrop())
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(image);
    }

    private void FullscreenGridPhoto(int index) {
        Intent intent = new Intent(context, PhotoFullScreenActivity.class);
        // ADD DATA
        intent.putExtra("position", index);
        // The full list, prefixes included, goes to the full-screen activity, so the position
        // indexes that same list; 9000 is the request code for the result.
        intent.putStringArrayListExtra("photoArray", items);
        intent.putExtra("title", HtmlUtils.getTitleStr(context, title));
        Utils.callActivityForResult((MapActivity)context, intent, 9000, R.anim.n_fade_in);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getItem(int i) {
        return items.get(i);
    }

    /**
     * Use this to replace the list, since setItems alone leaves the RecyclerView unaware of the
     * change.
     */
    public void swapData(ArrayList<String> newItems) {
        setItems(newItems);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<String> list) {
        items =  list;
    }

    public List<String> getItems() {
        return items;
    }

    private String getReplaceHtml(String htmlStr) {
        if(TextUtils.isEmpty(htmlStr)) {
            return "";
        }
        Pattern image = Pattern.compile("<img .*?>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = image.matcher(htmlStr);
        String replaceString = matcher.replaceAll("");
        return replaceString;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView photo;

        private PhotoHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.map_cardView);
            photo = v.findViewById(R.id.map_photo);
            // Each side is a quarter of the screen width left after 62dp: with a 1080-pixel screen
            // and 62dp at 186 pixels, (1080 - 186) / 4 = 223 pixels.
            int wh = (Utils.SCREEN_WIDTH - Utils.dp2px(62.0f)) / 4;
            photo.setLayoutParams(new FrameLayout.LayoutParams(wh, wh));
            ThemeUtils.lightingColorFilter(photo);
            // ********** CLICK EVENT
            v.setOnClickListener(v1 -> {
                // A tap is ignored when Utils.clickInterval() returns false.
                if (!Utils.clickInterval()) {
                    return;
                }
                int position = getAbsoluteAdapterPosition();
                // NO_POSITION means the holder is not bound to an item at the moment, e.g. during
                // a removal, so there is nothing to open.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                FullscreenGridPhoto(position);
            });
        }

    }

}
