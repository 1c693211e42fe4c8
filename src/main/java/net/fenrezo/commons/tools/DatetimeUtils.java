/*
 * Converts between epoch milliseconds, date text in a given pattern, and display strings for
 * elapsed or relative time. Each method that uses a pattern builds its own SimpleDateFormat in the
 * default locale and time zone, so calls share no state. The relative formatters measure the gap
 * from the current clock with daysOfTwo, yearsOfTwo, monthOfTwo or minuteOfTwo and choose a label
 * or pattern from it. The clock formatters split a duration into hours, minutes and seconds.
 */
package net.fenrezo.commons.tools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
* Date time helpers
* */
public class DatetimeUtils {

    /**
     * An invalid pattern throws from the constructor before the try, so it reaches the caller. A
     * null millSec fails on unboxing inside the try, and any failure there returns "".
     */
    public static String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String result = "";
        try {
            java.util.Date date = new java.util.Date(millSec);
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Text that is not a whole number, such as "abc", makes Long.parseLong throw inside the try,
     * so the result is "".
     */
    public static String transferLongToDate(String dateFormat, String millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String result = "";
        try {
            java.util.Date date = new java.util.Date(Long.parseLong(millSec));
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does the same conversion as the String overload of transferLongToDate, with the same "" on
     * failure.
     */
    public static String transferLongToDateAP(String dateFormat, String millSec) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            java.util.Date date = new java.util.Date(Long.parseLong(millSec));
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Text that does not match the pattern leaves date null, and the Date overload turns that into
     * 0. A failed parse therefore returns the same value as the epoch instant.
     */
    public static Long transferDateToLong(String dateFormat, String datetime) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        java.util.Date date = null;
        try {
            date = sdf.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return transferDateToLong(date);
    }

    public static Long transferDateToLong(java.util.Date date) {
        if (date == null) {
            return Long.valueOf(0);
        } else {
            return date.getTime();
        }
    }

    /**
     * Minutes are not capped at 60. For example, 125000 ms gives 125 s and "02:05", and 3725000 ms
     * gives "62:05".
     */
    public static String timeFormat(int ms) {
        int second = ms / 1000;
        int min = second / 60;
        int sec = second % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Splits the time the same way as timeFormat but does not zero-pad, so 125000 ms gives 2 and 5
     * around the unit characters.
     */
    public static String chineseMinuteAndSecond(int ms) {
        int second = ms / 1000;
        int min = second / 60;
        int sec = second % 60;
        return String.format("%d分%d秒", min, sec);
    }

    /**
     * Each instant is cut to whole minutes since the epoch before subtracting. Two times 30 s
     * apart that straddle a minute boundary therefore differ by 1. The result is positive when
     * date1 is later.
     */
    public static int minuteOfTwo(Date date1, Date date2) {
        long m1 = date1.getTime() / 1000 / 60;
        long m2 = date2.getTime() / 1000 / 60;
        return (int) (m1 - m2);
    }

    /**
     * Counts whole 86,400,000 ms blocks since the epoch in local time, so day boundaries fall at
     * local midnight. The result is positive when date1 is later.
     */
    public static int daysOfTwo(Date date1, Date date2) {
        TimeZone zone = TimeZone.getDefault();
        // Each date gets its own zone offset, so with daylight saving the two instants can be
        // shifted by different amounts. In UTC+8, 16:30 UTC falls in the next local day.
        long d1 = (date1.getTime() + zone.getOffset(date1.getTime())) / 1000 / 60 / 60 / 24;
        long d2 = (date2.getTime() + zone.getOffset(date2.getTime())) / 1000 / 60 / 60 / 24;
        return (int) (d1 - d2);
    }

    /**
     * Compares only the calendar YEAR fields. The last day of one year and the first day of the
     * next give 1.
     */
    public static int yearsOfTwo(Date date1, Date date2) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        int year1 = c.get(Calendar.YEAR);
        c.setTime(date2);
        int year2 = c.get(Calendar.YEAR);
        return year1 - year2;
    }

    /**
     * Compares only the MONTH fields and ignores the year, so the result ranges from -11 to 11.
     * January against the previous December gives -11.
     */
    public static int monthOfTwo(Date date1, Date date2) {
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        int month1 = c.get(Calendar.MONTH);
        c.setTime(date2);
        int month2 = c.get(Calendar.MONTH);
        return month1 - month2;
    }

    public static String friendlyTime(String dateStr) {
        return friendlyTime(Convert.toLong(dateStr));
    }

    /**
     * Zero and negative values return "" before any formatting. A null Long throws on unboxing.
     */
    public static String friendlyTime(Long millionSeconds) {
        if (millionSeconds <= 0) {
            return "";
        }
        return friendlyTime(new Date(millionSeconds));
    }

    /**
     * Whole units use truncating division with fixed 7-, 30- and 365-day lengths. For example, 90
     * min gives 1 hour, 10 days gives 1 week, and 45 days (64800 min) gives 1 month. A future time
     * gives negative minutes and falls into the first branch.
     */
    public static String friendlyTimeDetail(String dateStr) {
        Date rawDate = new Date(Convert.toLong(dateStr));
        int minutes = minuteOfTwo(new Date(), rawDate);
        String result = "";
        if (minutes < 1) {
            result = "刚刚";
        } else if (minutes < 60) {
            result = minutes + "分钟前";
        } else if (minutes < 60 * 24) {
            result = (minutes / 60) + "小时前";
        } else if (minutes < 60 * 24 * 7) {
            result = (minutes / (60 * 24)) + "天前";
        } else if (minutes < 60 * 24 * 30) {
            result = (minutes / (60 * 24 * 7)) + "周前";
        } else if (minutes < 60 * 24 * 365) {
            result = (minutes / (60 * 24 * 30)) + "个月前";
        } else {
            result = (minutes / (60 * 24 * 365)) + "年前";
        }
        return result;
    }

    public static String friendlyTime(Date rawDate) {
        String format = "";
        Date now = new Date();
        // The offset is today minus rawDate in local days, so -1 and -2 are future days and 1 and
        // 2 are past days.
        switch (daysOfTwo(now, rawDate)) {
            case 0:
                format = "今天 HH:mm";
                break;
            case -1:
                format = "明天 HH:mm";
                break;
            case -2:
                format = "后天 HH:mm";
                break;
            case 1:
                format = "昨天 HH:mm";
                break;
            case 2:
                format = "前天 HH:mm";
                break;
            default:
                // Dates outside the five named days get a year-month-day pattern when now is in a
                // later calendar year. Otherwise they get month-day with time.
                int day = yearsOfTwo(now, rawDate);
                if (day > 0) {
                    format = "yyyy-MM-dd";
                } else {
                    format = "MM-dd HH:mm";
                }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(rawDate);
    }

    /**
     * Only today and tomorrow get a day label. Any other date is formatted by whether its year or
     * month differs from now, and a fixed suffix is appended.
     */
    public static String friendlyFeatureTime(String timeStr) {
        long dateStr = Convert.toLong(timeStr);
        if (dateStr < 0) {
            return "";
        }
        String format = "";
        Date now = new Date();
        Date rawDate = new Date(dateStr);
        switch (daysOfTwo(now, rawDate)) {
            case 0:
                format = "今天";
                break;
            case -1:
                format = "明天";
                break;
            default:
                if (yearsOfTwo(now, rawDate) != 0) {
                    format = "yyyy年MM月dd日";
                } else if (monthOfTwo(now, rawDate) != 0) {
                    format = "MM月dd日";
                } else {
                    format = "dd日";
                }
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(rawDate) + " 24:00之前";
    }

    /**
     * Unlike transferLongToDate, non-numeric text is not caught here: NumberFormatException
     * reaches the caller.
     */
    public static String transLong2String(String time) {
        return transLong2String(Long.parseLong(time));
    }

    public static String transLong2String(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    public static String formatMillionSecondsForClock(int millionSeconds) {
        int allSeconds = Utils.divideThousand(millionSeconds);
        // Passes whatever Utils.divideThousand returns straight to formatSecondsForClock.
        return formatSecondsForClock(allSeconds);
    }

    public static String formatMillionSecondsSimpleForClock(int timeSeconds) {
        // The input is divided by 1000, so it is read as milliseconds.
        int allSeconds = timeSeconds / 1000;
        // The test is strictly greater, so exactly 3600 s prints "60:00" and 3601 s prints
        // "01:00:01".
        if (allSeconds > 3600) {
            int hour = allSeconds / 3600;
            int min = (allSeconds % 3600) / 60;
            int sec = (allSeconds % 3600) % 60;
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            int m = allSeconds / 60;
            int s = allSeconds % 60;
            return String.format("%02d:%02d", m, s);
        }
    }

    public static String formatSecondsForClock(int timeSeconds) {
        int allSeconds = timeSeconds;
        if (allSeconds > 3600) {
            int hour = allSeconds / 3600;
            int min = (allSeconds % 3600) / 60;
            int sec = (allSeconds % 3600) % 60;
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            int m = allSeconds / 60;
            int s = allSeconds % 60;
            return String.format("%02d:%02d", m, s);
        }
    }

    /**
     * Always prints three fields, and hours are not capped at 24.
     */
    public static String formatMillionSecondsForTimerClock(int millionSeconds) {
        int allSeconds = Utils.divideThousand(millionSeconds);
        int hour = allSeconds / 3600;
        int min = (allSeconds % 3600) / 60;
        int sec = (allSeconds % 3600) % 60;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * 把"yyyy-MM-dd HH:mm"格式的日期时间转为相对今天的时间格式
     */
    public static String transferDateTimeForSB(String datetime) {
        // Empty or null input returns null. Text that does not parse falls through to return the
        // input unchanged.
        if (TextUtils.isEmpty(datetime)) {
            return null;
        }
        try {

            SimpleDateFormat sdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfTiem = new SimpleDateFormat("HH:mm");

            SimpleDateFormat sdfMDHM = new SimpleDateFormat("MM-dd HH:mm");

            long time = sdfAll.parse(datetime).getTime();
            Date dateDay = sdfDay.parse(datetime);

            // Formatting now with the day-only pattern and parsing it back gives the instant of
            // local midnight today.
            Date nowDay = sdfDay.parse(sdfDay.format(new Date()));
            long today = nowDay.getTime();

            // Any time at or after tomorrow's midnight is shown as the date alone.
            if (time >= today + 24 * 60 * 60 * 1000) {
                return sdfDay.format(sdfAll.parse(datetime));
            }
            // The windows are measured back from today's midnight in 24 h steps: after midnight is
            // today, the previous 24 h is yesterday, and the 24 h before that is the day before.
            if (time > today) {
                return "今天 " + sdfTiem.format(sdfAll.parse(datetime));
            } else if (time > today - 24 * 60 * 60 * 1000) {
                return "昨天 " + sdfTiem.format(sdfAll.parse(datetime));
            } else if (time > today - 2 * 24 * 60 * 60 * 1000) {
                return "前天 " + sdfTiem.format(sdfAll.parse(datetime));
            } else if (dateDay.getYear() != nowDay.getYear()) {
                return sdfDay.format(sdfAll.parse(datetime));
            } else {
                return sdfMDHM.format(sdfAll.parse(datetime));
            }
        } catch (ParseException e) {
        }
        return datetime;
    }

    /**
     * 时间换算天数
     */
    public static long getDay(long start, long end) {
        // Both values are cut to whole UTC days since the epoch with no zone offset, unlike
        // daysOfTwo. So 23:00 and 01:00 UTC on the next day count as 1 day apart.
        long second_end = end / 1000;
        long second_start = start / 1000;

        long minute_end = second_end / 60;
        long minute_start = second_start / 60;

        long hours_end = minute_end / 60;
        long hours_start = minute_start / 60;

        long day_end = hours_end / 24;
        long day_start = hours_start / 24;

        return day_end - day_start;

    }

    public static int daysFromToday(String str) throws ParseException {
        // The result is positive when str is a later date than today. Unparsable text throws
        // ParseException.
        return daysBetween(getCurrentDate(), str);

    }

    public static int daysBetween(String smdate, String bdateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // DateFormat.parse reads from the start of the text and stops after the pattern, so
        // trailing text such as a time of day is ignored.
        Date sdate = sdf.parse(smdate);
        Date bdate = sdf.parse(bdateString);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        // Rounds to the nearest whole day, e.g. two midnights 47 h or 48 h apart give 2.
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

        return Integer.parseInt(String.valueOf(between_days));
    }

    /**
     * Produces today's local date in the same pattern that daysBetween parses.
     */
    public static String getCurrentDate() {
        Date d = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf1.format(d);
    }

    public static String dateTimeFormatString(String time) {
        // Null returns "". Non-numeric text also ends as "" through transferLongToDate.
        if (time != null) {
            return DatetimeUtils.transferLongToDate("yyyy-MM-dd HH:mm", time);
        }
        return "";
    }

    public static String dateFormatString(String time) {
        if (time != null) {
            return DatetimeUtils.transferLongToDate("yyyy-MM-dd", time);
        }
        return "";
    }

    /**
     * 把"yyyy-MM-dd HH:mm"格式的日期时间交给DateUtil.getTime3格式化
     */
    public static String transferDateTimeForDSB(String datetime) {
        // Unlike transferDateTimeForSB, a parse failure here returns "" rather than the input.
        // Empty input still returns null.
        if (TextUtils.isEmpty(datetime)) {
            return null;
        }
        SimpleDateFormat sdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = sdfAll.parse(datetime);
            datetime = DateUtil.getTime3(date);
        } catch (ParseException e) {
            datetime = "";
        }
        return datetime;
    }
}
