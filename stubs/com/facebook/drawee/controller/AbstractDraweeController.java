// Stand-in for Fresco's drawee controller (Fresco is not usable here, see SimpleDraweeView):
// carries the request, the listener and tap-to-retry to the SimpleDraweeView that loads it.
package com.facebook.drawee.controller;

import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class AbstractDraweeController {

    private final ImageRequest imageRequest;
    private final BaseControllerListener<? super ImageInfo> listener;
    private final boolean tapToRetry;

    public AbstractDraweeController(ImageRequest imageRequest, BaseControllerListener<? super ImageInfo> listener,
            boolean tapToRetry) {
        this.imageRequest = imageRequest;
        this.listener = listener;
        this.tapToRetry = tapToRetry;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public BaseControllerListener<? super ImageInfo> getControllerListener() {
        return listener;
    }

    public boolean isTapToRetryEnabled() {
        return tapToRetry;
    }
}
