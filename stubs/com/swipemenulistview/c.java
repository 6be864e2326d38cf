// Stand-in for the swipe-menu list's menu creator, under the obfuscated name the chat tab uses
// (the library is not on Maven Central): fills the menu of a row that is swiped open.
package com.swipemenulistview;

public interface c {

    void a(a_2 menu);
}
