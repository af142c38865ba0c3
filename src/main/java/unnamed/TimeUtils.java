/*
 * Formats and parses times through one shared calendar fixed to GMT, so every method overwrites
 * its fields and all results are in GMT, not local time. Formatting sets the calendar from a
 * millisecond value and then reads its fields. Parsing sets the fields from fixed string offsets
 * and reads the time back.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils  {

    private static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private static final int calendarFields[] = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
    /**
     * The first row holds start offsets and the second row end offsets, one column per entry of
     * calendarFields. For the dashed "1968-06-25T06:35:00Z", the year is taken from 0 to 4 and the
     * month from 5 to 7.
     */
    private static final int dashedOffsets[][] = { { 0,5,8,11,14,17 }, { 4,7,10,13,16,19 },  };
    private static final int plainOffsets[][] = { { 0,4,6,9,12,15 }, { 4,6,8,11,14,17 },  };

    /**
     * Only values below 10 get a leading zero, so 7 gives "07" and 123 stays "123".
     */
    public static String pad2(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    public static String formatTime(long time) {
        setCalendarTime(time);
        return pad2(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad2(calendar.get(Calendar.MINUTE));
    }

    private static Calendar setCalendarTime(long time) {
        calendar.setTime(new Date(time));
        return calendar;
    }

    public static String formatDate(long time) {
        setCalendarTime(time);
        // Calendar months are zero-based, hence the +1. The year keeps two digits, so 2007 gives
        // "07", and the trailing space separates it from formatTime.
        return pad2(calendar.get(Calendar.DAY_OF_MONTH)) + "." + 
               pad2(calendar.get(Calendar.MONTH) + 1) + "." + 
               pad2(calendar.get(Calendar.YEAR) % 100)
                + " ";
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Form ISO timestamp from current time.
     *    YYYYMMDD"T"hh:mm:ss
     * @return date string
     */
    public static String formatIsoTimestamp() {
        long time = currentTimeMillis();
        calendar.setTime(new Date(time));
        return String.valueOf(calendar.get(Calendar.YEAR)) 
                + pad2(calendar.get(Calendar.MONTH) + 1) 
                + pad2(calendar.get(Calendar.DAY_OF_MONTH))
                + 'T' + formatTime(time)
                + ':'  + pad2(calendar.get(Calendar.SECOND));
    }

    public static String formatDateTimeNow() {
        long time = currentTimeMillis();
        return formatDate(time) + formatTime(time);
    }

    /**
     * Parses compact ('19680625T06:35:00') and dashed ('1968-06-25T06:35:00Z') timestamps.
     * @param str input string
     * @return timestamp in milliseconds
     */
    public static long parseTimestamp(String str) {
        // Any dash anywhere in the string selects the dashed layout.
        int offsets[][] = str.indexOf('-') >= 0 ? dashedOffsets : plainOffsets;
        try {
            // The loop covers year through second; the month is one-based in the text. If a parse
            // error occurs, the time of arrival is returned instead.
            for (int i = 0; i < calendarFields.length; i++) {
                int val = Integer.parseInt(str.substring(offsets[0][i], offsets[1][i]));
                calendar.set(calendarFields[i], calendarFields[i] == Calendar.MONTH ? val - 1 : val);
            }
        } catch (Exception e) {
            return currentTimeMillis();
        }
        return calendar.getTime().getTime();
    }

}
