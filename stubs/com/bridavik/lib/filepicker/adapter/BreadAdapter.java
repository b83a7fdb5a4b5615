// Stand-in for the file picker library's breadcrumb adapter: the folders of the current path in a row, each one a button.
package com.bridavik.lib.filepicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridavik.lib.filepicker.model.BreadModel;
import com.bridavik.popdiary.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class BreadAdapter extends BaseQuickAdapter<BreadModel> {

    public BreadAdapter(List<BreadModel> data) {
        super(data);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.filepicker_item_bread, parent, false);
    }

    @Override
    protected void convert(ViewHolder holder, BreadModel item) {
        TextView button = holder.itemView.findViewById(R.id.btn_bread);
        button.setText(item.getCurName() + "  \u203A");
        addChildClick(holder, button);
    }
}
