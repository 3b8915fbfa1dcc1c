package com.lornevo.util;

import com.lornevo.data.NotifyData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The do-not-disturb period of the notification settings, and the report period of the location
 * settings: chosen week days, all day or from a start to an end time.
 */
public class DataUtilTest {

    private static Calendar at(int dayOfWeek, int hour, int minute) {
        Calendar cl = Calendar.getInstance();
        cl.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        cl.set(Calendar.HOUR_OF_DAY, hour);
        cl.set(Calendar.MINUTE, minute);
        return cl;
    }

    @Test
    public void periodHoldsOnChosenDaysWithinTheTimes() {
        NotifyData data = new NotifyData();
        data.setNotifyAllDayOn(false);
        data.setStartTime(TimeUtil.formatHoursAndMinutes2LongValue(9, 0));
        data.setEndTime(TimeUtil.formatHoursAndMinutes2LongValue(17, 30));
        // Monday to Friday: 1 … 5, Sunday is 0
        data.getDoNotdisturbWeekList().clear();
        data.getDoNotdisturbWeekList().addAll(Arrays.asList(1, 2, 3, 4, 5));

        assertTrue(DataUtil.isNowInSettingPeriod(data, at(Calendar.MONDAY, 9, 0)));
        assertTrue(DataUtil.isNowInSettingPeriod(data, at(Calendar.FRIDAY, 17, 30)));
        assertFalse(DataUtil.isNowInSettingPeriod(data, at(Calendar.FRIDAY, 17, 31)));
        assertFalse(DataUtil.isNowInSettingPeriod(data, at(Calendar.SUNDAY, 12, 0)));

        data.setNotifyAllDayOn(true);
        assertTrue(DataUtil.isNowInSettingPeriod(data, at(Calendar.TUESDAY, 3, 0)));
    }

    @Test
    public void nightPeriodRunsPastMidnight() {
        NotifyData data = new NotifyData();
        data.setNotifyAllDayOn(false);
        data.setStartTime(TimeUtil.formatHoursAndMinutes2LongValue(22, 0));
        data.setEndTime(TimeUtil.formatHoursAndMinutes2LongValue(7, 0));

        assertTrue(DataUtil.isNowInSettingPeriod(data, at(Calendar.WEDNESDAY, 23, 15)));
        assertTrue(DataUtil.isNowInSettingPeriod(data, at(Calendar.WEDNESDAY, 6, 59)));
        assertFalse(DataUtil.isNowInSettingPeriod(data, at(Calendar.WEDNESDAY, 12, 0)));

        data.getDoNotdisturbWeekList().clear();
        assertFalse(DataUtil.isNowInSettingPeriod(data, at(Calendar.WEDNESDAY, 23, 15)));
    }
}
