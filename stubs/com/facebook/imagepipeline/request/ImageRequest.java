// Stand-in for Fresco's ImageRequest (Fresco is not usable here, see SimpleDraweeView): what to
// load (file, content, http or res URI), at which size, and whether to turn it upright by EXIF.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {

    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final boolean autoRotate;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions, boolean autoRotate) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
        this.autoRotate = autoRotate;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public boolean getAutoRotateEnabled() {
        return autoRotate;
    }
}
