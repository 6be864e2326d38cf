/*
 * Holds one food entry as public fields, with helpers that join food kinds, build a
 * name-and-weight label, look up a time-point label and reformat the date. The three formatters
 * are static and shared by every Food.
 */
package com.privavo.cloud.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Food {
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat sdf_output = new SimpleDateFormat("M月d日 今天");
    static SimpleDateFormat sdf_output_other = new SimpleDateFormat("M月d日");

    public boolean is_first = false;
    public boolean is_first_date;
    public String date;
    public String eat_time_point;
    public String food_image;
    public String memo;
    public String dosage;
    public String food_kinds;
    public long id = -1;
    public String food_img_thumbnail;
    public String food_img_list_thumbnail;

    /**
     * Joins with "|": from null, adding "rice" then "egg" gives "rice|egg"; an empty string counts
     * as no kinds, so no leading separator is written.
     */
    public void addAFoodKind(String sFoodKindTxt) {
        if (null == food_kinds) {
            food_kinds = "";
        }
        if (food_kinds.length() > 0) {
            food_kinds += "|";
        }

        food_kinds += sFoodKindTxt;
    }

    public String getNameAndWeight() {
        return memo + " " + dosage + "克";
    }

    public String getTTP() {
        return ttpMap != null ? ttpMap.get(eat_time_point) : "";
    }

    public static HashMap<Integer, String> ttpMap;

    /**
     * If date equals today's yyyy-MM-dd text, formats now with the 今天 pattern; otherwise reparses
     * date and prints month and day. Unparseable dates are returned unchanged after printing the
     * stack trace.
     */
    public String getDate() {
        String ret;
        Calendar caStart = Calendar.getInstance();
        if (sdf.format(caStart.getTime()).equals(this.date)) {
            ret = sdf_output.format(caStart.getTime());
        } else {
            try {
                Date d = sdf.parse(this.date);
                ret = sdf_output_other.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
                ret = this.date;
            }
        }
        return ret;
    }
}
