// Stand-in for the unserved com.baoyz:swipemenulistview library: fills the menu each row offers.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
