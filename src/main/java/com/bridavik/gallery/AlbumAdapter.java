/*
 * Binds a list of Album objects to grid cells: each cell shows the album's first image through
 * Glide, its name and its image count. While the owning AlbumActivity is in action mode, a cell
 * shows a selection check and overlay instead. Otherwise it shows a numbered circle for every pick
 * slot in Utils.picAlbums that names this album. Activity state is read through a static reference
 * taken once in the constructor, and clicks and long clicks are forwarded back to it.
 * setLayoutParams must run before holders are created, because each holder sizes its image when it
 * is built.
 */
package com.bridavik.gallery;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
	private ArrayList<Album> albums;
	private Context context;
	private RequestManager glide;
	private AlbumActivity albumActivity;
	/**
	 * size is the cell width from setLayoutParams; mCircle and mRight are the badge diameter and
	 * right margin in pixels; contentWidth is half the screen width less a 1.5dp gap, the room the
	 * first badge row may use.
	 */
	private int size, mCircle, mRight, contentWidth, color;

	public AlbumAdapter(Context context, RequestManager glide, ArrayList<Album> albums) {
		this.context = context;
		this.glide = glide;
		this.albums = albums;
		// Read once here; if the static field is null at this point, every activity-dependent
		// branch falls back to plain mode and clicks do nothing.
		albumActivity = (AlbumActivity) AlbumActivity.albumActivity;
        mCircle = context.getResources().getDimensionPixelSize(R.dimen.dimen_26);
        mRight = context.getResources().getDimensionPixelSize(R.dimen.dimen_4);
        contentWidth = (context.getResources().getDisplayMetrics().widthPixels / 2) - Utils.dp2px(1.5f);
        color = ContextCompat.getColor(context, R.color.white_black);
    }

	@Override
	public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so layout params on the item's root element are not applied.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album_item, null);
		return new AlbumViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AlbumViewHolder holder, int position) {
		Album album = albums.get(position);
		holder.name.setText(album.getAlbumName());
		holder.count.setText(String.valueOf(album.getImages().size()));
		TextView num;
		// Holders are recycled, so badges built for a previous album must be cleared before this
		// album's badges are added.
		holder.selected.removeAllViews();
		holder.selected2.removeAllViews();
		if (albumActivity != null && albumActivity.showExMode && album.isExclude) {
			holder.ex.setVisibility(View.VISIBLE);
		} else {
			holder.ex.setVisibility(View.GONE);
		}
		if (albumActivity != null && albumActivity.actionMode) {
			holder.selected.setVisibility(View.GONE);
			holder.selected2.setVisibility(View.GONE);
			if (album.isSelected) {
				ThemeUtils.SelectedWCircleColor(context, holder.check);
				holder.check.setVisibility(View.VISIBLE);
	            // A selected album is dimmed more; under the dark-photo theme even unselected
	            // cells keep a 0.2 dim.
	            holder.alpha.setAlpha(ThemeUtils.isDarkPhoto ? 0.6f : 0.4f);
			} else {
				holder.check.setVisibility(View.GONE);
	            holder.alpha.setAlpha(ThemeUtils.isDarkPhoto ? 0.2f : 0.0f);
			}
		} else {
			holder.check.setVisibility(View.GONE);
            holder.alpha.setAlpha(ThemeUtils.isDarkPhoto ? 0.2f : 0.0f);
			holder.selected.setVisibility(View.VISIBLE);
			holder.selected2.setVisibility(View.VISIBLE);
			// Width is an 8dp reserve; restWidth counts the first-row space already used, starting
			// from that reserve.
			int Width = Utils.dp2px(8);
			int restWidth = Width;
			// Number badges for each picked image of this album; overflow goes to the second row
			for (int i = 0; i < 10; i++) {
				// Slots are in pick order, so slot i is labelled i + 1; the loop needs at least 10
				// slots, each non-null because equals is called on it.
				if (Utils.picAlbums[i].equals(album.getAlbumName())) {
					LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(mCircle, mCircle);
					num = new TextView(context);
					tlp.setMargins(0, 0, mRight, 0);
					num.setLayoutParams(tlp);
					num.setGravity(Gravity.CENTER);
					ThemeUtils.SelectedWCircleColor(context, num);
					num.setText(String.valueOf(i + 1));
					num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
					num.setTextColor(color);
					num.setIncludeFontPadding(false);
					// With mCircle 78, mRight 12, Width 24 and contentWidth 528, restWidth runs
					// 24, 114, 204, 294, 384; at 474 the test 78 + 474 + 24 < 528 fails, so five
					// badges fit in the first row and later ones go to the second.
					if (contentWidth > mCircle + restWidth + Width) {
						holder.selected.addView(num);
						restWidth += mCircle + mRight;
					} else {
						holder.selected2.addView(num);
					}
				}
			}
		}
		
		// Index 0 is taken, so each album must hold at least one image.
		glide.load(album.getImages().get(0).getPath())
				.apply(new RequestOptions().centerCrop())
				.transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
				.into(holder.image);
	}

	@Override
	public int getItemCount() {
		return albums.size();
	}
	
	/**
	 * Only holders created after this call pick up the width; image and overlay get a 4:3 shape,
	 * e.g. 400 gives a height of 300.
	 */
	public void setLayoutParams(int size) {
		this.size = size;
	}
	
	public class AlbumViewHolder extends RecyclerView.ViewHolder {
		private ImageView image, check, ex;
		private TextView name, count;
		private View alpha;
		private LinearLayout selected, selected2;
		
		public AlbumViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.g_album_image);
			check = view.findViewById(R.id.g_album_check);
			ex = view.findViewById(R.id.g_album_ex);
			name = view.findViewById(R.id.g_album_name);
			count = view.findViewById(R.id.g_album_count);
			alpha = view.findViewById(R.id.g_album_alpha);
			selected = view.findViewById(R.id.g_album_seleted);
			selected2 = view.findViewById(R.id.g_album_seleted2);
			image.getLayoutParams().width = size;
			image.getLayoutParams().height = size * 3 / 4;
			alpha.getLayoutParams().width = size;
			alpha.getLayoutParams().height = size * 3 / 4;
			// The position is read when the click happens, so an item that has moved reports its
			// current index.
			view.setOnClickListener(v -> {
				if (albumActivity != null) {
					albumActivity.itemClick(albums.get(getAbsoluteAdapterPosition()).getAlbumName(), getAbsoluteAdapterPosition());
				}
			});
			view.setOnLongClickListener(v -> {
				if (albumActivity != null) {
					albumActivity.itemLongClick(albums.get(getAbsoluteAdapterPosition()).getAlbumName(), getAbsoluteAdapterPosition());
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire when the finger lifts.
				return true;
			});
		}	
		
	}
	
	/**
	 * albums is null afterwards, so the adapter must not be bound or counted again.
	 */
	public void releaseResources() {
		albums = null;
		context = null;
	}

}
