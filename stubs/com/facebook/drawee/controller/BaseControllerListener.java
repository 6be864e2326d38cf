// Stand-in for Fresco's BaseControllerListener (Fresco is not usable here, see
// SimpleDraweeView): told when the view's image has been set or could not be loaded.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> {

    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    public void onIntermediateImageSet(String id, INFO imageInfo) {
    }

    public void onFailure(String id, Throwable throwable) {
    }
}
