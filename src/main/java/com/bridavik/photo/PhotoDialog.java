package com.bridavik.photo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DateUtils;

/**
 * Full-screen grid of one month's diary photos, four to a row, with month arrows. A tap on a photo
 * reaches PhotoDiaryActivity.photoDiaryPosition() through the adapter's single mode, and the
 * slideshow then reads the shown month back through getYear() and getMonth() (1-based).
 */
public class PhotoDialog extends Dialog {

    private Context c;
    private int year, month;
    private RecyclerView grid;
    private TextView current;
    private View empty;

    public PhotoDialog(Context context, int year, int month) {
        super(context, R.style.MaterialTranslucent);
        this.c = context;
        this.year = year;
        this.month = month;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo);

        current = findViewById(R.id.photodialog_month);
        empty = findViewById(R.id.photodialog_empty);
        grid = findViewById(R.id.photodialog_grid);
        grid.setLayoutManager(new GridLayoutManager(c, 4));

        findViewById(R.id.photodialog_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.photodialog_previous).setOnClickListener(v -> {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setPhotoGrid();
        });
        findViewById(R.id.photodialog_next).setOnClickListener(v -> {
            if (month >= 12) {
                month = 1;
                year++;
            } else {
                month++;
            }
            setPhotoGrid();
        });

        setPhotoGrid();
    }

    private void setPhotoGrid() {
        current.setText(DateUtils.format(year, month));
        // spanCount 0 is the adapter's single (photo diary) mode: quarter-width cells whose tap
        // goes to the photo diary.
        PhotoRecyclerAdapter adapter = new PhotoRecyclerAdapter(c, Glide.with(c), year, month, 0, 0);
        grid.setAdapter(adapter);
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
