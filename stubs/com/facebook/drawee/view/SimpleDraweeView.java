// Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco is served only as AARs: the image
// pipeline needs Android-native libraries a JVM host cannot load, and the view needs the
// library's own R): an ImageView that shows the image of a URI, loaded in the background by
// Universal-Image-Loader (memory and disk cache, decoded down to the request's size, turned
// upright by EXIF when asked), with the hierarchy's failure image and the controller's listener.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SimpleDraweeView extends ImageView {

    private AbstractDraweeController controller;
    private GenericDraweeHierarchy hierarchy;
    private boolean failed;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the hierarchy's failure image is read, and only by the next load; Fresco puts the
     * hierarchy's drawable on the view at once.
     */
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    public AbstractDraweeController getController() {
        return controller;
    }

    public void setController(AbstractDraweeController controller) {
        this.controller = controller;
        load();
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build())
                .build());
    }

    /** With tap-to-retry a tap on a failed image loads it again instead of clicking. */
    @Override
    public boolean performClick() {
        if (failed && controller != null && controller.isTapToRetryEnabled()) {
            load();
            return true;
        }
        return super.performClick();
    }

    private void load() {
        failed = false;
        final ImageRequest request = controller == null ? null : controller.getImageRequest();
        if (request == null || request.getSourceUri() == null) {
            Fresco.getImageLoader(getContext()).cancelDisplayTask(this);
            setImageDrawable(null);
            return;
        }
        final String uri = request.getSourceUri().toString();
        final BaseControllerListener<? super ImageInfo> listener = controller.getControllerListener();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(request.getAutoRotateEnabled())
                .showImageOnFail(hierarchy == null ? null : hierarchy.getFailureImage())
                .build();
        ResizeOptions resize = request.getResizeOptions();
        ImageSize size = resize == null ? null : new ImageSize(resize.width, resize.height);
        Fresco.getImageLoader(getContext()).displayImage(uri, new ImageViewAware(this), options, size,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (listener != null) {
                            // The id passed here is the image URI, the ImageInfo is empty and the
                            // animatable is always null; Fresco passes the controller's id and the
                            // decoded image's info.
                            listener.onFinalImageSet(imageUri, new ImageInfo(), null);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        failed = true;
                        if (listener != null) {
                            Throwable cause = reason.getCause();
                            listener.onFailure(imageUri, cause != null ? cause : new Exception(reason.getType().name()));
                        }
                    }
                }, null);
    }
}
