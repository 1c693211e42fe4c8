package net.fenrezo.commons.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * e.g. "2024-03-05 14:30".
     */
    public static String getTime5(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * e.g. "03-05 14:30".
     */
    public static String getTime3(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * A usage time in milliseconds as text, e.g. "125000" gives "2分5秒" and "3725000" gives
     * "1小时2分5秒". Non-numeric text counts as 0 and gives "0秒".
     */
    public static String parseUsageTimeFromString(String millis) {
        long seconds = Convert.toLong(millis) / 1000;
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append("小时");
        }
        if (hour > 0 || minute > 0) {
            builder.append(minute).append("分");
        }
        return builder.append(second).append("秒").toString();
    }
}
