/*
 * Binds each Image in a caller-supplied list to an item view in a RecyclerView. Glide loads the
 * image path center-cropped with a fade-in. A GIF badge appears when the path is a GIF. For a
 * selected image the adapter shows a numbered badge and a stronger overlay. Taps are forwarded to
 * the hosting ImageActivity by adapter position, so the context passed in must be an
 * ImageActivity. The list is kept by reference, not copied.
 */
package com.bridavik.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private final RequestManager glide;
    private Context context;
    /**
     * Holds the caller's list itself, so later changes the caller makes to it show up at the next
     * bind.
     */
    private ArrayList<Image> images;

    public ImageAdapter(Context context, RequestManager glide, ArrayList<Image> images) {
        this.context = context;
        this.glide = glide;
        this.images = images;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_image_item, null);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        // Every branch sets the badge visibility and overlay alpha, because a recycled holder may
        // still show the state from its previous image.
        Image image = images.get(position);
        if (image.isSelected()) {
            ThemeUtils.SelectedWCircleColor(context, holder.number);
            holder.number.setVisibility(View.VISIBLE);
            // The overlay is stronger when selected: 0.6 on a dark photo theme or 0.4 otherwise,
            // against 0.2 or 0 when unselected.
            holder.alpha.setAlpha(ThemeUtils.isDarkPhoto ? 0.6f : 0.4f);
            // The badge number is the image's slot in Utils.picImages plus one, searched over the
            // first ten slots; for example, a path stored at index 2 shows "3".
            for (int i = 0; i < 10; i++) {
                if (Utils.picImages[i].equals(image.getPath())) {
                    holder.number.setText(String.valueOf(i + 1));
                    break;
                }
            }
        } else {
            holder.number.setVisibility(View.GONE);
            holder.alpha.setAlpha(ThemeUtils.isDarkPhoto ? 0.2f : 0f);
        }
        holder.gifIndicator.setVisibility(Utils.isGifFormat(image.getPath()) ? View.VISIBLE : View.GONE);

        glide.load(image.getPath())
                .apply(new RequestOptions().centerCrop())
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .into(holder.image);

    }

    @Override
    public long getItemId(int position) {
        return images.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView number;
        private View alpha;
        private View gifIndicator;

        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.g_image_img);
            number = view.findViewById(R.id.g_image_number);
            alpha = view.findViewById(R.id.g_image_alpha);
            gifIndicator = view.findViewById(R.id.gif_indicator);

            // The position is read at click time rather than at bind time, so it stays right after
            // items move.
            view.setOnClickListener(view1 -> {
                ((ImageActivity) context).itemClick(getAbsoluteAdapterPosition());
            });

        }
    }

    public void releaseResources() {
        images = null;
    }
}
