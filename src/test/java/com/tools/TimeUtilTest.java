package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilTest {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String ago(long millis) {
        return FORMAT.format(new Date(System.currentTimeMillis() - millis));
    }

    // Messages carry their time as "yyyy-MM-dd HH:mm:ss"; the list shows a recent one by its
    // clock time and an old one by its date.
    @Test
    public void showsRecentTimesByTheClockAndOldOnesByTheDate() throws ParseException {
        String recent = ago(10 * 1000L);
        assertEquals(recent.substring(11), TimeUtil.formatShowTime(recent));
        String old = "2001-02-03 04:05:06";
        assertEquals("2001年02月03日", TimeUtil.formatShowTime(old));
    }

    // A message may be revoked within two minutes of sending it; the stamp it is stored with is
    // the epoch milliseconds of its time.
    @Test
    public void stampsAndTheTwoMinuteRevokeWindow() throws ParseException {
        String time = "2020-01-02 03:04:05";
        assertEquals(String.valueOf(FORMAT.parse(time).getTime()), TimeUtil.toTimestamp(time));
        assertTrue(TimeUtil.isWithinMinutes(2, ago(60 * 1000L)));
        assertFalse(TimeUtil.isWithinMinutes(2, ago(5 * 60 * 1000L)));
        assertFalse(TimeUtil.isWithinMinutes(2, "not a time"));
    }

    @Test(expected = ParseException.class)
    public void aTimeThatCannotBeReadIsReported() throws ParseException {
        TimeUtil.toTimestamp("yesterday");
    }
}
