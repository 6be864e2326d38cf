// Stand-in for the Easemob chat SDK's size formatter (com.easemob.util.TextFormater, the SDK's
// spelling).
package com.easemob.util;

import java.util.Locale;

public class TextFormater {

    /** A byte count as B, KB, MB or GB with one decimal above bytes. */
    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
