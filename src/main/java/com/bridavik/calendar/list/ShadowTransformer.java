package com.bridavik.calendar.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

/**
 * Brings the card in the middle of the pager forward while the pages scroll: it goes from half to
 * full opacity and, with scaling on, grows by a tenth. Its neighbour takes the opposite share.
 */
public class ShadowTransformer implements ViewPager.PageTransformer, ViewPager.OnPageChangeListener {

    private static final float MIN_ALPHA = 0.5f;
    private static final float SCALE_GAIN = 0.1f;

    private final CardPagerAdapter mAdapter;
    private boolean mScaling;

    public ShadowTransformer(ViewPager viewPager, CardPagerAdapter adapter) {
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        mScaling = enable;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The cards are styled in onPageScrolled, where the adapter gives the two in view.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        focus(mAdapter.getCardViewAt(position), 1f - positionOffset);
        focus(mAdapter.getCardViewAt(position + 1), positionOffset);
    }

    private void focus(CardView card, float share) {
        if (card == null) return;
        card.setAlpha(MIN_ALPHA + (1f - MIN_ALPHA) * share);
        float scale = mScaling ? 1f + SCALE_GAIN * share : 1f;
        card.setScaleX(scale);
        card.setScaleY(scale);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
