// Stand-in for the AMap 2D map's marker image (com.amap.api.maps2d.model.BitmapDescriptor): a
// drawable resource, decoded when the map first draws it.
package com.amap.api.maps2d.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;
    private boolean decoded;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The image, or null when the resource cannot be decoded. */
    public Bitmap getBitmap(Context context) {
        if (!decoded) {
            decoded = true;
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
