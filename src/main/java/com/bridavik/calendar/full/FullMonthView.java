/*
 * Renders each day cell of a month grid on top of MonthView, which supplies the paints, cell size
 * and delegate used here. In compact mode a cell shows its day number, an optional lunar or
 * solar-term label or sday mark, and up to five colored dots for its schemes, centered near the
 * bottom. In full-screen mode the cell instead stacks holiday, sday and scheme bars downward from
 * below the day number. Those bars share one running vertical cursor, so later entries are dropped
 * when the cell runs out of room. Preferences read through Utils.pref switch individual pieces on
 * or off at draw time.
 */
package com.bridavik.calendar.full;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.calendarview.Calendar;
import com.bridavik.lib.calendarview.MonthView;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Sday;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FullMonthView extends MonthView {

    /**
     * 格子边框画笔
     */
    private Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes converted once in the constructor from dp or sp units, then reused by every draw
     * call instead of being converted per cell.
     */
    private int dp1, dp2, dp5, dp3, dp2_4, dp1_2, dp1_5, dp7, dp20, sp6, sp10, sp12, sp21;
    /**
     * Radius of the compact-mode scheme dots, 3dp in pixels.
     */
    private float mCircle;

    public FullMonthView(Context context) {
        super(context);

        // Thin stroked outline in the divider color; onDrawText draws it around every cell to form
        // the grid lines.
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(Utils.dp2px(0.5f));
        mRectPaint.setColor(ContextCompat.getColor(context, R.color.divider));

        dp1 = Utils.dp2px(1);
        dp2 = Utils.dp2px(2);
        dp5 = Utils.dp2px(5);
        dp3 = Utils.dp2px(3);
        dp2_4 = Utils.dp2px(2.4f);
        dp1_2 = Utils.dp2px(1.2f);
        dp1_5 = Utils.dp2px(1.5f);
        dp7 = Utils.dp2px(7);
        dp20 = Utils.dp2px(20);
        sp6 = Utils.sp2px(6);
        sp10 = Utils.sp2px(11);
        sp12 = Utils.sp2px(12);
        sp21 = Utils.sp2px(21);

        mCircle = Utils.dp2px(3f);
    }

    /**
     * Fills the selected cell with mSelectedPaint, then draws mSelectedLinePaint over a rectangle
     * inset by dp1 on each side, so that line stays inside the cell rather than on the shared grid
     * edge.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedPaint);
        canvas.drawRect(x + dp1, y + dp1, x + mItemWidth - dp1, y + mItemHeight - dp1, mSelectedLinePaint);
        return true;
    }

    /**
     * Works in two modes chosen by mDelegate.isFullScreenCalendar(). Full-screen mode draws text
     * bars top to bottom using the cursor top. Compact mode ignores top and draws dots along a
     * fixed row 14dp above the cell bottom.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // The first bar starts sp12 below the day-number baseline, which onDrawText places at y +
        // dp7 + mTextHeight.
        int top = y + dp7 + mTextHeight + sp12;
        boolean isFullScreenCalendar = mDelegate.isFullScreenCalendar();

        if (isFullScreenCalendar) {
            String holiday = calendar.getHoliday();
            if (Utils.pref.getBoolean("HOLIDAY", false)
                    && !TextUtils.isEmpty(holiday)) {
                // One holiday string can carry several names separated by colons, and each name
                // gets its own bar.
                String[] stockHolidays = calendar.getHoliday().split(":");
                for (String holidayText : stockHolidays) {
                    // A bar needs mCategoryBarHeight plus an sp6 gap; once top passes this limit
                    // the next bar would overflow the cell bottom, so the rest are skipped.
                    // Holidays, sdays and schemes share top, so holidays claim space first and
                    // schemes are the first to be cut.
                    if (top > y + mItemHeight - mCategoryBarHeight - sp6) {
                        break;
                    }

                    canvas.save();
                    canvas.clipRect(x + dp1_2, y, x + mItemWidth - dp1_2, y + mItemHeight);
                    // The layout is as wide as the whole canvas, so text never wraps; the clipRect
                    // above cuts it at the cell edge instead. The translate centers the text line
                    // vertically within the bar.
                    StaticLayout layout = new StaticLayout(holidayText, mHolidayPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                    canvas.translate(x + dp2_4, top + (mCategoryBarHeight - mSchemeTextHeight) / 2f);
                    layout.draw(canvas);
                    canvas.restore();

                    top += mCategoryBarHeight + sp6;
                }
            }

            ArrayList<Sday> sdayList = calendar.getSdays();
            // Sday names use the same bar height, stride and clipping as holidays, only with
            // mSdayPaint; this preference defaults to on.
            if (Utils.pref.getBoolean("calendarSday", true) && !sdayList.isEmpty()) {
                for (Sday sday : sdayList) {
                    if (top > y + mItemHeight - mCategoryBarHeight - sp6) {
                        break;
                    }

                    String sdayText = sday.getSdayName();

                    canvas.save();
                    canvas.clipRect(x + dp1_2, y, x + mItemWidth - dp1_2, y + mItemHeight);
                    StaticLayout layout = new StaticLayout(sdayText, mSdayPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                    canvas.translate(x + dp2_4, top + (mCategoryBarHeight - mSchemeTextHeight) / 2f);
                    layout.draw(canvas);
                    canvas.restore();

                    top += mCategoryBarHeight + sp6;
                }
            }
        }

        List<Calendar.Scheme> schemes = calendar.getSchemes();
        if (schemes == null || schemes.size() == 0) {
            return;
        }

        // i is the 1-based position of the current scheme and is only advanced in compact mode.
        int i = 1;
        for (Calendar.Scheme scheme : schemes) {
            mSchemePaint.setColor(scheme.getShcemeColor());
            if (!isFullScreenCalendar) {
                if (i > 5) {
                    //最多绘制五个小圆点,
                    break;
                } else {
                    // Dots are spaced one step of 2 × (mCircle + dp1_5) apart and centered on the
                    // cell. With r = 3dp and dp1_5 = 1.5dp a step is 9dp, so two dots sit at
                    // ±4.5dp, three at 0 and ±9dp, and four at ±4.5dp and ±13.5dp, ignoring pixel
                    // rounding.
                    int size = schemes.size();
                    if (size == 1) {
                        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                    } else if (size == 2) {
                        if (i == 1) {
                            canvas.drawCircle(x + mItemWidth / 2 - dp1_5 - mCircle, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 2) {
                            canvas.drawCircle(x + mItemWidth / 2 + dp1_5 + mCircle, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        }
                    } else if (size == 3) {
                        if (i == 1) {
                            canvas.drawCircle(x + mItemWidth / 2 - dp1_5 * 2 - mCircle * 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 2) {
                            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else {
                            canvas.drawCircle(x + mItemWidth / 2 + dp1_5 * 2 + mCircle * 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        }
                    } else if (size == 4) {
                        if (i == 1) {
                            canvas.drawCircle(x + mItemWidth / 2 - dp1_5 * 3 - mCircle * 3, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 2) {
                            canvas.drawCircle(x + mItemWidth / 2 - dp1_5 - mCircle, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 3) {
                            canvas.drawCircle(x + mItemWidth / 2 + dp1_5 + mCircle, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else {
                            canvas.drawCircle(x + mItemWidth / 2 + dp1_5 * 3 + mCircle * 3, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        }
                    } else {
                        if (i == 1) {
                            // Five or more schemes all use this five-slot layout at 0, ±2 and ±4
                            // half-steps; the i > 5 check above stops drawing after the fifth dot.
                            canvas.drawCircle(x + mItemWidth / 2 - dp1_5 * 4 - mCircle * 4, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 2) {
                            canvas.drawCircle(x + mItemWidth / 2 - dp1_5 * 2 - mCircle * 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 3) {
                            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else if (i == 4) {
                            canvas.drawCircle(x + mItemWidth / 2 + dp1_5 * 2 + mCircle * 2, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        } else {
                            canvas.drawCircle(x + mItemWidth / 2 + dp1_5 * 4 + mCircle * 4, y + mItemHeight - dp7 * 2, mCircle, mSchemePaint);
                        }
                    }
                }
                // The continue keeps compact mode away from all the bar drawing below.
                i++;
                continue;
            }

            if (top > y + mItemHeight - mCategoryBarHeight - sp6) {
                //格子内已无空间
                break;
            }

            if (Utils.pref.getBoolean("calendarEmotion", false)
                    && !Utils.isDisableEmotion
                    && !TextUtils.isEmpty(scheme.getOther())) {
                // The other field holds two drawable resource names joined by a colon, looked up
                // by name in this package. A missing name resolves to id 0, and getDrawable then
                // throws NotFoundException; that exception is caught, so the scheme still gets its
                // bar.
                String[] emotions = scheme.getOther().split(":");
                try {
                    Context context = getContext();
                    int em1 = context.getResources().getIdentifier(emotions[0], "drawable", context.getPackageName());
                    int em2 = context.getResources().getIdentifier(emotions[1], "drawable", context.getPackageName());

                    Drawable drawable1 = ContextCompat.getDrawable(getContext(), em1);
                    Drawable drawable2 = ContextCompat.getDrawable(getContext(), em2);
                    // Both images share one 20dp square inset 5dp from the cell's bottom-right
                    // corner; drawable1 is drawn last, so it sits on top of drawable2.
                    Rect rect = new Rect(x + mItemWidth - dp5 - dp20, y + mItemHeight - dp5 - dp20, x + mItemWidth - dp5, y + mItemHeight - dp5);
                    drawable2.setBounds(rect);
                    drawable1.setBounds(rect);
                    drawable2.draw(canvas);
                    drawable1.draw(canvas);

                } catch (Resources.NotFoundException nfe) {
                    //do nothing
                }
            }

            //背景
            if (Utils.pref.getInt("calendarItemBgType", 4) > 1 && scheme.getOtherColor() != 0) {

                // Optional colored background: a rounded rectangle with radius dp3, inset dp2 from
                // the cell sides and extended dp1_5 above and below the bar. The preference
                // default of 4 passes the > 1 check, and an other color of 0 means no background.
                RectF rectF = new RectF(x + dp2, top - dp1_5, x + mItemWidth - dp2, top + mCategoryBarHeight + dp1_5);
                mOtherPaint.setColor(scheme.getOtherColor());
                canvas.drawRoundRect(rectF, dp3, dp3, mOtherPaint);
            }

            // Narrow dp2_4-wide stripe in the scheme's color marks the bar's left edge; the text
            // below starts dp5 to its right.
            canvas.drawRect(x + dp3, top, x + dp3 + dp2_4, top + mCategoryBarHeight, mSchemePaint);

            if (Utils.pref.getBoolean("calendarTextStyle", false)) {
                SpannableStringBuilder builder = HtmlUtils.getTitleSpan(getContext(), scheme.getScheme());

                // A title equal to the diary_04 string is shown as a dash line instead of that
                // text. The styled branch keeps the spans from HtmlUtils.getTitleSpan, while the
                // plain branch uses getTitleStr; both are clipped dp3 inside the cell sides.
                if (getContext().getString(R.string.diary_04).equals(builder.toString())) {
                    builder =  new SpannableStringBuilder("―――");
                }

                canvas.save();
                canvas.clipRect(x + dp3, y, x + mItemWidth - dp3, y + mItemHeight);
                StaticLayout layout = new StaticLayout(builder, mSchemeTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                canvas.translate(x + dp3 + dp5, top + (mCategoryBarHeight - mSchemeTextHeight) / 2f);
                layout.draw(canvas);
                canvas.restore();

            } else {
                String t = scheme.getScheme();
                t = HtmlUtils.getTitleStr(getContext(), t);
                if (getContext().getString(R.string.diary_04).equals(t.toString())) {
                    t = "―――";
                }
                canvas.save();
                canvas.clipRect(x + dp3, y, x + mItemWidth - dp3, y + mItemHeight);
                StaticLayout layout = new StaticLayout(t, mSchemeTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                canvas.translate(x + dp3 + dp5, top + (mCategoryBarHeight - mSchemeTextHeight) / 2f);
                layout.draw(canvas);
                canvas.restore();
            }

            // Advances the shared cursor by one bar plus its gap. For example, if
            // mCategoryBarHeight were 14px and sp6 were 6px, the next scheme would start 20px
            // lower.
            top += mCategoryBarHeight + sp6;
        }
    }

    /**
     * Draws the fixed parts of a cell: the grid border, the day number, the today marker and at
     * most one item in the top-right corner.
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mRectPaint);

        // cx is the left edge of the day number and cy its text baseline; onDrawScheme places its
        // first bar relative to the same baseline.
        int cx = x + dp5;
        int cy = y + dp7 + mTextHeight;

        boolean isInRange = isInRange(calendar);
        boolean isFullScreenCalendar = mDelegate.isFullScreenCalendar();
        if (calendar.isCurrentDay()) {
            // Today's circle is centered on the middle of a two-digit number width, half a text
            // height above the baseline, with radius sp10.
            canvas.drawCircle(cx + mTextWidth / 2f, cy - mTextHeight / 2, sp10, mCurDayPaint);
        }

        if (Utils.pref.getBoolean("HOLIDAY", false)
                && !TextUtils.isEmpty(calendar.getHoliday())) {
            // Single-digit days shift right by a quarter of mTextWidth so the one digit sits near
            // the center of the two-digit width. Today always uses mCurDayTextPaint; other days
            // get the current variant only when they are both in the current month and in range,
            // else the other variant. A holiday (preference on) or week value 0 picks red, 6 picks
            // blue, and anything else the normal month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), calendar.getDay() < 10 ? cx + mTextWidth / 4f : cx, cy, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange ?
                    mCurrentRedPaint : mOtherRedPaint);
        } else if (calendar.getWeek() == 0) {
            canvas.drawText(String.valueOf(calendar.getDay()), calendar.getDay() < 10 ? cx + mTextWidth / 4f : cx, cy, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange ?
                    mCurrentRedPaint : mOtherRedPaint);

        } else if (calendar.getWeek() == 6) {
            canvas.drawText(String.valueOf(calendar.getDay()), calendar.getDay() < 10 ? cx + mTextWidth / 4f : cx, cy, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange ?
                    mCurrentBluePaint : mOtherBluePaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), calendar.getDay() < 10 ? cx + mTextWidth / 4f : cx, cy, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() && isInRange ?
                    mCurMonthTextPaint : mOtherMonthTextPaint);
        }

        // isDrawLunar records that the top-right corner is already used. This way at most one of
        // the sday mark, the lunar label or the scheme icon is drawn there, in that priority.
        boolean isDrawLunar = false;
        if (!isFullScreenCalendar
                && Utils.pref.getBoolean("calendarSday", true)
                && !calendar.getSdays().isEmpty()) {

            // The sday mark appears only in compact mode, where sday bars are not drawn. It fills
            // an sp21 square inset dp1_2 from the top-right corner.
            Rect rect = new Rect(x + mItemWidth - dp1_2 - sp21, y + dp1_2, x + mItemWidth - dp1_2, y + dp1_2 + sp21);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_sday_mark);
            drawable.setBounds(rect);
            drawable.draw(canvas);
            isDrawLunar = true;

        }
        if (Utils.pref.getBoolean("LUNAR", false) && !isDrawLunar) {

            // A solar term takes precedence, and plain lunar text is shown only on cells whose
            // week value is 0. Both are drawn at the right edge less dp3, on the day-number
            // baseline.
            if (!TextUtils.isEmpty(calendar.getSolarTerm())) {
                isDrawLunar = true;
                // Unlike the day number, the current-day lunar paint requires isInRange, while the
                // current-month lunar paint does not.
                Paint paint = calendar.isCurrentDay() && isInRange ? mCurDayLunarTextPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint;
                canvas.drawText(calendar.getSolarTerm(), x + mItemWidth - dp3, cy, paint);

            } else if (calendar.getWeek() == 0 && !TextUtils.isEmpty(calendar.getLunar())) {
                isDrawLunar = true;
                Paint paint = calendar.isCurrentDay() && isInRange ? mCurDayLunarTextPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint;
                canvas.drawText(calendar.getLunar(), x + mItemWidth - dp3, cy, paint);
            }
        }

        if (isFullScreenCalendar
                && calendar.hasScheme()
                && !isDrawLunar) {

            // In full-screen mode the calendar's scheme string names a drawable, which is decoded
            // and scaled into the same sp21 corner square as the sday mark. Any failure resolving
            // or decoding it is swallowed, so the cell just has no icon.
            try {
                int icon = getResources().getIdentifier(calendar.getScheme(), "drawable", getContext().getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
                canvas.drawBitmap(bitmap, null, new Rect(x + mItemWidth - dp1_2 - sp21, y + dp1_2, x + mItemWidth - dp1_2, y + dp1_2 + sp21), null);

            } catch (Exception e) {
                //ignore
            }
        }
    }
}
