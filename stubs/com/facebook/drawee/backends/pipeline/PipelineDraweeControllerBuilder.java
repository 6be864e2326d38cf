// Stand-in for Fresco's PipelineDraweeControllerBuilder (Fresco is not usable here, see
// SimpleDraweeView). The old controller is taken and not reused: a new one costs nothing here.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {

    private ImageRequest imageRequest;
    private BaseControllerListener<? super ImageInfo> listener;
    private boolean tapToRetry;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        this.tapToRetry = enabled;
        return this;
    }

    /**
     * The argument is dropped and build always makes a new controller in this stub; Fresco's
     * builder reuses and reinitializes a matching old controller.
     */
    public PipelineDraweeControllerBuilder setOldController(AbstractDraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(BaseControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(imageRequest, listener, tapToRetry);
    }
}
