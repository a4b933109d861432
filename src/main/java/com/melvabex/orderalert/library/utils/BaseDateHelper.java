/*
 * Formats and parses dates with SimpleDateFormat in the default locale, using the pattern
 * constants below. It checks a date against today, this week and this year, builds dates shifted
 * by whole days, and converts a local date string to UTC. It also renders a duration as localized
 * text through plural resources. Parsing never throws to the caller: stringToDate falls back to
 * the current time and convertToUtc returns its input unchanged, so bad input shows up as a wrong
 * value rather than an error.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.melvabex.orderalert.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class BaseDateHelper {

    /**
     * Only the API pattern carries a numeric zone offset (Z); the PARAM patterns have none, so
     * they are read and written in the formatter's zone. PARAM_DATE_PATTERN followed by
     * PARAM_TIME_PATTERN gives exactly PARAM_FULL_DATE_PATTERN.
     */
    public static final String API_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String PARAM_FULL_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String PARAM_DATE_PATTERN = "yyyy-MM-dd'T'";
    public static final String PARAM_TIME_PATTERN = "HH:mm:ss";

    public static final String LAST_24H = "last_24h";
    public static final String LAST_48H = "last_48h";
    public static final String LAST_3D = "last_3d";
    public static final String LAST_7D = "last_7d";
    public static final String LAST_60D = "last_60d";
    public static final String TODAY = "today";

    public static String dateToString(Date date, String format) {
        return dateToString(date, format, false); // false = use default time zone
    }

    public static String dateToString(Date date, String format, boolean utcTimeZone) {
        // A new formatter is built on every call, so no formatter state is shared between callers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        if (utcTimeZone) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // A null date gives an empty string instead of an exception.
        return (date != null) ? simpleDateFormat.format(date) : "";
    }

    public static Date stringToDate(String dateStr, String format) {
        Date date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            // On a ParseException the current time is returned, so callers cannot tell bad input
            // from the present moment.
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public static String convertStringDate(String dateStr, String inputFormat, String outputFormat) {
        Date date = stringToDate(dateStr, inputFormat);
        return dateToString(date, outputFormat);
    }

    /**
     * The check uses the device's default time zone.
     */
    public static boolean dateIsToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * Week numbering follows the default locale's calendar rules. Both the year the week belongs
     * to and the week number must match.
     */
    public static boolean dateIsInThisWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = weekYear(calendar);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        int dateYear = weekYear(calendar);
        int dateWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        return currentYear == dateYear && currentWeek == dateWeek;
    }

    /**
     * The year of the date's week: late December days in week 1 count in the next year, early
     * January days in the last week in the year before. Calendar.getWeekYear needs API 24.
     */
    private static int weekYear(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // For example, a December 30 that the locale places in week 1 belongs to the next year,
        // and a January 1 placed in week 52 or 53 belongs to the year before. The week > 50 guard
        // limits the second case to the last weeks of a year.
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) return year + 1;
        if (week > 50 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) return year - 1;
        return year;
    }

    public static boolean dateIsInThisYear(Date date) {
        // Only the calendar year is compared, not the week year, so this can disagree with
        // dateIsInThisWeek around New Year.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        int dateYear = calendar.get(Calendar.YEAR);

        return currentYear == dateYear;
    }

    public static String getDate(String format, int addedDays) {
        // addedDays may be negative; -1 gives yesterday at the current time of day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, addedDays);
        return dateToString(calendar.getTime(), format);
    }

    public static String getTime() {
        return dateToString(new Date(), PARAM_TIME_PATTERN);
    }

    public static String convertToUtc(String localDate, String format) {
        try {
            // The input is parsed in the default zone and printed again in UTC with the same
            // pattern. With a default zone of UTC+2, "10:00:00" comes back as "08:00:00".
            SimpleDateFormat localSdf = new SimpleDateFormat(format, Locale.getDefault());
            localSdf.setTimeZone(TimeZone.getDefault());

            Date date = localSdf.parse(localDate);

            SimpleDateFormat utcSdf = new SimpleDateFormat(format, Locale.getDefault());
            utcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            return utcSdf.format(date);
        } catch (ParseException e) {
            getDate(format, 0);
        }
        // unparseable input is returned unchanged
        return localDate;
    }

    /**
     * The duration is split into days, hours, minutes and seconds by subtracting each part in
     * turn. For example, 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, and gives "1 <day>
     * 1 <hour> 1 <minute> " with the seconds dropped. Seconds appear only when the other three are
     * all zero, so 59,000 ms gives "59 <seconds> ". The text always ends with a space, and a
     * negative value gives the missing-data string.
     */
    public static String getRemainingTimeFromMilis(Context context, long milis) {
        if(milis < 0) return context.getString(R.string.missing_data);
        long days = TimeUnit.MILLISECONDS.toDays(milis);
        milis -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(milis);
        milis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(milis);
        milis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(milis);

        StringBuilder sb = new StringBuilder(64);
        if(days != 0) {
            sb.append(days);
            sb.append(" ");
            // The long count is cast to int because getQuantityString takes an int quantity.
            sb.append(context.getResources().getQuantityString(R.plurals.days, (int)days));
            sb.append(" ");
        }
        if(hours != 0) {
            sb.append(hours);
            sb.append(" ");
            sb.append(context.getResources().getQuantityString(R.plurals.hours, (int)hours));
            sb.append(" ");
        }
        if(minutes != 0) {
            sb.append(minutes);
            sb.append(" ");
            sb.append(context.getResources().getQuantityString(R.plurals.minutes, (int)minutes));
            sb.append(" ");
        }
        if(days == 0 && hours == 0 && minutes == 0) {
            sb.append(seconds);
            sb.append(" ");
            sb.append(context.getResources().getQuantityString(R.plurals.seconds, (int)seconds));
            sb.append(" ");
        }
        return sb.toString();
    }
}
