package com.privavo.cloud.glucosedevice;

import org.joda.time.DateTime;

/**
 * 指令构造器
 */
public class TimeCommandBuilder {

    /**
     * 2016-03-05 08:30 gives "534E09000406100305081e51". The checksum is 16+19+3+5+8+30 = 81,
     * which is 0x51.
     */
    public static String buildTimeCommand(DateTime dateTime) {
        String str = "";
        String fixStr1 = "534E";
        String lengStr = "09"; // 指令长度
        String order = "00"; // 指令
        String typeStr = "04"; // 写时间
        String orderStr = "06"; // 写时间
        str += fixStr1;
        str += String.format("%02x", Integer.parseInt(lengStr)); // 长度
        str += String.format("%02x", Integer.parseInt(order)); // 指令
        str += String.format("%02x", Integer.parseInt(typeStr));
        str += String.format("%02x", Integer.parseInt(orderStr));
        int year = dateTime.getYearOfCentury(); // 两位年份，2016返回 16
        str += String.format("%02x", year);
        int month = dateTime.getMonthOfYear();
        str += String.format("%02x", month);
        int day = dateTime.getDayOfMonth();
        str += String.format("%02x", day);
        int hour = dateTime.getHourOfDay();
        str += String.format("%02x", hour);
        int minute = dateTime.getMinuteOfHour();
        str += String.format("%02x", minute);
        // 校验码
        int checksum = checksum(year + 19 + month + day + hour + minute);
        str += String.format("%02x", checksum);
        return str;
    }


    /**
     * 校验码
     *
     * @param param
     * @return
     */
    private static int checksum(int param) {
        // & ~0 keeps every bit, so this returns its input. The largest possible sum is
        // 99+19+12+31+23+59 = 243, so it always fits in two hex digits.
        return param & ~0;
    }
}
