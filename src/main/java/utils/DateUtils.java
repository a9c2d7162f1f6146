/*
 * Converts between LocalTime, LocalDateTime, epoch milliseconds, seconds of the day and text in
 * "dd/MM/yyyy" and "HH:mm:ss" form, using the system default time zone. Date text and time text
 * are parsed separately and their millisecond values added.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Public and mutable. The DateTimeFormatter fields are built from these once at class load,
     * but getLongDate and toString read them on every call.
     */
    public static String datePattern = "dd/MM/yyyy", timePattern = "HH:mm:ss";
    public static DateTimeFormatter dfTime = DateTimeFormatter.ofPattern(timePattern,
            Locale.ENGLISH), dfDate = DateTimeFormatter.ofPattern(datePattern, Locale.ENGLISH),
            dfDateTime = DateTimeFormatter.ofPattern(datePattern + " " + timePattern,
                    Locale.ENGLISH);

    public static String nowString() {
        return dfDateTime.format(LocalDateTime.now());
    }

    /**
     * Seconds since midnight with nanoseconds dropped; 01:02:03 gives 3723.
     */
    public static int localTimeToInt(LocalTime t) {
        return t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond();
    }

    /**
     * 3723 gives hour 1, 123 / 60 = 2 minutes and 123 % 60 = 3 seconds; 86400 or more makes
     * LocalTime.of throw DateTimeException.
     */
    public static LocalTime intTolocalTime(int t) {
        return LocalTime.of(t / 3600, (t % 3600) / 60, (t % 3600) % 60);
    }

    /**
     * Returns epoch milliseconds, reading the date-time in the default zone.
     */
    public static long localDateTimeToInt(LocalDateTime dt) {
        return Date.from(dt.atZone(ZoneId.systemDefault()).toInstant()).getTime();
    }

    public static LocalDateTime longTolocalDateTime(long time) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), TimeZone.getDefault().toZoneId());
    }

    /**
     * Colon-separated hours, minutes, seconds and milliseconds, with trailing parts optional;
     * "1:30" gives 3600000 + 1800000 = 5400000. Non-numeric parts throw NumberFormatException.
     */
    public static long getLongTime(String time) {
        String v[] = time.split(":");
        int total = Integer.valueOf(v[0]) * 3600 * 1000;
        if (v.length > 1) {
            total += Integer.valueOf(v[1]) * 60 * 1000;
        }
        if (v.length > 2) {
            total += Integer.valueOf(v[2]) * 1000;
        }
        if (v.length > 3) {
            total += Integer.valueOf(v[3]);
        }
        return total;
    }

    /**
     * Parses as midnight in the default zone and returns 0 when parsing fails.
     */
    public static long getLongDate(String dateString) {
        SimpleDateFormat parser = new SimpleDateFormat(datePattern);
        try {
            return parser.parse(dateString).getTime();
        } catch (ParseException ex) {
            return 0;
        }
    }

    /**
     * "10/01/2010 1:30" gives that date's midnight plus 5400000; text with a single token is read
     * as a date only.
     */
    public static long getLongDateTime(String dateTimeString) {
        String[] v = dateTimeString.trim().split(" ");
        if (v.length == 1) {
            return getLongDate(v[0]);
        }
        return getLongDate(v[0]) + getLongTime(v[1]);
    }

    /**
     * No zero padding, and milliseconds appear only when non-zero: 5400500 gives "1:30:0:500".
     */
    public static String getStringTime(long t) {
        long h = (t / (3600 * 1000));
        t -= h * 3600 * 1000;
        long m = (t / (60 * 1000));
        t -= m * 60 * 1000;
        long s = (t / 1000);
        long ms = t % 1000;
        String time = h + ":" + m + ":" + s;
        if (ms > 0) {
            time += ":" + ms;
        }
        return time;
    }

    public static String toString(long t) {
        // 86399000 is 23:59:59 in milliseconds, so values up to it print as a time of day and
        // larger ones as a date-time in the default zone.
        if (t <= 86399000) {
            return getStringTime(t);
        }
        return new SimpleDateFormat(datePattern + " "
                + timePattern).format(new Date(t));
    }

    public static void main(String[] args) throws ParseException {
        String t = "23:59:59";
        long l = getLongTime(t);
        System.out.println("milis = " + l);
        System.out.println("time = " + toString(l));
        String d = "10/01/2010";
        long l1 = getLongDate(d);
        System.out.println("milis = " + l1);
        System.out.println("Date = " + toString(l1));
        System.out.println("Date Time = " + toString(l1 + l));
        System.out.println("Date Time = " + toString((l1 + l + l)));
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so 1 here is February.
        c.set(1000, 1, 1, 23, 10, 50);
        LocalDateTime dt = LocalDateTime.ofInstant(c.toInstant(),
                TimeZone.getDefault().toZoneId());
        System.out.println(dfDateTime.format(dt));
        LocalDateTime myObj = LocalDateTime.now();
        System.out.println(myObj);
    }
    private static final long serialVersionUID = 202302150746L;
}
