/*
 * Formats millisecond timestamps in the device's time zone, either with a given pattern or as a
 * short relative label. The label compares the time against local midnight today, so its bands
 * follow calendar days rather than 24-hour spans back from now.
 */
package cn.com.melvonex.lxx.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, because Calendar numbers Sunday 1 through Saturday 7.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getFormatTimeFromTimestamp(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * A short label for a message time: "HH:mm" today, "昨天", the weekday within the last week,
     * "MM-dd" earlier this year, else "yyyy-MM-dd".
     */
    public static String getDescriptionTimeFromTimestamp(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        // Cloned so that clearing the time fields leaves now untouched; its year is still compared
        // below.
        Calendar startOfToday = (Calendar) now.clone();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        long dayMs = 24L * 60 * 60 * 1000;
        // Timestamps in the future also land here and show only their time.
        if (timestamp >= startOfToday.getTimeInMillis()) {
            return getFormatTimeFromTimestamp(timestamp, "HH:mm");
        }
        if (timestamp >= startOfToday.getTimeInMillis() - dayMs) {
            return "昨天";
        }
        // Covers the six days before yesterday. For example, on a Friday, Saturday through
        // Wednesday of the week before show their weekday name.
        if (timestamp >= startOfToday.getTimeInMillis() - 6 * dayMs) {
            return WEEK_DAYS[then.get(Calendar.DAY_OF_WEEK) - 1];
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return getFormatTimeFromTimestamp(timestamp, "MM-dd");
        }
        return getFormatTimeFromTimestamp(timestamp, "yyyy-MM-dd");
    }
}
