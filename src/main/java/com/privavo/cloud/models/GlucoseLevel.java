/*
 * Three glucose levels, each pairing a display colour, parsed from a hex string with Android's
 * Color, with an integer flag 0, 1 or 2.
 */
package com.privavo.cloud.models;

import android.graphics.Color;

public enum GlucoseLevel {

    WELL {
        @Override
        public int getColor() {
            return Color.parseColor("#62AD01");
        }

        @Override
        public int getFlag() {
            return 0;
        }
    },
    BAD {
        @Override
        public int getColor() {
            return Color.parseColor("#FFA800");
        }

        @Override
        public int getFlag() {
            return 1;
        }
    },
    VERY_BAD{
        @Override
        public int getColor() {
            return Color.parseColor("#FF0000");
        }

        @Override
        public int getFlag() {
            return 2;
        }
    };

    public abstract int getColor();

    public abstract int getFlag();

    /**
     * Searches values() for a matching flag; anything outside 0 to 2, such as 5 or -1, falls back
     * to WELL.
     */
    public static GlucoseLevel getLevelByFlag(int flag) {
        GlucoseLevel defaultType = WELL;
        for (GlucoseLevel type: values()) {
            if (type.getFlag() == flag) {
                return type;
            }
        }
        return defaultType;
    }
}
