/*
 * Pages through a diary's photos full screen, one inflated page per file path, each with the image
 * loaded by Glide and up to two note text views. The notes list is read by fixed indexes that
 * shift by one depending on whether the diary had a first photo path, so it must hold at least ten
 * entries. Each page's note layout is kept in a map keyed by position, so notifyDataSetChanged can
 * show or hide every note at once according to the static RDiaryPhotoView.viewNote flag.
 */
package com.bridavik.popdiary;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class RDiaryPhotoAdapter extends PagerAdapter {

    private String _textAlign;
    private ArrayList<String> _filePaths;
    private ArrayList<String> _notes;
    /**
     * Maps page position to that page's note layout; filled in instantiateItem and walked in
     * notifyDataSetChanged.
     */
    private SparseArray<View> views = new SparseArray<>();
    private Activity _activity;
    /**
     * True when the first photo path was non-empty; it selects which of the two note-index
     * mappings instantiateItem uses.
     */
    private boolean _isPhotoPath01;
    private RequestManager _glide;
    /**
     * Overwritten on every instantiateItem, so it holds the note layout of the page inflated last;
     * the views map keeps the per-page layouts.
     */
    private RelativeLayout photoNoteLayout;
    /**
     * Reloaded on every instantiateItem; notifyDataSetChanged uses the same instances for all
     * pages.
     */
    private Animation animFadeIn;
    private Animation animFadeOut;

    public RDiaryPhotoAdapter(Activity activity, ArrayList<String> filePaths, ArrayList<String> notes, String textAlign, boolean isPhotoPath01, RequestManager glide){
        this._activity = activity;
        this._filePaths = filePaths;
        this._notes = notes;
        this._textAlign = textAlign;
        this._isPhotoPath01 = isPhotoPath01;
        this._glide = glide;
    }

    @Override
    public int getCount() {
        return this._filePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as its key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.r_diary_photo_image, container, false);
        TouchImageView imageView = view.findViewById(R.id.imgDisplay);
        TextView noteText01 = view.findViewById(R.id.photo_note_01);
        TextView noteText02 = view.findViewById(R.id.photo_note_02);
        photoNoteLayout = view.findViewById(R.id.photo_note_layout);
        animFadeIn = AnimationUtils.loadAnimation(_activity, R.anim.n_fade_in);
        animFadeOut = AnimationUtils.loadAnimation(_activity, R.anim.n_fade_out);

        String tmp = "";

        // Page 0 fills both note views; later pages fill only the second. With a first photo path,
        // page k from 1 to 7 reads notes.get(k + 1), so page 3 reads index 4. Without one, page 0
        // shows note 0, or note 1 if note 0 is empty, and page k reads notes.get(k + 2). Positions
        // above 7 match no case.
        switch (position) {
            case 0:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(0))) noteText01.setText(_notes.get(0));
                    if (!TextUtils.isEmpty(_notes.get(1))) tmp = _notes.get(1);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(0))) noteText01.setText(_notes.get(0));
                    else if (!TextUtils.isEmpty(_notes.get(1))) noteText01.setText(_notes.get(1));
                    if (!TextUtils.isEmpty(_notes.get(2))) tmp = _notes.get(2);
                }
                break;
            case 1:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(2))) tmp = _notes.get(2);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(3))) tmp = _notes.get(3);
                }
                break;
            case 2:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(3))) tmp = _notes.get(3);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(4))) tmp = _notes.get(4);
                }
                break;
            case 3:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(4))) tmp = _notes.get(4);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(5))) tmp = _notes.get(5);
                }
                break;
            case 4:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(5))) tmp = _notes.get(5);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(6))) tmp = _notes.get(6);
                }
                break;
            case 5:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(6))) tmp = _notes.get(6);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(7))) tmp = _notes.get(7);
                }
                break;
            case 6:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(7))) tmp = _notes.get(7);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(8))) tmp = _notes.get(8);
                }
                break;
            case 7:
                if (_isPhotoPath01) {
                    if (!TextUtils.isEmpty(_notes.get(8))) tmp = _notes.get(8);
                } else {
                    if (!TextUtils.isEmpty(_notes.get(9))) tmp = _notes.get(9);
                }
                break;
        }

        // tmp stays empty when the chosen note is empty or the position has no case, which leaves
        // the second note view blank.
        noteText02.setText(tmp);

        SetTextAline(_textAlign, noteText01);
        SetTextAline(_textAlign, noteText02);

        // Caching is off in both memory and disk, so every page re-reads its file; a failed load
        // shows the empty_photo_glide drawable instead.
        _glide.load(_filePaths.get(position))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(R.drawable.empty_photo_glide)
                .into(imageView);

        container.addView(view);
        // Stores this page's note layout, not the page root, so the toggle affects only the note
        // area.
        views.put(position, photoNoteLayout);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of r_diary_photo_image must be a RelativeLayout for this cast to succeed.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Visibility is set directly on each stored layout, because the base call keeps existing
        // pages as they are under the default getItemPosition and would not rebind them.
        for(int i=0;i<views.size();i++) {
            int key = views.keyAt(i);
            View v = views.get(key);
            if(RDiaryPhotoView.viewNote) {
                v.setVisibility(View.VISIBLE);
                v.startAnimation(animFadeIn);
            } else {
                v.setVisibility(View.GONE);
                v.startAnimation(animFadeOut);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Maps "center" and "right" to horizontal gravity; any other value falls back to left.
     */
    private void SetTextAline(String align, TextView textView) {
        int aline;
        switch (align) {
            case "center": aline = Gravity.CENTER_HORIZONTAL; break;
            case "right": aline = Gravity.RIGHT; break;
            default: aline = Gravity.LEFT; break;
        }
        textView.setGravity(aline);
    }

    private String getExtension(String filename) {
        return filename.substring(filename.lastIndexOf("."), filename.length());
    }

    private boolean isGif(String filePath){
        if (!TextUtils.isEmpty(filePath)) {
            return this.getExtension(filePath).equalsIgnoreCase(".gif");
        }
        return false;
    }
}
