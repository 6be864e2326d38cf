/*
 * Adapter value fixer that turns raw field values into display text by a format key, and supplies
 * image-loading options by key. The constructor fills the static options cache, so each new
 * instance rebuilds the shared map. Both fix and imageOptions choose their behavior by the format
 * string they receive.
 */
package com.privavo.cloud.util;

import android.annotation.SuppressLint;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.adapter.ValueFix;

/**
 * Format the value
 */
public class ValueFormatter implements ValueFix {
    public static Map<String, DisplayImageOptions> optionsCache;
    public static DisplayImageOptions roundOptions;

    public ValueFormatter() {
        super();
        optionsCache = new HashMap<String, DisplayImageOptions>();

        //加入默认的
        DisplayImageOptions defaultshow = new DisplayImageOptions.Builder()
                    .cacheInMemory().cacheOnDisc()
                    .build();
        optionsCache.put("default", defaultshow);

        // Rounded avatar options: the default user image shows while loading and for an empty URI,
        // and corners are rounded with a radius of 7 pixels.
        roundOptions = new DisplayImageOptions.Builder()
                .cacheInMemory().// 缓存图片
                        showImageForEmptyUri(R.drawable.user_default_img).// 重设为本地的"加载失败"的图片
                        showStubImage(R.drawable.user_default_img).// 加载过程中显示的图片
                        displayer(new RoundedBitmapDisplayer(7)).cacheInMemory().cacheOnDisc().build();
        optionsCache.put("round", roundOptions);

    }

    public static String timeKey = "time";
    public static String sexKey = "sex";
    public static String readCountKey = "readcount";
    public static String defaultKey = "defalut";
    public static String roundKey = "round";

    @Override
    public Object fix(Object value, String format) {
        // Null passes through as null; unknown formats return the value unchanged.
        if (value == null) {
            return null;
        }
        Object result = value;

        if ("time".equals(format)) {
            // The value is taken as seconds, multiplied up to milliseconds and formatted in the
            // default zone; non-numeric text throws NumberFormatException.
            result = formatDateTime(Long.parseLong(value.toString()) * 1000, "yyyy年MM月dd日");
        } else if ("sex".equals(format)) {
            // Only the exact string 1 maps to 男; anything else, including empty, gives 女.
            if (value.toString().equals("1")) {
                result = "男";
            } else {
                result = "女";
            }
        } else if (defaultKey.equals(format)) {
            // Prefixes CloudApplication.urlDomain to turn a relative path into a full address.
            result = CloudApplication.urlDomain + value.toString();
        } else if (readCountKey.equals(format)) {
            result = "阅读 " + value.toString();
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long timeMillis, String dateFormat) {
        String r = "";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        Date d1 = new Date(timeMillis);

        r = sdf.format(d1);

        return sdf.format(d1);
    }

    @Override
    public DisplayImageOptions imageOptions(String format) {
        DisplayImageOptions defaultOptions = optionsCache.get(format);
        // Any format without a cached entry, including null, falls back to the default options.
        if (defaultOptions == null) {
            defaultOptions = optionsCache.get("default");
        }
        return defaultOptions;
    }
}
