package utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text: a span of milliseconds as "h:mm:ss", or a moment as "HH:mm:ss" in a calendar's
 * time zone.
 */
public class TimeFormatter {
    /** A span; a negative one gives null. */
    public static String format(long millis) {
        if (millis < 0) {
            return null;
        }
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static String format(long time, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(new Date(time));
    }
}
