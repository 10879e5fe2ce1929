/*
 * Static helpers that shift Dates with Calendar, format and parse them with SimpleDateFormat in
 * the default time zone, and compute week-of-year numbers.
 */
package com.lenovo.teachingaio.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String DATE_FORMAT_YMD1 = "yyyy-MM-dd";
    public static String DATE_FORMAT_HM1 = "HH:mm";
    public static String DATE_FORMAT_HMS1 = "HH:mm:ss";
    public static String DATE_FORMAT_ALL = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm";

    /**
     * Negative amounts move backwards, and Calendar carries into hours and days; for example,
     * 23:50 plus 15 gives 00:05 the next day.
     */
    public static Date addMinutes(Date date, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, min);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static Date addWeeks(Date date, int weeks) {
        // Plain day arithmetic, for example 2 weeks adds 14 days.
        return addDays(date, weeks * 7);
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String getCurrentDateStr(String fmt) {
        return getFormatDateStr(getCurrentDate(), fmt);
    }

    /**
     * 带格式+本地时区日期展示
     */
    public static String getIsoLocalDateStr(Date date) {
        return getFormatDateStr(date, DATE_FORMAT_YMD1);
    }

    public static String getFormatDateStr(Date date, String fmt) {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads.
        // An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
        return simpleDateFormat.format(date);
    }

    public static String getDateStr(long milliSecond) {
        return getDateStr(milliSecond, DATE_FORMAT_DEFAULT);
    }

    /**
     * 取得指定日期是一年中的第几周.
     */
    public static int weekOfYear(long date) {
        Calendar calendar = Calendar.getInstance();
        // Weeks run Monday to Sunday, and week 1 is the first week lying wholly inside the year.
        // If January 1 is a Wednesday, January 1 to 5 fall in the last week of the previous year
        // and January 6 is in week 1.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(7);
        calendar.setTime(new Date(date));
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public static String getDateStr(long milliSecond, String fmt) {
        return getFormatDateStr(new Date(milliSecond), fmt);
    }

    public static Date getDate(String dateStr, String fmt) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
        Date result;
        try {
            // Unparsable input gives null instead of an exception. parse(String) may accept text
            // that only begins with a matching date.
            result = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
