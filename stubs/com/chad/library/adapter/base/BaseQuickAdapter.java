// Stand-in for BaseRecyclerViewAdapterHelper 2.x: a RecyclerView adapter over a list, with item and child click listeners and an empty view.
package com.chad.library.adapter.base;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseQuickAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected List<T> mData;
    private OnItemClickListener mItemClickListener;
    private OnItemChildClickListener mItemChildClickListener;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    public BaseQuickAdapter(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
    }

    /** The view of one item, built once per holder. */
    protected abstract View createItemView(ViewGroup parent);

    /** Shows item in the holder's view. */
    protected abstract void convert(ViewHolder holder, T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(createItemView(parent));
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** A tap on child, a view inside the item, goes to the child click listener. */
    protected void addChildClick(ViewHolder holder, View child) {
        child.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemChildClickListener.onItemChildClick(this, v, position);
            }
        });
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView == recyclerView) return;
        mRecyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) recyclerView.setAdapter(this);
        // The empty view is drawn over the list while it has no items, so it counts as no item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (mEmptyView == null || !mData.isEmpty()) return;
                mEmptyView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY));
                mEmptyView.layout(0, 0, parent.getWidth(), parent.getHeight());
                mEmptyView.draw(c);
            }
        });
    }

    /** Needs bindToRecyclerView first. */
    public void setEmptyView(int layoutRes) {
        if (mRecyclerView == null) return;
        mEmptyView = LayoutInflater.from(mRecyclerView.getContext()).inflate(layoutRes, mRecyclerView, false);
        mRecyclerView.invalidate();
    }

    public List<T> getData() {
        return mData;
    }

    /** A copy of data is kept, so data may be a part of the current list. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mItemChildClickListener = listener;
    }
}
