// Stand-in for the file picker library's storage adapter: one row per storage volume, the current one in bold.
package com.bridavik.lib.filepicker.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class SelectSdcardAdapter extends BaseQuickAdapter<String> {

    private final String mSelectedName;

    public SelectSdcardAdapter(List<String> names, String selectedName) {
        super(names);
        mSelectedName = selectedName;
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(15);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    protected void convert(ViewHolder holder, String name) {
        TextView row = (TextView) holder.itemView;
        row.setText(name);
        row.setTypeface(name.equals(mSelectedName) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
