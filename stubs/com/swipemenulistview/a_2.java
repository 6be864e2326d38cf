// Stand-in for the swipe-menu list's menu, under the obfuscated name the chat tab uses (the
// library is not on Maven Central): the items shown, left to right, behind a swiped row.
package com.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    final List<d> items = new ArrayList<d>();

    a_2(Context context) {
    }

    /** Adds an item. */
    public void a(d item) {
        items.add(item);
    }

    int width() {
        int width = 0;
        for (d item : items) {
            width += item.width;
        }
        return width;
    }
}
