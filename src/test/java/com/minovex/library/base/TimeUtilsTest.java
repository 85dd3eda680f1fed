/*
 * Sets a fixed default time zone for each test and puts the previous one back afterwards. The
 * helper builds local moments from calendar fields. The tests check startOfDay and its two
 * aliases, isToday at its lower edge, daysBetween counted in calendar days in both directions, and
 * the countdown and date text.
 */
package com.minovex.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Day arithmetic follows calendar days of the default time zone: day starts, "today", whole days
 * between two moments, and the countdown text.
 */
public class TimeUtilsTest {

    /**
     * TimeZone.setDefault changes the zone for the whole JVM, so the previous zone is kept here
     * and restored after each test.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // A named zone gives the same results on any machine. This zone observes daylight saving,
        // and the daysBetween case relies on that.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * month is the zero-based Calendar constant. clear zeroes the seconds and milliseconds, so two
     * calls with the same arguments give the same millisecond value.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    @Test
    public void startOfDayIsLocalMidnight() {
        long noon = at(2020, Calendar.JULY, 31, 12, 30).getTimeInMillis();
        assertEquals(at(2020, Calendar.JULY, 31, 0, 0).getTimeInMillis(), TimeUtils.startOfDay(noon));
        // dayStart and getDayStart must both agree with startOfDay.
        assertEquals(TimeUtils.startOfDay(noon), TimeUtils.dayStart(noon));
        assertEquals(TimeUtils.startOfDay(noon), TimeUtils.getDayStart(noon));
    }

    @Test
    public void todayIsTheCurrentCalendarDayOnly() {
        long now = System.currentTimeMillis();
        assertTrue(TimeUtils.isToday(now));
        // Local midnight still counts as today, while one millisecond earlier falls on the
        // previous day.
        assertTrue(TimeUtils.isToday(TimeUtils.startOfDay(now)));
        assertFalse(TimeUtils.isToday(TimeUtils.startOfDay(now) - 1));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // The two moments are only two minutes apart, but midnight lies between them, so the count
        // is 1.
        assertEquals(1, TimeUtils.daysBetween(at(2020, Calendar.JULY, 31, 23, 59),
                at(2020, Calendar.AUGUST, 1, 0, 1)));
        // Nearly 24 hours apart within one day gives 0. The next case is 35.5 real hours apart,
        // one hour less than on the clock because of the spring change. It still crosses two
        // midnights, so the answer is 2 and not hours divided by 24.
        assertEquals(0, TimeUtils.daysBetween(at(2020, Calendar.JULY, 31, 0, 0),
                at(2020, Calendar.JULY, 31, 23, 59)));
        // Across the spring daylight-saving change (29 March 2020 in Berlin).
        assertEquals(2, TimeUtils.daysBetween(at(2020, Calendar.MARCH, 28, 12, 0),
                at(2020, Calendar.MARCH, 30, 0, 30)));
        // When the later moment comes first, the count is negative: three calendar days back
        // across the year boundary.
        assertEquals(-3, TimeUtils.daysBetween(at(2021, Calendar.JANUARY, 2, 8, 0),
                at(2020, Calendar.DECEMBER, 30, 8, 0)));
    }

    @Test
    public void formatSecondsGivesACountdown() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, giving 01:02:05. Negative input gives
        // 00:00:00. 90000 seconds gives 25 hours, because the hours do not wrap at 24.
        assertEquals("01:02:05", TimeUtils.formatSeconds(3725));
        assertEquals("00:00:00", TimeUtils.formatSeconds(0));
        assertEquals("00:00:00", TimeUtils.formatSeconds(-5));
        assertEquals("25:00:00", TimeUtils.formatSeconds(90000));
    }

    @Test
    public void formatDateIsYearMonthDay() {
        // Year, month and day, with the month and day padded to two digits.
        assertEquals("2020-07-31", TimeUtils.formatDate(at(2020, Calendar.JULY, 31, 12, 0).getTimeInMillis()));
    }
}
