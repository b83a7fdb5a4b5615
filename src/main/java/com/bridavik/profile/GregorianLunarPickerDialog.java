/*
 * Runs a modal picker that lets the user choose a date in Gregorian or lunar form and hands the
 * result back to the caller. The views, including the GregorianLunarCalendar wheel, are bound in
 * onCreate, so initCalendar must run only after the dialog is created or shown. initCalendar seeds
 * the wheel and header text from a caller date. Clicks and the wheel's change callbacks then keep
 * the header text, colors and leap marker in step with the wheel's date and mode. After dismissal
 * the caller reads isDone and may call SetPickerData to copy the chosen date into its own
 * TextViews.
 */
package com.bridavik.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GregorianLunarPickerDialog extends Dialog implements View.OnClickListener,
        GregorianLunarCalendar.OnDateChangedListener {

    /**
     * Set true only by the confirm button, while initCalendar and the cancel button reset it, so
     * after dismissal it tells a confirmed choice from a cancelled one.
     */
    private boolean isDone = false;
    private Context mContext;

    private GregorianLunarCalendar mGLCView;
    private TextView primaryDate;
    private TextView secondaryDate;
    private TextView leap;
    private TextView toggleLunar;

    private SimpleDateFormat df_calMMM;
    private SimpleDateFormat df_calM;

    /**
     * Resolved once here; primary text and the date handed back in SetPickerData use lunarColor
     * for lunar dates and gregorianColor for Gregorian ones.
     */
    private int lunarColor;
    private int gregorianColor;


    public GregorianLunarPickerDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;

        // Records the current locale's language in a static Utils field, so it reflects the
        // configuration at the time the dialog is built.
        Utils.language = context.getResources().getConfiguration().locale.getLanguage();

        df_calMMM = new SimpleDateFormat( "MMM", Locale.US );
        df_calM = new SimpleDateFormat( "M", Locale.US );

        this.lunarColor = ContextCompat.getColor( context, R.color.lunar_color );
        this.gregorianColor = ContextCompat.getColor( context, R.color.c_blue );
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.glc_picker_dialog );

        mGLCView = findViewById( R.id.glc_picker );
        // The dialog listens to the wheel itself, so onDateChanged refreshes the header on every
        // scroll.
        mGLCView.setOnDateChangedListener( this );

        // 날짜 텍스트 필드
        primaryDate = findViewById( R.id.glc_primary_date );
        secondaryDate = findViewById( R.id.glc_secondary_date );
        leap = findViewById( R.id.glc_leap );

        // 음력/양력 토글 버튼
        toggleLunar = findViewById( R.id.glc_toggle_lunar );
        toggleLunar.setOnClickListener( this );

        // 오늘 표시 버튼
        TextView today = findViewById( R.id.glc_today );
        today.setOnClickListener( this );

        // 확인 버튼
        TextView positive = findViewById( R.id.positive );
        positive.setText( mContext.getString(R.string.dialog_03) );
        positive.setOnClickListener( this );

        // 취소 버튼
        TextView negative = findViewById( R.id.negative );
        negative.setText( mContext.getString(R.string.dialog_01) );
        negative.setOnClickListener( this );

    }


    /**
     * 캘린더 세팅하기
     * @param mode 팝업 열린 시점의 타입 (0:양력, 1:음력)
     * @param leapMode 팝업 열린 시점의 음력 윤월 값
     * @param year 년
     * @param month 월
     * @param day 일
     */
    public void initCalendar( int mode, int leapMode, int year, int month, int day ) {

        // Clears any earlier confirmation when the dialog is reused for a new date.
        isDone = false;
        ChineseCalendar today;

        // A mode other than 0 or 1 leaves the wheel and text untouched; only the typeface below is
        // applied.
        switch( mode ) {

            // 양력 표시 시
            case 0:
                // The Gregorian month arrives 1-based and is passed as month - 1, while the lunar
                // branch passes the 1-based month, negated for a leap month.
                today = new ChineseCalendar( false, year, month - 1, day );

                mGLCView.init( today, true, false );
                toggleText( false );
                setGregorianDateString( today );
                dateItemVisivility( false, 0 );
                break;

            // 음력 표시 시
            case 1:

                // 2012, 2017년의 윤월 값을 다시 정리한다.
                if( year == 2012 ) {

                    // This shift is the inverse of the remapping in setLunarLeapDateString. For
                    // 2012, month 3 with leapMode 1 becomes plain month 4, and plain month 4
                    // becomes -4. On reading back, 4 turns into -3 and -4 into 4, so the caller's
                    // values round-trip. 2017 does the same with months 5 and 6.
                    if( month == 3 && leapMode == 1 ) {
                        leapMode = 0;
                        month = 4;
                    } else if( month == 4 && leapMode == 0 ) {
                        leapMode = 1;
                    }

                } else if( year == 2017 ) {

                    if( month == 5 && leapMode == 1 ) {
                        leapMode = 0;
                        month = 6;
                    } else if( month == 6 && leapMode == 0 ) {
                        leapMode = 1;
                    }
                }

                int lunarMonth;
                if ( leapMode == 1 ) {
                    // A negative month marks a leap month, e.g. month 6 with leapMode 1 gives -6.
                    lunarMonth = -month;
                } else {
                    lunarMonth = month;
                }

                today = new ChineseCalendar( true, year, lunarMonth, day );

                mGLCView.init( today, false, false );

                toggleText( true );
                // setLunarLeapDateString fills both text fields and returns 1 for a leap month,
                // which decides whether the leap marker is shown.
                dateItemVisivility( true, setLunarLeapDateString( today ) );
                break;
        }
        // Applied after init so the wheel uses the app-wide typeface in either mode.
        mGLCView.setTypeface( Utils.appTypeface );
    }


    @Override
    public void onClick( View v ) {

        switch ( v.getId() ) {

            case R.id.positive:
                // isDone is set before dismiss so anything reading it after dismissal sees the
                // confirmed state.
                isDone = true;
                dismiss();
                break;

            case R.id.negative:
                isDone = false;
                dismiss();
                break;

            case R.id.glc_toggle_lunar:

                // The button's selected flag acts as the mode switch: flipping it picks the
                // branch, and toggleText then sets the same state along with the matching colors.
                v.setSelected( !v.isSelected() );
                Calendar calendar;
                if ( v.isSelected() ) {

                    toggleText( true );
                    // The header is rebuilt from the wheel's current date before the wheel is
                    // switched, so it shows the date the wheel held, now in the other form.
                    calendar = mGLCView.getCalendarData().getCalendar();
                    dateItemVisivility( true, setLunarLeapDateString( calendar ) );

                    // 음력으로 뷰를 갱신
                    toLunarMode();

                } else {

                    toggleText( false );
                    calendar = mGLCView.getCalendarData().getCalendar();
                    setGregorianDateString( calendar );
                    dateItemVisivility( false, 0 );
                    // 양력으로 뷰를 갱신
                    toGregorianMode();
                }
                break;

            case R.id.glc_today:

                // Jumps to the current date without changing the mode the wheel is showing.
                boolean isVisibleGregorian = mGLCView.getIsGregorian();
                ChineseCalendar today = new ChineseCalendar( Calendar.getInstance() );
                mGLCView.init( today, isVisibleGregorian, true );

                if ( isVisibleGregorian ) {
                    setGregorianDateString( today );
                    leapVisibility( false, 0 );
                } else {
                    // The secondary line's visibility is not touched here; it keeps the state set
                    // when lunar mode was entered.
                    leapVisibility( true, setLunarLeapDateString( today ) );
                }
                break;

        }
    } // OnClick


    @Override
    public void onDateChanged(GregorianLunarCalendar.CalendarData calendarData) {
        Calendar calendar = calendarData.getCalendar();

        // Only the leap marker changes here, because a scroll never changes the mode and the
        // secondary line stays as the last mode switch left it.
        if (mGLCView.getIsGregorian()) {
            setGregorianDateString(calendar);// 양력을 표시
            leapVisibility(false, 0);
        } else {
            leapVisibility(true, setLunarLeapDateString(calendar));// 음력을 표시
        }
    }

    // 그레고리안 모드로 전환
    private void toGregorianMode() {
        mGLCView.toGregorianMode();
    } // private void toGregorianMode

    // 음력 모드로 전환
    private void toLunarMode() {
        mGLCView.toLunarMode();
    }

    // 음력/양력 표시 전환 텍스트 뷰
    private void toggleText(boolean isLunar) {
        // Keeps the toggle's selected state equal to isLunar, so the next click flips from the
        // mode set here.
        toggleLunar.setSelected( isLunar );
        if( isLunar ) {
            toggleLunar.setBackgroundResource( R.drawable.circle_lunar );
            toggleLunar.setTextColor( ContextCompat.getColor( mContext, R.color.white_black ) );
            primaryDate.setTextColor( lunarColor );
        } else {
            toggleLunar.setBackgroundResource( R.drawable.ring_icon_grey );
            toggleLunar.setTextColor( ContextCompat.getColor( mContext, R.color.grey_07 ) );
            primaryDate.setTextColor( gregorianColor );
        }
    }


    // 음력/양력 모드에 따른 날짜 항목 표시
    private void dateItemVisivility(boolean isLunar, int leapValue) {
        // In lunar mode any nonzero leapValue shows the leap marker; the Gregorian branch hides
        // both the secondary line and the marker.
        if(isLunar) {
            if(leapValue == 0) {
                leap.setVisibility(View.GONE);
            } else {
                leap.setVisibility(View.VISIBLE);
            }
            primaryDate.setTextColor(lunarColor);
            secondaryDate.setVisibility(View.VISIBLE);
        } else {
            primaryDate.setTextColor(gregorianColor);
            secondaryDate.setVisibility(View.GONE);
            leap.setVisibility(View.GONE);
        }
    }

    // 음력 모드에서 윤월 표시 여부
    private void leapVisibility(boolean isLunar, int leapValue) {
        // Unlike dateItemVisivility, only a value of exactly 1 shows the marker, which is what
        // setLunarLeapDateString returns for a leap month.
        if(isLunar && leapValue == 1) {
            leap.setVisibility(View.VISIBLE);
        } else {
            leap.setVisibility(View.GONE);
        }
    }

    private void setGregorianDateString( Calendar calendar ) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a stored 2 is displayed as month 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        primaryDate.setText(setDateStr(year, month, date));

    }

    /**
     * Writes the lunar date into primaryDate and the Gregorian date, wrapped in the calendar_30
     * format string, into secondaryDate. It returns 1 when the displayed lunar month is a leap
     * month and 0 otherwise.
     */
    private int setLunarLeapDateString( Calendar calendar ) {

        int year = calendar.get( Calendar.YEAR );
        int month = calendar.get( Calendar.MONTH ) + 1;
        int date = calendar.get( Calendar.DAY_OF_MONTH );

        // ChineseCalendar의 음력 연/월/일 필드
        int or_lunarYear = calendar.get( 801 );
        int or_lunarMonth = calendar.get( 802 ); // 윤월의 경우 음수 형태로 표시함
        int or_lunarDate = calendar.get( 803 );

        // 2012, 2017년의 해당 월 값에 대해 보정 처리를 함.
        if( or_lunarYear == 2012 ) {

            // This matches the remapping in SetPickerData and inverts initCalendar's shift. In
            // 2012, -4 is shown as plain month 4 and 4 as leap month 3 (-3). In 2017, -6 becomes 6
            // and 6 becomes -5.
            if( or_lunarMonth == -4 ) {
                or_lunarMonth = 4;
            } else if( or_lunarMonth == 4 ) {
                or_lunarMonth = -3;
            }

        } else if( or_lunarYear == 2017 ) {

            if ( or_lunarMonth == -6 ) {
                or_lunarMonth = 6;
            } else if ( or_lunarMonth == 6 ) {
                or_lunarMonth = -5;
            }

        }

        int result;
        // The sign of the remapped month decides the result: a positive month gives 0, and zero or
        // negative gives 1.
        if ( or_lunarMonth > 0 ) {
            result = 0;
        } else {
            result = 1;
        }

        // Math.abs drops the leap sign, so a leap month shows as its plain number and the leap
        // marker carries the distinction.
        primaryDate.setText( setDateStr(or_lunarYear, Math.abs( or_lunarMonth ), or_lunarDate) );

        // YEAR, MONTH and DAY_OF_MONTH serve as the Gregorian date here, the same fields
        // setGregorianDateString shows in Gregorian mode.
        String thisDateStr = String.format( Locale.US, mContext.getString( R.string.calendar_30 ) , setDateStr(year, month, date) );
        secondaryDate.setText( thisDateStr );

        return result;
    }

    private String setDateStr(int year, int month, int date) {
        // Both header fields go through DateUtils.format with the same flags, so the primary and
        // secondary dates share one display format.
        return DateUtils.format(String.valueOf(year), String.valueOf(month), String.valueOf(date), true, false);
    }

    /**
     * Builds the plain slash-separated string handed back to the caller. With year 2024, month 3
     * and date 5, Korean or Japanese gives "2024 / 3 / 5", ddMMMyy or ddMMyy gives "5 / 3 / 2024",
     * and any unlisted format gives "3 / 5 / 2024".
     */
    private String sDateFormat(int year, int month, int date) {

        String formatDate;

        if( Utils.isKoJaLanguage() ) {
            formatDate = year + " / " + month + " / " + date;
        } else {

            switch ( Utils.dateFormat ) {

                case "ddMMMyy":
                case "ddMMyy":
                    formatDate = date + " / " + month + " / " + year;
                    break;

                case "yyMMdd":
                    formatDate = year + " / " + month + " / " + date;
                    break;

                default:
                    formatDate = month + " / " + date + " / " + year;
                    break;

            };

        }
        return formatDate;
    }

    public void SetPickerData( TextView lunarDate, TextView gregoryDate ,TextView getPickerDate ){
        // Reads the wheel's date and mode as they stand at call time, so the result follows
        // whatever the wheel currently holds.
        Calendar calendar = mGLCView.getCalendarData().getCalendar();
        boolean isVisibleGregorian = mGLCView.getIsGregorian();
        int result;

        // In Gregorian mode both extra caller views are hidden, and only getPickerDate shows the
        // date.
        if ( isVisibleGregorian ) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DAY_OF_MONTH);

            getPickerDate.setTextColor( gregorianColor );
            getPickerDate.setText(sDateFormat(year, month, date));
            lunarDate.setVisibility( View.GONE );
            gregoryDate.setVisibility( View.GONE );
        } else {
            // ChineseCalendar의 음력 연/월/일 필드
            int or_lunarYear = calendar.get(801);
            int or_lunarMonth = calendar.get(802); // 윤월의 경우 음수 형태로 표시함
            int or_lunarDate = calendar.get(803);

            // 2012, 2017년의 해당 월 값에 대해 보정 처리를 함.
            if( or_lunarYear == 2012 ) {

                // Uses the same 2012 and 2017 remapping as setLunarLeapDateString, so the returned
                // date matches what the header displayed.
                if( or_lunarMonth == -4 ) {
                    or_lunarMonth = 4;
                } else if( or_lunarMonth == 4 ) {
                    or_lunarMonth = -3;
                }

            } else if( or_lunarYear == 2017 ) {

                if ( or_lunarMonth == -6 ) {
                    or_lunarMonth = 6;
                } else if ( or_lunarMonth == 6 ) {
                    or_lunarMonth = -5;
                }

            }

            // result is assigned only in this branch, with 1 for a leap month and 0 otherwise.
            if ( or_lunarMonth > 0 ) {
                result = 0;
            } else {
                result = 1;
            }

            getPickerDate.setTextColor( lunarColor );
            getPickerDate.setText(sDateFormat(or_lunarYear, Math.abs( or_lunarMonth ), or_lunarDate));
            lunarDate.setVisibility( View.VISIBLE );
            // lunarDate is always shown for a lunar pick, but gregoryDate is shown only for a leap
            // month; for example, a 2012 month 4 read back as -3 makes it visible.
            gregoryDate.setVisibility( result != 0 ? View.VISIBLE : View.GONE );
        }
    }

    /**
     * Meaningful after dismissal: true only if the confirm button closed the dialog since the last
     * initCalendar.
     */
    public boolean isDone() { return isDone; }
}
