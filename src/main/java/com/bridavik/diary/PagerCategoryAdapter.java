/*
 * Binds each Category in the list to a row inflated from the given layout, reusing recycled rows
 * through a CategoryHolder kept in the view tag. Each row shows the category name and an image
 * looked up by drawable name and filled with the category colour. A selection ring appears when
 * the id matches Utils.sCategoryId, and a badge appears only for the item whose id is 1.
 */
package com.bridavik.diary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.lib.CircleImageView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class PagerCategoryAdapter extends ArrayAdapter<Category> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<Category> data;

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater. The
     * data list passed here is also handed to ArrayAdapter, so getView reads the same list the
     * adapter counts.
     */
    public PagerCategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> data) {
        super(context, layoutResourceId, data);

        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        CategoryHolder holder;
        if (v == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new CategoryHolder();
            holder.category_image = v.findViewById(R.id.pager_category_image);
            holder.category_no = v.findViewById(R.id.pager_category_no);
            holder.category_image_s = v.findViewById(R.id.pager_category_image_s);
            holder.category_name = v.findViewById(R.id.pager_category_name);
            
            v.setTag(holder);
        } else {
            holder = (CategoryHolder) v.getTag();
        }


        Category item = data.get(position);

        holder.category_name.setText(item.getCategoryName());

        // getIdentifier finds the drawable whose name is the stored string, and returns 0 when no
        // such drawable exists.
        int image = context.getResources().getIdentifier(item.getCategoryImage(),"drawable", context.getPackageName());
        holder.category_image.setImageResource(image);
        holder.category_image.setSolidColor(item.getCategoryColor());


        if (item.getId() == Utils.sCategoryId) {
            ThemeUtils.SelectedRingColor(context, holder.category_image_s);
        } else {
            // A recycled row may still show the ring from an earlier item, so unselected items
            // clear the background explicitly.
            holder.category_image_s.setBackgroundResource(0);
        }

        // The visibility is set for every item, not only for id 1, so a recycled row does not keep
        // a badge it showed before.
        holder.category_no.setVisibility(item.getId() == 1 ? View.VISIBLE : View.GONE);

        return v;
    }

    private class CategoryHolder {
        CircleImageView category_image;
        ImageView category_no;
        ImageView category_image_s;
        TextView category_name;
    }

}
