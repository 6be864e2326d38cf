/*
 * Static string helpers for blank and empty checks, pattern-based checks of passwords, phone
 * numbers and ID numbers, date and file-size formatting, and a styled title-content-link layout
 * for a TextView. The blank checks trim whitespace while isEmpty does not, and isNotEmpty follows
 * the blank rule, so whitespace-only text is empty to isNotEmpty but not to isEmpty. The date
 * formatters build a new SimpleDateFormat on each call; some return null for a null date, others
 * format the current time.
 */
package com.privavo.cloud.util;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.privavo.cloud.CloudApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串处理工具
 */
public final class StringUtils {

    /**
     * 手机号的验证模式
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^\\d{11}$");

    /**
     * 密码验证，可以是任意数字和字母组合6-18位数
     */
    public static final Pattern PASSWORD_PATTERN = Pattern.compile("^([a-zA-Z]|[0-9]){6,18}$");

    /**
     * 数字验证模式
     */
    public static final Pattern DIGITS_PATTERN = Pattern.compile("^([0-9]){1,20}$");

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]*");

    private static final Pattern DIGITS19_PATTERN = Pattern.compile("[0-9]{19}");

    private static Pattern ID_CARD_PATTERN = Pattern.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");

    public static boolean isNotBlank(String str) {
        // True only for non-null text that still has a character after trimming, so " " and a lone
        // tab are blank.
        return str != null && !"".equalsIgnoreCase(str.trim()) && !" ".equals(str);
    }

    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }

    public static String formatDateTime(Date date) {
        if (date == null)
            return null;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatTime(Date date) {
        if (date == null)
            return null;
        DateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    public static String getFormattedString(int id, Object... params) {
        return String.format(CloudApplication.getInstance().getResources().getText(id).toString(), params);
    }

    public static boolean isValidPassword(String password) {
        // Blank input fails; otherwise the whole string must be 6 to 18 ASCII letters or digits.
        if (isBlank(password))
            return false;
        return PASSWORD_PATTERN.matcher(password).matches();
    }

    public static boolean isValidIdCard(String id) {
        // Accepts either a 15-digit form or an 18-digit form, each with a two-digit month from 00
        // to 12 and a day field, and made of digits only. A null id throws, and the
        // non-short-circuit | evaluates both patterns.
        return id.matches("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$") | id.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{4}$");
    }

    /**
     * 判断是否为国内手机号码
     * @param phone 手机号码字符串
     * @return  true:国内手机号码;  false:非国内手机号码
     */
    public static boolean isPhoneNumber(String phone)
    {
        // Null, empty input and anything other than exactly 11 digits are rejected.
        boolean ret;
        if(isEmpty(phone) || !PHONE_PATTERN.matcher(phone).matches())
            ret = false;
        else
            ret = true;
        return ret;
    }
    public static String formatDate(Date date) {
        // A null date formats the current time instead of returning null.
        if (date == null)
            date = new Date();
        String time = new String();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        time = format.format(date);

        return time;
    }

    public static String formatDateMinute(Date date) {
        if (date == null)
            date = new Date();
        String time = new String();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        time = format.format(date);

        return time;
    }

    /**
     * 判断字符串是否为empty or null
     */
    public static boolean isEmpty(String str) {
        // Only null and "" count; whitespace-only text is not empty here.
        return str == null || str.equals("");
    }

    public static String formatFileSize(long sizeBytes) {
        String sizeText = null;

        // Thresholds are powers of 1024, with one decimal place in the default locale: 1536 gives
        // 1.5K and 1572864 gives 1.5M. Sizes of 1024^4 bytes or more fall through every branch and
        // return null.
        if (sizeBytes < 1024) {
            sizeText = sizeBytes + "B";
        } else if (sizeBytes < (1024 * 1024)) {
            sizeText = String.format("%.1f", sizeBytes * 1.0f / 1024.0f) + "K";
        } else if (sizeBytes < (1024 * 1024 * 1024)) {
            sizeText = String.format("%.1f", sizeBytes * 1.0f / (1024.0f * 1024.0f)) + "M";
        } else if (sizeBytes < (1024L * 1024L * 1024L * 1024L)) {
            sizeText = String.format("%.1f", sizeBytes * 1.0f / (1024.0f * 1024.0f * 1024.0f)) + "G";
        }

        return sizeText;
    }

    public static void setTitleAndContent(TextView textView, String title, String content) {
        if (StringUtils.isEmpty(title)) {
            // Empty title or content is replaced with an ellipsis so the span offsets below still
            // land on real text.
            title = "……";
        }
        if(StringUtils.isEmpty(content)) {
            content = "……";
        }
        String returnLine = "\n";
        String moreText = "　　　　阅读详细";
        Paint mPaint = new Paint();
        mPaint.setTextSize(textView.getTextSize() * 0.85f);
        // Measuring with spec 0 (unspecified) gives the view's natural width, which bounds the
        // padding loop.
        textView.measure(0, 0);
        // Prepends full-width spaces to the link text until one more would reach the measured
        // width minus 1.7 text sizes, which pushes it toward the right at 0.85 size.
        while (mPaint.measureText("　" + moreText) < textView.getMeasuredWidth() - textView.getTextSize() * 1.7f) {
            moreText = "　" + moreText;
        }
        SpannableString spannableString = new SpannableString(title + returnLine + content + returnLine + moreText);
        // Offsets assume one newline after the title and one after the content: with title "AB"
        // and content "CDE" the gray 0.8 span covers 3 to 6 and the blue link span starts at
        // 2+3+2=7.
        spannableString.setSpan(new ForegroundColorSpan(0xff999999), title.length() + 1, title.length() + content.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), title.length() + 1, title.length() + content.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff159af3), title.length() + content.length() + 2, title.length() + content.length() + moreText.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.85f), title.length() + content.length() + 2, title.length() + content.length() + moreText.length() + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(spannableString);
    }

    public static String formatMonthDay(Date date) {
        if (date == null)
            date = new Date();
        String time = new String();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        time = format.format(date);

        return time;
    }


    public static boolean isNotEmpty(String str) {
        return isNotBlank(str);
    }
}
