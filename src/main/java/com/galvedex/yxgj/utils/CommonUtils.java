/*
 * Static helpers for empty-string and phone-number checks, external storage state and path, float
 * rounding, and turning epoch-millisecond timestamps into date, weekday, week and month boundary
 * strings and elapsed-time text. getDateZNString and getDateENString share one static Calendar and
 * reset its time on each call before reading. The other date methods build their own Calendar or
 * formatter. ConvertDateToString, and so getTimeFromLong and getFromLong, format in GMT+08:00,
 * while the rest use the device's default time zone.
 */
package com.galvedex.yxgj.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 常用方法类
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtils {

    /**
     * Public, non-final Long codes 0 to 3 for question bank test types; they are boxed, so compare
     * them with equals rather than ==.
     */
    public static Long QUESTION_BANK_TEST_TYPE_0 = 0l;
    public static Long QUESTION_BANK_TEST_TYPE_1 = 1l;
    public static Long QUESTION_BANK_TEST_TYPE_2 = 2l;
    public static Long QUESTION_BANK_TEST_TYPE_3 = 3l;

    public static Long QUESTION_TYPE_0_1 = 0l;
    public static Long QUESTION_TYPE_3 = 3l;
    public static Long QUESTION_TYPE_4 = 4l;
    public static Long QUESTION_TYPE_5 = 5l;

    // 判断字符串是否为空
    public static boolean isStringEmpty(String model) {
        // equals is called on the literal, so a null model reaches the null check without
        // throwing; whitespace-only strings count as non-empty.
        if ("".equals(model) || model == null)
            return true;
        return false;
    }

    private static String TEMPLATE_DATE = "%s年%s月%s日";
    /**
     * TEMPLATE_DATE leaves month and day unpadded, while TEMPLATE_DATE_DOT pads both to two
     * digits, so month 3 and day 5 become 03 and 05.
     */
    private static String TEMPLATE_DATE_DOT = "%s.%02d.%02d";
    private static String TEMPLATE_TIME = "%s %d:%02d";

    /**
     * Shared state for the two template-based date formatters; it uses the default time zone at
     * class load.
     */
    private static Calendar calendar = Calendar.getInstance();

    // 判断是否为手机号
    public static boolean isPhoneNum(String num) {
        // Matches only a whole 11-character string: a 1, one character from the bracket class,
        // then nine digits. A null num throws from matcher.
        String telRegex = "^(1[3,4,5,6,7,8,9][0-9])\\d{8}$";
        return Pattern.compile(telRegex, Pattern.CASE_INSENSITIVE).matcher(num)
                .matches();
    }

    // 得到系统时间 毫秒
    public static long getSysMillistime() {
        return System.currentTimeMillis();
    }

    public static boolean isSDcardIn() {
        // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state give
        // false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static String getDateZNString(long milliseconds) {
        calendar.setTimeInMillis(milliseconds);
        // Calendar.MONTH is zero-based, so the +1 turns January's 0 into 1.
        return String.format(TEMPLATE_DATE, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String getDateENString(long milliseconds) {
        calendar.setTimeInMillis(milliseconds);
        return String.format(TEMPLATE_DATE_DOT, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String sdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * @return String 星期几
     */
    public static String getWeekDay(long time) {
        String week = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) in the default time zone, and each
        // value maps to one Chinese weekday name.
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        switch (weekday) {
            case Calendar.SUNDAY:
                week = "星期日";
                break;
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
            default:
                week = "";
                break;
        }
        return week;
    }

    public static String getTimeFromLong(long time) {
        Date date = new Date(time);
        return ConvertDateToString(date, "yyyy-MM-dd");
    }

    public static String getFromLong(long time, String format) {
        Date date = new Date(time);
        return ConvertDateToString(date, format);
    }

    public static String ConvertDateToString(Date date, String pattern) {
        // A fresh formatter is built on every call. An invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return dateFormat.format(date);
    }

    public static long getZeroTime() {
        // Formats today in the default zone, appends midnight and parses it back, giving local
        // midnight in milliseconds; 0 is returned only if parsing fails.
        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(getSysMillistime()));
        todayDate += " 00:00:00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(todayDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0l;
    }

    public static long getZeroTime(long time) {
        // Milliseconds are dropped first because setHours, setMinutes and setSeconds leave them as
        // they are. Example with a UTC default zone: 90061500 becomes 90061000, then zeroing the
        // clock gives 86400000.
        time = time - time % 1000l;
        Date d = new Date(time);
        d.setHours(0);

        d.setMinutes(0);
        d.setSeconds(0);
        return d.getTime();
    }

    /*
     * 保留两位小数 四舍五入
     */
    public static float getDecimal(float decimal) {
        // The float widens to its exact binary value before rounding half-up to two places, e.g.
        // 3.14159f gives 3.14, and the result is narrowed back to float.
        BigDecimal b = new BigDecimal(decimal);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /*
     * 保留一位小数 四舍五入
     */
    public static float getDecimalOne(float decimal) {
        BigDecimal b = new BigDecimal(decimal);
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * @param start           当前时间
     * @param end             结束时间
     * @param isZF            true是时间，false是分钟
     */
    public static String getDiffTimes(long start, long end, boolean isZF) {
        String result;
        // start and end are treated as seconds. Hours are not capped, while minutes and seconds
        // wrap at 60. Example: a difference of 3725 gives hour 1, minute 2, second 5.
        int interval = (int) (end - start);
        int second = interval % 60;
        int minute = (interval / 60);
        minute = minute % 60;
        int hour = (interval / 3600);
        if (isZF) {
            String secondStr = "";
            String minuteStr = "";
            String hourStr = "";
            // Each part below 10 gets a leading zero, so 3725 prints as 01:02:05; hours of 100 or
            // more keep all their digits.
            if (second >= 10) {
                secondStr = secondStr + second;
            } else {
                secondStr = "0" + second;
            }
            if (minute >= 10) {
                minuteStr = minuteStr + minute;
            } else {
                minuteStr = "0" + minute;
            }
            if (hour >= 10) {
                hourStr = hourStr + hour;
            } else {
                hourStr = "0" + hour;
            }
            result = hourStr + ":" + minuteStr + ":" + secondStr;
        } else {
            // The minutes branch uses the whole interval truncated, so 3725 gives 62 分钟.
            result = (interval / 60) + " 分钟";
        }
        return result;
    }

    public static String getUsedTimes(long start, long end, boolean isZF) {
        String result;
        int interval = (int) (end - start);
        int second = interval % 60;
        int minute = (interval / 60);
        minute = minute % 60;
        int hour = (interval / 3600);
        if (isZF) {
            String secondStr = "";
            String minuteStr = "";
            String hourStr = "";
            secondStr = secondStr + second;
            minuteStr = minuteStr + minute;
            hourStr = hourStr + hour;
            // Same split as getDiffTimes but unpadded, so 3725 gives 1’2’5.
            result = hourStr + "’" + minuteStr + "’" + secondStr;
        } else {
            result = (interval / 60) + " 分钟";
        }
        return result;
    }

    /**
     * 获取当前时间所在周周一的日期
     */
    public static String getMondayOfThisWeek() {
        Calendar c = Calendar.getInstance();
        // Remaps the week to Monday=1 through Sunday=7, so a Sunday belongs to the week that ends
        // on it. Moving back day_of_week-1 days lands on Monday; a Wednesday (3) moves back 2
        // days.
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        c.add(Calendar.DATE, -day_of_week + 1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * 获取当前时间所在周周日的日期
     */
    public static String getSundayOfThisWeek() {
        Calendar c = Calendar.getInstance();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0) {
            day_of_week = 7;
        }
        // Moves forward 7-day_of_week days, so a Monday moves 6 days ahead and a Sunday stays on
        // today.
        c.add(Calendar.DATE, -day_of_week + 7);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * 计算当月第一天
     */
    public static String getFristDateOfMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //获取当前月第一天：
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return sdf.format(c.getTime());
    }

    /**
     * 计算当月最后一天
     */
    public static String getLastDateOfMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //获取当前月最后一天：
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // getActualMaximum gives the real length of the current month, such as 29 for a leap-year
        // February.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return sdf.format(c.getTime());
    }
}
