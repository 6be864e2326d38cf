/*
 * Lists four activity intensity levels, each with a numeric value and a Chinese description.
 * fromValue maps a stored number back to a constant.
 */
package com.privavo.cloud.ui.sport;

public enum SportIntensity {
    MILD {
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getDescription() {
            return "轻度活动";
        }
    },
    MODERATE {
        @Override
        public int getValue() {
            // The values are 0, 2, 3 and 4, with no level at 1, so fromValue(1) falls back to
            // MILD.
            return 2;
        }

        @Override
        public String getDescription() {
            return "中度活动";
        }
    },
    HIGH {
        @Override
        public int getValue() {
            return 3;
        }

        @Override
        public String getDescription() {
            return "较强强度活动";
        }
    },
    HEAVIER {
        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String getDescription() {
            return "高强度活动";
        }
    }
    ;

    public abstract int getValue();
    public abstract String getDescription();

    /**
     * Scans values() in declaration order for the first constant whose getValue matches. Any
     * unmatched number, such as 1, 5 or -1, returns MILD, the same as 0.
     */
    public static SportIntensity fromValue(int value) {
        SportIntensity defaultValue = MILD;
        for (int i = 0; i < SportIntensity.values().length; ++i) {
            if (value == SportIntensity.values()[i].getValue()) {
                defaultValue = SportIntensity.values()[i];
                break;
            }
        }
        return defaultValue;
    }
}
