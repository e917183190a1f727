package com.drarebex.health;

import com.util.Calendar.SpecialCalendar;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * The curve tabs put a record into the slot of its calendar day (week: 7 slots, month: 31) or
 * calendar month (year: 12 slots) counted back from today; a count outside the slots throws in
 * the chart. The time of day and the day of the month must not count.
 */
public class CalendarRangesTest {

    private static Date at(int field, int back, int day, int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        if (day > 0) {
            c.set(Calendar.DAY_OF_MONTH, day);
        }
        c.add(field, -back);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void daysAndMonthsBackFromToday() throws Exception {
        assertEquals(0, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, 0, 0, 0, 0, 0)));
        assertEquals(0, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, 0, 0, 23, 59, 59)));
        assertEquals(1, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, 1, 0, 23, 59, 59)));
        assertEquals(6, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, 6, 0, 0, 0, 0)));
        assertEquals(30, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, 30, 0, 12, 0, 0)));
        assertEquals(365, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, 365, 0, 1, 0, 0)));
        assertEquals(-1, SpecialCalendar.getBetweenDaysForNow(at(Calendar.DAY_OF_MONTH, -1, 0, 0, 0, 0)));

        assertEquals(0, SpecialCalendar.getBetweenMonthsForNow(at(Calendar.MONTH, 0, 1, 0, 0, 0)));
        assertEquals(1, SpecialCalendar.getBetweenMonthsForNow(at(Calendar.MONTH, 1, 28, 23, 59, 59)));
        assertEquals(11, SpecialCalendar.getBetweenMonthsForNow(at(Calendar.MONTH, 11, 1, 0, 0, 0)));
        assertEquals(12, SpecialCalendar.getBetweenMonthsForNow(at(Calendar.MONTH, 12, 28, 12, 0, 0)));
        assertEquals(13, SpecialCalendar.getBetweenMonthsForNow(at(Calendar.MONTH, 13, 1, 0, 0, 0)));
    }
}
