/*
 * Orders Camera.Size objects by width ascending, ignoring height, for use where a raw Comparator
 * is accepted.
 */
package com.privavo.cloud.util;

import android.hardware.Camera;

import java.util.Comparator;

/** 按宽度比较相机尺寸 */
public class CameraSizeComparator implements Comparator{
    /** activity*/
    final CameraActivity activity;
    public CameraSizeComparator(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Casting the raw arguments throws ClassCastException for anything other than Camera.Size.
        return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
    }

    /**
     * compare
     * @param arg0 sizes
     * @param arg1 sizes
     * @return 按宽度升序的比较结果
     */
    public int compareSizes(Camera.Size arg0, Camera.Size arg1) {
        // Widths 640 and 1280 give -1; equal widths give 0 whatever the heights.
        if (arg0.width == arg1.width) {
            return 0;
        } else if (arg0.width > arg1.width) {
            return 1;
        } else {
            return -1;
        }
    }
}
