/*
 * Loads device videos from MediaStore through a CursorLoader and shows them in a RecyclerView grid
 * backed by a MediaAdapter, switching to an empty view when there are no rows. The MediaOptions
 * object passed to setMediaOptions is kept as given, so the sort code and column count the host
 * later sets on it are read here at load time. The adapter reports selection changes and
 * over-limit taps, which are forwarded to the host through Callbacks, and the host reads the
 * chosen URIs with getSelection. requestMedia(false) on start reuses loader 0, and
 * requestMedia(true) rebuilds it with the current order.
 */
package com.bridavik.video.mediapicker.home;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.lib.louvre.home.GalleryFragment;
import com.bridavik.popdiary.R;
import com.bridavik.video.mediapicker.utils.MediaOptions;
import com.bridavik.video.mediapicker.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        MediaAdapter.Callbacks{
    private static final String LOADER_EXTRA_URI = "loader_extra_uri";
    private static final String LOADER_EXTRA_PROJECT = "loader_extra_project";

    private Context mContext;
    private LinearLayout mEmptyView;

    /**
     * Created once in the constructor and kept with the retained instance, so the loaded data and
     * the selection outlive the view.
     */
    private final MediaAdapter mAdapter;
    private Callbacks mCallbacks;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private GridSpacingItemDecoration mItemDecoration;
    private MediaOptions mMediaOptions;

    public MediaPickerFragment(){
        mAdapter = new MediaAdapter();
        mAdapter.setCallbacks(this);
        // Keeps this fragment object across configuration changes, so the adapter and its
        // selection are not recreated.
        setRetainInstance(true);
    }

    /**
     * Must be called before onStart, because getOrder and onLoadFinished read these options.
     */
    public void setMediaOptions(MediaOptions mediaOptions){
        mMediaOptions = mediaOptions;
        mAdapter.setMediaOptions(mediaOptions);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must both implement Callbacks and be a FragmentActivity; either failure throws
        // at attach time.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new IllegalArgumentException(context.getClass().getSimpleName()
                    + " must implement " + GalleryFragment.Callbacks.class.getName());
        }

        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(context.getClass().getSimpleName()
                    + " must inherit from " + FragmentActivity.class.getName());
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videopicker_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        mRecyclerView = view.findViewById(R.id.video_grid);

        mEmptyView = view.findViewById(R.id.video_empty);

        // Add layout manager
        mLayoutManager = new GridLayoutManager(getContext(), 2);
        // The span starts at 2 and is replaced by the options' column count when a load finishes.
        mAdapter.setLayoutManager(mLayoutManager);

        // add item decoration for spacing
        mItemDecoration = new GridSpacingItemDecoration(2,
                getResources().getDimensionPixelSize(R.dimen.dimen_3), false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setHasFixedSize(true);

        // Shows the empty view until the adapter holds rows.
        updateEmptyState();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // onCreateLoader uses this context; it is set before onStart runs the first load.
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        requestMedia(false);
    }

    private void setItemDecoration(int nNumColumns) {
        // The old decoration is removed first; otherwise each change would stack another spacing
        // pass on top of the earlier ones.
        mLayoutManager.setSpanCount(nNumColumns);
        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        mItemDecoration = new GridSpacingItemDecoration(nNumColumns, getSpacing(nNumColumns), false);
        mRecyclerView.addItemDecoration(mItemDecoration);
    }

    /**
     * More columns get narrower spacing: 3 uses dimen_2_4, 4 uses dimen_2, and any other count,
     * such as 2, uses dimen_3.
     */
    private int getSpacing(int nNumColumns) {
        if (nNumColumns == 3) {
            return getResources().getDimensionPixelSize(R.dimen.dimen_2_4);
        } else if (nNumColumns == 4) {
            return getResources().getDimensionPixelSize(R.dimen.dimen_2);
        } else {
            return getResources().getDimensionPixelSize(R.dimen.dimen_3);
        }
    }

    private void updateEmptyState() {
        // INVISIBLE keeps the hidden view's space in the layout, unlike GONE.
        mRecyclerView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The arguments come from requestMedia. The order is read at this point, so a restart
        // picks up a changed sort code.
        Uri uri = Uri.parse(args.getString(LOADER_EXTRA_URI));
        String[] project = args.getStringArray(LOADER_EXTRA_PROJECT);

        String order = getOrder();

        return new CursorLoader(mContext, uri, project, null, null, order);
    }

    /**
     * initLoader reuses an existing loader 0 and its last cursor, so returning to the screen does
     * not requery; restartLoader discards that loader and queries again.
     */
    public void requestMedia(final boolean restart) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] project = MediaUtils.PROJECT_VIDEO;

        Bundle args = new Bundle();
        args.putStringArray(LOADER_EXTRA_PROJECT, project);
        args.putString(LOADER_EXTRA_URI, uri.toString());

        if (restart) {
            getLoaderManager().restartLoader(0, args, this);
        } else {
            getLoaderManager().initLoader(0, args, this);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The column count is applied on every load, which is how a sort change made together with
        // a column change also updates the grid.
        setItemDecoration(mMediaOptions.getNumColumns());
        mAdapter.swapData(cursor);
        updateEmptyState();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onSelectionUpdated(int count) {
        mCallbacks.onSelectionUpdated(count);
    }

    @Override
    public void onWillExceedMaxSelection() {
        mCallbacks.onWillExceedMaxSelection();
    }

    public List<Uri> getSelection() {
        // Returns a copy, so callers can keep or cast the list without affecting the adapter's
        // state.
        return new ArrayList<>(mAdapter.getSelection());
    }

    public void setSelection(List<Uri> selection) {
        mAdapter.setSelection(selection);
    }

    public void addSelection(Uri uri) {
        mAdapter.addSelection(uri);
    }

    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    public String getOrder(){
        String order;
        // Unknown codes fall back to newest added first; code 4, for example, gives DATE_MODIFIED
        // ascending.
        switch (mMediaOptions.getOrder()){
            case 1:
            default:{
                order = MediaStore.Video.Media.DATE_ADDED + " DESC";
                break;
            }
            case 2:{
                order = MediaStore.Video.Media.DATE_ADDED + " ASC";
                break;
            }
            case 3:{
                order = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                break;
            }
            case 4:{
                order = MediaStore.Video.Media.DATE_MODIFIED + " ASC";
            }
        }
        return order;
    }

    /**
     * Re-lays out the grid for the options' column count without a new query.
     */
    public void setNumColumns(){
        setItemDecoration(mMediaOptions.getNumColumns());
        mAdapter.notifyColumnsChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    /**
     * Implemented by the host activity, and onAttach enforces it.
     */
    public interface Callbacks {
        void onSelectionUpdated(int count);

        void onWillExceedMaxSelection();
    }
}
