// Stand-in for the Louvre library's gallery fragment: the device's photo albums, then an album's photos in a grid to choose from.
package com.bridavik.lib.louvre.home;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends Fragment {

    public interface Callbacks {
        /** type 1: the photos of bucketId are shown (0: all photos). */
        void onBucketClick(long bucketId, int type);

        void onSelectionUpdated(int count);

        void onMaxSelectionReached();

        void onWillExceedMaxSelection();
    }

    private static final int VIEW_BUCKETS = 0;
    private static final int VIEW_MEDIA = 1;

    public int bucketColumns = 3;
    public int mediaColumns = 4;
    /** 1: album names A-Z, 2: Z-A. */
    private int mBucketOrderBy = 1;
    /** 1: newest added first, 2: oldest added first, 3: newest modified first, 4: oldest modified first. */
    private int mMediaOrderBy = 1;
    private int mMaxSelection = 10;
    private String[] mMediaTypeFilter;
    private ArrayList<Uri> mSelection = new ArrayList<>();
    private int mViewType = VIEW_BUCKETS;

    private final List<Bucket> mBuckets = new ArrayList<>();
    private final List<Uri> mMedia = new ArrayList<>();
    private final GridAdapter mAdapter = new GridAdapter();
    private GridLayoutManager mLayoutManager;
    private Callbacks mCallbacks;

    private static class Bucket {
        long id;
        String name;
        Uri cover;
        int count;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        mLayoutManager = new GridLayoutManager(inflater.getContext(), columns());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    public void setMaxSelection(int maxSelection) {
        mMaxSelection = maxSelection;
    }

    public void setSelection(List<Uri> selection) {
        mSelection = new ArrayList<>(selection);
        mAdapter.notifyDataSetChanged();
    }

    public List<Uri> getSelection() {
        return mSelection;
    }

    /** A photo chosen elsewhere; refused when the selection is full. */
    public void addSelection(Uri uri) {
        if (uri == null || mSelection.contains(uri)) return;
        if (mSelection.size() >= mMaxSelection) {
            if (mCallbacks != null) mCallbacks.onWillExceedMaxSelection();
            return;
        }
        mSelection.add(uri);
        mAdapter.notifyDataSetChanged();
        if (mCallbacks != null) mCallbacks.onSelectionUpdated(mSelection.size());
    }

    /** MIME types such as "image/jpeg"; only photos of these types are listed. */
    public void setMediaTypeFilter(String[] mediaTypes) {
        mMediaTypeFilter = mediaTypes;
    }

    public void initOrderBy(int bucketOrderBy, int mediaOrderBy) {
        mBucketOrderBy = bucketOrderBy;
        mMediaOrderBy = mediaOrderBy;
    }

    public void initColumns(int bucketColumns, int mediaColumns) {
        this.bucketColumns = bucketColumns;
        this.mediaColumns = mediaColumns;
    }

    public void bucketOrderBy(int orderBy) {
        mBucketOrderBy = orderBy;
        if (mViewType == VIEW_BUCKETS) loadBuckets();
    }

    public void mediaOrderBy(long bucketId, int orderBy) {
        mMediaOrderBy = orderBy;
        if (mViewType == VIEW_MEDIA) onBucketClick(bucketId);
    }

    public void bucketColumns(int columns) {
        bucketColumns = columns;
        if (mLayoutManager != null) mLayoutManager.setSpanCount(columns());
    }

    public void mediaColumns(int columns) {
        mediaColumns = columns;
        if (mLayoutManager != null) mLayoutManager.setSpanCount(columns());
    }

    public int getViewType() {
        return mViewType;
    }

    private int columns() {
        return Math.max(1, mViewType == VIEW_MEDIA ? mediaColumns : bucketColumns);
    }

    private Cursor query(String selection, List<String> args, String order) {
        StringBuilder where = new StringBuilder(selection);
        List<String> whereArgs = new ArrayList<>(args);
        if (mMediaTypeFilter != null && mMediaTypeFilter.length > 0) {
            if (where.length() > 0) where.append(" AND ");
            where.append(MediaStore.Images.Media.MIME_TYPE).append(" IN (");
            for (int i = 0; i < mMediaTypeFilter.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                whereArgs.add(mMediaTypeFilter[i]);
            }
            where.append(")");
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try {
            return requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, where.length() > 0 ? where.toString() : null,
                    whereArgs.toArray(new String[0]), order);
        } catch (SecurityException e) {
            // Without the permission to read photos the lists stay empty.
            return null;
        }
    }

    private static Uri uriOf(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
    }

    /** Shows the albums, each with its newest photo and its count. */
    public void loadBuckets() {
        mBuckets.clear();
        Map<Long, Bucket> buckets = new LinkedHashMap<>();
        try (Cursor cursor = query("", new ArrayList<>(), MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                Bucket bucket = buckets.get(cursor.getLong(1));
                if (bucket == null) {
                    bucket = new Bucket();
                    bucket.id = cursor.getLong(1);
                    bucket.name = cursor.getString(2) == null ? "" : cursor.getString(2);
                    bucket.cover = uriOf(cursor);
                    buckets.put(bucket.id, bucket);
                }
                bucket.count++;
            }
        }
        mBuckets.addAll(buckets.values());
        Collections.sort(mBuckets, (a, b) -> mBucketOrderBy == 2
                ? b.name.compareToIgnoreCase(a.name) : a.name.compareToIgnoreCase(b.name));
        show(VIEW_BUCKETS);
    }

    /** Shows the photos of the album bucketId, or all photos for 0. */
    public void onBucketClick(long bucketId) {
        mMedia.clear();
        List<String> args = new ArrayList<>();
        String selection = "";
        if (bucketId != 0) {
            selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            args.add(String.valueOf(bucketId));
        }
        String column = mMediaOrderBy >= 3 ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Images.Media.DATE_ADDED;
        String order = column + (mMediaOrderBy % 2 == 1 ? " DESC" : " ASC");
        try (Cursor cursor = query(selection, args, order)) {
            while (cursor != null && cursor.moveToNext()) {
                mMedia.add(uriOf(cursor));
            }
        }
        show(VIEW_MEDIA);
        if (mCallbacks != null) mCallbacks.onBucketClick(bucketId, VIEW_MEDIA);
    }

    /** From the photos back to the albums: true when it went back. */
    public boolean onBackPressed() {
        if (mViewType == VIEW_MEDIA) {
            loadBuckets();
            return true;
        }
        return false;
    }

    private void show(int viewType) {
        mViewType = viewType;
        if (mLayoutManager != null) mLayoutManager.setSpanCount(columns());
        mAdapter.notifyDataSetChanged();
    }

    private void onMediaClick(Uri uri) {
        if (mSelection.contains(uri)) {
            mSelection.remove(uri);
        } else if (mSelection.size() >= mMaxSelection) {
            if (mCallbacks != null) mCallbacks.onMaxSelectionReached();
            return;
        } else {
            mSelection.add(uri);
        }
        mAdapter.notifyDataSetChanged();
        if (mCallbacks != null) mCallbacks.onSelectionUpdated(mSelection.size());
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            FrameLayout cell = new FrameLayout(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // square cells
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            int gap = Math.round(density);
            cell.setPadding(gap, gap, gap, gap);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x99000000);
            int pad = Math.round(4 * density);
            label.setPadding(pad, pad / 2, pad, pad / 2);
            cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView label = (TextView) cell.getChildAt(1);
            if (mViewType == VIEW_MEDIA) {
                Uri uri = mMedia.get(position);
                Glide.with(image).load(uri).centerCrop().into(image);
                int index = mSelection.indexOf(uri);
                // A chosen photo shows its place in the selection and is dimmed.
                label.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
                label.setText(String.valueOf(index + 1));
                image.setColorFilter(index >= 0 ? 0x66000000 : Color.TRANSPARENT);
                cell.setOnClickListener(v -> onMediaClick(uri));
            } else {
                Bucket bucket = mBuckets.get(position);
                Glide.with(image).load(bucket.cover).centerCrop().into(image);
                image.clearColorFilter();
                label.setVisibility(View.VISIBLE);
                label.setText(bucket.name + " (" + bucket.count + ")");
                cell.setOnClickListener(v -> onBucketClick(bucket.id));
            }
        }

        @Override
        public int getItemCount() {
            return mViewType == VIEW_MEDIA ? mMedia.size() : mBuckets.size();
        }
    }
}
