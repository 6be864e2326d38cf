// Stand-in for Fresco's GenericDraweeHierarchyBuilder (Fresco is not usable here, see
// SimpleDraweeView).
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchyBuilder {

    private Drawable failureImage;

    /**
     * The Resources are ignored in this stub; Fresco's builder keeps them.
     */
    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable failureImage) {
        this.failureImage = failureImage;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(failureImage);
    }
}
