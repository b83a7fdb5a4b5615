/*
 * Shows diary entries as cards in a RecyclerView, with an optional header row at position 0 that
 * lists special days (Sday) whenever the sdays list is non-empty, shifting every diary index by
 * one. Each card shows its first six photos as a collage in a PuzzleView, loaded from the local
 * photo directory with Glide or downloaded from Google Drive first. The PuzzleView tag holds the
 * photo list of the current bind, and every async load checks it so results for a recycled row are
 * dropped. Background and text-style flags are cached, then refreshed by listBgChanged and
 * listStyleChanged, which rebind every row. Card and photo taps go to the POPdiary activity, so
 * the context must be a POPdiary or the casts throw ClassCastException.
 */
package com.bridavik.calendar.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.puzzle.PuzzleLayout;
import com.bridavik.lib.puzzle.PuzzlePiece;
import com.bridavik.lib.puzzle.PuzzleView;
import com.bridavik.photo.PhotoFullScreenActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.puzzle.PuzzleUtils;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses two view types; a header row exists only while sdays is non-empty.
 */
public class CardItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Returned by getItemViewType only for position 0 when there is a header; every other position
     * uses TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;

    private final Context context;
    /**
     * Held by reference and replaced by swapData or setItems; the click handler passes this same
     * list to the activity.
     */
    private ArrayList<Diary> items;
    /**
     * Set once in the constructor; its size alone decides whether the header exists and whether
     * positions are shifted by one.
     */
    private ArrayList<Sday> sdays;
    /**
     * Read from Utils when the adapter is built; changed later only by listBgChanged and
     * listStyleChanged.
     */
    private boolean isShowBg, isShowStyle;

    public CardItemAdapter(Context context, ArrayList<Diary> items, ArrayList<Sday> sdays){
        this.context = context;
        this.items = items;
        this.sdays = sdays;
        this.isShowBg = Utils.isShowBg("calendar");
        this.isShowStyle = Utils.isShowStyle("calendar");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Must match the values from getItemViewType; any other type reaches the exception below.
        if (viewType == TYPE_HEADER) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.calendar_list_sday, null);
            return new HeaderViewHolder(view);

        } else if (viewType == TYPE_ITEM) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.calendar_card_item, null);
            return new ItemViewHolder(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The header is rebuilt from sdays on every bind, not only when the holder is created.
            setCalendarSday(headerHolder.header);

        } else if(holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Removes the header offset: with sdays non-empty, adapter position 3 reads items
            // index 2.
            int _pos = isSday() ? position-1 : position;
            Diary item = items.get(_pos);
            // The same HTML feeds both the photo list and the note text below.
            String html = HtmlUtils.getDiaryHtml(item);

            ArrayList<String> photoArray = HtmlUtils.itemPhotoArray(html);

            // Clearing the tag makes any pending download or Glide load from an earlier bind fail
            // its tag check and skip adding a piece.
            if (photoArray.isEmpty()) {
                itemHolder.cardView.setVisibility(View.GONE);
                itemHolder.puzzleView.setTag(R.id.puzzleView, null);
            } else {
                itemHolder.cardView.setVisibility(View.VISIBLE);
                // Only the first six photos enter the collage; the rest are counted in countView.
                ArrayList<String> photos = new ArrayList<>();
                for (int i = 0; i < Math.min(photoArray.size(), 6); i++)
                    photos.add(photoArray.get(i));

                // The theme is random on each bind, so a row's collage layout can change when it
                // is rebound.
                int theme = randomTheme(photos.size());
                PuzzleLayout puzzleLayout = PuzzleUtils.getPuzzleLayout(PuzzleUtils.getTheme(photos.size(), theme), photos.size(), theme);

                PuzzleView puzzleView = itemHolder.puzzleView;
                // Every piece interaction is turned off; the view only displays pieces, with lines
                // drawn between them.
                puzzleView.setPuzzleLayout(puzzleLayout);
                puzzleView.setCanSwap(false);
                puzzleView.setCanDrag(false);
                puzzleView.setCanZoom(false);
                puzzleView.setCanMoveLine(false);
                puzzleView.setNeedDrawLine(true);

                // The line color matches the card background when backgrounds are on, so gaps
                // between pieces blend into the card.
                int bgColor = isShowBg ? Utils.getBgColorRes(context, item) : R.color.dialog_background;
                puzzleView.setLineColor(ContextCompat.getColor(context, bgColor));
                puzzleView.setLineSize(Utils.dp2px(2));

                // The tag is this new list object; loadPhoto and the async callbacks compare by
                // identity, so a rebind before they run makes them return.
                puzzleView.setTag(R.id.puzzleView, photos);
                // Posting runs the load later on the UI thread, after this bind has returned.
                puzzleView.post(() -> loadPhoto(puzzleView, photos));

                puzzleView.setOnPieceSelectedListener((puzzlePiece, position1) -> {
                    List<PuzzlePiece> puzzlePieces = puzzleView.getPuzzlePieces();
                    if (!puzzlePieces.isEmpty()) {
                        ArrayList<String> imageArray = new ArrayList<>();
                        for (int i = 0; i < puzzlePieces.size(); i++) {
                            PuzzlePiece piece = puzzlePieces.get(i);
                            if (piece != null)
                                imageArray.add(piece.getImageUrl());
                        }
                        // The full photoArray is sent, including photos past the sixth, with the
                        // tapped piece's position; 9000 is the request code.
                        Intent intent = new Intent(context, PhotoFullScreenActivity.class);
                        intent.putExtra("position", position1);
                        intent.putStringArrayListExtra("photoArray", photoArray);
                        intent.putExtra("title", itemHolder.title.getText().toString().trim());
                        Utils.callActivityForResult((POPdiary) context, intent, 9000, R.anim.n_fade_in);
                    }
                });

                // For example, 9 photos show six pieces and the label "+3".
                if (photoArray.size() > 6) {
                    itemHolder.countView.setVisibility(View.VISIBLE);
                    itemHolder.countView.setText("+" + (photoArray.size()-6));
                } else {
                    itemHolder.countView.setVisibility(View.GONE);
                }
            }

            itemHolder.time.setText(DateUtils.timeFormat(item.getTime()));
            // isShowStyle picks styled spans for title and note; otherwise plain strings are used.
            itemHolder.title.setText(isShowStyle ? HtmlUtils.getTitleSpan(context, item.getTitle()) : HtmlUtils.getTitleStr(context, item.getTitle()));
            itemHolder.note.setText(isShowStyle ? HtmlUtils.getSpanFromHtml(context, html) : HtmlUtils.getStringFromHtml(context, html));

            // Category and weather icons are resolved from drawable names at runtime;
            // getIdentifier yields 0 when no drawable has that name.
            Category cate = Utils.db.getDiaryCategory(item.getID());
            int cateImageRes = context.getResources().getIdentifier(cate.getCategoryImage(), "drawable", context.getPackageName());
            itemHolder.category.setImageResource(cateImageRes);
            itemHolder.category.setSolidColor(cate.getCategoryColor());

            int weatherImageRes = context.getResources().getIdentifier(item.getWeather(), "drawable", context.getPackageName());
            itemHolder.weather.setImageResource(weatherImageRes);

            String star = item.getStar();
            // Star "1" shows a yellow star, "2" a red star; any other value hides it.
            switch (star) {
                case "1":
                    itemHolder.star.setVisibility(View.VISIBLE);
                    itemHolder.star.setBackgroundResource(R.drawable.ic_star_yellow_m);
                    break;
                case "2":
                    itemHolder.star.setVisibility(View.VISIBLE);
                    itemHolder.star.setBackgroundResource(R.drawable.ic_star_red_m);
                    break;
                default:
                    itemHolder.star.setVisibility(View.GONE);
                    break;
            }

            // Resource 0 removes the background when list backgrounds are off.
            itemHolder.container.setBackgroundResource(isShowBg ? Utils.getBgColorRes(context, item) : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only when sdays is non-empty, is the header.
        if(isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, 5 diaries and 2 sdays give 6 rows: one header plus five cards.
        return items.size() + (isSday() ? 1 : 0);
    }

    /**
     * Returns null for the header; other positions are shifted back by the header offset before
     * indexing items.
     */
    public Diary getItem(int position)
    {
        if(!isPositionHeader(position))
        {
            position = position - (isSday() ? 1 : 0);
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        // The header gets id -1; diary rows use their database id.
        if(!isPositionHeader(position))
        {
            Diary item = getItem(position);
            return item.getID();
        }
        return -1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0 && sdays.size() > 0;
    }

    private boolean isSday() {
        return sdays.size() > 0;
    }

    /**
     * Replaces the list and rebinds all rows; setItems alone does not notify the RecyclerView.
     */
    public void swapData(ArrayList<Diary> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    public void listBgChanged() {
        // Backgrounds are on when the "listBackground" preference contains "calendar"; rows rebind
        // only if the flag actually changed.
        boolean showBg = Utils.pref.getString("listBackground", "").contains("calendar") ;
        if(this.isShowBg != showBg) {
            this.isShowBg = showBg;
            notifyDataSetChanged();
        }
    }

    public void listStyleChanged() {
        // Same rule for the "listTextStyle" preference and the styled-text flag.
        boolean showStyle = Utils.pref.getString("listTextStyle", "").contains("calendar");
        if(this.isShowStyle != showStyle) {
            this.isShowStyle = showStyle;
            notifyDataSetChanged();
        }
    }

    /**
     * Callers must notify the adapter themselves after this.
     */
    public void setItems(ArrayList<Diary> items) {
        this.items = items;
    }

    private void setCalendarSday(LinearLayout linearLayout) {

        // The header holder is reused, so old rows are removed first; otherwise each bind would
        // append a second copy.
        if(linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }

        if(sdays.size() > 0) {

            int viewLine = context.getResources().getDimensionPixelSize(R.dimen.dimen_0_5);
            int margin16 = context.getResources().getDimensionPixelSize(R.dimen.dimen_16);

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_20));
            linearLayout.setPadding(0, margin16, 0, 0);

            // One row per Sday in list order, followed by a thin divider whose height comes from
            // dimen_0_5.
            for(Sday sday : sdays) {
                linearLayout.addView(setSdayItem(sday));

            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewLine);
            View lineView = new View(context);
            lineView.setLayoutParams(params);
            lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.divider));
            linearLayout.addView(lineView);
        }
    }

    /**
     * Colors the text and shrinks the appended calc to 80% size; for text "abc" and calc "12", the
     * string is "abc 12", colored over 0 to 4 (including the space) and shrunk over 4 to 6. An
     * empty calc colors the whole text.
     */
    private SpannableString noteSpannableText(String text, String calc, int color) {

        SpannableString string;
        if(!TextUtils.isEmpty(calc)) {

            String _str = text + " " + calc;
            string = new SpannableString(_str);
            int start = _str.indexOf(text);
            int end = _str.indexOf(calc);
            string.setSpan(new ForegroundColorSpan(color), start, end, 0);
            string.setSpan(new RelativeSizeSpan(0.80f), end, string.length(), 0);

        } else {
            string = new SpannableString(text);
            string.setSpan(new ForegroundColorSpan(color), 0, string.length(), 0);
        }

        return string;
    }

    /**
     * Builds one header row: a square icon sized by dimen_16, resolved from the Sday's icon name,
     * then its name in 13sp text padded by dimen_10 on the left.
     */
    private LinearLayout setSdayItem(Sday sday) {

        int viewLine = context.getResources().getDimensionPixelSize(R.dimen.dimen_0_5);
        int textMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_10);
        int imageMargin = context.getResources().getDimensionPixelSize(R.dimen.dimen_12);
        int margin16 = context.getResources().getDimensionPixelSize(R.dimen.dimen_16);
        int screenWidth = Utils.SCREEN_WIDTH;
        int textMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.dimen_120);
        int imageSize = margin16;

        LinearLayout sdayItem = new LinearLayout(context);
        sdayItem.setOrientation(LinearLayout.VERTICAL);

        LinearLayout imageText = new LinearLayout(context);
        imageText.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        ImageView imgView = new ImageView(context);
        params.gravity = Gravity.CENTER_VERTICAL;
        imgView.setLayoutParams(params);
        imgView.setImageResource(context.getResources().getIdentifier(sday.getSdayIcon(), "drawable", context.getPackageName()));

        imageText.addView(imgView);

        TextView textView = new TextView(context);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(textParams);
        textView.setText(sday.getSdayName());
        textView.setTypeface(Utils.appTypeface);
        textView.setTextColor(ContextCompat.getColor(context, R.color.decoPrimary));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setPadding(textMargin, 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        imageText.addView(textView);
        sdayItem.addView(imageText);

        sdayItem.setGravity(Gravity.CENTER_VERTICAL);
        // The bottom padding spaces the rows apart; the header's top padding from setCalendarSday
        // gives the same gap above the first row.
        sdayItem.setPadding(margin16, 0, margin16, margin16);
        sdayItem.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_20));
        sdayItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return sdayItem;
    }

    private void loadPhoto(PuzzleView puzzleView, ArrayList<String> photos) {

        // Returns if the holder was rebound or cleared between post and run.
        if (puzzleView.getTag(R.id.puzzleView) != photos)
            return;

        for(int i=0; i<photos.size(); i++) {

            String _path = photos.get(i);
            // Both branches drop the first five characters; video paths also swap ".mp4" for
            // ".jpg", so "〔vid〕abc.mp4" loads "abc.jpg".
            String imageName = photos.get(i).startsWith("〔vid〕") ? _path.substring(5).replace(".mp4", ".jpg") : _path.substring(5);

            File file = new File(PathUtils.DIRECTORY_PHOTO + imageName);

            // A local file loads at once; otherwise it is downloaded first and loaded only after
            // the download finishes.
            if (file.exists()) {
                setImageGlide(puzzleView, imageName, i);
            } else {
                // Copies the loop index into a final local so the anonymous download task can use
                // it.
                int position = i;
                new GoogleDriveUtils.GDriveDownload(context, imageName) {

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The piece is added only if the download succeeded, the activity is
                        // still valid and the view still shows these photos when it finishes.
                        if (result && Utils.isValidActivity(con) && puzzleView.getTag(R.id.puzzleView) == photos)
                            setImageGlide(puzzleView, imageName, position);
                    }
                }.execute();
            }
        }
    }

    private void setImageGlide(PuzzleView puzzleView, final String imageName, final int position) {

        // Captures the tag at request time; the callback adds the bitmap only if the view still
        // carries that same tag.
        final Object tag = puzzleView.getTag(R.id.puzzleView);

        // Memory and disk caches are both skipped, so every bind decodes the file again.
        Glide.with(context)
                .asBitmap()
                .load(PathUtils.DIRECTORY_PHOTO + imageName)
                .apply(new RequestOptions().error(R.drawable.rectangle_grey))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (puzzleView.getTag(R.id.puzzleView) == tag)
                            puzzleView.addPieceIndex(position, -1, bitmap, imageName);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * (int)(Math.random()*10)+1 is 1 to 10, so % 2 gives 0 or 1 with equal odds; size 4 yields 1
     * or 2, 5 yields 0 or 11, 6 yields 5 or 6, 7 yields 0 or 7, 9 yields 1 or 2, and 2, 3 and 8
     * yield 0 or 1. Any other size, such as 1, yields 0.
     */
    private int randomTheme(int size) {

        switch (size) {
            case 4:
                return (((int)(Math.random() * 10)+1) % 2) + 1;
            case 5:
                return (((int)(Math.random() * 10)+1) % 2) == 0 ? 0 : 11;
            case 6:
                return (((int)(Math.random() * 10)+1) % 2) + 5;
            case 7:
                return (((int)(Math.random() * 10)+1) % 2) == 0 ? 0 : 7;
            case 9:
                return (((int)(Math.random() * 10)+1) % 2) + 1;
            case 2:
            case 3:
            case 8:
                return (((int)(Math.random() * 10)+1) % 2);
        }
        return 0;
    }

    /**
     * Holds the LinearLayout that setCalendarSday fills on each bind.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout header;

        private HeaderViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.calendar_list_sday);
        }
    }

    /**
     * Looks up the card views once and sizes the card, collage and note for the screen width.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        CardView cardView;
        PuzzleView puzzleView;
        TextView countView;
        CircleImageView category;
        ImageView weather, video, star;
        TextView title, note, time;

        private ItemViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.popup_container);
            cardView = view.findViewById(R.id.popup_cardView);
            puzzleView = view.findViewById(R.id.puzzleView);
            countView = view.findViewById(R.id.popup_photo_count);
            category = view.findViewById(R.id.popup_category);
            weather = view.findViewById(R.id.popup_weather);
            title = view.findViewById(R.id.popup_title);
            note = view.findViewById(R.id.popup_note);
            time = view.findViewById(R.id.popup_time);
            star = view.findViewById(R.id.popup_star);

            // For example, with SCREEN_WIDTH 1080 and dp2px(16) returning 48: _b is 172, width is
            // 1080 - 344 - 96 = 640 and height is 480, a 4:3 card.
            int _b = (int)(Utils.SCREEN_WIDTH * 0.16f); //좌우 얼마나 비워줄건가
            int dp16 = Utils.dp2px(16);
            int width = Utils.SCREEN_WIDTH - _b*2 - (dp16*2);
            int height = width*3/4;

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(width, height);
            cardParams.setMargins(0, 0 , 0, Utils.dp2px(8));
            cardView.setLayoutParams(cardParams);

            // The PuzzleView gets the same fixed size as the card, so pieces are laid out in that
            // area.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            puzzleView.setLayoutParams(lp);

            LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            noteParams.setMargins(Utils.dp2px(2), 0, 0, Utils.dp2px(8));
            note.setLayoutParams(noteParams);

            // The clicked adapter position minus the header offset is the index into items; items
            // is read at click time, so it reflects the latest swapData.
            itemView.setOnClickListener(v -> {
                int _position = getAbsoluteAdapterPosition();
                _position = _position - (isSday() ? 1 : 0);
                ((POPdiary)context).calendarCardListItemClick(_position, items);
            });
        }
    }
}
