package com.lornevo.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The time labels of the chat list, the notes and the voice messages.
 */
public class TimeUtilTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void listLabelGrowsWithTheAgeOfTheMessage() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        long nineToday = today.getTimeInMillis();
        assertEquals("09:05", TimeUtil.formatTime(nineToday));
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date(nineToday - 2 * DAY)),
                TimeUtil.formatTime(nineToday - 2 * DAY));

        long monthAgo = nineToday - 30 * DAY;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(monthAgo);
        String expected = new SimpleDateFormat(then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd",
                Locale.US).format(new Date(monthAgo));
        assertEquals(expected, TimeUtil.formatTime(monthAgo));

        Calendar old = Calendar.getInstance();
        old.set(today.get(Calendar.YEAR) - 2, Calendar.MARCH, 4, 8, 0);
        assertEquals((today.get(Calendar.YEAR) - 2) + "-03-04", TimeUtil.formatTime(old.getTimeInMillis()));
        assertEquals((today.get(Calendar.YEAR) - 2) + "-03-04 08:00", TimeUtil.formatNoteTime(old.getTimeInMillis()));
        assertEquals("", TimeUtil.formatTime(null));
    }

    @Test
    public void dayHeadersFollowTheCalendarDay() {
        Calendar cl = Calendar.getInstance();
        cl.set(2023, Calendar.MAY, 1, 23, 50);
        long lateEvening = cl.getTimeInMillis();
        assertTrue(TimeUtil.isInOneDay(lateEvening, lateEvening - 23 * 60 * 60 * 1000L));
        assertFalse(TimeUtil.isInOneDay(lateEvening, lateEvening + 20 * 60 * 1000L));
        assertFalse(TimeUtil.isInOneDay(lateEvening, null));
        assertEquals("2023-05-01", TimeUtil.formatYMDTime(lateEvening));
    }

    @Test
    public void settingTimesKeepTheirTimeOfDay() {
        assertEquals("22:30", TimeUtil.formatSimpleTime(TimeUtil.formatHoursAndMinutes2LongValue(22, 30)));
    }

    @Test
    public void voiceLengthsInSecondsAndPlayPositionsInMillis() {
        assertEquals("1:15", TimeUtil.getNewVoiceLengthDate(null, 75));
        assertEquals("0:00", TimeUtil.getNewVoiceLengthDate(null, null));
        assertEquals("1:05", TimeUtil.getNewVoiceLengthDateMill(null, 65999));
    }
}
