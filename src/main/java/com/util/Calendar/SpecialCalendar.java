package com.util.Calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic for the curve tabs, which put a record into the slot of its day or month
 * counted back from today.
 */
public class SpecialCalendar {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole calendar days from date to today, by date only (the time of day does not count):
     * today gives 0, yesterday 1, six days back 6. A date after today gives a negative number.
     */
    public static int getBetweenDaysForNow(Date date) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long day = df.parse(df.format(date)).getTime();
        long today = df.parse(df.format(new Date())).getTime();
        // Rounded, so a day made 23 or 25 hours long by a clock change still counts as one.
        return (int) Math.round((today - day) / (double) DAY_MILLIS);
    }

    /**
     * Whole calendar months from the month of date to the current month: this month gives 0,
     * last month 1, the same month a year ago 12. The day of the month does not count.
     */
    public static int getBetweenMonthsForNow(Date date) throws ParseException {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
    }
}
