// Stand-in for the swipe-menu list's menu creator (the library is not on Maven Central): fills the menu of a row that is swiped open.
package com.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
