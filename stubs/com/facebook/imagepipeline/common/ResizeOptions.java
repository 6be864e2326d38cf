// Stand-in for Fresco's ResizeOptions (com.facebook.fresco is served only as AARs whose image
// pipeline needs Android-native libraries and whose views need the library's own R): the size
// an image is decoded down to.
package com.facebook.imagepipeline.common;

public class ResizeOptions {

    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
