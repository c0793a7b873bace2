/*
 * Converts between millisecond timestamp strings and formatted dates with SimpleDateFormat in the
 * device's default time zone, and maps numbers to weekday names.
 */
package com.zendeza.app.customer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳为毫秒数的文本
 */
public class DateUtils {

    /**
     * 时间戳转日期文本，空时间戳返回空串
     */
    public static String timeStamp2Date(String timeStamp, String format) {
        if (!MainUtils.isValid(timeStamp)) {
            return "";
        }
        // A non-blank value that is not a whole number throws NumberFormatException from
        // parseLong.
        return new SimpleDateFormat(format).format(new Date(Long.parseLong(timeStamp)));
    }

    /**
     * 日期文本转时间戳，格式不符时返回空串
     */
    public static String date2TimeStamp(String date, String format) {
        try {
            return String.valueOf(new SimpleDateFormat(format).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 1-7 为周一到周日
     */
    public static String getWeekByNum(int num) {
        // num % 7 indexes the string, so 7 gives 日 at index 0 and 8 wraps around to 一.
        return "周" + "日一二三四五六".charAt(num % 7);
    }
}
