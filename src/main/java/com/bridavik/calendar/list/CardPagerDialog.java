/*
 * Shows a dialog with a card pager opened at the day of the given calendar. onCreate sets the
 * layout and a tap-to-dismiss container, then setCardView wires the CardPagerAdapter, a
 * ShadowTransformer and padding that lets neighbouring cards show at the sides.
 * updateCardPagerItem forwards data changes to the adapter once it exists.
 */
package com.bridavik.calendar.list;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bridavik.calendar.TimeUtils;
import com.bridavik.lib.calendarview.Calendar;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

public class CardPagerDialog extends Dialog {

    private CardPagerAdapter mCardAdapter;
    private ViewPager mCardPager;
    private Context context;
    Calendar calendar;
    private SparseArray<View> mViews = new SparseArray<>();

    public CardPagerDialog(@NonNull Context context, Calendar calendar) {
        super(context, R.style.PopupMenu);
        this.context = context;
        this.calendar = calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_card_dialog);
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutparams.windowAnimations = R.style.DialogAnimationZoomOn;

        // A tap on the container closes the dialog.
        findViewById(R.id.calendar_card_container).setOnClickListener(v -> {
            dismiss();
        });

        mCardPager = findViewById(R.id.calendar_card_pager);

        setCardView();
    }

    private void setCardView() {
        mCardAdapter = new CardPagerAdapter(context, calendar);

        ShadowTransformer shadowTransformer = new ShadowTransformer(mCardPager, mCardAdapter);
        // Side padding of 16% of the screen width on each side leaves room for neighbouring cards
        // to show, and the page margin is half of that.
        int scrWidth = (int) (Utils.SCREEN_WIDTH * 0.16f);
        mCardPager.setPadding(scrWidth, Utils.dp2px(25), scrWidth, Utils.dp2px(25));
        mCardPager.setPageMargin(scrWidth/2);
        mCardPager.setAdapter(mCardAdapter);
        // The adapter also listens for page changes so it tracks the selected position.
        mCardPager.addOnPageChangeListener(mCardAdapter);
        // The adapter is set first so this jump, done without scrolling, can target the calendar's
        // day.
        mCardPager.setCurrentItem(TimeUtils.getPositionForDay(calendar), false);

        mCardPager.setPageTransformer(false, shadowTransformer );
        shadowTransformer.enableScaling(true);
    }

    public void updateCardPagerItem() {
        // The adapter only exists after onCreate, so calls made earlier do nothing.
        if (mCardAdapter != null)
            mCardAdapter.notifyDataSetChanged();
    }
}
