/*
 * Supplies the pages of a ViewPager that shows diary photos full screen, one PhotoView per file
 * path, each page with a top and a bottom note text. instantiateItem inflates a page, picks the
 * notes for its position from the notes list, applies the alignment, starts a Glide load with
 * caching off, and records the page's note layout by position. notifyDataSetChanged then walks
 * those recorded layouts and shows or hides them all with a fade, following the static viewNote
 * flag of RDiaryPhotoView, which the hosting activity toggles. Taps on an image go to the hosting
 * activity, so the Activity passed in must be an RDiaryPhotoView.
 */
package com.bridavik.photo;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.popdiary.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class RDiaryPhotoAdapter extends PagerAdapter {
    /**
     * Note layouts of instantiated pages, keyed by page position; instantiateItem adds entries and
     * notifyDataSetChanged reads them.
     */
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Both fade animations are reloaded on each instantiateItem; notifyDataSetChanged uses them
     * only when views holds an entry, which means a page was created and they are already loaded.
     */
    private Animation animFadeIn;
    private Animation animFadeOut;
    private Activity _activity;
    private ArrayList<String> _filePaths;
    private ArrayList<String> _notes;
    private String _textAlign;
    private RequestManager _glide;
    /**
     * Sets the note offset: when true the first page's top note is index 0, when false every index
     * shifts up by one, so index 0 is never read.
     */
    private boolean _isPhoto01;

    // constructor
    public RDiaryPhotoAdapter(Activity activity, RequestManager glide, ArrayList<String> filePaths,
                              ArrayList<String> notes, String textAlign, boolean isPhoto01) {
        this._activity = activity;
        this._glide = glide;
        this._filePaths = filePaths;
        this._notes = notes;
        this._textAlign = textAlign;
        this._isPhoto01 = isPhoto01;
    }

    /**
     * The page count follows the photo list only; the notes list may be shorter, and a missing or
     * empty entry gives an empty note.
     */
    @Override
    public int getCount() {
        return this._filePaths.size();
    }

    /**
     * instantiateItem returns the inflated page view itself as the key object, so an identity
     * check is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) _activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.r_diary_photo_image, container, false);

        PhotoView imgDisplay = itemView.findViewById(R.id.imgDisplay);
        TextView photo_note_top = itemView.findViewById(R.id.photo_note_01);
        TextView photo_note_bottom = itemView.findViewById(R.id.photo_note_02);
        RelativeLayout note_layout = itemView.findViewById(R.id.photo_note_layout);

        // The cast ties this adapter to RDiaryPhotoView hosts; any other Activity would throw
        // ClassCastException on the first tap.
        imgDisplay.setOnClickListener(view -> ((RDiaryPhotoView)_activity).ClickImageView());

        String notes;
        animFadeIn = AnimationUtils.loadAnimation(_activity, R.anim.n_fade_in);
        animFadeOut = AnimationUtils.loadAnimation(_activity, R.anim.n_fade_out);
        // Only page 0 gets a top note. For page p from 1 to 9 the bottom note is notes[p + 1] when
        // _isPhoto01 is true, otherwise notes[p + 2]; for example, _isPhoto01 false and position 2
        // reads index 4.
        switch (position) {
            case 0:
                // Page 0 with _isPhoto01 uses index 0 for the top note and index 1 for the bottom
                // note; without it, indices 1 and 2.
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,0))
                        photo_note_top.setText(_notes.get(0));
                    if (checkIndexNote(_notes,1))
                        notes = _notes.get(1);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,1))
                        photo_note_top.setText(_notes.get(1));
                    if (checkIndexNote(_notes,2))
                        notes = _notes.get(2);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 1:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,2))
                        notes = _notes.get(2);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,3))
                        notes =  _notes.get(3);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 2:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,3))
                        notes = _notes.get(3);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,4))
                        notes =  _notes.get(4);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 3:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,4))
                        notes = _notes.get(4);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,5))
                        notes =  _notes.get(5);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 4:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,5))
                        notes = _notes.get(5);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,6))
                        notes =  _notes.get(6);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 5:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,6))
                        notes = _notes.get(6);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,7))
                        notes =  _notes.get(7);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 6:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,7))
                        notes = _notes.get(7);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,8))
                        notes =  _notes.get(8);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 7:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,8))
                        notes = _notes.get(8);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,9))
                        notes =  _notes.get(9);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 8:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,9))
                        notes = _notes.get(9);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,10))
                        notes =  _notes.get(10);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            case 9:
                if (_isPhoto01) {
                    if (checkIndexNote(_notes,10))
                        notes = _notes.get(10);
                    else
                        notes = "";
                } else {
                    if (checkIndexNote(_notes,11))
                        notes =  _notes.get(11);
                    else
                        notes = "";
                }
                photo_note_bottom.setText(notes);
                break;

            // Positions 10 and beyond have no note index in this switch and get an empty bottom
            // note.
            default:
                photo_note_bottom.setText("");
                break;
        }

        // Both note views share one alignment string.
        SetTextAline(_textAlign, photo_note_top);
        SetTextAline(_textAlign, photo_note_bottom);

        // Memory and disk caching are both off, so each page reads the file again from its path;
        // an unreadable path shows the error drawable.
        _glide.load(_filePaths.get(position))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .error(R.drawable.empty_photo_glide))
                .into(imgDisplay);

        // The page must be attached to the container before it is returned, because the returned
        // key object is the view itself.
        container.addView(itemView);
        // Only the note layout is kept, so notifyDataSetChanged can toggle notes without touching
        // the images; a page recreated at the same position replaces the earlier entry.
        views.put(position, note_layout);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the inflated page root to be a RelativeLayout; object is the page view
        // that instantiateItem returned.
        container.removeView((RelativeLayout) object);
    }

    /**
     * Applies viewNote to every recorded note layout before the normal refresh, so one call shows
     * or hides notes on all live pages, replaying the fade even on layouts already in that state.
     */
    @Override
    public void notifyDataSetChanged() {
        for(int i=0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View cachedView = views.get(key);

            if (RDiaryPhotoView.viewNote) {
                cachedView.setVisibility(View.VISIBLE);
                cachedView.startAnimation(animFadeIn);

            } else {
                cachedView.setVisibility(View.GONE);
                cachedView.startAnimation(animFadeOut);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Maps the alignment name to horizontal gravity: "center" gives CENTER_HORIZONTAL, "right"
     * gives RIGHT, and any other value gives LEFT.
     */
    private void SetTextAline(String tAlign, TextView textNote) {
        int align;
        switch (tAlign) {
            case "center":
                align = Gravity.CENTER_HORIZONTAL;
                break;

            case "right":
                align = Gravity.RIGHT;
                break;

            default:
                align = Gravity.LEFT;
                break;
        }

        textNote.setGravity(align);
    }

    /**
     * True only when index is inside the list and the entry is neither null nor empty, so callers
     * fall back to "" without an IndexOutOfBoundsException; for a list of size 3, index 3 returns
     * false.
     */
    private boolean checkIndexNote(ArrayList<String> L, int index) {
        return index < L.size() && !TextUtils.isEmpty(L.get(index));
    }
}
