/*
 * Binds category rows for a RecyclerView and keeps their order in step with drags. Each row shows
 * the category's name, its diary count read from Utils.db at bind time, and an image looked up by
 * drawable name and tinted with the category colour. A long press asks the drag-start listener to
 * begin a drag. Each onItemMove reorders the items list in place, and when the drag ends the
 * holder's onItemClear writes every category's index back to the database. The list is held by
 * reference, so reordering also changes the caller's list.
 */
package com.bridavik.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.emotion.helper.ItemTouchHelperAdapter;
import com.bridavik.emotion.helper.ItemTouchHelperViewHolder;
import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The main screen's category list. A tap goes to POPdiary.CategoryItemClick, a long press starts
 * a drag, and the order left by a drag is stored as each category's position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> implements ItemTouchHelperAdapter {

    /**
     * Receives the holder whose long press should start a drag.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private Context context;
    /**
     * Reordered in place by onItemMove and replaced as a whole by swapData.
     */
    private ArrayList<Category> items;
    private final OnStartDragListener mDragStartListener;

    public CategoryAdapter(Context context, ArrayList<Category> items, OnStartDragListener dragStartListener) {
        this.context = context;
        this.items = items;
        this.mDragStartListener = dragStartListener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        Category category = items.get(position);

        holder.name.setText(category.getCategoryName());
        // Runs one count query per bind, so every rebind of a row reads the database again.
        holder.count.setText(String.valueOf(Utils.db.getAllDiaryCountByCategory(category.getId())));

        // getIdentifier returns 0 when no drawable has the stored name.
        int imageRes = context.getResources().getIdentifier(category.getCategoryImage(), "drawable", context.getPackageName());
        holder.image.setImageResource(imageRes);
        holder.image.setSolidColor(category.getCategoryColor());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Takes the new list by reference and rebinds every row; later drags reorder this list.
     */
    public void swapData(ArrayList<Category> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps move the dragged item to toPosition and shift the ones between by one.
        if (fromPosition < toPosition) {
            // Moving from 1 to 3 in [A,B,C,D] swaps (1,2) then (2,3), giving [A,C,D,B].
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(items, i, i + 1);
        } else {
            // Moving from 3 to 1 in [A,B,C,D] swaps (3,2) then (2,1), giving [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(items, i, i - 1);
        }
        // One notifyItemMoved for the whole shift animates the single dragged row, while the list
        // is already in its new order.
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells the touch helper that the move was accepted.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    /**
     * Stores the list order as positions 0 to n-1, so getAllCategoryPos returns it next time.
     */
    private void savePositions() {
        // Writes every row, not only the moved ones, with one update per category; positions are
        // stored as strings.
        for (int i = 0; i < items.size(); i++) {
            Category category = items.get(i);
            category.setCategoryPosition(String.valueOf(i));
            Utils.db.updateCategory(category);
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        CircleImageView image;
        TextView name, count;

        private CategoryHolder(View view) {
            super(view);
            image = view.findViewById(R.id.category_item_image);
            name = view.findViewById(R.id.category_item_name);
            count = view.findViewById(R.id.category_item_count);

            // The context given to the constructor must be a POPdiary for this cast to succeed.
            // The position is passed on as is, and can be NO_POSITION (-1) while the row is being
            // rebound.
            view.setOnClickListener(v -> ((POPdiary) context).CategoryItemClick(getAbsoluteAdapterPosition()));

            view.setOnLongClickListener(v -> {
                // Consuming the long press stops the click listener from also firing.
                mDragStartListener.onStartDrag(this);
                return true;
            });
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is dragged; onItemClear restores full opacity.
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            // The order is saved once, when the drag ends, rather than on every onItemMove step.
            savePositions();
        }
    }
}
