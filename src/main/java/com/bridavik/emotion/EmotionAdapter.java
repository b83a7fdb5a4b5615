/*
 * Backs a RecyclerView of emotion rows loaded from the shared db, showing each row's icon, colored
 * background, name and diary count. A long press starts a drag, and onItemMove reorders the
 * in-memory list while carrying checklist selections along. When the drag ends, onItemClear writes
 * each row's list index back as its stored position. In checklist mode, selections are kept in a
 * SparseBooleanArray keyed by adapter position, and setHideIcons turns them into stored visibility
 * and positions. The flags isSelected, isPosition and isHide record what has changed, so
 * setHideIcons, defaultSelection and cancelPosition can skip db writes that are not needed.
 */
package com.bridavik.emotion;

import static com.bridavik.utils.Utils.db;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.emotion.helper.ItemTouchHelperAdapter;
import com.bridavik.emotion.helper.ItemTouchHelperViewHolder;
import com.bridavik.emotion.helper.OnStartDragListener;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    private final OnStartDragListener mDragStartListener;

    private ArrayList<Emotion> emotionArray;
    private SparseBooleanArray selectedItemIds;

    private int pos;
    private boolean editmode;
    private boolean isCheckList = false;
    private boolean isHide = false;
    private boolean isPosition = false;
    private boolean isSelected = false;

    public EmotionAdapter(Context c, OnStartDragListener dragStartListener) {
        this.context = c;
        this.mDragStartListener = dragStartListener;
        // Stable ids come from getItemId, which returns each emotion's db id, so RecyclerView can
        // keep row identity across notifyDataSetChanged.
        setHasStableIds(true);
        this.emotionArray = db.getAllEmotionVisiblePos();
        this.selectedItemIds = new SparseBooleanArray();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emotion_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Emotion item = emotionArray.get(position);

        // getIdentifier resolves the drawable name stored in the row at runtime; it returns 0 when
        // no drawable has that name.
        int iconResId = context.getResources().getIdentifier(item.getEmotionIcon(), "drawable", context.getPackageName());
        holder.icon.setImageResource(iconResId);

        int bgColorResId = context.getResources().getIdentifier(item.getEmotionColor(), "drawable", context.getPackageName());
        holder.icon.setBackgroundResource(bgColorResId);

        holder.name.setText(item.getEmotionName());

        // Each bind runs one count query against the db for this emotion id.
        int count = db.getEmotionDiaryCount(item.getId());
        holder.count.setText(String.valueOf(count));

        // Outside checklist mode the ring is always cleared, so a recycled holder never keeps a
        // check from an earlier row.
        if (isCheckList) {
            if (getSelectedIds().get(position)) {
                holder.icon_s.setSelected(true);
            } else {
                holder.icon_s.setSelected(false);
            }
        } else {
            holder.icon_s.setSelected(false);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The row moves one step at a time, so every row in between shifts by one. For example,
        // moving 1 to 3 swaps (1,2) and then (2,3). Selection keys are positions, so they are
        // swapped in the same steps or the check would stay behind at the old index.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(emotionArray, i, i + 1);
                if (isCheckList) {
                    // Both flags are read before either is written, because selectView puts or
                    // deletes the key.
                    boolean from = selectedItemIds.indexOfKey(i) >= 0 && selectedItemIds.get(i);
                    boolean to = selectedItemIds.indexOfKey(i + 1) >= 0 && selectedItemIds.get(i + 1);

                    selectView(i, to);
                    selectView(i + 1, from);
                }
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(emotionArray, i, i - 1);
                if (isCheckList) {
                    boolean from = selectedItemIds.indexOfKey(i) >= 0 && selectedItemIds.get(i);
                    boolean to = selectedItemIds.indexOfKey(i - 1) >= 0 && selectedItemIds.get(i - 1);

                    selectView(i, to);
                    selectView(i - 1, from);
                }
            }
        }
        // One notifyItemMoved covers the whole range. isPosition marks the order as changed for
        // setHideIcons and cancelPosition.
        notifyItemMoved(fromPosition, toPosition);
        isPosition = true;
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public int getItemCount() {
        return emotionArray.size();
    }

    public Emotion getItem(int index) {
        return emotionArray.get(index);
    }

    @Override
    public long getItemId(int index) {
        return getItem(index).getId();
    }

    public void setEditMode(boolean mode) {
        this.editmode = mode;
    }

    public boolean getEditMode() {
        return editmode;
    }

    public int getPosition() {
        return pos;
    }

    /**
     * Entering checklist mode clears the change flags, so a new session starts with nothing
     * recorded.
     */
    public void setCheckList(boolean checkList) {
        this.isCheckList = checkList;

        if (isCheckList) {
            isHide = false;
            isPosition = false;
            isSelected = false;
        }
    }

    public boolean isCheckList() {
        return isCheckList;
    }

    /**
     * The backing list itself is returned, so changes made by a caller act on the adapter's data.
     */
    public List<Emotion> getItems() {
        return emotionArray;
    }

    public void remove(Emotion item) {
        // No notify call is made here, so the view refreshes only when the caller notifies.
        emotionArray.remove(item);
    }

    public void initSelection() {
        selectedItemIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(int index) {
        // SparseBooleanArray.get returns false for a missing key, so an unchecked index becomes
        // checked.
        selectView(index, !selectedItemIds.get(index));
        isSelected = true;
        notifyItemChanged(index);
    }

    public void selectView(int index, boolean value) {
        // Only true is stored and false deletes the key, so getSelectedCount's size() equals the
        // number of checked rows.
        if (value)
            selectedItemIds.put(index, value);
        else
            selectedItemIds.delete(index);
    }

    public void allSelection(boolean value) {
        // Rows with the default icon are skipped. With five rows and the default icon at index 0,
        // four are selected.
        selectedItemIds = new SparseBooleanArray();

        if (value) {
            for (int i = 0; i < emotionArray.size(); i++) {
                if (!isDefaultIcon(i)) {
                    selectedItemIds.put(i, value);
                }
            }
        }
        isSelected = true;
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    public void setHideIcons() {
        // If nothing was checked or moved in this session, no rows are written.
        if (!isSelected && !isPosition) {
            return;
        }

        ArrayList<Emotion> hideItems = new ArrayList<>();
        ArrayList<Emotion> showItems = new ArrayList<>();

        for (int i = 0; i < emotionArray.size(); i++) {
            // Unchecked rows are written with visibility "0", which getAllEmotionVisiblePos reads
            // as shown, and checked rows with "1", hidden. Unchecked rows take positions from 0
            // and checked ones follow, so with five rows and two checked, the shown get 0 to 2
            // and the hidden 3 and 4.
            if (selectedItemIds.indexOfKey(i) < 0) {
                hideItems.add(emotionArray.get(i));
            } else {
                showItems.add(emotionArray.get(i));
            }
        }

        // Within each group, positions follow the current list order, so a drag order made before
        // hiding is kept.
        for (int i = 0; i < hideItems.size(); i++) {
            Emotion item = hideItems.get(i);
            item.setEmotionPosition(String.valueOf(i));
            item.setEmotionVisibility("0");
            db.updateEmotion(item);
        }

        for (int i = 0; i < showItems.size(); i++) {
            Emotion item = showItems.get(i);
            item.setEmotionPosition(String.valueOf(hideItems.size() + i));
            item.setEmotionVisibility("1");
            db.updateEmotion(item);
        }

        // isHide tells defaultSelection that positions were already written, so it skips
        // cancelPosition.
        isHide = true;
    }

    public void toggleAllIcons(boolean selected) {
        ArrayList<Emotion> emotionList = db.getAllEmotionHidePos();

        if (selected) {
            for (int i = 0; i < emotionList.size(); i++) {
                // The selection key is each hidden row's stored position string. Integer.parseInt
                // throws NumberFormatException if the string is not numeric.
                int index = Integer.parseInt(emotionList.get(i).getEmotionPosition());
                selectedItemIds.put(index, true);
            }
            emotionArray = db.getAllEmotionPos();
        } else {
            for (int i = 0; i < emotionList.size(); i++) {
                int index = Integer.parseInt(emotionList.get(i).getEmotionPosition());
                selectedItemIds.delete(index);
            }
            // Before reloading only the visible rows, cancelPosition renumbers the stored
            // positions if the order changed.
            cancelPosition();
            emotionArray = db.getAllEmotionVisiblePos();
        }
        notifyDataSetChanged();
    }

    public void defaultSelection() {
        // Positions are renumbered only when setHideIcons has not already written them.
        if (!isHide) {
            cancelPosition();
        }

        emotionArray = db.getAllEmotionVisiblePos();
        initSelection();
    }

    public void cancelPosition() {
        if (!isPosition) {
            return;
        }

        // Visible rows are numbered from 0 and hidden rows follow, in the order the db returns
        // them. Three visible and two hidden rows get 0–2 and 3–4.
        ArrayList<Emotion> showList = db.getAllEmotionVisiblePos();
        for (int i = 0; i < showList.size(); i++) {
            Emotion item = showList.get(i);
            item.setEmotionPosition(String.valueOf(i));
            db.updateEmotion(item);
        }

        ArrayList<Emotion> hideList = db.getAllEmotionHidePos();
        for (int i = 0; i < hideList.size(); i++) {
            Emotion item = hideList.get(i);
            item.setEmotionPosition(String.valueOf(showList.size() + i));
            db.updateEmotion(item);
        }
    }

    private boolean isDefaultIcon(int index) {
        Emotion item = emotionArray.get(index);
        // Rows with this icon name cannot be checked: allSelection skips them, and a click shows a
        // toast instead.
        return item.getEmotionIcon().equals("ic_emoji_01");
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        ImageView icon, icon_s;
        TextView name, count;

        public ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.emotion_icon);
            icon_s = view.findViewById(R.id.emotion_icon_s);
            name = view.findViewById(R.id.emotion_name);
            count = view.findViewById(R.id.emotion_count);

            view.setOnClickListener(v -> {
                // The clicked position is saved for getPosition before the click is dispatched.
                // The casts need the adapter to be built with an EmotionActivity as its context.
                pos = getAbsoluteAdapterPosition();
                Emotion emotion = emotionArray.get(getAbsoluteAdapterPosition());
                if (editmode) {
                    ((EmotionActivity) context).editEmotionActivity(emotion);
                } else if (isCheckList) {
                    if (isDefaultIcon(getAbsoluteAdapterPosition())) {
                        Utils.showToast(context, context.getString(R.string.category_23));
                    } else {
                        ((EmotionActivity) context).setCheckedEmotionItemToggle(EmotionAdapter.this, getAbsoluteAdapterPosition());
                    }
                } else {
                    ((EmotionActivity) context).emotionItemClick(emotion);
                }
            });

            view.setOnLongClickListener(v -> {
                // A drag starts only on a long press, passing this holder to the listener.
                mDragStartListener.onStartDrag(this);
                return true;
            });
        }

        @Override
        public void onItemSelected() {
            ThemeUtils.SelectedRingCircleColor(context, icon_s);
        }

        @Override
        public void onItemClear() {
            // Restores the ring background after the drag highlight from onItemSelected.
            icon_s.setBackgroundResource(R.drawable.oval_grid_t_s);

            // Each row's current index is written as its position, one db update per row, so the
            // drag order is kept even outside checklist mode.
            int index = 0;
            for (Emotion item : emotionArray) {
                item.setEmotionPosition(String.valueOf(index));
                db.updateEmotion(item);
                index++;
            }
        }
    }
}
