// Stand-in for Fresco's ImageInfo (Fresco is not usable here, see SimpleDraweeView): the type
// argument of the controller listener; the loaded image is reported with one.
package com.facebook.imagepipeline.image;

public class ImageInfo {
}
