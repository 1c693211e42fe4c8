package net.fenrezo.commons.tools;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/** The "today", "yesterday" and "tomorrow" labels of the feed and the homework lists rest on daysOfTwo. */
public class DatetimeUtilsTest {

    @Test
    public void daysAreCountedFromLocalMidnight() throws Exception {
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // both fall on the same day in UTC (17:00 and 15:00 of the 17th)
            assertEquals(1, DatetimeUtils.daysOfTwo(local.parse("2026-12-18 01:00"), local.parse("2026-12-17 23:00")));
            assertEquals(0, DatetimeUtils.daysOfTwo(local.parse("2026-12-18 23:00"), local.parse("2026-12-18 07:00")));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
