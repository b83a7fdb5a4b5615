/*
 * A RecyclerView adapter that lists Category rows with single-choice or multi-choice selection. In
 * single mode one adapter position is kept in sPosition, and tapping a row replaces it and rebinds
 * every row. The three-argument constructor turns on multi mode, which keeps the selected
 * positions in a SparseBooleanArray. That array is seeded by matching category ids against the
 * given list, and each tap toggles one row. onBindViewHolder reads whichever state the mode uses
 * to check the row's radio button, then applies or clears the themed highlight and check image.
 */
package com.bridavik.dialog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.ThemeUtils;

import java.util.ArrayList;

public class SCategoryAdapter extends RecyclerView.Adapter<SCategoryAdapter.SCategoryHolder> {

    private Context c;
    private ArrayList<Category> items;

    /**
     * The single-mode selection; -1 means nothing is selected, and getCategoryId then returns -1.
     */
    private int sPosition = 0;
    /**
     * Keys are adapter positions, not category ids. Deselecting deletes the key instead of storing
     * false, so size() equals the number of selected rows.
     */
    private SparseBooleanArray selectedItemIds = new SparseBooleanArray();

    private boolean isMultiple = false;

    public SCategoryAdapter(Context c, ArrayList<Category> items){
        this.c = c;
        this.items = items;
    }

    public SCategoryAdapter(Context c, ArrayList<Category> items, ArrayList<Integer> multipleFolderIDs){
        this.c = c;
        this.items = items;

        // items must already be assigned because initSelectedItemIds iterates over them.
        this.initSelectedItemIds(multipleFolderIDs);

        this.isMultiple = true;
    }

    @NonNull
    @Override
    public SCategoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated with a null parent, so the root layout parameters of the item
        // layout are not resolved against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.s_category_item, null);

        return new SCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SCategoryHolder viewHolder, final int i) {
        // Get the data model based on position.
        Category sCategory = items.get(i);

        // Update the TextView.
        viewHolder.s_name.setText(sCategory.getCategoryName());

        // The drawable name stored on the category is resolved to a resource id at runtime; a name
        // that matches no drawable resolves to 0.
        int categoryImageRes = c.getResources().getIdentifier(sCategory.getCategoryImage(), "drawable", c.getPackageName());
        viewHolder.s_image.setImageResource(categoryImageRes);
        viewHolder.s_image.setSolidColor(sCategory.getCategoryColor());

        // The s_no marker is shown only on the category whose id is 1.
        viewHolder.s_no.setVisibility(sCategory.getId() == 1 ? View.VISIBLE : View.GONE);

        if (isMultiple) {
            // SparseBooleanArray.get returns false for positions that were never put, so
            // unselected rows bind unchecked.
            boolean isSelected = getSelectedIds().get(i);
            viewHolder.s_radio.setChecked(isSelected);
        } else {
            viewHolder.s_radio.setChecked(i == sPosition);
        }

        // Both modes share this branch because it checks the radio state that was just set above.
        if (viewHolder.s_radio.isChecked()) {
            ThemeUtils.SelectedViewBackgroundColor(c, viewHolder.s_radio);
            ThemeUtils.SelectedCheckDrawable(c, viewHolder.s_check);
        } else {
            // Recycled holders may still carry a previous row's highlight, so the unchecked path
            // has to clear the background and the check image explicitly.
            viewHolder.s_radio.setBackgroundResource(android.R.color.transparent);
            viewHolder.s_check.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Category getItem(int i) {
        return items.get(i);
    }

    public int getPosition() {
        return sPosition;
    }

    public void setPosition(int i) {
        sPosition = i;
    }

    public long getCategoryId() {
        // Any value other than -1 must be a valid index into items, otherwise items.get throws.
        if (sPosition != -1) {
            return items.get(sPosition).getId();
        } else {
            return -1;
        }
    }

    public void toggleSelection(int position) {
        // For example, an unselected position 3 reads false, so selectView(3, true) stores it; a
        // second tap reads true and deletes the key.
        selectView(position, !selectedItemIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value) {
            selectedItemIds.put(position, value);
        } else {
            selectedItemIds.delete(position);
        }

        // Only the toggled row is rebound, which is enough because multi mode has no other row to
        // uncheck.
        notifyItemChanged(position);
    }

    public int getSelectedCount() {
        return selectedItemIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItemIds;
    }

    public void initSelectedItemIds(ArrayList<Integer> multipleFolderIDs) {
        // Every item is compared with every id, and the Integer is unboxed so values are compared.
        // Duplicate ids just put true again, and entries already in the array are not cleared.
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < multipleFolderIDs.size(); j++) {
                if (items.get(i).getId() == multipleFolderIDs.get(j)) {
                    selectedItemIds.put(i, true);
                }
            }
        }
    }

    public class SCategoryHolder extends RecyclerView.ViewHolder {

        CircleImageView s_image;
        ImageView s_no;
        TextView s_name;
        RadioButton s_radio;
        ImageView s_check;

        private SCategoryHolder(View itemView) {
            super(itemView);

            s_image = itemView.findViewById(R.id.s_category_image);
            s_no = itemView.findViewById(R.id.s_category_no);
            s_name = itemView.findViewById(R.id.s_category_name);
            s_radio = itemView.findViewById(R.id.s_category_radio);
            s_check = itemView.findViewById(R.id.s_category_check);

            itemView.setOnClickListener(v -> {
                if (isMultiple) {
                    toggleSelection(getAbsoluteAdapterPosition());
                } else {
                    sPosition = getAbsoluteAdapterPosition();
                    // All rows are rebound so the previously selected row also redraws as
                    // unchecked.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
