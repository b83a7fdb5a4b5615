/*
 * Binds a list of Song entries to playlist rows that show a row number, title, artist and file
 * duration. The row of the current song shows an animated VU meter while playing or a tinted icon
 * while paused. The current song is tracked both as an adapter index (songPosn) and a stable id
 * (playId), so findSongPosn can find it again after a drag or data swap and report the index to
 * the host through setSong. Partial refreshes pass string payloads such as "musicPlay",
 * "pauseResume", "selection", "unSelection" and "itemMove", so only the affected views change. The
 * Context must be a POPdiary, because row clicks, drag end and findSongPosn cast it.
 */
package com.bridavik.musicplayer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.emotion.helper.ItemTouchHelperAdapter;
import com.bridavik.emotion.helper.ItemTouchHelperViewHolder;
import com.bridavik.lib.flipview.FlipView;
import com.bridavik.lib.vumeter.VuMeterView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicPlaylistAdapter extends RecyclerView.Adapter<MusicPlaylistAdapter.PlaylistHolder> implements ItemTouchHelperAdapter {
    private Context c;
    private ArrayList<Song> items;
    private final OnStartDragListener dragStartListener;
    /**
     * songPosn is the adapter index of the current song, or -1 for none. songTitle is the title
     * mode, first read from the "musicTitle" preference, where 1 means show the file name.
     */
    private int songPosn = -1, songTitle = 0;
    // 0: stopped, 1: playing, 2: paused
    private int playState = 0;

    /**
     * Stable id of the current song, kept so its row can be found again after positions change. -1
     * means no current song.
     */
    private long playId = -1;

    private boolean isSelection;
    /**
     * Keys are adapter positions, not song ids, so they refer to rows in their current order.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

    public MusicPlaylistAdapter(Context c, OnStartDragListener dragStartListener, ArrayList<Song> items) {
        this.c = c;
        this.dragStartListener = dragStartListener;
        this.items = items;
        // Stable ids come from Song.getID through getItemId, which RecyclerView uses to match rows
        // across notifyDataSetChanged.
        setHasStableIds(true);
        songTitle = Utils.pref.getInt("musicTitle", 0);
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_play_item, null);
        return new PlaylistHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, final int position) {
        Song s = items.get(position);
        try {
            holder.count.setText(Utils.doubleString(position + 1));
            // songTitle 1 shows the file name instead of the tag title
            if (songTitle == 1) {
                holder.title.setText(new File(s.getPath()).getName());
            } else {
                holder.title.setText(s.getTitle());
            }
            holder.artist.setText(artistString(s.getArtist()));
            // Opens the file with MediaMetadataRetriever on every full bind. If that fails,
            // getDuration returns a placeholder string.
            holder.duration.setText(getDuration(s.getPath()));

            // With playState 0 (stopped), the current row matches neither branch, so its previous
            // styling is left as it was.
            if (position == songPosn) {
                if (playState == 1) {
                    itemPlay(holder);
                } else if (playState == 2) {
                    itemPause(holder);
                }
            } else {
                itemRelease(holder);
            }
        } catch (Exception e) {
            holder.count.setText(Utils.doubleString(position + 1));
            holder.title.setText(c.getString(R.string.music_021));
            holder.artist.setText(c.getString(R.string.music_017));
            holder.duration.setText(c.getString(R.string.music_020));
        }

        if (isSelection) {
            holder.flipView.setVisibility(View.VISIBLE);
            if (getSelectedIds().get(position)) {
                holder.flipView.flipSilently(true);
                holder.itemView.setSelected(true);
            } else {
                holder.flipView.flipSilently(false);
                holder.itemView.setSelected(false);
            }
        } else {
            holder.flipView.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, final int position, final List<Object> payloads) {
        // An empty payload list means a full rebind. Otherwise RecyclerView may hand over several
        // merged payloads, and each one is applied in turn.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object o : payloads) {
                if (o instanceof String) {
                    String action = (String) o;

                    if (TextUtils.equals(action, "selection")) {
                        holder.flipView.setVisibility(View.VISIBLE);
                        if (getSelectedIds().get(position)) {
                            holder.flipView.flipSilently(true);
                            holder.itemView.setSelected(true);
                        } else {
                            holder.flipView.flipSilently(false);
                            holder.itemView.setSelected(false);
                        }
                    } else if (TextUtils.equals(action, "unSelection")) {
                        holder.flipView.setVisibility(View.GONE);
                        holder.itemView.setSelected(false);
                    } else if (TextUtils.equals(action, "musicPlay")) {
                        if (position == songPosn) {
                            itemPlay(holder);
                        } else {
                            itemRelease(holder);
                        }
                    } else if (TextUtils.equals(action, "pauseResume")) {
                        if (playState == 1) {
                            itemPlay(holder);
                        } else {
                            itemPause(holder);
                        }
                    } else if (TextUtils.equals(action, "itemMove")) {
                        holder.count.setText(Utils.doubleString(position + 1));
                    }
                }
            }
        }
    }

    /**
     * Playing style: title in the theme's primary colour, and the number is replaced by a running
     * VU meter.
     */
    private void itemPlay(PlaylistHolder holder) {
        holder.title.setTextColor(ContextCompat.getColor(c, ThemeUtils.getPrimaryColor(c)));

        holder.count.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        holder.vumeter.setVisibility(View.VISIBLE);
        holder.vumeter.resume(true);
    }

    private void itemPause(PlaylistHolder holder) {
        holder.title.setTextColor(ContextCompat.getColor(c, ThemeUtils.getPrimaryColor(c)));

        holder.count.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.vumeter.setVisibility(View.GONE);
        holder.vumeter.pause();
    }

    /**
     * Default style, used for every row that is not the current song.
     */
    private void itemRelease(PlaylistHolder holder) {
        holder.title.setTextColor(ContextCompat.getColor(c, R.color.black_01));

        holder.count.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.vumeter.setVisibility(View.GONE);
        holder.vumeter.pause();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Song getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getID();
    }

    /**
     * Unlike the one-argument overload, this one finds the current song again by playId in the new
     * list and updates the host with its index.
     */
    public void swapData(ArrayList<Song> items, int songTitle) {
        this.songTitle = songTitle;
        setItems(items);
        findSongPosn();
        notifyDataSetChanged();
    }

    /**
     * Keeps the old songPosn index, even though the new list may have a different order.
     */
    public void swapData(ArrayList<Song> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    /**
     * The id is saved so the song can be found after reordering. For example, playSong(3) on a
     * 10-item list stores items[3].getID(), while playSong(-1) clears playId and every row gets
     * the default style.
     */
    public void playSong(int songPosn) {
        this.songPosn = songPosn;
        playId = (songPosn >= 0 && songPosn < items.size()) ? items.get(songPosn).getID() : -1;
        notifyItemRangeChanged(0, getItemCount(), "musicPlay");
    }

    public void updatePausePlay(int playState) {
        this.playState = playState;
        notifyItemChanged(songPosn, "pauseResume");
    }

    public void setItems(ArrayList<Song> items) {
        this.items = items;
    }

    public List<Song> getItems() {
        return items;
    }


    //  ========================================================================
    //  Drag and Drop
    //  ========================================================================
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps next to each other carry the item step by step. Moving 1 to 4 swaps (1,2), (2,3),
        // (3,4), so items 2 to 4 each shift up one place and keep their order, which a single swap
        // would not do.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Only the move is animated here. Row numbers are fixed in onItemClear once the drag ends.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public class PlaylistHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        RelativeLayout container;
        FlipView flipView;
        ImageView icon;
        VuMeterView vumeter;
        TextView count, title, artist, duration;

        private PlaylistHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.music_container);
            flipView = itemView.findViewById(R.id.music_flipView);
            icon = itemView.findViewById(R.id.music_icon);
            vumeter = itemView.findViewById(R.id.music_vumeter);
            count = itemView.findViewById(R.id.music_count);
            title = itemView.findViewById(R.id.music_title);
            artist = itemView.findViewById(R.id.music_artist);
            duration = itemView.findViewById(R.id.music_end_time);

            vumeter.setColor(ContextCompat.getColor(c, ThemeUtils.getPrimaryColor(c)));
            icon.setColorFilter(ContextCompat.getColor(c, ThemeUtils.getPrimaryColor(c)), PorterDuff.Mode.SRC_IN);

            // Reports the absolute adapter position of the clicked row to the host activity.
            itemView.setOnClickListener(v -> ((POPdiary) c).MusicPlaylistItemClick(getAbsoluteAdapterPosition()));
            // A long press starts a drag through the listener instead of opening a context action.
            itemView.setOnLongClickListener(v -> {
                dragStartListener.onStartDrag(PlaylistHolder.this);
                return true;
            });
        }

        /**
         * Called as a drag starts. Saving the current song's id here lets it be found again after
         * the positions change.
         */
        @Override
        public void onItemSelected() {
            ThemeUtils.SelectedViewBackgroundColor(c, container);
            saveSongPosn();
        }

        /**
         * Called when the drag ends. It renumbers every row, lets the host re-sort, then finds the
         * current song's new index.
         */
        @Override
        public void onItemClear() {
            container.setBackgroundResource(R.drawable.ripple_list_b);
            notifyItemRangeChanged(0, getItemCount(), "itemMove");
            (((POPdiary) c)).itemMoveSortBy();
            findSongPosn();
        }
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Copies the id at songPosn into playId. songPosn must be a valid index unless it is -1.
     */
    public void saveSongPosn() {
        if (songPosn != -1) {
            playId = items.get(songPosn).getID();
        }
    }

    /**
     * A linear search by id. If playId is at index 7 after a drag, songPosn becomes 7. If the id
     * is absent, songPosn keeps its previous value before being passed to setSong.
     */
    private void findSongPosn() {
        if (playId == -1) {
            songPosn = -1;
            return;
        }

        for (int i = 0; i < getItemCount(); i++) {
            if ((items.get(i)).getID() == playId) {
                songPosn = i;
                break;
            }
        }
        (((POPdiary) c)).setSong(songPosn);
    }


    //  ========================================================================
    //  selection
    //  ========================================================================
    // member setter
    public void setSelection(boolean selection) {
        isSelection = selection;
    }

    //member getter
    public boolean isSelection() {
        return isSelection;
    }

    /**
     * Resets the state without notifying, so the caller must refresh the rows.
     */
    public void defaultSelection() {
        isSelection = false;
        selectedItemIds = new SparseBooleanArray();
    }

    /**
     * Clears every mark, and the "selection" payload shows an unflipped flip view on each row.
     */
    public void initSelection() {
        selectedItemIds = new SparseBooleanArray();
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    public void toggleSelection(int position) {
        selectView(position, !selectedItemIds.get(position));
    }

    /**
     * Unselecting deletes the key instead of storing false, so the array's size equals the number
     * of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }
        notifyItemChanged(position);
    }

    /**
     * true marks every position from 0 to size-1, and false leaves the array empty. Either way all
     * rows are refreshed.
     */
    public void allSelection(boolean flag) {
        selectedItemIds = new SparseBooleanArray();
        if (flag) {
            for (int i = 0; i < items.size(); i++) {
                selectedItemIds.put(i, flag);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), "selection");
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    /**
     * Clears the play index so no row shows playing styling during selection. playId is kept.
     */
    public void setSelectionMode() {
        songPosn = -1;
        isSelection = true;
        notifyDataSetChanged();
    }

    /**
     * The payload handler does not read the selection state, so clearing it right after notifying
     * does not change what the rows show.
     */
    public void unSelectedItemChanged() {
        notifyItemRangeChanged(0, getItemCount(), "unSelection");
        defaultSelection();
    }

    /**
     * SparseBooleanArray keys are in ascending order, so walking backwards removes the highest
     * positions first and lower keys still point at the right items. For selected {1,4}, item 4 is
     * removed, then item 1.
     */
    public void selectedItemRemoved() {
        for (int i = (getSelectedIds().size() - 1); i >= 0; i--) {
            int Id = getSelectedIds().keyAt(i);
            items.remove(Id);
            notifyItemRemoved(Id);
        }
        notifyItemRangeChanged(0, getItemCount(), "itemMove");
    }


    /**
     * An empty artist, or one containing "unknown" in any letter case, is shown as a placeholder
     * string.
     */
    private String artistString(String artist) {
        return (TextUtils.isEmpty(artist) || artist.toLowerCase().contains("unknown"))
                ? c.getString(R.string.music_017) : artist;
    }

    /**
     * A missing duration tag makes extractMetadata return null, so parseLong throws and the
     * placeholder is returned. The retriever is released in every case.
     */
    private String getDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            return formatMilliScecond(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception e) {
            return c.getString(R.string.music_020);
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, then 125,000 ms left gives 2 minutes and 5 seconds. The
     * hours part and its colon appear only when hours is above 0.
     */
    private String formatMilliScecond(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        return ((hours > 0) ? hours + ":" : "") + Utils.doubleString(minutes) + ":" + Utils.doubleString(seconds);
    }
}
