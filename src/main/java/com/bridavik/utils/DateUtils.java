/*
 * Formats dates and times for display according to the app's language and date-order settings. The
 * core format(Calendar, String, Locale) fills one EnumMap with the text of each placeholder for
 * the calendar's instant, then replaces each %name% token in the pattern. The other methods read
 * Utils.language and Utils.dateFormat to pick a pattern and locale: "ko" and "ja" get their own
 * locales and numeric or native-suffix patterns, and any other language uses Locale.US with a
 * pattern chosen by dateFormat. Inputs are mostly year, month and day strings with a 1-based
 * month, and times pass through timeFormat, which follows Utils.is24hour.
 */
package com.bridavik.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
    /**
     * Each constant is matched in a pattern as its name wrapped in percent signs, e.g. %MMM%;
     * because a token carries both delimiters, %y% never matches inside %yy%.
     */
    enum Placeholder {
       yy,				// 2018
       y,				// 18
       MMM,			// September
       MM,			// Sep
       M,				// S
       mm,				// 09
       m,				// 9
       DDD,			// Saturday
       DD,			// Sat
       D,				// S
       dd,				// 05
       d,				// 5
       dy,				// 70 (day of year)
       dw,				// 1 (Sun), 2 (Mon), 3 (Tue)
       wm,				// 1 (first week of Month)
       wy,				// 20 (20th week of year)
       hh,
       h,
       kk,
       k,
       ii,
       i,
       AA,
       A,
       aa,
       a,
       Aa,
    };

    public static String format(Calendar cal, String pattern) {
        return DateUtils.format(cal, pattern, false);
    }

    /**
     * With isEnglish false, the first available formatter locale whose language code matches the
     * device's is used, whatever its country; if none matches, English is kept.
     */
    public static String format(Calendar cal, String pattern, boolean isEnglish) {
        Locale locale = Locale.ENGLISH;
        if (!isEnglish) {
            String lang = Locale.getDefault().getLanguage();
            for (Locale availableLocale: SimpleDateFormat.getAvailableLocales()) {
                if (availableLocale.getLanguage().equals(lang)) {
                    locale = availableLocale;
                    break;
                }
            }
        }
        return DateUtils.format(cal, pattern, locale);
    }


    public static String format(Calendar cal, String pattern, Locale locale) {
        Map<Placeholder, String> format = new EnumMap<Placeholder, String>(Placeholder.class);
        Date date = new Date(cal.getTimeInMillis());
        // One formatter is reused for every field by swapping its pattern, and it takes cal's time
        // zone so the fields it prints agree with those read straight from cal.
        SimpleDateFormat sdf = new SimpleDateFormat("", locale);
        sdf.setTimeZone(cal.getTimeZone());
        Calendar c = sdf.getCalendar();
        // These week settings feed the "W" and "w" fields below: weeks start on Sunday and a
        // one-day first week still counts, so if 1 January is a Saturday it is week 1 and 2
        // January starts week 2.
        c.setMinimalDaysInFirstWeek(1);
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        format.put(Placeholder.yy, Integer.toString(cal.get(Calendar.YEAR)));
        // The short year drops the first two characters, so 2018 gives 18; a year under 10 would
        // make substring throw.
        format.put(Placeholder.y, format.get(Placeholder.yy).substring(2));
        sdf.applyLocalizedPattern("MMMM");
        format.put(Placeholder.MMM, sdf.format(date));
        sdf.applyLocalizedPattern("MMM");
        format.put(Placeholder.MM, sdf.format(date));
        // M and D are only the first character of the short month and short weekday, D
        // upper-cased, so Sat gives S.
        format.put(Placeholder.M, format.get(Placeholder.MM).substring(0, 1));
        sdf.applyLocalizedPattern("MM");
        format.put(Placeholder.mm, sdf.format(date));
        sdf.applyLocalizedPattern("M");
        format.put(Placeholder.m, sdf.format(date));
        sdf.applyLocalizedPattern("EEEE");
        format.put(Placeholder.DDD, sdf.format(date));
        sdf.applyLocalizedPattern("EEE");
        format.put(Placeholder.DD, sdf.format(date));
        format.put(Placeholder.D, format.get(Placeholder.DD).substring(0, 1).toUpperCase());
        sdf.applyLocalizedPattern("dd");
        format.put(Placeholder.dd, sdf.format(date));
        sdf.applyLocalizedPattern("d");
        format.put(Placeholder.d, sdf.format(date));
        sdf.applyLocalizedPattern("D");
        format.put(Placeholder.dy, sdf.format(date));
        // Read from cal with Calendar numbering, from Sunday 1 through Saturday 7.
        format.put(Placeholder.dw, Integer.toString(cal.get(Calendar.DAY_OF_WEEK)));
        sdf.applyLocalizedPattern("W");
        format.put(Placeholder.wm, sdf.format(date));
        sdf.applyLocalizedPattern("w");
        format.put(Placeholder.wy, sdf.format(date));


        // Replacement runs in enum order across the whole pattern; text outside %name% tokens
        // stays as written.
        for (Placeholder ph: Placeholder.values()) {
            pattern = pattern.replaceAll("%" + ph.name() + "%", format.get(ph));
        }

        return pattern;
    }

    /**
     * Builds a year-month label. The 1-based month is shifted to Calendar's 0-based index, and the
     * day is fixed at 15, which none of these patterns print. For a non-Asian language, (2018, 9)
     * gives "09.2018" with "MMddyy" and "Sep 2018" with the default.
     */
    public static String format(int year, int month) {
        String formatPattern = "";
        Locale locale = null;
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                formatPattern = "%yy%.%mm%";
                break;
            case "ja":
                locale = Locale.JAPAN;
                formatPattern = "%yy%.%mm%";
                break;
            default:
                locale = Locale.US;
                switch (Utils.dateFormat) {
                    // The default label sits with "MMMddyy", so an unknown dateFormat gets that
                    // pattern.
                    default:
                    case "MMMddyy":
                        formatPattern = "%MM% %yy%";
                        break;
                    case "ddMMMyy":
                        formatPattern = "%MM% %yy%";
                        break;
                    case "yyMMdd":
                        formatPattern = "%yy%.%mm%";
                        break;
                    case "MMddyy":
                        formatPattern = "%mm%.%yy%";
                        break;
                    case "ddMMyy":
                        formatPattern = "%mm%.%yy%";
                        break;
                }
        }

        Calendar cal = new GregorianCalendar();
        cal.set(year, month-1, 15);
        return format(cal, formatPattern, locale);
    }

    /**
     * Follows the int version's choices, but uses the full month name for the month-name orders
     * and adds year and month suffixes for Korean and Japanese.
     */
    public static String format(String year, String month) {
        String formatPattern = "";
        Locale locale = null;
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                formatPattern = "%yy%년 %m%월";
                break;
            case "ja":
                locale = Locale.JAPAN;
                formatPattern = "%yy%年 %m%月";
                break;
            default:
                locale = Locale.US;
                switch (Utils.dateFormat) {
                    default:
                    case "MMMddyy":
                        formatPattern = "%MMM% %yy%";
                        break;
                    case "ddMMMyy":
                        formatPattern = "%MMM% %yy%";
                        break;
                    case "yyMMdd":
                        formatPattern = "%yy%.%mm%";
                        break;
                    case "MMddyy":
                        formatPattern = "%mm%.%yy%";
                        break;
                    case "ddMMyy":
                        formatPattern = "%mm%.%yy%";
                        break;
                }
        }

        // If either string is not a plain integer, parseInt throws and the fallback below reparses
        // the pair with a formatter.
        try {
            Calendar cal = new GregorianCalendar();
            cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, 15);
            return format(cal, formatPattern, locale);
        } catch (NumberFormatException e) {
            SimpleDateFormat sdf = null;
            switch (Utils.language) {
                case "ja":
                    sdf = new SimpleDateFormat("yyyy年M月", Locale.JAPAN);
                    break;
                case "ko":
                    sdf = new SimpleDateFormat("yyyy년 M월", Locale.KOREA);
                    break;
                default:
                    // "MMMddyy" is not listed here, so it shares the default full-month pattern
                    // with "ddMMMyy".
                    switch (Utils.dateFormat) {
                        case "ddMMMyy":
                        default:
                            sdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
                            break;
                        case "yyMMdd":
                            sdf = new SimpleDateFormat("yyyy.MM", Locale.US);
                            break;
                        case "MMddyy":
                            sdf = new SimpleDateFormat("MM.yyyy", Locale.US);
                            break;
                        case "ddMMyy":
                            sdf = new SimpleDateFormat("MM.yyyy", Locale.US);
                            break;
                    }
            }
            try {
                // parse reads only as much text as the pattern needs, so a month such as "9x"
                // still yields September after parseInt failed; if this parse fails too, the empty
                // string is returned.
                SimpleDateFormat sdf_parser = new SimpleDateFormat("yyyy_MM", Locale.US);
                Date date = sdf_parser.parse(year + "_" + month);
                return sdf.format(date);
            } catch (ParseException e1) {
                return "";
            }
        }
    }

    /**
     * hasZero picks padded or unpadded numbers. hasWeekDay adds the full weekday name, or the
     * short name with a full stop in the month-name orders, which ignore hasZero. English with
     * "MMMddyy" and (2018, 9, 5, false, true) gives "Wed. Sep 5, 2018". Non-numeric input throws
     * NumberFormatException, since nothing here catches it.
     */
    public static String format(String year, String month, String day, boolean hasZero, boolean hasWeekDay) {
        String formatPattern = "";
        Locale locale = null;
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                formatPattern = (hasZero) ? "%yy%.%mm%.%dd%" : "%yy%.%m%.%d%";
                if (hasWeekDay)
                    formatPattern = formatPattern + " %DDD%";
                break;
            case "ja":
                locale = Locale.JAPAN;
                formatPattern = (hasZero) ? "%yy%.%mm%.%dd%" : "%yy%.%m%.%d%";
                if (hasWeekDay)
                    formatPattern = formatPattern + " %DDD%";
                break;
            default:
                locale = Locale.US;
                switch (Utils.dateFormat) {
                    default:
                    case "MMMddyy":
                        formatPattern = "%MM% %d%, %yy%";
                        if (hasWeekDay)
                            formatPattern = "%DD%. " + formatPattern;
                        break;
                    case "ddMMMyy":
                        formatPattern = "%d% %MM% %yy%";
                        if (hasWeekDay)
                            formatPattern = "%DD%. " + formatPattern;
                        break;
                    case "yyMMdd":
                        formatPattern = (hasZero)	? "%yy%.%mm%.%dd%" : "%yy%.%m%.%d%";
                        if (hasWeekDay)
                            formatPattern = formatPattern + " %DDD%";
                        break;
                    case "MMddyy":
                        formatPattern = (hasZero)	? "%mm%.%dd%.%yy%" : "%m%.%d%.%yy%";
                        if (hasWeekDay)
                            formatPattern = "%DDD% " + formatPattern;
                        break;
                    case "ddMMyy":
                        formatPattern = (hasZero)	? "%dd%.%mm%.%yy%" : "%d%.%m%.%yy%";
                        if (hasWeekDay)
                            formatPattern = "%DDD% " + formatPattern;
                        break;
                }
        }

        Calendar cal = new GregorianCalendar();
        cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
        return format(cal, formatPattern, locale);
    }

    /**
     * A slash-separated variant with no weekday whose numeric orders are always zero-padded, so
     * "ddMMyy" with (2018, 9, 5) gives "05/09/2018".
     */
    public static String format2(String year, String month, String day) {
        String formatPattern = "";
        Locale locale = null;
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                formatPattern = "%yy%/%mm%/%dd%";
                break;
            case "ja":
                locale = Locale.JAPAN;
                formatPattern = "%yy%/%mm%/%dd%";
                break;
            default:
                locale = Locale.US;
                switch (Utils.dateFormat) {
                    default:
                    case "MMMddyy":
                        formatPattern = "%MM% %d%, %yy%";
                        break;
                    case "ddMMMyy":
                        formatPattern = "%d% %MM% %yy%";
                        break;
                    case "MMddyy":
                        formatPattern = "%mm%/%dd%/%yy%";
                        break;
                    case "ddMMyy":
                        formatPattern = "%dd%/%mm%/%yy%";
                        break;
                    case "yyMMdd":
                        formatPattern = "%yy%/%mm%/%dd%";
                        break;
                }
        }

        Calendar cal = new GregorianCalendar();
        cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
        return format(cal, formatPattern, locale);
    }

    /**
     * from needs at least 12 characters laid out as year, month, day, hour and minute:
     * "201809051430" becomes the date 2018-09-05 plus the time "14:30". A null or empty string
     * gives "", and a shorter one throws.
     */
    public static String format3(Context context, String from) {
        String date = "";
        if (!TextUtils.isEmpty(from)) {
            String year = from.substring(0, 4);
            String month = from.substring(4, 6);
            String day = from.substring(6, 8);
            String time = from.substring(8, 10) + ":" + from.substring(10, 12);

            // These two calls come before format2 and timeFormat, which read Utils.language,
            // Utils.dateFormat and Utils.is24hour.
            Utils.getLanguage(context);

            Utils.initDateTimeFormat(context);

            date = format2(year, month, day) + "  " + timeFormat(time);
        }

        return date;
    }

    // Turns a month number into its short English name unless the language is Korean or Japanese
    public static String format5(String from) {
        // Korean, Japanese and the numeric orders return the input unchanged.
        String to = from;
        switch (Utils.language) {
            case "ja":
            case "ko":
                break;
            default:
                switch (Utils.dateFormat) {
                    default:
                    case "MMMddyy":
                    case "ddMMMyy":
                        SimpleDateFormat sdf_monthOnly = new SimpleDateFormat("MMM", Locale.US);
                        SimpleDateFormat sdf_month = new SimpleDateFormat("M", Locale.US);
                        try {
                            // The month is parsed as a number and printed again as a US short
                            // name, so "9" or "09" becomes "Sep"; text that does not parse is
                            // returned unchanged because the exception is ignored.
                            to = sdf_monthOnly.format(sdf_month.parse(to));
                        } catch (ParseException e1) {
                        }
                        break;
                    case "yyMMdd":
                    case "MMddyy":
                    case "ddMMyy":
                        break;
                }
        }

        return to;
    }

    /**
     * Gives month and day without the year: (2018, 9, 5) becomes "5.9" for "ddMMyy" and "09.05"
     * for Korean.
     */
    public static String format6(String year, String month, String day) {
        String formatPattern = "";
        Locale locale = null;
        switch (Utils.language) {
            case "ko":
                locale = Locale.KOREA;
                formatPattern = "%mm%.%dd%";
                break;
            case "ja":
                locale = Locale.JAPAN;
                formatPattern = "%mm%.%dd%";
                break;
            default:
                locale = Locale.US;
                switch (Utils.dateFormat) {
                    default:
                    case "MMMddyy":
                        formatPattern = "%MM% %d%";
                        break;
                    case "ddMMMyy":
                        formatPattern = "%d% %MM%";
                        break;
                    case "MMddyy":
                    case "yyMMdd":
                        formatPattern = "%m%.%d%";
                        break;
                    case "ddMMyy":
                        formatPattern = "%d%.%m%";
                        break;
                }
        }

        Calendar cal = new GregorianCalendar();
        cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
        return format(cal, formatPattern, locale);
    }

    // Month and day only; the date is read from characters 4 to 12 of dateTime
    public static String format7(String dateTime, String divider) {
        String language = Utils.language;
        String formatPattern = "";
        Locale locale = null;
        switch (language) {
            case "ko":
                locale = Locale.KOREA;
                formatPattern = "%mm%"+divider+"%dd%";
                break;
            case "ja":
                locale = Locale.JAPAN;
                formatPattern = "%mm%"+divider+"%dd%";
                break;
            default:
                locale = Locale.US;
                switch (Utils.dateFormat) {
                    // Unlike the other methods, an unknown dateFormat here gets the day-first
                    // "ddMMMyy" pattern.
                    default:
                    case "ddMMMyy":
                        formatPattern = "%dd% %MM%";
                        break;
                    case "MMMddyy":
                        formatPattern = "%MM% %dd%";
                        break;
                    case "yyMMdd":
                    case "MMddyy":
                        formatPattern = "%mm%"+divider+"%dd%";
                        break;
                    case "ddMMyy":
                        formatPattern = "%dd%"+divider+"%mm%";
                        break;
                }
        }

        Calendar cal = new GregorianCalendar();

        // Characters 4 to 7 hold the year, 8 to 9 the month and 10 to 11 the day; with a null or
        // empty dateTime the calendar keeps today's date, so today's month and day are printed.
        if (!TextUtils.isEmpty(dateTime)) {
            cal.set(Integer.parseInt(dateTime.substring(4, 8)), Integer.parseInt(dateTime.substring(8, 10)) - 1, Integer.parseInt(dateTime.substring(10, 12)));
        }

        return format(cal, formatPattern, locale);
    }

    public static String timeFormat(String time) {
        // When Utils.is24hour is true the string is returned as given.
        if (!Utils.is24hour)	time = convertTo12hour(time);
        return time;
    }

    public static String convertTo12hour(String time) {
        String convertedTime = time;
        // time must be "HH:mm", so "14:30" becomes "02:30 PM" for English; Korean puts the marker
        // first with a space and Japanese with none. On a parse failure the stack trace is printed
        // and the input is returned unchanged.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            Date _24HourDt = _24HourSDF.parse(time);
            switch (Utils.language) {
                case "ko":
                    convertedTime = new SimpleDateFormat("aa hh:mm", Locale.KOREA).format(_24HourDt);
                    break;
                case "ja":
                    convertedTime = new SimpleDateFormat("aahh:mm", Locale.JAPAN).format(_24HourDt);
                    break;
                default:
                    convertedTime = new SimpleDateFormat("hh:mm aa", Locale.US).format(_24HourDt);
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedTime;
    }
}
