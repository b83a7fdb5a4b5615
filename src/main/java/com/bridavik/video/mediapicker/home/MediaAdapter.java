/*
 * Shows videos from a MediaStore cursor as a grid of thumbnails with durations, and keeps an
 * ordered list of selected file Uris. Data comes in through swapData, and each bind moves the
 * shared cursor to read a row's path, duration and id. A tap goes from ViewHolder.onClick to
 * handleChangeSelection, which checks the count and duration limits. Changes then rebind rows with
 * the "selection" payload, so only the badge and tint are redrawn. setMediaOptions must be called
 * before any bind or tap, because both read mMediaOptions; the callbacks and layout manager are
 * optional.
 */
package com.bridavik.video.mediapicker.home;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import cn.jzvd.JZUtils;
import com.bridavik.video.mediapicker.utils.MediaOptions;
import com.bridavik.video.mediapicker.utils.MessageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private static final String SELECTION_PAYLOAD = "selection";
    private static final String COLUMNS_PAYLOAD = "columns";

    /**
     * Optional; every call through it is null-checked.
     */
    private Callbacks mCallbacks;
    private Cursor mData;
    /**
     * List order is the order items were picked, and an item's index plus one is the number shown
     * on its badge. A list given to the constructor is kept by reference, not copied.
     */
    private List<Uri> mSelection = new LinkedList<>();
    private LinearLayoutManager mLayoutManager;
    private MediaOptions mMediaOptions;
    /**
     * Records whether the last successful handleChangeSelection added or removed an item, and is
     * read by onClick straight after.
     */
    private boolean addSelection;
    private MediaPickerErrorDialog errorDialog;

    public MediaAdapter() {
        this(null);
    }

    public MediaAdapter(List<Uri> selection) {
        if (selection != null) {
            mSelection = selection;
        }
        // Ids come from the cursor's _ID column, so views can be matched to rows across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void setMediaOptions(MediaOptions mediaOptions) {
        this.mMediaOptions = mediaOptions;
    }

    @Override
    public long getItemId(int position) {
        // With no cursor, or a closed one, this falls back to the default id.
        if (mData != null && !mData.isClosed()) {
            mData.moveToPosition(position);
            return mData.getLong(mData.getColumnIndex(MediaStore.MediaColumns._ID));
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return ((mData != null) && !mData.isClosed()) ? mData.getCount() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_picker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Uri video = getData(position);
        // Height is a fixed fraction of the column width, with integer division. On a 1080 px
        // screen, 3 columns give 360x240, 2 give 540x303, and 4 give 270x202.
        int columns = mMediaOptions.getNumColumns();
        int columnWidth = Utils.SCREEN_WIDTH / columns;
        int imageHeight;
        if (columns == 2) {
            imageHeight = columnWidth * 9 / 16;
        } else if (columns == 3) {
            imageHeight = columnWidth * 2 / 3;
        } else {
            imageHeight = columnWidth * 3 / 4;
        }
        holder.thumbnail.getLayoutParams().width = Utils.SCREEN_WIDTH / columns;
        holder.thumbnail.getLayoutParams().height = imageHeight;

        // The memory cache is skipped, and centerCrop fills the fixed box computed above.
        Glide.with(holder.thumbnail.getContext())
                .load(video)
                .apply(RequestOptions.skipMemoryCacheOf(true).centerCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.thumbnail);
        long duration = getDuration(position);
        // Duration is read as a long and cast to int for formatting.
        holder.time.setText(JZUtils.stringForTime((int) duration));
        // duration is read back in handleChangeSelection
        holder.thumbnail.setTag(duration);
        // indexOf relies on Uri equality, so selected entries must use the same file Uri form that
        // getData builds.
        int selection = mSelection.indexOf(video);
        if (selection == -1) {
            holder.number.setVisibility(View.GONE);
            // An unselected item gets a light-grey filter in dark photo mode and no filter
            // otherwise. A selected item is always darkened, more strongly in dark mode.
            holder.thumbnail.setColorFilter(ThemeUtils.isDarkPhoto ? new LightingColorFilter(Color.LTGRAY, 0) : null);
        } else {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(String.valueOf(selection + 1));
            holder.thumbnail.setColorFilter(new LightingColorFilter(ThemeUtils.isDarkPhoto ? 0xFF666666 : 0xFF999999, 0));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // With no payload, the base class forwards to the full bind above, which reloads the
        // thumbnail.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the selection payload is handled, so the thumbnail is not reloaded and other
            // payloads do nothing.
            for (Object payload : payloads) {
                if (SELECTION_PAYLOAD.equals(payload)) {
                    int selection = mSelection.indexOf(getData(position));
                    if (selection == -1) {
                        holder.number.setVisibility(View.GONE);
                        holder.thumbnail.setColorFilter(ThemeUtils.isDarkPhoto ? new LightingColorFilter(Color.LTGRAY, 0) : null);
                    } else {
                        holder.number.setVisibility(View.VISIBLE);
                        holder.number.setText(String.valueOf(selection + 1));
                        holder.thumbnail.setColorFilter(new LightingColorFilter(ThemeUtils.isDarkPhoto ? 0xFF666666 : 0xFF999999, 0));
                    }
                }
            }
        }
    }

    public void swapData(Cursor data) {
        // Passing the same cursor again does nothing. The old cursor is not closed here.
        if (data != mData) {
            mData = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the shared cursor, so it expects mData to be non-null and open, and it changes the
     * position that getDuration and getItemId also use.
     */
    private Uri getData(int position) {
        mData.moveToPosition(position);
        String path = mData.getString(mData.getColumnIndex(MediaStore.MediaColumns.DATA));
        return Uri.fromFile(new File(path));
    }

    private long getDuration(int position) {
        mData.moveToPosition(position);
        return mData.getLong(mData.getColumnIndex(MediaStore.MediaColumns.DURATION));
    }

    /**
     * Returns true when the selection changed. It returns false when an addition is refused for
     * count or duration, after showing a toast or dialog. The duration comes from the tag set at
     * bind time, so the row must be bound first.
     */
    private boolean handleChangeSelection(int position, ImageView thumbnail) {
        Uri item = getData(position);
        Context context = thumbnail.getContext();
        if (!mSelection.contains(item)) {

            if (mSelection.size() >= mMediaOptions.getMaxSize()) {
                Utils.showToast(context, String.format(context.getString(R.string.file_28), mMediaOptions.getMaxSize()));
                return false;
            }

            long duration = (long) thumbnail.getTag();

            // Allows up to 999 ms beyond the limit. With a 60000 ms maximum, 60999 is accepted and
            // 61000 is rejected. The message gives the maximum in minutes and the minimum in
            // seconds.
            if (duration >= mMediaOptions.getMaxVideoDuration() + 1000) {
                String invalid = MessageUtils.getInvalidMessageMaxVideoDuration(context, mMediaOptions.getMaxVideoDuration() / 60000);
                showVideoInvalid(context, invalid);

                return false;
            }
            if (duration < mMediaOptions.getMinVideoDuration()) {
                String invalid = MessageUtils.getInvalidMessageMinVideoDuration(context, mMediaOptions.getMinVideoDuration() / 1000);
                showVideoInvalid(context, invalid);
                return false;
            }

            mSelection.add(item);
            addSelection = true;
        } else {
            mSelection.remove(item);
            addSelection = false;
        }
        return true;
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    public List<Uri> getSelection() {
        return new LinkedList<>(mSelection);
    }

    public void setSelection(List<Uri> selection) {
        // List equality is order-sensitive, so the same items in a different order still cause a
        // replace and a notify.
        if (!mSelection.equals(selection)) {
            mSelection.clear();
            mSelection.addAll(selection);
            notifySelectionChanged();
        }
    }

    /**
     * Adds with no limit check, no duplicate check and no redraw.
     */
    public void addSelection(Uri item) {
        mSelection.add(item);
    }

    /**
     * All or nothing: if adding every unselected row would pass the maximum, nothing is added and
     * the callback fires instead. For example, with a maximum of 9, 3 selected and 10 unselected,
     * 13 > 9, so none are added. Duration limits are not checked here.
     */
    public void selectAll() {
        if (mData == null) {
            return;
        }
        List<Uri> newSelection = new LinkedList<>();
        final int size = mData.getCount();
        for (int i = 0; i < size; i++) {
            if (!isSelected(i)) {
                newSelection.add(getData(i));
            }
        }
        if (mSelection.size() + newSelection.size() > mMediaOptions.getMaxSize()) {
            if (mCallbacks != null) {
                mCallbacks.onWillExceedMaxSelection();
            }
        } else {
            mSelection.addAll(newSelection);
            notifySelectionChanged();
        }
    }

    public void clearSelection() {
        if (!mSelection.isEmpty()) {
            mSelection.clear();
            notifySelectionChanged();
        }
    }

    public boolean isSelected(Uri item) {
        return mSelection.contains(item);
    }

    public boolean isSelected(int position) {
        Uri item = getData(position);
        return mSelection.contains(item);
    }

    public void notifySelectionChanged() {
        if (mCallbacks != null) {
            mCallbacks.onSelectionUpdated(mSelection.size());
        }
        notifyRangeChanged(SELECTION_PAYLOAD);
    }

    /**
     * With a layout manager, only the visible rows are rebound; rows scrolled in later get a full
     * bind anyway. Without one, every position is rebound.
     */
    public void notifyRangeChanged(String payload) {
        int positionStart = 0;
        int itemCount = getItemCount();
        if (mLayoutManager != null) {
            positionStart = mLayoutManager.findFirstVisibleItemPosition();
            itemCount = mLayoutManager.findLastVisibleItemPosition() - positionStart + 1;
        }
        notifyItemRangeChanged(positionStart, itemCount, payload);
    }

    /**
     * A full rebind makes onBindViewHolder recompute thumbnail sizes from the new column count.
     */
    public void notifyColumnsChanged() {
        notifyDataSetChanged();
    }

    public boolean hasSelected() {
        return mSelection.size() > 0;
    }

    /**
     * An inner class, so clicks can reach the adapter's selection state.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView number;
        TextView time;

        private ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            number = itemView.findViewById(R.id.video_number);
            time = itemView.findViewById(R.id.video_time);

            ThemeUtils.SelectedWCircleColor(this.thumbnail.getContext(), number);
            ThemeUtils.lightingColorFilter(thumbnail);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAbsoluteAdapterPosition();
            // NO_POSITION occurs when the holder's item was removed or a layout is pending.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            boolean changed = handleChangeSelection(position, thumbnail);
            if (changed) {
                // An addition only gives this row a new badge, so only this row is rebound.
                if (addSelection) {
                    notifyItemChanged(position, SELECTION_PAYLOAD);
                } else {
                    // a removal shifts the numbers of the other selected items, so refresh the visible range
                    notifyRangeChanged(SELECTION_PAYLOAD);
                }
            }
            if (mCallbacks != null && changed) {
                mCallbacks.onSelectionUpdated(mSelection.size());
            }
        }

    }

    /**
     * onSelectionUpdated gets the new selection size; onWillExceedMaxSelection fires when
     * selectAll refuses to add.
     */
    public interface Callbacks {

        void onSelectionUpdated(int selectedCount);

        void onWillExceedMaxSelection();

    }

    private void showVideoInvalid(Context context, String invalid) {
        // The dialog is kept in a field so the lambda can dismiss it. Each invalid tap replaces
        // the reference with a new dialog.
        errorDialog = new MediaPickerErrorDialog(context, invalid, v -> errorDialog.dismiss());
        errorDialog.show();
    }

}
