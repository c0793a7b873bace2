// Stand-in for the makeapp utility library's DateUtil: written from this app's calls.
package com.makeapp.javase.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    // null when the text does not match the pattern
    public static Date getDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date toDate(String text) {
        for (String pattern : PATTERNS) {
            Date date = getDate(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    // Calendar.DAY_OF_WEEK: 1 = Sunday ... 7 = Saturday
    public static int getDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static long getMinuteBetween(Date a, Date b) {
        return Math.abs(a.getTime() - b.getTime()) / 60000;
    }
}
