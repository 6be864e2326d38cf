/*
 * Classifies a reading into a GlucoseLevel from up to six [min, max] ranges; the Gson
 * SerializedName annotations give three of them hyphenated JSON names.
 */
package com.privavo.cloud.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GlucoseSection implements Serializable {
    @SerializedName("low-normal")
    private List<Float> lowNormal;
    private List<Float> low;
    private List<Float> normal;
    private List<Float> high;
    @SerializedName("very-high")
    private List<Float> veryHigh;
    @SerializedName("normal-high")
    private List<Float> normalHigh;

    /**
     * A range counts only when present and exactly two long; a null or three-element list is
     * skipped.
     */
    private boolean isValid(List<Float> values) {
        if (values == null || values.size() != 2) {
            return false;
        }
        return true;
    }

    /**
     * Both ends are inclusive, and element 0 is read as the lower bound.
     */
    private boolean isInRange(float value, List<Float> range) {
        return value >= range.get(0) && value <= range.get(1);
    }

    /**
     * Ranges are tested in fixed order, so a shared boundary takes the earlier result: with normal
     * [4, 7] and normalHigh [7, 10], 7 is WELL. high gives BAD if veryHigh exists, else VERY_BAD;
     * no match gives BAD.
     */
    public GlucoseLevel getLevel(float value) {
        if (isValid(normal) && isInRange(value, normal)) {
            return GlucoseLevel.WELL;
        }

        if (isValid(lowNormal) && isInRange(value, lowNormal)) {
            return GlucoseLevel.BAD;
        }

        if (isValid(normalHigh) && isInRange(value, normalHigh)) {
            return GlucoseLevel.BAD;
        }

        if (isValid(low) && isInRange(value, low)) {
            return GlucoseLevel.VERY_BAD;
        }

        if (isValid(high) && isInRange(value, high)) {
            return isValid(veryHigh) ? GlucoseLevel.BAD : GlucoseLevel.VERY_BAD;
        }

        if (isValid(veryHigh) && isInRange(value, veryHigh)) {
            return GlucoseLevel.VERY_BAD;
        }

        return GlucoseLevel.BAD;
    }
}
