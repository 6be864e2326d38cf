// Stand-in for the swipe-menu list's item click listener, under the obfuscated name the chat tab
// uses (the library is not on Maven Central): told the list position of the row and the index
// of the menu item tapped.
package com.swipemenulistview;

public interface f {

    void a(int position, a_2 menu, int index);
}
