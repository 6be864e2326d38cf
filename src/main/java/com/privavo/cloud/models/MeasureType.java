/*
 * Two input sources, MANUAL_INPUT with flag 0 and DEVICE_INPUT with flag 1.
 */
package com.privavo.cloud.models;

public enum MeasureType {

    MANUAL_INPUT {
        @Override
        public int getFlag() {
            return 0;
        }
    },
    DEVICE_INPUT {
        @Override
        public int getFlag() {
            return 1;
        }
    };

    public abstract int getFlag();

    /**
     * Scans the constants for a matching flag; any other flag, such as 2, yields MANUAL_INPUT.
     * Each values() call builds a fresh array.
     */
    public static MeasureType getMeasureTypeByFlag(int flag) {
        MeasureType defaultType = MANUAL_INPUT;
        for (int i = 0; i < MeasureType.values().length; i++) {
            if (MeasureType.values()[i].getFlag() == flag) {
                defaultType = MeasureType.values()[i];
                break;
            }
        }
        return defaultType;
    }
}
