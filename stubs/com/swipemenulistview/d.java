// Stand-in for the swipe-menu list's menu item, under the obfuscated names the chat tab uses
// (the library is not on Maven Central): a(Drawable) sets the background, b(int) the width in
// pixels, a(int) the icon by resource id.
package com.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class d {

    private final Context context;
    Drawable background;
    Drawable icon;
    int width;

    public d(Context context) {
        this.context = context;
    }

    public void a(Drawable background) {
        this.background = background;
    }

    public void b(int width) {
        this.width = width;
    }

    public void a(int iconRes) {
        this.icon = context.getResources().getDrawable(iconRes);
    }
}
