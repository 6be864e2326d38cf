/*
 * Date helpers built on Joda-Time and java.text: day boundaries, same-day tests, minute
 * differences, fixed-pattern formatting and parsing, and Chinese weekday labels. Formatting and
 * parsing use the default time zone and locale, with a new SimpleDateFormat for each call.
 */
package com.privavo.cloud.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Minutes;

public class DateTimeUtils {

    public static DateTime todayStart() {
        return DateTime.now().withTimeAtStartOfDay();
    }

    public static DateTime todayEnd() {
        // Last whole second of today: local midnight plus 23 h 59 min 59 s, with zero
        // milliseconds.
        return DateTime.now().withTimeAtStartOfDay().plusHours(23).plusMinutes(59).plusSeconds(59);
    }

	/**
	 *
	 * @param clock 如下午 5:20，这时日期对象中应该包含时钟信息
	 * @return 当天23:59:59
	 */
	public static DateTime endOfDay(DateTime clock) {
		return clock.withTimeAtStartOfDay().plusHours(23).plusMinutes(59).plusSeconds(59);
	}
	

    public static boolean isSameDay(DateTime date1, DateTime date2) {
        // Either argument null yields false; otherwise year, month and day are compared in each
        // DateTime's own zone.
        if (date1 == null || date2 == null)
            return false;
        return date1.getYear() == date2.getYear()
                && date1.getMonthOfYear() == date2.getMonthOfYear()
                && date1.getDayOfMonth() == date2.getDayOfMonth();

    }

    /**
     * 返回两个日期之间的分钟数。
     *
     * @param startDate
     * @param endDate
     * @return 分钟数
     */
    public static int minutesBetween(DateTime startDate, DateTime endDate) {
        // Counts whole minutes, truncating partial ones and going negative when endDate is
        // earlier: 10:00 to 11:30:59 gives 90.
        return Minutes.minutesBetween(startDate, endDate).getMinutes();
    }

    /**
     * 返回当天零点的时间戳
     */
    public static long startOfDayMillis(Date date) {
        return new DateTime(date).toDateMidnight().getMillis();
    }

    /**
     * 将时间戳格式化为 yyyy-MM-dd
     */
    public static String formatDateMillis(long dateMillis) {
        Date aDate = new Date(dateMillis);
        // Zero and negative timestamps yield null instead of a 1970 date.
        if (dateMillis <= 0)
            return null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(aDate);
    }

    /**
     * 将日期格式化为 yyyy.MM.dd
     */
    public static String formatDotted(Date date) {
        if (date == null)
            return null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return dateFormat.format(date);
    }

    public static DateTime parseDate(String dateStr) {
        DateTime result = null;
        // Blank input returns null without attempting a parse.
        if (!StringUtils.isBlank(dateStr)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The parser is lenient and reads only a prefix, so 2020-13-01 rolls to January
                // 2021 and trailing text is ignored; unparsable input prints the message and
                // returns null.
                result = new DateTime(simpleDateFormat.parse(dateStr));
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
        }
        return result;
    }


    public static String getChineseWeekday(DateTime dateTime) {
        String weekday = "";
        // Joda numbers the days Monday=1 through Sunday=7, and every value has a case.
        int day = dateTime.getDayOfWeek();
        switch (day) {
            case DateTimeConstants.MONDAY:
                weekday = "周一";
                break;
            case DateTimeConstants.TUESDAY:
                weekday = "周二";
                break;
            case DateTimeConstants.WEDNESDAY:
                weekday = "周三";
                break;
            case DateTimeConstants.THURSDAY:
                weekday = "周四";
                break;
            case DateTimeConstants.FRIDAY:
                weekday = "周五";
                break;
            case DateTimeConstants.SATURDAY:
                weekday = "周六";
                break;
            case DateTimeConstants.SUNDAY:
                weekday = "周日";
                break;
        }
        return weekday;
    }
}
