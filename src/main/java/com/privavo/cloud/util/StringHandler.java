package com.privavo.cloud.util;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The older name of StringUtils, with the date labels the chat and case screens show.
 */
public class StringHandler {

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean testPhone(String phone) {
        return StringUtils.isPhoneNumber(phone);
    }

    public static boolean testIDCard(String id) {
        return StringUtils.isValidIdCard(id);
    }

    /** "yyyy-MM-dd HH:mm:ss", the form SQLite's CURRENT_TIMESTAMP has. */
    public static String formatDate(Date date) {
        return StringUtils.formatDateTime(date);
    }

    public static String formatDay(Date date) {
        return StringUtils.formatDate(date);
    }

    public static String formatGlucoseDate(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    public static String formatWXDate(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

    /** Today's messages show the time only, older ones the day too. */
    public static String formatChatDate(Date date) {
        if (StringUtils.formatDate(date).equals(StringUtils.formatDate(new Date()))) {
            return StringUtils.formatTime(date);
        }
        return new SimpleDateFormat("MM-dd HH:mm").format(date);
    }

    public static void loadWikiContent(TextView textView, String title, String excerpt) {
        StringUtils.setTitleAndContent(textView, title, excerpt);
    }

    /** Address texts carry no smiley codes, so the text stays as it is. */
    public static void loadSmileySpans(TextView textView) {
    }
}
