// Stand-in for the swipe-menu list's menu item (the library is not on Maven Central): its
// background, its width in pixels and its icon by resource id.
package com.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    Drawable background;
    Drawable icon;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int iconRes) {
        this.icon = context.getResources().getDrawable(iconRes);
    }
}
