/*
 * Shows categories, each with an icon, fill color and name, and rings the selected one. Rows reuse
 * their views through a CategoryHolder kept in the view tag, so the findViewById lookups run only
 * when a row is inflated. setShareMode switches the compared selection from Utils.categoryId to
 * SharedDiary.categoryId and redraws the list.
 */
package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridavik.category.CircleImageView;
import com.bridavik.sqlite.table.Category;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class PagerCategoryAdapter extends ArrayAdapter<Category>{
	
	private Context context;
	private int layoutResourceId;
	private ArrayList<Category> data = new ArrayList<Category>();
	private boolean sharemode = false;

	public PagerCategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CategoryHolder holder = null;

		Category category = data.get(position);
		if (convertView == null) {
			// The context must be an Activity, since the inflater comes from this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layoutResourceId, parent, false);

			holder = new CategoryHolder();
			holder.category_image = (CircleImageView) view.findViewById(R.id.pager_category_image);
			holder.category_no = (ImageView) view.findViewById(R.id.pager_category_no);
			holder.category_image_s = (ImageView) view.findViewById(R.id.pager_category_image_s);
			holder.category_name = (TextView) view.findViewById(R.id.pager_category_name);

			view.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
			view = convertView;
		}
		
		holder.category_name.setText(category.getCategoryName());
		// The icon is found by its drawable name; getIdentifier returns 0 when no drawable has
		// that name.
		int resId = context.getResources().getIdentifier(
				category.getCategoryImage(), "drawable", context.getPackageName());
		holder.category_image.setImageResource(resId);
		holder.category_image.setSolidColor(category.getCategoryColor());
		
		if(!sharemode) {
			if (category.getId() == Utils.categoryId) {
				ThemeUtils.SelectedRingColor(holder.category_image_s);
            } else {
				holder.category_image_s.setBackgroundResource(0);
            }
		} else {
			if (category.getId() == SharedDiary.categoryId) {
				ThemeUtils.SelectedRingColor(holder.category_image_s);
            } else {
				holder.category_image_s.setBackgroundResource(0);
            }
		}
		
		// Only the category with id 1 shows the pager_category_no image.
		holder.category_no.setVisibility((category.getId() == 1 ? View.VISIBLE : View.GONE));

		return view;
	}
	
	public void setShareMode(boolean b) {
		sharemode = b;
		notifyDataSetChanged();
	}

	private class CategoryHolder {
		CircleImageView category_image;
		ImageView category_no, category_image_s;
		TextView category_name;
	}
	
}
