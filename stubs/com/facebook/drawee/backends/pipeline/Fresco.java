// Stand-in for Fresco's entry class (com.facebook.fresco is served only as AARs: the image
// pipeline needs Android-native libraries a JVM host cannot load, and the drawee views need the
// library's own R). Loading is handed on to Universal-Image-Loader, see SimpleDraweeView.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Fresco {

    private static Context context;

    public static void initialize(Context context) {
        Fresco.context = context.getApplicationContext();
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    /** The app configures the loader after initialize; a default one is used only if it never does. */
    public static ImageLoader getImageLoader(Context fallback) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context != null ? context : fallback.getApplicationContext()));
        }
        return loader;
    }
}
