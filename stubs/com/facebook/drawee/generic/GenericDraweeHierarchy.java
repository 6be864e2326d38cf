// Stand-in for Fresco's GenericDraweeHierarchy (Fresco is not usable here, see
// SimpleDraweeView): the drawable a SimpleDraweeView shows when its image fails to load.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {

    private final Drawable failureImage;

    GenericDraweeHierarchy(Drawable failureImage) {
        this.failureImage = failureImage;
    }

    public Drawable getFailureImage() {
        return failureImage;
    }
}
